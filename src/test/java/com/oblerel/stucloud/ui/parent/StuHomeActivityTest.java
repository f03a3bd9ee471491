/*
 * Tests the student home screen reached by logging in from the start screen. Each bottom tab shows
 * its singleton fragment and toolbar title, and the learning record list loads the last 30 days
 * and then a picked year and date range. The statistics WebView turns JavaScript alerts into
 * dialogs and handles Back by going back in its history. A recreated activity shows only the
 * checked tab, the remaining-classes table is laid out in four columns, and logout clears stored
 * user data and returns to login.
 */
package com.oblerel.stucloud.ui.parent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerel.stucloud.AppHost;
import com.oblerel.stucloud.R;
import com.oblerel.stucloud.ui.ChatFragment;
import com.oblerel.stucloud.ui.LoginActivity;
import com.oblerel.stucloud.utils.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StuHomeActivityTest extends AppHost {

    private StuHomeActivity home() {
        // The cast makes the test fail at once if this login lands on any screen other than the
        // student home.
        return (StuHomeActivity) loginFromStart(1, "zhangsan", "123456");
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is the adapter item's toString rather than its rendered view, so the
            // expected lists compare the adapter data itself, header row included.
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    @Test
    public void tabsShowTheirFragmentsAndTitles() {
        StuHomeActivity home = home();
        assertEquals("学习记录", ((TextView) home.findViewById(R.id.toolbarTitle)).getText().toString());
        // assertSame against Companion.getInstance shows that each tab reuses one fragment
        // instance. The final switch back to the left tab checks that its title is restored.
        assertSame(ChatFragment.Companion.getInstance(), tab(home, R.id.rb_middle, "看课统计"));
        assertSame(RestClassFragment.Companion.getInstance(), tab(home, R.id.rb_right, "剩余课时"));
        assertSame(StudentInfoFragment.Companion.getInstance(), tab(home, R.id.rb_end, "我的"));
        assertSame(LearnRecordFragment.Companion.getInstance(), tab(home, R.id.rb_left, "学习记录"));
    }

    @Test
    public void learnRecordsOfTheLast30DaysThenOfThePickedRange() throws Exception {
        StuHomeActivity home = home();
        ListView list = home.findViewById(R.id.list_record);
        // The list fills after a request completes, so waitUntil polls until the three records in
        // the default 30-day window arrive.
        waitUntil(5000, () -> list.getAdapter().getCount() == 3);
        TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_coursename);
        assertEquals("2026_初中_初一数学_有理数", first.getText().toString());
        assertEquals("2026", ((TextView) home.findViewById(R.id.tv_nf)).getText().toString());
        // The long literal keeps the product from overflowing int: 30 × 24 × 3600 × 1000 =
        // 2,592,000,000 ms, which is above Integer.MAX_VALUE (2,147,483,647).
        String start = TimeUtils.millis2String(System.currentTimeMillis() - 30L * 24 * 3600 * 1000, "yyyy-MM-dd");
        assertEquals(start, ((TextView) home.findViewById(R.id.tv_starttime)).getText().toString());

        // Picking another year and a start date narrows the query, so after the search click the
        // list must drop to one record.
        pickYear(home.findViewById(R.id.ln_year), 1);
        assertEquals("2025", ((TextView) home.findViewById(R.id.tv_nf)).getText().toString());
        pickDate(home.findViewById(R.id.tv_starttime), 45);
        home.findViewById(R.id.btn_search).performClick();
        waitUntil(5000, () -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void statisticsPageForTheStudentWithAlertsAsDialogs() {
        StuHomeActivity home = home();
        WebView web = tab(home, R.id.rb_middle, "看课统计").getView().findViewById(R.id.webview);
        // The page receives the student id as stu_id, followed by further query parameters.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("looklesstatistics.html?stu_id=1&"));
        boolean[] confirmed = {false};
        // onJsAlert is called directly, as the page would call it. The JsResult callback records
        // that the dialog's positive button confirmed the alert back to the page.
        shadowOf(web).getWebChromeClient().onJsAlert(web, "", "已提交", new JsResult(result -> confirmed[0] = true));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("已提交", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(confirmed[0]);

        // Three history entries give goBack somewhere to go, so Back should move back inside the
        // page instead of leaving the screen.
        for (String page : new String[]{"about:blank#1", "about:blank#2", "about:blank#3"}) {
            shadowOf(web).pushEntryToHistory(page);
        }
        // WebView hands keys to its engine, which Robolectric lacks: press Back on its listener.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
        // Both the down and the up event are delivered, and a goBack count of 1 shows that only
        // one of them navigates.
        keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // The client is taken before destroy, so onPageFinished then runs against a destroyed
        // activity and must not throw.
        WebViewClient client = shadowOf(web).getWebViewClient();
        destroy(home);
        client.onPageFinished(web, web.getUrl());
    }

    @Test
    public void rotatedHomeShowsTheCheckedTabAlone() {
        StuHomeActivity home = home();
        tab(home, R.id.rb_right, "剩余课时");
        // After recreation, the restored activity must show the checked tab's title and only that
        // tab's fragment.
        home = recreate(home);
        idle();
        assertEquals("剩余课时", ((TextView) home.findViewById(R.id.toolbarTitle)).getText().toString());
        assertEquals(Collections.singletonList(RestClassFragment.Companion.getInstance()), shown(home));
    }

    @Test
    public void restClassesInFourNamedColumnsBasicFirst() {
        StuHomeActivity home = home();
        tab(home, R.id.rb_right, "剩余课时");
        ListView content = home.findViewById(R.id.lv_content);
        waitUntil(5000, () -> content.getAdapter() != null);
        // Every column starts with its header row. The first two class-type rows show - for year
        // and subject, and the remaining counts follow in the same row order.
        assertEquals("[课程类型, 基础课, 基础课(小初), 专题课, 竞赛课]", rows(home.findViewById(R.id.lv_classtype)).toString());
        assertEquals("[年份, -, -, 2026, 2025]", rows(home.findViewById(R.id.lv_year)).toString());
        assertEquals("[科目, -, -, 数学, 语文]", rows(home.findViewById(R.id.lv_subject)).toString());
        assertEquals("[剩余, 17, 0, 6, 4]", rows(content).toString());
    }

    @Test
    public void studentWithoutRulesIsToldThereAreNoClasses() {
        // This account has no rules entry in the stub data, so getstuviewauth answers code 1, and
        // the screen must show the no-classes toast.
        StuHomeActivity home = (StuHomeActivity) loginFromStart(1, "lisi", "123456");
        tab(home, R.id.rb_right, "剩余课时");
        waitUntil(5000, () -> "当前还没有课程".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void infoAnsweredAfterLogoutIsNotStored() {
        StuHomeActivity home = home();
        // The stub server's handler synchronizes on the same server object, so holding its monitor
        // keeps the info request unanswered until logout and destroy are done. The check
        // afterwards proves that the late answer stored no stu_realname.
        synchronized (api) {
            tab(home, R.id.rb_end, "我的");
            home.findViewById(R.id.btn_logout).performClick();
            destroy(home);
        }
        settle(1000);
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("cloudclass", Context.MODE_PRIVATE).contains("stu_realname"));
    }

    @Test
    public void studentInfoThenLogoutBackToLogin() {
        StuHomeActivity home = home();
        tab(home, R.id.rb_end, "我的");
        waitUntil(5000, () -> "张三".equals(((TextView) home.findViewById(R.id.tv_realname)).getText().toString()));
        // The expected string lists each shown text of the fragment in layout order, each followed
        // by a newline.
        assertEquals("zhangsan\n张三\n初一\n13800000001\n男\n退出登录\n", texts(home.findViewById(R.id.framelayout)));
        home.findViewById(R.id.btn_logout).performClick();
        assertEquals(LoginActivity.class, next(1000).getClass());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("cloudclass", Context.MODE_PRIVATE).contains("user_id"));
        // Restarting after logout must land on login again, so the stored user type was cleared
        // too.
        assertEquals(LoginActivity.class, startApp().getClass());
    }
}
