package com.minetro.function.chat.dao;

/**
 * 聊天消息（只有 DBHelper.closeDB 用到 mInstance）
 */
public class ChatMsgDAO
{
	public volatile static ChatMsgDAO mInstance;
}
