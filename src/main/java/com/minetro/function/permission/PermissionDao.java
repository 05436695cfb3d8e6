package com.minetro.function.permission;

/**
 * 权限（只有 DBHelper.closeDB 用到 mInstance）
 */
public class PermissionDao
{
	public volatile static PermissionDao mInstance;
}
