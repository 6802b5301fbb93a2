/*
 * Callback that receives each adapted MIDI message together with its timestamp.
 */
package com.evmeto.musicnotation.buss.midi;

public interface AdaptedMessageRecipient {

    void messageReady(AdaptedMidiMessage message, long timestamp);

}
