/*
 * Counts launches in private preferences and asks the user to rate the app once there have been
 * enough launches and enough days since the first one. Either answer other than "Later" sets a
 * flag that stops all further counting and prompting. "Later" only closes the dialog, so the
 * prompt comes back on each later launch while both thresholds still hold.
 */
package com.dorvilia.wallpapers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Counts launches and, once both thresholds are reached, asks the user to rate the app.
 */
public final class AppRater {

	static final int LAUNCHES_UNTIL_PROMPT = 5;
	static final int DAYS_UNTIL_PROMPT = 3;
	/**
	 * 86,400,000 milliseconds.
	 */
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private AppRater() {
	}

	public static void app_launched(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences("apprater", Activity.MODE_PRIVATE);
		// Once the flag is set, launches are no longer counted.
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}
		// The current launch is counted before the check, so the fifth call sees 5.
		long launchCount = prefs.getLong("launch_count", 0) + 1;
		long firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// 0 means no first launch has been stored yet, so the first call stores the current time.
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
		}
		prefs.edit().putLong("launch_count", launchCount).putLong("date_firstlaunch", firstLaunch).apply();
		// Both must hold: with a first launch at time T, the fifth launch prompts only at or after
		// T + 259,200,000 ms. Five launches on the first day give no prompt until three days have
		// passed.
		if (launchCount >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * DAY_MILLIS) {
			showRateDialog(activity, prefs);
		}
	}

	private static void showRateDialog(final Activity activity, final SharedPreferences prefs) {
		new AlertDialog.Builder(activity)
				.setTitle("Rate " + activity.getString(R.string.app_name))
				.setMessage("If you enjoy this app, please take a moment to rate it. Thanks for your support!")
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Saved before opening the store, so the prompt stays off even if the user
						// does not come back from the store.
						prefs.edit().putBoolean("dontshowagain", true).apply();
						AppActions.rateThisApp(activity);
					}
				})
				.setNeutralButton("Later", null)
				.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("dontshowagain", true).apply();
					}
				})
				.show();
	}
}
