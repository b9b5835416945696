/*
 * Describes one wallpaper category: its name, a remote base directory and the list of image file
 * names. From these it builds the full-size and thumbnail URLs. It is Serializable, so it can
 * travel in an Intent extra.
 */
package com.dorvilia.wallpapers;

import java.io.Serializable;
import java.util.ArrayList;

public class Category implements Serializable {

	String categoryName;
	
	// downloadDirectoryPath will always end with /
	String downloadDirectoryPath;
	
	ArrayList<String> imagesArrayList;
	
	public Category(String categoryName, String downloadDirectoryPath, int imageCount){
		this.categoryName = categoryName;
		this.downloadDirectoryPath = downloadDirectoryPath;
		imagesArrayList = new ArrayList<String>();
		// Counts down from imageCount to 0 inclusive. An imageCount of 3 gives 3.jpg, 2.jpg, 1.jpg
		// and 0.jpg: four files, highest number first.
		for(int i = imageCount; i >= 0; i--){
			imagesArrayList.add("" + i + ".jpg");
		}
	}
	
	/**
	 * Simple concatenation, so it relies on the directory ending in a slash; for imageCount 3,
	 * index 0 gives <dir>full/3.jpg.
	 */
	public String getImageFullImagePath(int index){
		return getDownloadDirectoryPath() + "full/" + imagesArrayList.get(index);
	}
	
	public String getImageThumbPath(int index){
		return getDownloadDirectoryPath() + "thumb/" + imagesArrayList.get(index);
	}
	

	public String getDownloadDirectoryPath() {
		return downloadDirectoryPath;
	}
	public void setDownloadDirectoryPath(String downloadDirectoryPath) {
		this.downloadDirectoryPath = downloadDirectoryPath;
	}
	public ArrayList<String> getImagesArrayList() {
		return imagesArrayList;
	}
	public void setImagesArrayList(ArrayList<String> imagesArrayList) {
		this.imagesArrayList = imagesArrayList;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	
}
