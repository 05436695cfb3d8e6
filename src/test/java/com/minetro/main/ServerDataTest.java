/*
 * Logs the app in against a StubServer holding four accounts and two groups, then checks the team
 * screen and the plan store against what that server answers and pushes. Each test starts a fresh
 * server before Host.bindService. tearDown destroys any team screen, shuts the XMPP connection
 * down at once and stops the server. logIn waits for the login screen to finish and builds the
 * MainActivity it started; openTeams clicks that screen's second item and builds the team screen;
 * choices reads the ticked entries of a share dialog.
 */
package com.minetro.main;

import static com.minetro.main.LoginServerTest.waitFor;
import static com.minetro.main.LoginServerTest.waitToast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.minetro.Host;
import com.minetro.R;
import com.minetro.function.TeamTodo.TTDTeam;
import com.minetro.function.TeamTodo.TTDteamActivity;
import com.minetro.function.planning.PlanDAO;
import com.minetro.helper.DBHelper;
import com.minetro.stub.StubServer;
import com.minetro.stub.StubServer.Account;
import com.minetro.stub.StubServer.Group;
import com.minetro.xmpp.XmppConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ServerDataTest {
	/**
	 * Only u1 (Ann) has a nonzero roleid (12), and the add-button test relies on that.
	 */
	static final Account[] ACCOUNTS = { new Account("u1", "pw1", "Ann", 12, 0, null), new Account("u2", "pw2", "Bob", 0, 0, null),
			new Account("u3", "pw3", "Cid", 0, 0, null), new Account("u", "pw", "Dan", 0, 0, null) };
	StubServer server;
	ActivityController<TTDteamActivity> teams;
	ListView list;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		// r1 holds u1 and u2 while r2 holds only u2, so u1's group list is just Room One.
		server = StubServer.start(ACCOUNTS, new Group("r1", "Room One", "u1", "u2"), new Group("r2", "Room Two", "u2"));
		Host.bindService();
	}

	@After
	public void tearDown() {
		if (teams != null) {
			teams.destroy();
		}
		XmppConnection.getInstance().getConnection().instantShutdown();
		server.stop();
	}

	static MainActivity logIn(String user, String pwd) throws Exception {
		LoginActivity login = Host.startLauncher();
		((EditText) login.findViewById(R.id.nameText)).setText(user);
		((EditText) login.findViewById(R.id.pwdText)).setText(pwd);
		login.findViewById(R.id.loginBtn).performClick();
		// The login answer arrives asynchronously, so the test waits until the login screen
		// finishes; the intent it started then opens MainActivity.
		waitFor(login::isFinishing);
		return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	View openTeams(MainActivity main) {
		((ListView) shadowOf(main).getContentView()).performItemClick(null, 1, 1);
		teams = Robolectric.buildActivity(TTDteamActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		list = Host.idle(teams.get()).findViewById(R.id.listView);
		// The menu view's visibility is what the tests read as the add button.
		return teams.get().findViewById(R.id.memu);
	}

	void team() {
		// Team 5 is owned by u1, shared with u3 and u1, and with group r1; these shares decide
		// which entries choices reports as ticked.
		DBHelper.getInstance().getWritableDatabase().execSQL("insert into tb_ttd_team(team_id,team_name,username,create_user,share_user,share_group) values(5,'Old','u1','u1','u3,u1','r1')");
	}

	String choices(int moreItem) {
		// Taps the first row's more button, then picks item moreItem of that menu, which opens a
		// second dialog holding the choice list.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_more).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, moreItem, 0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ListView l = d.getListView();
		String s = "";
		for (int i = 0; i < l.getCount(); i++) {
			l.getAdapter().getView(i, null, l); // binding an item ticks it in the list when it is checked
			// Builds for example "Bob;+Cid;Dan;": '+' marks a checked item and each entry ends
			// with ';'.
			s += (l.isItemChecked(i) ? "+" : "") + l.getAdapter().getItem(i) + ";";
		}
		d.dismiss();
		return s;
	}

	@Test
	public void addButtonFollowsTheServersRoleid() throws Exception {
		// u1 (roleid 12) sees the menu and u2 (roleid 0) does not.
		assertEquals(View.VISIBLE, openTeams(logIn("u1", "pw1")).getVisibility());
		// openTeams overwrites teams, so the first screen is destroyed before the second login.
		teams.destroy();
		assertEquals(View.GONE, openTeams(logIn("u2", "pw2")).getVisibility());
	}

	@Test
	public void shareListsTheServersUsersAndTheUsersGroups() throws Exception {
		MainActivity main = logIn("u1", "pw1");
		team();
		openTeams(main);
		// Dan's username "u" is part of "u1" and "u3": only the listed entries are ticked
		assertEquals("Bob;+Cid;Dan;", choices(3));
		assertEquals("+Room One;", choices(4));
		// u1 moved from r1 to r2, then out of every group: tb_room holds only the server's answer
		relogIn(new Group("r2", "Room Two", "u1", "u2"));
		assertEquals("Room Two;", choices(4));
		relogIn();
		assertEquals("", choices(4));
	}

	void relogIn(Group... groups) throws Exception {
		// Closes the client and the old server, then restarts with the same accounts and only the
		// given groups.
		tearDown();
		server = StubServer.start(ACCOUNTS, groups);
		openTeams(logIn("u1", "pw1"));
	}

	@Test
	public void teamPushesFromAnotherUserShowAndToast() throws Exception {
		MainActivity main = logIn("u1", "pw1");
		team();
		openTeams(main);
		// The sender is u2, so the toast names "Bob" from the server's user list, and the team row
		// shows its unread mark.
		server.push("u1", "BLCOMM_PUSH_TEAMTODO", "{\"ActionType\":\"AddTodo\",\"Sender\":\"u2\",\"todo\":{\"todo_id\":51,\"team_id\":5,\"content\":\"milk\",\"create_user\":\"u2\"}}");
		waitToast("Bob  添加了一条待办");
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.v_unread).getVisibility());
		server.push("u1", "BLCOMM_PUSH_TEAMTODO", "{\"ActionType\":\"EditTeam\",\"Sender\":\"u2\",\"team\":{\"team_id\":5,\"team_name\":\"New\"}}");
		waitToast("Bob  修改团队名称");
		assertEquals("New", ((TTDTeam) list.getAdapter().getItem(0)).team_name);
		assertEquals(1, list.getAdapter().getCount());
		// Eve joins after login; her toast shows that a sender who was unknown at login still gets
		// a name.
		server.add(new Account("u9", "pw9", "Eve", 0, 0, null));
		server.push("u1", "BLCOMM_PUSH_TEAMTODO", "{\"ActionType\":\"EditTeam\",\"Sender\":\"u9\",\"team\":{\"team_id\":5,\"team_name\":\"Newer\"}}");
		waitToast("Eve  修改团队名称");
	}

	@Test
	public void planPushesAddThenDelete() throws Exception {
		logIn("u1", "pw1");
		server.push("u1", "BLCOMM_PUSH_PLAN", "{\"Action\":\"add\",\"id\":\"50\",\"username\":\"u1\",\"content\":\"pushed\",\"time\":\"9\",\"createTime\":\"9\"}");
		// The pushed plan is stored asynchronously, so the test polls until u1 has exactly one
		// plan, then until the delete push empties the list.
		waitFor(() -> PlanDAO.getInstance().findAlltodos("u1").size() == 1);
		assertEquals("pushed", PlanDAO.getInstance().findAlltodos("u1").get(0).content);
		server.push("u1", "BLCOMM_PUSH_PLAN", "{\"Action\":\"del\",\"id\":\"50\"}");
		waitFor(() -> PlanDAO.getInstance().findAlltodos("u1").isEmpty());
	}
}
