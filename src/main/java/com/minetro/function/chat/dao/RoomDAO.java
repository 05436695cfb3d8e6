/*
 * Reads and writes the chat rooms table. It uses a writable database taken from the DBHelper
 * singleton when the instance is first built.
 */
package com.minetro.function.chat.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.minetro.function.chat.model.Room;
import com.minetro.helper.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组（tb_room）
 */
public class RoomDAO
{
	private static final String LOCK = new String();
	private SQLiteDatabase db = null;
	private DBHelper helper = null;
	public volatile static RoomDAO mInstance;

	public RoomDAO()
	{
		helper = DBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	public static RoomDAO getInstance()
	{
		if (mInstance == null)
		{
			synchronized (LOCK)
			{
				mInstance = new RoomDAO();
			}
		}

		return mInstance;
	}

	/**
	 * 存入用户的群组，表中原有的全部换掉
	 */
	public void save(List<Room> rooms)
	{
		// All rows are deleted first, so afterwards the table holds only the rooms given; an empty
		// list clears it.
		db.delete(DBHelper.ROOM, null, null);
		for (Room room : rooms)
		{
			ContentValues values = new ContentValues();
			values.put("roomName", room.roomName);
			values.put("naturalName", room.naturalName);
			// replace inserts a row, or overwrites a row that conflicts on a unique key.
			db.replace(DBHelper.ROOM, null, values);
		}
	}

	public List<Room> getAllRooms()
	{
		List<Room> rooms = new ArrayList<Room>();
		Cursor cursor = db.rawQuery("select roomName, naturalName from " + DBHelper.ROOM, null);
		while (cursor.moveToNext())
		{
			Room room = new Room();
			room.roomName = cursor.getString(0);
			room.naturalName = cursor.getString(1);
			rooms.add(room);
		}

		// The database stays open, because it comes from DBHelper and is shared.
		cursor.close();
		return rooms;
	}
}
