/*
 * Tests the categories screen. A row tap opens QuotesListActivity with the Category passed as an
 * extra. Rate prefers a market handler and falls back to the store web page. Share sends the store
 * link through a chooser, and more apps opens AppListActivity. AppRater prompts on returns from
 * the gallery once both a launch count and a day count in its "apprater" preferences are reached.
 * returnFromGallery is the step that advances the rater, and firstLaunchDaysAgo backdates its
 * first-launch date.
 */
package com.dorvilia.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CategoriesActivityTest {
    /**
     * The store web page for this build's application id, which both rate and share use.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID;

    private static CategoriesActivity open() {
        return Robolectric.buildActivity(CategoriesActivity.class).setup().get();
    }

    @Test
    public void aTapOnACategoryOpensItsGallery() {
        CategoriesActivity activity = open();
        ListView list = activity.findViewById(R.id.listview);
        // Position 9 is the tenth and last category, Winter Wallpapers, which has 141 images.
        android.view.View row = list.getAdapter().getView(9, null, list);
        assertNotNull(((ImageView) row.findViewById(R.id.imageView)).getDrawable());
        row.performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuotesListActivity.class.getName(), gallery.getComponent().getClassName());
        Category winter = (Category) gallery.getSerializableExtra("category");
        assertEquals("Winter Wallpapers", winter.getCategoryName());
        assertEquals(141, winter.getImagesArrayList().size());
    }

    @Test
    public void rateOpensTheStoreAppOrElseTheStorePage() {
        CategoriesActivity activity = open();
        // With activity checks on, starting an intent that nothing handles fails, so while only an
        // https handler exists, rate has to fall back to the web page.
        shadowOf(activity.getApplication()).checkActivities(true);
        handles(activity, "https", new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));
        activity.findViewById(R.id.buttonRateThisApp).performClick();
        assertEquals(STORE_PAGE, shadowOf(activity).getNextStartedActivity().getDataString());

        // Once a market handler exists, rate opens the market link instead.
        handles(activity, "market", new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity"));
        activity.findViewById(R.id.buttonRateThisApp).performClick();
        assertEquals("market://details?id=" + BuildConfig.APPLICATION_ID, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    private static void handles(Activity activity, String scheme, ComponentName handler) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme(scheme);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(handler);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(handler, filter);
    }

    @Test
    public void shareSendsTheStoreLinkAsText() {
        CategoriesActivity activity = open();
        activity.findViewById(R.id.buttonShareWithFriends).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(STORE_PAGE, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void moreAppsOpensTheListOfApps() {
        CategoriesActivity activity = open();
        activity.findViewById(R.id.buttonMoreApps).performClick();
        assertEquals(AppListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static void returnFromGallery(CategoriesActivity activity) {
        // Reset so that the latest dialog can only be one shown during this return.
        ShadowAlertDialog.reset();
        Intent gallery = new Intent(activity, QuotesListActivity.class);
        activity.startActivityForResult(gallery, 1);
        // Delivering a cancelled result from the gallery is what lets the rater count a launch in
        // these tests.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
    }

    /** Moves the rater's first launch into the past, as if that many days had gone by. */
    private static void firstLaunchDaysAgo(Activity activity, int days) {
        // Writes date_firstlaunch straight into the rater's preferences, backdated by the given
        // days.
        activity.getSharedPreferences("apprater", Activity.MODE_PRIVATE).edit()
                .putLong("date_firstlaunch", System.currentTimeMillis() - Duration.ofDays(days).toMillis()).commit();
    }

    private static AlertDialog rateDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog was shown or the last one is already dismissed.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void theRaterAsksOnceLaunchesAndDaysAreReachedAndNeverAfterNoThanks() {
        CategoriesActivity activity = open();
        // LAUNCHES_UNTIL_PROMPT − 1 returns stay below the launch count, so no dialog appears.
        for (int i = 1; i < AppRater.LAUNCHES_UNTIL_PROMPT; i++) {
            returnFromGallery(activity);
            assertNull(rateDialog());
        }
        // This return reaches the launch count, but the first launch is still today, so no prompt.
        returnFromGallery(activity);
        assertNull("enough launches, too few days", rateDialog());

        // Backdating by DAYS_UNTIL_PROMPT satisfies the day rule as well, so the next return
        // prompts.
        firstLaunchDaysAgo(activity, AppRater.DAYS_UNTIL_PROMPT);
        returnFromGallery(activity);
        assertNotNull(rateDialog());
        // The neutral button defers the prompt, and the next return asks again.
        rateDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        returnFromGallery(activity);
        AlertDialog again = rateDialog();
        assertNotNull("later asks again", again);

        // The negative button turns the prompt off, and no later return shows it.
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(again.isShowing());
        returnFromGallery(activity);
        assertNull(rateDialog());
    }

    @Test
    public void rateInTheRaterOpensTheStoreAndStopsAsking() {
        CategoriesActivity activity = open();
        for (int i = 0; i < AppRater.LAUNCHES_UNTIL_PROMPT; i++) {
            returnFromGallery(activity);
            // Rewritten after each return so the backdated date holds whatever the rater stores
            // during a launch.
            firstLaunchDaysAgo(activity, AppRater.DAYS_UNTIL_PROMPT);
        }
        returnFromGallery(activity);
        rateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Only the ending is checked, so either the market link or the web page passes.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("details?id=" + BuildConfig.APPLICATION_ID));
        returnFromGallery(activity);
        assertNull(rateDialog());
    }
}
