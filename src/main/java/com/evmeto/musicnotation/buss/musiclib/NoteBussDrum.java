/*
 * Presets instrument type 8, channel 35, F4 with plain head and stem down, matching updateNote.
 */
package com.evmeto.musicnotation.buss.musiclib;

public class NoteBussDrum extends Note {
    public NoteBussDrum() {
        this.instrumentType = 8;
        this.unpitchChannel = "35";
        this.step = "F";
        this.octave = "4";
        this.stem = "down";
        this.noteHead = "";
    }
}
