package com.almeren.client.android.persistent;

import android.content.Context;
import android.content.Intent;

import com.almeren.client.android.DaemonControl;

/**
 * When the session timer ends a session, sends PlacedReceiver its sleep action, so the service
 * stops until the next alarm.
 */
class TrackingListener implements DaemonControl {
	private static TrackingListener instance;

	private final Context context;

	private TrackingListener(Context context) {
		this.context = context;
	}

	static synchronized TrackingListener getInstance(Context context) {
		if (instance == null) {
			instance = new TrackingListener(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onSessionEnd() {
		context.sendBroadcast(new Intent(context, PlacedReceiver.class).setAction(PlacedReceiver.ACTION_GO_TO_SLEEP));
	}
}
