package com.evmeto.musicnotation;

import android.media.AudioTrack;

import java.lang.ref.WeakReference;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the phone's audio output, which Robolectric lacks (its AudioTrack takes no 16-bit
 * samples and never moves): a track takes the samples the app writes and, while playing, its head
 * moves at the track's sample rate in real time, through its loop points to the end, and reports the marker
 * and the periodic position to the app's listener as the platform does (registered for every test
 * in robolectric.properties).
 */
@Implements(AudioTrack.class)
public class AudioOutput extends ShadowAudioTrack {
    private static final int NATIVE_EVENT_MARKER = 3;
    private static final int NATIVE_EVENT_NEW_POS = 4;

    @RealObject private AudioTrack track;
    private int head;
    private long startedAt;
    private boolean playing;
    private int loopStart;
    private int loopEnd;
    private int loopCount;
    private int marker;
    private boolean markerReached;
    private int period;
    private long nextPeriod;

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
        return size;
    }

    @Implementation
    protected synchronized void native_start() {
        if (playing) return;
        startedAt = System.nanoTime();
        playing = true;
        Thread clock = new Thread(this::run, "audio output");
        clock.setDaemon(true);
        clock.start();
    }

    @Implementation
    protected synchronized void native_pause() {
        head = (int) position();
        playing = false;
    }

    @Implementation
    protected synchronized void native_stop() {
        playing = false;
        head = 0;
    }

    @Implementation
    protected synchronized int native_reload_static() {
        head = 0;
        return 0;
    }

    @Implementation
    protected synchronized int native_set_loop(int start, int end, int count) {
        loopStart = start;
        loopEnd = end;
        loopCount = count;
        return 0;
    }

    @Implementation
    protected synchronized int native_set_marker_pos(int position) {
        marker = position;
        markerReached = false;
        return 0;
    }

    @Implementation
    protected synchronized int native_set_pos_update_period(int frames) {
        period = frames;
        nextPeriod = position() + frames;
        return 0;
    }

    @Implementation
    protected synchronized int native_get_marker_pos() {
        return marker;
    }

    @Implementation
    protected synchronized int native_get_pos_update_period() {
        return period;
    }

    @Implementation
    @Override
    protected synchronized int getPlaybackHeadPosition() {
        return (int) position();
    }

    @Implementation
    protected synchronized void native_release() {
        playing = false;
    }

    /** Frames played since the start: the buffer once, plus each pass of the loop (endless for -1). */
    private long position() {
        if (!playing) return head;
        return Math.min(head + (System.nanoTime() - startedAt) * track.getSampleRate() / 1000000000L, end());
    }

    private long end() {
        return loopCount == -1 ? Long.MAX_VALUE : track.getBufferSizeInFrames() + (long) (loopEnd - loopStart) * Math.max(loopCount, 0);
    }

    /** Reports the marker and the periods the head passes, every few milliseconds while playing. */
    private void run() {
        while (true) {
            int reports = 0;
            boolean reachedMarker = false;
            boolean ended;
            synchronized (this) {
                if (!playing) return;
                long at = position();
                ended = at >= end();
                if (marker > 0 && !markerReached && at >= marker) reachedMarker = markerReached = true;
                while (period > 0 && at >= nextPeriod) {
                    reports++;
                    nextPeriod += period;
                }
            }
            if (reachedMarker) post(NATIVE_EVENT_MARKER);
            for (int i = 0; i < reports; i++) post(NATIVE_EVENT_NEW_POS);
            if (ended) return;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void post(int what) {
        ReflectionHelpers.callStaticMethod(AudioTrack.class, "postEventFromNative",
                ClassParameter.from(Object.class, new WeakReference<>(track)), ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
    }
}
