package com.evmeto.musicnotation;

import android.media.AudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The host's AudioTrack (named in robolectric.properties): Robolectric's, which also takes 16-bit
 * samples given as shorts (AudioTrack.write(short[], ...)), as Android does; Robolectric's own takes
 * bytes only and leaves a static track without data. The samples reach
 * ShadowAudioTrack.addAudioDataListener as little-endian bytes.
 */
@Implements(AudioTrack.class)
public class ShadowPcm16AudioTrack extends ShadowAudioTrack {

    @Implementation
    protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
        ByteBuffer bytes = ByteBuffer.allocate(sizeInShorts * 2).order(ByteOrder.LITTLE_ENDIAN);
        bytes.asShortBuffer().put(audioData, offsetInShorts, sizeInShorts);
        int written = native_write_byte(bytes.array(), 0, bytes.capacity(), format, isBlocking);
        return written < 0 ? written : written / 2;
    }
}
