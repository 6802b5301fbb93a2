/*
 * Presets type 2, channel 57, A5, x head, stem up; updateNote moves it to B5.
 */
package com.evmeto.musicnotation.buss.musiclib;

public class NoteCrash2 extends Note {
    public NoteCrash2() {
        this.instrumentType = 2;
        this.unpitchChannel = "57";
        this.step = "A";
        this.octave = "5";
        this.stem = "up";
        this.noteHead = "x";
    }
}
