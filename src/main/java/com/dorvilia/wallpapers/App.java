package com.dorvilia.wallpapers;

/**
 * One of the other apps that AppListActivity lists; the icon is assets/appicons/<iconPath>.png.
 */
public class App {

	private String title;
	private String appPackageName;
	private String iconPath;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAppPackageName() {
		return appPackageName;
	}

	public void setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}
}
