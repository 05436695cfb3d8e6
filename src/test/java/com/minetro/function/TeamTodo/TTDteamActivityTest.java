package com.minetro.function.TeamTodo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.minetro.Host;
import com.minetro.R;
import com.minetro.blcomm.BlJSON;
import com.minetro.constant.Const;
import com.minetro.helper.DBHelper;
import com.minetro.main.MainActivity;
import com.minetro.main.model.Event;
import com.minetro.service.CalawaService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TTDteamActivityTest {
	/**
	 * Written to directly to seed rows that the screen must pick up on its next load or reload.
	 */
	private SQLiteDatabase db;
	private ActivityController<TTDteamActivity> ctl;
	private TTDteamActivity act;
	private ListView list;

	@Before
	public void setUp() {
		Host.reset();
		CalawaService.USER_NAME = "u1";
		DBHelper.setDBName("u1");
		// Registers the real service so bindService calls from the screens receive it.
		Host.bindService();
		db = DBHelper.getInstance().getWritableDatabase();
		// u1 starts with roleid 10, which shows the add button; the first test changes it to 9 to
		// hide the button.
		db.execSQL("insert into tb_user(username,name,roleid) values('u1','Ann',10),('u2','Bob',0),('u3','Cid',0)");
		db.execSQL("insert into tb_room(roomName,naturalName) values('r1','R1'),('r2','R2')");
	}

	@After
	public void tearDown() {
		// ctl is set only in open(), so every test here has to call open().
		ctl.destroy();
	}

	private void open() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Function 1 starts the team screen; its intent is replayed into a controller so tearDown
		// can destroy the activity.
		MainActivity.openFunction(main, 1);
		ctl = Robolectric.buildActivity(TTDteamActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		act = Host.idle(ctl.get());
		list = act.findViewById(R.id.listView);
	}

	private static void team(int teamId, String name, String user, int state) {
		TTDTeam t = new TTDTeam();
		t.team_id = teamId;
		t.team_name = name;
		t.username = t.create_user = t.share_user = user;
		t.state = state;
		// A deleted team (state 3) is seeded unread, any other team as read.
		t.read = state == 3 ? 0 : 1;
		t.flag = 0;
		TTDDao.getInstance().setTeam(t);
	}

	private TTDTeam item(int pos) {
		return (TTDTeam) list.getAdapter().getItem(pos);
	}

	private String counter() {
		return ((TextView) act.findViewById(R.id.tv_left)).getText().toString();
	}

	private AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void button(int which) {
		dialog().getButton(which).performClick();
		Host.idle(act);
	}

	/** Opens the row's "more" menu, picks item, returns the menu's size. */
	private int more(int row, int item) {
		// Builds a fresh row view from the adapter and clicks its more button, so the latest
		// dialog becomes that row's menu.
		list.getAdapter().getView(row, null, list).findViewById(R.id.btn_more).performClick();
		ListView menu = dialog().getListView();
		menu.performItemClick(null, item, 0);
		Host.idle(act);
		// The count is read from the menu list the item was clicked on, not from any dialog opened
		// by the click.
		return menu.getCount();
	}

	private void pick(int item) {
		dialog().getListView().performItemClick(null, item, 0);
		button(AlertDialog.BUTTON_NEGATIVE);
	}

	@Test
	public void listSortedByNameWithCounterAndAddButtonByRole() {
		team(1, "张", "u1", 0);
		team(2, "李", "u1", 0);
		team(3, "王", "u1", 0);
		team(4, "陈", "u2", 0);
		open();
		// Team 4 belongs to u2 and is left out. The names come back as li, wang, zhang, which is
		// not code-point order.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("李王张", item(0).team_name + item(1).team_name + item(2).team_name);
		assertEquals("[ 3 ]", counter());
		assertEquals(View.VISIBLE, act.findViewById(R.id.memu).getVisibility());
		ctl.destroy();
		// After the role drops to 9, reopening hides the add button.
		db.execSQL("update tb_user set roleid=9 where username='u1'");
		open();
		assertEquals(View.GONE, act.findViewById(R.id.memu).getVisibility());
	}

	@Test
	public void addTeamFromInputDialog() {
		open();
		act.findViewById(R.id.memu).performClick();
		// Confirming with empty input only shows the toast and adds nothing.
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		act.findViewById(R.id.memu).performClick();
		((EditText) dialog().findViewById(R.id.et_input)).setText("Alpha");
		button(AlertDialog.BUTTON_POSITIVE);
		TTDTeam t = item(0);
		// A new team gets flag 1 and read 1, with u1 as owner, creator and sharer.
		assertEquals("Alpha 1 1 u1 u1 u1", t.team_name + " " + t.flag + " " + t.read + " " + t.username + " "
				+ t.create_user + " " + t.share_user);
		assertEquals("[ 1 ]", counter());
	}

	@Test
	public void moreMenuInfoRenameShareDelete() {
		team(0, "B", "u1", 0);
		team(9, "A", "u1", 3);
		open();
		// Row 0 is the deleted team A, whose menu has two entries. Row 1 is team B, whose five
		// entries are used below by index: 0 info, 1 rename, 2 delete, 3 share to users, 4 share
		// to rooms.
		assertEquals(2, more(0, 0));
		assertEquals(5, more(1, 0));
		String info = ((TextView) shadowOf(dialog()).getView()).getText().toString();
		assertTrue(info, info.contains("团队名称: B") && info.contains("创建者: u1"));
		more(1, 1);
		((EditText) dialog().findViewById(R.id.et_input)).setText("C");
		button(AlertDialog.BUTTON_POSITIVE);
		// Rename sets flag 2, and the row stays at position 1 because C still sorts after A.
		assertEquals("C 2", item(1).team_name + " " + item(1).flag);
		more(1, 3);
		// The user list has two entries, the seeded users other than u1; picking index 0 puts u2
		// in front of u1 and sets flag 21.
		assertEquals(2, dialog().getListView().getCount());
		pick(0);
		assertEquals("u2,u1 21", item(1).share_user + " " + item(1).flag);
		more(1, 4);
		pick(1);
		// Index 1 of the room list is r2, which replaces share_group and sets flag 22.
		assertEquals("r2 22", item(1).share_group + " " + item(1).flag);
		more(1, 2);
		button(AlertDialog.BUTTON_POSITIVE);
		// Delete sets flag 3 but keeps the row, so the DAO still returns two teams.
		assertEquals("C 3", item(1).team_name + " " + item(1).flag);
		assertEquals(2, TTDDao.getInstance().getAllTeams("u1").size());
	}

	@Test
	public void clearDeletedTeamMarksItRead() {
		team(9, "Z", "u1", 3);
		open();
		list.performItemClick(null, 0, 0);
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, item(0).read);
		assertEquals(1, TTDDao.getInstance().getTeamForTeamId(9).read);
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void openTeamShowsTodosMarksReadAndReloads() {
		team(5, "T", "u1", 0);
		TTDTodo todo = new TTDTodo();
		todo.todo_id = 11;
		todo.team_id = 5;
		todo.username = "u1";
		todo.content = "milk";
		todo.read = 0;
		TTDDao.getInstance().setTodo(todo);
		todo.todo_id = 12;
		todo.team_id = 6;
		todo.content = "other";
		TTDDao.getInstance().setTodo(todo);
		open();
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(act).getNextStartedActivity();
		Activity todos = Robolectric.buildActivity(TTDtodoActivity.class, intent).setup().get();
		ListView lv = (ListView) shadowOf(todos).getContentView();
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("milk", lv.getAdapter().getItem(0));
		assertFalse(TTDDao.getInstance().todoNotRead("u1", 5));
		assertEquals(Activity.RESULT_OK, shadowOf(todos).getResultCode());
		// This row, added behind the screen, shows up only through the reload triggered by the OK
		// result, which takes the counter to 2.
		db.execSQL("insert into tb_ttd_team(team_id,team_name,username) values(7,'U','u1')");
		shadowOf(act).receiveResult(intent, Activity.RESULT_OK, null);
		assertEquals("[ 2 ]", counter());
		assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.v_unread).getVisibility());
	}

	@Test
	public void updateEventsFromOthersToastAndReload() {
		open();
		String[] types = { "AddTodo", "EditTodo", "FinishTodo", "DelTodo", "EditTeam" };
		String[] texts = { "添加了一条待办", "修改了一条待办", "完成了一条待办", "删除了一条待办", "修改团队名称" };
		// Each action from another user toasts the sender's name from tb_user, two spaces and the
		// action text; u2 is Bob.
		for (int i = 0; i < types.length; i++) {
			BlJSON json = new BlJSON();
			json.addAttrib("Sender", "u2");
			json.addAttrib("ActionType", types[i]);
			EventBus.getDefault().post(new Event(Const.TTD_UPDATE_TEAMTODO_ACTION, json.toString()));
			assertEquals("Bob  " + texts[i], ShadowToast.getTextOfLatestToast());
		}
		db.execSQL("insert into tb_ttd_team(team_id,team_name,username) values(7,'U','u1')");
		// An event from u1 itself shows no toast, so the count stays at five, but it still
		// reloads, and the team inserted above brings the counter to 1.
		EventBus.getDefault().post(new Event(Const.TTD_UPDATE_TEAMTODO_ACTION, "{\"Sender\":\"u1\",\"ActionType\":\"AddTodo\"}"));
		assertEquals(5, ShadowToast.shownToastCount());
		assertEquals("[ 1 ]", counter());
	}
}
