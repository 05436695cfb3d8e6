/*
 * Stores and looks up users in the user table through one writable database kept by the single
 * instance. save replaces the whole table with a list, and both finders share one query helper
 * that maps each row to a User.
 */
package com.minetro.main.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.minetro.helper.DBHelper;
import com.minetro.main.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户（tb_user）
 */
public class UserDAO
{
	private static final String LOCK = new String();
	private SQLiteDatabase db = null;
	private DBHelper helper = null;
	public volatile static UserDAO mInstance;

	public UserDAO()
	{
		helper = DBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	public static UserDAO getInstance()
	{
		if (mInstance == null)
		{
			synchronized (LOCK)
			{
				mInstance = new UserDAO();
			}
		}

		return mInstance;
	}

	/**
	 * 没有该用户时返回 null
	 */
	public User findByUsername(String username)
	{
		// If several rows share the username, the first one returned is used.
		List<User> users = query("where username=?", new String[]{ username });
		return users.isEmpty() ? null : users.get(0);
	}

	public List<User> getAllUsers()
	{
		// An empty where clause selects every row, and args is null because there are no
		// placeholders.
		return query("", null);
	}

	/**
	 * 存入服务器上的用户，表中原有的全部换掉
	 */
	public void save(List<User> users)
	{
		// The table is cleared first, so users missing from the new list are gone. An empty list
		// leaves the table empty.
		db.delete(DBHelper.USER, null, null);
		for (User user : users)
		{
			ContentValues values = new ContentValues();
			values.put("username", user.username);
			values.put("name", user.name);
			values.put("locked", user.locked);
			values.put("roleid", user.roleid);
			db.replace(DBHelper.USER, null, values);
		}
	}

	private List<User> query(String where, String[] args)
	{
		List<User> users = new ArrayList<User>();
		// where is appended as raw SQL after the table name, so values must be passed through args
		// as ? placeholders. The column order here fixes the indexes 0 to 3 read below.
		Cursor cursor = db.rawQuery("select username, name, locked, roleid from " + DBHelper.USER + " " + where, args);
		while (cursor.moveToNext())
		{
			User user = new User();
			user.username = cursor.getString(0);
			user.name = cursor.getString(1);
			user.locked = cursor.getInt(2);
			user.roleid = cursor.getInt(3);
			users.add(user);
		}

		cursor.close();
		return users;
	}
}
