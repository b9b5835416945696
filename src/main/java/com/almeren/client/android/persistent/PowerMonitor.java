/*
 * Answers power questions from the latest battery broadcast, read again on each call, so nothing
 * is registered or kept between calls.
 */
package com.almeren.client.android.persistent;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Reads the power state from the sticky battery broadcast. With no such broadcast, neither holds.
 */
class PowerMonitor {

	private static Intent batteryStatus(Context context) {
		// With a null receiver, registerReceiver only returns the current sticky battery intent,
		// or null if there is none.
		return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	static boolean isPluggedIn(Context context) {
		Intent battery = batteryStatus(context);
		// EXTRA_PLUGGED is 0 on battery, so any power source counts as plugged in.
		return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) > 0;
	}

	static boolean isCharging(Context context) {
		Intent battery = batteryStatus(context);
		// A full battery counts as charging; with no broadcast, -1 matches neither status.
		int status = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
	}
}
