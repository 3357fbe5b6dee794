package com.lanrinex.yulongzhi.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressUtil {

    /**
     * Shows a spinner, with the text under it when the text is not null. Back presses and outside
     * taps do not close it; hideProgress does.
     */
    public static Dialog showWaitProgress(Activity activity, String text) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(activity));
        if (text != null) {
            TextView textView = new TextView(activity);
            textView.setText(text);
            layout.addView(textView);
        }
        Dialog dialog = new Dialog(activity);
        dialog.setCancelable(false);
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }

    public static void hideProgress(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
