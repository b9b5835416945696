/*
 * Holds app-wide flags, intent extra keys and the remote directory for each wallpaper category.
 * The category paths are instance fields, so callers such as DataManager create a Constants object
 * to read them.
 */
package com.dorvilia.wallpapers;

/**
 * Stores constants for whole Application
 * 
 */
public final class Constants {

	public static class Config {
		public static final boolean DEVELOPER_MODE = false;
	}
	
	public static class Extra {
		public static final String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";
		public static final String FRAGMENT_INDEX = "com.nostra13.example.universalimageloader.FRAGMENT_INDEX";
	}
	public String downloadDirectoryPath = "https://files.example/server-data/apps/nature-wallpapers/";
	
	/**
	 * Field initializers run in declaration order, so downloadDirectoryPath is already set here.
	 * Each derived path ends with a slash, as the path builders in Category expect.
	 */
	public   String winter_downloadDirectoryPath = downloadDirectoryPath +"winter/";
	public   String sunset_downloadDirectoryPath = downloadDirectoryPath + "sunset/";
	public   String abstract_downloadDirectoryPath = downloadDirectoryPath + "Abstract/";
	public   String flowers_downloadDirectoryPath = downloadDirectoryPath + "flowers/";
	public   String beach_downloadDirectoryPath = downloadDirectoryPath + "beach/";
	public   String natureAwesomeWithArchitechture_downloadDirectoryPath = downloadDirectoryPath + "nature-awesome-with-architechture/";
	public   String rainDrops_downloadDirectoryPath = downloadDirectoryPath + "rain-drops/";
	public   String roseFlowers_downloadDirectoryPath = downloadDirectoryPath + "rose-flowers/";
	public   String natureMixVol1_downloadDirectoryPath = downloadDirectoryPath + "NatureMixVol1/";
	public   String natureMixVol2_downloadDirectoryPath = downloadDirectoryPath + "NatureMixVol2/";
	public   String night_ocean_downloadDirectoryPath = downloadDirectoryPath + "night-ocean/";
	public   String trees_downloadDirectoryPath = downloadDirectoryPath + "trees-and-gardens/";
	
}
