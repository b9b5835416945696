package com.almeren.client.android.persistent.encoding;

/**
 * Base64 for devices older than android.util.Base64 (API level 8), encoding only. Flags as
 * android.util.Base64: by default lines of 76 characters, each ending in '\n'; NO_WRAP gives one
 * line without a newline.
 */
class LegacyBase64 {
	static final int NO_WRAP = 2;
	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
	private static final int LINE_LENGTH = 76;

	private LegacyBase64() {
	}

	static String encodeToString(byte[] input, int flags) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < input.length; i += 3) {
			int b0 = input[i] & 0xff;
			int b1 = i + 1 < input.length ? input[i + 1] & 0xff : 0;
			int b2 = i + 2 < input.length ? input[i + 2] & 0xff : 0;
			out.append(ALPHABET[b0 >> 2]).append(ALPHABET[(b0 & 3) << 4 | b1 >> 4]);
			out.append(i + 1 < input.length ? ALPHABET[(b1 & 15) << 2 | b2 >> 6] : '=');
			out.append(i + 2 < input.length ? ALPHABET[b2 & 63] : '=');
		}
		if ((flags & NO_WRAP) != 0 || out.length() == 0) {
			return out.toString();
		}
		StringBuilder wrapped = new StringBuilder();
		for (int start = 0; start < out.length(); start += LINE_LENGTH) {
			wrapped.append(out, start, Math.min(start + LINE_LENGTH, out.length())).append('\n');
		}
		return wrapped.toString();
	}
}
