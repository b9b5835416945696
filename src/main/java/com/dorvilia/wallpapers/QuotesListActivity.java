/*
 * Shows the images of one category, passed in the launching intent, as a two-column grid split
 * into pages of 25, with Back and Next buttons moving between pages and a label giving the range
 * shown. onCreate wraps each image in a FeedItem holding its position in the whole category and
 * its thumbnail path; setQuotesOnList copies the current page into displayArrayList and builds a
 * fresh adapter and grid layout over it. After each page change a delayed retry loop waits for the
 * app-wide native ad list to be non-empty, then inserts ads at positions 10 and 20 of the page,
 * which the adapter draws full-width with a separate layout. Tapping an image cell opens
 * MainActivity with that image's category index, and an interstitial ad is loaded at start and
 * loaded again whenever one is closed.
 */
package com.dorvilia.wallpapers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;

public class QuotesListActivity extends AppCompatActivity {
     /**
      * One grid cell: either a category image, holding its zero-based position in the whole
      * category and its thumbnail path, or, when isAD is true, a native ad shown in its place.
      */
     public  class FeedItem {
        private String thumbnail;
        private int index;
        public boolean isAD;
        UnifiedNativeAd nativeAdAdmob=null;
        public FeedItem() {
        }
        /**
         * Builds an ad cell; index and thumbnail keep their defaults, so ad cells are told apart
         * only by isAD.
         */
        public FeedItem(boolean isad, UnifiedNativeAd ad)
        {
            this.isAD = isad;
            this.nativeAdAdmob=ad;
        }
        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public boolean getIsAD() {
            return this.isAD;
        }
        public UnifiedNativeAd getNativeAdAdmob() {
            return nativeAdAdmob;
        }
        public void setNativeAdAdmob(UnifiedNativeAd n) {
            nativeAdAdmob=n;
        }




        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

    }
    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder; they only need to differ.
     */
    final int AD_TYPE = 1;
    final int CONTENT_TYPE = 0;
    private View.OnClickListener clickListenerListItem;

