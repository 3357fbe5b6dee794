/*
 * Finds a resource's id from its name and type (string, array, layout or id) in the app's own
 * package, the same lookup for each type.
 */
package com.lanrinex.yulongzhi.utils;

import android.content.Context;

/**
 * Looks resources up by name; 0 when there is no such resource.
 */
public class ResourceUtils {

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getArray(Context context, String name) {
        return getIdentifier(context, name, "array");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    /**
     * getIdentifier returns 0 when no such resource exists, so a caller must check for 0 before
     * using the id.
     */
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
