/*
 * Holds one device's identity and self-description, filled through its setters and written out by
 * toJson as a single JSON object. The alternate identifiers are written as an array of name/value
 * objects. The changed flag is kept on the object but is not part of the JSON.
 */
package com.almeren.client.android;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device record DeviceIdCollector fills: its primary identifier, the other identifiers found,
 * and what the device says of itself. changed tells that it differs from what was last stored.
 */
class Credentials {
	private String type;
	private String id;
	/**
	 * Final and returned as is by the getter, so identifiers added through either path land in the
	 * same list.
	 */
	private final List<Attribute> alternateIdentifiers = new ArrayList<Attribute>();
	private String carrier;
	private String osName;
	private String osVersion;
	private String make;
	private String model;
	/**
	 * Not written by toJson; it lives only on this object.
	 */
	private boolean changed;

	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			// Fields never set are null, and org.json leaves those keys out instead of writing
			// JSON nulls.
			jsonObject.put("type", type)
					.put("id", id)
					.put("alternateIdentifiers", Attribute.toJsonArray(alternateIdentifiers))
					.put("carrier", carrier)
					.put("osName", osName)
					.put("osVersion", osVersion)
					.put("make", make)
					.put("model", model);
		} catch (JSONException e) {
			// On failure the object built so far is still returned.
			AgentLog.error("PlacedAgent", "Failed to create JSON String for Device", e);
		}
		return jsonObject;
	}

	public void addAlternateIdentifier(Attribute identifier) {
		alternateIdentifiers.add(identifier);
	}

	public List<Attribute> getAlternateIdentifiers() {
		return alternateIdentifiers;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setMake(String make) {
		this.make = make;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}
}
