/*
 * Checks SplashActivity's start-up paths. A fresh install stores the dictionary and year data
 * served by the stub API and ends on the login screen, and a stored user type picks the teacher or
 * parent home. Granting the requested permissions leads to exactly one next screen. Denying them
 * shows a dialog: its positive button opens this app's settings page, and both of its buttons
 * finish the activity.
 */
package com.oblerel.stucloud.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.oblerel.stucloud.AppHost;
import com.oblerel.stucloud.bean.DictionaryBean;
import com.oblerel.stucloud.bean.YearBean;
import com.oblerel.stucloud.ui.parent.StuHomeActivity;
import com.oblerel.stucloud.ui.teacher.TeaHomeActivity;
import com.oblerel.stucloud.utils.Const;
import com.oblerel.stucloud.utils.SharedPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppHost {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void freshInstallStoresServedDataAndLandsOnLogin() {
        assertEquals(LoginActivity.class, startApp().getClass());
        // queryObj2Sp reads back the objects the splash stored. The expected first subject, first
        // year and two class types are what the stub API served from its data file.
        List<?> subjects = (List<?>) SharedPrefUtils.INSTANCE.queryObj2Sp(app, Const.Companion.getDIC_SUBJECT());
        assertEquals("数学", ((DictionaryBean) subjects.get(0)).getCode_name());
        List<?> years = (List<?>) SharedPrefUtils.INSTANCE.queryObj2Sp(app, Const.Companion.getBASE_YEAR());
        assertEquals("2026", ((YearBean) years.get(0)).getYear_name());
        assertEquals(2, ((List<?>) SharedPrefUtils.INSTANCE.queryObj2Sp(app, Const.Companion.getDIC_CLASSTYPE())).size());
    }

    @Test
    public void storedUserTypeChoosesTheScreen() {
        // commit writes synchronously, unlike apply, so the next startApp already sees the user
        // type in the cloudclass preferences that prefs() edits.
        prefs().putInt(Const.Companion.getUSER_TYPE(), Const.Companion.getUSER_TYPE_TEACHER()).commit();
        assertEquals(TeaHomeActivity.class, startApp().getClass());
        prefs().putInt(Const.Companion.getUSER_TYPE(), Const.Companion.getUSER_TYPE_PARENT()).commit();
        assertEquals(StuHomeActivity.class, startApp().getClass());
    }

    @Test
    public void permissionGrantedInTheSystemDialogOpensTheNextScreenOnce() {
        SplashActivity splash = launch(SplashActivity.class, null);
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // Pausing before the grant and resuming after it follows the way the system permission
        // dialog covers the activity, so both the result callback and the resume path run. The
        // array of zeros means every permission is PERMISSION_GRANTED.
        controller(splash).pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        splash.onRequestPermissionsResult(0, asked, new int[asked.length]);
        controller(splash).resume();
        assertEquals(LoginActivity.class.getName(), nextIntent(6000).getComponent().getClassName());
        settle(1000);
        // A further second with no other started activity shows that the result callback and
        // onResume do not each open the next screen.
        assertNull(started());
    }

    @Test
    public void deniedPermissionShowsDialogWhoseButtonsClose() {
        SplashActivity splash = launch(SplashActivity.class, null);
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        splash.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings;
        // Other intents may have been started before the settings one, so the loop skips them
        // until the application-details action appears.
        do {
            settings = shadowOf(splash).getNextStartedActivity();
        } while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction()));
        // The package URI makes the settings page open on this app's own entry.
        assertEquals("package:com.oblerel.stucloud", settings.getDataString());
        assertTrue(splash.isFinishing());

        // A second splash is used because the first is already finishing. Here only the negative
        // button is checked, and it must finish the activity too.
        Activity second = launch(SplashActivity.class, null);
        second.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(second.isFinishing());
    }

    private android.content.SharedPreferences.Editor prefs() {
        return app.getSharedPreferences("cloudclass", Context.MODE_PRIVATE).edit();
    }
}
