package com.lanrinex.yulongzhi.utils;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

    /** A short toast in the middle of the screen. */
    public static void centerS(String msg, Activity activity) {
        Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /** The same toast with the text of a string resource. */
    public static void showByResIDS(int resId, Activity activity) {
        centerS(activity.getString(resId), activity);
    }
}
