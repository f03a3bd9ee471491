/*
 * Tests LoginActivity against the local API server: each tab logging in its kind of user, the
 * hints and clear button for empty fields, a rejected password and an unreachable server. login
 * launches a fresh screen and submits it. opened waits up to 5 s for the next activity the app
 * starts and returns its class name.
 */
package com.oblerel.stucloud.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;

import com.oblerel.stucloud.AppHost;
import com.oblerel.stucloud.R;
import com.oblerel.stucloud.net.RetrofitClient;
import com.oblerel.stucloud.ui.parent.StuHomeActivity;
import com.oblerel.stucloud.ui.teacher.TeaHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppHost {

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("cloudclass", Context.MODE_PRIVATE);

    private LoginActivity login(int tab, String name, String pass) {
        return submit(launch(LoginActivity.class, null), tab, name, pass);
    }

    private String opened() {
        return nextIntent(5000).getComponent().getClassName();
    }

    @Test
    public void eachTabLogsInItsKindAndOpensItsScreen() {
        login(1, "zhangsan", "123456");
        assertEquals(StuHomeActivity.class.getName(), opened());
        assertEquals(0, prefs.getInt("user_type", -1));
        assertEquals(1, prefs.getInt("user_id", -1));
        assertEquals("1", prefs.getString("agent_id", ""));
        assertEquals("张三", prefs.getString("stu_realname", ""));

        login(3, "zhao", "123456");
        assertEquals(TeaHomeActivity.class.getName(), opened());
        assertEquals(1, prefs.getInt("user_type", -1));
        assertEquals(2, prefs.getInt("teacher_type", 0));
        assertEquals(2, prefs.getInt("user_id", -1));
        assertEquals("1", prefs.getString("tea_subject", ""));

        login(2, "wang", "123456");
        assertEquals(TeaHomeActivity.class.getName(), opened());
        assertEquals(1, prefs.getInt("teacher_type", 0));

        login(0, "campus1", "123456");
        // The campus login passes its username and password on to AgentLoginActivity as extras.
        Intent agent = nextIntent(5000);
        assertEquals(AgentLoginActivity.class.getName(), agent.getComponent().getClassName());
        assertEquals("campus1", agent.getStringExtra("username"));
        assertEquals("123456", agent.getStringExtra("password"));
        assertEquals(2, prefs.getInt("user_type", -1));
    }

    @Test
    public void emptyFieldsShowTheirHintAndSendNothing() {
        // Submitting with both fields empty shows atten_phone.
        LoginActivity login = login(1, "", "");
        assertEquals(View.VISIBLE, login.findViewById(R.id.atten_phone).getVisibility());
        ((EditText) login.findViewById(R.id.et_username)).setText("zhangsan");
        // Typing a name shows the clear button and hides the hint as INVISIBLE, so the hint keeps
        // its space in the layout.
        assertEquals(View.VISIBLE, login.findViewById(R.id.iv_chaphone).getVisibility());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.atten_phone).getVisibility());
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.atten_psd).getVisibility());
        // Focusing the password field turns its divider the primary color.
        login.findViewById(R.id.et_userpass).requestFocus();
        assertEquals(login.getResources().getColor(R.color.colorPrimary),
                ((ColorDrawable) login.findViewById(R.id.divider_psd).getBackground()).getColor());
        login.findViewById(R.id.iv_chaphone).performClick();
        assertEquals("", ((EditText) login.findViewById(R.id.et_username)).getText().toString());
        // After 300 ms no toast has appeared and the screen is still open, which the test takes to
        // mean nothing was sent.
        settle(300);
        assertNull(ShadowToast.getLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() {
        LoginActivity login = login(2, "wang", "wrong");
        waitUntil(5000, () -> ShadowToast.getLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void noServerShowsPoorNetwork() {
        // This runs after the setup pointed the client at the local server. RetrofitClient reads
        // the property each time it builds a client, so this login goes to a loopback port where
        // the connection fails. The next test's setup sets the property again.
        System.setProperty(RetrofitClient.BASE_URL_PROPERTY, "http://127.0.0.1:1/cloudapi/");
        login(1, "zhangsan", "123456");
        waitUntil(5000, () -> "网络状况差".equals(ShadowToast.getTextOfLatestToast()));
    }
}
