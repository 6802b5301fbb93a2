/*
 * Presets type 5, channel 35, F4, plain head, stem down; updateNote moves it to C5.
 */
package com.evmeto.musicnotation.buss.musiclib;

public class NoteSnareDrum extends Note {
    public NoteSnareDrum() {
        this.unpitchChannel = "35";
        this.step = "F";
        this.octave = "4";
        this.stem = "down";
        this.noteHead = "";
        this.instrumentType = 5;
    }
}
