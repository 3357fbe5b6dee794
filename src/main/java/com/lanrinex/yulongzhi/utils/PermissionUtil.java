package com.lanrinex.yulongzhi.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.Iterator;
import java.util.List;

public class PermissionUtil {

    /**
     * True when every permission in the list is granted. The granted ones are removed from the
     * list, so it is left holding only those still refused.
     */
    public static boolean checkPermissionAllGranted(Activity activity, List<String> permissions) {
        Iterator<String> iterator = permissions.iterator();
        while (iterator.hasNext()) {
            if (ContextCompat.checkSelfPermission(activity, iterator.next()) == PackageManager.PERMISSION_GRANTED) {
                iterator.remove();
            }
        }
        return permissions.isEmpty();
    }
}
