package com.almeren.client.android;

import android.text.TextUtils;

class StringUtil {
  /**
   * Check if the string is empty, falling back to String.isEmpty when
   * TextUtils throws.
   * @param str must not be null
   */
  public static boolean isEmpty(String str) {
    try {
      return TextUtils.isEmpty(str);
    } catch (RuntimeException e) {
      return str.isEmpty();
    }
  }
}
