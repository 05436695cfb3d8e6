package com.minetro.function.permission;

/**
 * 群聊权限（只有 DBHelper.closeDB 用到 mInstance）
 */
public class GroupPermissionDao
{
	public volatile static GroupPermissionDao mInstance;
}
