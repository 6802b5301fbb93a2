package com.evmeto.musicnotation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.evmeto.musicnotation.testing.Ui;
import com.tencent.android.tpush.XGPushBaseReceiver;

import java.lang.reflect.Field;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (not a unit test: its name matches no surefire pattern). Starts the stand-in
 * server, launches the app from its manifest under Robolectric, waits past the splash and prints
 * the screen it reaches, and the toasts shown on the way. -Dlaunch.login=MOBILE starts it logged in. -Dlaunch.steps tries the app by hand,
 * steps split by ';': click:TEXT_OR_ID, type:ID=TEXT, wait:MS, imgcode:ID and sms:ID=MOBILE (type the
 * picture or SMS code the server printed), pad:KEY (hit a pad of the plugged-in drum), push:ACTION=TYPE
 * (the push service's broadcast: ACTION one of clicked, showed, text; TYPE the custom content's type),
 * wechat:CODE (WeChat's app answers the sign-in request with CODE).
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

    /** An exception of the app's event handlers, which EventBus catches and logs, as a phone's log shows it. */
    @Subscribe
    public void onHandlerException(SubscriberExceptionEvent e) {
        System.err.println("EventBus logged: Could not dispatch event: " + e.causingEvent.getClass().getName() + " to subscribing class "
                + e.causingSubscriber.getClass().getName());
        e.throwable.printStackTrace();
    }

    @Test
    public void launch() throws Exception {
        EventBus.getDefault().register(this);
        Ui.server();
        if (!System.getProperty("launch.login", "").isEmpty()) Ui.logIn(System.getProperty("launch.login"));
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
            } else if (step.startsWith("imgcode:")) {
                synchronized (Ui.server().store) {
                    Ui.type(step.substring(8), Ui.server().store.imgCodes.values().iterator().next());
                }
            } else if (step.startsWith("sms:")) {
                String[] kv = step.substring(4).split("=", 2);
                synchronized (Ui.server().store) {
                    Ui.type(kv[0], Ui.server().store.smsCodes.get(kv[1]));
                }
            } else if (step.startsWith("wechat:")) {
                Ui.wechatAnswers(step.substring(7));
            } else if (step.startsWith("pad:")) {
                MidiDrum.hit(Integer.parseInt(step.substring(4)));
            } else if (step.startsWith("push:")) {
                String[] kv = step.substring(5).split("=", 2);
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(
                        kv[0].equals("clicked") ? XGPushBaseReceiver.ACTION_NOTIFICATION_CLICKED
                                : kv[0].equals("showed") ? XGPushBaseReceiver.ACTION_NOTIFICATION_SHOWED : XGPushBaseReceiver.ACTION_TEXT_MESSAGE)
                        .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                        .putExtra(XGPushBaseReceiver.EXTRA_TITLE, "通知").putExtra(XGPushBaseReceiver.EXTRA_CONTENT, kv[1])
                        .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"type\":\"" + kv[1] + "\",\"obj_id\":\"1\"}"));
            }
            if (!step.isEmpty()) {
                System.out.println("-- " + step);
                Ui.idle(1000);
            }
            printToasts();
        }
        System.out.print(Ui.screen());
    }

    private int toastsPrinted;

    /** The toasts shown since the last call, as a person saw them pass. */
    private void printToasts() throws ReflectiveOperationException {
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        Field text = ShadowToast.class.getDeclaredField("text");
        text.setAccessible(true);
        for (; toastsPrinted < shown.size(); toastsPrinted++) {
            System.out.println("toast: " + text.get(Shadow.extract(shown.get(toastsPrinted))));
        }
    }
}
