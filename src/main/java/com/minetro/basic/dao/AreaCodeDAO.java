/*
 * Loads every country and dialling-code pair from a read-only SQLite file named areaCode in the
 * app's private files directory, through one shared instance.
 */
package com.minetro.basic.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.minetro.basic.model.AreaCode;
import com.minetro.util.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * 区号：读 files/areaCode（LoginActivity.copyDB 从 assets 拷贝过来的数据库）
 */
public class AreaCodeDAO
{
	private static final String LOCK = new String();
	private volatile static AreaCodeDAO mInstance;

	public static AreaCodeDAO getInstance()
	{
		if (mInstance == null)
		{
			synchronized (LOCK)
			{
				mInstance = new AreaCodeDAO();
			}
		}

		return mInstance;
	}

	/**
	 * 文件不存在时返回空列表
	 */
	public ArrayList<AreaCode> findAllAreaCode()
	{
		ArrayList<AreaCode> list = new ArrayList<AreaCode>();
		File file = new File(Utils.getContext().getFilesDir(), "areaCode");
		if (!file.exists())
		{
			return list;
		}

		// The file is opened read-only on each call and closed below, so no connection is kept
		// between calls, and each call builds a new list.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// Column 0 is the country and column 1 is the code, which is the order the loop reads them
		// in.
		Cursor cursor = db.rawQuery("select country, code from area_code", null);
		while (cursor.moveToNext())
		{
			AreaCode areaCode = new AreaCode();
			areaCode.country = cursor.getString(0);
			areaCode.code = cursor.getString(1);
			list.add(areaCode);
		}

		cursor.close();
		db.close();
		return list;
	}
}
