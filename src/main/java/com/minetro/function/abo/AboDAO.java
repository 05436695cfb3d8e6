package com.minetro.function.abo;

/**
 * 动态（只有 DBHelper.closeDB 用到 mInstance）
 */
public class AboDAO
{
	public volatile static AboDAO mInstance;
}