    /**
     * Adapter over one page's list, inflating an image layout or a native-ad layout per item type.
     * It is given the activity's displayArrayList, so ads inserted into that list later are part
     * of what it sees.
     */
    public class MyRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<FeedItem> feedItemList;
        private Context mContext;
        private AdapterView.OnItemClickListener onItemClickListener;
        public AdapterView.OnItemClickListener getOnItemClickListener() {
            return onItemClickListener;
        }
        public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;

        }
        /**
         * Puts a new adapter over the given list on the recycler view, built with the activity's
         * context, then notifies this adapter; any exception is caught and dropped.
         */
        public void updateAdapter(List<FeedItem> updatedFeedArrayList)
        {
            try {
                recyclerView.setAdapter(new MyRecyclerViewAdapter(context,updatedFeedArrayList));
                this.notifyDataSetChanged();
            }
            catch (Exception e)
            {

            }
        }

        public MyRecyclerViewAdapter(Context context, List<FeedItem> feedItemList) {
            this.feedItemList = feedItemList;
            this.mContext = context;
        }



        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view;
            // Any view type other than CONTENT_TYPE gets the ad layout.
            if (viewType == CONTENT_TYPE) {
                view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.row_recycleview, parent, false);
                return new ContentViewHolder(view);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_unified, parent, false);
                return new AdViewHolder(view);
            }


        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

            FeedItem feedItem = feedItemList.get(position);
            switch (viewHolder.getItemViewType())
            {
                case CONTENT_TYPE:
                    ContentViewHolder holder = (ContentViewHolder) viewHolder;


                    if (getItemViewType(position) == CONTENT_TYPE)
                    {
                        holder.progress_circular.setVisibility(View.VISIBLE);
                        // Both callbacks hide the indicator and return false, so Glide still sets
                        // the loaded or error drawable on the ImageView itself.
                        GlideApp.with(mContext).load(feedItem.getThumbnail()).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                holder.progress_circular.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                holder.progress_circular.setVisibility(View.GONE);
                                return false;
                            }
                        }).transition(DrawableTransitionOptions.withCrossFade()).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(holder.imageView);

                        // Shows the zero-based category index, so the first image of the second
                        // page reads 25.
                        holder.textView.setText(""+feedItem.getIndex());


                    }
                    break;
                case AD_TYPE:
                    AdViewHolder adViewHolder = (AdViewHolder) viewHolder;
                    if (getItemViewType(position) == AD_TYPE)
                    {
                        // The ad comes from displayArrayList, the same list this adapter was given
                        // by setQuotesOnList or updateAdapter, so position indexes both alike.
                        UnifiedNativeAd unifiedNativeAd = displayArrayList.get(position).getNativeAdAdmob();

                        populateNativeAdView(unifiedNativeAd, adViewHolder.ad_view);


                    }
                // The ad case has no break and falls through here, which only breaks.
                default:
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return feedItemList.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (feedItemList.get(position).isAD)
                return AD_TYPE;
            else
                return CONTENT_TYPE;
        }

        /**
         * Holds the image, label and loading indicator of one image cell, looked up once per
         * inflated view.
         */
        class ContentViewHolder extends RecyclerView.ViewHolder {
            protected ImageView imageView;
            protected TextView textView;
            protected AVLoadingIndicatorView progress_circular;
            public ContentViewHolder(View v) {
                super(v);
                imageView =  v.findViewById(R.id.thumbnail);
                textView = v.findViewById(R.id.title);
                progress_circular=v.findViewById(R.id.progress_circular);
            }
        }

        /**
         * Holds the UnifiedNativeAdView that populateNativeAdView fills for an ad cell.
         */
        class AdViewHolder extends RecyclerView.ViewHolder {
            protected UnifiedNativeAdView ad_view;
            public AdViewHolder(View view) {
                super(view);
                ad_view = view.findViewById(R.id.ad_view);
            }
        }

    }

    TextView textViewQuote;
    AppCompatTextView textViewQuotesListIndex;
    AppCompatButton buttonBack,buttonNext;


    /**
     * Every image of the category in order; filled only in onCreate, and each page is cut from it.
     */
    ArrayList<FeedItem> quotesArrayList;
    /**
     * The current page's cells, a new list per page, into which ads are inserted.
     */
    List<FeedItem> displayArrayList;
    /**
     * Equals quotesArrayList.size(), set once in onCreate.
     */
    int totalNumberOfQuotes;


    /**
     * Page size: each page shows this many images before ads are added.
     */
    public int numbeofQuotesDisplayOnList=25;


    ImageView imageViewMask;
    RelativeLayout relativeLayoutQuoteView;

    Category category;
    Context context;
    /**
     * Zero-based page number, moved by the Next and Back buttons; updateAdvertisementForAdmobAds
     * declares its own local of the same name.
     */
    int index;


    Bitmap sharingBitmap;

    AVLoadingIndicatorView indicatorView;
    private RecyclerView recyclerView;
    private MyRecyclerViewAdapter adapter;


    InterstitialAd mInterstitialAd;
    Timer updateAdsTimer;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activitygallery);



        context=this;
        // getSerializableExtra returns null when the "category" extra is absent, and
        // getCategoryName below is then called on null, throwing NullPointerException.
        category = (Category) getIntent().getSerializableExtra("category");
        // Must run before setQuotesAndAdvertisement, which uses the recycler view, buttons and
        // range label looked up there.
        initialization();
        quotesArrayList=new ArrayList<>();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_drawer);

        getSupportActionBar().setTitle(category.getCategoryName());


        // Each cell records its position in the whole category, which later becomes the "index"
        // extra for MainActivity on any page.
        for (int i = 0; i < category.getImagesArrayList().size(); i++)
        {
            FeedItem feedItem=new FeedItem();
            feedItem.setIndex(i);
            feedItem.setThumbnail(category.getImageThumbPath(i));

            quotesArrayList.add(feedItem);

        }

        // Starts at the first page; setQuotesAndAdvertisement shows it and schedules the first ad
        // attempt.
        index=0;
        totalNumberOfQuotes=quotesArrayList.size();
        setQuotesAndAdvertisement();




        // The listener below loads a new interstitial after each one is closed, so another is on
        // its way after every display.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.intrestial_Admob_ID));
        requestNewInterstitial();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                requestNewInterstitial();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    public void initialization()
    {
        // The indicator starts hidden; showProgrssForDelay shows it briefly.
        indicatorView = findViewById(R.id.indicator);

        indicatorView.smoothToHide();

        recyclerView = findViewById(R.id.recycler_view);
        // Registered once here: each page sets a new adapter on the same recycler view.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position counts ad cells too, since it indexes displayArrayList after ads
                // were inserted; taps on ad cells do nothing.
                FeedItem clickedQuote = displayArrayList.get(position);
                if (!clickedQuote.getIsAD()) {



                    Intent detailActViewIntent = new Intent();
                    detailActViewIntent.setClass(QuotesListActivity.this, MainActivity.class);
                    // Passes the category-wide index, not the page position: the sixth image of
                    // the second page sends 30.
                    detailActViewIntent.putExtra("index", clickedQuote.getIndex());
                    detailActViewIntent.putExtra("category", category);
                    startActivityForResult(detailActViewIntent, 1);
                }

            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
        textViewQuotesListIndex=findViewById(R.id.textViewQuotesListIndex);

        buttonBack=findViewById(R.id.buttonBack);
        buttonNext=findViewById(R.id.buttonNext);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setQuotesOnList hides Next on the last page and Back on the first, so the page
                // number stays within the pages that exist.
                index++;
                setQuotesAndAdvertisement();
            }
        });

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index--;
                setQuotesAndAdvertisement();
            }
        });


        clickListenerListItem = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
    }

    /**
     * Each page change redraws the list first, then restarts the ad retry loop with a 700 ms first
     * delay.
     */
    public void setQuotesAndAdvertisement()
    {
        setQuotesOnList();
        updateAdvertismentForAdmobWithDelay(700);
    }

    /**
     * Cuts the page out of quotesArrayList. With 60 images and pages of 25: page 0 takes 0 to 25,
     * shows "1 - 25" and keeps Next; page 1 takes 25 to 50, "26 - 50"; page 2 fails 60 > 75 and
     * takes 50 to 60, "51 - 60", hiding Next. With exactly 50 images, page 1 already hides Next
     * because 50 > 50 is false. An empty category gives an empty first page labelled "1 - 0".
     */
    public void setQuotesOnList()
    {

        if (index==0)
            buttonBack.setVisibility(View.GONE);
        else
            buttonBack.setVisibility(View.VISIBLE);


        displayArrayList=new ArrayList<>();
        List<FeedItem> subsetList = new ArrayList<>();
        if (totalNumberOfQuotes>=(numbeofQuotesDisplayOnList*index)) {
            if (quotesArrayList.size()>((index * numbeofQuotesDisplayOnList) + numbeofQuotesDisplayOnList)) {
                subsetList = quotesArrayList.subList(index * numbeofQuotesDisplayOnList, (index * numbeofQuotesDisplayOnList) + numbeofQuotesDisplayOnList);
                textViewQuotesListIndex.setText((index * numbeofQuotesDisplayOnList + 1) + " - " + (index * numbeofQuotesDisplayOnList + numbeofQuotesDisplayOnList));
                buttonNext.setVisibility(View.VISIBLE);
            } else {
                subsetList = quotesArrayList.subList(index * numbeofQuotesDisplayOnList, (quotesArrayList.size()));
                textViewQuotesListIndex.setText((index * numbeofQuotesDisplayOnList + 1) + " - " + quotesArrayList.size());
                buttonNext.setVisibility(View.GONE);
            }
        }
        else
        {
            // Taken when the total is below the page start; both buttons are hidden here.
            subsetList = quotesArrayList.subList(index * numbeofQuotesDisplayOnList, (quotesArrayList.size()-1));
            textViewQuotesListIndex.setText((index * numbeofQuotesDisplayOnList + 1) + " - " + quotesArrayList.size());

            buttonNext.setVisibility(View.GONE);
            buttonBack.setVisibility(View.GONE);
        }


        // subList is a view backed by quotesArrayList, so its items are copied into the new page
        // list; inserting ads later changes only this page's list.
        displayArrayList.addAll(subsetList);

        // A new adapter and layout manager are built for every page, replacing the previous ones.
        adapter = new MyRecyclerViewAdapter(QuotesListActivity.this, displayArrayList);

        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(QuotesListActivity.this, 2);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // Ads take the full row, content items take one of the two columns
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads displayArrayList live, so ads inserted later by
                // updateAdvertisementForAdmobAds also get both columns.
                if (displayArrayList.get(position).getIsAD())
                    return 2;
                else
                    return 1;
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);



    }







    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case android.R.id.home:
                // Home finishes the activity; the super call still runs and its result is
                // returned.
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds a native ad to the ad layout: registers the headline, body, call-to-action and icon
     * views with the ad view, fills them from the ad, hides the icon view when the ad has none,
     * and finally hands the ad to the view.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Set the media view.
        adView = adView.findViewById(R.id.ad_view);


        // AdViewHolder found this view by the ad_view id, so the lookup above returns the same
        // view.
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));



        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());


        NativeAd.Image icon = nativeAd.getIcon();

        // Hiding the icon slot for an ad without an icon keeps a recycled view from showing a
        // previous ad's icon.
        if (icon == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Done last, once the asset views are registered and filled, since the ad view uses those
        // registrations when the ad is attached.
        adView.setNativeAd(nativeAd);



    }
    /**
     * Writes the bitmap to a new file in the app's external pictures folder, named with the
     * current time in milliseconds so repeated shares get separate files, and returns a content
     * Uri for it from FileProvider; returns null if writing throws IOException.
     */
    public Uri getLocalBitmapUri(Bitmap bmp, Context context) {
        Uri bmpUri = null;
        try {
            File file =  new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 70, out);
            out.close();

            // The authority must match a FileProvider declared in the app manifest with this
            // folder among its paths, or getUriForFile throws IllegalArgumentException, which is
            // not caught here.
            bmpUri = FileProvider.getUriForFile(
                    context,
                    "com.pixzella.bestNatureWallpapers.provider",
                    file);

            return bmpUri;
        }
        catch (IOException exception)
        {
            exception.printStackTrace();
        }
        return bmpUri;
    }
    /**
     * Renders a view into a new bitmap of its current size, painting the view's background, or
     * white when it has none, first. Before layout the size is zero and Bitmap.createBitmap throws
     * IllegalArgumentException.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable =view.getBackground();
        if (bgDrawable!=null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Shows the loading indicator and hides it again after delay milliseconds, through a Handler
     * on the calling thread's looper.
     */
    public void showProgrssForDelay(final int delay)
    {

        indicatorView.smoothToShow();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {


                indicatorView.smoothToHide();

            }
        }, delay);
    }

    /**
     * Result of the latest ad attempt; false keeps the retry loop going.
     */
    public boolean isAdvertismentUpdate=false;
    /**
     * Created with the activity on the main thread, so the retries it posts run there and can
     * touch the list and adapter.
     */
    Handler advertismentHandler = new Handler();
    // Retries with a growing delay until native ads are available
    public void updateAdvertismentForAdmobWithDelay(final int delay)
    {

        // The first attempt runs after 700 ms from setQuotesAndAdvertisement, then after 800, 900
        // and so on, 100 ms longer each time, until the screen is destroyed. A new page drops the
        // attempt still pending for the previous one, so each page gets its ads once.
        advertismentHandler.removeCallbacksAndMessages(null);
        advertismentHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                isAdvertismentUpdate=updateAdvertisementForAdmobAds();
                if (!isAdvertismentUpdate) {
                    // The recursive call first clears the handler queue, which by then holds
                    // nothing else, since this runnable is already running.
                    updateAdvertismentForAdmobWithDelay(delay+100);
                }


            }
        }, delay);
    }
    int AD_FACTOR=8;

    @Override
    protected void onDestroy() {
        // Drops any pending ad attempt so it cannot run against the lists and views of a destroyed
        // activity.
        advertismentHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Inserts native ads from the shared MyApp.admobNativeAds list into the current page, each
     * picked at random, so one ad can appear twice, and returns false only when that list is
     * empty.
     */
    public boolean updateAdvertisementForAdmobAds() {

        if (MyApp.admobNativeAds.size() < 1)
            return false;


        Random random = new Random();

        int index = random.nextInt(MyApp.admobNativeAds.size());




        // Sizes are checked before each insert: a full page of 25 gets an ad at 10, growing to 26,
        // then one at 20, leaving nine images between them; a page of 15 gets only the first, and
        // a page of 10 or fewer gets none.
        if (displayArrayList.size() > 10) {
            index = random.nextInt(MyApp.admobNativeAds.size());

            displayArrayList.add(10,new FeedItem(true, MyApp.admobNativeAds.get(index)));
        }

        if (displayArrayList.size() > 20) {
            index = random.nextInt(MyApp.admobNativeAds.size());

            displayArrayList.add(20, new FeedItem(true, MyApp.admobNativeAds.get(index)));
        }


        // adapter is the one setQuotesOnList made for this page; updateAdapter puts a new adapter
        // over the same list on the recycler view.
        if (adapter!=null)
            adapter.updateAdapter(displayArrayList);


        return true;
    }

    /**
     * Builds a plain AdRequest and starts loading the interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()


                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
