/*
 * Presets type 14, channel 44, D5, x head, stem down; updateNote moves it to D4.
 */
package com.evmeto.musicnotation.buss.musiclib;

public class NoteFootHh extends Note {
    public NoteFootHh() {
        this.instrumentType = 14;
        this.unpitchChannel = "44";
        this.step = "D";
        this.octave = "5";
        this.stem = "down";
        this.noteHead = "x";
    }
}
