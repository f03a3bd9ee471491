package com.oblerel.stucloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerel.stucloud.net.RetrofitClient;
import com.oblerel.stucloud.ui.SplashActivity;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import cloudapi.CloudApiServer;

import static org.junit.Assert.assertEquals;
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

    /** The controller that launched the activity, to move it through its lifecycle as Android does. */
    public ActivityController<?> controller(Activity activity) {
        for (ActivityController<?> c : launched) {
            if (c.get() == activity) {
                return c;
            }
        }
        throw new AssertionError("not launched");
    }

    /** Destroys an activity that has finished, as Android does next. */
    public void destroy(Activity activity) {
        ActivityController<?> c = controller(activity);
        launched.remove(c);
        c.pause().stop().destroy();
    }

    /** Builds the activity anew from its saved state, as a rotation does; returns the new one. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T recreate(T activity) {
        return (T) controller(activity).recreate().get();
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

    /** Fills the login screen and presses 登录 on that tab. */
    public static <T extends Activity> T submit(T login, int tab, String name, String pass) {
        ((TabLayout) login.findViewById(R.id.tablayout)).getTabAt(tab).select();
        ((EditText) login.findViewById(R.id.et_username)).setText(name);
        ((EditText) login.findViewById(R.id.et_userpass)).setText(pass);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Starts the app, logs in on that tab and returns the screen it opens. */
    public Activity loginFromStart(int tab, String name, String pass) {
        submit(startApp(), tab, name, pass);
        return next(5000);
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
        waitUntil(ms, () -> (started[0] = started()) != null);
        return started[0];
    }

    /** The intent of the next activity of the app that was started, or null. */
    public static Intent started() {
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (started != null && started.getComponent() == null);
        return started;
    }

    /** Presses a home screen's tab button; checks the title and returns the fragment shown. */
    public static Fragment tab(FragmentActivity home, int button, String title) {
        home.findViewById(button).performClick();
        idle();
        assertEquals(title, ((TextView) home.findViewById(R.id.toolbarTitle)).getText().toString());
        List<Fragment> shown = shown(home);
        assertTrue("no fragment shown", !shown.isEmpty());
        return shown.get(0);
    }

    /** The fragments a home screen shows. */
    public static List<Fragment> shown(FragmentActivity home) {
        List<Fragment> shown = new ArrayList<>();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                shown.add(f);
            }
        }
        return shown;
    }

    /** Picks a year in the year dialog that view opens, as a user taps its row. */
    public static void pickYear(View view, int position) {
        view.performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pop_list)).performItemClick(null, position, position);
        settle(500);
    }

    /** Picks the date days before today in the calendar dialog that view opens, as a user taps it. */
    public static void pickDate(View view, int days) throws Exception {
        view.performClick();
        MaterialCalendarView calendar = ShadowDialog.getLatestDialog().findViewById(R.id.calendarview);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        Method tap = MaterialCalendarView.class.getDeclaredMethod("onDateClicked", CalendarDay.class, boolean.class);
        tap.setAccessible(true);
        tap.invoke(calendar, CalendarDay.from(day), true);
        settle(400);
    }

    /** Runs the work queued on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets ms pass on the main thread and for the background threads. */
    public static void settle(long ms) {
        int[] steps = {0};
        waitUntil(ms + 20, () -> ++steps[0] * 20 >= ms);
    }

    /**
     * Runs the main thread's work until done holds, its clock (Robolectric's, which the app's
     * delays count on) going 20 ms ahead each time the background threads are given 20 ms.
     */
    public static void waitUntil(long ms, BooleanSupplier done) {
        for (long waited = 0; ; waited += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", waited < ms);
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
