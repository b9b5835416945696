package com.almeren.client.android;

import android.content.Context;

/**
 * The session timer: once started, it ends the session after ClientConfig.sessionTimeout on the
 * event queue and tells its listener.
 */
class DaemonController {
	private static DaemonController instance;

	private final EventHandler eventHandler;
	private DaemonControl listener;

	private final Runnable sessionEnd = new NamedRunnable("DaemonController -> session timeout") {
		@Override
		public void run() {
			eventHandler.endSession();
			if (listener != null) {
				listener.onSessionEnd();
			}
		}
	};

	private DaemonController(EventHandler eventHandler) {
		this.eventHandler = eventHandler;
	}

	static synchronized DaemonController getInstance(Context context, EventHandler eventHandler) {
		if (instance == null) {
			instance = new DaemonController(eventHandler);
		}
		return instance;
	}

	/**
	 * (Re)starts the countdown to the end of the session.
	 */
	public void start() {
		setActive(true);
	}

	/**
	 * Active (re)schedules the end of the session; inactive cancels it.
	 */
	public void setActive(boolean active) {
		eventHandler.getQueue().removeCallbacks(sessionEnd);
		if (active) {
			eventHandler.getQueue().postDelayed(sessionEnd, ClientConfig.sessionTimeout);
		}
	}

	public void setListener(DaemonControl listener) {
		this.listener = listener;
	}
}
