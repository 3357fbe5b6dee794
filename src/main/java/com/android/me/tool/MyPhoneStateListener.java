package com.android.me.tool;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Keeps PhoneState's network level in step with the signal strength (0 to 4).
 */
public class MyPhoneStateListener extends PhoneStateListener {

	// The manager is the one this listener is registered with; the levels come with each call.
	public MyPhoneStateListener(TelephonyManager telephonyManager) {
	}

	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		super.onSignalStrengthsChanged(signalStrength);
		PhoneState.SetNetWorklevel(signalStrength.getLevel());
	}
}
