/*
 * Start-up tests run under Robolectric. Each test starts the launcher's activity through Ui, then
 * checks which screen the splash leads to, with or without a logged-in user. After the terms are
 * accepted, the last test checks what start-up has prepared: the drum sounds, the native toolkit,
 * the push id, the MIDI receiver and the database folder.
 */
package com.evmeto.musicnotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.buss.ui.activity.LoginActivity;
import com.evmeto.musicnotation.buss.ui.activity.MainActivity;
import com.evmeto.musicnotation.buss.ui.activity.SplashActivity;
import com.evmeto.musicnotation.testing.Ui;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start-up (issue #5): the launcher's screen, where the splash leads, and the start-up run once the terms are accepted. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Starts the app as the launcher does: the intent the PackageManager gives for the package. */
    private static void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Ui.start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        // The launcher's activity must be the splash; the 2.5 s idle that follows lets it move on
        // to its next screen.
        assertTrue(Ui.current instanceof SplashActivity);
        Ui.idle(2500);
    }

    @Test
    public void splashLeadsToLoginWithoutToken() throws Exception {
        launch();
        assertTrue(Ui.screen(), Ui.current instanceof LoginActivity);
    }

    @Test
    public void splashLeadsToHomeWhenLoggedIn() throws Exception {
        Ui.logIn("13900000501");
        launch();
        assertTrue(Ui.screen(), Ui.current instanceof MainActivity);
    }

    @Test
    public void acceptingTermsRunsStartUp() throws Exception {
        // PUSH_ID is emptied first, so the later non-empty check can only pass if start-up set it.
        Constants.PUSH_ID = "";
        launch();
        MusicalApplication app = MusicalApplication.getInstance();
        // No sound is loaded before the terms are accepted, so the 24 checked afterwards come from
        // the click.
        assertTrue(app.highSounds.isEmpty());
        Ui.click("同意");
        Ui.idle(300);
        assertEquals(24, app.highSounds.size());
        for (int i = 0; i < 24; i++) {
            boolean silent = true;
            for (short s : app.highSounds.get(i)) silent &= s == 0;
            // Sound 21 must be all zeros, and every other sound must hold at least one non-zero
            // sample.
            assertEquals("sound " + i, i == 21, silent);
        }
        byte[] wav = Files.readAllBytes(new File("src/main/res/raw/cow_bell.wav").toPath());   // sound 0: the WAV's samples in place, no header
        // Each little-endian byte pair becomes one short at index j/2, and the low byte is masked
        // to stay unsigned. The 44 header bytes must read as zero, so j=44 compares
        // wav[44]|wav[45]<<8 against sample 22.
        for (int j = 0; j < wav.length; j += 2)
            assertEquals("byte " + j, j < 44 ? 0 : (short) ((wav[j] & 0xff) | wav[j + 1] << 8), app.highSounds.get(0)[j / 2]);
        assertNotEquals(0, app.verovioUtils.nativeToolkitAddr);
        assertFalse(Constants.PUSH_ID.isEmpty());
        assertNotNull(app.mMidiReceiver);
        assertTrue(new File(Constants.DB_DIR).isDirectory());
    }
}
