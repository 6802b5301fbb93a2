package com.evmeto.musicnotation;

import android.content.Context;
import android.media.midi.IMidiManager;
import android.os.Environment;

import com.evmeto.musicnotation.testing.Ui;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * The app as Robolectric hosts it (picked up by name for the manifest's MusicalApplication).
 * Robolectric publishes no MIDI service; the host here publishes one with an electronic drum
 * plugged in ({@link MidiDrum}), and mounts external storage, as a phone has it. The stand-in
 * server starts first, so that the app's server setting points at it. Robolectric lists the
 * framework's assets at the root by their paths (images/clock_font.png) where a phone lists their
 * folders, so the folders that the app's copy of all assets writes into are made here. The picture
 * library's toast helper drops a toast within 1.5 s of the last one, whose time it keeps in a static
 * that outlives the test; a new app has shown none yet.
 */
public class TestMusicalApplication extends MusicalApplication {
    @Override
    public void onCreate() {
        Ui.server();
        Ui.endScreens();
        try {
            Field lastToast = com.luck.picture.lib.tools.ToastUtils.class.getDeclaredField("lastToastTime");
            lastToast.setAccessible(true);
            lastToast.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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
