/*
 * Drives the remote login check screen with scanned payloads, each a prefix plus Base64 of
 * ampersand-separated fields. The tests cover the invalid-payload toast, the warning shown for
 * another campus's box, cancelling without any box report reaching the stub API, and the
 * network-unavailable toast when the base URL points at a closed port.
 */
package com.oblerel.stucloud.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.oblerel.stucloud.AppHost;
import com.oblerel.stucloud.R;
import com.oblerel.stucloud.net.RetrofitClient;
import com.oblerel.stucloud.utils.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RemoteLoginActivityTest extends AppHost {

    /** The remote login check as the agent screen opens it for a scanned payload. */
    private RemoteLoginActivity check(String payload) {
        // The agentname extra is campus1, so payloads whose first field is campus1 match the
        // logged-in campus, while campus2 is expected to be warned.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemoteLoginActivity.class)
                .putExtra("remote", payload).putExtra("agentname", "campus1").putExtra("location", "深圳市");
        return launch(RemoteLoginActivity.class, intent);
    }

    private static String box(String text) {
        return "whx" + Base64.encode(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void shortOrIncompletePayloadIsInvalid() {
        assertTrue(check("wh").isFinishing());
        assertEquals("二维码无效", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Three fields instead of five are rejected the same way as a payload too short to hold
        // the prefix. The reset keeps the first toast from passing this second assertion.
        assertTrue(check(box("campus1&1&AA:BB:CC")).isFinishing());
        assertEquals("二维码无效", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherCampusBoxIsWarnedAndCannotBeConfirmed() {
        RemoteLoginActivity remote = check(box("campus2&2&AA:BB:CC&192.0.2.8&false"));
        assertEquals("该盒子与您登录的校区账号不一致", ((TextView) remote.findViewById(R.id.remote_time)).getText().toString());
        assertEquals(View.INVISIBLE, remote.findViewById(R.id.remote_login).getVisibility());
    }

    @Test
    public void cancelClosesWithoutReport() {
        RemoteLoginActivity remote = check(box("campus1&1&AA:BB:CC&192.0.2.8&true"));
        remote.findViewById(R.id.remote_cancel).performClick();
        assertEquals("取消验证", ShadowToast.getTextOfLatestToast());
        assertTrue(remote.isFinishing());
        settle(500);
        // Cancel must send nothing. The stub server keeps an entry only once submitipaddress,
        // warningaddress or updatepolicelog arrives for user 1 and that MAC, so box still returns
        // null after the settle.
        assertNull(api.box("1", "AA:BB:CC"));
    }

    @Test
    public void confirmWithoutServerSaysNetworkUnavailable() {
        // Port 1 on localhost normally has no listener, so the request fails and the screen must
        // report the network as unavailable.
        System.setProperty(RetrofitClient.BASE_URL_PROPERTY, "http://127.0.0.1:1/cloudapi/");
        check(box("campus1&1&AA:BB:CC&192.0.2.8&false")).findViewById(R.id.remote_login).performClick();
        waitUntil(5000, () -> "网络不可用".equals(ShadowToast.getTextOfLatestToast()));
    }
}
