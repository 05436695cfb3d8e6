package com.minetro.function.player;

/**
 * 媒体（只有 DBHelper.closeDB 用到 mInstance）
 */
public class MediaDAO
{
	public volatile static MediaDAO mInstance;
}
