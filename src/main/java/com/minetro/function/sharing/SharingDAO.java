package com.minetro.function.sharing;

/**
 * 分享（只有 DBHelper.closeDB 用到 mInstance）
 */
public class SharingDAO
{
	public volatile static SharingDAO mInstance;
}
