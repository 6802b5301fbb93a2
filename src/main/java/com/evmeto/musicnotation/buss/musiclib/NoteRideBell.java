/*
 * Presets type 13, channel 53, F5, diamond head, stem up, the same placement updateNote gives.
 */
package com.evmeto.musicnotation.buss.musiclib;

public class NoteRideBell extends Note {
    public NoteRideBell() {
        this.unpitchChannel = "53";
        this.step = "F";
        this.octave = "5";
        this.stem = "up";
        this.noteHead = "diamond";
        this.instrumentType = 13;
    }
}
