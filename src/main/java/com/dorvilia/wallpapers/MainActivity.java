/*
 * Shows one image of a Category at a time, sized to the view's height, and lets the user step
 * forward, back or to a random image, then open ShareActivity for the one shown. The category and
 * starting index arrive as intent extras; index is the state that the buttons change and
 * setBackGround reads. Each setBackGround call starts a Glide load whose callback applies the
 * image only if index has not moved on. That callback also sets isResourceReady, which the
 * set-wallpaper button checks before passing category and index on.
 */
package com.dorvilia.wallpapers;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.jsibbold.zoomage.ZoomageView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class MainActivity extends AppCompatActivity
{
    Category category;
    ZoomageView wallpaperImage;
    TextView textViewIndex;
    AVLoadingIndicatorView indicatorView;
    /**
     * index is overwritten in onCreate before any read; maxIndex is the last valid position, not
     * the count.
     */
    int index = 1, maxIndex = 0;
    AssetManager assetManager;
    InputStream istr;
    /**
     * False while a load is in flight; only the callback for the current index sets it true.
     */
    Boolean isResourceReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        indicatorView = findViewById(R.id.indicator);
        // Hidden at start; setBackGround shows it again for the first load.
        indicatorView.smoothToHide();
        category = (Category) getIntent().getSerializableExtra("category");
        // With one image this is 0, so next, back and random all stay at index 0.
        maxIndex = category.getImagesArrayList().size() - 1;
        // Defaults to 0 when the extra is absent.
        index = getIntent().getIntExtra("index", 0);
        getSupportActionBar().setTitle(category.getCategoryName());
        getSupportActionBar().hide();
        wallpaperImage = findViewById(R.id.imageViewWallpaper);
        textViewIndex = findViewById(R.id.textViewIndex);
        assetManager = getApplicationContext().getAssets();
        initializeAdmob();
        setBackGround();

        findViewById(R.id.buttonSetWallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Taps before the current image has loaded are ignored, so ShareActivity only gets
                // an index whose image is displayed.
                if (isResourceReady) {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, ShareActivity.class);
                    intent.putExtra("category", category);
                    intent.putExtra("index", index);
                    startActivity(intent);
                }

            }
        });


        findViewById(R.id.buttonNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Wraps forward: with maxIndex 4, index 4 goes to 0.
                if (index < maxIndex)
                    index = index + 1;
                else
                    index = 0;


                setBackGround();
            }
        });

        findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Wraps backward: index 0 goes to maxIndex.
                if (index > 0)
                    index = index - 1;
                else
                    index = maxIndex;

                setBackGround();
            }
        });

        findViewById(R.id.buttonRandom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Random rand = new Random();//instance of random class
                // maxIndex is the last valid index, so include it
                index = rand.nextInt(maxIndex + 1);
                // May pick the index already shown, which is then loaded again.
                setBackGround();
            }
        });

    }


    public void showProgrssForDelay(final int time)
    {
        // Shows the indicator and hides it after time milliseconds, whatever any image load is
        // doing; the Handler posts to the calling thread's looper.
        indicatorView.smoothToShow();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run()
            {
                indicatorView.smoothToHide();

            }

        }, time); // time = milliseconds
    }

    public void setBackGround()
    {
        isResourceReady = false;
        // Snapshot of the index this load is for, which the callback compares with the live field.
        final int loadingIndex = index;
        indicatorView.smoothToShow();
        // Shows the zero-based position.
        textViewIndex.setText(index + "");

        // Requests made through GlideApp.with(this) follow this activity's lifecycle.
        GlideApp.with(this).load(category.getImageFullImagePath(index)).into(new CustomTarget<Drawable>() {
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder)
            {

            }

            @Override
            public void onResourceReady(@NonNull Drawable resource,
                                        @Nullable Transition<? super Drawable>
                                                transition)
            {

                // An earlier load that ends after the user moved on is not shown.
                if (loadingIndex != index)
                    return;
                // Enables the set-wallpaper button for this index.
                isResourceReady = true;
                indicatorView.smoothToHide();

                // The width follows the view's height to keep the aspect ratio: a 1080x1920 image
                // in a view 1600 pixels tall gets 1080 / 1920 * 1600 = 900 pixels. It is posted to
                // the view, because an image already in memory arrives inside onCreate, before the
                // view has been laid out and while its height is still 0.
                wallpaperImage.post(new Runnable() {
                    @Override
                    public void run() {
                        int height = wallpaperImage.getHeight();
                        // Intrinsic sizes are those of the loaded drawable, not of the view.
                        int width = (int) calculateNewWidthOnTheBasisOfHeight(resource.getIntrinsicWidth(), resource.getIntrinsicHeight(), height);
                        wallpaperImage.getLayoutParams().width = width;
                        wallpaperImage.setImageDrawable(resource);
                    }
                });
            }
        });

    }

    public void initializeAdmob()
    {

        // The ads SDK is initialised with the id from resources before the banner's first request.
        MobileAds.initialize(getApplicationContext(),
                getResources().getString(R.string.banner_Admob_ID));

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    public double calculateNewWidthOnTheBasisOfHeight(int originalWidth, int originalheight, int newHeight)
    {
        // Casting to double before dividing matters: with int division 1080 / 1920 would be 0, and
        // every width 0. The int cast truncates, so 899.7 becomes 899.
        return (int) (((double) originalWidth / originalheight) * newHeight);

    }


    public static float convertDpToPixel(float dp, Context context)
    {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline density: on a 480 dpi screen, 10 dp gives 10 * 3 = 30 pixels.
        return dp * (metrics.densityDpi / 160f);
    }

    private Uri saveImageInCacheDir(Bitmap image)
    {
        Uri bmpUri = null;

        File imagesFolder = new File(getCacheDir(), "images");
        try {
            imagesFolder.mkdirs();//creates folder if not exist

            // The same file name is reused, so each call overwrites the previous image.
            File file = new File(imagesFolder, "shared_image.png");//file to share
            FileOutputStream out = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
            // The authority must match a FileProvider declared by the app; the content URI it
            // returns is what other apps can read.
            bmpUri = FileProvider.getUriForFile(this, "com.dorvilia.wallpapers", file);
        } catch (IOException ex) {
        }
        // Null when the folder or file could not be written.
        return bmpUri;
    }


}
