/*
 * Lets the SDK tests act like a fresh process and like the device around it. restartProcess nulls
 * the static singletons reflectively and resets config; panelUrl launches one panel server per JVM
 * and caches its address; the event helpers reach the agent's looper through its static instance,
 * so they need an agent created since the last restart. storedEvents reads the SDK's database file
 * directly.
 */
package com.almeren.client.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the system's part for the SDK tests: fresh singletons (as after a process start), the last
 * known location, the battery broadcast, the panel API stand-in, and a look at the stored events.
 */
public final class SdkTestSupport {
    /**
     * Passed to the panel server at launch; tests expect an active survey only for this key.
     */
    public static final String SURVEY_APP_KEY = "app-with-survey";
    private static Process panel;
    private static String panelUrl;

    private SdkTestSupport() {
    }

    /** Forgets the SDK's singletons and settings, as a new process would, and points it at the panel stand-in. */
    public static void restartProcess() {
        // With each instance nulled, the next getInstance builds a new object that must read its
        // state back from storage, as after a real start.
        ReflectionHelpers.setStaticField(AnalyticsAgent.class, "instance", null);
        ReflectionHelpers.setStaticField(PlacedStore.class, "instance", null);
        ReflectionHelpers.setStaticField(DaemonController.class, "instance", null);
        // Looked up by name; classNamed turns ClassNotFoundException into IllegalStateException so
        // the test fails at once.
        ReflectionHelpers.setStaticField(classNamed("com.almeren.client.android.persistent.TrackingListener"), "instance", null);
        // Both shared values are reset on every call, so one test's change does not reach the
        // next; 10800000 equals 3*60*60*1000, the interval the alarm tests expect.
        ClientConfig.sessionTimeout = 120000L;
        ClientConfig.syncInterval = 10800000L;
        System.setProperty("placed.api.url", panelUrl());
    }

    private static Class<?> classNamed(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base address of the panel API stand-in (stubs/panel/PanelServer.java), started once. */
    public static synchronized String panelUrl() {
        // The null check inside a synchronized method launches the process once per JVM; every
        // test class then reuses it.
        if (panel == null) {
            try {
                // Runs the server's single source file with the current JVM's java launcher,
                // passing the survey key as its second argument.
                panel = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                        new File("stubs/panel/PanelServer.java").getAbsolutePath(), "0", SURVEY_APP_KEY)
                        .redirectErrorStream(true).start();
                // Blocks until the server prints a line; stderr is merged into this stream, so
                // that first line must hold the address.
                String line = new BufferedReader(new InputStreamReader(panel.getInputStream())).readLine();
                panelUrl = line.substring(line.indexOf("http://"));
                Runtime.getRuntime().addShutdownHook(new Thread(panel::destroy));
            } catch (IOException e) {
                throw new IllegalStateException("panel stand-in did not start", e);
            }
        }
        return panelUrl;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantLocation(double latitude, double longitude) {
        // Permission comes first, so code that checks ACCESS_FINE_LOCATION can read the GPS fix
        // set below.
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    public static void grantLocationInside() {
        grantLocation(47.6, -122.3);
    }

    /** The sticky battery broadcast: plugged into AC (charging) or on battery. */
    public static void setPower(boolean plugged) {
        // Being sticky, the intent stays retrievable by anyone registering for
        // ACTION_BATTERY_CHANGED after the send; a later call replaces it.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged ? BatteryManager.BATTERY_PLUGGED_AC : 0)
                .putExtra(BatteryManager.EXTRA_STATUS, plugged ? BatteryManager.BATTERY_STATUS_CHARGING
                        : BatteryManager.BATTERY_STATUS_DISCHARGING));
    }

    private static Looper eventLooper() {
        // The singleton is null until getInstance runs after restartProcess, so these helpers must
        // follow an agent's creation.
        AnalyticsAgent agent = ReflectionHelpers.getStaticField(AnalyticsAgent.class, "instance");
        return agent.eventSession.getQueue().getHandler().getLooper();
    }

    /** Runs what is due on the agent's event thread. */
    public static void idleEventQueue() {
        // Runs only what is already due; delayed work waits for idleEventQueueFor.
        shadowOf(eventLooper()).idle();
    }

    /** Lets time pass on the agent's event thread, running what falls due. */
    public static void idleEventQueueFor(Duration duration) {
        shadowOf(eventLooper()).idleFor(duration);
    }

    public static boolean isRegistered() {
        return PlacedStore.getInstance(app()).isRegistered();
    }

    /** The stored events, oldest first. */
    public static List<JSONObject> storedEvents() {
        List<JSONObject> events = new ArrayList<>();
        File path = app().getDatabasePath(PlacedStore.DATABASE_NAME);
        // No database file means nothing was ever written; an empty list comes back without
        // creating the file.
        if (!path.exists()) {
            return events;
        }
        // Read-only and ordered by _id, so the list follows insertion order; both handles close
        // when the try ends.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT data FROM " + PlacedStore.EVENTS_TABLE + " ORDER BY _id", null)) {
            while (cursor.moveToNext()) {
                events.add(new JSONObject(cursor.getString(0)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return events;
    }

    public static List<String> storedEventNames() {
        List<String> names = new ArrayList<>();
        for (JSONObject event : storedEvents()) {
            names.add(event.optString("event_type"));
        }
        return names;
    }

    /** The value of the attribute called name of a stored event, or null. */
    public static String attribute(JSONObject event, String name) {
        // Scans the "at" array in order and returns the first entry whose name matches; the event
        // must carry that array.
        for (int i = 0; i < event.optJSONArray("at").length(); i++) {
            JSONObject attribute = event.optJSONArray("at").optJSONObject(i);
            if (name.equals(attribute.optString("name"))) {
                return attribute.optString("value");
            }
        }
        return null;
    }
}
