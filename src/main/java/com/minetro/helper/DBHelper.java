/*
 * Manages a per-user SQLite database: each table's schema is held as a CREATE TABLE string,
 * onCreate runs all of them, and onUpgrade brings an older file up to DB_VERSION. One shared
 * helper is built lazily by getInstance and torn down by closeDB, which also clears the static
 * mInstance field of each DAO class it lists. The file name is read when the helper is
 * constructed, so setDBName must be called before the first getInstance. Switching to another user
 * therefore takes closeDB, then setDBName, then getInstance. onUpgrade first creates any missing
 * table, then runs, in source order, every migration block whose threshold is above the stored
 * version.
 */
package com.minetro.helper;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.minetro.constant.Const;
import com.minetro.function.TeamTodo.TTDDao;
import com.minetro.function.abo.AboDAO;
import com.minetro.function.chat.dao.ChatMsgDAO;
import com.minetro.function.chat.dao.FriendDAO;
import com.minetro.function.chat.dao.MemberDAO;
import com.minetro.function.chat.dao.RoomDAO;
import com.minetro.function.goal.GoalDAO;
import com.minetro.function.happy.HappyDAO;
import com.minetro.function.permission.CenterPermissionDao;
import com.minetro.function.permission.GroupPermissionDao;
import com.minetro.function.permission.PermissionDao;
import com.minetro.function.permission.SingePermissionDao;
import com.minetro.function.planning.PlanDAO;
import com.minetro.function.player.MediaDAO;
import com.minetro.function.results.ResultsDao;
import com.minetro.function.sharing.SharingDAO;
import com.minetro.function.thinking.ThinkingDAO;
import com.minetro.main.dao.GalleryDAO;
import com.minetro.main.dao.UserDAO;
import com.minetro.util.FileUtil;
import com.minetro.util.Utils;

import java.io.File;
import java.io.FileFilter;

public class DBHelper extends SQLiteOpenHelper {
	
	// 数据库名
	public static String DB_NAME = "";
	/**
	 * Prefix that setDBName joins with the username to form the database file name.
	 */
	private static String bolaawDB = "calawa_";

	// 表名
	public static final String USER = "tb_user";
	public static final String GOAL = "tb_goal";
	public static final String THINKING = "tb_thinking";
	public static final String TODO = "tb_todo";
	public static final String ABO = "tb_abo";
	public static final String RESULTS = "tb_results";
	public static final String VIDEO_LIST = "tb_video_list";
	public static final String ADV_LIST = "tb_adv_list";
	public static final String MEDIA_LIST = "tb_media_list";
	public static final String YYXL = "tb_yyxl";
	public static final String ROOM = "tb_room";
	public static final String MEMBER = "tb_member";
	public static final String FRIEND = "tb_friend";
	public static final String HAPPYBASE = "tb_happy_base";
	public static final String HAPPYVALUE = "tb_happy_value";
	public static final String MSG = "tb_msg";
	public static final String HL_GALLERY = "t_gallery";
	public static final String MODULE = "tb_module";
	public static final String HL_BOLAAW_PERMISSION = "tb_bolaaw_permission";

	// 权限分配
	public static final String CENTER_MSG_PERMISSION = "tb_center_msg_permission";
	public static final String GROUP_MSG_PERMISSION = "group_msg_permission";
	public static final String SINGE_MSG_PERMISSION = "tb_singe_msg_permission";
	
	// 团队待办
	public static final String TTD_TEAM = "tb_ttd_team";
	public static final String TTD_TODO = "tb_ttd_todo";
	
	// 笔记
	public static final String IC_NOTE = "tb_ic_note";
	public static final String INSIDE_NOTE = "tb_inside_note";

	/**
	 * photo_id is UNIQUE, so a second row with an existing photo_id violates the constraint. Rows
	 * carried over by the version-51 migration get NULL in every column after photo_type.
	 */
	private String hlGallery = "CREATE TABLE  IF NOT EXISTS " + HL_GALLERY + "( id INTEGER PRIMARY KEY AUTOINCREMENT," + "username text,photo_id text UNIQUE," + "title text,content text," + "filePath text,time text,photo_type text," + "angle text,mirrorX text,mirrorY text,"
			+ "diskPath text,delFiles text,oldPhotoID text,state text)";

