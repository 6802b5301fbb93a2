/*
 * Presets type 1, channel 44, D4, x head, stem down; updateNote later sets A5 and up.
 */
package com.evmeto.musicnotation.buss.musiclib;

public class NoteCrash1 extends Note {
    public NoteCrash1() {
        this.instrumentType = 1;
        this.unpitchChannel = "44";
        this.step = "D";
        this.octave = "4";
        this.stem = "down";
        this.noteHead = "x";
    }
}
