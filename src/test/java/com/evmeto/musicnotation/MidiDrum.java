package com.evmeto.musicnotation;

import android.media.midi.IMidiDeviceServer;
import android.media.midi.IMidiManager;
import android.media.midi.IMidiDeviceOpenCallback;
import android.media.midi.MidiDeviceInfo;
import android.os.Binder;
import android.os.Bundle;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The electronic drum plugged into the host: a MIDI device named "电鼓" with one output port. The host's
 * MIDI service lists it and opens it; its output port is a pipe (a FIFO made with mkfifo) that
 * android.media.midi.MidiOutputPort reads on its own thread and passes to the app's receiver
 * (buss.midi.MidiReceiver.onSend). {@link #hit} strikes a pad: a note-on packet through the pipe.
 * The drum feeds one app at a time: the app that opened its port last. Earlier ports stay open and
 * silent (ending one ends its reader thread, whose closing Robolectric can't do cleanly).
 */
public final class MidiDrum {

    private static final MidiDeviceInfo INFO = info();
    /** Both ends of each port opened: kept, as dropping an end closes it. */
    private static final List<Closeable> ports = new ArrayList<>();
    private static FileOutputStream portOut;

    private MidiDrum() {}

    private static MidiDeviceInfo info() {
        Bundle properties = new Bundle();
        properties.putString(MidiDeviceInfo.PROPERTY_NAME, "电鼓");
        return new MidiDeviceInfo(MidiDeviceInfo.TYPE_USB, 1, 0, 1, new String[0], new String[]{"out"}, properties, false,
                MidiDeviceInfo.PROTOCOL_UNKNOWN);
    }

    /** Strikes the pad with this key: note-on on channel 10, velocity 100. */
    public static void hit(int key) throws IOException {
        send(0x99, key, 100);
    }

    /** Strikes the pad and lets it go, in one packet: note-on, then note-on with velocity 0 (a release). */
    public static void hitAndRelease(int key) throws IOException {
        send(0x99, key, 100, 0x99, key, 0);
    }

    private static synchronized void send(int... data) throws IOException {
        long now = System.nanoTime();
        byte[] packet = new byte[1 + data.length + 8];
        packet[0] = 1; // MidiPortImpl.PACKET_TYPE_DATA, then the bytes, then the timestamp (little-endian)
        for (int i = 0; i < data.length; i++) packet[1 + i] = (byte) data[i];
        for (int i = 0; i < 8; i++) packet[1 + data.length + i] = (byte) (now >> (8 * i));
        portOut.write(packet);
        portOut.flush();
    }

    /** The MIDI service the host publishes: it knows this drum only. */
    static IMidiManager service() {
        return proxy(IMidiManager.class, (name, args) -> {
            if (name.equals("openDevice")) {
                ((IMidiDeviceOpenCallback) args[2]).onDeviceOpened(server(), new Binder());
            }
            return null;
        });
    }

    private static IMidiDeviceServer server() {
        Binder binder = new Binder();
        return proxy(IMidiDeviceServer.class, (name, args) -> {
            if (name.equals("asBinder")) return binder;
            if (name.equals("openOutputPort")) return openPort();
            return null;
        });
    }

    private static synchronized FileDescriptor openPort() throws IOException, InterruptedException {
        File fifo = File.createTempFile("drum", ".fifo");
        fifo.delete();
        if (new ProcessBuilder("mkfifo", fifo.getPath()).inheritIO().start().waitFor() != 0) throw new IOException("mkfifo");
        fifo.deleteOnExit();
        // Opened read-write first, neither end blocks; then one end for each side.
        FileInputStream portIn;
        try (RandomAccessFile both = new RandomAccessFile(fifo, "rw")) {
            portIn = new FileInputStream(fifo);
            portOut = new FileOutputStream(fifo);
        }
        ports.add(portIn);
        ports.add(portOut);
        return portIn.getFD();
    }

    private interface Answer {
        Object answer(String method, Object[] args) throws Exception;
    }

    /** An AIDL interface answering what the drum does, the type's empty value otherwise. */
    private static <T> T proxy(Class<T> type, Answer answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Object r = answer.answer(method.getName(), args);
            if (r != null) return r;
            Class<?> c = method.getReturnType();
            if (c == MidiDeviceInfo[].class || c == MidiDeviceInfo.class) return c.isArray() ? new MidiDeviceInfo[]{INFO} : INFO;
            if (c.isArray()) return Array.newInstance(c.getComponentType(), 0);
            if (c == boolean.class) return false;
            if (c == int.class) return 0;
            return null;
        }));
    }
}
