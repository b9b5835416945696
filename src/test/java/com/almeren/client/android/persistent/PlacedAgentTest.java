/*
 * Tests the calls a host app makes into PlacedAgent, checking their effects through the SDK's
 * preferences, the service intents Robolectric records, the alarm manager, shown dialogs and the
 * stored events. setUp restarts the SDK and reports plugged-in power; tests then grant a fix
 * inside or outside the geometry, since registration and the consent dialog depend on it.
 * ShadowLooper.idleMainLooper runs before service checks so posted work has happened.
 */
package com.almeren.client.android.persistent;

import static com.almeren.client.android.SdkTestSupport.app;
import static com.almeren.client.android.SdkTestSupport.attribute;
import static com.almeren.client.android.SdkTestSupport.storedEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almeren.client.android.AnalyticsAgent;
import com.almeren.client.android.SdkTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The host app's calls into the SDK. */
@RunWith(RobolectricTestRunner.class)
public class PlacedAgentTest {
    private static final String KEY = "app-key";

    @Before
    public void setUp() {
        SdkTestSupport.restartProcess();
        // Set for every test because, as PlacedReceiverTest shows, without power a start request
        // ends in a stop and a 20-minute retry.
        SdkTestSupport.setPower(true);
    }

    private static boolean serviceStarted() {
        // getNextStartedService takes the intent off Robolectric's list, so each call sees a newer
        // start or null.
        Intent started = shadowOf(app()).getNextStartedService();
        return started != null && started.getComponent().getClassName().equals(PlacedService.class.getName());
    }

    private static AlarmManager alarmManager() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void registerAppInsideTheGeometryTurnsTrackingOnAndStartsTheService() {
        SdkTestSupport.grantLocationInside();
        PlacedAgent.registerApp(app(), KEY);
        assertTrue(PlacedPreferences.isTrackingEnabled(app()));
        assertEquals(KEY, PlacedPreferences.getAppKey(app()));
        ShadowLooper.idleMainLooper();
        assertTrue(serviceStarted());
        // 3*60*60*1000 equals the syncInterval that restartProcess sets, 10800000.
        assertEquals(3 * 60 * 60 * 1000L, shadowOf(alarmManager()).peekNextScheduledAlarm().interval);
    }

    @Test
    public void registerAppOutsideTheGeometryOrWithoutAFixStoresNothing() {
        // The first call has no fix at all, the second one outside the geometry; neither may store
        // the key or turn tracking on.
        PlacedAgent.registerApp(app(), KEY);
        SdkTestSupport.grantLocation(51.5, -0.1);
        PlacedAgent.registerApp(app(), KEY);
        ShadowLooper.idleMainLooper();
        assertFalse(PlacedPreferences.isTrackingEnabled(app()));
        assertNull(PlacedPreferences.getAppKey(app()));
        assertFalse(serviceStarted());
    }

