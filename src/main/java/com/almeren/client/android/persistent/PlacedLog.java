package com.almeren.client.android.persistent;

import android.util.Log;

/**
 * The host-facing SDK's log: a tag and messages to android.util.Log, a Throwable with its stack
 * trace.
 */
class PlacedLog {

	static void log(String tag, Object... messages) {
		Log.i(tag, join(messages));
	}

	static void debug(String tag, Object... messages) {
		Log.d(tag, join(messages));
	}

	static void warn(String tag, Object... messages) {
		Log.w(tag, join(messages));
	}

	static void error(String tag, Object... messages) {
		Log.e(tag, join(messages));
	}

	private static String join(Object... messages) {
		StringBuilder text = new StringBuilder();
		for (Object message : messages) {
			text.append(message instanceof Throwable ? "\n" + Log.getStackTraceString((Throwable) message) : message).append(' ');
		}
		return text.toString().trim();
	}
}
