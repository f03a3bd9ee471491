/*
 * Keeps at most one progress dialog, held in a static field. show closes and drops any earlier
 * dialog, then builds a new one from a spinner and an optional message. dimiss closes the current
 * dialog and clears the field.
 */
package com.oblerel.stucloud.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The one progress dialog on screen: show() replaces the one showing, dimiss() closes it.
 */
public class CustomProgressDialog extends Dialog {

    private static CustomProgressDialog sDialog;

    private CustomProgressDialog(Context context, CharSequence msg) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        // An empty or null message leaves the dialog with only the spinner.
        if (!TextUtils.isEmpty(msg)) {
            TextView text = new TextView(context);
            text.setText(msg);
            layout.addView(text);
        }
        setContentView(layout);
    }

    public static void show(Context context, CharSequence msg, boolean cancelable,
                            DialogInterface.OnCancelListener cancelListener) {
        dimiss();
        sDialog = new CustomProgressDialog(context, msg);
        sDialog.setCancelable(cancelable);
        sDialog.setOnCancelListener(cancelListener);
        sDialog.show();
    }

    public static void dimiss() {
        if (sDialog != null && sDialog.isShowing()) {
            sDialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so calling dimiss a second
        // time does nothing.
        sDialog = null;
    }
}
