/*
 * Tests PowerMonitor's two readings of the battery state held in the sticky ACTION_BATTERY_CHANGED
 * broadcast: isPluggedIn follows EXTRA_PLUGGED, and isCharging follows EXTRA_STATUS, where FULL
 * counts as charging and NOT_CHARGING does not, even while plugged in.
 */
package com.almeren.client.android.persistent;

import static com.almeren.client.android.SdkTestSupport.app;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PowerMonitorTest {

    /**
     * A sticky broadcast replaces the last one with the same action, so each call sets the state
     * that the next checks read.
     */
    private static void battery(int plugged, int status) {
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_STATUS, status));
    }

    @Test
    public void powerComesFromThePlugOrACharge() {
        // Before any battery broadcast has been sent, both readings are false.
        assertFalse(PowerMonitor.isPluggedIn(app()) || PowerMonitor.isCharging(app()));
        battery(BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_NOT_CHARGING);
        assertTrue(PowerMonitor.isPluggedIn(app()));
        assertFalse(PowerMonitor.isCharging(app()));
        // A plug value of 0 means unplugged, yet a FULL status still reads as charging.
        battery(0, BatteryManager.BATTERY_STATUS_FULL);
        assertFalse(PowerMonitor.isPluggedIn(app()));
        assertTrue(PowerMonitor.isCharging(app()));
        battery(0, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertFalse(PowerMonitor.isPluggedIn(app()) || PowerMonitor.isCharging(app()));
    }
}
