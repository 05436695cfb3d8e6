/*
 * Keeps a stack of the activities that are open. BaseActivity pushes each one in onCreate and
 * removes it in onDestroy, so getStackSize counts the screens that are alive.
 */
package com.minetro.constant;

import android.app.Activity;

import java.util.Stack;

/**
 * 打开的界面栈
 */
public class AppManager {

	private static AppManager mInstance;
	private static final String LOCK = new String();
	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static AppManager getAppManager() {
		// The null check sits inside the lock, so two first callers cannot each create an
		// instance.
		synchronized (LOCK) {
			if (mInstance == null) {
				mInstance = new AppManager();
			}
			return mInstance;
		}
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	public int getStackSize() {
		return activityStack.size();
	}
}
