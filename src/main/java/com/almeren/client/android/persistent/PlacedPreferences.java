/*
 * Wraps one private SharedPreferences file, "pa_tr". It holds the app key, the tracking and dialog
 * flags, the survey status, the survey check time and a device-id restriction flag. Each getter
 * reads the file fresh, and each setter commits a single key, so values persist across process
 * restarts. Unset booleans read as false.
 */
package com.almeren.client.android.persistent;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

class PlacedPreferences {
	public static String getAppKey(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("pa_tr", Context.MODE_PRIVATE);
		String appKey = prefs.getString("apk", null);
		// When no key is stored, the method falls back to the manifest meta-data entry
		// placed_app_key. That value is returned without being saved, so the lookup repeats on
		// every call until setAppKey stores a key.
		if(appKey == null) {
			String msg = "Failed to load meta-data, NullPointer";
			try {
				ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				return info.metaData.getString("placed_app_key");
			} catch (PackageManager.NameNotFoundException e) {
				msg = "Failed to load meta-data, NameNotFound";
			} catch (NullPointerException e) {
				// no meta-data present: keep the NullPointer message
			}
			// Logs which lookup failed; appKey is still null here, so null is returned.
			PlacedLog.log("PlacedAgent", msg);
		}
		return appKey;
	}

	public static void setAppKey(Context context, String appKey) {
		// commit writes synchronously before returning, so a read made straight afterwards sees
		// the new value.
		context.getSharedPreferences("pa_tr", Context.MODE_PRIVATE).edit().putString("apk", appKey).commit();
	}

	public static void setTrackingEnabled(Context context, boolean agreedToTerms) {
		context.getSharedPreferences("pa_tr", Context.MODE_PRIVATE).edit().putBoolean("pa_enabled", agreedToTerms).commit();
	}

	public static void setDialogEnabled(Context context, boolean enabled) {
		context.getSharedPreferences("pa_tr", Context.MODE_PRIVATE).edit().putBoolean("pa_dialog", enabled).commit();
	}

	public static boolean isTrackingEnabled(Context context) {
		return context.getSharedPreferences("pa_tr", Context.MODE_PRIVATE).getBoolean("pa_enabled", false);
	}

	public static void setSurveyStatus(Context context, boolean status) {
		context.getSharedPreferences("pa_tr", Context.MODE_PRIVATE).edit().putBoolean("pa_survey_status", status).commit();
	}

	public static boolean isDialogEnabled(Context context) {
		return context.getSharedPreferences("pa_tr", Context.MODE_PRIVATE).getBoolean("pa_dialog", false);
	}

	public static void setRestrictDeviceIds(Context context, boolean restrict) {
		context.getSharedPreferences("pa_tr", Context.MODE_PRIVATE).edit().putBoolean("pa_restrict_device_ids", restrict).commit();
	}

	public static boolean isDataCollectionAllowed(Context context) {
		return true;
	}

	public static void setSurveyCheckTime(Context context) {
		// Stores wall-clock milliseconds, so the value is comparable with System.currentTimeMillis
		// and not with elapsed realtime.
		long time = System.currentTimeMillis();
		context.getSharedPreferences("pa_tr", Context.MODE_PRIVATE).edit().putLong("pa_survey_check", time).commit();
	}

	public static boolean getSurveyStatus(Context context) {
		return context.getSharedPreferences("pa_tr", Context.MODE_PRIVATE).getBoolean("pa_survey_status", false);
	}
}
