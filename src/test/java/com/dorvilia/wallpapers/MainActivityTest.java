/*
 * Robolectric tests for MainActivity, the single-image viewer, which is opened with an intent
 * carrying a Category and an "index" extra. The tests check the index label, that the banner
 * AdView was given a request, and that set-wallpaper opens ShareActivity only once the image has
 * loaded. They also check that next, back and random wrap over the indexes 0 to the category's
 * count, and how width is scaled from height.
 */
package com.dorvilia.wallpapers;

import static com.dorvilia.wallpapers.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.jsibbold.zoomage.ZoomageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Builds the activity from AppTestSupport's category intent plus the index, then runs it
     * through setup and makes it visible, so views are attached and clicks reach their listeners.
     */
    private static MainActivity open(Category category, int index) {
        return Robolectric.buildActivity(MainActivity.class,
                AppTestSupport.withCategory(category).putExtra("index", index)).setup().visible().get();
    }

    private static String label(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.textViewIndex)).getText().toString();
    }

    @Test
    public void viewerShowsTheImageAtTheIndexAndOpensShareOnceReady() {
        // A base URL that points at no file, so the image can never load.
        MainActivity missing = open(new Category("Missing", "file:///nowhere/", 4), 2);
        // The condition never holds, so this only gives the failing load its full wait before the
        // click.
        waitFor(() -> false);
        missing.findViewById(R.id.buttonSetWallpaper).performClick();
        // Without a loaded image, the set-wallpaper click starts nothing.
        assertNull(shadowOf(missing).getNextStartedActivity());

        MainActivity activity = open(AppTestSupport.category("Viewer", 4), 2);
        assertEquals("2", label(activity));
        // BaseAdView.loadAd only stores the request in its private field, so a non-null field
        // shows the activity called loadAd on the banner.
        assertNotNull(ReflectionHelpers.getField(activity.findViewById(R.id.adView), "request"));

        ZoomageView image = activity.findViewById(R.id.imageViewWallpaper);
        assertTrue(waitFor(() -> image.getDrawable() != null));

        activity.findViewById(R.id.buttonSetWallpaper).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // ShareActivity gets the same index and category the viewer was opened with.
        assertEquals(2, share.getIntExtra("index", -1));
        assertEquals("Viewer", ((Category) share.getSerializableExtra("category")).getCategoryName());
    }

    @Test
    public void reopeningAnImageInMemoryShowsItWithTheWidthFromTheHeight() {
        Category category = AppTestSupport.category("Reopen", 1);
        ZoomageView first = open(category, 1).findViewById(R.id.imageViewWallpaper);
        assertTrue(waitFor(() -> first.getDrawable() != null));

        ZoomageView image = open(category, 1).findViewById(R.id.imageViewWallpaper);
        assertTrue(waitFor(() -> image.getDrawable() != null));
        assertTrue(image.getHeight() > 0);
        // Integer arithmetic: the width is height times IMAGE_WIDTH divided by IMAGE_HEIGHT,
        // truncated.
        assertEquals(image.getHeight() * AppTestSupport.IMAGE_WIDTH / AppTestSupport.IMAGE_HEIGHT, image.getLayoutParams().width);
    }

    @Test
    public void nextAndBackWrapAtBothEndsAndRandomStaysInTheList() {
        // A count of 4 gives indexes 0 to 4, so opening at 4 starts on the last image.
        MainActivity activity = open(AppTestSupport.category("Wrap", 4), 4);
        // Next from the last index wraps to 0, and back from 0 wraps to 4.
        activity.findViewById(R.id.buttonNext).performClick();
        assertEquals("0", label(activity));
        activity.findViewById(R.id.buttonBack).performClick();
        assertEquals("4", label(activity));
        activity.findViewById(R.id.buttonBack).performClick();
        assertEquals("3", label(activity));

        Set<String> seen = new HashSet<>();
        // 200 random clicks over five indexes should reach each of them and nothing outside 0 to
        // 4.
        for (int i = 0; i < 200; i++) {
            activity.findViewById(R.id.buttonRandom).performClick();
            seen.add(label(activity));
        }
        assertEquals(Set.of("0", "1", "2", "3", "4"), seen);
    }

    @Test
    public void widthFollowsTheHeightTruncated() {
        MainActivity activity = open(AppTestSupport.category("Width", 0), 0);
        // The result is the new height times width over height: 1600 × 1080 / 1920 = 900.
        assertEquals(900.0, activity.calculateNewWidthOnTheBasisOfHeight(1080, 1920, 1600), 0);
        // 1600 × 1000 / 1500 = 1066.67, which the method truncates to 1066 rather than rounding to
        // 1067.
        assertEquals(1066.0, activity.calculateNewWidthOnTheBasisOfHeight(1000, 1500, 1600), 0);
    }
}
