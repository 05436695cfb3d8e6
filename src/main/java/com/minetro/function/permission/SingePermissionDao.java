package com.minetro.function.permission;

/**
 * 单聊权限（只有 DBHelper.closeDB 用到 mInstance）
 */
public class SingePermissionDao
{
	public volatile static SingePermissionDao mInstance;
}
