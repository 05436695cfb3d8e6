package com.minetro.function.results;

/**
 * 成果（只有 DBHelper.closeDB 用到 mInstance）
 */
public class ResultsDao
{
	public volatile static ResultsDao mInstance;
}
