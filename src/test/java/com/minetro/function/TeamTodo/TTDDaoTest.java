package com.minetro.function.TeamTodo;

import static org.junit.Assert.*;

import com.minetro.Host;
import com.minetro.blcomm.BlJSON;
import com.minetro.helper.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TTDDaoTest {
	/**
	 * Base edit time in milliseconds; small offsets from it let the last-time assertions tell rows
	 * apart.
	 */
	private static final long T = 1700000000000L;
	private TTDDao dao;

	@Before
	public void setUp() {
		// Closes any database left open by an earlier test before the name is set for this one.
		Host.reset();
		DBHelper.setDBName("u1");
		dao = TTDDao.getInstance();
	}

	private TTDTeam team(int teamId, String name, long edit) {
		TTDTeam t = new TTDTeam();
		t.team_id = teamId;
		t.team_name = name;
		t.username = "u1";
		t.share_group = "r1";
		t.flag = 1;
		t.read = 0;
		t.state = 0;
		t.edit_time = edit;
		dao.setTeam(t);
		return t;
	}

	private TTDTodo todo(int todoId, int teamId, String user, int read, long edit) {
		TTDTodo t = new TTDTodo();
		t.todo_id = todoId;
		t.team_id = teamId;
		t.username = user;
		t.content = "c" + todoId;
		t.read = read;
		t.edit_time = edit;
		dao.setTodo(t);
		return t;
	}

	@Test
	public void teamAddUpdateSkipsLastTimesAndSoftDelete() {
		team(5, "A", T);
		team(7, "B", T + 5);
		TTDTeam part = new TTDTeam();
		part.team_id = 5;
		part.team_name = "";
		part.share_group = "";
		part.read = 1;
		// Matches the existing team 5 by team_id. The empty name and the unset flag, state,
		// edit_time and username leave the stored values alone, while read 1 and the empty
		// share_group are written, as the next assertion shows.
		dao.setTeam(part);
		TTDTeam t = dao.getTeamForTeamId(5);
		assertEquals("A 1 1 0 " + T + " u1 ", t.team_name + " " + t.flag + " " + t.read + " " + t.state + " "
				+ t.edit_time + " " + t.username + " " + t.share_group);
		// Team 5 still reports T because the partial update did not touch edit_time; ids and times
		// come comma-joined, in the same team order.
		BlJSON last = dao.getTeamLastTime("u1");
		assertEquals("5,7", last.getStr("team_ids"));
		assertEquals(T + "," + (T + 5), last.getStr("last_times"));

		TTDTeam local = new TTDTeam();
		local.team_name = "L";
		local.username = "u1";
		// Saved without a team_id, this becomes a third row with flag -1, team_id 0 and state -1.
		// Saving that row again through its id updates it instead of adding a fourth.
		dao.setTeam(local);
		local = dao.getAllTeams("u1").get(2);
		assertEquals("-1 0 -1", local.flag + " " + local.team_id + " " + local.state);
		local.team_name = "M";
		dao.setTeam(local);
		assertEquals(3, dao.getAllTeams("u1").size());
		assertEquals("M", dao.getTeamForId(local.id).team_name);

		// Soft delete keeps name and flag, sets state 3 and read 0, and leaves the row in place.
		dao.setTeamDel(dao.getTeamForTeamId(7));
		t = dao.getTeamForTeamId(7);
		assertEquals("B 1 3 0", t.team_name + " " + t.flag + " " + t.state + " " + t.read);
	}

	@Test
	public void todoAddUpdateSkipsLastTimesNotReadAndSoftDelete() {
		todo(11, 5, "u1", 0, T);
		todo(12, 5, "u1", 1, T + 9);
		todo(13, 7, "u1", -1, T + 3);
		todo(14, 5, "u2", 0, T + 99);
		assertTrue(dao.todoNotRead("u1", 5));
		assertTrue(dao.todoNotRead("u1", 7));

		TTDTodo part = new TTDTodo();
		part.todo_id = 11;
		part.content = "";
		part.read = 1;
		dao.setTodo(part);
		TTDTodo t = dao.getTodoForTodoId(11);
		assertEquals(" 1 5 u1 " + T, t.content + " " + t.read + " " + t.team_id + " " + t.username + " " + t.edit_time);
		assertFalse(dao.todoNotRead("u1", 5));
		assertEquals(3, dao.getAllTodoIds("u1").size());

		BlJSON last = dao.getTodoLastTime("u1");
		assertEquals("5,7", last.getStr("team_ids"));
		assertEquals((T + 9) + "," + (T + 3), last.getStr("last_times"));

		dao.setTodoDel(dao.getTodoForTodoId(12));
		t = dao.getTodoForTodoId(12);
		assertEquals("c12 3 0", t.content + " " + t.state + " " + t.read);
		assertTrue(dao.todoNotRead("u1", 5));
	}
}
