/*
 * Presets type 6, channel 38, C5, slash head, stem down; shares channel 38 with type 7, so the
 * head sets them apart.
 */
package com.evmeto.musicnotation.buss.musiclib;

public class NoteSnareDrumOpen extends Note {
    public NoteSnareDrumOpen() {
        this.instrumentType = 6;
        this.unpitchChannel = "38";
        this.step = "C";
        this.octave = "5";
        this.stem = "down";
        this.noteHead = "slash";
    }
}