	/**
	 * Declared volatile so that the unlocked read in getInstance sees a fully constructed helper
	 * that another thread has published.
	 */
	private static volatile DBHelper instance;

	private static final Object LOCK = new Object();
	/**
	 * SQLiteOpenHelper stores this number in the database file. Raising it makes the helper call
	 * onUpgrade with the stored number as oldVersion, so each new migration needs a block guarded
	 * by oldVersion below the new value.
	 */
	private static final int DB_VERSION = 59;

	/**
	 * Double-checked locking: the first null check keeps the common path free of the lock. The
	 * second check, under LOCK, stops two threads that both saw null from each building a helper.
	 * The new helper uses whatever DB_NAME holds at that moment.
	 */
	public static DBHelper getInstance() {
		if (instance == null) {
			synchronized (LOCK) {
				if (instance == null) {
					instance = new DBHelper();
				}
			}
		}
		return instance;

	}

	/**
	 * Clears each listed DAO's static mInstance, closes the helper, then drops the shared
	 * reference so the next getInstance builds a new helper from the current DB_NAME. It acts on
	 * the static instance whichever object it is called on, and it expects getInstance to have
	 * created one, because it calls close on instance directly.
	 */
	public void closeDB() {
		ChatMsgDAO.mInstance = null;
		GalleryDAO.mInstance = null;
		AboDAO.mInstance = null;
		ResultsDao.mInstance = null;
		GoalDAO.mInstance = null;
		HappyDAO.mInstance = null;
		PlanDAO.mInstance = null;
		SharingDAO.mInstance = null;
		ThinkingDAO.mInstance = null;
		UserDAO.mInstance = null;
		PermissionDao.mInstance = null;
		CenterPermissionDao.mInstance = null;
		GroupPermissionDao.mInstance = null;
		SingePermissionDao.mInstance = null;
		RoomDAO.mInstance = null;
		MemberDAO.mInstance = null;
		FriendDAO.mInstance = null;
		MediaDAO.mInstance = null;
		TTDDao.mInstance = null;
		// Closes the database connection held by the helper before the reference is dropped.
		instance.close();
		instance = null;

	}

	/**
	 * The constructor is public, so constructing the class directly bypasses the singleton and
	 * gives a second helper on the same file name.
	 */
	public DBHelper() {
		// DB_NAME is read here, once; a later setDBName call does not affect a helper that already
		// exists. The null factory means the default cursor factory is used.
		super(Utils.getContext(), DB_NAME, null, DB_VERSION);
	}

