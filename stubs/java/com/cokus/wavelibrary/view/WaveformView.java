package com.cokus.wavelibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cokus.wavelibrary.utils.SoundFile;

/**
 * Stand-in for the cokus wave library's waveform view: draws a sound file's loudness across the
 * view's whole width (the file's start at the left edge, its end at the right) and a line at the
 * playback position, given in milliseconds.
 */
public class WaveformView extends View {

    private final Paint wavePaint = new Paint();
    private final Paint playbackPaint = new Paint();
    private SoundFile soundFile;
    private float[] heights = new float[0];
    private int playbackMs = -1;

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(Color.parseColor("#277AEA"));
        playbackPaint.setColor(Color.WHITE);
    }

    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        heights = new float[0];
        invalidate();
    }

    /**
     * Scales each frame's loudness to 0..1 of the loudest frame; line widths follow the screen
     * density.
     */
    public void recomputeHeights(float density) {
        int[] gains = soundFile.getFrameGains();
        int max = 1;
        for (int gain : gains) {
            max = Math.max(max, gain);
        }
        heights = new float[gains.length];
        for (int i = 0; i < gains.length; i++) {
            heights[i] = gains[i] / (float) max;
        }
        wavePaint.setStrokeWidth(density);
        playbackPaint.setStrokeWidth(2 * density);
        invalidate();
    }

    public void setPlayback(int milliseconds) {
        playbackMs = milliseconds;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        float middle = getHeight() / 2f;
        if (heights.length == 0 || width == 0) {
            return;
        }
        for (int x = 0; x < width; x++) {
            float h = heights[(int) ((long) x * heights.length / width)] * middle;
            canvas.drawLine(x, middle - h, x, middle + h, wavePaint);
        }
        double durationMs = soundFile.getNumSamples() * 1000.0 / soundFile.getSampleRate();
        if (playbackMs >= 0 && durationMs > 0) {
            float x = (float) (playbackMs / durationMs * width);
            canvas.drawLine(x, 0, x, getHeight(), playbackPaint);
        }
    }
}
