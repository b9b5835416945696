/*
 * Robolectric tests for QuotesListActivity, the paged two-column thumbnail grid of a category.
 * Pages hold 25 images, labelled with 1-based bounds. Back is hidden on the first page and next on
 * the last, and tapping a row opens MainActivity with the image's absolute index. Native ads from
 * the static MyApp.admobNativeAds list become full-width rows at positions 10 and 20. Each page
 * gets its ads only once, and a destroyed screen takes none.
 */
package com.dorvilia.wallpapers;

import static com.dorvilia.wallpapers.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class QuotesListActivityTest {

    @After
    public void tearDown() {
        // The ad list is static, so an ad added by one test would still be there for the next.
        MyApp.admobNativeAds.clear();
    }

    private static QuotesListActivity open(Category category) {
        return Robolectric.buildActivity(QuotesListActivity.class, AppTestSupport.withCategory(category)).setup().visible().get();
    }

    private static String pageLabel(QuotesListActivity activity) {
        return ((TextView) activity.findViewById(R.id.textViewQuotesListIndex)).getText().toString();
    }

    private static int visibility(QuotesListActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Sends a real down and up at the row's centre, so the tap goes through the recycler's own
     * touch handling. The row's left and top are already in recycler coordinates because it is a
     * direct child. Idling the main looper then runs any handler the tap posted.
     */
    private static void tap(RecyclerView recycler, View row) {
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * A minimal native ad with fixed texts and a solid ColorDrawable icon, so every ad view the
     * adapter fills has something to show.
     */
    private static UnifiedNativeAd nativeAd() {
        return new UnifiedNativeAd() {
            public String getHeadline() {
                return "Ad headline";
            }

            public String getBody() {
                return "Ad body";
            }

            public String getCallToAction() {
                return "Install";
            }

            public NativeAd.Image getIcon() {
                return new NativeAd.Image() {
                    public Drawable getDrawable() {
                        return new ColorDrawable(0xff2196f3);
                    }
                };
            }
        };
    }

    /**
     * Counts the entries flagged as ads in the activity's displayArrayList, whether or not they
     * are on screen.
     */
    private static int adRows(QuotesListActivity activity) {
        int ads = 0;
        for (QuotesListActivity.FeedItem item : activity.displayArrayList) {
            if (item.getIsAD()) {
                ads++;
            }
        }
        return ads;
    }

    @Test
    public void galleryPagesThumbnailsAndOpensTheViewerOnceAfterPaging() {
        // A count of 96 means indexes 0 to 96, 97 images in all, split into pages 1-25, 26-50,
        // 51-75 and 76-97.
        QuotesListActivity activity = open(AppTestSupport.category("Beach Wallpapers", 96));
        assertEquals("Beach Wallpapers", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("1 - 25", pageLabel(activity));
        assertEquals(View.GONE, visibility(activity, R.id.buttonBack));
        RecyclerView recycler = activity.findViewById(R.id.recycler_view);
        // No ads are queued, so the first page holds exactly 25 image rows.
        assertEquals(25, recycler.getAdapter().getItemCount());
        ImageView thumbnail = recycler.getChildAt(0).findViewById(R.id.thumbnail);
        assertTrue(waitFor(() -> thumbnail.getDrawable() != null));
        View progress = recycler.getChildAt(0).findViewById(R.id.progress_circular);
        // Each row's progress indicator is hidden once its thumbnail has loaded.
        assertTrue(waitFor(() -> progress.getVisibility() == View.GONE));

        activity.findViewById(R.id.buttonNext).performClick();
        // Lets the new page be bound and laid out before its children are read.
        ShadowLooper.idleMainLooper();
        assertEquals("26 - 50", pageLabel(activity));
        assertEquals(View.VISIBLE, visibility(activity, R.id.buttonBack));
        View row = recycler.getChildAt(1);
        // Page two starts at index 25, so its second row is index 26. The row title shows the
        // 0-based index, while the page label is 1-based.
        assertEquals("26", ((TextView) row.findViewById(R.id.title)).getText().toString());
        tap(recycler, row);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(26, viewer.getIntExtra("index", -1));
        assertEquals("Beach Wallpapers", ((Category) viewer.getSerializableExtra("category")).getCategoryName());
        // One tap must launch the viewer exactly once.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.buttonNext).performClick();
        activity.findViewById(R.id.buttonNext).performClick();
        // The last page holds indexes 75 to 96, shown as 76 - 97, and has no next page.
        assertEquals("76 - 97", pageLabel(activity));
        assertEquals(View.GONE, visibility(activity, R.id.buttonNext));
        activity.findViewById(R.id.buttonBack).performClick();
        assertEquals("51 - 75", pageLabel(activity));
        assertEquals(View.VISIBLE, visibility(activity, R.id.buttonNext));

        MenuItem home = new RoboMenuItem(android.R.id.home);
        // The toolbar's home item finishes the screen.
        activity.onOptionsItemSelected(home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPageEndingOnTheLastImageHidesNext() {
        // A count of 49 gives 50 images, so page two ends exactly on the last one and next must be
        // hidden.
        QuotesListActivity activity = open(AppTestSupport.category("Fifty", 49));
        activity.findViewById(R.id.buttonNext).performClick();
        assertEquals("26 - 50", pageLabel(activity));
        assertEquals(View.GONE, visibility(activity, R.id.buttonNext));

        // A count of 9 gives 10 images, which fit in one page, so both buttons are hidden.
        QuotesListActivity short_ = open(AppTestSupport.category("Short", 9));
        assertEquals("1 - 10", pageLabel(short_));
        assertEquals(View.GONE, visibility(short_, R.id.buttonNext));
        assertEquals(View.GONE, visibility(short_, R.id.buttonBack));
    }

    @Test
    public void nativeAdsGoInAt10And20AcrossBothColumns() {
        MyApp.admobNativeAds.add(nativeAd());
        // A count of 30 gives 31 images, so the first page is a full 25.
        QuotesListActivity activity = open(AppTestSupport.category("Ads", 30));
        // Advances the main looper clock so any delayed work that inserts the ads gets to run.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        RecyclerView recycler = activity.findViewById(R.id.recycler_view);
        // 25 images plus two ad rows; the single queued ad fills both slots.
        assertEquals(27, recycler.getAdapter().getItemCount());
        GridLayoutManager grid = (GridLayoutManager) recycler.getLayoutManager();
        // An ad row spans both grid columns, while an image row such as position 11 spans one.
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(10));
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(20));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(11));

        // Scrolls so that position 10 is laid out and can be found by the layout manager.
        recycler.scrollToPosition(10);
        ShadowLooper.idleMainLooper();
        View adRow = grid.findViewByPosition(10);
        assertEquals("Ad headline", ((TextView) adRow.findViewById(R.id.ad_headline)).getText().toString());
        assertEquals("Install", ((TextView) adRow.findViewById(R.id.ad_call_to_action)).getText().toString());
        assertEquals(View.VISIBLE, adRow.findViewById(R.id.ad_icon).getVisibility());
        tap(recycler, adRow);
        // Tapping an ad row opens no viewer.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aPageGetsItsAdsOnceAndAClosedScreenStopsWaitingForThem() {
        MyApp.admobNativeAds.add(nativeAd());
        // A count of 59 gives 60 images, so page two is a full 25 and has room for both ad slots.
        Category category = AppTestSupport.category("Paged ads", 59);
        QuotesListActivity activity = open(category);
        activity.findViewById(R.id.buttonNext).performClick();
        // Two seconds of idling after the page change still leaves exactly two ad rows, so the
        // page is not filled again.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(2, adRows(activity));

        // The second screen starts with no ads available, and is destroyed before one arrives.
        MyApp.admobNativeAds.clear();
        ActivityController<QuotesListActivity> closed = Robolectric.buildActivity(QuotesListActivity.class,
                AppTestSupport.withCategory(category)).setup();
        closed.pause().stop().destroy();
        MyApp.admobNativeAds.add(nativeAd());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // An ad queued after destroy must never reach the closed screen.
        assertEquals(0, adRows(closed.get()));
    }
}
