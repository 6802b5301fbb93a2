package com.evmeto.musicnotation;

import android.content.Context;
import android.media.midi.IMidiManager;

import com.evmeto.musicnotation.testing.Ui;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

import org.robolectric.shadows.ShadowServiceManager;

/**
 * The app as Robolectric hosts it (picked up by name for the manifest's MusicalApplication).
 * Robolectric publishes no MIDI service; the host here publishes one with no drum attached, as a
 * phone with no drum plugged in has. The stand-in server starts first, so that the app's server
 * setting points at it.
 */
public class TestMusicalApplication extends MusicalApplication {
    @Override
    public void onCreate() {
        Ui.server();
        ShadowServiceManager.addBinderService(Context.MIDI_SERVICE, IMidiManager.class,
                (IMidiManager) Proxy.newProxyInstance(IMidiManager.class.getClassLoader(), new Class<?>[]{IMidiManager.class},
                        (proxy, method, args) -> {
                            Class<?> r = method.getReturnType();
                            if (r.isArray()) return Array.newInstance(r.getComponentType(), 0);
                            if (r == boolean.class) return false;
                            if (r == int.class) return 0;
                            return null;
                        }));
        super.onCreate();
    }
}
