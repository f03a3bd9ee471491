/*
 * Tests the teacher home screen after login. It covers tab fragments and titles, the re-caching of
 * the subject and base_year dictionaries, and the statistics WebView showing JavaScript alerts as
 * dialogs. It also covers the lesson-total search over all years and then over a picked range, and
 * logout clearing the stored user type. rows flattens each rendered list item to one line, so a
 * whole list compares as one string.
 */
package com.oblerel.stucloud.ui.teacher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerel.stucloud.AppHost;
import com.oblerel.stucloud.R;
import com.oblerel.stucloud.ui.LoginActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TeaHomeActivityTest extends AppHost {

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("cloudclass", Context.MODE_PRIVATE);

    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every text ends in a newline, so replacing newlines with spaces separates all texts
            // by single spaces, and trim drops the last one. For example, a row rendering 专题课\n1\n
            // becomes "专题课 1 ".
            rows.append(texts(list.getAdapter().getView(i, null, list)).replace('\n', ' '));
        }
        return rows.toString().trim();
    }

    @Test
    public void tabsShowTheirFragmentsAndItCachesTheDictionaries() {
        // The login's next intent is captured instead of letting it run, so the cached subject and
        // base_year entries can be removed first. The home must then fetch and store them again,
        // which the waitUntil checks.
        submit(startApp(), 3, "zhao", "123456");
        Intent intent = nextIntent(5000);
        settle(500);
        prefs.edit().remove("subject").remove("base_year").commit();
        TeaHomeActivity home = launch(TeaHomeActivity.class, intent);
        assertEquals("统计数据", ((TextView) home.findViewById(R.id.toolbarTitle)).getText().toString());
        waitUntil(5000, () -> prefs.contains("subject") && prefs.contains("base_year"));
        assertSame(TeaSearchFragment.Companion.getInstance(), tab(home, R.id.rb_middle, "扣课查询"));
        Fragment info = tab(home, R.id.rb_right, "教师信息");
        assertEquals("zhao\n赵老师\n高中\n语文\n退出登录\n", texts(info.getView()));
        assertSame(TeaChatFragment.Companion.getInstance(), tab(home, R.id.rb_left, "统计数据"));
    }

    @Test
    public void rotatedHomeShowsTheCheckedTabAlone() {
        // Recreating before choosing a tab checks that the restored activity still switches tabs
        // and shows only the chosen fragment.
        TeaHomeActivity home = recreate((TeaHomeActivity) loginFromStart(2, "wang", "123456"));
        tab(home, R.id.rb_right, "教师信息");
        assertEquals(Collections.singletonList(TeacherInfoFragment.Companion.getInstance()), shown(home));
    }

    @Test
    public void statisticsPageForTheTeacherWithAlertsAsDialogs() {
        TeaHomeActivity home = (TeaHomeActivity) loginFromStart(2, "wang", "123456");
        WebView web = home.findViewById(R.id.webview);
        // The teacher statistics page receives its type and teacher_id through the URL query.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("statistics.html?type=1&teacher_id=1&"));
        shadowOf(web).getWebChromeClient().onJsAlert(web, "", "已保存", new JsResult(result -> { }));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("已保存", shadowOf(alert).getMessage().toString());
    }

    @Test
    public void lessonTotalsOfAllYearsThenOfThePickedRange() throws Exception {
        TeaHomeActivity home = (TeaHomeActivity) loginFromStart(2, "wang", "123456");
        Fragment search = tab(home, R.id.rb_middle, "扣课查询");
        ListView list = search.getView().findViewById(R.id.list_contents);
        waitUntil(5000, () -> list.getAdapter().getCount() > 0);
        // With no year or dates sent, the stub counts all of this teacher's records: one overall
        // basic total, basic records grouped by stage, and special records grouped by model.
        assertEquals("基础课(总) 4 基础课(初中) 3 基础课(小学) 1 专题课 1", rows(list));
        TextView year = search.getView().findViewById(R.id.tv_nf);
        // The year text keeps its placeholder until a year is picked.
        assertEquals("点击选择", year.getText().toString());

        pickYear(search.getView().findViewById(R.id.ln_year), 1);
        assertEquals("2025", year.getText().toString());
        pickDate(search.getView().findViewById(R.id.tv_starttime), 45);
        search.getView().findViewById(R.id.btn_search).performClick();
        // After narrowing, only the basic total and one stage group remain, so two rows are
        // expected.
        waitUntil(5000, () -> list.getAdapter().getCount() == 2);
        assertEquals("基础课(总) 1 基础课(初中) 1", rows(list));
    }

    @Test
    public void teacherInfoThenLogout() {
        TeaHomeActivity home = (TeaHomeActivity) loginFromStart(2, "wang", "123456");
        Fragment info = tab(home, R.id.rb_right, "教师信息");
        assertEquals("wang\n王老师\n小初\n数学\n退出登录\n", texts(info.getView()));
        home.findViewById(R.id.btn_logout).performClick();
        assertEquals(LoginActivity.class, next(1000).getClass());
        // Without user_type, the next start has no stored role to route by.
        assertFalse(prefs.contains("user_type"));
    }
}
