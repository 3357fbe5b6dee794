/*
 * Shows a non-cancelable alert dialog with a title, message and positive button, adding a negative
 * button only when both its text and listener are supplied.
 */
package com.lanrinex.yulongzhi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

public class AlertHandler {
    public static void showAlertDialog(Activity activity,
                                       String title,
                                       String message,
                                       String positiveButtonText,
                                       String negativeButtonText,
                                       DialogInterface.OnClickListener positiveListener,
                                       DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        // Back presses and outside taps don't dismiss it, so the user must press a button.
        dialogBuilder.setCancelable(false);

        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);

        dialogBuilder.setPositiveButton(positiveButtonText, positiveListener);

        // An empty label or a null listener drops the negative button, leaving one choice.
        if (!TextUtils.isEmpty(negativeButtonText) && negativeListener != null) {
            dialogBuilder.setNegativeButton(negativeButtonText, negativeListener);
        }

        dialogBuilder.show();
    }
}
