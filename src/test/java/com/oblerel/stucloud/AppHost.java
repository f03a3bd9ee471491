package com.oblerel.stucloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblerel.stucloud.net.RetrofitClient;
import com.oblerel.stucloud.ui.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cloudapi.CloudApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in the tests: the API stand-in on this machine, activities launched as Android
 * launches them, permissions granted as a user grants them, and waits for the app's background work.
 */
public abstract class AppHost {

    protected CloudApiServer api;
    private final List<ActivityController<?>> launched = new ArrayList<>();

    @Before
    public void startApi() throws Exception {
        api = CloudApiServer.start(0, Paths.get("stubs/cloudapi.json"));
        System.setProperty(RetrofitClient.BASE_URL_PROPERTY, api.baseUrl());
    }

    @After
    public void stopAll() throws Exception {
        // The process ends here on a device: forget the Application that App.onCreate published once.
        Field field = App.class.getDeclaredField("instance$delegate");
        field.setAccessible(true);
        Object delegate = field.get(null);
        Field value = delegate.getClass().getDeclaredField("value");
        value.setAccessible(true);
        value.set(delegate, null);
        api.stop();
        idle();
        for (ActivityController<?> c : launched) {
            c.pause().stop().destroy();
        }
    }

    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        launched.add(c);
        return c.get();
    }

    /** Starts the app from its launcher, grants what it asks and returns the screen it opens. */
    public Activity startApp() {
        SplashActivity splash = launch(SplashActivity.class, null);
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        if (asked != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[asked.requestedPermissions.length]);
        }
        return next(6000);
    }

    /** The next activity of the app that was started, launched; waits up to ms for it. */
    public Activity next(long ms) {
        Intent started = nextIntent(ms);
        try {
            Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            return launch(type, started);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The intent of the next activity of the app that was started; waits up to ms for it. */
    public Intent nextIntent(long ms) {
        Intent[] started = new Intent[1];
        waitUntil(ms, () -> {
            do {
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            } while (started[0] != null && started[0].getComponent() == null);
            return started[0] != null;
        });
        return started[0];
    }

    /** Runs the work queued on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread's work for ms, while the background threads go on. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitUntil(ms + 1000, () -> System.currentTimeMillis() >= end);
    }

    /** Runs the main thread's work until done holds, waiting for the background threads. */
    public static void waitUntil(long ms, BooleanSupplier done) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts shown in a view tree, one a line. */
    public static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v.getVisibility() == View.VISIBLE) {
            CharSequence text = v instanceof TextView ? ((TextView) v).getText() : "";
            if (text.length() == 0 && v instanceof TextView && ((TextView) v).getHint() != null) {
                text = "(" + ((TextView) v).getHint() + ")";
            }
            if (text.length() > 0) {
                out.append(text).append('\n');
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) v).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }
}
