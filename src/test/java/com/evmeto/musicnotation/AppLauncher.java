package com.evmeto.musicnotation;

import android.app.Activity;
import android.content.Intent;

import com.evmeto.musicnotation.testing.Ui;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (not a unit test: its name matches no surefire pattern). Starts the stand-in
 * server, launches the app from its manifest under Robolectric, waits past the splash and prints
 * the screen it reaches. -Dlaunch.steps="click:TEXT_OR_ID;type:ID=TEXT;wait:MS" tries the app by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    public static void main(String[] args) {
        Result r = new JUnitCore().run(AppLauncher.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.out.println(r.wasSuccessful() ? "launch OK" : "launch FAILED");
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Ui.server();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Ui.start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        Ui.idle(3000);
        for (String step : System.getProperty("launch.steps", "").split(";")) {
            if (step.startsWith("click:")) {
                Ui.click(step.substring(6));
            } else if (step.startsWith("type:")) {
                String[] kv = step.substring(5).split("=", 2);
                Ui.type(kv[0], kv[1]);
            } else if (step.startsWith("wait:")) {
                Ui.idle(Long.parseLong(step.substring(5)));
            }
            if (!step.isEmpty()) {
                System.out.println("-- " + step);
                Ui.idle(1000);
            }
        }
        System.out.print(Ui.screen());
    }
}
