package com.evmeto.musicnotation.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.evmeto.musicnotation.MusicalApplication;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tincent.android.utils.TXShareFileUtil;

import standin.server.StandInServer;

/** Drives the app as a person would: screens it starts, texts it shows, taps and typing. */
public final class Ui {
    private static StandInServer server;
    /** The screen in front: the last activity started through {@link #follow}. */
    public static Activity current;
    /** The screens started in this test, oldest first. */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** What the app asked other apps to show (no activity here), in this test, oldest first. */
    public static final List<Intent> toOtherApps = new ArrayList<>();

    private Ui() {}

    /** The stand-in backend on a free port of this machine, once per JVM; the app's setting points at it. */
    public static synchronized StandInServer server() {
        if (server == null) {
            server = new StandInServer(0).start();
            System.setProperty("musicnotation.server", server.base);
        }
        return server;
    }

    /**
     * The user with this mobile number logged in, as LoginActivity leaves it (token and user info
     * stored), after the terms were accepted and start-up ran (MusicalApplication.reDoInit).
     */
    public static void logIn(String mobile) {
        JsonObject u;
        String token;
        synchronized (server().store) {
            u = server().store.userByMobile(mobile);
            if (u == null) u = server().store.newUser(mobile);
            token = server().store.newToken(u);
            u = server().store.userInfo(u);
        }
        TXShareFileUtil.getInstance().putBoolean("showPravicy", true);
        TXShareFileUtil.getInstance().putString("token", token);
        TXShareFileUtil.getInstance().putString("user_info", u.toString());
        if (MusicalApplication.getInstance().mMidiReceiver == null) MusicalApplication.getInstance().reDoInit();
    }

    /**
     * Ends the screens of an earlier test (each new test has a new app), so that they no longer take
     * answers, and lets that test's late answers pass.
     */
    public static void endScreens() {
        for (ActivityController<? extends Activity> c : screens) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException alreadyEnded) {
                // finished by the app itself
            }
        }
        screens.clear();
        toOtherApps.clear();
        current = null;
        // answers to an earlier test's requests that are still on their way go to no screen
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** WeChat's app answers the sign-in request with a code, as its SDK hands the answer to WXEntryActivity. */
    public static void wechatAnswers(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = "musicnotation_wx_login";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = args.targetPkgName + MMessageActV2.DEFAULT_ENTRY_CLASS_NAME;
        args.bundle = bundle;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
    }

    /** The value of the object's field of this name, private ones too, declared by its class or a superclass. */
    public static Object field(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException declaredHigherUp) {
                // on to the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name + " in " + o.getClass());
    }

    /** Runs the main looper (and its clock) for ms, letting background answers arrive. */
    public static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            follow();
            // a finished screen gives way to the one below it
            while (current != null && current.isFinishing() && screens.size() > 1) {
                screens.remove(screens.size() - 1);
                current = screens.get(screens.size() - 1).get();
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until cond holds; fails after timeoutMs. */
    public static void waitFor(String what, BooleanSupplier cond, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "\n" + screen());
            }
            idle(50);
        }
    }

    /** Starts each activity the app asked for, as the system would; the last one is {@link #current}. */
    public static void follow() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            Class<? extends Activity> cls;
            try {
                cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException | NullPointerException noComponent) {
                System.out.println("not started (no activity here): " + next);
                toOtherApps.add(next);
                continue;
            }
            if (!toRunning(cls, next)) start(cls, next);
        }
    }

    /**
     * Hands the intent to the running screen of this class where its launch mode asks for one
     * (singleTop: the screen in front; singleTask: any, ending the screens above it), as the system does.
     */
    private static boolean toRunning(Class<? extends Activity> cls, Intent intent) {
        int mode;
        try {
            mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException notInManifest) {
            return false;
        }
        for (int i = screens.size() - 1; i >= 0 && mode != ActivityInfo.LAUNCH_MULTIPLE; i--) {
            if (cls.isInstance(screens.get(i).get()) && !screens.get(i).get().isFinishing()) {
                while (screens.size() > i + 1) screens.remove(screens.size() - 1).get().finish();
                current = screens.get(i).newIntent(intent).get();
                return true;
            }
            if (mode == ActivityInfo.LAUNCH_SINGLE_TOP) break;
        }
        return false;
    }

    public static Activity start(Class<? extends Activity> cls, Intent intent) {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        screens.add(c);
        current = c.setup().get();
        return current;
    }

    /** The roots in front: the showing dialogs' windows, then the current screen. */
    static List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) roots.add(dialogs.get(i).getWindow().getDecorView());
        }
        if (current != null) roots.add(current.getWindow().getDecorView());
        return roots;
    }

    /** The first shown view whose text is text, in the front dialog first. */
    public static View find(String text) {
        for (View root : roots()) {
            View v = find(root, text);
            if (v != null) return v;
        }
        return null;
    }

    private static View find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** A shown view by its id name (R.id.name), in the front dialog first. */
    public static View byId(String name) {
        View v = idOrNull(name);
        if (v == null) throw new AssertionError("no view " + name + "\n" + screen());
        return v;
    }

    private static View idOrNull(String name) {
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
        for (View root : roots()) {
            View v = root.findViewById(id);
            if (v != null) return v;
        }
        return null;
    }

    /** Taps the view showing this text, or with this id name, once it is there. */
    public static void click(String textOrId) throws InterruptedException {
        View[] v = new View[1];
        waitFor(textOrId, () -> (v[0] = find(textOrId)) != null || (v[0] = idOrNull(textOrId)) != null, 5000);
        v[0].performClick();
        idle(100);
    }

    public static void type(String id, String text) {
        ((EditText) byId(id)).setText(text);
    }

    /** What a person sees: each shown text, control and its state, front dialog first. */
    public static String screen() {
        StringBuilder sb = new StringBuilder();
        for (View root : roots()) {
            sb.append(root == roots().get(roots().size() - 1) && current != null
                    ? "== screen " + current.getClass().getSimpleName() + "\n" : "== dialog\n");
            dump(root, sb);
        }
        return sb.toString();
    }

    private static void dump(View v, StringBuilder sb) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
            String text = t.getText().toString();
            if (text.isEmpty() && t.getHint() != null) text = "(" + t.getHint() + ")";
            if (!text.isEmpty() || v instanceof EditText || v.isClickable()) {
                sb.append(v.getClass().getSimpleName()).append(' ').append(name).append(": ").append(text);
                if (v instanceof Checkable) sb.append(((Checkable) v).isChecked() ? " [x]" : " [ ]");
                sb.append('\n');
            }
        } else if (v.isClickable() && v.getId() > 0) {
            sb.append(v.getClass().getSimpleName()).append(' ').append(v.getResources().getResourceEntryName(v.getId())).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = g.getChildAt(i);
                // a pager's other pages lie beside the window, out of sight
                if (g.getWidth() > 0 && (c.getRight() <= g.getScrollX() || c.getLeft() >= g.getScrollX() + g.getWidth())) continue;
                dump(c, sb);
            }
        }
    }
}
