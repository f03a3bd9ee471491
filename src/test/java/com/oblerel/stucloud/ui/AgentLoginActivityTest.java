/*
 * Tests the campus screen reached by logging in on tab 0. That screen loads the campus page with
 * the login in its URL, takes a location fix and scans QR codes to open RemoteLoginActivity. scan
 * works the scanner as a user would and routes its result back, and agent logs in and feeds in a
 * fixed location.
 */
package com.oblerel.stucloud.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.amap.api.location.AMapLocation;
import com.google.gson.JsonObject;
import com.amap.api.location.AMapLocationListener;
import com.oblerel.stucloud.AppHost;
import com.oblerel.stucloud.R;
import com.oblerel.stucloud.utils.Base64;
import com.whx.qrcode.QrCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AgentLoginActivityTest extends AppHost {

    /** Scans text with the scanner stand-in and hands its result back to the agent screen. */
    private void scan(AgentLoginActivity agent, String text) {
        shadowOf(agent).clickMenuItem(R.id.action_scan);
        Intent request = nextIntent(1000);
        QrCodeActivity scanner = launch(QrCodeActivity.class, request);
        // The scanner's content view is a layout whose first child is the text field and whose
        // second is the button that returns the typed text as the result.
        LinearLayout layout = (LinearLayout) ((android.view.ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) layout.getChildAt(0)).setText(text);
        layout.getChildAt(1).performClick();
        // Robolectric does not pass one activity's result to another, so the result is delivered
        // to the agent screen by hand, matched by the intent that started the scanner.
        shadowOf(agent).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    private AgentLoginActivity agent() throws Exception {
        AgentLoginActivity agent = (AgentLoginActivity) loginFromStart(0, "campus1", "123456");
        assertEquals("校区管理系统", ((Toolbar) agent.findViewById(R.id.agent_toolbar)).getTitle().toString());
        assertEquals("https://school.example/#/?username=campus1&password=123456",
                shadowOf((WebView) agent.findViewById(R.id.webview)).getLastLoadedUrl());
        AMapLocation fix = new AMapLocation("gps");
        fix.setProvince("广东省");
        fix.setCity("深圳市");
        fix.setDistrict("南山区");
        fix.setStreet("科技园路");
        // The location listener is a private field, so reflection reaches it, and the fix is
        // delivered as if the location client had sent it.
        Field listener = AgentLoginActivity.class.getDeclaredField("locationSingleListener");
        listener.setAccessible(true);
        ((AMapLocationListener) listener.get(agent)).onLocationChanged(fix);
        return agent;
    }

    @Test
    public void campusPageLocationAndScanOpenTheRemoteLoginCheck() throws Exception {
        AgentLoginActivity agent = agent();

        scan(agent, "no code here");
        // Text the screen does not accept as a code starts no activity.
        assertNull(started());
        scan(agent, "whxcode");
        Intent remote = started();
        assertEquals(RemoteLoginActivity.class.getName(), remote.getComponent().getClassName());
        assertEquals("whxcode", remote.getStringExtra("remote"));
        assertEquals("campus1", remote.getStringExtra("agentname"));
        // The four address parts of the fix, joined with no separator.
        assertEquals("广东省深圳市南山区科技园路", remote.getStringExtra("location"));
    }

    @Test
    public void confirmedBoxIsRecordedByTheServerThenClosed() throws Exception {
        AgentLoginActivity agent = agent();
        // Starts with whx like the accepted code above and carries five &-separated fields in
        // Base64; the box record below is looked up by the second and third field.
        scan(agent, "whx" + Base64.encode("campus1&1&AA:BB:CC&192.0.2.8&true".getBytes(StandardCharsets.UTF_8)));
        Activity remote = next(1000);
        remote.findViewById(R.id.remote_login).performClick();
        waitUntil(5000, remote::isFinishing);
        assertEquals("验证通过", ShadowToast.getTextOfLatestToast());
        JsonObject box = api.box("1", "AA:BB:CC");
        // The warning joins the agent name, the IP from the code and the located address.
        assertEquals("campus1 ip:192.0.2.8 定位:广东省深圳市南山区科技园路", box.get("warning").getAsString());
        assertEquals("192.0.2.8", box.get("ip").getAsString());
        assertEquals("广东省深圳市南山区科技园路", box.get("address").getAsString());
        assertEquals("1", box.get("police_flag").getAsString());
    }
}
