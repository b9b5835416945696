package com.almeren.client.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The agent's interface: starts and stops sessions and logs events through its EventHandler.
 * AnalyticsAgent implements the settings.
 */
public abstract class PlacedAgent {

	/** Set by the subclass; runs the sessions and stores the events. */
	protected EventHandler eventSession;

	protected PlacedAgent(Context context, String appKey) {
	}

	/**
	 * On the event queue: registers the panelist when not yet registered, then starts or resumes a
	 * session. A failed registration is logged and tried again at the next start.
	 */
	public void start() {
		eventSession.getQueue().post(new NamedRunnable("PlacedAgent.start() -> ensureRegistered") {
			@Override
			public void run() {
				try {
					eventSession.ensureRegistered();
				} catch (IllegalStateException e) {
					AgentLog.error("PlacedAgent", "Registration failed, trying again at the next start");
				}
				eventSession.startSession();
			}
		});
	}

	/**
	 * On the event queue, like start, so a stop right after a start ends the session it begins.
	 */
	public void stop() {
		eventSession.getQueue().post(new NamedRunnable("PlacedAgent.stop() -> endSession") {
			@Override
			public void run() {
				eventSession.endSession();
			}
		});
	}

	protected void logEvent(EventHandler.EventType eventType, String eventName, Map<String, String> attributes, boolean isForced) {
		List<Attribute> attributeList = null;
		if (attributes != null) {
			attributeList = new ArrayList<Attribute>();
			for (Map.Entry<String, String> entry : attributes.entrySet()) {
				attributeList.add(new Attribute(entry.getKey(), entry.getValue()));
			}
		}
		eventSession.logEvent(eventType, eventName, attributeList, isForced);
	}

	public abstract String isInitialized();

	public abstract void setSessionTimeout(int millis);

	public abstract void addListener(DaemonControl listener);

	public abstract void logSystemEvent(String eventName, Map<String, String> attributes);

	public abstract void setDebugLogging(boolean enable);

	public abstract String getPanelUserId();

	public abstract void setSampleRate(int millis);

	public abstract void setReportingEnabled(boolean enable);

	public abstract void setUploadInterval(int millis);

	public abstract void setActivityEnabled(boolean enable);

	public abstract long getUploadLimit();

	public abstract void setUploadLimit(int kbytes);

	public abstract boolean isConnected();
}
