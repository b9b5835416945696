/*
 * At application start, asks the AdMob AdLoader for up to five native ads under the ad unit id
 * from the string resources, and appends each delivered ad to a static list that other classes
 * read; a failed load is only logged and leaves the list as it is.
 */
package com.dorvilia.wallpapers;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;

/**
 * Preloads the native ads that QuotesListActivity puts between its thumbnails.
 */
public class MyApp extends Application {

    private static final String TAG = "MyApp";
    private static final int NUMBER_OF_NATIVE_ADS = 5;

    /**
     * Gains one entry per delivered ad, so a reader can find fewer than NUMBER_OF_NATIVE_ADS
     * entries, or none while loading runs or after a failure.
     */
    public static ArrayList<UnifiedNativeAd> admobNativeAds = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        loadNativeAds();
    }

    private void loadNativeAds() {
        AdLoader adLoader = new AdLoader.Builder(this, getString(R.string.native_Admob_ID))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        admobNativeAds.add(ad);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.w(TAG, "Native ads failed to load, error " + errorCode);
                    }
                })
                .build();
        adLoader.loadAds(new AdRequest.Builder().build(), NUMBER_OF_NATIVE_ADS);
    }
}
