/*
 * Static helpers that read device facts, flag emulators and open an app market page. The emulator
 * check treats a lowercased /proc/cpuinfo dump naming intel or amd, or the presence of one fixed
 * app data directory, as an emulator. Wifi, battery and mobile signal readings are forwarded to
 * PhoneState, so PhoneState's listener must be initialized first for them to mean anything.
 */
package com.android.me.tool;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class DeviceUtil {

	/**
	 * 获取手机型号
	 * @return
     */
	public static String getPhoneType(){
		return Build.MODEL;
	}

	/**
	 * 运营商编号
	 *
	 * @return
	 */
	public static String getProvidersName(Context context) {
		// Stays empty when the subscriber ID is missing, matches none of the four prefixes, or the
		// lookup throws; a match returns the five-digit prefix itself, so an ID starting 46001
		// gives "46001".
		String ProvidersName = "";
		try {
			// 返回唯一的用户ID;就是这张卡的编号神马的
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String IMSI = telephonyManager.getSubscriberId();
			if(TextUtils.isEmpty(IMSI))
				return ProvidersName;
			if (IMSI.startsWith("46000"))
				ProvidersName = "46000";// 中国移动
			else if (IMSI.startsWith("46002"))
				ProvidersName = "46002";// 中国移动
			else if (IMSI.startsWith("46001"))
				ProvidersName = "46001";// 中国联通
			else if (IMSI.startsWith("46003"))
				ProvidersName = "46003";// 中国电信
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ProvidersName;
	}

	/**
	 * 判断是否是模拟器
	 *
	 * @return
	 */
	public static String getDeviceType() {
		String CpuInfo = readCpuInfo();
		// If reading cpuinfo failed, the text is empty, so only the directory test can flag an
		// emulator.
		if (CpuInfo.contains("intel") || CpuInfo.contains("amd")
				|| hasYeShenFile()) {
			return "Emulator";
		} else {
			return "RealMachine";
		}
	}

	/**
	 * 判断是否是模拟器
	 *
	 * @return
	 */
	public static boolean isEmulator() {
		// Same test as getDeviceType; change both together or they will disagree.
		String CpuInfo = readCpuInfo();
		if (CpuInfo.contains("intel") || CpuInfo.contains("amd")
				|| hasYeShenFile()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断yeshen文件
	 *
	 * @return
	 */
	private static boolean hasYeShenFile() {
		File YeShenFile = new File("/data/data/com.bignox.app.store.hd");
		if (YeShenFile.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 硬件信息
	 *
	 * @return
	 */
	private static String readCpuInfo() {
		String result = "";
		Process process = null;
		try {
			String[] args = { "/system/bin/cat", "/proc/cpuinfo" };
			ProcessBuilder cmd = new ProcessBuilder(args);
			process = cmd.start();
			StringBuffer sb = new StringBuffer();
			String readLine = "";
			BufferedReader responseReader = new BufferedReader(
					new InputStreamReader(process.getInputStream(), "utf-8"));
			while ((readLine = responseReader.readLine()) != null) {
				// Lines are joined without separators, which is enough for substring matching, and
				// lowercasing lets "Intel" or "AMD" match too.
				sb.append(readLine);
			}
			responseReader.close();
			result = sb.toString().toLowerCase();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			// Ends the child and closes its streams, the reader's included, on every path.
			if (process != null) {
				process.destroy();
			}
		}
		return result;
	}

	/**
	 * 获取wifi信号程度
	 *
	 * @return
	 */
	public static int GetWifiLevel() {
		// GetWifiState uses the Context that PhoneState saved during initialization, so
		// InitPhoneStateListener has to run before this.
		return PhoneState.GetWifiState();
	}

	/**
	 * 获取现在电池电量百分比
	 * <p>
	 * 如0 - 100
	 *
	 * @return
	 */
	public static int GetCurBatteryVal() {
		return PhoneState.GetBatteryLevel();
	}

	public static void InitPhoneStateListener(Context context) {
		PhoneState.InitPhoneStateListener(context);
	}

	public static int GetMobilePhoneNetWorkLevel() {
		return PhoneState.GetNetWorklevel();
	}

	/**
	 * 获取电话号码
	 */
	public static String getPhoneNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNum = tm.getLine1Number();
		if (phoneNum != null) {
			// replace strips every "+86" occurrence, not only a leading one, and a null number
			// becomes "".
			phoneNum = phoneNum.replace("+86", "");
		}
		return phoneNum != null ? phoneNum : "";
	}

	/**
	 * 获取手机IMEI
	 */
	public static String getImei(Context context){
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId() == null ? "" : tm.getDeviceId();
	}

	/**
	 * 跳转应用市场
	 */
	public static void LaunchAppDetail(Context context, String appUri, String marketPkg) {
		try {
			// An empty URI is ignored; with no market package any app handling the URI may open
			// it, and failures such as no handler are only printed.
			if (TextUtils.isEmpty(appUri)) return;
			Uri uri = Uri.parse(appUri);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			if (!TextUtils.isEmpty(marketPkg))
				intent.setPackage(marketPkg);
			// NEW_TASK lets a non-Activity Context start the activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public static String getCountryCode(Context context)
	{
		// Takes the primary locale's country, e.g. "CN" for zh_CN, which is empty when the locale
		// has no country.
		return context.getResources().getConfiguration().locale.getCountry();
	}
}
