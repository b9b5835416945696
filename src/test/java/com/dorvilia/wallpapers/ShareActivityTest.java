/*
 * Robolectric tests for ShareActivity, opened at index 1. Without the location permission it
 * requests it at start. Once the image loads, it is written to the cache as
 * images/shared_image.png and its content URI is stored in uri. After that, buttonStrech sets the
 * system wallpaper, buttonScreenLock starts a chooser around ACTION_ATTACH_DATA, and buttonShareAs
 * sends the PNG. Before the image is ready, none of these acts.
 */
package com.dorvilia.wallpapers;

import static com.dorvilia.wallpapers.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * Builds and sets up the activity without making it visible, which is enough for clicks and
     * started-activity checks.
     */
    private static ShareActivity open(Category category) {
        return Robolectric.buildActivity(ShareActivity.class,
                AppTestSupport.withCategory(category).putExtra("index", 1)).setup().get();
    }

    @Test
    public void shareScreenSetsHandsOnAndSharesTheLoadedImage() {
        ShareActivity activity = open(AppTestSupport.category("Share", 2));
        // No permission has been granted, so the first request at start is for fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // uri is only set once the image has been saved.
        assertTrue(waitFor(() -> activity.uri != null));
        File shared = new File(activity.getCacheDir(), "images/shared_image.png");
        assertTrue(shared.length() > 0);
        // The stored URI is a content URI under the app's authority for the cached file, not a
        // file path.
        assertEquals("content://com.dorvilia.wallpapers/images/shared_image.png", activity.uri.toString());

        activity.findViewById(R.id.buttonStrech).performClick();
        assertEquals("Wallpaper has been set successfully", ShadowToast.getTextOfLatestToast());
        // The wallpaper manager holds a system-wallpaper bitmap after the click.
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        activity.findViewById(R.id.buttonScreenLock).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The chooser wraps an attach-data intent carrying the same content URI.
        assertEquals(activity.uri, attach.getData());

        activity.findViewById(R.id.buttonShareAs).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(activity.uri, (Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void beforeTheImageIsReadyNothingIsSetOrShared() {
        // Granting the permission up front means the activity makes no request at start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A base URL with no file behind it, so uri is never set.
        ShareActivity activity = open(new Category("Missing", "file:///nowhere/", 2));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        activity.findViewById(R.id.buttonStrech).performClick();
        // Without an image, buttonStrech shows only the error toast.
        assertEquals("There is some error occured.Please try again", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.buttonScreenLock).performClick();
        activity.findViewById(R.id.buttonShareAs).performClick();
        // Neither of the other two buttons starts an activity while uri is still unset.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
