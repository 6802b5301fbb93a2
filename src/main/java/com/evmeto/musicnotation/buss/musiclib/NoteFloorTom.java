/*
 * Presets type 11, channel 43, A4, plain head, stem down, the same placement updateNote gives.
 */
package com.evmeto.musicnotation.buss.musiclib;

public class NoteFloorTom extends Note {
    public NoteFloorTom() {
        this.instrumentType = 11;
        this.unpitchChannel = "43";
        this.step = "A";
        this.octave = "4";
        this.stem = "down";
        this.noteHead = "";
    }
}
