/*
 * Scans text one Unicode code point at a time and reports whether any point falls in a fixed set
 * of emoji ranges.
 */
package com.minetro.util;

public class EmojiFilter {

	/**
	 * 不含表情时返回 true
	 */
	public static boolean checkEmoji(String text) {
		// Steps by code point, so a surrogate pair such as U+1F600 is read as the single value
		// 0x1F600 and advances i by 2.
		for (int i = 0; i < text.length(); ) {
			int c = text.codePointAt(i);
			if (isEmoji(c)) {
				return false;
			}
			i += Character.charCount(c);
		}
		return true;
	}

	private static boolean isEmoji(int c) {
		// Besides the four ranges, the two single code points 0x200D and 0xFE0F also count, so
		// text containing either one alone is rejected.
		return (c >= 0x1F000 && c <= 0x1FAFF) || (c >= 0x2600 && c <= 0x27BF)
				|| (c >= 0x2300 && c <= 0x23FF) || (c >= 0x2B00 && c <= 0x2BFF)
				|| c == 0x200D || c == 0xFE0F;
	}
}
