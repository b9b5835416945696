/*
 * Parses GeoJSON FeatureCollection strings into a list of polygon outlines, each a [vertex][lat,
 * lng] array of doubles. parse feeds each string to addFeatureCollection, which sends Polygon and
 * MultiPolygon geometries to addPolygon and skips other geometry types. Malformed JSON or a
 * missing required key makes the whole parse return null.
 */
package com.almeren.client.android;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GeoJsonPolygons implements Serializable {
    private final List<double[][]> polygons;

    private GeoJsonPolygons() {
        this.polygons = new ArrayList<>(10);
    }

    /**
     * @param features List of GeoJson strings
     * @return parsed GeoJson polygons OR null if error happened
     */
    static GeoJsonPolygons parse(List<String> features) {
        // Null or empty input yields null rather than an empty set of polygons.
        if (features == null || features.size() == 0) {
            return null;
        }
        GeoJsonPolygons result;
        // One bad string discards the polygons already parsed from earlier strings, since the
        // partial result is dropped.
        try {
            result = new GeoJsonPolygons();
            for (String featureJson : features) {
                result.addFeatureCollection(new JSONObject(featureJson));
            }
        } catch (JSONException e) {
            return null;
        }
        return result;
    }

    private void addMultiPolygon(JSONArray coordinates) throws JSONException {
        final int length = coordinates.length();
        for (int i = 0; i < length; i++) {
            addPolygon(coordinates.getJSONArray(i));
        }
    }

    private void addFeatureCollection(JSONObject featureSet) throws JSONException {
        // Type checks are case-insensitive; a top-level object of another type adds nothing but is
        // not an error.
        if (!"FeatureCollection".equalsIgnoreCase(featureSet.getString("type"))) {
            return;
        }

        final JSONArray featuresArray = featureSet.getJSONArray("features");
        final int length = featuresArray.length();
        for (int i = 0; i < length; i++) {
            final JSONObject feature = featuresArray.getJSONObject(i);
            final JSONObject geometry = feature.getJSONObject("geometry");
            final String geometryType = geometry.getString("type");

            final JSONArray coordinates = geometry.getJSONArray("coordinates");
            if ("Polygon".equalsIgnoreCase(geometryType)) {
                addPolygon(coordinates);
            } else if ("MultiPolygon".equalsIgnoreCase(geometryType)) {
                addMultiPolygon(coordinates);
            }
        }
    }

    private void addPolygon(JSONArray jsonCoordinates) throws JSONException {
        // Only the first ring, the outer boundary, is kept; hole rings at later indices are
        // ignored.
        final JSONArray vertices = jsonCoordinates.getJSONArray(0);
        final int length = vertices.length();
        double[][] vertexCoordinates = new double[length][2];

        for (int i = 0; i < length; i++) {
            final JSONArray vertex = vertices.getJSONArray(i);
            // GeoJSON stores positions as [longitude, latitude], so the values are swapped:
            // [-122.4, 37.7] becomes {37.7, -122.4}.
            vertexCoordinates[i][0] = vertex.getDouble(1);
            vertexCoordinates[i][1] = vertex.getDouble(0);
        }

        polygons.add(vertexCoordinates);
    }

    public List<double[][]> getPolygons() {
        return Collections.unmodifiableList(polygons);
    }
}
