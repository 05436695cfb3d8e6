/*
 * Thin alias that shows a short toast through ToastUtil, from any thread.
 */
package com.minetro.util;

import android.content.Context;

public class Tool {

	public static void initToast(Context context, String msg) {
		ToastUtil.showShortToast(context, msg);
	}
}
