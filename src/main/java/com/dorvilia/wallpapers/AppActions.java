package com.dorvilia.wallpapers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * The store actions of the categories screen.
 */
public final class AppActions {

	static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID;

	private AppActions() {
	}

	/**
	 * Opens the app's store page in the store app, or as a web page when no store app handles it.
	 */
	public static void rateThisApp(Activity activity) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID)));
		} catch (ActivityNotFoundException anfe) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE)));
		}
	}

	public static void shareAppWithFriends(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, STORE_PAGE);
		activity.startActivity(Intent.createChooser(intent, "Share with friends"));
	}
}
