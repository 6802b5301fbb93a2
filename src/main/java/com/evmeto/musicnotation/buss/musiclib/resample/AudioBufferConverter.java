package com.evmeto.musicnotation.buss.musiclib.resample;

import java.nio.ShortBuffer;

/**
 * Converts interleaved 16-bit PCM to another sample rate and channel count. Samples are read from
 * the input's position to its limit without moving it. Rates are changed by linear interpolation
 * between neighbouring frames; channels are mixed down to mono by averaging, duplicated from mono,
 * or otherwise mapped one to one (extra output channels repeat the last input channel).
 */
public class AudioBufferConverter {

    public ShortBuffer convert(ShortBuffer in, int srcRate, int srcChannels, int dstRate, int dstChannels) {
        int base = in.position();
        int srcFrames = in.remaining() / srcChannels;
        int dstFrames = (int) Math.floor(srcFrames * (double) dstRate / srcRate);
        short[] out = new short[dstFrames * dstChannels];
        double step = (double) srcRate / dstRate;
        for (int i = 0; i < dstFrames; i++) {
            double pos = i * step;
            int f0 = (int) pos;
            int f1 = Math.min(f0 + 1, srcFrames - 1);
            double frac = pos - f0;
            for (int c = 0; c < dstChannels; c++) {
                double a = channelValue(in, base + f0 * srcChannels, srcChannels, c, dstChannels);
                double b = channelValue(in, base + f1 * srcChannels, srcChannels, c, dstChannels);
                long v = Math.round(a + (b - a) * frac);
                out[i * dstChannels + c] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
            }
        }
        return ShortBuffer.wrap(out);
    }

    /**
     * The value output channel c takes from the input frame starting at index frame.
     */
    private double channelValue(ShortBuffer in, int frame, int srcChannels, int c, int dstChannels) {
        if (dstChannels == 1 && srcChannels > 1) {
            double sum = 0;
            for (int k = 0; k < srcChannels; k++) {
                sum += in.get(frame + k);
            }
            return sum / srcChannels;
        }
        return in.get(frame + Math.min(c, srcChannels - 1));
    }
}
