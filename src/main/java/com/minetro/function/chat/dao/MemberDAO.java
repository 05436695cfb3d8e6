package com.minetro.function.chat.dao;

/**
 * 群成员（只有 DBHelper.closeDB 用到 mInstance）
 */
public class MemberDAO
{
	public volatile static MemberDAO mInstance;
}
