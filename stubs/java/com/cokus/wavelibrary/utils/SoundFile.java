package com.cokus.wavelibrary.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Stand-in for the cokus wave library's sound file: decodes a WAV file (16-bit PCM) into its
 * interleaved samples, sample rate, channel count and number of samples per channel, and keeps the
 * loudness of each frame of SAMPLES_PER_FRAME samples for drawing the waveform.
 */
public class SoundFile {

    public static final int SAMPLES_PER_FRAME = 1024;

    /**
     * Told how far decoding has come, as a fraction from 0 to 1.
     */
    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    public ShortBuffer mDecodedSamples;
    public int mSampleRate;
    public int mChannels;
    /** Samples per channel. */
    public int mNumSamples;

    private int[] mFrameGains = new int[0];

    public static SoundFile create(String path, ProgressListener listener) throws IOException {
        File file = new File(path);
        byte[] bytes = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            for (int read = 0, n; read < bytes.length && (n = in.read(bytes, read, bytes.length - read)) > 0; ) {
                read += n;
            }
        } finally {
            in.close();
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        if (bytes.length < 12 || !"RIFF".equals(new String(bytes, 0, 4, "US-ASCII"))
                || !"WAVE".equals(new String(bytes, 8, 4, "US-ASCII"))) {
            throw new IOException("not a WAV file: " + path);
        }
        SoundFile soundFile = new SoundFile();
        int bits = 0;
        int format = 0;
        for (int pos = 12; pos + 8 <= bytes.length; ) {
            String id = new String(bytes, pos, 4, "US-ASCII");
            int size = buffer.getInt(pos + 4);
            int body = pos + 8;
            if (id.equals("fmt ")) {
                format = buffer.getShort(body) & 0xFFFF;
                soundFile.mChannels = buffer.getShort(body + 2);
                soundFile.mSampleRate = buffer.getInt(body + 4);
                bits = buffer.getShort(body + 14);
            } else if (id.equals("data")) {
                if ((format != 1 && format != 0xFFFE) || bits != 16) {
                    throw new IOException("not 16-bit PCM: " + path);
                }
                int length = Math.min(size, bytes.length - body) / 2;
                short[] samples = new short[length];
                buffer.position(body);
                buffer.asShortBuffer().get(samples);
                soundFile.mDecodedSamples = ShortBuffer.wrap(samples);
                soundFile.mNumSamples = length / soundFile.mChannels;
                soundFile.reSample();
                if (listener != null) {
                    listener.reportProgress(1.0);
                }
                return soundFile;
            }
            pos = body + size + (size & 1);
        }
        throw new IOException("no sound data in " + path);
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getChannels() {
        return mChannels;
    }

    public int getNumSamples() {
        return mNumSamples;
    }

    /**
     * The decoded samples, interleaved by channel, as a view of their own (reading it does not move
     * the stored buffer).
     */
    public ShortBuffer getSamples() {
        return mDecodedSamples.duplicate();
    }

    /**
     * Brings the rest in line after mDecodedSamples, mSampleRate, mChannels and mNumSamples were
     * replaced (e.g. by converted samples): keeps mNumSamples within the buffer and recomputes the
     * frame loudness.
     */
    public void reSample() {
        mNumSamples = Math.min(mNumSamples, mDecodedSamples.limit() / mChannels);
        int numFrames = (mNumSamples + SAMPLES_PER_FRAME - 1) / SAMPLES_PER_FRAME;
        mFrameGains = new int[numFrames];
        for (int frame = 0; frame < numFrames; frame++) {
            int end = Math.min(mNumSamples, (frame + 1) * SAMPLES_PER_FRAME);
            int peak = 0;
            for (int i = frame * SAMPLES_PER_FRAME; i < end; i++) {
                int sum = 0;
                for (int c = 0; c < mChannels; c++) {
                    sum += Math.abs(mDecodedSamples.get(i * mChannels + c));
                }
                peak = Math.max(peak, sum / mChannels);
            }
            mFrameGains[frame] = peak;
        }
    }

    /**
     * Loudness (peak of the channel average) of each frame of SAMPLES_PER_FRAME samples.
     */
    public int[] getFrameGains() {
        return mFrameGains;
    }
}
