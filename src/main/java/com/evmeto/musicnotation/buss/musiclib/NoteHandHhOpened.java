/*
 * Presets type 4, channel 46, G5, x head, stem up; placement equals type 3, only type and channel
 * differ.
 */
package com.evmeto.musicnotation.buss.musiclib;

public class NoteHandHhOpened extends Note {
    public NoteHandHhOpened() {
        this.instrumentType = 4;
        this.unpitchChannel = "46";
        this.step = "G";
        this.octave = "5";
        this.stem = "up";
        this.noteHead = "x";
    }
}
