/*
 * Resolves the app's launcher intent to Splash, lets Splash forward to CategoriesActivity after
 * its delay, builds that screen from the forwarded intent, checks its list and prints the texts it
 * shows.
 */
package com.dorvilia.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** Starts the app as a launcher would and prints the screen it reaches (the README's start command). */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensSplashThenCategories() {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        // Exactly one launcher activity must exist in this package.
        assertEquals(1, found.size());
        assertEquals(Splash.class.getName(), found.get(0).activityInfo.name);

        Splash splash = Robolectric.buildActivity(Splash.class, launcher).setup().get();
        // Runs 900 ms of main-looper time; Splash has to start the next screen and finish within
        // that.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(CategoriesActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        CategoriesActivity categories = Robolectric.buildActivity(CategoriesActivity.class, next).setup().get();
        ListView list = categories.findViewById(R.id.listview);
        assertEquals(10, list.getCount());
        View beach = list.getAdapter().getView(1, null, list);
        assertEquals("Beach Wallpapers", ((TextView) beach.findViewById(R.id.textViewTitle)).getText().toString());
        // textViewC shows the category's image count, 97 for Beach.
        assertEquals("97", ((TextView) beach.findViewById(R.id.textViewC)).getText().toString());
        printScreen(categories);
    }

    private static void printScreen(Activity activity) {
        StringBuilder screen = new StringBuilder("Screen: " + activity.getClass().getSimpleName() + "\n");
        ListView list = activity.findViewById(R.id.listview);
        for (int i = 0; i < list.getCount(); i++) {
            // Each row's texts go on one line, indented by two spaces.
            collectTexts(list.getAdapter().getView(i, null, list), screen.append("  "));
            screen.append('\n');
        }
        // The root view covers the whole window; collectTexts skips the ListView, so rows are not
        // printed twice.
        collectTexts(activity.findViewById(R.id.buttonRateThisApp).getRootView(), screen.append("  Also on screen:"));
        System.out.println(screen);
    }

    private static void collectTexts(View view, StringBuilder out) {
        // Prints a TextView unless a ListView is its direct parent; it recurses into every
        // ViewGroup except ListViews, and other views add nothing.
        if (view instanceof TextView && !(view.getParent() instanceof ListView)) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ViewGroup && !(view instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
