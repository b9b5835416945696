/*
 * Holds one sensor event and writes batches of them as JSON objects with the keys type, time and
 * values. Each reading is converted on its own, so one reading that fails is logged and left out
 * without stopping the rest.
 */
package com.almeren.client.android;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One sensor event: the Android sensor type, its time in milliseconds and its values.
 */
class SensorReading {
	private final int type;
	private final long timestamp;
	private final float[] values;

	public SensorReading(int type, long timestamp, float[] values) {
		this.type = type;
		this.timestamp = timestamp;
		// The array is kept by reference, and getValues returns that same array.
		this.values = values;
	}

	public int getType() {
		return type;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public float[] getValues() {
		return values;
	}

	public static JSONArray toJsonArray(List<SensorReading> readings) {
		JSONArray array = new JSONArray();
		for (SensorReading reading : readings) {
			try {
				JSONArray values = new JSONArray();
				for (float value : reading.values) {
					// Each float is widened to double; a NaN or infinite value makes org.json
					// throw, and the whole reading is skipped.
					values.put((double) value);
				}
				array.put(new JSONObject().put("type", reading.type).put("time", reading.timestamp).put("values", values));
			} catch (JSONException e) {
				AgentLog.error("PlacedAgent", "Failed to create JSON String for Sensor", e);
			}
		}
		return array;
	}
}
