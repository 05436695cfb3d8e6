package com.minetro.function.chat.dao;

/**
 * 好友（只有 DBHelper.closeDB 用到 mInstance）
 */
public class FriendDAO
{
	public volatile static FriendDAO mInstance;
}
