/*
 * Checks how a MIDI message's key, held in its midiChannel field, becomes an instrumentType,
 * either by matching two given pad keys or through a fixed table.
 */
package com.evmeto.musicnotation.buss.musiclib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The drum pads' MIDI keys become the editor's instruments (recording, J14; practising, J21). */
public class MidiMsgTest {

    private static MidiObject.MidiMsg msg(int key) {
        MidiObject.MidiMsg m = new MidiObject.MidiMsg();
        // The key goes into midiChannel, and the parse results below depend on that field.
        m.midiChannel = key;
        return m;
    }

    @Test
    public void matchedPadsBecomeBasicLeftAndRight() {
        MidiObject.MidiMsg right = msg(38), left = msg(36), other = msg(45);
        // The first argument is the right pad's key and the second the left's, so 38 gives 23, 36
        // gives 22, and 45 matches neither and stays -1.
        right.parseBasicInstrumentType(38, 36);
        left.parseBasicInstrumentType(38, 36);
        other.parseBasicInstrumentType(38, 36);
        assertEquals(23, right.instrumentType);
        assertEquals(22, left.instrumentType);
        assertEquals(-1, other.instrumentType);
    }

    @Test
    public void generalMidiDrumKeysMapToInstruments() {
        // Each pair is a key and its expected type; 49 and 55 share type 1, and 60 has no mapping,
        // giving -1.
        int[][] keyToType = {{49, 1}, {55, 1}, {42, 3}, {46, 4}, {38, 5}, {36, 8}, {48, 9}, {45, 10}, {41, 11}, {51, 12}, {53, 13}, {60, -1}};
        for (int[] kt : keyToType) {
            MidiObject.MidiMsg m = msg(kt[0]);
            m.parseInstrumentType();
            assertEquals("key " + kt[0], kt[1], m.instrumentType);
        }
    }
}
