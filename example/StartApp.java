/*
 * Starts the app as its host does: the cloud API stand-in on this machine, SplashActivity launched
 * under Robolectric, the permissions it asks for granted, the 3 s splash run out; then prints the
 * screen the app lands on (hints in brackets) and any dialog over it. Run: see README.md.
 */
import android.app.Activity;
import android.app.Dialog;

import com.oblerel.stucloud.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppHost {

    @Test
    public void start() {
        Activity screen = startApp();
        settle(1000);
        System.out.println("== " + screen.getClass().getName() + "\n" + texts(screen.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog\n" + texts(dialog.getWindow().getDecorView()));
        }
    }
}
