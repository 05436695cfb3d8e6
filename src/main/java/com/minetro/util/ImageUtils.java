/*
 * Removes one image URL from the shared image loader's memory and disk caches, so the next display
 * fetches it again.
 */
package com.minetro.util;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

public class ImageUtils {

	/**
	 * 从图片加载器的内存和磁盘缓存中删除
	 */
	public static void delFormCache(String url) {
		MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
		DiskCacheUtils.removeFromCache(url, ImageLoader.getInstance().getDiskCache());
	}
}
