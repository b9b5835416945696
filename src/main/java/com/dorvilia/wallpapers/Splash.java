package com.dorvilia.wallpapers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

public class Splash extends AppCompatActivity {

    /**
     * The delay is in milliseconds, so 900 means 0.9 seconds.
     */
    private static final int SPLASH_DISPLAY_TIME = 900;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSplashDealy();
    }

    /**
     * After the delay, opens the categories, closes the splash and applies the fade transition, on
     * the calling thread's looper.
     */
    public void setSplashDealy() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(Splash.this, CategoriesActivity.class));
                finish();
                overridePendingTransition(R.anim.activityfadein, R.anim.splashfadeout);
            }

        }, SPLASH_DISPLAY_TIME);
    }


}
