/*
 * Holds one event's keys, names, time and attributes, filled by setters and written by toJson as
 * one JSON object with short keys. toJsonArray writes a batch, one object per event in list order.
 */
package com.almeren.client.android;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event as it is stored and sent, under the keys EventHandler's debug log uses.
 */
class EventRequest {
	private String appKey;
	private String userId;
	private String sessionId;
	private String pageViewId;
	private String eventType;
	private String eventName;
	private long timestamp;
	private List<Attribute> attributes;

	public static JSONArray toJsonArray(List<EventRequest> events) {
		JSONArray array = new JSONArray();
		for (EventRequest event : events) {
			array.put(event.toJson());
		}
		return array;
	}

	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			// The event type goes out under "event_roll" and the event name under "event_type".
			// Unset string fields are left out because they are null, "ts" is always present (0 if
			// never set), and null attributes give an empty array.
			jsonObject.put("apk", appKey)
					.put("suk", userId)
					.put("sek", sessionId)
					.put("pvk", pageViewId)
					.put("event_roll", eventType)
					.put("event_type", eventName)
					.put("ts", timestamp)
					.put("at", Attribute.toJsonArray(attributes));
		} catch (JSONException e) {
			// On failure the object built so far is still returned.
			AgentLog.error("PlacedAgent", "Failed to create JSON String for Event", e);
		}
		return jsonObject;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setPageViewId(String pageViewId) {
		this.pageViewId = pageViewId;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setAttributes(List<Attribute> attributes) {
		this.attributes = attributes;
	}
}
