/*
 * Presets type 7, channel 38, C5, x head, stem down, the same placement updateNote gives.
 */
package com.evmeto.musicnotation.buss.musiclib;

public class NoteSnareDrumClose extends Note {
    public NoteSnareDrumClose() {
        this.unpitchChannel = "38";
        this.step = "C";
        this.octave = "5";
        this.stem = "down";
        this.noteHead = "x";
        this.instrumentType = 7;
    }
}
