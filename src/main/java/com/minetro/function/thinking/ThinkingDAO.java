/*
 * Wraps the tb_thinking SQLite table in a process-wide singleton that holds one writable database
 * handle. Each row's flag decides which queries select it. The edit and delete lists select flags
 * 2 and 3. The list query returns rows with flags other than 1 and 3, then adds flag-1 rows. Each
 * list read first purges flag-5 rows. Cursor readers assume the column order id, thinking_id,
 * username, content, time, flag, createTime.
 */
package com.minetro.function.thinking;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.minetro.helper.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 说说
 * 
 */

public class ThinkingDAO 
{
	/**
	 * A dedicated object, used only as the monitor for lazy creation.
	 */
	private static final String LOCK = new String();
	private SQLiteDatabase db = null;
	private DBHelper helper = null;
	/**
	 * volatile makes the double-checked creation in getInstance publish a fully built instance to
	 * other threads.
	 */
	public volatile static ThinkingDAO mInstance;

	/**
	 * Opens the writable database once; every method then uses this same handle.
	 */
	public ThinkingDAO()
	{
		helper = DBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	public static ThinkingDAO getInstance()
	{
		if (mInstance == null) 
		{
			synchronized (LOCK) 
			{
				if (mInstance == null)
				{
					mInstance = new ThinkingDAO();
				}
			}
		}

		return mInstance;
	}

	/**
	 * Writes every field except id, so the table supplies the id.
	 */
	public void add(ThinkingItem Info)
	{
		ContentValues values = new ContentValues();
		values.put("username", Info.username);
		values.put("content", Info.content);
		values.put("time", Info.time);
		values.put("createTime", Info.createTime);
		values.put("thinking_id", Info.thinking_id);
		values.put("flag", Info.flag);
		db.insert("tb_thinking", "", values);
	}

	/**
	 * Same columns as add, but replace swaps out a row that conflicts on a unique key instead of
	 * failing.
	 */
	public void addNewThinking(ThinkingItem Info)
	{
		ContentValues values = new ContentValues();
		values.put("username", Info.username);
		values.put("content", Info.content);
		values.put("time", Info.time);
		values.put("createTime", Info.createTime);
		values.put("thinking_id", Info.thinking_id);
		values.put("flag",Info.flag);
		db.replace("tb_thinking", "", values);
	}
	
    /**
     * 更新
     */
    public boolean updateThinkingForId(ThinkingItem Info)
    {
		ContentValues values = new ContentValues();
		values.put("id", Info.id);
		values.put("thinking_id", Info.thinking_id);
		values.put("username", Info.username);
		values.put("content", Info.content);
		values.put("time", Info.time);
		values.put("createTime", Info.createTime);
		values.put("flag", Info.flag);
        // Unlike the other writers it also sends id; it returns false only when replace reports
        // -1.
        return db.replace("tb_thinking", "", values) != -1;
    }
	
	public boolean updateEdit(ThinkingItem Info)
	{
		ContentValues values = new ContentValues();
		values.put("content", Info.content);
		values.put("flag", Info.flag);
		// Changes only content and flag, matching by thinking_id; true when at least one row
		// changed.
		int update = db.update("tb_thinking", values, "thinking_id=?", new String[]
		{ Info.thinking_id });
		return update > 0;
	}
	
	public boolean updateFlag(ThinkingItem Info)
	{
		ContentValues values = new ContentValues();
		values.put("flag", Info.flag);
		int update = db.update("tb_thinking", values, "thinking_id=?", new String[]
		{ Info.thinking_id });
		return update > 0;
	}
	
	/**
	 * Like updateFlag, but matched by local id bound as a decimal string: id 7 binds "7".
	 */
	public boolean updateFlagForID(int id,int flag)
	{
		ContentValues values = new ContentValues();
		values.put("flag", flag);
		int update = db.update("tb_thinking", values, "id=?", new String[]
		{ id+"" });
		return update > 0;
	}
	
	/**
	 * Changes content only and keeps the flag, for the row with this local id.
	 */
	public boolean updateAddtoEdit(ThinkingItem Info)
	{
		ContentValues values = new ContentValues();
		values.put("content", Info.content);
		int update = db.update("tb_thinking", values, "id=?", new String[]{ Info.id+"" });
		return update > 0;
	}
	
	public boolean removeAll(String username)
	{
		// Returns true whatever the delete removes, even zero rows.
		db.execSQL("delete from tb_thinking where username=?", new Object[]{ username });
		return true;
	}

	public List<ThinkingItem> findAllThinkings(String username)
	{
		 // Runs on every list read, before the queries.
		 delThinkingForFlag(5);
		 List<ThinkingItem> ThinkingItems = new ArrayList<ThinkingItem>();
		 
		 String sql_default = "select * from tb_thinking where username=? AND flag!=1 AND flag!=3 ORDER BY createTime ASC";
		 String sql_add= "select * from tb_thinking where username=? AND flag=1"; 
		 Cursor cursor_default = db.rawQuery(sql_default, new String[]{username});
		 Cursor cursor_add = db.rawQuery(sql_add, new String[]{username});
		 // Counts rows in read order from 1, carrying on across both cursors.
		 int number = 1;
		 while(cursor_default.moveToNext())
		 {
			 ThinkingItem THINKING = new ThinkingItem(cursor_default.getInt(0), cursor_default.getString(1), cursor_default.getString(2), cursor_default.getString(3), cursor_default.getString(4), 
					 number, cursor_default.getInt(5), cursor_default.getString(6));
			 // Prepending reverses the order. Default rows come out with the newest createTime
			 // first. Flag-1 rows are read later and so land ahead of them. For example, default
			 // rows A and B (ascending) and then added row C give C, B, A with numbers 3, 2, 1.
			 ThinkingItems.add(0, THINKING);
			 number ++;
		 }
		 while(cursor_add.moveToNext())
		 {
			 ThinkingItem THINKING = new ThinkingItem(cursor_add.getInt(0), cursor_add.getString(1), cursor_add.getString(2), cursor_add.getString(3), cursor_add.getString(4), 
					 number, cursor_add.getInt(5), cursor_add.getString(6));
			 ThinkingItems.add(0, THINKING);
			 number ++;
		 }
		 
		 cursor_default.close();
		 cursor_add.close();
		 return ThinkingItems;
	}
	
	public List<ThinkingItem> findThinkingsForAdd()
	{
		List<ThinkingItem> ThinkingItems = new ArrayList<ThinkingItem>();
		 String sql_add = "select * from tb_thinking where flag=1";
		 Cursor cursor_add = db.rawQuery(sql_add, null);
		 while(cursor_add.moveToNext())
		 {
			 ThinkingItem THINKING = new ThinkingItem();
			 THINKING.id = cursor_add.getInt(0);
			 THINKING.thinking_id = cursor_add.getString(1);
			 THINKING.username = cursor_add.getString(2);
			 THINKING.content = cursor_add.getString(3);
			 THINKING.time = cursor_add.getString(4);
			 THINKING.flag = cursor_add.getInt(5);
			 THINKING.createTime = cursor_add.getString(6);
			 // Appends, so rows stay in query order, unlike the edit and delete lists, which
			 // prepend.
			 ThinkingItems.add(THINKING);
		 }
		 
		 cursor_add.close();
		 return ThinkingItems;
	}
	
	public List<ThinkingItem> findThinkingsForEdit()
	{
		List<ThinkingItem> ThinkingItems = new ArrayList<ThinkingItem>();
		 String sql_edit = "select * from tb_thinking where flag=2";
		 Cursor cursor_edit = db.rawQuery(sql_edit, null);
		 while(cursor_edit.moveToNext())
		 {
			 ThinkingItem THINKING = new ThinkingItem();
			 THINKING.id = cursor_edit.getInt(0);
			 THINKING.thinking_id = cursor_edit.getString(1);
			 THINKING.username = cursor_edit.getString(2);
			 THINKING.content = cursor_edit.getString(3);
			 THINKING.time = cursor_edit.getString(4);
			 THINKING.flag = cursor_edit.getInt(5);
			 THINKING.createTime = cursor_edit.getString(6);
			 ThinkingItems.add(0, THINKING);
		 }
		 
		 cursor_edit.close();
		 return ThinkingItems;
		 
	}
	
	public List<ThinkingItem> findThinkingsForDel()
	{
		List<ThinkingItem> ThinkingItems = new ArrayList<ThinkingItem>();
		 String sql_del = "select * from tb_thinking where flag=3";
		 Cursor cursor_del = db.rawQuery(sql_del, null);
		 while(cursor_del.moveToNext())
		 {
			 ThinkingItem THINKING = new ThinkingItem();
			 THINKING.id = cursor_del.getInt(0);
			 THINKING.thinking_id = cursor_del.getString(1);
			 THINKING.username = cursor_del.getString(2);
			 THINKING.content = cursor_del.getString(3);
			 THINKING.time = cursor_del.getString(4);
			 THINKING.flag = cursor_del.getInt(5);
			 THINKING.createTime = cursor_del.getString(6);
			 ThinkingItems.add(0, THINKING);
		 }
		 
		 cursor_del.close();
		 return ThinkingItems;
		 
	}

	/**
	 * 根据用户名查询所有thinking_id
	 */
	public List<String> getAllThinkingId(String username)
	{
		List<String> thinkingIds = new ArrayList<String>();
		String sql = "select thinking_id from tb_thinking where username=?";
		Cursor cursor = db.rawQuery(sql, new String[]
		{ username });
		while (cursor.moveToNext())
		{
			// The column is read as an int and turned back into a decimal string.
			thinkingIds.add(cursor.getInt(0) + "");
		}

		cursor.close();
		return thinkingIds;
	}

	/**
	 * 获取最大的发帖id
	 */
	public int getMaxValueId()
	{
		// Leaves flag-1 rows out. With no matching rows max() yields NULL, which getInt reads as
		// 0.
		String sql = "select max(thinking_id) from tb_thinking where flag!=1";
		Cursor cursor = db.rawQuery(sql, null);
		int id = 0;
		if (cursor.moveToFirst())
		{
			id = cursor.getInt(0);
		}

		cursor.close();

		return id;
	}
	
	
	/**
	 * 获取最后的time
	 */
	public String getLastTime(String username)
	{
		String sql = "select max(time) from tb_thinking where username=?";
		Cursor cursor = db.rawQuery(sql, new String[]{username});
		String result = "0";
		if (cursor.moveToFirst())
		{
			result = cursor.getString(0);
		}

		cursor.close();
		
		// max() returns one row holding NULL when nothing matches; getString then gives null,
		// which this check turns into "0".
		if (TextUtils.isEmpty(result))
		{
			result = "0";
		}

		return result;
	}
	
	public void delcontent(String username, String thinking_id)
	{
		// Deletes only rows where both thinking_id and username match.
		db.delete("tb_thinking", " thinking_id=? and username=?", new String[]
		{ thinking_id, username });
	}
	
	public void delThinkingForThinkingId(String thinking_id)
	{
		db.delete("tb_thinking", " thinking_id=?", new String[]{ thinking_id });
	}
	
	public void delThinkingForId(int id)
	{
		db.delete("tb_thinking", " id=?", new String[]{ id+""});
	}
	
	public void delThinkingForFlag(int flag)
	{
		// The flag is bound as a string, so 5 becomes "5".
		db.delete("tb_thinking", " flag=?", new String[]{ flag+""});
	}

}
