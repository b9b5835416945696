/*
 * Tests the agent's session rules and panel registration against the SDK's own database, driving
 * its event thread by hand. Each test starts from restartProcess, calls the agent, then runs
 * idleEventQueue so queued work is written before storedEvents reads it; sessions are told apart
 * by the "sek" field and counted through START_SESSION and END_SESSION events. Registration tests
 * talk to the panel server that SdkTestSupport launches.
 */
package com.almeren.client.android;

import static com.almeren.client.android.SdkTestSupport.app;
import static com.almeren.client.android.SdkTestSupport.idleEventQueue;
import static com.almeren.client.android.SdkTestSupport.storedEventNames;
import static com.almeren.client.android.SdkTestSupport.storedEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.almeren.client.android.persistent.JsonHttpClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** The session and registration rules that the agent rests on. */
@RunWith(RobolectricTestRunner.class)
public class EventHandlerTest {

    @Before
    public void setUp() {
        // Clears the singletons and config so each test gets a new agent with default timeouts and
        // the panel address.
        SdkTestSupport.restartProcess();
    }

    private static JSONObject last(List<JSONObject> events) {
        return events.get(events.size() - 1);
    }

    private static int count(String name) {
        return Collections.frequency(storedEventNames(), name);
    }

    @Test
    public void aSessionEndedWithinThePingTimeoutResumesLaterOnesStartAnew() {
        AnalyticsAgent agent = AnalyticsAgent.getInstance(app(), "app-key");
        agent.start();
        idleEventQueue();
        String first = storedEvents().get(0).optString("sek");
        agent.stop();
        idleEventQueue();

        // Stop, then 30 seconds of clock time: start must resume the same session, so no second
        // START_SESSION is stored and new events reuse the first key.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        agent.start();
        idleEventQueue();
        assertTrue(agent.isSessionActive());
        assertEquals(1, count("START_SESSION"));
        agent.logSystemEvent("after_resume", null);
        idleEventQueue();
        assertEquals(first, last(storedEvents()).optString("sek"));

        agent.stop();
        idleEventQueue();
        // One second more than the resume case, so the cutoff lies between 30 and 31 seconds; this
        // start opens a new session with a new key.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        agent.start();
        idleEventQueue();
        assertEquals(2, count("START_SESSION"));
        assertNotEquals(first, last(storedEvents()).optString("sek"));
    }

    @Test
    public void aStopRightAfterAStartEndsTheSessionThatStartBegins() {
        AnalyticsAgent agent = AnalyticsAgent.getInstance(app(), "app-key");
        // Pausing the event looper holds back what start and stop post; one idle then runs both in
        // call order, and the stop must still end the session that start opened.
        shadowOf(agent.eventSession.getQueue().getHandler().getLooper()).pause();
        agent.start();
        agent.stop();
        idleEventQueue();
        assertEquals(1, count("START_SESSION"));
        assertEquals(1, count("END_SESSION"));
        assertFalse(agent.isSessionActive());
    }

    @Test
    public void outsideASessionEventsGetPlaceholderIdsUnlessAForcedCustomEventOpensOne() {
        AnalyticsAgent agent = AnalyticsAgent.getInstance(app(), "app-key");
        EventHandler handler = agent.eventSession;
        // Neither call opens a session, yet both are stored, which is why indexes 0 and 1 exist
        // below.
        handler.logEvent(EventHandler.EventType.CUSTOM_EVENT, "unforced", null, false);
        handler.logEvent(EventHandler.EventType.SYSTEM_EVENT, "forced_system", null, true);
        idleEventQueue();
        assertEquals("NON-SESSION-SYSTEM-EVENT", storedEvents().get(0).optString("sek"));
        assertEquals("NON-SESSION-SYSTEM-EVENT", storedEvents().get(1).optString("pvk"));
        assertFalse(agent.isSessionActive());

        // A forced custom event is what opens a session: START_SESSION lands at index 2, before
        // the event itself, and both share one session key.
        handler.logEvent(EventHandler.EventType.CUSTOM_EVENT, "forced_custom", null, true);
        idleEventQueue();
        List<JSONObject> events = storedEvents();
        assertEquals("START_SESSION", events.get(2).optString("event_type"));
        assertEquals("00000000-0000-0000-0000-000000000000", events.get(2).optString("pvk"));
        assertEquals("forced_custom", last(events).optString("event_type"));
        assertEquals(events.get(2).optString("sek"), last(events).optString("sek"));
        assertTrue(agent.isSessionActive());
    }

    private static boolean hasActiveSurvey(AnalyticsAgent agent) {
        // Queries the panel's user info with the credentials the agent holds, isInitialized as the
        // first and getPanelUserId as the second, and reads hasActiveSurvey.
        JSONObject info = new JsonHttpClient().setCredentials(agent.isInitialized(), agent.getPanelUserId())
                .fetchJson(SdkTestSupport.panelUrl() + "/api/v2/user/me/info");
        return info.optBoolean("hasActiveSurvey");
    }

    @Test
    public void registrationComesFirstThenRepeatsForAChangedAppKey() {
        AnalyticsAgent agent = AnalyticsAgent.getInstance(app(), "plain-app");
        agent.start();
        idleEventQueue();
        assertTrue(SdkTestSupport.isRegistered());
        assertFalse(hasActiveSurvey(agent));

        // A new process with a different key: the stored registration no longer counts until start
        // registers again.
        SdkTestSupport.restartProcess();
        AnalyticsAgent changed = AnalyticsAgent.getInstance(app(), SdkTestSupport.SURVEY_APP_KEY);
        assertFalse(SdkTestSupport.isRegistered());
        changed.start();
        idleEventQueue();
        assertTrue(SdkTestSupport.isRegistered());
        // Only the key the panel server was launched with, SURVEY_APP_KEY, is expected to yield an
        // active survey.
        assertTrue(hasActiveSurvey(changed));
    }

    @Test
    public void aFailedRegistrationIsTriedAgainAtTheNextStart() {
        // Points registration at an address it cannot reach; the next test's restartProcess sets
        // the panel URL back.
        System.setProperty("placed.api.url", "http://127.0.0.1:1");
        AnalyticsAgent agent = AnalyticsAgent.getInstance(app(), "app-key");
        agent.start();
        idleEventQueue();
        assertFalse(SdkTestSupport.isRegistered());
        // A failed registration does not hold back the session; START_SESSION is still stored.
        assertEquals(1, count("START_SESSION"));

        System.setProperty("placed.api.url", SdkTestSupport.panelUrl());
        agent.stop();
        agent.start();
        idleEventQueue();
        assertTrue(SdkTestSupport.isRegistered());
    }

    @Test
    public void geometryHoldsTheContiguousUnitedStatesOnly() {
        // Each pair is latitude then longitude, and the assertion message prints the failing pair;
        // 51.5,-0.1 is the outside point the agent tests reuse.
        double[][] inside = {{47.6, -122.3}, {40.7, -74.0 + 0.5}, {25.8, -80.3}, {39.7, -105.0}, {32.8, -96.8}};
        double[][] outside = {{43.7, -79.4}, {51.5, -0.1}, {61.2, -149.9}, {21.3, -157.9}, {19.4, -99.1}};
        for (double[] point : inside) {
            SdkTestSupport.grantLocation(point[0], point[1]);
            assertTrue(point[0] + "," + point[1], GeometryChecker.isLastKnownLocationInGeometry(app()));
        }
        for (double[] point : outside) {
            SdkTestSupport.grantLocation(point[0], point[1]);
            assertFalse(point[0] + "," + point[1], GeometryChecker.isLastKnownLocationInGeometry(app()));
        }
    }
}
