package com.minetro.util;

import java.text.Collator;
import java.util.Locale;

public class SortUtils {

	/**
	 * a 排在 b 之后返回 1 (中文按拼音), 之前 -1, 相同 0
	 */
	public static int singleSort(String a, String b) {
		return Integer.signum(Collator.getInstance(Locale.CHINA).compare(a, b));
	}
}
