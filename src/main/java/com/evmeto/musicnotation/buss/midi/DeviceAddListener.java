/*
 * Callbacks that a MIDI receiver uses to report devices being added or removed, status changes,
 * and incoming note bytes with their time.
 */
package com.evmeto.musicnotation.buss.midi;

import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiDeviceStatus;

public interface DeviceAddListener {
    void onDeviceAdd(MidiDevice device);
    void onDeviceRemove(MidiDeviceInfo info);
    void onDeviceStatusChange(MidiDeviceStatus status);
    void onReceiveMidiMsg(byte[] msg, long timestamp);
}
