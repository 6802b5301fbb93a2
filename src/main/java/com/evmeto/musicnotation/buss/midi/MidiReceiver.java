package com.evmeto.musicnotation.buss.midi;

import android.content.Context;
import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiDeviceStatus;
import android.media.midi.MidiManager;

import java.io.Closeable;
import java.io.IOException;
import java.util.Arrays;

import java8.util.J8Arrays;

public class MidiReceiver extends android.media.midi.MidiReceiver implements MidiManager.OnDeviceOpenedListener, Closeable, MidiConstants {

    private Context context;

    public MidiDevice device;

    public DeviceAddListener addListener;

    public MidiReceiver(Context context, DeviceAddListener addListener) {
        super();
        this.addListener = addListener;
        this.context = context;
        MidiManager mm = (MidiManager) context.getSystemService(Context.MIDI_SERVICE);
        // Opens only the first device with output ports. The device callback is registered only
        // when no such device exists at construction, so later arrivals and removals otherwise go
        // unreported.
        J8Arrays.stream(mm.getDevices())
                .filter(midiDeviceInfo -> midiDeviceInfo.getOutputPortCount() > 0)
                .findFirst()
                .ifPresentOrElse(midiDeviceInfo -> openDevice(mm, midiDeviceInfo), () -> registerDeviceAddedCallback(mm));
    }

    private void registerDeviceAddedCallback(MidiManager mm) {
        mm.registerDeviceCallback(new MidiManager.DeviceCallback() {
            @Override
            public void onDeviceAdded(MidiDeviceInfo info) {
                if(info.getOutputPortCount() > 0) {  //是midi键盘
                    // Every added device with outputs is opened, and each opened device replaces
                    // the device field.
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
        }, null);
    }

    private void openDevice(MidiManager mm, MidiDeviceInfo midiDeviceInfo) {
        mm.openDevice(midiDeviceInfo, this, null);
    }

    @Override
    public void onDeviceOpened(MidiDevice device) {
        // Only the latest opened device is kept, so close() closes just that one.
        this.device = device;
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
        // One wall-clock time is shared by all messages in this call. The device timestamp is not
        // used.
        final long currentTimeMillis = System.currentTimeMillis();
        // Reads fixed three-byte groups from offset. Each note message is passed on as its own
        // copy.
        for(int i = offset; i < offset+count; i+=3) {
            final byte command = (byte) (msg[i] & STATUS_COMMAND_MASK);
            if(command == STATUS_NOTE_ON || command == STATUS_NOTE_OFF) {
                if(addListener != null) {
                    addListener.onReceiveMidiMsg(Arrays.copyOfRange(msg, i, i+3), currentTimeMillis);
                }
            }
        }
    }

    @Override
    public void close() {
        // Close failures are only printed, so close() never throws.
        try{
            if(device != null)
                device.close();
        } catch (IOException e){
            e.printStackTrace();
        }
    }
}
