/*
 * Checks that DBHelper keeps one SQLite file per user, that closing it makes every DAO use the
 * next user's file, and that older schema versions are upgraded in place to version 59 without
 * losing the copied rows. setUp resets the host so each test starts with no open database. Older
 * versions are simulated by writing a raw file with the old tables and version number, then
 * letting DBHelper open it.
 */
package com.minetro.helper;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.minetro.Host;
import com.minetro.function.TeamTodo.TTDDao;
import com.minetro.function.chat.dao.RoomDAO;
import com.minetro.function.planning.PlanDAO;
import com.minetro.function.thinking.ThinkingDAO;
import com.minetro.function.thinking.ThinkingItem;
import com.minetro.main.dao.GalleryDAO;
import com.minetro.main.dao.UserDAO;
import com.minetro.util.Utils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
	/**
	 * The 45 tb_user columns that both old schemas share; the version-55 table adds more columns
	 * on top.
	 */
	private static final String U45 = "id,username,name,frist_name,last_name,sex,born,marital,city,mobile,email,avatar,intro,height,weight,origin,nation,"
			+ "constellation,address,roleid,centerid,level,salary,education,profession,house,car,isSmoke,isDrink,howMarital,isChildren,wantChildren,"
			+ "happyValue,viptime,groupid,insideid,goal,character,country,shape,sport,born_address,whatdo,locked,closeInfo";

	@Before
	public void setUp() {
		Host.reset();
	}

	/**
	 * Each user's database is "calawa_" plus the user name, in the app's database directory.
	 */
	private static File file(String user) {
		return Utils.getContext().getDatabasePath("calawa_" + user);
	}

	/**
	 * The name must be set before the writable database is fetched, since that open creates or
	 * upgrades the file.
	 */
	private static SQLiteDatabase open(String user) {
		DBHelper.setDBName(user);
		return DBHelper.getInstance().getWritableDatabase();
	}

	/**
	 * Reads the first column of the first row; callers pass only queries that return one row.
	 */
	private static String one(SQLiteDatabase db, String sql) {
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		String s = c.getString(0);
		c.close();
		return s;
	}

	/** 用到每个有数据库句柄的 DAO，返回 u1 的说说条数 */
	private static int useDAOs() {
		UserDAO.getInstance().getAllUsers();
		GalleryDAO.getInstance().checkOfflineByTitle("t", "p");
		PlanDAO.getInstance().findAlltodos("a");
		TTDDao.getInstance().getAllTeams("a");
		RoomDAO.getInstance().getAllRooms();
		return ThinkingDAO.getInstance().findAllThinkings("a").size();
	}

	/** 按旧版本建库后交给 DBHelper 打开（升级） */
	private static SQLiteDatabase upgrade(String user, int version, String... sql) {
		// The database directory may not exist yet in a fresh environment.
		file(user).getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file(user), null);
		for (String s : sql) {
			db.execSQL(s);
		}
		// The stored version is what makes DBHelper run its upgrade on the next open.
		db.setVersion(version);
		db.close();
		return open(user);
	}

	@Test
	public void eachUserGetsOwnFileAndCloseDBSwitchesEveryDAO() {
		SQLiteDatabase db = open("u1");
		assertTrue(file("u1").exists());
		// A fresh file holds 26 tables, not counting SQLite's and Android's own bookkeeping
		// tables.
		assertEquals("26", one(db, "select count(*) from sqlite_master where type='table' and name not in ('android_metadata','sqlite_sequence')"));
		ThinkingDAO.getInstance().add(new ThinkingItem("t1", "a", "x", "", ""));
		assertEquals(1, useDAOs());
		// After closing and renaming, the DAOs see u2's empty file, so the entry for "a" written
		// to u1 is no longer found.
		DBHelper.getInstance().closeDB();
		DBHelper.setDBName("u2");
		assertEquals(0, useDAOs());
		assertTrue(file("u2").exists());
	}

	@Test
	public void olderVersionsUpgradeTo59KeepingCopiedRows() {
		SQLiteDatabase db = upgrade("v55", 55, "create table tb_user(" + U45 + ",movie,music,id_card_num,houseword,pet,temper,score)",
				"insert into tb_user(id,username,roleid,score) values(1,'a',3,9)",
				"create table tb_friend(id,friend_id,username,friend,can_chat,see_him,close_me,create_time)");
		assertEquals(59, db.getVersion());
		// Values in kept columns survive the rebuild, including score, which only the version-55
		// table has.
		assertEquals("a 3 9", one(db, "select username||' '||roleid||' '||score from tb_user"));
		// Closed so the next upgrade opens a different file.
		DBHelper.getInstance().closeDB();
		db = upgrade("v40", 40, "create table tb_user(" + U45 + ")", "insert into tb_user(id,username,roleid,locked) values(1,'b',2,1)",
				"create table t_gallery(id,username,photo_id,title,content,filePath,time,photo_type)", "insert into t_gallery(id,photo_id) values(1,'p')",
				"create table tb_results(id,result_id,username,content,flag,create_time,edit_time)", "insert into tb_results(id,result_id) values(1,'r')");
		assertEquals(59, db.getVersion());
		// Each table holds one row, so the cross join yields one line with the copied values from
		// all three tables.
		assertEquals("b 2 1 p r", one(db, "select u.username||' '||roleid||' '||locked||' '||photo_id||' '||result_id from tb_user u, t_gallery, tb_results"));
	}
}
