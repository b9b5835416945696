/*
 * Wraps one list of attributes so that a batch of records can be sent together.
 */
package com.almeren.client.android;

import java.util.List;

import org.json.JSONArray;

/**
 * One place query of a sync: its attributes.
 */
class DeviceInfoRecord {
	private final List<Attribute> attributes;

	public DeviceInfoRecord(List<Attribute> attributes) {
		this.attributes = attributes;
	}

	/**
	 * Gives an array of arrays, one inner array per record; a record with null attributes becomes
	 * an empty inner array.
	 */
	public static JSONArray toJsonArray(List<DeviceInfoRecord> records) {
		JSONArray array = new JSONArray();
		for (DeviceInfoRecord record : records) {
			array.put(Attribute.toJsonArray(record.attributes));
		}
		return array;
	}
}
