package com.almeren.client.android;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

/**
 * Tells whether the device's newest last known location lies inside the area the panel serves,
 * the polygons of the GeoJSON asset placed_geometry.geojson.
 */
final class GeometryChecker {
	static final String GEOMETRY_ASSET = "placed_geometry.geojson";

	private GeometryChecker() {
	}

	/**
	 * False with no fix, no location permission or no readable geometry.
	 */
	static boolean isLastKnownLocationInGeometry(Context context) {
		Location newest = null;
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : manager.getAllProviders()) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			}
		} catch (SecurityException e) {
			AgentLog.warn("PlacedAgent", "No permission to read the last known location");
			return false;
		}
		if (newest == null) {
			return false;
		}
		String json = readAsset(context);
		GeoJsonPolygons geometry = json == null ? null : GeoJsonPolygons.parse(Collections.singletonList(json));
		if (geometry == null) {
			return false;
		}
		for (double[][] polygon : geometry.getPolygons()) {
			if (contains(polygon, newest.getLatitude(), newest.getLongitude())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Ray casting over the {latitude, longitude} vertices: a point is inside when a ray from it
	 * crosses the outline an odd number of times.
	 */
	static boolean contains(double[][] polygon, double latitude, double longitude) {
		boolean inside = false;
		for (int i = 0, j = polygon.length - 1; i < polygon.length; j = i++) {
			double latI = polygon[i][0], lngI = polygon[i][1];
			double latJ = polygon[j][0], lngJ = polygon[j][1];
			if ((latI > latitude) != (latJ > latitude)
					&& longitude < (lngJ - lngI) * (latitude - latI) / (latJ - latI) + lngI) {
				inside = !inside;
			}
		}
		return inside;
	}

	private static String readAsset(Context context) {
		try (InputStream in = context.getAssets().open(GEOMETRY_ASSET)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			AgentLog.error("PlacedAgent", "Unable to read the geometry asset", e);
			return null;
		}
	}
}
