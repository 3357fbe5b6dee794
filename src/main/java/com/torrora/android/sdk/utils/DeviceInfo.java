package com.torrora.android.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.torrora.android.sdk.QuickGameSdk;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.service.AccountService;

import java.util.UUID;

/**
 * The device and app fields that every SDK request carries.
 */
public class DeviceInfo {
    private static final String SDK_VERSION = "1.0.0";
    private static DeviceInfo instance;

    private final Context context;

    private DeviceInfo(Context context) {
        this.context = context;
    }

    public static synchronized DeviceInfo getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new DeviceInfo(app);
        }
        return instance;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public String getGameVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Made once and kept in the app's preferences, so it is stable for the install.
     */
    public synchronized String getDeviceId() {
        SharedPreferences prefs = context.getSharedPreferences("qg_device", Context.MODE_PRIVATE);
        String deviceId = prefs.getString("deviceId", "");
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("deviceId", deviceId).commit();
        }
        return deviceId;
    }

    public String getSerialNum() {
        return Build.SERIAL;
    }

    /**
     * A short id made of the lengths of the build's fields.
     */
    public String getDevIdShort() {
        return "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10
                + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10;
    }

    public String getPlatform() {
        return "android";
    }

    public String getProductCode() {
        return QuickGameSdk.getInstance().getProductCode();
    }

    /**
     * "default": the channel then comes from the app's assets (CommonUtils.getDefaultChannel).
     */
    public String getChannelCode() {
        return "default";
    }

    /**
     * The signed-in user's token, "" when nobody is signed in.
     */
    public String getAuthToken() {
        QGUserData user = AccountService.getInstance().getUserManager().getUserData();
        return user == null ? "" : user.getToken();
    }

    /**
     * Now, in seconds.
     */
    public String getTime() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
