/*
 * Encodes bytes as a Base64 string, using the platform encoder from Froyo onward and LegacyBase64
 * on older releases.
 */
package com.almeren.client.android.persistent.encoding;

import android.os.Build;
import android.util.Base64;

public class Base64Compat {
	
	public static String encode(byte[] input, int flags) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			return Base64.encodeToString(input, flags);
		} else {
			return LegacyBase64.encodeToString(input, flags);
		}
	}

}
