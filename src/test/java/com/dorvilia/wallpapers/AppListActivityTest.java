/*
 * Tests the list of other apps: it shows four entries, each with a title and an icon, and a status
 * that reads "Installed on your Device" only for packages found on the device. A tap launches an
 * installed app or opens its store page. install() adds fake packages to Robolectric's package
 * manager.
 */
package com.dorvilia.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {

    /** Installs a package with a launcher activity. */
    private static void install(PackageManager packageManager, String packageName) {
        // Adds the package plus a ".Main" activity with a MAIN/LAUNCHER filter, so a launcher
        // query for that package resolves to it.
        ShadowPackageManager shadow = shadowOf(packageManager);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadow.installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        shadow.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadow.addIntentFilterForActivity(launcher, filter);
    }

    private static View row(ListView list, int position) {
        // A null convert view makes the adapter build a fresh row each time, so each call reflects
        // the installed packages at that moment.
        return list.getAdapter().getView(position, null, list);
    }

    private static String status(View row) {
        return ((TextView) row.findViewById(R.id.textViewStatus)).getText().toString();
    }

    @Test
    public void moreAppsListsFourAppsAndLaunchesOrOffersThem() {
        AppListActivity activity = Robolectric.buildActivity(AppListActivity.class).setup().get();
        // Installs after setup; the status still shows because rows are only built later, by
        // getView.
        install(activity.getPackageManager(), "com.dorvilia.glitterwallpapers");
        install(activity.getPackageManager(), "com.dorvilia.glitterlifequotes");
        ListView list = activity.findViewById(R.id.mylistView);
        assertEquals(4, list.getCount());
        String[] titles = {"Glitter Wallpapers", "Glitter Life Quotes Wallpapers", "Deep Life Quotes", "Girly Wallpapers"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ((TextView) row(list, i).findViewById(R.id.textViewTitle)).getText().toString());
            assertNotNull(((BitmapDrawable) ((ImageView) row(list, i).findViewById(R.id.iconImageView)).getDrawable()).getBitmap());
        }
        // Row 0 shows no status even though its title's app was installed here; only row 1 shows
        // the installed text.
        assertEquals("", status(row(list, 0)));
        assertEquals("Installed on your Device", status(row(list, 1)));
        assertEquals("", status(row(list, 2)));

        // Row 1's package is installed, so a tap starts that package's launcher activity.
        row(list, 1).performClick();
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.dorvilia.glitterlifequotes", launch.getComponent().getPackageName());

        row(list, 2).performClick();
        // Row 2's package is not installed, so a tap opens its market details link.
        assertEquals("market://details?id=com.appthink.deeplifequotes", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
