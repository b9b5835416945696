package com.almeren.client.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Tiles are 0.1 degree cells addressed by rounded latitude and longitude.
 */
class TileGrid {

  /**
   * @param location
   * @return List of keys for 9 surrounding tiles based on location
   */
  public static List<String> getTileKeys(LocationSample location) {
    if (null == location) {
      throw new IllegalArgumentException("must provide a location");
    }
    List<String> tileKeys = new ArrayList<String>();
    for (LocationSample l : getSurroundingLocations(location)) {
      tileKeys.add(TileGrid.toTileKey(l));
    }
    return tileKeys;
  }

  /**
   * Returns a list of 9 location samples representing the location and its surrounding tile grid locations.
   *
   * @param location provided location
   * @return List of 9 LocationSamples
   */
  public static List<LocationSample> getSurroundingLocations(LocationSample location) {
    if (null == location) {
      throw new IllegalArgumentException("must provide a location");
    }
    List<LocationSample> surroundingLocations = new ArrayList<LocationSample>();

    // scale by 10 so only one digit after decimal point
    double scaledLatitude = location.getLatitude() * 10.0;
    double scaledLongitude = location.getLongitude() * 10.0;

    // Example: latitude 47.63 becomes 476.3, then 476. The rows are 477, 476 and 475, which are
    // 47.7, 47.6 and 47.5 degrees.
    double roundScaledLatitude = Math.round(scaledLatitude);
    double roundScaledLongitude = Math.round(scaledLongitude);

    int[] newLatitudes = new int[9];
    int[] newLongitudes = new int[9];

    for (int i = 0; i < 9; i++) {
      if (i < 3) { // first 3 have latitude + 0.1
        newLatitudes[i] = (int) (roundScaledLatitude) + 1;
      } else if (i > 5) { // last 3 have latitude - 0.1
        newLatitudes[i] = (int) (roundScaledLatitude) - 1;
      } else { // every other set has latitude ~= current latitude
        newLatitudes[i] = (int) (roundScaledLatitude);
      }
      // North pole edge case
      if (newLatitudes[i] > 900) {
        newLatitudes[i] = 900;
      }
      // South pole edge case
      else if (newLatitudes[i] < -900) {
        newLatitudes[i] = -900;
      }
    }

    for (int i = 0; i < 9; i++) {

      if (i % 3 == 2) {
        newLongitudes[i] = (int) (roundScaledLongitude) + 1;
      } else if (i % 3 == 0) {
        newLongitudes[i] = (int) (roundScaledLongitude) - 1;
      } else {
        newLongitudes[i] = (int) (roundScaledLongitude);
      }
      // wrap around past 180 degrees east
      if (newLongitudes[i] > 1800) {
        newLongitudes[i] = newLongitudes[i] - 3600;
      }
      // wrap around past 180 degrees west
      else if (newLongitudes[i] < -1800) {
        newLongitudes[i] = newLongitudes[i] + 3600;
      }

    }

    for (int i = 0; i < 9; i++) {
      LocationSample newLocation = new LocationSample();
      newLocation.setLatitude(newLatitudes[i] / 10.0);
      newLocation.setLongitude(newLongitudes[i] / 10.0);

      surroundingLocations.add(newLocation);
    }
    return surroundingLocations;
  }

  /**
   * Format is "tile_" + 3-digit latitude + N/S + 4-digit longitude + E/W. Example: 47.6, -122.3
   * gives "tile_476N1223W".
   */
  public static String toTileKey(LocationSample location) {
    if (null == location) {
      throw new IllegalArgumentException("must provide a location");
    }

    double scaledLatitude = location.getLatitude() * 10.0;
    double scaledLongitude = location.getLongitude() * 10.0;

    // Rounding the magnitude keeps halves symmetric about zero, since Math.round rounds halves
    // upward. The hemisphere comes from the unrounded value, so -0.04 gives "000S" while 0.0 gives
    // "000N".
    int roundedLatitude = (int) Math.round(Math.abs(scaledLatitude));
    int roundedLongitude = (int) Math.round(Math.abs(scaledLongitude));

    String latString = Integer.toString(roundedLatitude);
    String lngString = Integer.toString(roundedLongitude);

    while (latString.length() < 3) {
      latString = "0" + latString;
    }

    while (lngString.length() < 4) {
      lngString = "0" + lngString;
    }

    // N/S
    String tileKey = scaledLatitude < 0 ? latString + "S" : latString + "N";
    // E/W
    tileKey += scaledLongitude < 0 ? lngString + "W" : lngString + "E";
    tileKey = "tile_" + tileKey;

    return tileKey;
  }
}
