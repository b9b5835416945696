/*
 * Runs the analytics agent as a background service while holding a partial wake lock, which keeps
 * the CPU on. onCreate takes the lock and starts tracking; onDestroy stops the agent and releases
 * the lock. Each later start request, such as those from the receiver's alarm, reaches
 * onStartCommand. That method stops and restarts the agent once the current run has lasted over 65
 * minutes.
 */
package com.almeren.client.android.persistent;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.almeren.client.android.AnalyticsAgent;

import java.util.concurrent.TimeUnit;

public class PlacedService extends Service {

    private PowerManager.WakeLock wakeLock;
    private AnalyticsAgent tracker;
    private long startTime;
    private TrackingListener listener;

    private void acquireWakeLock() {
        try {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            if (pm != null) {
                // The lock is created once and reused. releaseWakeLock nulls it, so the next
                // acquire creates a fresh one.
                if (wakeLock == null) {
                    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PlacedService");
                    if (wakeLock == null) {
                        PlacedLog.warn("PlacedService", "TrackingService: Could not create wake lock (null).");
                        return;
                    }
                }
                if (!wakeLock.isHeld()) {
                    wakeLock.acquire();
                    if (!wakeLock.isHeld()) {
                        PlacedLog.warn("PlacedService", "TrackingService: Could not acquire wake lock.");
                    }
                }
            } else {
                PlacedLog.warn("PlacedService", "TrackingService: Power manager not found!");
            }
        } catch (final RuntimeException e) {
            PlacedLog.log("PlacedService", "TrackingService: Caught unexpected exception: ", e.getMessage(), e);
        }
    }

    private void startTracking(boolean restarting) {
        // Set before the key check, so onStartCommand measures from this attempt even when the
        // service stops itself.
        startTime = SystemClock.elapsedRealtime();
        String appKey = PlacedPreferences.getAppKey(this);
        if(appKey == null) {
            Log.w("PlacedAgent","No app key, can't start service");
            // tracker stays null on this path, which is why onDestroy and onStartCommand check it
            // before stopping.
            stopSelf();
        } else {
            tracker = AnalyticsAgent.getInstance(this, appKey);
            // Intervals are milliseconds cast to int; the largest, one day, is 86400000, well
            // within int range.
            tracker.setReportInterval((int) TimeUnit.DAYS.toMillis(1));
            tracker.setUploadInterval((int) TimeUnit.MINUTES.toMillis(3));
            tracker.setUploadLimit((int) TimeUnit.HOURS.toMillis(3));
            tracker.setSessionTimeout((int) TimeUnit.MINUTES.toMillis(2));
            tracker.setSampleRate((int) TimeUnit.MINUTES.toMillis(10));
            tracker.setDebugLogging(false);
            tracker.setReportingEnabled(false);
            tracker.setActivityEnabled(false);
			listener = TrackingListener.getInstance(this);
			tracker.addListener(listener);
			// A restart forces start() after the caller has stopped the agent. A fresh create
			// skips start() if the shared agent already has an active session.
			if(restarting || !tracker.isSessionActive()) {
                tracker.start();
            } else {
                PlacedLog.log("PlacedService", "Agent already started");
            }
        }
    }

    private void releaseWakeLock() {
        if(wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        acquireWakeLock();
        startTracking(false);
        PlacedLog.log("PlacedService", "created service");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(tracker != null) {
            tracker.stop();
        }
        releaseWakeLock();
        PlacedLog.log("PlacedService", "destroyed service");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        long elapsedTime = SystemClock.elapsedRealtime() - startTime;
        // restart tracking once the service has been alive for more than 65 minutes
        if (elapsedTime > TimeUnit.MINUTES.toMillis(65)) {
            PlacedLog.log("PlacedService", "Service has been alive for too long: ", elapsedTime);
            if(tracker != null) {
            	tracker.stop();
            }
            startTracking(true);
        }
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again.
        return START_STICKY;
    }
}
