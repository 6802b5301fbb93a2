/*
 * Presets type 9, channel 48, E5, plain head, stem down, as updateNote does.
 */
package com.evmeto.musicnotation.buss.musiclib;

public class NoteTom1 extends Note {
    public NoteTom1() {
        this.instrumentType = 9;
        this.unpitchChannel = "48";
        this.step = "E";
        this.octave = "5";
        this.stem = "down";
        this.noteHead = "";
    }
}
