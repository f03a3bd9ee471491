/*
 * Makes sure runtime permissions are held on Android 6.0 and later by requesting any not yet
 * granted; on earlier versions it returns true at once, since permissions are granted at install.
 */
package com.oblerel.stucloud.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限工具类
 */
public class UtilPermission {

    public static boolean checkPermission(Activity activity, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> pList = new ArrayList<>();
            for (String per : permissions) {
                if (ContextCompat.checkSelfPermission(activity, per) != PackageManager.PERMISSION_GRANTED) {
                    pList.add(per);
                }
            }
            if (pList.size() == 0) {
                return true;
            } else {
                // Requests only the missing ones and returns false; the answer arrives later in
                // the activity's onRequestPermissionsResult. With CAMERA granted and RECORD_AUDIO
                // not, only RECORD_AUDIO is requested.
                ActivityCompat.requestPermissions(activity, pList.toArray(new String[pList.size()]), Const.Companion.getPERMISSION_REQUEST());
                return false;
            }

        }
        return true;
    }
}
