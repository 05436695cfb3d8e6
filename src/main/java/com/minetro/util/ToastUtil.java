/*
 * Shows short or long toasts from any thread. On the main thread the toast is shown directly; on
 * any other thread the same call is posted to a main-looper Handler. toast uses the context set by
 * Utils.init.
 */
package com.minetro.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示工具, 可在任意线程调用
 */
public class ToastUtil {

	public static void toast(String msg) {
		show(Utils.getContext(), msg, Toast.LENGTH_SHORT);
	}

	public static void showShortToast(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showLongToast(Context context, String msg) {
		show(context, msg, Toast.LENGTH_LONG);
	}

	private static void show(final Context context, final String msg, final int duration) {
		// Toast.makeText needs a looper thread, which is why other threads hand the call to the
		// main one.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, duration).show();
				}
			});
		}
	}
}
