package com.minetro.function.permission;

/**
 * 中心聊天权限（只有 DBHelper.closeDB 用到 mInstance）
 */
public class CenterPermissionDao
{
	public volatile static CenterPermissionDao mInstance;
}
