package com.minetro.function.goal;

/**
 * 目标（只有 DBHelper.closeDB 用到 mInstance）
 */
public class GoalDAO
{
	public volatile static GoalDAO mInstance;
}
