/*
 * Connects to a MIDI keyboard and forwards its note messages to a DeviceAddListener. On
 * construction it opens the first device that has an output port. If no such device exists yet, it
 * instead registers a callback that opens each such device as it is added. Opening is
 * asynchronous: onDeviceOpened records the device, reports it and connects this receiver to the
 * device's first output port, after which the device's bytes arrive in onSend. close() removes the
 * callback registration and closes every device opened so far.
 */
package com.evmeto.musicnotation.buss.midi;

import android.content.Context;
import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiDeviceStatus;
import android.media.midi.MidiManager;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import java8.util.J8Arrays;

public class MidiReceiver extends android.media.midi.MidiReceiver implements MidiManager.OnDeviceOpenedListener, Closeable, MidiConstants {

    private Context context;

    public MidiDevice device;

    public DeviceAddListener addListener;

    private MidiManager.DeviceCallback deviceCallback;

    /**
     * Every device handed to onDeviceOpened is kept here so that close() can close them all; the
     * list is cleared after closing.
     */
    private final List<MidiDevice> openedDevices = new ArrayList<>();

    public MidiReceiver(Context context, DeviceAddListener addListener) {
        super();
        this.addListener = addListener;
        this.context = context;
        MidiManager mm = (MidiManager) context.getSystemService(Context.MIDI_SERVICE);
        // Only the first device with an output port is opened. The added-device callback is
        // registered only when no such device exists at this point, so later arrivals are watched
        // only in that case.
        J8Arrays.stream(mm.getDevices())
                .filter(midiDeviceInfo -> midiDeviceInfo.getOutputPortCount() > 0)
                .findFirst()
                .ifPresentOrElse(midiDeviceInfo -> openDevice(mm, midiDeviceInfo), () -> registerDeviceAddedCallback(mm));
    }

    private void registerDeviceAddedCallback(MidiManager mm) {
        deviceCallback = new MidiManager.DeviceCallback() {
            @Override
            public void onDeviceAdded(MidiDeviceInfo info) {
                // Devices with no output port are skipped, because this receiver only reads from
                // output ports.
                if(info.getOutputPortCount() > 0) {  //是midi键盘
                    openDevice(mm, info);
                }
            }

            @Override
            public void onDeviceRemoved(MidiDeviceInfo device) {
                if(addListener != null) {
                    addListener.onDeviceRemove(device);
                }
            }

            @Override
            public void onDeviceStatusChanged(MidiDeviceStatus status) {
                if(addListener != null) {
                    addListener.onDeviceStatusChange(status);
                }
            }
        };
        mm.registerDeviceCallback(deviceCallback, null);
    }

    private void openDevice(MidiManager mm, MidiDeviceInfo midiDeviceInfo) {
        // The result arrives later in onDeviceOpened, with this object as the listener.
        mm.openDevice(midiDeviceInfo, this, null);
    }

    @Override
    public void onDeviceOpened(MidiDevice device) {
        // A null device means the open did not succeed, so nothing is recorded or reported.
        if(device == null) {
            return;
        }
        // Only the latest opened device is kept in the device field; close() closes every opened device.
        this.device = device;
        openedDevices.add(device);
        if(addListener != null) {
            addListener.onDeviceAdd(device);
        }
        //获取output port，用于设备往客户端发信号，这里是音符键盘
        J8Arrays.stream(device.getInfo().getPorts())
                .filter(midiDevicePortInfo -> midiDevicePortInfo.getType() == MidiDeviceInfo.PortInfo.TYPE_OUTPUT)
                .findFirst()
                .ifPresent(midiDevicePortInfo -> device.openOutputPort(midiDevicePortInfo.getPortNumber()).connect(this));
    }

    @Override
    public void onSend(byte[] msg, int offset, int count, long timestamp) throws IOException {
        // One wall-clock millisecond time is read per call and given to every message in the
        // batch, in place of the timestamp supplied by the port.
        final long currentTimeMillis = System.currentTimeMillis();
        // Steps through the messages by the length given by each status byte. Each note message
        // is passed on as its own copy.
        for(int i = offset; i < offset+count; ) {
            // The loop steps by each status byte's message length. For example, with bytes 90 3C
            // 64 80 3C 00, offset 0 and count 6, index 0 gives a 3-byte note-on, index 3 gives a
            // 3-byte note-off, and the loop ends at index 6.
            final int length = midiMessageLength(msg[i]);
            final byte command = (byte) (msg[i] & STATUS_COMMAND_MASK);
            // The bounds check drops a note message that is cut off at the end of the range. For
            // example, with offset 0 and count 5, a note starting at index 3 would need index 5,
            // so it is skipped.
            if((command == STATUS_NOTE_ON || command == STATUS_NOTE_OFF) && i + length <= offset + count) {
                if(addListener != null) {
                    addListener.onReceiveMidiMsg(Arrays.copyOfRange(msg, i, i+3), currentTimeMillis);
                }
            }
            i += length;
        }
    }

    /**
     * Returns the byte length of the message that begins with this byte. Statuses 0x80–0xBF,
     * 0xE0–0xEF and 0xF2 give 3 bytes; 0xC0–0xDF, 0xF1 and 0xF3 give 2. Other system bytes and
     * data bytes below 0x80 give 1, so the caller's loop always advances.
     */
    private static int midiMessageLength(byte status) {
        // Masking with 0xFF turns the signed byte into the range 0–255, so 0x90 compares as 144
        // rather than -112.
        int s = status & 0xFF;
        if (s < 0x80) return 1;
        if (s < 0xC0 || (s >= 0xE0 && s < 0xF0) || s == 0xF2) return 3;
        if (s < 0xE0 || s == 0xF1 || s == 0xF3) return 2;
        return 1;
    }

    @Override
    public void close() {
        // The callback is set only when the constructor found no device, so in other cases there
        // is nothing to unregister.
        if(deviceCallback != null) {
            ((MidiManager) context.getSystemService(Context.MIDI_SERVICE)).unregisterDeviceCallback(deviceCallback);
            deviceCallback = null;
        }
        for(MidiDevice opened : openedDevices) {
            try{
                opened.close();
            } catch (IOException e){
                e.printStackTrace();
            }
        }
        openedDevices.clear();
    }
}
