/*
 * Shows a fixed list of four other apps. On a tap it launches the chosen app if it is installed,
 * or opens its store page if not. onCreate builds the list and the click listener first, then
 * hands both to AdapterAppList. The adapter tags each row with its position, so the listener can
 * look the App back up in appList.
 */
package com.dorvilia.wallpapers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import java.util.ArrayList;

public class AppListActivity extends Activity {
	
	private ListView listView;
	

	public ArrayList<App> appList;
	private AdapterAppList adapterAppList;
	private View.OnClickListener clickListenerListItem;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android rejects window features requested
		// after the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activityapplist);
		// This has to run before the adapter is built, or appList and the listener would still be
		// null.
		initialization();
		listView = findViewById(R.id.mylistView);
		adapterAppList = new AdapterAppList(this, R.layout.row_applist_old, appList, clickListenerListItem);
		listView.setAdapter(adapterAppList);
	}
	
	
	public void initialization() {
		clickListenerListItem = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int j = (Integer) v.getTag();
				App app = appList.get(j);
				boolean isAlreadyInstalled = CommonUtilities.appInstalledOrNot(app.getAppPackageName(), AppListActivity.this);
				if(isAlreadyInstalled){
					PackageManager manager = getPackageManager();
					try {
						Intent i = manager.getLaunchIntentForPackage(app.getAppPackageName());
						// An installed package with no launcher activity gives null. That case is
						// turned into NameNotFoundException, so the catch below makes the tap do
						// nothing.
						if (i == null) {
							throw new PackageManager.NameNotFoundException();
						}
						i.addCategory(Intent.CATEGORY_LAUNCHER);
						startActivity(i);
					} catch (PackageManager.NameNotFoundException e) {

					}
				}else{
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id="
										+ app.getAppPackageName())));
					} catch (ActivityNotFoundException anfe) {
						// Falls back to the web store page when no app on the device handles
						// market: links.
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("https://play.google.com/store/apps/details?id="
										+ app.getAppPackageName())));
					}
				}
			}
		};
		// Entries appear in the order they are added. iconPath names the asset file without its
		// .png suffix.
		appList = new ArrayList<App>();
		
		App app1 = new App();
		app1.setTitle("Glitter Wallpapers");
		app1.setAppPackageName("com.dorvilia.glitterwallpapers");
		app1.setIconPath("glitterwallpapers");
		appList.add(app1);
		
		App app2 = new App();
		app2.setTitle("Glitter Life Quotes Wallpapers");
		app2.setAppPackageName("com.dorvilia.glitterlifequotes");
		app2.setIconPath("glitterlifequotes");
		appList.add(app2);
		
		App app3 = new App();
		app3.setTitle("Deep Life Quotes");
		app3.setAppPackageName("com.appthink.deeplifequotes");
		app3.setIconPath("deeplifequotes");
		appList.add(app3);
		
		
		App app4 = new App();
		app4.setTitle("Girly Wallpapers");
		app4.setAppPackageName("com.dorvilia.girlywallpapers");
		app4.setIconPath("girlywallpapers");
		appList.add(app4);
	}
	
}
