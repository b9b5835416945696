/*
 * Gathers mall bounding boxes and zone centroids for the nine tiles around the current location.
 * Each tile comes from a DiskLruCache when present, and otherwise its json is downloaded over
 * HTTPS. getMalls and getCentroids walk TileGrid.getTileKeys(location), merge the per-tile lists
 * and keep the result in a field, so later calls return it without touching the cache or the
 * network. downloadTile writes parsed responses into the cache, which getDiskCache opens lazily
 * under the subclass's getCacheDir. A socket timeout stops the remaining tiles of a pass.
 */
package com.almeren.client.android;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class ZoneProvider {
  protected LocationSample location;
  /**
   * Each list is filled by the first pass of getMalls or getCentroids and then returned as is;
   * nothing in this class sets them back to null.
   */
  protected List<Mall> malls;
  protected List<double[]> centroids;

  private DiskLruCache diskCache;

  public abstract Zone getZone();

  public abstract void setZone(Zone foundZone);

  public abstract double getRadius();

  public abstract void setRadius(double radius);

  public abstract LocationSample getLocation();

  public abstract void setLocation(LocationSample location);

  public abstract LocationSample getOrigin();

  public abstract void setOrigin(LocationSample origin);

  /**
   * Returns null while location is unset. With downloadFromAmazon false, tiles missing from the
   * cache add nothing, so the kept list may cover only cached tiles.
   */
  public List<double[]> getCentroids(boolean downloadFromAmazon) {
    if (location == null) {
      return null;
    }

    prepare();

    if (centroids == null) {
      List<double[]> results = new ArrayList<double[]>();
      try {
        for (String key : TileGrid.getTileKeys(location)) {
          results.addAll(fetchCentroids(key, downloadFromAmazon));
        }
      } catch (DownloadTimeoutException e) {
        AgentLog.error("ZoneProvider", "connection timeout downloading a tile");
        EventLogger.logEvent("tile_download_failure", "connection timeout reached. stopping further tiles in this pass");
      }
      // This is assigned even after a timeout, so the partial list from the tiles before the
      // failing one is kept and returned on later calls too.
      centroids = results;
    }
    return centroids;
  }

  /**
   * Cache hits are read whatever downloadFromAmazon says; only misses depend on it.
   */
  List<double[]> fetchCentroids(String key, boolean downloadFromAmazon) {
    if (!isCached(key)) {
      if (downloadFromAmazon) {
        EventLogger.logDebug("zone_s3", key);
        return downloadCentroids(key);
      } else {
        return new ArrayList<double[]>();
      }
    } else {
      EventLogger.logDebug("zone_cache", key);
      return loadCentroidsFromCache(key);
    }
  }

  /**
   * A failed download gives an empty list rather than null, so callers can addAll without a check.
   */
  List<double[]> downloadCentroids(String key) {
    JSONObject jsonObject = downloadTile(key);
    if (jsonObject == null) {
      return new ArrayList<double[]>();
    } else {
      return parseCentroids(jsonObject);
    }
  }

  List<Mall> loadMallsFromCache(String key) {
    JSONObject jsonObject = readTileFromCache(key);
    return jsonObject == null ? new ArrayList<Mall>() : parseMalls(jsonObject);
  }

  List<Mall> downloadMalls(String key) {
    JSONObject jsonObject = downloadTile(key);
    return jsonObject == null ? new ArrayList<Mall>() : parseMalls(jsonObject);
  }

  List<double[]> loadCentroidsFromCache(String key) {
    JSONObject jsonObject = readTileFromCache(key);
    return jsonObject == null ? new ArrayList<double[]>() : parseCentroids(jsonObject);
  }

  /**
   * downloadTile uses this after a failed download, and only a value above 5 makes it cache empty
   * json. The base value 0 never does, so failed tiles stay uncached and are tried again on a
   * later pass.
   */
  protected int getRetryCount(String key) {
    return 0;
  }

  private boolean isCached(String key) {
    DiskLruCache diskCache = getDiskCache();
    if (diskCache == null) {
      return false;
    }
    boolean hit = false;
    DiskLruCache.Snapshot snapshot = null;
    try {
      // Every cache access lowercases the key with Locale.US, so a tile key maps to the same entry
      // in get, edit and read whatever the device locale.
      snapshot = getDiskCache().get(key.toLowerCase(Locale.US));

      if (snapshot != null) {
        hit = true;
      }
    } catch (IOException e) {
      AgentLog.error("ZoneProvider", "Error getting zone from cache", e);
    } finally {
      if (snapshot != null) {
        snapshot.close();
      }
    }

    AgentLog.info("ZoneProvider", "Zone Key ", (new StringBuilder()).append(key.toLowerCase(Locale.US)).append(hit ? " in" : " NOT in").append(" cache").toString());
    return hit;
  }

  /**
   * Unlike getCentroids, this always downloads a tile on a cache miss.
   */
  public List<Mall> getMalls() {
    if (location == null) {
      return null;
    }

    prepare();

    if (malls == null) {
      List<Mall> results = new ArrayList<Mall>();
      AgentLog.debug("ZoneProvider", "zone_s3", String.format("%b", false));

      try {
        for (String key : TileGrid.getTileKeys(location)) {
          results.addAll(fetchMalls(key));
        }
      } catch (DownloadTimeoutException e) {
        AgentLog.error("ZoneProvider", "connection timeout downloading a tile");
        EventLogger.logEvent("tile_download_failure", "connection timeout reached. stopping further tiles in this pass");
      }

      malls = results;
      AgentLog.debug("ZoneProvider", "number of malls: ", String.format("%d", results.size()));
    }
    return malls;
  }

  List<Mall> fetchMalls(String key) {
    if (!isCached(key)) {
      EventLogger.logDebug("zone_s3", key);
      return downloadMalls(key);
    } else {
      EventLogger.logDebug("zone_cache", key);
      return loadMallsFromCache(key);
    }
  }

  /**
   * Empty by default. getMalls and getCentroids call it on every call, after the null-location
   * check and before the kept list is checked.
   */
  protected void prepare() {
  }

  /**
   * @return directory of the disk cache for zone tiles
   */
  public abstract File getCacheDir();

  /**
   * Downloads the json of a tile and stores it in the disk cache.
   *
   * @param key tile key
   * @return parsed tile, or null if the download failed
   */
  JSONObject downloadTile(String key) {
    // downloadFailed blocks parsing and the cache write. timeOut is held back and thrown only
    // after the retry check below.
    boolean downloadFailed = false;
    DownloadTimeoutException timeOut = null;
    JSONObject jsonObj = null;
    StringBuilder buf = new StringBuilder();
    String s3 = "https://zone-tiles.example/zoning_data/tiles_r58/" + key;
    AgentLog.debug("ZoneProvider", "S3 path: ", s3);
    HttpURLConnection con = null;
    try {
      URL urlObject = new URL(s3);
      // This sets a JVM-wide system property, so it applies to every later HttpURLConnection in
      // the process.
      System.setProperty("http.keepAlive", "false");
      con = (HttpURLConnection) urlObject.openConnection();
      // Limits each blocking read to 120000 ms. A SocketTimeoutException is turned into a
      // DownloadTimeoutException below.
      con.setReadTimeout(120000); // time out after 2 minutes

      con.setRequestMethod("GET");
      con.connect();

      int responseCode = con.getResponseCode();
      if (responseCode == HttpURLConnection.HTTP_OK) {
        BufferedReader inputStream = new BufferedReader(new InputStreamReader(con.getInputStream()));

        String line = null;
        while ((line = inputStream.readLine()) != null) {
          buf.append(line);
        }

        inputStream.close();
      } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND || responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
        // 404 and 403 both count as a missing tile and leave downloadFailed false. No retry check
        // happens, and later passes then find the tile in the cache.
        throw new FileNotFoundException("File not found: " + responseCode);
      } else {
        // Any other status, for example 500, counts as a failed download. The method then returns
        // null and caches nothing, unless getRetryCount exceeds 5.
        throw new Exception("Response Code " + responseCode);
      }

    } catch (SocketTimeoutException e) {
      // A timeout also marks the download as failed, so no parse is attempted.
      downloadFailed = true;
      reportDownloadFailure(e.getMessage(), e.getClass().getSimpleName(), key, s3);
      timeOut = new DownloadTimeoutException("Timeout Reached for " + key, e);
      jsonObj = null;
    } catch (FileNotFoundException fnfe) {
      AgentLog.error("ZoneProvider", "File not found: ", key, fnfe);
      reportDownloadFailure(fnfe.getMessage(), fnfe.getClass().getSimpleName(), key, s3);
      // a missing tile is parsed and cached as empty json
      buf = new StringBuilder("{}");

    } catch (Exception e) {
      AgentLog.error("ZoneProvider", "Error to download file", key, e);
      reportDownloadFailure(e.getMessage(), e.getClass().getSimpleName(), key, s3);
      downloadFailed = true;
      jsonObj = null;
    } finally {
      if (con != null) {
        con.disconnect();
      }
    }

    if (!downloadFailed) {
      try {
        // Parses the body, which readLine joined without line breaks.
        jsonObj = new JSONObject(buf.toString());
      } catch (JSONException e) {
        AgentLog.error("ZoneProvider", "Error JSON Exception Unable to retrieve file: ", s3, e);
        downloadFailed = true;
        reportDownloadFailure(e.getMessage(), e.getClass().getSimpleName(), key, s3);
      }
    }

    if (downloadFailed) {
      int retryCount = getRetryCount(key);
      if (retryCount > 5) {
        // The empty object is returned, and through buf it is also written to the cache. Later
        // reads parse it to empty lists, and the tile is no longer downloaded.
        buf = new StringBuilder("{}");
        jsonObj = new JSONObject();
        AgentLog.debug("ZoneProvider", "Storing empty file, No data found for: ", key);
        reportDownloadFailure("Max retries reached. Caching empty data", "retry count " + retryCount, key, s3);
      }
    }

    if (timeOut != null) {
      // This is thrown after the retry branch but before the write, so a timed-out tile is never
      // cached. The exception ends the tile loop in getMalls or getCentroids.
      throw timeOut;
    }

    // Only text that parsed, or the empty json after too many retries, is written, so a failed,
    // unparsable or partly read download leaves the tile uncached.
    if (buf.length() > 0 && jsonObj != null) {
      writeToCache(key, buf.toString());
    }

    return jsonObj;
  }

  private void reportDownloadFailure(String e, String exceptionName, String key, String s3) {
    HashMap<String, String> details = new HashMap<String, String>();
    details.put("tile_download_failure", e);
    details.put("type", exceptionName);
    details.put("tile", key);
    details.put("url", s3);
    EventLogger.logEvents(details);
  }

  /**
   * Writes one value at index 0, matching the value count of 1 given to `DiskLruCache.open`. When
   * `edit` returns null, nothing is written.
   */
  private void writeToCache(String key, String data) {
    if (getDiskCache() == null) {
      return;
    }
    DiskLruCache.Editor editor = null;
    try {
      editor = getDiskCache()
        .edit(key.toLowerCase(Locale.US));
      if (editor != null) {
        // getBytes uses the platform default charset, matching the default InputStreamReader used
        // in readTileFromCache.
        OutputStream os = new BufferedOutputStream(editor.newOutputStream(0));
        os.write(data.getBytes());
        os.close();
        // commit publishes the entry, and flush then writes out the cache's journal.
        editor.commit();
        getDiskCache().flush();
        AgentLog.debug("ZoneProvider", "zone put in cache ", key);
      }
    } catch (IOException e) {
      AgentLog.error("ZoneProvider", "Error putting zone in cache ", key, e);
      if (editor != null) {
        try {
          editor.abort();
        } catch (Exception e1) {
          // If abort fails, the original write error e, not e1, becomes the cause of the thrown
          // RuntimeException.
          throw new RuntimeException("Error aborting cache", e);
        }
      }
    }
  }

  /**
   * Expects {"malls":[{"bbox":[[a,b],[c,d]]},...]} and passes a, b, c, d to Mall in that order. A
   * bad entry is logged and skipped. A missing "malls" array, as in a "{}" tile, or a null object
   * gives an empty list.
   */
  List<Mall> parseMalls(JSONObject jsonObject) {
    List<Mall> malls = new ArrayList<Mall>();
    Mall mall;

    try {
      JSONArray mallArray = jsonObject.getJSONArray("malls");
      for (int i = 0; i < mallArray.length(); i++) {
        try {
          JSONObject jsonMall = mallArray.getJSONObject(i);
          JSONArray bBox = jsonMall.getJSONArray("bbox");
          JSONArray p1 = bBox.getJSONArray(0);
          JSONArray p2 = bBox.getJSONArray(1);
          mall = new Mall(p1.getDouble(0), p1.getDouble(1), p2.getDouble(0), p2.getDouble(1));
          malls.add(mall);
        } catch (JSONException e) {
          AgentLog.error("ZoneProvider", "Could not parse mall details", e);
        }
      }
    } catch (JSONException e) {
      AgentLog.info("ZoneProvider", "Could not parse malls");
    } catch (NullPointerException e) {
      AgentLog.debug("ZoneProvider", "No json to parse");
    }
    return malls;
  }

  /**
   * Expects {"zones":{"centroids":[[x,y],...]}} and turns each pair into a two-element array. Bad
   * pairs are skipped. A missing "zones" or "centroids" key, or a null object, gives an empty list
   * rather than an exception.
   */
  List<double[]> parseCentroids(JSONObject jsonObject) {
    List<double[]> centroids = new ArrayList<double[]>();

    try {
      JSONArray centroidsArray = jsonObject.getJSONObject("zones").getJSONArray("centroids");
      // length of centroids array is zone count
      for (int i = 0; i < centroidsArray.length(); i++) {
        try {
          JSONArray centroid = centroidsArray.getJSONArray(i);
          centroids.add(new double[]{centroid.getDouble(0), centroid.getDouble(1)});
        } catch (JSONException e) {
          AgentLog.error("ZoneProvider", "Could not parse zone centroid", e);
        }
      }
    } catch (JSONException e) {
      AgentLog.info("ZoneProvider", "Could not parse zone json");
    } catch (NullPointerException e) {
      AgentLog.debug("ZoneProvider", "No json to parse");
    }
    return centroids;
  }

  /**
   * Unchecked so it can pass from downloadTile through fetchMalls and fetchCentroids to the loops
   * in getMalls and getCentroids without throws clauses.
   */
  private static class DownloadTimeoutException extends RuntimeException {
    public DownloadTimeoutException(String msg, SocketTimeoutException cause) {
      super(msg, cause);
    }
  }

  /**
   * Reads the json content of a tile from the disk cache and parses it into a JSONObject.
   * Returns null if the tile is not cached.
   */
  JSONObject readTileFromCache(String key) {
    if (getDiskCache() == null) {
      return null;
    }
    JSONObject jsonObject = null;

    DiskLruCache.Snapshot snapshot = null;
    // Any read or parse error is logged and leaves jsonObject null, so a corrupt entry reads the
    // same as a missing one.
    try {
      snapshot = getDiskCache().get(key.toLowerCase(Locale.US));
      if (snapshot != null) {
        InputStream inStream = snapshot.getInputStream(0);
        if (inStream != null) {
          BufferedReader inputStream = new BufferedReader(new InputStreamReader(inStream));
          String jsonString = "";
          String line = null;
          while ((line = inputStream.readLine()) != null) {
            jsonString += line;
          }
          inputStream.close();
          jsonObject = new JSONObject(jsonString);
          AgentLog.debug("ZoneProvider", "Read from cache: ",
            key);
        }
      } else {
        return null;
      }
    } catch (JSONException e) {
      AgentLog.error("ZoneProvider", "Error getting zone from cache ", key, e);
    } catch (IOException e) {
      AgentLog.error("ZoneProvider", "Error getting zone from cache ", key, e);
    } catch (Exception e) {
      AgentLog.error("ZoneProvider", "Error getting file from cache", e);
    } finally {
      if (snapshot != null) {
        // Closes the snapshot on every path, including after a parse error.
        snapshot.close();
      }
    }

    return jsonObject;
  }

  /**
   * Nulls the field so the next getDiskCache call reopens the cache.
   */
  protected void closeCache() throws IOException {
    if (diskCache != null) {
      diskCache.close();
      diskCache = null;
    }
  }

  /**
   * Opens lazily with app version 1, one value per entry and a 1000000-byte size limit. If opening
   * fails, wtf throws when debugLogging is on. Otherwise null is returned, and callers then treat
   * every tile as uncached, skip writes and read nothing.
   */
  protected DiskLruCache getDiskCache() {
    if (diskCache == null) {
      try {
        diskCache = DiskLruCache
          .open(getCacheDir(), 1,
            1,
            1000000L);
      } catch (IOException e) {
        AgentLog.wtf("ZoneProvider", "Unable to get DiskLruCache instance");
        return null;
      }
    }
    return diskCache;
  }
}
