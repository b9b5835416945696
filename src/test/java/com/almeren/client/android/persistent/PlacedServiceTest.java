/*
 * Robolectric tests for PlacedService's life cycle: creating the service takes a wake lock and
 * opens an analytics session, the two-minute session timeout ends it and stops the service with a
 * repeating alarm set, a later start command opens a new session only past a time threshold, and
 * destroying the service ends the session and frees the lock. setUp rebuilds the SDK state before
 * every test. Events are drained with idleEventQueue and then read back from storage, so each
 * check follows a queue drain.
 */
package com.almeren.client.android.persistent;

import static com.almeren.client.android.SdkTestSupport.app;
import static com.almeren.client.android.SdkTestSupport.idleEventQueue;
import static com.almeren.client.android.SdkTestSupport.idleEventQueueFor;
import static com.almeren.client.android.SdkTestSupport.storedEventNames;
import static com.almeren.client.android.SdkTestSupport.storedEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.almeren.client.android.AnalyticsAgent;
import com.almeren.client.android.SdkTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlacedServiceTest {

    @Before
    public void setUp() {
        // Runs before the preference writes below, so each test starts from what restartProcess
        // leaves and then adds location, power, tracking and the key.
        SdkTestSupport.restartProcess();
        SdkTestSupport.grantLocationInside();
        SdkTestSupport.setPower(true);
        PlacedPreferences.setTrackingEnabled(app(), true);
        // Must match the key that agent() passes to getInstance, so the tests and the service use
        // the same agent.
        PlacedPreferences.setAppKey(app(), "app-key");
    }

    /**
     * Looked up anew on each call, so the tests read the agent's state at that moment rather than
     * a copy kept in a field.
     */
    private AnalyticsAgent agent() {
        return AnalyticsAgent.getInstance(app(), "app-key");
    }

    @Test
    public void serviceRunsASessionUntilTheTimeoutThenSleepsUntilTheAlarm() {
        ServiceController<PlacedService> service = Robolectric.buildService(PlacedService.class).create();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // 3 × 60 × 60 × 1000 = 10,800,000 ms, three hours; the alarm interval checked later is the
        // same value.
        assertEquals(3 * 60 * 60 * 1000L, agent().getUploadLimit());
        idleEventQueue();

        List<JSONObject> events = storedEvents();
        assertEquals("START_SESSION", events.get(0).optString("event_type"));
        assertEquals("PAGE_VIEW", events.get(1).optString("event_type"));
        // Both events must share one "sek" value, and it must differ from the marker used for
        // events outside a session.
        String sessionId = events.get(0).optString("sek");
        assertNotEquals("NON-SESSION-SYSTEM-EVENT", sessionId);
        assertEquals(sessionId, events.get(1).optString("sek"));
        assertTrue(agent().isSessionActive());

        // the session timeout (2 minutes) ends the session; the listener sends the sleep action
        idleEventQueueFor(Duration.ofMinutes(2));
        // A second drain stores the END_SESSION event that the timeout put on the queue.
        idleEventQueue();
        assertEquals("END_SESSION", storedEventNames().get(2));
        assertFalse(agent().isSessionActive());
        // The stop request is handled on the main looper, so it has to run before the stopped
        // service can be read.
        ShadowLooper.idleMainLooper();
        Intent stopped = shadowOf(app()).getNextStoppedService();
        assertEquals(PlacedService.class.getName(), stopped.getComponent().getClassName());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // The repeating alarm uses the upload limit checked right after create as its interval.
        assertEquals(3 * 60 * 60 * 1000L, alarms.peekNextScheduledAlarm().interval);

        service.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void startCommandRestartsTrackingOnlyAfter65Minutes() {
        PlacedService service = Robolectric.buildService(PlacedService.class).create().get();
        idleEventQueue();
        // count() re-reads storage on every call, so it sees later sessions; here it starts at
        // one, from the session that create opened.
        ClientStarts starts = new ClientStarts();

        // Sixty minutes is under the 65-minute threshold, so this start command adds no
        // START_SESSION.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(60));
        service.onStartCommand(new Intent(), 0, 1);
        idleEventQueue();
        assertEquals(1, starts.count());

        // 60 + 6 = 66 minutes passes the threshold, so the second start command opens a second
        // session.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        service.onStartCommand(new Intent(), 0, 2);
        idleEventQueue();
        assertEquals(2, starts.count());
        assertTrue(agent().isSessionActive());
    }

    @Test
    public void destroyEndsTheSessionAndReleasesTheLock() {
        ServiceController<PlacedService> service = Robolectric.buildService(PlacedService.class).create();
        idleEventQueue();
        service.destroy();
        idleEventQueue();
        // The last stored event must be END_SESSION, which shows that destroy closed the session.
        assertEquals("END_SESSION", storedEventNames().get(storedEventNames().size() - 1));
        assertFalse(agent().isSessionActive());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** Counts the stored START_SESSION events. */
    private static final class ClientStarts {
        /**
         * Counts every START_SESSION in storage from the first event onward, not only those added
         * since the object was made.
         */
        int count() {
            int count = 0;
            for (String name : storedEventNames()) {
                if (name.equals("START_SESSION")) {
                    count++;
                }
            }
            return count;
        }
    }
}
