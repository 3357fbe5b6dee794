/*
 * Process-wide static store of signal and battery readings, fed by the telephony listener and
 * battery receiver that InitPhoneStateListener registers once. The network and battery levels stay
 * 0 until their setters run, and GetWifiState needs the Context saved by initialization.
 */
package com.android.me.tool;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneState {

	private static Context context;
	private static int netWorklevel;
	private static int batteryLevel;
	private static WifiInfo mWifiInfo;
	private static WifiManager mWifiManager;
	private static boolean initPhoneStateListen = false;

	public static void SetNetWorklevel(int level) {
		netWorklevel = level;
	}

	public static int GetNetWorklevel() {
		return netWorklevel;
	}

	public static void SetBatteryLevel(int level) {
		batteryLevel = level;
	}

	public static int GetBatteryLevel() {
		return batteryLevel;
	}

	/** 获取wifi信号强度
	 * 0 ：没有信号
	 * 1：微弱信号
	 * 2：一般信号
	 * 3：强烈信号
	 *
	 * @return
	 */
	public static int GetWifiState() {
		int level = 0;
		if (mWifiInfo == null)
			mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		mWifiInfo = mWifiManager.getConnectionInfo();
		String mac = mWifiInfo.getBSSID();
		if (mac != null) {
			level = 1;
			int intSignal = mWifiInfo.getRssi();
			// RSSI from 0 down to -50 gives 3, below -50 down to -80 gives 2, and any other value
			// with a BSSID gives 1; e.g. -75 maps to 2 and -90 to 1.
			if (intSignal <= 0 && intSignal >= -50)
				level = 3;
			else if ((intSignal < -50 && intSignal >= -70) || (intSignal < -70 && intSignal >= -80))
				level = 2;
		}
		return level;
	}

	/**
	 * 初始化
	 * @param context
     */
	public static void InitPhoneStateListener(Context context) {
		// The flag makes repeated calls no-ops, so the first Context passed is the one kept.
		if (!initPhoneStateListen) {
			PhoneState.context = context;
			TelephonyManager mTelephonyManager = (TelephonyManager) PhoneState.context.getSystemService(Context.TELEPHONY_SERVICE);
			mTelephonyManager.listen(new MyPhoneStateListener(mTelephonyManager), PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
			IntentFilter mFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			BatteryReceiver mReceiver = new BatteryReceiver();
			PhoneState.context.registerReceiver(mReceiver, mFilter);
			initPhoneStateListen = true;
		}
	}
}
