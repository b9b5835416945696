/*
 * Shows one wallpaper from a category and offers three actions on it; the intent that opens it
 * carries a serializable Category and an image index. onCreate loads the ad, wires the buttons and
 * asks for location permission on newer Android. It then has Glide load the full image; a
 * BitmapDrawable result is kept in orignalBitmap and also written as a PNG to the cache, whose
 * FileProvider URI goes into uri. The stretch button passes orignalBitmap to WallpaperManager, and
 * the other two buttons send uri to other apps. Until loading finishes, both fields are null, so
 * the buttons show an error or do nothing.
 */
package com.dorvilia.wallpapers;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareActivity extends Activity {

    /**
     * Request code passed to requestPermissions; it tags the permission result for this request.
     */
    private static final int MY_PERMISSIONS_REQUEST_FOR_LOCATION = 10601;
    private static String AUTHORITY = "";

    ByteArrayInputStream wallpaperStream;
    ProgressDialog progressDialog;
    String applicationFolderName = "GlitterWallpapers";
    public Boolean isFileSaved = false, isFileSavedOnSDCard = false;
    File wallpapertempFilePath = new File(Environment.getExternalStorageDirectory() + File.separator + "Wallpapers" + ".jpg");
    File wallpaperOnSDFilePAth;
    File wallpaperSDCardDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "WallPapers" + File.separator + applicationFolderName + File.separator);
    public WallpaperManager wManager;
    Bitmap orignalBitmap = null;
    String strechWallpaperMessage = "Wallpaper has been set successfully";
    Category category;
    Uri uri;
    int index = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_share);
        initialization();
        initializedPlacedSDK();
        // Falls back to image 0 when the intent carries no "index" extra.
        index = getIntent().getIntExtra("index", 0);
        category = (Category) getIntent().getSerializableExtra("category");
        wManager = WallpaperManager.getInstance(getApplicationContext());
        // Glide loads the image asynchronously, so orignalBitmap and uri are filled some time
        // after onCreate returns.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                GlideApp.with(getApplicationContext())
                        .load(category.getImageFullImagePath(index))
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                // Only BitmapDrawable results are kept; any other drawable type
                                // leaves orignalBitmap and uri null, so every button takes its
                                // empty path.
                                if (resource instanceof BitmapDrawable) {
                                    BitmapDrawable bitmapDrawable = ((BitmapDrawable) resource);
                                    if(bitmapDrawable.getBitmap()!=null){
                                        orignalBitmap = bitmapDrawable.getBitmap();
                                        // keep a shareable copy for the "set as" and "share" buttons
                                        uri = saveImageInCacheDir(orignalBitmap);
                                    }

                                }
                            }
                        });
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initializedPlacedSDK() {
        // The runtime check only applies from Android 6.0 (API 23), where permissions are granted
        // at run time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            showPermissionDialog();
        }
    }

    private void showPermissionDialog() {
        // Asks only when the permission is not yet granted, so the prompt does not reappear once
        // it is allowed.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_FOR_LOCATION);
        }
    }

    public void initialization() {
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.rectangle_Admob_ID));
        NativeExpressAdView rectangleAdView = findViewById(R.id.adView);
        AdRequest rectagleAdRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_DEVICE_ID")
                .build();
        rectangleAdView.loadAd(rectagleAdRequest);
        // The dialog gets its message but is hidden and dismissed straight away, so it never
        // appears on screen here.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait....");
        progressDialog.hide();
        progressDialog.dismiss();
        // One listener serves all three buttons and tells them apart by view id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.buttonStrech) {
                    setWallpaperFullStrech();
                } else if (v.getId() == R.id.buttonScreenLock) {
                    // ACTION_ATTACH_DATA with a chooser lets the user pick which app applies the
                    // image, for example as a lock screen or contact photo.
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    try {
                        // A tap before the cached copy exists does nothing.
                        if(uri!=null){
                            intent.setDataAndType(uri, "image/png");
                            intent.putExtra("mimeType", "image/png");
                            // The read grant lets the receiving app open the FileProvider URI
                            // without storage permission.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(Intent.createChooser(intent, "Set as:"));
                        }

                    } catch (Exception e) {
                    }

                } else if (v.getId() == R.id.buttonShareAs) {
                    // As with set-as, sharing is skipped silently until the cached PNG and its URI
                    // exist.
                    if (null != uri) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.setType("image/png");
                        startActivity(shareIntent);
                    }

                }
            }
        };
        findViewById(R.id.buttonStrech).setOnClickListener(onClickListener);
        findViewById(R.id.buttonScreenLock).setOnClickListener(onClickListener);
        findViewById(R.id.buttonShareAs).setOnClickListener(onClickListener);
    }

    public void setWallpaperFullStrech() {
        // Asks for a collection before allocating the encoded copies of a full-size bitmap.
        System.gc();
        try {
            if (orignalBitmap != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Quality 100 is the highest JPEG setting, so the wallpaper is re-encoded with the
                // least loss.
                orignalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                byte[] bitmapdata = bos.toByteArray();
                // setStream reads an InputStream, so the encoded bytes are wrapped in a stream
                // held in memory.
                wallpaperStream = new ByteArrayInputStream(bitmapdata);
                wManager.setStream(wallpaperStream);
                // Reports zero offset steps on both axes to the wallpaper manager after setting
                // the image.
                wManager.setWallpaperOffsetSteps(0, 0);
                strechWallpaperMessage = "Wallpaper has been set successfully";
                Toast.makeText(getApplicationContext(), strechWallpaperMessage,
                        Toast.LENGTH_SHORT).show();
            } else {
                // This branch runs when no bitmap has loaded yet, for example on a tap before
                // Glide finishes.
                strechWallpaperMessage = "There is some error occured.Please try again";
                Toast.makeText(getApplicationContext(), strechWallpaperMessage,
                        Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            strechWallpaperMessage = "There is some error occured.Please try again";
            Toast.makeText(getApplicationContext(), strechWallpaperMessage,
                    Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap to a fixed file under the app cache and returns a content URI for it, or
     * null if writing fails.
     */
    private Uri saveImageInCacheDir(Bitmap image) {
        File cachePath = new File(getCacheDir(), "images");
        Uri imagURI=null;
        try {
            cachePath.mkdirs(); // don't forget to make the directory
            // The file name is fixed, so each load overwrites the previous copy.
            File imageFile = new File(cachePath, "shared_image.png");
            FileOutputStream stream = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality value of 90 has no effect on the output.
            image.compress(Bitmap.CompressFormat.PNG, 90, stream);
            stream.flush();
            stream.close();
            // The authority string must match a FileProvider declared for the app, or
            // getUriForFile throws IllegalArgumentException.
            imagURI=FileProvider.getUriForFile(this,
                    "com.dorvilia.wallpapers",
                    imageFile);
        } catch (IOException e) {
        }
        return imagURI;
    }
}
