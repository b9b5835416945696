package com.almeren.client.android;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The device's advertising id from Google Play services. Blocks, so not for the main thread; throws
 * when Play services are missing or fail.
 */
final class AdvertisingId {
	private AdvertisingId() {
	}

	static String getAdvertisingId(Context context) throws Exception {
		return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
	}
}
