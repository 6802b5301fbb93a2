package com.evmeto.musicnotation;

import android.content.Context;
import android.media.midi.IMidiManager;
import android.os.Environment;

import com.evmeto.musicnotation.testing.Ui;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * The app as Robolectric hosts it (picked up by name for the manifest's MusicalApplication).
 * Robolectric publishes no MIDI service; the host here publishes one with an electronic drum
 * plugged in ({@link MidiDrum}), and mounts external storage, as a phone has it. The stand-in
 * server starts first, so that the app's server setting points at it. Robolectric lists the
 * framework's assets at the root by their paths (images/clock_font.png) where a phone lists their
 * folders, so the folders that the app's copy of all assets writes into are made here.
 */
public class TestMusicalApplication extends MusicalApplication {
    @Override
    public void onCreate() {
        Ui.server();
        Ui.endScreens();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            for (String asset : getAssets().list("")) new File(getExternalFilesDir(null), asset).getParentFile().mkdirs();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ShadowServiceManager.addBinderService(Context.MIDI_SERVICE, IMidiManager.class, MidiDrum.service());
        super.onCreate();
    }
}
