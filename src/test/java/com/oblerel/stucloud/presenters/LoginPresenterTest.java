/*
 * Drives LoginPresenter's parent login against the local API server and checks two things: what
 * the presenter reports to its view and what it stores in the cloudclass preferences. The view
 * records each callback in told, as succ for success or as the failure message. Each test waits
 * until the first callback arrives.
 */
package com.oblerel.stucloud.presenters;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblerel.stucloud.AppHost;
import com.oblerel.stucloud.presenters.contract.LoginView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoginPresenterTest extends AppHost {

    private final List<String> told = new ArrayList<>();
    private final LoginPresenter presenter = new LoginPresenter(new LoginView() {
        @Override
        public void loginSucc() {
            told.add("succ");
        }

        @Override
        public void loginFailed(String msg) {
            told.add(msg);
        }
    }, RuntimeEnvironment.getApplication());

    @Test
    public void parentLoginStoresTheStudentAndTypedPhone() {
        presenter.parentLogin("13800000002", "654321");
        // waitUntil runs the main looper and sleeps in 20 ms steps, so a callback posted to the
        // main thread lands within the 5 s limit; otherwise the test fails as timed out.
        waitUntil(5000, () -> !told.isEmpty());
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("cloudclass", Context.MODE_PRIVATE);
        assertEquals("succ", told.get(0));
        assertEquals(2, prefs.getInt("user_id", -1));
        assertEquals("lisi", prefs.getString("user_name", ""));
        assertEquals("李四", prefs.getString("stu_realname", ""));
        assertEquals(2, prefs.getInt("stu_sex", -1));
        // This is the same phone number that was passed to parentLogin above.
        assertEquals("13800000002", prefs.getString("parent_phone", ""));
    }

    @Test
    public void wrongParentPasswordIsToldTheServerMessage() {
        presenter.parentLogin("13800000002", "000000");
        waitUntil(5000, () -> !told.isEmpty());
        assertEquals("用户名或密码错误", told.get(0));
    }
}
