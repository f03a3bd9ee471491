/*
 * Checks the version check on the login screen against the stub API. When the served list holds a
 * newer version, the dialog shows its message, and its confirm button opens the APK URL with
 * ACTION_VIEW. With the unchanged data file, no dialog appears.
 */
package com.oblerel.stucloud.utils;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oblerel.stucloud.AppHost;
import com.oblerel.stucloud.R;
import com.oblerel.stucloud.net.RetrofitClient;
import com.oblerel.stucloud.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import cloudapi.CloudApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdataManagerTest extends AppHost {

    @Test
    public void newerServedVersionShowsDialogWhoseButtonOpensTheUrl() throws Exception {
        // The default data file is copied with a version 2 entry added. A new server then serves
        // the copy on a free port (0), and the base URL property points the app at it. The stub
        // sorts versions newest first, so version 2 heads the answer.
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/cloudapi.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject v2 = new JsonObject();
        v2.addProperty("app_version", 2);
        v2.addProperty("app_url", "http://127.0.0.1/stucloud-2.apk");
        v2.addProperty("app_message", "新版本");
        data.getAsJsonArray("versions").add(v2);
        Path file = Files.createTempFile("cloudapi", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        api.stop();
        api = CloudApiServer.start(0, file);
        System.setProperty(RetrofitClient.BASE_URL_PROPERTY, api.baseUrl());

        LoginActivity screen = launch(LoginActivity.class, null);
        waitUntil(5000, () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("新版本", ((TextView) dialog.findViewById(R.id.update_content)).getText().toString());
        dialog.findViewById(R.id.btn_sure).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        // Other started intents may come first, so the loop skips them until the ACTION_VIEW one.
        while (!Intent.ACTION_VIEW.equals(view.getAction())) {
            view = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals("http://127.0.0.1/stucloud-2.apk", view.getDataString());
    }

    @Test
    public void sameVersionShowsNoDialog() {
        // checkVersion is called once more on top of the login screen's own check. After 1.5 s
        // with the versions unchanged, no dialog may exist.
        new UpdataManager(launch(LoginActivity.class, null)).checkVersion();
        settle(1500);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
