/*
 * Presets type 12, channel 51, F5, x head, stem down; updateNote sets the stem up.
 */
package com.evmeto.musicnotation.buss.musiclib;

public class NoteRide extends Note {
    public NoteRide() {
        this.instrumentType = 12;
        this.unpitchChannel = "51";
        this.step = "F";
        this.octave = "5";
        this.stem = "down";
        this.noteHead = "x";
    }
}