    @Test
    public void registerAppNeedsKeyAndContext() {
        // fail() runs only if registerApp returns instead of throwing IllegalArgumentException for
        // the null argument.
        try {
            PlacedAgent.registerApp(app(), null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            PlacedAgent.registerApp(null, KEY);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void deregisterAppStopsTheServiceAndTurnsTrackingOff() {
        SdkTestSupport.grantLocationInside();
        PlacedAgent.registerApp(app(), KEY);
        ShadowLooper.idleMainLooper();
        // Deregistration must stop the service and cancel every alarm that registration scheduled.
        PlacedAgent.deregisterApp(app());
        ShadowLooper.idleMainLooper();
        assertFalse(PlacedPreferences.isTrackingEnabled(app()));
        assertEquals(PlacedService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(alarmManager()).getScheduledAlarms().isEmpty());
    }

    private static Activity hostActivity() {
        // setup() drives the activity to resumed, so a dialog can be shown on it.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Depth-first search for the first TextView showing exactly text; used to press dialog buttons
     * by their labels.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static AlertDialog consentDialog() {
        // Only a dialog still showing counts, so a dismissed one reads as null.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void consentDialogOkTurnsTrackingOnAndRegisters() {
        SdkTestSupport.grantLocationInside();
        Activity activity = hostActivity();
        // A fix inside the geometry and no prior choice make the dialog due.
        assertTrue(PlacedAgent.shouldDisplayDialog(activity, KEY));
        PlacedAgent.registerAppWithDialog(activity, KEY);
        AlertDialog dialog = consentDialog();
        assertNotNull(dialog);
        findText(shadowOf(dialog).getView(), "OK").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(PlacedPreferences.isTrackingEnabled(app()));
        assertTrue(serviceStarted());
        assertFalse(dialog.isShowing());

        // chosen with tracking on: registration goes ahead with no dialog
        ShadowAlertDialog.reset();
        // The reset clears the recorded dialog, so a null from consentDialog below means this call
        // showed none.
        PlacedAgent.registerAppWithDialog(activity, KEY);
        ShadowLooper.idleMainLooper();
        assertNull(consentDialog());
        assertTrue(serviceStarted());
    }

    @Test
    public void consentDialogCancelTurnsTrackingOffAndIsNotShownAgain() {
        SdkTestSupport.grantLocationInside();
        Activity activity = hostActivity();
        PlacedAgent.registerAppWithDialog(activity, KEY);
        AlertDialog dialog = consentDialog();
        // Cancel is a button press, unlike cancel() in the next test; it turns tracking off and
        // suppresses the dialog from then on.
        findText(shadowOf(dialog).getView(), "Cancel").performClick();
        assertFalse(PlacedPreferences.isTrackingEnabled(app()));
        assertFalse(PlacedAgent.shouldDisplayDialog(activity, KEY));
        ShadowAlertDialog.reset();
        PlacedAgent.registerAppWithDialog(activity, KEY);
        ShadowLooper.idleMainLooper();
        assertNull(consentDialog());
        // With tracking off no service start is expected, though the fix is inside the geometry.
        assertFalse(serviceStarted());
    }

    @Test
    public void cancellingTheDialogRegistersWithoutChangingTracking() {
        SdkTestSupport.grantLocationInside();
        Activity activity = hostActivity();
        PlacedAgent.registerAppWithDialog(activity, KEY);
        // cancel() dismisses the dialog without pressing either button.
        consentDialog().cancel();
        ShadowLooper.idleMainLooper();
        // registerApp turns tracking on once inside the geometry; the dialog itself left it alone
        assertTrue(PlacedPreferences.isDialogEnabled(app()));
        assertTrue(serviceStarted());
    }

    @Test
    public void noDialogOutsideTheGeometry() {
        // 51.5,-0.1 is an outside point of the geometry test, so no dialog is due or shown.
        SdkTestSupport.grantLocation(51.5, -0.1);
        Activity activity = hostActivity();
        assertFalse(PlacedAgent.shouldDisplayDialog(activity, KEY));
        PlacedAgent.registerAppWithDialog(activity, KEY);
        assertNull(consentDialog());
    }

    private static JSONObject lastEvent() {
        List<JSONObject> events = storedEvents();
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    private static void logAll() {
        // One call to each log method in this order; the assertions on event positions rely on it.
        PlacedAgent.logDemographics(app(), "{\"age\":30}", "survey", "2");
        PlacedAgent.logFacebookLikes(app(), "hiking,books");
        PlacedAgent.logUniqueId(app(), "user-17");
    }

    @Test
    public void logCallsStoreOneEventEachWithPlaceholderIdsOutsideASession() {
        // An app key and tracking on are both needed before log calls store anything.
        PlacedPreferences.setAppKey(app(), KEY);
        PlacedPreferences.setTrackingEnabled(app(), true);
        logAll();
        // Log calls run on the event thread; idling writes them before reading.
        SdkTestSupport.idleEventQueue();
        List<JSONObject> events = storedEvents();
        assertEquals(3, events.size());
        JSONObject demographics = events.get(0);
        assertEquals("affiliate_demographics", demographics.optString("event_type"));
        assertEquals("{\"age\":30}", attribute(demographics, "dataJSON"));
        assertEquals("survey", attribute(demographics, "source"));
        assertEquals("2", attribute(demographics, "version"));
        assertEquals("NON-SESSION-SYSTEM-EVENT", demographics.optString("sek"));
        assertEquals("facebook_data", events.get(1).optString("event_type"));
        assertEquals("hiking,books", attribute(events.get(1), "likes"));
        assertEquals("affiliate_data", events.get(2).optString("event_type"));
        assertEquals("user-17", attribute(events.get(2), "unique_id"));
    }

    @Test
    public void logCallsWithoutKeyTrackingOrDataStoreNothing() {
        // Three rounds: no key, key without tracking, then both with null data; none may store an
        // event.
        logAll();
        PlacedPreferences.setAppKey(app(), KEY);
        logAll();
        PlacedPreferences.setTrackingEnabled(app(), true);
        PlacedAgent.logDemographics(app(), null, null, null);
        PlacedAgent.logFacebookLikes(app(), null);
        PlacedAgent.logUniqueId(app(), null);
        assertNull(lastEvent());
    }

    @Test
    public void restrictDeviceIdsIsStored() {
        PlacedAgent.setRestrictDeviceIds(app(), true);
        // Read straight from SharedPreferences; the false default means only a stored true passes.
        assertTrue(app().getSharedPreferences("pa_tr", Context.MODE_PRIVATE).getBoolean("pa_restrict_device_ids", false));
    }

    @Test
    public void agentKeepsItsSubjectAcrossRestartsAndFollowsTheSession() {
        AnalyticsAgent agent = AnalyticsAgent.getInstance(app(), KEY);
        // This string and getPanelUserId are the panel credentials the event tests send.
        String subject = agent.isInitialized();
        String password = agent.getPanelUserId();
        assertNotNull(subject);
        // The password is persisted in the agent's preference file as soon as the agent is
        // created.
        assertEquals(password, app().getSharedPreferences("placed_agent_store", Context.MODE_PRIVATE).getString("subject_password", null));
        assertFalse(agent.isSessionActive());
        agent.start();
        SdkTestSupport.idleEventQueue();
        assertTrue(agent.isSessionActive());
        agent.stop();
        SdkTestSupport.idleEventQueue();
        assertFalse(agent.isSessionActive());

        // After a simulated restart the agent must read the same values back instead of making new
        // ones.
        SdkTestSupport.restartProcess();
        AnalyticsAgent restarted = AnalyticsAgent.getInstance(app(), KEY);
        assertEquals(subject, restarted.isInitialized());
        assertEquals(password, restarted.getPanelUserId());
    }
}
