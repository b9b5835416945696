package com.almeren.client.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

final class LocationUtil {

  /**
   * Coordinates are stored as whole micro-degrees, e.g. 47.606209 becomes 47606209.
   */
  public static int microDegreeScale = 1000000;
  private static int earthRadiusKm = 6371;
  
  /**
   * Calculate the cos of the supplied degrees
   *
   * @param degrees Degree
   */
  public static double cosDegrees(double degrees) {
    return Math.cos(degrees * Math.PI / 180);
  }
  
  /**
   * Calculate the distance between two lat/long points
   *
   * @param lat1    Latitude 1
   * @param long1   Longitude 1
   * @param lat2    Latitude 2
   * @param long2   Longitude 2
   */
  public static double distanceMeters(double lat1,
                                      double long1,
                                      double lat2,
                                      double long2) {
    double x =  (cosDegrees(lat1) * cosDegrees(long1)) - (cosDegrees(lat2) * cosDegrees(long2));
    double y =  (cosDegrees(lat1) * sinDegrees(long1)) - (cosDegrees(lat2) * sinDegrees(long2));
    double z =  sinDegrees(lat1) - sinDegrees(lat2);
    double distance = Math.sqrt(x*x + y*y + z*z);
    // scale the unit-sphere distance by the earth's radius in meters
    return distance * 6.371E6;
  }

  /**
   * Calculate the distance between two locations
   *
   * @param loc1    Location #1
   * @param loc2    Location #2
   */
  public static double distanceBetween(LocationSample loc1,
                                       LocationSample loc2) {
    double distance = distanceMeters(loc1.getLatitude(),
                                     loc1.getLongitude(),
                                     loc2.getLatitude(),
                                     loc2.getLongitude());

    AgentLog.debug("LocationUtil",  "distance between (meters) [", loc1.getLatitude() + "," + loc1.getLongitude() + "] and ["+
                                     loc2.getLatitude() + "," + loc2.getLongitude() + "] is " + distance);
    return distance; 
  }

  /**
   * Samples with a null speed are ignored. Returns 0 when the list is null or empty, or when no
   * sample has a speed.
   */
  public static float averageSpeed(List<LocationSample> samples) {
    if (samples == null || samples.isEmpty()) {
      return 0;
    }

    float sum = 0;
    // Count all non-null speeds
    int count = 0;

    for (LocationSample s : samples) {
      if (s.getSpeed() != null) {
        sum += s.getSpeed();
        count++;
      }
    }

    if (count == 0) {
      return 0;
    }

    return sum / count;
  }

  /**
   * Null speeds are dropped first. An even count averages the two middle values, e.g. 2, 4, 6, 8
   * gives 5.
   */
  public static float medianSpeed(List<LocationSample> samples) {
    if (samples == null || samples.isEmpty()) {
      return 0;
    }
    List<Float> speeds = new ArrayList<Float>();
    for (LocationSample s : samples) {
      if (s.getSpeed() != null) {
        speeds.add(s.getSpeed());
      }
    }
    Collections.sort(speeds);
    if (speeds.isEmpty()) {
      return 0;
    }
    float median;
    if (speeds.size() % 2 == 1) {
      median = speeds.get(speeds.size() / 2);
    } else {
      median = (speeds.get(speeds.size() / 2) + speeds.get((speeds.size() / 2)
          - 1)) / 2;
    }
    return median;
  }


  public static double averageAccuracy(List<LocationSample> samples) {
    if (samples == null || samples.isEmpty()) {
      return 0;
    }

    double sum = 0;
    // Count all non-null accuracies
    int count = 0;

    for (LocationSample s : samples) {
      if (s.getAccuracy() != null) {
        sum += s.getAccuracy();
        count++;
      }
    }

    if (count == 0) {
      return 0;
    }

    return sum / count;
  }
  
  /**
   * A smaller accuracy value wins and the first of equal values is kept. Returns null when no
   * sample has an accuracy.
   */
  public static LocationSample mostAccurate(List<LocationSample> samples) {
    if (samples == null || samples.isEmpty()) {
      return null;
    }

    LocationSample mostAccurate = null;

    for (LocationSample s : samples) {
      if (s.getAccuracy() != null) {
        if (mostAccurate == null || s.getAccuracy() < mostAccurate.getAccuracy()) {
          mostAccurate = s;
        }
      }
    }
    return mostAccurate;
  }


  /**
   * Store a computed location in the shared preferences with the given base
   * key.  The caller is responsible for serialization/deserialization in order
   * to ensure consistency in access.
   *
   * @param context   Current context
   * @param prefsName The name of the shared preferences store
   * @param key       The base key to store the location under
   * @param point     The point to store
   */
  public static void storeLocation(Context context,
                                   String prefsName,
                                   String key,
                                   LocationSample point) {
    SharedPreferences.Editor edit = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();

    // A null point removes all three keys so that a later load does not see stale values.
    if (point == null) {
      edit.remove(key + "_LAT");
      edit.remove(key + "_LNG");
      edit.remove(key + "_TIME");
    } else {
      // The cast truncates toward zero, so anything past six decimal places is lost. A null time
      // is stored as 0.
      edit.putLong(key + "_LAT", (long) (point.getLatitude() * microDegreeScale));
      edit.putLong(key + "_LNG", (long) (point.getLongitude() * microDegreeScale));
      edit.putLong(key + "_TIME", point.getSampleTime() == null
          ? 0 : point.getSampleTime());
    }

    edit.commit();
  }

