/*
 * Supplies the fixed list of wallpaper categories through a lazily created singleton. The first
 * getDataManager call fixes the stored context, and later calls return the same instance and
 * ignore their argument. getALLCategories builds the list once and returns that same cached list
 * afterwards, so any changes callers make to it persist.
 */
package com.dorvilia.wallpapers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DataManager {
	
	private String filePath= "";

	public Context context;
	
	private static SQLiteDatabase sqldb;
	private static DataManager dataManager;
	
	ArrayList<Category> categoryArrayList;
	
	public DataManager(Context activity){
		this.categoryArrayList = new  ArrayList<Category>();
		context = activity;
	}

	public static DataManager getDataManager(Context activity) {
		if (dataManager == null) {
			dataManager = new DataManager(activity);
		}
		return dataManager;
	}
	
	public ArrayList<Category> getALLCategories(){
		Constants constants = new Constants();
		// A non-empty list is returned as is; only an empty list is rebuilt.
		if (categoryArrayList!=null && categoryArrayList.size()>0) {
			return categoryArrayList;
		}
		categoryArrayList = new ArrayList<Category>();
		// The list is displayed in this order. Each number is the highest file name, so 1044 gives
		// 1045 images, 1044.jpg down to 0.jpg.
		categoryArrayList.add(new Category("Architechture Nature Wallpapers", constants.natureAwesomeWithArchitechture_downloadDirectoryPath, 1044));
		categoryArrayList.add(new Category("Beach Wallpapers", constants.beach_downloadDirectoryPath, 96));
		categoryArrayList.add(new Category("Flower Wallpapers", constants.flowers_downloadDirectoryPath, 57));
		categoryArrayList.add(new Category("Nature Mix Wallpapers Vol 1", constants.natureMixVol1_downloadDirectoryPath, 2449));
		categoryArrayList.add(new Category("Night Ocean Wallpapers", constants.night_ocean_downloadDirectoryPath, 113));
		categoryArrayList.add(new Category("Rose Flower Wallpapers", constants.roseFlowers_downloadDirectoryPath, 197));
		categoryArrayList.add(new Category("Rain Drops Wallpapers", constants.rainDrops_downloadDirectoryPath, 43));
		categoryArrayList.add(new Category("Sunrise & Sunset Wallpapers", constants.sunset_downloadDirectoryPath, 2400));
		categoryArrayList.add(new Category("Trees and Gardens Wallpapers", constants.trees_downloadDirectoryPath, 2379));
		categoryArrayList.add(new Category("Winter Wallpapers", constants.winter_downloadDirectoryPath, 140));
		return categoryArrayList;
}
	
}
