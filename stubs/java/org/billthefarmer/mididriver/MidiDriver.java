package org.billthefarmer.mididriver;

/**
 * Stand-in for billthefarmer's MidiDriver, the device's built-in MIDI synthesizer. No synthesizer
 * can be had here, and the app sends it no notes: starting and stopping it does nothing.
 */
public class MidiDriver {

    public void start() {
    }

    public void stop() {
    }
}
