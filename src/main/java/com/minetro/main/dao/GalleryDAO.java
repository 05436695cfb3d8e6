/*
 * Reads and writes rows of the gallery table through one writable database, taken from DBHelper
 * when the single instance is created. save stores one picture, or a whole list in one
 * transaction, replacing any row that clashes on a unique key. The other methods rename a whole
 * story, delete by file path, and check for an offline copy.
 */
package com.minetro.main.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.minetro.helper.DBHelper;
import com.minetro.main.model.Gallery;

import java.util.ArrayList;

/**
 * 故事图片（t_gallery）
 */
public class GalleryDAO
{
	private static final String LOCK = new String();
	/**
	 * Taken once in the constructor and reused by every method.
	 */
	private SQLiteDatabase db = null;
	private DBHelper helper = null;
	public volatile static GalleryDAO mInstance;

	public GalleryDAO()
	{
		helper = DBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	public static GalleryDAO getInstance()
	{
		if (mInstance == null)
		{
			synchronized (LOCK)
			{
				mInstance = new GalleryDAO();
			}
		}

		return mInstance;
	}

	/**
	 * photo_id 唯一，同一 photo_id 的旧行被替换
	 */
	public void save(Gallery g)
	{
		// Writes twelve columns but not position. A Gallery built from a server reply carries the
		// default diskPath and state, so saving it overwrites those columns with the defaults.
		ContentValues values = new ContentValues();
		values.put("username", g.username);
		values.put("photo_id", g.photo_id);
		values.put("title", g.title);
		values.put("content", g.content);
		values.put("filePath", g.filePath);
		values.put("time", g.time);
		values.put("photo_type", g.photo_type);
		values.put("angle", g.angle);
		values.put("mirrorX", g.mirrorX);
		values.put("mirrorY", g.mirrorY);
		values.put("diskPath", g.diskPath);
		values.put("state", g.state);
		// replace removes any existing row that conflicts on a unique constraint and then inserts
		// this one, so saving the same picture twice leaves a single row.
		db.replace(DBHelper.HL_GALLERY, "", values);
	}

	public void save(ArrayList<Gallery> list)
	{
		// All rows commit together. If any save throws, endTransaction runs without
		// setTransactionSuccessful and rolls every row back.
		db.beginTransaction();
		try
		{
			for (Gallery g : list)
			{
				save(g);
			}
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	/**
	 * 更新整个故事：该用户与 photo_id 那张图片同标题的所有图片
	 */
	public void updateTitleAndContent(String username, String photo_id, String title, String content, String time)
	{
		// The subquery finds the current title of photo_id. Every row of this user with that title
		// then gets the new title, content and time, so the whole story changes at once. An
		// unknown photo_id matches no rows.
		db.execSQL("update " + DBHelper.HL_GALLERY + " set title=?, content=?, time=? where username=? and title=(select title from "
				+ DBHelper.HL_GALLERY + " where photo_id=?)", new Object[]{ title, content, time, username, photo_id });
	}

	public void delPhotoForFilePath(String path)
	{
		db.delete(DBHelper.HL_GALLERY, "filePath=?", new String[]{ path });
	}

	/**
	 * 已有该标题和本地路径的离线图片时返回 true
	 */
	public boolean checkOfflineByTitle(String title, String diskPath)
	{
		Cursor cursor = db.rawQuery("select count(*) from " + DBHelper.HL_GALLERY + " where title=? and diskPath=?", new String[]{ title, diskPath });
		// count(*) always returns one row; moveToFirst only guards the read, and the test is
		// whether the count is above zero.
		boolean have = cursor.moveToFirst() && cursor.getInt(0) > 0;
		cursor.close();
		return have;
	}
}
