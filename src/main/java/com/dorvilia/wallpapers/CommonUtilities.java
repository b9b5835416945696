/*
 * Checks whether a package is installed by asking the package manager for its info: success means
 * present, NameNotFoundException means absent, and flags 0 asks for nothing extra.
 */
package com.dorvilia.wallpapers;

import android.content.Context;
import android.content.pm.PackageManager;

public final class CommonUtilities {

	private CommonUtilities() {
	}

	/**
	 * True when the package manager knows the package.
	 */
	public static boolean appInstalledOrNot(String packageName, Context context) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
