/*
 * Presets type 3, channel 42, G5, x head, stem up, the same placement updateNote gives.
 */
package com.evmeto.musicnotation.buss.musiclib;

public class NoteHandHhClosed extends Note {
    public NoteHandHhClosed() {
        this.instrumentType = 3;
        this.unpitchChannel = "42";
        this.step = "G";
        this.octave = "5";
        this.stem = "up";
        this.noteHead = "x";
    }
}
