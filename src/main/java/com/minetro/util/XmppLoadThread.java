/*
 * Runs load() on a long-task pool thread and posts its return value to the context's main looper,
 * where result() receives it. The work starts inside this constructor, before any subclass
 * constructor body has run, so load() must not rely on fields the subclass sets there.
 */
package com.minetro.util;

import android.content.Context;
import android.os.Handler;

import com.minetro.thread.ThreadManager;

/**
 * 后台执行 load(), 在主线程把结果交给 result()
 */
public abstract class XmppLoadThread {

	public XmppLoadThread(Context context) {
		final Handler handler = new Handler(context.getMainLooper());
		ThreadManager.getLongPool().execute(new Runnable() {
			@Override
			public void run() {
				final Object obj = load();
				handler.post(new Runnable() {
					@Override
					public void run() {
						result(obj);
					}
				});
			}
		});
	}

	protected abstract Object load();

	protected abstract void result(Object obj);
}
