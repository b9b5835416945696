/*
 * Main screen that lists wallpaper categories with their image counts and cover pictures, plus
 * buttons to rate the app, share it and open the list of other apps. The categories come from the
 * DataManager singleton. Tapping a row reads that row's position tag, looks up the Category and
 * starts QuotesListActivity with the Category as a serializable extra. When a screen started for
 * result returns, the AppRater check runs.
 */
package com.dorvilia.wallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class CategoriesActivity extends AppCompatActivity {

	private ListView listView;
	
	private AdapterCategories adaperList;
	private View.OnClickListener clickListenerListItem;
	ArrayList<Category> categoryArrayList;
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This runs on every returning result, whatever the request or result code, so the rating
		// check follows each return from a category screen.
		AppRater.app_launched(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categories);
		// This must run before the adapter is set, because it finds listView and creates the row
		// listener that the adapter is given.
		this.initialization();
		categoryArrayList = DataManager.getDataManager(getApplicationContext()).getALLCategories();
		adaperList = new AdapterCategories(this, R.layout.row_categories, categoryArrayList, clickListenerListItem);
		listView.setAdapter(adaperList);
	}

	public void initialization() {
		listView = findViewById(R.id.listview);
		this.clickListenerListItem = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CategoriesActivity.this, QuotesListActivity.class);
				// The tag is the row position set in loadView, so it indexes categoryArrayList
				// directly.
				Category category = categoryArrayList.get((Integer)v.getTag());
				intent.putExtra("category",  category);
				// The screen is started for result so that onActivityResult fires when it returns;
				// request code 1 is never checked there.
				startActivityForResult(intent, 1);
			}
		};
		View rateThisApp = findViewById(R.id.buttonRateThisApp);
		rateThisApp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppActions.rateThisApp(CategoriesActivity.this);
			}
		});
		View shareWithFriends = findViewById(R.id.buttonShareWithFriends);
		shareWithFriends.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppActions.shareAppWithFriends(CategoriesActivity.this);
			}
		});
		View moreApps = findViewById(R.id.buttonMoreApps);
		moreApps.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(CategoriesActivity.this, AppListActivity.class));
			}
		});
	}

	/**
	 * Uses the same row scheme as AdapterAppList: each row is inflated anew, tagged with its
	 * position and given the shared click listener.
	 */
	public static class AdapterCategories extends ArrayAdapter<Category> {
		private Activity context;
		private ArrayList<Category> list;

		private View.OnClickListener clickListenerListItem;

		public AdapterCategories(Activity context, int resource, ArrayList<Category> list, View.OnClickListener clickListenerListItem) {
			super(context, resource, list);
			this.context = context;
			this.list = list;
			this.clickListenerListItem = clickListenerListItem;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// On any failure the recycled view passed in is returned unchanged, and it may be
			// null.
			View view = v;
			try {
				LayoutInflater layoutInflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = loadView(v, layoutInflator, position);
			} catch (Exception e) {
			}
			return view; 
		}

		private View loadView(View vi, LayoutInflater layoutInflator, int position) {
			View view = layoutInflator.inflate(R.layout.row_categories, null);
			Category category = list.get(position);
			TextView textTitle = view.findViewById(R.id.textViewTitle);
			TextView textThubnailCount = view.findViewById(R.id.textViewC);
			ImageView imageView = view.findViewById(R.id.imageView);
			textTitle.setText(category.getCategoryName());
			// The list holds one more entry than the count passed to Category, so Beach
			// Wallpapers, built with 96, shows 97.
			int thubsC = category.getImagesArrayList().size();
			textThubnailCount.setText(""+thubsC);
			
			// Cover images are chosen by a case-insensitive name match. Each of the ten names that
			// DataManager creates hits one branch. If a category is renamed there, this string
			// must change too, or the row keeps the layout's default image.
			if (category.getCategoryName().equalsIgnoreCase("Nature Mix wallpapers Vol 1")) {
				imageView.setImageResource(R.mipmap.naturemixvol1);
			} else if (category.getCategoryName().equalsIgnoreCase("beach wallpapers")) {
				imageView.setImageResource(R.mipmap.beach);
			} else if (category.getCategoryName().equalsIgnoreCase("flower wallpapers")) {
				imageView.setImageResource(R.mipmap.flower);
			} else if (category.getCategoryName().equalsIgnoreCase("architechture nature wallpapers")) {
				imageView.setImageResource(R.mipmap.naturewitharchitecht);
			} else if (category.getCategoryName().equalsIgnoreCase("sunrise & sunset wallpapers")) {
				imageView.setImageResource(R.mipmap.sunset);
			} else if (category.getCategoryName().equalsIgnoreCase("winter wallpapers")) {
				imageView.setImageResource(R.mipmap.winter);
			} else if (category.getCategoryName().equalsIgnoreCase("Rose Flower wallpapers")) {
				imageView.setImageResource(R.mipmap.roseflowers);
			} else if (category.getCategoryName().equalsIgnoreCase("Rain Drops wallpapers")) {
				imageView.setImageResource(R.mipmap.raindrops);
			} else if (category.getCategoryName().equalsIgnoreCase("Night Ocean Wallpapers")) {
				imageView.setImageResource(R.mipmap.nightocean);
			}
			else if (category.getCategoryName().equalsIgnoreCase("Trees and Gardens Wallpapers")) {
				imageView.setImageResource(R.mipmap.treesandgardens);
			}
			
			view.setOnClickListener(clickListenerListItem);
			view.setTag(position);
			return view; 
		}

	}

}
