/*
 * Checks two data forms: Place.fromJsonArray turns each array element into one Place, and
 * HashUtil.sha256Hex returns a digest as hex.
 */
package com.almeren.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The SDK's own data forms: places read from json and the hex of a hash. */
@RunWith(RobolectricTestRunner.class)
public class SdkDataTest {

    @Test
    public void everyJsonElementGivesAPlaceEvenAnEmptyOne() {
        List<Place> places = Place.fromJsonArray("[{\"name\":\"Mall\",\"latitude\":47.6},{}]");
        assertEquals(2, places.size());
        assertEquals("Mall", places.get(0).getName());
        assertEquals(47.6, places.get(0).getLatitude(), 0);
        // An empty object still yields a Place, whose name is null.
        assertNull(places.get(1).getName());
    }

    @Test
    public void aDigestStartingWithZeroKeepsItsLeadingZero() {
        // The expected 64 digits start with 0, so a per-byte format that dropped leading zeros
        // would fail here.
        assertEquals("0273c09cb19506cef31e081a953b673fc47622d687738b72b4a2b11229ccaa0b",
                HashUtil.sha256Hex("panelist-35"));
    }
}
