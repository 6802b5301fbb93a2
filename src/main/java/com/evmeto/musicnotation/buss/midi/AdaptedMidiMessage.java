package com.evmeto.musicnotation.buss.midi;

/**
 * A note message as MidiMessageAdapter hands it on: the status command (note on or note off)
 * and the key, already shifted down one octave.
 */
public class AdaptedMidiMessage {
    public final byte command;
    public final int channel;

    public AdaptedMidiMessage(byte command, int channel) {
        this.command = command;
        this.channel = channel;
    }
}
