/*
 * Base type for Android MIDI receivers that must also release their resources through close().
 */
package com.evmeto.musicnotation.buss.midi;

import java.io.Closeable;

public abstract class CloseableReceiver extends android.media.midi.MidiReceiver implements Closeable {}
