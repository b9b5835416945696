/*
 * Builds each row of the list of other apps from an App: a title, an icon read from the APK assets
 * and an installed-status line. Every row is inflated fresh and tagged with its list position. The
 * click listener passed in by the activity reads that tag to find which App was tapped.
 */
package com.dorvilia.wallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;

class AdapterAppList extends ArrayAdapter<App> {
	
	private Activity context;
	
	private ArrayList<App> list;

	private View.OnClickListener clickListenerListItem;
	
	
	public AdapterAppList(Activity context, int resource, ArrayList<App> list, View.OnClickListener clickListenerListItem) {
		super(context, resource, list);
		this.context = context;
		this.list = list;
		this.clickListenerListItem = clickListenerListItem;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// If anything while building the row throws, the recycled view passed in is returned as
		// is, and that view may be null.
		View view = v;
		try {
			LayoutInflater layoutInflator = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = loadView(v, layoutInflator, position);
		} catch (Exception e) {
		}
		return view;
	}

	private View loadView(View vi, LayoutInflater layoutInflator, int position) {
		// The recycled view is not reused; a new row is inflated on each call.
		View view = layoutInflator.inflate(R.layout.row_applist_old, null);
		App app = list.get(position);
		TextView textViewTitle = view.findViewById(R.id.textViewTitle);
		TextView textViewStatus = view.findViewById(R.id.textViewStatus);
		ImageView iconImageView = view.findViewById(R.id.iconImageView);
		// A null title and the literal text "null" both show as "-".
		if (app.getTitle() != null && !app.getTitle().equals("null")) {
			textViewTitle.setText("" + app.getTitle());
		} else {
			textViewTitle.setText("-");
		}
		iconImageView.setImageBitmap(getIconImageFromAsset(context, app.getIconPath()));
		boolean isAppInstalledOrNot = CommonUtilities.appInstalledOrNot(app.getAppPackageName(), context);
		// The first row always gets empty status text. Other rows show the installed message only
		// when the package is present, and otherwise keep the layout's default text.
		if(position==0){
			textViewStatus.setText("");	
		}else if(isAppInstalledOrNot){
			textViewStatus.setText("Installed on your Device");
		}
		view.setOnClickListener(clickListenerListItem);
		view.setTag(position);
		return view;
		
	}
	
	/**
	 * Opens appicons/<iconName>.png, so "girlywallpapers" reads appicons/girlywallpapers.png.
	 * Returns null if the file is missing or cannot be decoded, and the row then shows no icon.
	 */
	public Bitmap getIconImageFromAsset(Context context, String iconName) {
		Bitmap bitmap = null;
		try {
			AssetManager am = context.getResources().getAssets();
			InputStream inputStream = new BufferedInputStream(am.open("appicons/"
					+ iconName + ".png"));
			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} catch (Exception e) {
		}
		return bitmap;
	}

}