  /**
   * Load a computed location in the shared preferences with the given base key
   *
   * @param context   Current context
   * @param prefsName The name of the shared preferences store
   * @param key       The base key to store the location under
   */
  public static LocationSample loadLocation(Context context,
                                            String prefsName,
                                            String key) {
    // Never returns null: missing keys load as latitude 0, longitude 0 and time 0.
    SharedPreferences prefs =
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    LocationSample ret = new LocationSample();

    ret.setLatitude(prefs.getLong(key + "_LAT", 0) / (double)microDegreeScale);
    ret.setLongitude(prefs.getLong(key + "_LNG", 0) / (double)microDegreeScale);
    ret.setSampleTime(prefs.getLong(key + "_TIME", 0));

    return ret;
  }

  /**
   * a lat/long point averaging the location samples whose accuracy is below
   * the given maximum
   *
   */
  public static LocationSample centroidBelowAccuracy(List<LocationSample> samples, long maxAccuracy) {

    int numPoints = 0;
    double latSum = 0;
    double longSum = 0;

    // sum the latitudes and longitudes
    Iterator<LocationSample> i = samples.iterator();
    while (i.hasNext()) {
      LocationSample point = i.next();
      // filter out points with low accuracy
      if (point.getAccuracy() != null
          && point.getAccuracy() < maxAccuracy) {
        latSum += point.getLatitude();
        longSum += point.getLongitude();

        numPoints++;
      }
    }

    if (numPoints <= 0){
      return null;
    }

    LocationSample point = new LocationSample();

    point.setLatitude(latSum / numPoints);
    point.setLongitude(longSum / numPoints);

    return point;
  }

  /**
   * find the diagonal of the bounding box around a list of location samples
   */
  public static double boundingBoxDiagonal(List<LocationSample> samples) {
    if (samples == null || samples.isEmpty()) {
      return 0;
    }
    // The start values are opposite extremes so that the first sample replaces all four.
    double maxLatitude = -180;
    double maxLongitude = -180;
    double minLatitude = 180;
    double minLongitude = 180;
    // find max/min lat/long
    Iterator<LocationSample> i = samples.iterator();
    while (i.hasNext()) {
      LocationSample point = i.next();
      maxLatitude = Math.max(point.getLatitude(), maxLatitude);
      maxLongitude = Math.max(point.getLongitude(), maxLongitude);
      minLatitude = Math.min(point.getLatitude(), minLatitude);
      minLongitude = Math.min(point.getLongitude(), minLongitude);
    }

    // Measured from the minimum corner to the maximum corner, not between any two actual samples.
    return distanceMeters(minLatitude, minLongitude, maxLatitude, maxLongitude);
  }
  
  /**
   * Calculate the mean delta between points
   * @param locations    Locations to consider
   */
  public static double meanDelta(List<LocationSample> locations) {
    // Each delta is one sample's end time minus its start time, not the gap between neighbouring
    // samples. For example, deltas 10, 20 and 30 give 20.
    long[] deltas = timeDeltas(locations);
    if(deltas== null || deltas.length == 0){
      return 0;
    }
      
    // now we need the overall mean value
    long sum = 0;
    for (int i = 0; i < deltas.length; i++) {
      sum += deltas[i];
    }
    return (double) sum / deltas.length;
  }
  
  /**
   * Find the stddev of the time deltas of the points
   * @param locations    Locations to consider
   */
  public static double deltaStdDev(List<LocationSample> locations) {
    long[] deltas = timeDeltas(locations);
    if(deltas.length == 0){
      return 0;
    }
    double mean = meanDelta(locations);
    double diffSquareSum = 0;
    for (int i = 0; i < deltas.length; i++) {
      diffSquareSum += (deltas[i] - mean) * (deltas[i] - mean);
    }
    // Divides by n, not n - 1, so this is the population deviation. Deltas 10, 20 and 30 give
    // about 8.16.
    return Math.sqrt(diffSquareSum / deltas.length);
  }
  
  public static double medianDelta(List<LocationSample> locations) {
    long[] deltas = timeDeltas(locations);
    if (deltas.length == 0){
      return 0;
    }

    double median;
    Arrays.sort(deltas);
    if (deltas.length % 2 == 0) {
      // For an even count the two middle deltas are averaged, e.g. 10, 20, 30, 40 gives 25.
      median = deltas[deltas.length / 2 - 1] + deltas[deltas.length / 2];
      median /= 2;
    } else {
      median = deltas[deltas.length / 2];
    }
    return median;
  }
  
  public static long maxDelta(List<LocationSample> locations){
    long[] deltas = timeDeltas(locations);
    if (deltas.length == 0){
      return 0;
    }
    // The array is new from timeDeltas, so sorting it leaves the list untouched.
    Arrays.sort(deltas);
    return deltas[deltas.length-1];
  }
  
  private static long[] timeDeltas(List<LocationSample> locations){
    if(locations == null){
      return new long[0];
    }
    long[] deltas = new long[locations.size()];
    // get the delta between the two timestamps of each point
    for (int i = 0; i < locations.size(); i++) {
      LocationSample point = locations.get(i);
      long t1 = point.getSampleTime();
      long t2 = point.getFixTime();
      deltas[i] = t2 - t1;
    }
    return deltas;
  }
  
  public static double sinDegrees(double degrees) {
    return Math.sin(degrees * Math.PI / 180);
  }

}
