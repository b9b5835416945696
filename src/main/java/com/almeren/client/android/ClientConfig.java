package com.almeren.client.android;

import android.content.Context;

/**
 * The agent's settings, shared by the whole process. The agent's setters write them; the SDK's
 * parts read the fields directly.
 */
public final class ClientConfig {

	/** Logs of AgentLog are written only while this is on. */
	public static boolean debugLogging = false;
	public static boolean locationEnabled = false;
	public static boolean wifiScanEnabled = false;
	public static boolean dataEnabled = false;
	public static boolean sensorsEnabled = false;

	/** A session that ended this many milliseconds ago or less is resumed. */
	public static long resumeInterval = 30000L;
	/** Idle time in milliseconds after which the session timer ends the session. */
	public static long sessionTimeout = 120000L;
	/** The upload limit in milliseconds: PlacedReceiver's alarm interval. */
	public static long syncInterval = 10800000L;
	public static long retryInterval = 2000L;
	public static long longTimeout = 600000L;
	public static long scanInterval = 180000L;
	public static long minScanInterval = 86400000L;
	/** The high frequency window in milliseconds, and the most of it that is reported. */
	public static long historyWindow = 600000L;
	public static long historyFetchWindowPrecise = 600000L;

	/** Overlapping networks below this count are always accepted. */
	public static int acceptedOverlapCount = 3;
	/** The share of the previous scan's networks that may overlap. */
	public static double acceptedOverlapShare = 0.5;
	/** Least accelerometer readings per second for an activity to be recognized. */
	public static int minReadingsPerSecond = 5;
	/** Strongest spectrum magnitude below which the device counts as stationary. */
	public static float stationaryMagnitude = 1.0f;

	private ClientConfig() {
	}

	/**
	 * The panel API's base address: the system property placed.api.url, or the production address.
	 */
	public static String getApiUrl() {
		return System.getProperty("placed.api.url", "https://api.examplepanel.example");
	}

	public static long getHistoryWindow() {
		return historyWindow;
	}

	public static void setDebugMode(boolean debug) {
		debugLogging = debug;
	}

	public static void setLocationEnabled(boolean enabled) {
		locationEnabled = enabled;
	}

	public static void setWifiScanEnabled(boolean enabled) {
		wifiScanEnabled = enabled;
	}

	public static void setDataEnabled(boolean enabled) {
		dataEnabled = enabled;
	}

	public static void setShortTimeout(int millis) {
		sessionTimeout = millis;
	}

	public static void setLongTimeout(int millis) {
		longTimeout = millis;
	}

	public static void setPollInterval(int millis) {
		syncInterval = millis;
	}

	public static void setScanInterval(int millis) {
		scanInterval = millis;
	}

	public static void setMinScanInterval(Context context, int millis, boolean persist) {
		minScanInterval = millis;
	}
}
