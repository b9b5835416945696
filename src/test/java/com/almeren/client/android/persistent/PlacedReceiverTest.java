/*
 * Tests PlacedReceiver.onReceive directly with hand-built intents, checking the service starts and
 * stops Robolectric records and the alarms in the shadow AlarmManager. setUp gives every test an
 * app key, tracking on and plugged-in power, so each test changes only the condition it is about.
 */
package com.almeren.client.android.persistent;

import static com.almeren.client.android.SdkTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.almeren.client.android.SdkTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PlacedReceiverTest {
    /**
     * Expected repeating interval after a normal start, 10800000 ms.
     */
    private static final long THREE_HOURS = 3 * 60 * 60 * 1000L;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        SdkTestSupport.restartProcess();
        SdkTestSupport.setPower(true);
        PlacedPreferences.setTrackingEnabled(app(), true);
        PlacedPreferences.setAppKey(app(), "app-key");
        alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    private void receive(Intent intent) {
        new PlacedReceiver().onReceive(app(), intent);
    }

    /**
     * Both helpers pop the next recorded intent, so a second call looks at a later start or stop.
     */
    private static boolean startedService() {
        Intent started = shadowOf(app()).getNextStartedService();
        return started != null && started.getComponent().getClassName().equals(PlacedService.class.getName());
    }

    private static boolean stoppedService() {
        Intent stopped = shadowOf(app()).getNextStoppedService();
        return stopped != null && stopped.getComponent().getClassName().equals(PlacedService.class.getName());
    }

    @Test
    public void bootAndPackageReplacedStartTheServiceWithTheRepeatingAlarm() {
        for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_PACKAGE_REPLACED}) {
            receive(new Intent(action));
            assertTrue(action, startedService());
            // getNextScheduledAlarm removes the alarm it returns, so the next pass checks the one
            // the second action scheduled.
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
            assertEquals(THREE_HOURS, alarm.interval);
            // The alarm's PendingIntent carries ACTION_START_SERVICE back to the receiver, which
            // the next test fires.
            assertEquals(PlacedReceiver.ACTION_START_SERVICE, shadowOf(alarm.operation).getSavedIntent().getAction());
        }
    }

    @Test
    public void theAlarmStartsTheServiceThroughTheManifestReceiver() {
        receive(new Intent(PlacedReceiver.ACTION_START_SERVICE));
        // Discards the start from the direct call, so the check below sees only the one the fired
        // alarm causes.
        shadowOf(app()).getNextStartedService();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // The fired alarm's broadcast is delivered on the main looper, hence the idle before
        // checking.
        ShadowLooper.idleMainLooper();
        assertTrue(startedService());
    }

    @Test
    public void withoutPowerTheServiceStopsAndRetriesIn20Minutes() {
        // On battery a start request becomes a stop, and the retry alarm uses 20*60*1000 = 1200000
        // ms.
        SdkTestSupport.setPower(false);
        receive(new Intent(PlacedReceiver.ACTION_START_SERVICE));
        assertTrue(stoppedService());
        assertNull(shadowOf(app()).getNextStartedService());
        assertEquals(20 * 60 * 1000L, alarms.peekNextScheduledAlarm().interval);
    }

    @Test
    public void stopActionOrTrackingOffStopsTheServiceAndCancelsTheAlarm() {
        receive(new Intent(PlacedReceiver.ACTION_START_SERVICE));
        // Stop after a start, then a start with tracking off: both must leave no service and no
        // alarm.
        receive(new Intent(PlacedReceiver.ACTION_STOP));
        assertTrue(stoppedService());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        receive(new Intent(PlacedReceiver.ACTION_START_SERVICE));
        PlacedPreferences.setTrackingEnabled(app(), false);
        receive(new Intent(PlacedReceiver.ACTION_START_SERVICE));
        assertTrue(stoppedService());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void withoutAKeyNothingHappens() {
        // Without an app key even ACTION_STOP does nothing.
        PlacedPreferences.setAppKey(app(), null);
        receive(new Intent(PlacedReceiver.ACTION_STOP));
        receive(new Intent(PlacedReceiver.ACTION_START_SERVICE));
        assertNull(shadowOf(app()).getNextStoppedService());
        assertNull(shadowOf(app()).getNextStartedService());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void anEsExtraSetsTheInterval() {
        // A long "es" extra replaces the default interval: 60000 instead of THREE_HOURS.
        receive(new Intent(PlacedReceiver.ACTION_START_SERVICE).putExtra("es", 60000L));
        assertEquals(60000L, alarms.peekNextScheduledAlarm().interval);
    }
}
