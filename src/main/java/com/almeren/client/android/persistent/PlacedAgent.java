package com.almeren.client.android.persistent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.almeren.client.android.AnalyticsAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Static entry points for the host app. Most calls need a stored app key and the tracking flag;
 * without them they only log a warning.
 */
public class PlacedAgent {

	private PlacedAgent() {}

	/**
	 * Checks whether a survey is available for the user
	 * @param activity this should be the activity launching a survey
	 * @param callback a callback to be notified when a survey status has been fetched
	 */
	public static void checkSurveyStatus(Activity activity, SurveyStatusCallback callback) {
		Log.i("PlacedAgent", "called checkSurveyStatus");
		String appKey = PlacedPreferences.getAppKey(activity);
		Context context = activity.getApplicationContext();
		// Every path that does not return early reaches the false update at the end.
		if(appKey == null) {
			Log.w("PlacedAgent","You must first call registerApp before checkSurveyStatus");
		} else if(PlacedPreferences.isTrackingEnabled(activity)) {
			AnalyticsAgent agent = AnalyticsAgent.getInstance(context, appKey);
			if(agent.isConnected()) {
				if(PlacedPreferences.isDataCollectionAllowed(activity)) {
					SurveyManager.startSurveyCheck(activity, callback);
				} else {
					callback.onSurveyStatusUpdate(PlacedPreferences.getSurveyStatus(activity));
				}
				// Returning here skips the false fallback below.
				return;
			} else {
				PlacedLog.log("PlacedAgent", "User outside of Geometry");
			}
		} else {
			Log.w("PlacedAgent","User has not yet accepted tracking terms");
		}
		callback.onSurveyStatusUpdate(false);
	}

	/**
	 * Deregisters the app and turns off tracking
	 * @param context
	 */
	public static void deregisterApp(Context context) {
		Log.i("PlacedAgent", "called deregisterApp");
		// A failed stop broadcast is logged and swallowed, so the tracking flag below is still
		// cleared.
		try {
			Intent intent = new Intent(context, PlacedReceiver.class)
					.setAction(PlacedReceiver.ACTION_STOP);
			context.sendBroadcast(intent);
		} catch (Exception e) {
			Log.e("PlacedAgent", "Error immediately stopping service, still turning off tracking", e);
		}
		// With the flag false, PlacedReceiver stops the service and cancels its alarm on any later
		// broadcast, not only ACTION_STOP.
		PlacedPreferences.setTrackingEnabled(context, false);
	}

	/**
	 * Launches a survey activity.
	 * @param activity The calling activity
	 */
	public static void launchSurveyActivity(Activity activity) {
		Log.i("PlacedAgent", "called launchSurveyActivity");
		String appKey = PlacedPreferences.getAppKey(activity);
		if(appKey == null) {
			Log.w("PlacedAgent","You must first call registerApp before launchSurveyActivity");
		} else if(PlacedPreferences.isTrackingEnabled(activity)) {
			// Cleared before launching; the survey activity also clears it on each of its close
			// signals.
			PlacedPreferences.setSurveyStatus(activity, false);
			activity.startActivity(new Intent(activity, PlacedSurveyActivity.class));
		} else {
			Log.w("PlacedAgent","User has not yet accepted tracking terms");
		}
	}

