/*
 * Holds values the whole app shares: the current user and password, a flag for a sync in progress,
 * the separator for server lists, broadcast action names and the picture folder on external
 * storage.
 */
package com.minetro.constant;

import android.os.Environment;

import com.minetro.main.model.User;

/**
 * 全局常量与状态
 */
public class Const {

	public static String PWD = "";
	public static User blUser;
	// 是否正在同步
	public static boolean isSyning = false;
	// 服务器返回列表的分隔符 (不含正则元字符, 可直接用于 split)
	public static String MARK = "@#@";

	public static final String TTD_UPDATE_TEAMTODO_ACTION = "com.minetro.action.TTD_UPDATE_TEAMTODO";
	public static final String TTD_TEAM_ACTIVITY_ACTION = "com.minetro.action.TTD_TEAM_ACTIVITY";

	// 图片文件夹
	public static String PATH = Environment.getExternalStorageDirectory() + "/minetro/";

	public static long getNowTime() {
		return System.currentTimeMillis();
	}
}
