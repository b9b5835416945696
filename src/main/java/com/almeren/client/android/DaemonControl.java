package com.almeren.client.android;

/**
 * Told when the session timer ends a session.
 */
public interface DaemonControl {
	void onSessionEnd();
}
