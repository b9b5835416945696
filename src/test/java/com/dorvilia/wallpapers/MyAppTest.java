/*
 * Robolectric creates the application before the test, and the AdLoader shown here always reports
 * no fill, error code 3. So MyApp logs that failure under its tag and leaves MyApp.admobNativeAds
 * empty.
 */
package com.dorvilia.wallpapers;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

    @Test
    public void startingTheAppAsksForNativeAdsWhichTheStandInNeverFills() {
        boolean asked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyApp")) {
            asked |= item.msg.equals("Native ads failed to load, error 3");
        }
        assertTrue(asked);
        assertTrue(MyApp.admobNativeAds.isEmpty());
    }
}
