/*
 * Asks the server for the latest app version and, when it is newer than the installed one, shows a
 * dialog that sends the user to the download URL. checkVersion issues the request, compares
 * version codes, stores the message and URL in fields, then calls showDialog, which reads
 * updataMsg from its field, so the fields must be set first. Request errors are only printed.
 */
package com.oblerel.stucloud.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oblerel.stucloud.R;
import com.oblerel.stucloud.bean.VersionBean;
import com.oblerel.stucloud.net.ApiResult;
import com.oblerel.stucloud.net.ApiService;
import com.oblerel.stucloud.net.RetrofitClient;

/**
 * update function
 */

public class UpdataManager {

    private Context mContext;
    /**
     * Installed versionCode, read again on every response rather than once.
     */
    private int localVersion;
    private ApiService mService;
    private String updataMsg;
    private String apkUrl;

    public UpdataManager(Context context) {
        mContext = context;
        mService = new RetrofitClient().createApiClient();
    }

    public static int getVersionCode(Context ctx) {
        return getPackageInfo(ctx).versionCode;
    }

    /**
     * Returns null if the lookup throws, after printing the stack trace.
     */
    private static PackageInfo getPackageInfo(Context ctx) {

        PackageInfo pi = null;
        try {
            PackageManager pm = ctx.getPackageManager();
            pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pi;

    }

    public void checkVersion() {
        mService.checkUpdata().compose(RxUtil.rxScheduleHelper())
                .subscribe(listApiResult -> {
                    localVersion = getVersionCode(mContext);
                    Log.e("version", listApiResult.toString());
                    // Only code 0 is handled, and only the first element of the data list is read.
                    // For example, installed 3 against server 5 shows the dialog, while 5 against
                    // 5, or 6 against 5, shows nothing.
                    switch (listApiResult.getCode()) {
                        case 0:
                            int remoteVersion = listApiResult.getData().get(0).getApp_version();
                            if (localVersion < remoteVersion) {
                                apkUrl = listApiResult.getData().get(0).getApp_url();
                                updataMsg = listApiResult.getData().get(0).getApp_message();
                                showDialog(apkUrl);
                            }
                            break;
                        default:
                            break;
                    }
                }, throwable -> throwable.printStackTrace());
    }

    private void showDialog(String apkUrl) {
        AlertDialog dialog;
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_updateapp, null);
        dialog = new AlertDialog.Builder(mContext).create();
        dialog.setView(view);
        // With outside touches and the back key both ignored, and the cancel button hidden below,
        // the confirm button is the only control left.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Showing must come before findViewById, because an AlertDialog installs its view only
        // when created, so earlier lookups would return null.
        dialog.show();

        TextView popContent = dialog.findViewById(R.id.update_content);
        Button popSure = dialog.findViewById(R.id.btn_sure);
        Button popCancel = dialog.findViewById(R.id.btn_cancel);
        TextView popDivider = dialog.findViewById(R.id.divider);

        //hide the divider and the cancel button
        popDivider.setVisibility(View.GONE);
        popCancel.setVisibility(View.GONE);

        popContent.setText(updataMsg);

        // Opens the URL with ACTION_VIEW and leaves the dialog open, so it is still there when the
        // user returns.
        popSure.setOnClickListener(view1 -> {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(apkUrl);
            intent.setData(uri);
            mContext.startActivity(intent);
        });
    }
}
