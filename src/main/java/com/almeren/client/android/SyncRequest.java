/*
 * Collects one upload batch of location samples, sensor readings, events and place queries, then
 * serialises it together with a device identifier, batch key and device record into a JSON string.
 * Callers fill it through the add methods, which create each list on first use. They then call
 * toJson, which returns null when the batch holds nothing to send.
 */
package com.almeren.client.android;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class SyncRequest implements JsonConvertible {
    private String deviceIdentifier;
    /**
     * Serialised through its own toJson under the "device" key.
     */
    private Credentials device;
    private List<LocationSample> locations;
    private List<SensorReading> sensorReadings;
    private List<EventRequest> events;
    private List<DeviceInfoRecord> placeQueries;
    private String batchKey;

    public SyncRequest() {
    }

    /**
     * Header keys are written first, and a failure there returns null. error starts true and is
     * cleared by any non-empty list, so a request with only header fields gives null. A null
     * deviceIdentifier, batchKey or device leaves its key out, because JSONObject.put removes a
     * key when given null.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        boolean error = true;
        try {
            jsonObject.put("deviceIdentifier", deviceIdentifier);

            jsonObject.put("batchKey", batchKey);
            jsonObject.put("device", device == null ? null : device.toJson());
        } catch (JSONException e) {
            AgentLog.error("PlacedAgent", "Failed to create JSON String for Sync", e);
            return null;
        }
        try {
            // Only send arrays of size greater than 0
            if (getLocations() != null && getLocations().size() > 0) {
                // Lists are sent under singular keys: location, sensor, event and placeQuery.
                jsonObject.put("location", LocationSample.toJsonArray(getLocations()));
                error = false;
            }
            if (getSensorReadings() != null && getSensorReadings().size() > 0) {
                jsonObject.put("sensor", SensorReading.toJsonArray(getSensorReadings()));
                error = false;
            }

            if (getEvents() != null && getEvents().size() > 0) {
                jsonObject.put("event", EventRequest.toJsonArray(getEvents()));
                error = false;
            }

            if (getPlaceQueries() != null && getPlaceQueries().size() > 0) {
                jsonObject.put("placeQuery", DeviceInfoRecord.toJsonArray(getPlaceQueries()));
                error = false;
            }
            return error ? null : jsonObject.toString();
        } catch (JSONException e) {
            AgentLog.error("PlacedAgent", "Failed to create JSON String for Sync", e);
        }
        // a failure while adding the arrays still yields whatever was added so far
        return jsonObject.toString();
    }

    public void setDevice(Credentials device) {
        this.device = device;
    }

    /**
     * Each list starts null and is created on the first add, so the getters return null until then
     * and toJson checks for that.
     */
    public void addEvent(EventRequest eventRequest) {
        if (events == null) {
            events = new ArrayList<>();
        }
        events.add(eventRequest);
    }

    public void addLocation(LocationSample location) {
        if (locations == null) {
            locations = new ArrayList<>();
        }
        locations.add(location);
    }

    public void addPlaceQuery(DeviceInfoRecord placeQuery) {
        if (placeQueries == null) {
            placeQueries = new ArrayList<>();
        }
        placeQueries.add(placeQuery);
    }

    public void addSensorReading(SensorReading sensorReading) {
        if (sensorReadings == null) {
            sensorReadings = new ArrayList<>();
        }
        sensorReadings.add(sensorReading);
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    /**
     * Returns the live list, or null if nothing was added.
     */
    public List<LocationSample> getLocations() {
        return locations;
    }

    public void setBatchKey(String batchKey) {
        this.batchKey = batchKey;
    }

    public List<SensorReading> getSensorReadings() {
        return sensorReadings;
    }

    public List<EventRequest> getEvents() {
        return events;
    }

    public List<DeviceInfoRecord> getPlaceQueries() {
        return placeQueries;
    }
}
