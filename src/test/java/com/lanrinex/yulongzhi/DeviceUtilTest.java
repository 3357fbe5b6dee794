/*
 * Robolectric tests that pin down what DeviceUtil reports: telephony values set on a shadow
 * TelephonyManager, the intent that opens a store page, and the battery, cell and Wi-Fi levels
 * gathered once InitPhoneStateListener is registered. Each test changes a shadow first and then
 * checks what DeviceUtil returns.
 */
package com.lanrinex.yulongzhi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.CellSignalStrengthLte;
import android.telephony.TelephonyManager;

import com.android.me.tool.DeviceUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of the app's TelephonyManager lets each test set the subscriber id, line number
     * and device id before DeviceUtil reads them.
     */
    private final ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));

    @Test
    public void deviceFacts() {
        // Granted first, because reading the subscriber id, number and device id needs the
        // phone-state permission.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        assertEquals(Build.MODEL, DeviceUtil.getPhoneType());
        assertEquals(DeviceUtil.isEmulator() ? "Emulator" : "RealMachine", DeviceUtil.getDeviceType());
        // The provider name is "" with no subscriber id and also with the first id set; the second
        // id yields its first five digits, "46001".
        assertEquals("", DeviceUtil.getProvidersName(app));
        phone.setSubscriberId("310260000000000");
        assertEquals("", DeviceUtil.getProvidersName(app));
        phone.setSubscriberId("460011234567890");
        assertEquals("46001", DeviceUtil.getProvidersName(app));
        assertEquals("", DeviceUtil.getPhoneNumber(app));
        phone.setLine1Number("+8613800000000");
        // The expected number is the line number without its leading "+86".
        assertEquals("13800000000", DeviceUtil.getPhoneNumber(app));
        assertEquals("", DeviceUtil.getImei(app));
        phone.setDeviceId("356938035643809");
        assertEquals("356938035643809", DeviceUtil.getImei(app));
        assertEquals("US", DeviceUtil.getCountryCode(app));
    }

    @Test
    public void launchAppDetail() {
        // An empty URI starts no activity.
        DeviceUtil.LaunchAppDetail(app, "", "com.android.vending");
        assertNull(shadowOf(app).getNextStartedActivity());
        DeviceUtil.LaunchAppDetail(app, "market://details?id=x", "com.android.vending");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=x", started.getDataString());
        assertEquals("com.android.vending", started.getPackage());
        // Starting an activity from an application context rather than an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertNotEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void phoneState() {
        DeviceUtil.InitPhoneStateListener(app);
        // Level 37 on a scale of 50 is expected as a percentage: 37 * 100 / 50 = 74.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 37).putExtra(BatteryManager.EXTRA_SCALE, 50));
        // The broadcast is delivered on the main looper, so the looper is idled before the value
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(74, DeviceUtil.GetCurBatteryVal());
        CellSignalStrengthLte lte = CellSignalStrengthLteBuilder.newBuilder().setRsrp(-100).build();
        phone.setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(List.of(lte)).build());
        // The cell level must match the LTE strength's own level; the next line shows that an rsrp
        // of -100 gives a nonzero level, so a default of 0 cannot pass.
        assertEquals(lte.getLevel(), DeviceUtil.GetMobilePhoneNetWorkLevel());
        assertNotEquals(0, lte.getLevel());
        // The level is 0 before any Wi-Fi connection info exists, and 2 once a connection with an
        // RSSI of -75 is set.
        assertEquals(0, DeviceUtil.GetWifiLevel());
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setBSSID("00:11:22:33:44:55");
        shadowOf(wifi).setRssi(-75);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        assertEquals(2, DeviceUtil.GetWifiLevel());
    }
}
