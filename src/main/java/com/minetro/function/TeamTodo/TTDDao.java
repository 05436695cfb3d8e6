package com.minetro.function.TeamTodo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.minetro.blcomm.BlJSON;
import com.minetro.constant.Const;
import com.minetro.helper.DBHelper;
import com.minetro.main.model.Event;
import com.minetro.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Every method shares the single db handle opened in the constructor; none of them opens another
 * one or closes it.
 */
public class TTDDao {
	/**
	 * Volatile so the double-checked test in getInstance sees either null or a fully constructed
	 * instance on any thread.
	 */
	public volatile static TTDDao mInstance = null;
	/**
	 * A fresh String object rather than a literal, so this monitor is not the same object as any
	 * interned string used for locking elsewhere.
	 */
	private static final String LOCK = new String();

	/**
	 * Obtained once from DBHelper and reused by every query, insert, update and delete below.
	 */
	private SQLiteDatabase db = null;
	private DBHelper helper = null;

	/**
	 * Private so instances come only from getInstance; getWritableDatabase may create or upgrade
	 * the database, and that work happens on whichever thread calls getInstance first.
	 */
	private TTDDao() {
		helper = DBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	/**
	 * Double-checked locking: the unsynchronized null test keeps later calls lock-free, and the
	 * second test inside the lock stops two threads that both saw null from each building an
	 * instance.
	 */
	public static TTDDao getInstance() {
		if (mInstance == null) {
			synchronized (LOCK) {
				if (mInstance == null) {
					mInstance = new TTDDao();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 保存团队信息
	 */
	public void setTeam(TTDTeam team) {
		// Both lookups run, but only the team_id lookup decides the outcome: with no row for that
		// team_id addTeam runs whatever the id lookup found, and with one updateTeam runs.
		// Example: team_id 12 not yet stored goes to addTeam, while a stored team_id 12 goes to
		// updateTeam, which matches on team_id=12.
		TTDTeam oldTeamById = getTeamForId(team.id);
		TTDTeam oldTeamByTeamId = getTeamForTeamId(team.team_id);
		if (oldTeamById == null && oldTeamByTeamId == null) {
			addTeam(team);
		} else if (oldTeamByTeamId == null) {
			addTeam(team);
		} else {
			updateTeam(team);
		}
		// The event is posted after whichever write ran, even when that write returned false, so
		// listeners are told on every call.
		Event event = new Event();
		event.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
		EventBus.getDefault().post(event);
	}

	/**
	 * 添加团队信息
	 */
	public boolean addTeam(TTDTeam team) {
		// Returns true only when replace produced a row; exceptions are printed and leave the
		// result false.
		boolean re = false;
		try {
			// Zero ids and times and empty strings are left out, so those columns take their table
			// defaults or NULL on insert; team_name is checked only for null, so an empty name is
			// stored.
			ContentValues values = new ContentValues();
			if (team.id != 0)
				values.put("id", team.id);
			if (team.team_id != 0)
				values.put("team_id", team.team_id);
			if (team.team_name != null)
				values.put("team_name", team.team_name);
			if (!Utils.isEmpty(team.username))
				values.put("username", team.username);
			if (!Utils.isEmpty(team.create_user))
				values.put("create_user", team.create_user);
			if (!Utils.isEmpty(team.share_user))
				values.put("share_user", team.share_user);
			if (!Utils.isEmpty(team.share_group))
				values.put("share_group", team.share_group);
			if (!Utils.isEmpty(team.edit_user))
				values.put("edit_user", team.edit_user);

			// These three are written unconditionally, so a -1 from the caller is stored as it is,
			// whereas updateTeam treats -1 as absent.
			values.put("flag", team.flag);
			values.put("read", team.read);
			values.put("state", team.state);
			if (team.create_time != 0)
				values.put("create_time", team.create_time);
			if (team.edit_time != 0)
				values.put("edit_time", team.edit_time);
			if (team.refresh_time != 0)
				values.put("refresh_time", team.refresh_time);

			long row;
			// The second argument is the column Android sets to NULL if values ends up empty; it
			// follows whichever key the caller supplied. On a key conflict replace removes the old
			// row before inserting, so columns missing from values are not carried over from it.
			if (team.id == 0 && team.team_id == 0)
				row = db.replace("tb_ttd_team", "", values);
			else if (team.team_id != 0)
				row = db.replace("tb_ttd_team", "team_id", values);
			else
				row = db.replace("tb_ttd_team", "id", values);

			// replace reports its own failure as -1 instead of throwing.
			re = row != -1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return re;
	}

	/**
	 * 更新团队信息
	 */
	public boolean updateTeam(TTDTeam team) {
		// Returns true only when at least one row with the same team_id changed; any exception
		// returns false.
		try {
			// Unlike addTeam, -1 in flag, read or state means leave that column as it is.
			// share_group is checked only for null, so an empty string overwrites the stored
			// group, while an empty team_name leaves the stored name.
			ContentValues values = new ContentValues();
			if (team.id != 0)
				values.put("id", team.id);
			if (team.team_id != 0)
				values.put("team_id", team.team_id);
			if (!Utils.isEmpty(team.team_name))
				values.put("team_name", team.team_name);
			if (!Utils.isEmpty(team.username))
				values.put("username", team.username);
			if (!Utils.isEmpty(team.create_user))
				values.put("create_user", team.create_user);
			if (!Utils.isEmpty(team.share_user))
				values.put("share_user", team.share_user);
			if (team.share_group != null)
				values.put("share_group", team.share_group);
			if (!Utils.isEmpty(team.edit_user))
				values.put("edit_user", team.edit_user);

			if (team.flag != -1)
				values.put("flag", team.flag);
			if (team.read != -1)
				values.put("read", team.read);
			if (team.state != -1)
				values.put("state", team.state);

			if (team.create_time != 0)
				values.put("create_time", team.create_time);
			if (team.edit_time != 0)
				values.put("edit_time", team.edit_time);
			if (team.refresh_time != 0)
				values.put("refresh_time", team.refresh_time);

			// Matches on team_id alone, so a nonzero id in values is written into that row as
			// well. If values is empty, update throws and the catch returns false.
			int no = db.update("tb_ttd_team", values, "team_id=?",
					new String[] { team.team_id + "" });
			if (no > 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns every team row for username in the order SQLite yields them; the list is empty,
	 * never null, when nothing matches or the query fails before the first row.
	 */
	public List<TTDTeam> getAllTeams(String username) {
		TTDTeam team = null;
		List<TTDTeam> list = new ArrayList<TTDTeam>();
		String sql = "select * from tb_ttd_team where username=?";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] {username});
			// A failure partway through keeps the teams already added, and the finally block still
			// closes the cursor.
			while (cursor.moveToNext()) {
				team = new TTDTeam();
				team.id = cursor.getInt(cursor.getColumnIndex("id"));
				team.team_id = cursor.getInt(cursor.getColumnIndex("team_id"));
				team.team_name = cursor.getString(cursor.getColumnIndex("team_name"));
				team.username = cursor.getString(cursor.getColumnIndex("username"));
				team.create_user = cursor.getString(cursor.getColumnIndex("create_user"));
				team.share_user = cursor.getString(cursor.getColumnIndex("share_user"));
				team.share_group = cursor.getString(cursor.getColumnIndex("share_group"));
				team.edit_user = cursor.getString(cursor.getColumnIndex("edit_user"));

				team.flag = cursor.getInt(cursor.getColumnIndex("flag"));
				team.read = cursor.getInt(cursor.getColumnIndex("read"));
				team.state = cursor.getInt(cursor.getColumnIndex("state"));

				team.create_time = cursor.getLong(cursor
						.getColumnIndex("create_time"));
				team.edit_time = cursor.getLong(cursor
						.getColumnIndex("edit_time"));
				team.refresh_time = cursor.getLong(cursor
						.getColumnIndex("refresh_time"));
				list.add(team);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
	/**
	 * Same mapping as getAllTeams, limited to rows whose flag is one of the six listed values;
	 * rows with a NULL flag never match, because a comparison with NULL is not true.
	 */
	public List<TTDTeam> getAllTeamsForEdit(String username) {
		TTDTeam team = null;
		List<TTDTeam> list = new ArrayList<TTDTeam>();
		String sql = "select * from tb_ttd_team"
				+ " where username=? and (flag=1 or flag=2 or flag=3 or flag=6 or flag=21 or flag=22)";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { username });
			while (cursor.moveToNext()) {
				team = new TTDTeam();
				team.id = cursor.getInt(cursor.getColumnIndex("id"));
				team.team_id = cursor.getInt(cursor.getColumnIndex("team_id"));
				team.team_name = cursor.getString(cursor.getColumnIndex("team_name"));
				team.username = cursor.getString(cursor.getColumnIndex("username"));
				team.create_user = cursor.getString(cursor.getColumnIndex("create_user"));
				team.share_user = cursor.getString(cursor.getColumnIndex("share_user"));
				team.share_group = cursor.getString(cursor.getColumnIndex("share_group"));
				team.edit_user = cursor.getString(cursor.getColumnIndex("edit_user"));

				team.flag = cursor.getInt(cursor.getColumnIndex("flag"));
				team.read = cursor.getInt(cursor.getColumnIndex("read"));
				team.state = cursor.getInt(cursor.getColumnIndex("state"));

				team.create_time = cursor.getLong(cursor
						.getColumnIndex("create_time"));
				team.edit_time = cursor.getLong(cursor
						.getColumnIndex("edit_time"));
				team.refresh_time = cursor.getLong(cursor
						.getColumnIndex("refresh_time"));
				list.add(team);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * The loop has no break, so when several rows share team_id the last one the cursor yields is
	 * returned; null means no row matched or the query failed.
	 */
	public TTDTeam getTeamForTeamId(int team_id) {
		TTDTeam team = null;
		String sql = "select * from tb_ttd_team where team_id=?";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { team_id + "" });
			while (cursor.moveToNext()) {
				team = new TTDTeam();
				team.id = cursor.getInt(cursor.getColumnIndex("id"));
				team.team_id = cursor.getInt(cursor.getColumnIndex("team_id"));
				team.team_name = cursor.getString(cursor.getColumnIndex("team_name"));
				team.username = cursor.getString(cursor.getColumnIndex("username"));
				team.create_user = cursor.getString(cursor.getColumnIndex("create_user"));
				team.share_user = cursor.getString(cursor.getColumnIndex("share_user"));
				team.share_group = cursor.getString(cursor.getColumnIndex("share_group"));
				team.edit_user = cursor.getString(cursor.getColumnIndex("edit_user"));

				team.flag = cursor.getInt(cursor.getColumnIndex("flag"));
				team.read = cursor.getInt(cursor.getColumnIndex("read"));
				team.state = cursor.getInt(cursor.getColumnIndex("state"));

				team.create_time = cursor.getLong(cursor
						.getColumnIndex("create_time"));
				team.edit_time = cursor.getLong(cursor
						.getColumnIndex("edit_time"));
				team.refresh_time = cursor.getLong(cursor
						.getColumnIndex("refresh_time"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return team;
	}
	/**
	 * Same as getTeamForTeamId but keyed on id, and it likewise keeps the last matching row.
	 * setTeam calls both before it chooses between add and update.
	 */
	public TTDTeam getTeamForId(int id) {
		TTDTeam team = null;
		String sql = "select * from tb_ttd_team where id=?";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { id + "" });
			while (cursor.moveToNext()) {
				team = new TTDTeam();
				team.id = cursor.getInt(cursor.getColumnIndex("id"));
				team.team_id = cursor.getInt(cursor.getColumnIndex("team_id"));
				team.team_name = cursor.getString(cursor.getColumnIndex("team_name"));
				team.username = cursor.getString(cursor.getColumnIndex("username"));
				team.create_user = cursor.getString(cursor.getColumnIndex("create_user"));
				team.share_user = cursor.getString(cursor.getColumnIndex("share_user"));
				team.share_group = cursor.getString(cursor.getColumnIndex("share_group"));
				team.edit_user = cursor.getString(cursor.getColumnIndex("edit_user"));

				team.flag = cursor.getInt(cursor.getColumnIndex("flag"));
				team.read = cursor.getInt(cursor.getColumnIndex("read"));
				team.state = cursor.getInt(cursor.getColumnIndex("state"));

				team.create_time = cursor.getLong(cursor.getColumnIndex("create_time"));
				team.edit_time = cursor.getLong(cursor.getColumnIndex("edit_time"));
				team.refresh_time = cursor.getLong(cursor.getColumnIndex("refresh_time"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return team;
	}

	/**
	 * Column 0 is team_id, the only selected column, and each value becomes its decimal string;
	 * for example 42 becomes "42".
	 */
	public List<String> getAllTeamIds(String username) {
		List<String> list = new ArrayList<String>();
		String sql = "select team_id from tb_ttd_team where username=?";
		Cursor cursor = null;
		try {
			String team_id = "";
			cursor = db.rawQuery(sql, new String[] { username });
			while (cursor.moveToNext()) {
				team_id = cursor.getInt(0) + "";
				list.add(team_id);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Reduces each team to its largest edit_time: rows for team 5 with edit_time 100 and 250 give
	 * one result row with team_id 5 and last_time 250. Each result row makes one addJoinAttrib
	 * call for team_ids and then one for last_times, so both keys receive values in the same row
	 * order.
	 */
	public BlJSON getTeamLastTime(String username) {
		BlJSON reJson = new BlJSON();
		String sql = "select team_id,max(edit_time) as last_time from tb_ttd_team"
				+ " where username=? GROUP BY team_id";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { username });
			while (cursor.moveToNext()) {
				reJson.addJoinAttrib("team_ids",
						cursor.getInt(cursor.getColumnIndex("team_id")));
				reJson.addJoinAttrib(
						"last_times",
						cursor.getLong(cursor
								.getColumnIndex("last_time")));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return reJson;
	}
	/**
	 * Marks the team rather than deleting it: state 3 and read 0 are written into the caller's
	 * object, which is then stored through setTeam, so the row stays; delTeamForId is what removes
	 * it.
	 */
	public void setTeamDel(TTDTeam team) {
		team.state = 3;
		team.read = 0;
		setTeam(team);
	}

	/**
	 * Builds a team holding only team_id and read. If a row with that team_id exists, setTeam
	 * updates it, and only fields that pass updateTeam's checks are written; if none exists, a row
	 * is inserted from this sparse object.
	 */
	public void setTeamRead(int team_id, int read) {
		TTDTeam team = new TTDTeam();
		team.team_id = team_id;
		team.read = read;
		setTeam(team);
	}

	/**
	 * Takes the same path as setTeamRead but carries state instead of read, and the update event
	 * is posted either way.
	 */
	public void setTeamState(int team_id, int state) {
		TTDTeam team = new TTDTeam();
		team.team_id = team_id;
		team.state = state;
		setTeam(team);
	}

	public void delTeamForId(String team_id) {
		db.delete("tb_ttd_team", " team_id=?",
				new String[] { team_id });
		Event event = new Event();
		event.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
		EventBus.getDefault().post(event);
	}

	public boolean removeAllTeams(String username) {
		String sql = "delete from tb_ttd_team where username=?";
		db.execSQL(sql, new Object[] { username });
		Event event = new Event();
		event.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
		EventBus.getDefault().post(event);
		return true;
	}
	
	/**
	 * 添加新建todo到表中
	 */
	public void addNewTodo(TTDTodo todo) {
		// Unlike addTodo, every field is written, including zero ids, null strings and -1 ints,
		// and no event is posted. The result of replace is ignored and exceptions are only
		// printed, so the caller cannot tell whether the row was stored.
		try {
			ContentValues values = new ContentValues();
			values.put("id", todo.id);
			values.put("todo_id", todo.todo_id);
			values.put("team_id", todo.team_id);
			values.put("username", todo.username);
			values.put("create_user", todo.create_user);
			values.put("content", todo.content);
			values.put("open_user", todo.open_user);
			values.put("edit_user", todo.edit_user);

			values.put("flag", todo.flag);
			values.put("read", todo.read);
			values.put("state", todo.state);
			values.put("create_time", todo.create_time);
			values.put("edit_time", todo.edit_time);
			values.put("refresh_time", todo.refresh_time);

			db.replace("tb_ttd_todo", "", values);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void setTodo(TTDTodo todo) {
		TTDTodo oldTodoById = getTodoForId(todo.id);
		TTDTodo oldTodoByTodoId = getTodoForTodoId(todo.todo_id);
		if (oldTodoById == null && oldTodoByTodoId == null) {
			addTodo(todo);
		} else if (oldTodoByTodoId == null) {
			addTodo(todo);
		} else {
			updateTodo(todo);
		}
		Event event = new Event();
		event.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
		EventBus.getDefault().post(event);
	}
	/**
	 * 添加todo到表中
	 */
	public boolean addTodo(TTDTodo todo) {
		// Differs from addTeam in skipping -1 for flag, read and state. content and open_user are
		// checked only for null, so empty text is stored for them.
		boolean re = false;
		
		try {
			ContentValues values = new ContentValues();
			if (todo.id != 0)
				values.put("id", todo.id);
			if (todo.todo_id != 0)
				values.put("todo_id", todo.todo_id);
			if (todo.team_id != 0)
				values.put("team_id", todo.team_id);
			if (!Utils.isEmpty(todo.username))
				values.put("username", todo.username);
			if (!Utils.isEmpty(todo.create_user))
				values.put("create_user", todo.create_user);
			if (todo.content != null)
				values.put("content", todo.content);
			if (todo.open_user != null)
				values.put("open_user", todo.open_user);
			if (!Utils.isEmpty(todo.edit_user))
				values.put("edit_user", todo.edit_user);
			
			if (todo.flag != -1)
				values.put("flag", todo.flag);
			if (todo.read != -1)
				values.put("read", todo.read);
			if (todo.state != -1)
				values.put("state", todo.state);
			
			if (todo.create_time != 0)
				values.put("create_time", todo.create_time);
			if (todo.edit_time != 0)
				values.put("edit_time", todo.edit_time);
			if (todo.refresh_time != 0)
				values.put("refresh_time", todo.refresh_time);
			
			long row;
			// As in addTeam, the key the caller supplied picks the second replace argument. A key
			// conflict makes replace drop the old row, so fields skipped above are not carried
			// over from it.
			if (todo.id == 0 && todo.todo_id == 0)
				row = db.replace("tb_ttd_todo", "", values);
			else if (todo.todo_id != 0)
				row = db.replace("tb_ttd_todo", "todo_id", values);
			else
				row = db.replace("tb_ttd_todo", "id", values);
			
			re = row != -1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return re;
	}
	
	/**
	 * 更新todo到表中
	 */
	public boolean updateTodo(TTDTodo todo) {
		try {
			
			ContentValues values = new ContentValues();
			if (todo.id != 0)
				values.put("id", todo.id);
			if (todo.todo_id != 0)
				values.put("todo_id", todo.todo_id);
			if (todo.team_id != 0)
				values.put("team_id", todo.team_id);
			if (!Utils.isEmpty(todo.username))
				values.put("username", todo.username);
			if (!Utils.isEmpty(todo.create_user))
				values.put("create_user", todo.create_user);
			if (todo.content != null)
				values.put("content", todo.content);
			if (todo.open_user != null)
				values.put("open_user", todo.open_user);
			if (!Utils.isEmpty(todo.edit_user))
				values.put("edit_user", todo.edit_user);
			
			if (todo.flag != -1)
				values.put("flag", todo.flag);
			if (todo.read != -1)
				values.put("read", todo.read);
			if (todo.state != -1)
				values.put("state", todo.state);
			
			if (todo.create_time != 0)
				values.put("create_time", todo.create_time);
			if (todo.edit_time != 0)
				values.put("edit_time", todo.edit_time);
			if (todo.refresh_time != 0)
				values.put("refresh_time", todo.refresh_time);
			
			int no = db.update("tb_ttd_todo", values, "todo_id=?",
					new String[] { todo.todo_id + "" });
			if (no > 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public List<TTDTodo> getAllTodos(String username, int team_id) {
		TTDTodo todo = null;
		List<TTDTodo> list = new ArrayList<TTDTodo>();
		String sql = "select * from tb_ttd_todo where username=? and team_id=?";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { username, team_id + "" });
			while (cursor.moveToNext()) {
				todo = new TTDTodo();
				todo.id = cursor.getInt(cursor.getColumnIndex("id"));
				todo.todo_id = cursor.getInt(cursor.getColumnIndex("todo_id"));
				todo.team_id = cursor.getInt(cursor.getColumnIndex("team_id"));
				todo.username = cursor.getString(cursor.getColumnIndex("username"));
				todo.create_user = cursor.getString(cursor.getColumnIndex("create_user"));
				todo.content = cursor.getString(cursor.getColumnIndex("content"));
				todo.open_user = cursor.getString(cursor.getColumnIndex("open_user"));
				todo.edit_user = cursor.getString(cursor.getColumnIndex("edit_user"));

				todo.flag = cursor.getInt(cursor.getColumnIndex("flag"));
				todo.read = cursor.getInt(cursor.getColumnIndex("read"));
				todo.state = cursor.getInt(cursor.getColumnIndex("state"));

				todo.create_time = cursor.getLong(cursor
						.getColumnIndex("create_time"));
				todo.edit_time = cursor.getLong(cursor
						.getColumnIndex("edit_time"));
				todo.refresh_time = cursor.getLong(cursor
						.getColumnIndex("refresh_time"));
				list.add(todo);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Like getAllTodos but across all of the user's teams and limited to four flag values; the
	 * team query also accepts 21 and 22, and this one does not.
	 */
	public List<TTDTodo> getAllTodosForEdit(String username) {
		TTDTodo todo = null;
		List<TTDTodo> list = new ArrayList<TTDTodo>();
		String sql = "select * from tb_ttd_todo"
				+ " where username=? and (flag=1 or flag=2 or flag=3 or flag=6)";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { username });
			while (cursor.moveToNext()) {
				todo = new TTDTodo();
				todo.id = cursor.getInt(cursor.getColumnIndex("id"));
				todo.todo_id = cursor.getInt(cursor.getColumnIndex("todo_id"));
				todo.team_id = cursor.getInt(cursor.getColumnIndex("team_id"));
				todo.username = cursor.getString(cursor.getColumnIndex("username"));
				todo.create_user = cursor.getString(cursor.getColumnIndex("create_user"));
				todo.content = cursor.getString(cursor.getColumnIndex("content"));
				todo.open_user = cursor.getString(cursor.getColumnIndex("open_user"));
				todo.edit_user = cursor.getString(cursor.getColumnIndex("edit_user"));

				todo.flag = cursor.getInt(cursor.getColumnIndex("flag"));
				todo.read = cursor.getInt(cursor.getColumnIndex("read"));
				todo.state = cursor.getInt(cursor.getColumnIndex("state"));

				todo.create_time = cursor.getLong(cursor
						.getColumnIndex("create_time"));
				todo.edit_time = cursor.getLong(cursor
						.getColumnIndex("edit_time"));
				todo.refresh_time = cursor.getLong(cursor
						.getColumnIndex("refresh_time"));
				list.add(todo);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
	
	public TTDTodo getNewTodo(String username, int team_id) {
		TTDTodo todo = null;
		String sql = "select * from tb_ttd_todo"
				+ " where username=? and team_id=? and state <> 1 ORDER BY edit_time DESC LIMIT 1";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { username, team_id + "" });
			while (cursor.moveToNext()) {
				todo = new TTDTodo();
				todo.id = cursor.getInt(cursor.getColumnIndex("id"));
				todo.todo_id = cursor.getInt(cursor.getColumnIndex("todo_id"));
				todo.team_id = cursor.getInt(cursor.getColumnIndex("team_id"));
				todo.username = cursor.getString(cursor.getColumnIndex("username"));
				todo.create_user = cursor.getString(cursor.getColumnIndex("create_user"));
				todo.content = cursor.getString(cursor.getColumnIndex("content"));
				todo.open_user = cursor.getString(cursor.getColumnIndex("open_user"));
				todo.edit_user = cursor.getString(cursor.getColumnIndex("edit_user"));

				todo.flag = cursor.getInt(cursor.getColumnIndex("flag"));
				todo.read = cursor.getInt(cursor.getColumnIndex("read"));
				todo.state = cursor.getInt(cursor.getColumnIndex("state"));

				todo.create_time = cursor.getLong(cursor.getColumnIndex("create_time"));
				todo.edit_time = cursor.getLong(cursor.getColumnIndex("edit_time"));
				todo.refresh_time = cursor.getLong(cursor.getColumnIndex("refresh_time"));
				break; // 只取第一个
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return todo;
		
	}
	/**
	 * With no ORDER BY, SQLite decides which of several rows sharing id comes first; the break
	 * keeps that first row, whereas getTeamForId keeps the last.
	 */
	public TTDTodo getTodoForId(int id) {
		TTDTodo todo = null;
		String sql = "select * from tb_ttd_todo where id=?";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { id + "" });
			while (cursor.moveToNext()) {
				todo = new TTDTodo();
				todo.id = cursor.getInt(cursor.getColumnIndex("id"));
				todo.todo_id = cursor.getInt(cursor.getColumnIndex("todo_id"));
				todo.team_id = cursor.getInt(cursor.getColumnIndex("team_id"));
				todo.username = cursor.getString(cursor.getColumnIndex("username"));
				todo.create_user = cursor.getString(cursor.getColumnIndex("create_user"));
				todo.content = cursor.getString(cursor.getColumnIndex("content"));
				todo.open_user = cursor.getString(cursor.getColumnIndex("open_user"));
				todo.edit_user = cursor.getString(cursor.getColumnIndex("edit_user"));

				todo.flag = cursor.getInt(cursor.getColumnIndex("flag"));
				todo.read = cursor.getInt(cursor.getColumnIndex("read"));
				todo.state = cursor.getInt(cursor.getColumnIndex("state"));

				todo.create_time = cursor.getLong(cursor.getColumnIndex("create_time"));
				todo.edit_time = cursor.getLong(cursor.getColumnIndex("edit_time"));
				todo.refresh_time = cursor.getLong(cursor.getColumnIndex("refresh_time"));
				break; // 只取第一个
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return todo;
	}
	

	public TTDTodo getTodoForTodoId(int todo_id) {
		TTDTodo todo = null;
		String sql = "select * from tb_ttd_todo where todo_id=?";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { todo_id + "" });
			while (cursor.moveToNext()) {
				todo = new TTDTodo();
				todo.id = cursor.getInt(cursor.getColumnIndex("id"));
				todo.todo_id = cursor.getInt(cursor.getColumnIndex("todo_id"));
				todo.team_id = cursor.getInt(cursor.getColumnIndex("team_id"));
				todo.username = cursor.getString(cursor.getColumnIndex("username"));
				todo.create_user = cursor.getString(cursor.getColumnIndex("create_user"));
				todo.content = cursor.getString(cursor.getColumnIndex("content"));
				todo.open_user = cursor.getString(cursor.getColumnIndex("open_user"));
				todo.edit_user = cursor.getString(cursor.getColumnIndex("edit_user"));

				todo.flag = cursor.getInt(cursor.getColumnIndex("flag"));
				todo.read = cursor.getInt(cursor.getColumnIndex("read"));
				todo.state = cursor.getInt(cursor.getColumnIndex("state"));

				todo.create_time = cursor.getLong(cursor.getColumnIndex("create_time"));
				todo.edit_time = cursor.getLong(cursor.getColumnIndex("edit_time"));
				todo.refresh_time = cursor.getLong(cursor.getColumnIndex("refresh_time"));
				break; // 只取第一个
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return todo;
	}

	
	public List<String> getAllTodoIds(String username) {
		List<String> list = new ArrayList<String>();
		String sql = "select todo_id from tb_ttd_todo where username=?";
		Cursor cursor = null;
		try {
			String todo_id = "";
			cursor = db.rawQuery(sql, new String[] { username });
			while (cursor.moveToNext()) {
				todo_id = cursor.getInt(0) + "";
				list.add(todo_id);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
	
	public boolean todoNotRead(String username, int team_id) {
		boolean re = false;
		String sql = "select todo_id from tb_ttd_todo"
				+ " where username=? and team_id=? and (read ISNULL OR read <>1) LIMIT 1";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { username, team_id+"" });
			if (cursor.moveToNext()) {
				re = true; 
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return re;
	}
	
	public BlJSON getTodoLastTime(String username) {
		BlJSON reJson = new BlJSON();
		String sql = "select team_id,max(edit_time) as last_time from tb_ttd_todo"
				+ " where username=? GROUP BY team_id";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { username });
			while (cursor.moveToNext()) {
				reJson.addJoinAttrib("team_ids",
						cursor.getInt(cursor.getColumnIndex("team_id")));
				reJson.addJoinAttrib(
						"last_times",
						cursor.getLong(cursor
								.getColumnIndex("last_time")));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return reJson;
	}
	
	public boolean setTodoRead(int todo_id, int read) {
		TTDTodo todo = new TTDTodo();
		todo.todo_id = todo_id;
		todo.read = read;
		return updateTodo(todo);
	}
	public void setTodoDel(TTDTodo todo) {
		todo.state = 3;
		todo.read = 0;
		setTodo(todo);
	}
	/**
	 * Unlike delTeamForId, delete errors are caught here, so the event is posted even when nothing
	 * was deleted.
	 */
	public void delTodoForId(String todo_id) {
		try {
			db.delete("tb_ttd_todo", " todo_id=?", new String[] { todo_id });
		} catch (Exception e) {
			e.printStackTrace();
		}
		Event event = new Event();
		event.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
		EventBus.getDefault().post(event);
	}

	public boolean removeAllTodosForTeamId(String username, int team_id) {
		try {
			db.delete("tb_ttd_todo",
					" username=? and team_id=?", new String[] { username,
							team_id + "" });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Event event = new Event();
		event.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
		EventBus.getDefault().post(event);
		return true;
	}

	/**
	 * Returns true and posts the event whether or not execSQL succeeded. Team rows are left for
	 * removeAllTeams.
	 */
	public boolean removeAllTodos(String username) {
		try {
			String sql = "delete from tb_ttd_todo where username=?";
			db.execSQL(sql, new Object[] { username });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Event event = new Event();
		event.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
		EventBus.getDefault().post(event);
		return true;
	}
}
