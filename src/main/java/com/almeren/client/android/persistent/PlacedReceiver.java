/*
 * Drives the tracking service's lifecycle from broadcasts: start, stop, sleep, package replacement
 * and boot. onReceive requires a stored or manifest app key. It takes the interval from the "es"
 * extra, falling back to the agent's upload limit, and passes it to handleAction. While tracking
 * is on and the device has power, a repeating wake-up alarm re-sends the start action here, so the
 * service is restarted every interval. Without power the service stops and the check is retried
 * every 20 minutes. A stop action or disabled tracking stops the service and cancels the alarm.
 */
package com.almeren.client.android.persistent;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.almeren.client.android.AnalyticsAgent;

public class PlacedReceiver extends BroadcastReceiver {

	private static final String TAG = PlacedReceiver.class.getSimpleName();

	private void scheduleAlarm(Context context, long delay, PendingIntent schedule) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PlacedLog.log(TAG, "Schedule next alarm at ", System.currentTimeMillis() + delay);
		// RTC_WAKEUP wakes the device. The first trigger comes delay ms from now, then repeats
		// every delay ms. An alarm already set with an equal PendingIntent is replaced, so
		// repeated calls do not stack alarms.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, delay, schedule);
	}

	private void handleAction(Context context, String action, Intent serviceIntent, long uploadLimit) {
		// With tracking on and power available, any action not matched below does nothing.
		if (!ACTION_STOP.equals(action) && PlacedPreferences.isTrackingEnabled(context)) {
			if(!isPowerAvailable(context)) {
				context.stopService(serviceIntent);
				scheduleAlarm(context, MINUTES_20, createPendingIntent(context));
				PlacedLog.log(TAG, "Battery under threshold and not connected to power, canceling start alarm, and stopping service");
				return;
			}
			if (ACTION_GO_TO_SLEEP.equals(action)) {
				PlacedLog.log(TAG, "Going to sleep (stopping service)");
				context.stopService(serviceIntent);
				scheduleAlarm(context, uploadLimit, createPendingIntent(context));
			} else if (ACTION_START_SERVICE.equals(action) ||
					Intent.ACTION_PACKAGE_REPLACED.equals(action) ||
					Intent.ACTION_BOOT_COMPLETED.equals(action)) {
				PlacedLog.log(TAG, "Start service timer scheduled interval ",uploadLimit);
				scheduleAlarm(context, uploadLimit, createPendingIntent(context)); // This acts as a periodic restart
				PlacedLog.log(TAG, "Starting location service");
				context.startService(serviceIntent);
			}
		} else {
			// Tracking is off: stop the service and cancel the alarm
			context.stopService(serviceIntent);
			cancelAlarm(context);
		}
	}

	private boolean isPowerAvailable(Context context) {
		return PowerMonitor.isPluggedIn(context) || PowerMonitor.isCharging(context);
	}

	private void cancelAlarm(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Cancelling works because createPendingIntent builds an equal intent (same component,
		// same action, request code 0) to the one given to setRepeating.
		am.cancel(createPendingIntent(context));
	}

	private PendingIntent createPendingIntent(Context context) {
		Intent intent = new Intent(context, PlacedReceiver.class);
		intent.setAction(PlacedReceiver.ACTION_START_SERVICE);
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}

	protected final static String ACTION_STOP = "com.almeren.client.android.persistent.ACTION_STOP";
	protected final static String ACTION_GO_TO_SLEEP = "com.almeren.client.android.persistent.ACTION_SLEEP";
	protected final static String ACTION_START_SERVICE = "com.almeren.client.android.persistent.LOCATION";
	/**
	 * 20 × 60 × 1000 = 1200000 ms.
	 */
	private final static long MINUTES_20 = 1200000;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		PlacedLog.log(TAG, "received intent: "+action);

		String appKey = PlacedPreferences.getAppKey(context);
		if(appKey == null) {
			Log.w("PlacedAgent","No app key, can not start placed service. Make sure you have called PlacedAgent.registerApp(context, youAppKey)");
		} else {
			AnalyticsAgent agent = AnalyticsAgent.getInstance(context.getApplicationContext(), appKey);
			long uploadLimit = intent.getLongExtra("es", agent.getUploadLimit());
			Intent serviceIntent = new Intent(context, PlacedService.class);
			handleAction(context, action, serviceIntent, uploadLimit);
		}
	}
}
