/*
 * Carries one location fix with optional accuracy, altitude, bearing and speed, built either from
 * a database cursor row or from an android.location.Location, and serialised to JSON. Boxed field
 * types let null mark a value the source did not have. toJson relies on JSONObject dropping keys
 * whose value is null, so absent values are simply omitted. sampleTime, passed in by the caller,
 * is kept apart from fixTime, the Location's own timestamp.
 */
package com.almeren.client.android;

import android.database.Cursor;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LocationSample implements JsonConvertible {
    private String provider;
    private Double latitude;
    private Double longitude;
    private Double altitude;
    private Float bearing;
    private Float speed;
    private Float accuracy;
    /**
     * Sent under the "time" key in toJson.
     */
    private Long sampleTime;
    /**
     * Filled only by fromLocation and never written by toJson.
     */
    private Long fixTime;

    public LocationSample() {
    }

    /**
     * Sets the four core values; the optional measurements and fixTime stay null.
     */
    public LocationSample(String provider, Long sampleTime, Double latitude, Double longitude) {
        this.provider = provider;
        this.latitude = latitude;
        this.longitude = longitude;
        this.sampleTime = sampleTime;
    }

    /**
     * Reads the current row only, so the cursor must already be positioned on it.
     * getColumnIndexOrThrow throws IllegalArgumentException if a column is missing. Accuracy,
     * bearing and speed stay null for NULL cells, while latitude, longitude and altitude are read
     * without a null check. The "time" column becomes sampleTime, and fixTime stays null.
     */
    public static LocationSample fromCursor(Cursor cursor) {
        LocationSample locationSample = new LocationSample();
        locationSample.setProvider(cursor.getString(cursor.getColumnIndexOrThrow("provider")));
        locationSample.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
        locationSample.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
        locationSample.setAltitude(cursor.getDouble(cursor.getColumnIndexOrThrow("altitude")));
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("accuracy"))) {
            locationSample.setAccuracy(cursor.getFloat(cursor.getColumnIndexOrThrow("accuracy")));
        }
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("bearing"))) {
            locationSample.setBearing(cursor.getFloat(cursor.getColumnIndexOrThrow("bearing")));
        }
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("speed"))) {
            locationSample.setSpeed(cursor.getFloat(cursor.getColumnIndexOrThrow("speed")));
        }
        locationSample.setSampleTime(cursor.getLong(cursor.getColumnIndexOrThrow("time")));
        return locationSample;
    }

    /**
     * Each optional value is copied only when the matching has* method reports it, so a fix
     * without speed keeps speed null instead of the 0 that getSpeed returns in that case.
     */
    public static LocationSample fromLocation(android.location.Location location, long sampleTime) {
        LocationSample locationSample = new LocationSample();
        if (location.hasAccuracy()) {
            locationSample.setAccuracy(location.getAccuracy());
        }
        if (location.hasAltitude()) {
            locationSample.setAltitude(location.getAltitude());
        }
        if (location.hasBearing()) {
            locationSample.setBearing(location.getBearing());
        }
        if (location.hasSpeed()) {
            locationSample.setSpeed(location.getSpeed());
        }
        locationSample.setLatitude(location.getLatitude());
        locationSample.setLongitude(location.getLongitude());
        locationSample.setProvider(location.getProvider());
        locationSample.setFixTime(location.getTime());
        locationSample.setSampleTime(sampleTime);
        return locationSample;
    }

    /**
     * The list must not be null; elements are converted with toJson and kept in list order.
     */
    public static JSONArray toJsonArray(List<LocationSample> locationSamples) {
        JSONArray jsonArray = new JSONArray();
        for (LocationSample locationSample : locationSamples) {
            jsonArray.put(locationSample.toJson());
        }
        return jsonArray;
    }

    /**
     * JSONObject.put with a null value removes the key, so unset optional fields are left out
     * rather than written as null. A NaN or infinite number makes put throw; the error is logged,
     * and the keys not yet added are missing from the returned object.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("provider", getProvider());
            jsonObject.put("latitude", getLatitude());
            jsonObject.put("longitude", getLongitude());
            jsonObject.put("accuracy", getAccuracy());
            jsonObject.put("altitude", getAltitude());
            jsonObject.put("bearing", getBearing());
            jsonObject.put("speed", getSpeed());
            jsonObject.put("time", getSampleTime());
        } catch (JSONException e) {
            AgentLog.error("PlacedAgent", "Failed to create JSON String for Location", e);
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        // A null sampleTime prints as 0.
        return new StringBuilder()
                .append("lat: ").append(Double.toString(latitude))
                .append(" lng: ").append(Double.toString(longitude))
                .append(" t: ").append(Long.toString(sampleTime == null ? 0 : sampleTime))
                .toString();
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setAccuracy(Float accuracy) {
        this.accuracy = accuracy;
    }

    public void setSampleTime(Long sampleTime) {
        this.sampleTime = sampleTime;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getProvider() {
        return provider;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setBearing(Float bearing) {
        this.bearing = bearing;
    }

    public void setFixTime(Long fixTime) {
        this.fixTime = fixTime;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    public void setSpeed(Float speed) {
        this.speed = speed;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Float getAccuracy() {
        return accuracy;
    }

    public Double getAltitude() {
        return altitude;
    }

    public Float getBearing() {
        return bearing;
    }

    public Float getSpeed() {
        return speed;
    }

    public Long getSampleTime() {
        return sampleTime;
    }

    public Long getFixTime() {
        return fixTime;
    }
}