	/**
	 * message_id is UNIQUE, so each message id appears at most once in tb_msg.
	 */
	private static String msg = "CREATE TABLE  IF NOT EXISTS " + MSG + "( id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "chatType INTEGER,chatName text,username text " + ", nickname text " + ", head text " + ",msg text," + "sendDate text,inOrOut INTEGER,whos text," + "i_filed INTEGER,t_field text, " + "flag INTEGER, msgType INTEGER,message_id text UNIQUE)";

	private String happyvalue = "CREATE TABLE  IF NOT EXISTS " + HAPPYVALUE + "( id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "hv_id INTEGER UNIQUE,username text" + ",person text" + ",family text,friend text," + "help text,money text,hobby text,value text,"
			+ "time text,flag INTEGER)";

	private String yyxl = "CREATE TABLE  IF NOT EXISTS " + YYXL + "( id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "yx_id INTEGER UNIQUE,username text" + ",meaning text" + ",efficiency text," + "time text,flag INTEGER)";

	/**
	 * Both hb_id and username are UNIQUE, so the table holds at most one base row per username.
	 */
	private String happybase = "CREATE TABLE  IF NOT EXISTS " + HAPPYBASE + "( id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "hb_id INTEGER UNIQUE,username text UNIQUE" + ",person text" + ",family text,friend text," + "help text,money text,hobby text,"
			+ "time text,flag INTEGER)";

	private String goal = "CREATE TABLE  IF NOT EXISTS " + GOAL + "( id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "goal_id text UNIQUE,username text" + ",content text" + ",time text," + "flag INTEGER," + "createTime text)";

	private String thinking = "CREATE TABLE  IF NOT EXISTS " + THINKING + "( id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "thinking_id text UNIQUE,username text" + ",content text" + ",time text," + "flag INTEGER," + "createTime text)";

	private String todo = "CREATE TABLE  IF NOT EXISTS " + TODO + "( id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "todo_id text UNIQUE,username text" + ",content text" + ",time text," + "flag INTEGER," + "createTime text)";

	private String abo = "CREATE TABLE  IF NOT EXISTS " + ABO + "( id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "abo_id text UNIQUE,username text" + ",content text" + ",time text," + "flag INTEGER," + "createTime text)";

	/**
	 * action is the one column left out of the version-47 copy list, so migrated rows get NULL
	 * there.
	 */
	private String result = "CREATE TABLE  IF NOT EXISTS " + RESULTS + "( id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "result_id text UNIQUE,username text" + ",content text" + ",action text," + "flag INTEGER," + "create_time text," + "edit_time text)";

	private String ic_note = "CREATE TABLE  IF NOT EXISTS " + IC_NOTE + "( id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "ic_note_id text UNIQUE,username text" + ",content text" + ",author text," + "action text,flag INTEGER," + "create_time text," + "edit_time text)";
	
	private String inside_note = "CREATE TABLE  IF NOT EXISTS " + INSIDE_NOTE + "( id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "inside_note_id text UNIQUE,username text" + ",content text" + ",author text," + "action text,flag INTEGER," + "create_time text," + "edit_time text)";

	private String video_list = "CREATE TABLE  IF NOT EXISTS " + VIDEO_LIST
			+ "( id INTEGER PRIMARY KEY AUTOINCREMENT," + "sharing_id text UNIQUE," + "title text," + "content text,"
			+ "img text," + "video text," + "time text," + "play INTEGER,flag INTEGER," + "length INTEGER,start_index INTEGER)";

	private String adv_list = "CREATE TABLE  IF NOT EXISTS " + ADV_LIST
			+ "( id INTEGER PRIMARY KEY AUTOINCREMENT," + "adv_id INTEGER UNIQUE," + "type text," + "title text, "
			+ "content text, "+ "path text, " + "website text, " + "time text)";

	private String media_list = "CREATE TABLE  IF NOT EXISTS " + MEDIA_LIST + "( id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "media_id text UNIQUE," + "media_name text," + "media_type text," + "media_format text," + "media_url text," + "local_path text," + "img_path text," + "media_total_time text," + "create_time text)";

	private String create_table_bolaaw_persion = "CREATE TABLE  IF NOT EXISTS " + HL_BOLAAW_PERMISSION + "( id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "plate text UNIQUE," + "begin_time INTEGER," + "end_time INTEGER)";

	/**
	 * Only module is UNIQUE, not the username and module pair, so a module name can appear once in
	 * the table whatever the username.
	 */
	private String module = "CREATE TABLE  IF NOT EXISTS " + MODULE + "( id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "username text," + "module text UNIQUE)";

	private String room = "CREATE TABLE  IF NOT EXISTS " + ROOM
			+ "( id INTEGER PRIMARY KEY AUTOINCREMENT,roomName text UNIQUE,chatType text,naturalName text,roomId text,roomJid text,roomAvatar text,manager text)";
	/**
	 * share_story has no declared type; SQLite accepts this and gives the column no type affinity.
	 */
	private String member = "CREATE TABLE  IF NOT EXISTS " + MEMBER
			+ "( id INTEGER PRIMARY KEY AUTOINCREMENT,roomName text,roomID text,username text,nickname text,avatar text,can_chat text,send_video text,hide_in_member text,can_see_info text,close_info text,can_see_abo text,close_abo text,share_story,create_time text)";
	private String friend = "CREATE TABLE  IF NOT EXISTS " + FRIEND
			+ "( id INTEGER PRIMARY KEY AUTOINCREMENT,friend_id text UNIQUE,username text,friend text,friend_name text,hide_friend text,can_chat text,send_video text,see_him text,see_target text,see_happy text,see_plan text,see_abo text,see_result text,see_thinking text,close_me text,ic_note text,inside_note text,create_time text)";
	/**
	 * This table is rebuilt by rename-and-copy in the 41, 42 and 56 migrations. create_time and
	 * edit_time appear in none of their copy lists, so carried-over rows keep NULL in both.
	 */
	private String user = "CREATE TABLE IF NOT EXISTS "
			+ USER
			+ " ( id INTEGER PRIMARY KEY AUTOINCREMENT,username text UNIQUE,name text,frist_name text,last_name text,sex Integer,born text,marital Integer,city Integer,mobile text,email text,avatar text,intro text,"
			+ "height Integer,weight Integer,origin Integer,nation Integer,constellation Integer,address text,roleid Integer,centerid Integer,level Integer,salary Integer,education Integer,"
			+ "profession Integer,house Integer,car Integer,isSmoke Integer,isDrink Integer,howMarital Integer,isChildren Integer,wantChildren Integer,happyValue text,viptime text,groupid Integer,insideid Integer,"
			+ "goal text,character Integer,country Integer,shape Integer,sport Integer,born_address Integer,whatdo text, locked Integer,closeInfo Integer," 
			+ "movie text,music text,id_card_num text,houseword Integer,pet Integer,temper Integer,score Integer,create_time text,edit_time text)";

	/**
	 * username is UNIQUE, so each user has one row of per-feature flags. The group table below has
	 * the same columns plus inside, which this table and the single table lack.
	 */
	private String center_msg_permission = "CREATE TABLE  IF NOT EXISTS "
			+ CENTER_MSG_PERMISSION
			+ "( id INTEGER PRIMARY KEY AUTOINCREMENT,username text UNIQUE,"
			+ "text INTEGER,goal INTEGER,"
			+ "happy INTEGER,"
			+ "plan INTEGER,abo INTEGER,"
			+ "result INTEGER,"
			+ "thinking INTEGER,img INTEGER,"
			+ "voice INTEGER,img_text INTEGER,"
			+ "forward INTEGER, del_chat INTEGER,"
			+ "see_info INTEGER,"
			+ "sport INTEGER,"
			+ "vchat_voice INTEGER,"
			+ "vchat_video INTEGER,"
			+ "family INTEGER,"
			+ "water INTEGER,"
			+ "earth INTEGER,"
			+ "space INTEGER,"
			+ "learn INTEGER,"
			+ "sendfile INTEGER,"
			+ "media INTEGER,"
			+ "lecture INTEGER,"
			+ "quiet INTEGER,"
			+ "meditation INTEGER)";

	private String group_msg_permission = "CREATE TABLE  IF NOT EXISTS "
			+ GROUP_MSG_PERMISSION
			+ "( id INTEGER PRIMARY KEY AUTOINCREMENT,username text UNIQUE,"
			+ "text INTEGER,goal INTEGER,"
			+ "happy INTEGER,"
			+

			"plan INTEGER,abo INTEGER,"
			+ "result INTEGER,"
			+ "thinking INTEGER,img INTEGER,"
			+ "voice INTEGER,img_text INTEGER,"
			+ "forward INTEGER, del_chat INTEGER,"
			+ "see_info INTEGER,"
			+ "inside INTEGER,"
			+ "sport INTEGER,"
			+ "vchat_voice INTEGER,"
			+ "vchat_video INTEGER,"
			+ "family INTEGER,"
			+ "water INTEGER,"
			+ "earth INTEGER,"
			+ "space INTEGER,"
			+ "learn INTEGER,"
			+ "sendfile INTEGER,"
			+ "media INTEGER,"
			+ "lecture INTEGER,"
			+ "quiet INTEGER,"
			+ "meditation INTEGER)";

	private String singe_msg_permission = "CREATE TABLE  IF NOT EXISTS "
			+ SINGE_MSG_PERMISSION
			+ "( id INTEGER PRIMARY KEY AUTOINCREMENT,username text UNIQUE,"
			+ "text INTEGER,goal INTEGER,"
			+ "happy INTEGER,"
			+ "plan INTEGER,abo INTEGER,"
			+ "result INTEGER,"
			+ "thinking INTEGER,img INTEGER,"
			+ "voice INTEGER,img_text INTEGER,"
			+ "forward INTEGER, del_chat INTEGER,"

			+ "see_info INTEGER,"
			+ "sport INTEGER,"
			+ "vchat_voice INTEGER,"
			+ "vchat_video INTEGER,"
			+ "family INTEGER,"
			+ "water INTEGER,"
			+ "earth INTEGER,"
			+ "space INTEGER,"
			+ "learn INTEGER,"
			+ "sendfile INTEGER,"
			+ "media INTEGER,"
			+ "lecture INTEGER,"
			+ "quiet INTEGER,"
			+ "meditation INTEGER)";
	
	// 团队待办
		private String ttd_team = "CREATE TABLE  IF NOT EXISTS "+ TTD_TEAM +
				"( id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"team_id INTEGER UNIQUE," +
				"team_name text," +
				"username text," +
				"create_user text," +
				"share_user text," +
				"share_group text," +
				"edit_user text," +
				"flag INTEGER," +
				"read INTEGER," +
				"state INTEGER," +
				"create_time text," +
				"edit_time text," +
				"refresh_time text)";
				
		private String ttd_todo = "CREATE TABLE  IF NOT EXISTS "+ TTD_TODO +
				"( id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"todo_id text UNIQUE," +
				"team_id INTEGER," +
				"username text," +
				"create_user text," +
				"content text," +
				"open_user text," +
				"edit_user text," +
				"flag INTEGER," +
				"read INTEGER," +
				"state INTEGER," +
				"create_time text," +
				"edit_time text," +
				"refresh_time text)";

	/**
	 * Every statement uses IF NOT EXISTS. Running this on a database that already has some of the
	 * tables only adds the missing ones, which is why onUpgrade can call it first.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		db.execSQL(hlGallery);
		db.execSQL(happyvalue);
		db.execSQL(happybase);
		db.execSQL(yyxl);
		db.execSQL(msg);
		db.execSQL(goal);
		db.execSQL(thinking);
		db.execSQL(todo);
		db.execSQL(abo);
		db.execSQL(video_list);
		db.execSQL(adv_list);
		db.execSQL(media_list);
		db.execSQL(room);
		db.execSQL(member);
		db.execSQL(friend);
		db.execSQL(create_table_bolaaw_persion);
		db.execSQL(user);
		db.execSQL(module);
		db.execSQL(result);
		db.execSQL(group_msg_permission);
		db.execSQL(center_msg_permission);
		db.execSQL(singe_msg_permission);
		db.execSQL(ttd_team);
		db.execSQL(ttd_todo);
		db.execSQL(ic_note);
		db.execSQL(inside_note);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Creating missing tables first means the later blocks can rename or drop a table without
		// checking that it exists. For example, a file at version 45 runs blocks 46, 47, 49, 50,
		// 51, 55, 56, 57, 58 and 59, in that order. SQLiteOpenHelper runs onUpgrade in a
		// transaction, so a statement that throws rolls back the schema changes, but not the file
		// deletions in the version-55 block.
		onCreate(db);

		if (oldVersion < 31) {
			// Dropping and recreating discards every existing room row; the same holds for each
			// drop-then-create pair below.
			db.execSQL("drop table IF EXISTS " + ROOM);
			db.execSQL(room);
		}
		if (oldVersion < 36) {
			db.execSQL("drop table IF EXISTS " + FRIEND);
			db.execSQL(friend);
		}
		if (oldVersion < 38) {
			// 修改聊天权限
			db.execSQL("drop table IF EXISTS " + SINGE_MSG_PERMISSION);
			db.execSQL(singe_msg_permission);

			db.execSQL("drop table IF EXISTS " + CENTER_MSG_PERMISSION);
			db.execSQL(center_msg_permission);

			db.execSQL("drop table IF EXISTS " + GROUP_MSG_PERMISSION);
			db.execSQL(group_msg_permission);

		}
		if (oldVersion < 39) {
			db.execSQL("drop table IF EXISTS " + MEMBER);
			db.execSQL(member);
		}
		if (oldVersion < 41) {
			// Rename-copy-drop rebuild: the old table becomes temp_tb_user, a new tb_user is
			// created, rows are copied into the listed columns, and the temp table is dropped.
			// SELECT * pairs the temp table's columns with the 45 listed columns by position, so
			// the old table must have exactly those 45 columns in that order.
			StringBuffer sb1 = new StringBuffer();
			sb1.append(" ALTER TABLE ");
			sb1.append(USER);
			sb1.append(" RENAME TO ");
			sb1.append("temp_" + USER);
			db.execSQL(sb1.toString());

			// The rename freed the name tb_user, so this statement creates a fresh table with
			// every current column. The earlier onCreate call left this table alone because it
			// already existed.
			db.execSQL(user);

			StringBuilder sb2 = new StringBuilder();
			sb2.append("INSERT INTO ");
			sb2.append(USER);
			sb2.append("(id,username,name,frist_name,last_name,sex,born,marital,city,mobile," + "email,avatar,intro," + "height,weight,origin,nation,"
					+ "constellation,address,roleid,centerid,level," + "salary,education,profession," + "house,car,isSmoke,isDrink,howMarital," + "isChildren,wantChildren,happyValue,viptime,"
					+ "groupid,insideid,goal,character," + "country,shape,sport,born_address,whatdo" + ", locked,closeInfo)");
			sb2.append(" SELECT ");
			sb2.append("*");
			sb2.append(" FROM ");
			sb2.append("temp_" + USER);
			db.execSQL(sb2.toString());

			StringBuilder sb3 = new StringBuilder();
			sb3.append(" DROP TABLE ");
			sb3.append("temp_" + USER);
			db.execSQL(sb3.toString());

		}
		if (oldVersion < 42) {
			StringBuffer sb1 = new StringBuffer();
			sb1.append(" ALTER TABLE ");
			sb1.append(USER);
			sb1.append(" RENAME TO ");
			sb1.append("temp_" + USER);
			db.execSQL(sb1.toString());

			db.execSQL(user);

			StringBuilder sb2 = new StringBuilder();
			sb2.append("INSERT INTO ");
			sb2.append(USER);
			// This list adds movie, music, id_card_num, houseword, pet and temper to the 45
			// columns of the version-41 block, 51 in all. Any column not listed, such as score,
			// comes back NULL.
			sb2.append("(id,username,name,frist_name,last_name,sex,born,marital,city,mobile," + "email,avatar,intro," + "height,weight,origin,nation,"
					+ "constellation,address,roleid,centerid,level," + "salary,education,profession," + "house,car,isSmoke,isDrink,howMarital," + "isChildren,wantChildren,happyValue,viptime,"
					+ "groupid,insideid,goal,character," + "country,shape,sport,born_address,whatdo" + ", locked,closeInfo,movie,music,id_card_num,houseword,pet,temper)");
			sb2.append(" SELECT ");
			// indexOf("(") finds the parenthesis right after the table name and indexOf(")") the
			// one that closes the list, so the substring is the column list itself, giving SELECT
			// id,username,...,temper. This holds only while neither the table name nor the list
			// contains another parenthesis.
			sb2.append(sb2.substring(sb2.indexOf("(") + 1, sb2.indexOf(")"))); // 取上面列出的列, 不用 *: 早先的块可能已把表重建成现在的全部列
			sb2.append(" FROM ");
			sb2.append("temp_" + USER);
			db.execSQL(sb2.toString());

			StringBuilder sb3 = new StringBuilder();
			sb3.append(" DROP TABLE ");
			sb3.append("temp_" + USER);
			db.execSQL(sb3.toString());

		}
		if (oldVersion < 44) {

			db.execSQL("drop table IF EXISTS " + SINGE_MSG_PERMISSION);
			db.execSQL(singe_msg_permission);

			db.execSQL("drop table IF EXISTS " + CENTER_MSG_PERMISSION);
			db.execSQL(center_msg_permission);

			db.execSQL("drop table IF EXISTS " + GROUP_MSG_PERMISSION);
			db.execSQL(group_msg_permission);
		}

		if (oldVersion < 46) {
			// 修改好友表和成员表表结构
			db.execSQL("drop table IF EXISTS " + FRIEND);
			db.execSQL(friend);
			db.execSQL("drop table IF EXISTS " + MEMBER);
			db.execSQL(member);

		}
		if (oldVersion < 47) {

			StringBuffer sb1 = new StringBuffer();
			sb1.append(" ALTER TABLE ");
			sb1.append(RESULTS);
			sb1.append(" RENAME TO ");
			sb1.append("temp_" + RESULTS);
			db.execSQL(sb1.toString());

			db.execSQL(result);

			StringBuilder sb2 = new StringBuilder();
			sb2.append("INSERT INTO ");
			sb2.append(RESULTS);
			// SELECT * must line up by position with these seven columns, so the old results table
			// needs exactly id, result_id, username, content, flag, create_time and edit_time, in
			// that order; the new action column stays NULL.
			sb2.append("(id,result_id,username,content,flag,create_time,edit_time)");
			sb2.append(" SELECT ");
			sb2.append("*");
			sb2.append(" FROM ");
			sb2.append("temp_" + RESULTS);
			db.execSQL(sb2.toString());

			StringBuilder sb3 = new StringBuilder();
			sb3.append(" DROP TABLE ");
			sb3.append("temp_" + RESULTS);
			db.execSQL(sb3.toString());
		}
		if (oldVersion < 49) {
			db.execSQL("drop table IF EXISTS " + MEDIA_LIST);
			db.execSQL(media_list);
		}

		if (oldVersion < 50) {
			// 权限分配
			db.execSQL("drop table IF EXISTS " + CENTER_MSG_PERMISSION);
			db.execSQL(center_msg_permission);

			db.execSQL("drop table IF EXISTS " + GROUP_MSG_PERMISSION);
			db.execSQL(group_msg_permission);

			db.execSQL("drop table IF EXISTS " + SINGE_MSG_PERMISSION);
			db.execSQL(singe_msg_permission);

		}
		if (oldVersion < 51) {

			StringBuffer sb1 = new StringBuffer();
			sb1.append(" ALTER TABLE ");
			sb1.append(HL_GALLERY);
			sb1.append(" RENAME TO ");
			sb1.append("temp_" + HL_GALLERY);
			db.execSQL(sb1.toString());

			db.execSQL(hlGallery);

			StringBuilder sb2 = new StringBuilder();
			sb2.append("INSERT INTO ");
			sb2.append(HL_GALLERY);
			// Eight columns are copied by position from the old gallery table; angle, mirrorX,
			// mirrorY, diskPath, delFiles, oldPhotoID and state start as NULL.
			sb2.append("(id,username,photo_id,title,content,filePath,time,photo_type)");
			sb2.append(" SELECT ");
			sb2.append("*");
			sb2.append(" FROM ");
			sb2.append("temp_" + HL_GALLERY);
			db.execSQL(sb2.toString());

			StringBuilder sb3 = new StringBuilder();
			sb3.append(" DROP TABLE ");
			sb3.append("temp_" + HL_GALLERY);
			db.execSQL(sb3.toString());

		}
		if (oldVersion < 55) {
			// Accepts only regular files whose name ends in lowercase .jpg. The match is
			// case-sensitive, so a file whose name ends in .JPG is kept.
			FileFilter pictrueFilter = new FileFilter() {

				@Override
				public boolean accept(File pathname) {

					if (pathname.isFile() && pathname.getName().endsWith(".jpg")) {
						return true;
					}

					return false;
				}
			};
			// The .jpg files found under Const.PATH are deleted before the media table is rebuilt.
			// These deletions happen on disk and are not undone if a later statement in the
			// upgrade fails.
			File[] imgs = FileUtil.getFilesFromFolder(Const.PATH, pictrueFilter);

			for (int i = 0; i < imgs.length; i++) {
				File f = imgs[i];
				if (f.exists()) {
					// The result of delete is ignored, so a file that cannot be removed stays in
					// place without stopping the upgrade.
					f.delete();
				}

			}

			db.execSQL("drop table IF EXISTS " + MEDIA_LIST);
			db.execSQL(media_list);
		}

		if (oldVersion < 56) {
			StringBuffer sb1 = new StringBuffer();
			sb1.append(" ALTER TABLE ");
			sb1.append(USER);
			sb1.append(" RENAME TO ");
			sb1.append("temp_" + USER);
			db.execSQL(sb1.toString());

			db.execSQL(user);

			StringBuilder sb2 = new StringBuilder();
			sb2.append("INSERT INTO ");
			sb2.append(USER);
			// This list adds score to the 51 columns of the version-42 block, 52 in all, so only
			// create_time and edit_time are left NULL.
			sb2.append("(id,username,name,frist_name,last_name,sex,born,marital,city,mobile," + "email,avatar,intro," + "height,weight,origin,nation,"
					+ "constellation,address,roleid,centerid,level," + "salary,education,profession," + "house,car,isSmoke,isDrink,howMarital," + "isChildren,wantChildren,happyValue,viptime,"
					+ "groupid,insideid,goal,character," + "country,shape,sport,born_address,whatdo" + ", locked,closeInfo,movie,music,id_card_num,houseword,pet,temper,score)");
			sb2.append(" SELECT ");
			sb2.append(sb2.substring(sb2.indexOf("(") + 1, sb2.indexOf(")"))); // 取上面列出的列, 不用 *: 早先的块可能已把表重建成现在的全部列
			sb2.append(" FROM ");
			sb2.append("temp_" + USER);
			db.execSQL(sb2.toString());

			StringBuilder sb3 = new StringBuilder();
			sb3.append(" DROP TABLE ");
			sb3.append("temp_" + USER);
			db.execSQL(sb3.toString());

		}
		if (oldVersion < 57) {

			// 权限分配
			db.execSQL("drop table IF EXISTS " + SINGE_MSG_PERMISSION);
			db.execSQL(singe_msg_permission);

			db.execSQL("drop table IF EXISTS " + CENTER_MSG_PERMISSION);
			db.execSQL(center_msg_permission);

			db.execSQL("drop table IF EXISTS " + GROUP_MSG_PERMISSION);
			db.execSQL(group_msg_permission);
			
			// 团队待办
			db.execSQL("drop table IF EXISTS " + TTD_TEAM);
			db.execSQL(ttd_team);
			
			db.execSQL("drop table IF EXISTS " + TTD_TODO);
			db.execSQL(ttd_todo);
			
		}
		if (oldVersion < 58) {

			StringBuffer sb1 = new StringBuffer();
			sb1.append(" ALTER TABLE ");
			sb1.append(FRIEND);
			sb1.append(" RENAME TO ");
			sb1.append("temp_" + FRIEND);
			db.execSQL(sb1.toString());

			db.execSQL(friend);

			StringBuilder sb2 = new StringBuilder();
			sb2.append("INSERT INTO ");
			sb2.append(FRIEND);
			// Only eight friend columns are carried over; friend_name, hide_friend, send_video,
			// every see_ column except see_him, ic_note and inside_note start as NULL.
			sb2.append("(id,friend_id,username,friend,can_chat,see_him,close_me,create_time)");
			sb2.append(" SELECT ");
			// Here the substring yields
			// id,friend_id,username,friend,can_chat,see_him,close_me,create_time. Only these
			// columns are read by name from temp_tb_friend, so it must have all eight, and any
			// other columns it holds are ignored.
			sb2.append(sb2.substring(sb2.indexOf("(") + 1, sb2.indexOf(")"))); // 取上面列出的列, 不用 *: 早先的块可能已把表重建成现在的全部列
			sb2.append(" FROM ");
			sb2.append("temp_" + FRIEND);
			db.execSQL(sb2.toString());

			StringBuilder sb3 = new StringBuilder();
			sb3.append(" DROP TABLE ");
			sb3.append("temp_" + FRIEND);
			db.execSQL(sb3.toString());
			
			
			db.execSQL("drop table IF EXISTS " + IC_NOTE);
			db.execSQL(ic_note);
			
			db.execSQL("drop table IF EXISTS " + INSIDE_NOTE);
			db.execSQL(inside_note);

		}
		// This block runs for every file below version 59, including those that just went through
		// the version-58 block. The friend rows copied there are dropped again here, so tb_friend
		// and tb_member both end up empty.
		if (oldVersion < 59) {
			db.execSQL("drop table IF EXISTS " + FRIEND);
			db.execSQL(friend);
			db.execSQL("drop table IF EXISTS " + MEMBER);
			db.execSQL(member);
		}
	}
	
    /**
     * Sets the name used by the next helper constructed; for username u1 the file name becomes
     * calawa_u1. A helper that already exists keeps its old file until closeDB clears it.
     */
    public static void setDBName(String username){

    	DBHelper.DB_NAME = bolaawDB + username;
    }
    
    /**
     * Returns the name most recently set. It can differ from the file the live helper opened if
     * setDBName was called after that helper was constructed.
     */
    public static String getDB_NAME(){
		return DB_NAME;
    }

}