	/**
	 * Registers your app with the passed key and, if the agent is available, starts the tracking service.
	 * @param context Context of parent app
	 * @param appKey App key
	 */
	public static void registerApp(Context context, String appKey) {
		Log.i("PlacedAgent", "called registerApp with appkey: " + appKey);
		// Both checks run before any state is written.
		if(appKey == null) throw new IllegalArgumentException("You must provide your application key");
		if(context == null) throw new IllegalArgumentException("You must provider your applications's Context");
		// Nothing is stored or started unless the agent reports connected.
		if(AnalyticsAgent.getInstance(context, appKey).isConnected()) {
			// The flag and key are committed before the broadcast because PlacedReceiver needs
			// both: without the key it does nothing, and without the flag it stops the service
			// instead of starting it.
			PlacedPreferences.setTrackingEnabled(context, true);
			PlacedPreferences.setAppKey(context.getApplicationContext(), appKey);
			Intent intent = new Intent(context, PlacedReceiver.class)
					.setAction(PlacedReceiver.ACTION_START_SERVICE);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Registers your app with the passed key, showing the consent dialog if it should be displayed.
	 * @param activity Activity of the launching app
	 * @param appKey App key
	 */
	public static void registerAppWithDialog(Activity activity, String appKey) {
		registerAppWithDialog(activity, appKey, null);
	}


	/**
	 * Registers your app with the passed key, showing the consent dialog if it should be displayed.
	 * @param activity Activity of the launching app
	 * @param appKey App key
	 * @param theme Style resource of any theme you are using in your app
	 */
	public static void registerAppWithDialog(Activity activity, String appKey, Integer theme) {
		Log.i("PlacedAgent", "called registerAppWithDialog with appkey: " + appKey);
		// The key is stored before any check, so it persists even when no dialog is shown and
		// registration does not proceed.
		PlacedPreferences.setAppKey(activity.getApplicationContext(), appKey);
		// With both stored flags set, registration goes ahead without a dialog.
		if(PlacedPreferences.isDialogEnabled(activity) && PlacedPreferences.isTrackingEnabled(activity)) {
			registerApp(activity.getApplicationContext(), appKey);
		} else {
			// When the dialog flag is set but tracking is off, shouldDisplayDialog returns false
			// and nothing happens here.
			if(shouldDisplayDialog(activity, appKey)) {
				ConsentDialog.showDisclaimerDialog(activity, appKey, theme);
			}
		}
	}

	public static void setRestrictDeviceIds(Context context, boolean restrictDeviceIds) {
		PlacedPreferences.setRestrictDeviceIds(context, restrictDeviceIds);
	}

	/**
	 * True only when the dialog flag is unset and the agent reports connected; null arguments
	 * throw before anything is logged.
	 */
	public static boolean shouldDisplayDialog(Activity activity, String appKey) {
		if(activity == null) throw new IllegalArgumentException("You must provide your activity");
		if(appKey == null) throw new IllegalArgumentException("You must provide your application key");
		Log.i("PlacedAgent", "called shouldDisplayDialog with appkey: " + appKey);
		return !PlacedPreferences.isDialogEnabled(activity) && AnalyticsAgent.getInstance(activity, appKey).isConnected();
	}

	public static void logDemographics(Context context, String demographicsJSON, String source, String version) {
		Log.i("PlacedAgent", "called logDemographics");
		if(PlacedPreferences.getAppKey(context) == null) Log.w("PlacedAgent", "You must first call registerApp to log demographics");
		else if(!PlacedPreferences.isTrackingEnabled(context)) Log.w("PlacedAgent", "Tracking is not enabled. User may not have accepted terms or registerApp was not called");
		else {
			// Null data only logs a warning. Source and version are optional and are left out of
			// the parameters when null.
			if(demographicsJSON != null) {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("dataJSON", demographicsJSON);
					if(source != null) params.put("source", source);
					if(version != null) params.put("version", version);
					// Failures while building or sending the event are caught and logged, never
					// thrown to the caller.
					AnalyticsAgent.getInstance(context, PlacedPreferences.getAppKey(context)).logSystemEvent("affiliate_demographics", params);
				} catch (Exception e) {
					PlacedLog.log("PlacedAgent", "Error logging demographics", e);
				}
			} else {
				Log.w("PlacedAgent", "No demograhpics data to log!");
			}
		}
	}

	public static void logFacebookLikes(Context context, String likes) {
		Log.i("PlacedAgent", "called logFacebookLikes");
		if(PlacedPreferences.getAppKey(context) == null) Log.w("PlacedAgent", "You must first call registerApp to log facebook likes");
		else if(!PlacedPreferences.isTrackingEnabled(context)) Log.w("PlacedAgent", "Tracking is not enabled. User may not have accepted terms or registerApp was not called");
		else {
			// Same guards as logDemographics; a null likes string only logs a warning.
			if(likes != null) {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("likes", likes);
					AnalyticsAgent.getInstance(context, PlacedPreferences.getAppKey(context)).logSystemEvent("facebook_data", params);
				} catch (Exception e) {
					PlacedLog.log("PlacedAgent", "Error logging demographics", e);
				}
			} else {
				Log.w("PlacedAgent", "No facebook likes to log!");
			}
		}
	}

	public static void logUniqueId(Context context, String id) {
		Log.i("PlacedAgent", "called logUniqueId");
		if(PlacedPreferences.getAppKey(context) == null) Log.w("PlacedAgent", "You must first call registerApp to log a unique id");
		else if(!PlacedPreferences.isTrackingEnabled(context)) Log.w("PlacedAgent", "Tracking is not enabled. User may not have accepted terms or registerApp was not called");
		else {
			// Same guards as logDemographics; a null id only logs a warning.
			if(id != null) {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("unique_id", id);
					AnalyticsAgent.getInstance(context, PlacedPreferences.getAppKey(context)).logSystemEvent("affiliate_data", params);
				} catch (Exception e) {
					PlacedLog.log("PlacedAgent", "Error logging unique id", e);
				}
			} else {
				Log.w("PlacedAgent", "No id to log!");
			}
		}
	}
}
