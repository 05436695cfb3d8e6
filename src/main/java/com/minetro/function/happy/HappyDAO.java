package com.minetro.function.happy;

/**
 * 快乐值（只有 DBHelper.closeDB 用到 mInstance）
 */
public class HappyDAO
{
	public volatile static HappyDAO mInstance;
}
