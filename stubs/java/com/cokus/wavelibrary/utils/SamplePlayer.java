package com.cokus.wavelibrary.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.nio.ShortBuffer;

/**
 * Stand-in for the cokus wave library's sample player: puts a sound file's samples into an
 * AudioTrack of the file's rate and channels, ready to play. (The app only creates it.)
 */
public class SamplePlayer {

    private final AudioTrack audioTrack;

    public SamplePlayer(SoundFile soundFile) {
        short[] samples = new short[soundFile.getNumSamples() * soundFile.getChannels()];
        ShortBuffer buffer = soundFile.getSamples();
        buffer.rewind();
        buffer.get(samples);
        int channelConfig = soundFile.getChannels() == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, soundFile.getSampleRate(), channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(2, samples.length * 2), AudioTrack.MODE_STATIC);
        audioTrack.write(samples, 0, samples.length);
    }
}
