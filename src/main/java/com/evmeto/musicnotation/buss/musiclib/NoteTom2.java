/*
 * Presets type 10, channel 47, D5, plain head, stem down, as updateNote does.
 */
package com.evmeto.musicnotation.buss.musiclib;

public class NoteTom2 extends Note {
    public NoteTom2() {
        this.instrumentType = 10;
        this.unpitchChannel = "47";
        this.step = "D";
        this.octave = "5";
        this.stem = "down";
        this.noteHead = "";
    }
}
