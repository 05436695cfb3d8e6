/*
 * Runs once at process start. It sets up the shared preferences store, the Utils context, the
 * image loader's default configuration and xUtils before any activity uses them.
 */
package com.minetro.constant;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.minetro.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.xutils.x;

/**
 * 应用入口: 初始化配置、图片加载器和 xUtils
 */
public class BolaawApplication extends Application {

	public static SharedPreferences sharedPreferences;

	@Override
	public void onCreate() {
		super.onCreate();
		sharedPreferences = getSharedPreferences("minetro", Context.MODE_PRIVATE);
		Utils.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		x.Ext.init(this);
	}

	/**
	 * 图片显示参数: 内存和磁盘缓存
	 */
	public static DisplayImageOptions ChatImgOptions() {
		// Builds a new options object on each call, with images kept in both the memory cache and
		// the disk cache.
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}
}
