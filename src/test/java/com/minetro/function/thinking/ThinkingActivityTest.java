/*
 * Exercises the thoughts screen end to end against a stub XMPP server: the list and its counter,
 * per-user screens, adding, editing, selecting and deleting, the menu, background sync and the
 * DAO's ordering rules. One stub server serves the whole class, and before each test the host is
 * reset, the service bound and u1 logged in. open() reaches the screen the way the main screen
 * launches it. drain() follows anything that hands work to the app's long thread pool, so the
 * results are in the DAO and on screen before the asserts run. Entries are seeded straight into
 * the DAO with row(), and rows() renders the adapter as content plus flag.
 */
package com.minetro.function.thinking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minetro.Host;
import com.minetro.R;
import com.minetro.function.TeamTodo.TTDteamActivity;
import com.minetro.main.MainActivity;
import com.minetro.service.CalawaService;
import com.minetro.stub.StubServer;
import com.minetro.thread.ThreadManager;
import com.minetro.xmpp.XmppConnection;

import org.jivesoftware.smack.SmackConfiguration;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ThinkingActivityTest {
	private static StubServer server;
	/**
	 * Kept so stopServer can restore Smack's shared default for other test classes.
	 */
	private static int timeout = SmackConfiguration.getDefaultReplyTimeout();
	private ActivityController<ThinkingActivity> ctl;
	private ThinkingActivity act;
	private ListView list;
	private ThinkingDAO dao;
	private CalawaService service;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start("u1", "pw");
		// a busy host answers slower than Smack's default 5 s
		SmackConfiguration.setDefaultReplyTimeout(60000);
	}

	@AfterClass
	public static void stopServer() {
		// Shut down before the server stops so no later class inherits a live connection.
		XmppConnection.getInstance().getConnection().instantShutdown();
		server.stop();
		SmackConfiguration.setDefaultReplyTimeout(timeout);
	}

	@Before
	public void setUp() throws Exception {
		Host.reset();
		service = Host.bindService();
		service.Bl_Login("u1", "pw", false);
		// Login finishes on the pool, and waiting here makes sure USER_NAME is set before the
		// assertion.
		drain();
		assertEquals("u1", CalawaService.USER_NAME);
		dao = ThinkingDAO.getInstance();
	}

	/** Waits until every task given to the app's thread pool so far has finished, then runs what they posted. */
	private void drain() throws InterruptedException {
		// Each blocker counts down and then waits for all the others, so they can only finish once
		// every core thread holds one at the same time; that happens only after earlier tasks have
		// freed those threads. The main looper is then idled to run what that work posted.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadManager.getLongPool();
		CountDownLatch all = new CountDownLatch(pool.getCorePoolSize());
		for (int i = 0; i < pool.getCorePoolSize(); i++) {
			pool.execute(() -> {
				all.countDown();
				try {
					all.await();
				} catch (InterruptedException e) {
				}
			});
		}
		// The 60 s cap turns a hung task into a test failure instead of a stuck run.
		assertTrue(all.await(60, TimeUnit.SECONDS));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private void open(String user) throws InterruptedException {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Function 0 is the entry that starts this screen; its intent is reused so the screen gets
		// the same extras as in the app.
		MainActivity.openFunction(main, 0);
		Intent i = shadowOf(main).getNextStartedActivity();
		// Without a username extra the screen shows the logged-in user's entries.
		if (user != null) {
			i.putExtra("username", user);
		}
		ctl = Robolectric.buildActivity(ThinkingActivity.class, i).setup();
		act = ctl.get();
		list = act.findViewById(R.id.listView);
		drain();
	}

	private void row(String id, String user, String content, int flag, String time) {
		// Time and create time get the same value; the flag is set afterwards because the
		// constructor takes none.
		ThinkingItem t = new ThinkingItem(id, user, content, time, time);
		t.flag = flag;
		dao.add(t);
	}

	private ThinkingItem item(int pos) {
		return (ThinkingItem) list.getAdapter().getItem(pos);
	}

	private String rows() {
		String s = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			s += item(i).content + item(i).flag + " ";
		}
		return s.trim();
	}

	private View view(int id) {
		return act.findViewById(id);
	}

	/** Types text into the editor that intent opens and saves it. */
	private void save(Intent i, String text) {
		NewthinkingActivity n = Robolectric.buildActivity(NewthinkingActivity.class, i).setup().get();
		((EditText) n.findViewById(R.id.et_thinking)).setText(text);
		n.findViewById(R.id.btn_save).performClick();
		// A rejected save keeps the editor open; only a finished one passes its OK result back to
		// the list screen.
		if (n.isFinishing()) {
			assertEquals(Activity.RESULT_OK, shadowOf(n).getResultCode());
			shadowOf(act).receiveResult(i, Activity.RESULT_OK, null);
		}
		Host.idle(act);
	}

	private String edit(int pos, String text) {
		// A row click starts the editor with the row's current content as an extra, which is
		// returned so the caller can check which row was opened.
		list.performItemClick(null, pos, 0);
		Intent i = shadowOf(act).getNextStartedActivity();
		String old = i.getStringExtra("content");
		save(i, text);
		return old;
	}

	@Test
	public void listSortedWithCounterAndOtherUsersListHidesAddAndMenu() throws Exception {
		row("x1", "u1", "张", 0, "1");
		row(null, "u1", "李", 1, "2");
		row("x3", "u1", "王", 3, "3");
		row("x4", "u2", "陈", 0, "4");
		open(null);
		// The flag-3 row and u2's row are hidden; the pending 李 was sent on opening, so it shows
		// flag 0, and it sorts above 张 by its later time. The counter shows the two visible rows.
		assertEquals("李0 张0", rows());
		assertEquals("[ 2 ]", ((TextView) view(R.id.tv_left)).getText().toString());
		assertEquals(View.VISIBLE, view(R.id.exit).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.memu).getVisibility());
		ctl.destroy();
		// Viewing another user's list hides the add button and the menu.
		open("u2");
		assertEquals("陈0", rows());
		assertEquals(View.GONE, view(R.id.exit).getVisibility());
		assertEquals(View.GONE, view(R.id.memu).getVisibility());
	}

	@Test
	public void eachScreenKeepsItsUserAndAClosedOneHearsNoMore() throws Exception {
		row("x1", "u1", "张", 0, "1");
		row("x4", "u2", "陈", 0, "4");
		open(null);
		ListView first = list;
		open("u2");
		// A refresh broadcast while both screens are open must leave the u1 screen showing u1's
		// rows.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ThinkingActivity.THINKING_ACTION));
		Host.idle(act);
		ListView second = list;
		list = first;
		assertEquals("张0", rows());
		// ctl now refers to the u2 screen; once that screen is closed, a sync that adds a u2 row
		// must leave its list unchanged.
		ctl.destroy();
		row("x5", "u2", "李", 0, "5");
		service.ThinkingSyn();
		drain();
		list = second;
		assertEquals("陈0", rows());
	}

	@Test
	public void addNewEntry() throws Exception {
		open(null);
		view(R.id.exit).performClick();
		Intent i = shadowOf(act).getNextStartedActivity();
		// Whitespace-only text is rejected with a toast and the editor stays open, so the same
		// intent can be reused.
		save(i, " ");
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		save(i, "新");
		// A new entry stays at flag 1 until it is synced, and it belongs to the logged-in user.
		assertEquals("新1", rows());
		assertEquals("u1", item(0).username);
	}

	@Test
	public void editKeepsLocalAddAndMarksSyncedEdited() throws Exception {
		row("x1", "u1", "a", 0, "1");
		open(null);
		// Added after open's sync, so b stays a local pending add.
		row(null, "u1", "b", 1, "2");
		// Editing the synced a moves it to flag 2, while editing the never-synced b below keeps it
		// at 1.
		assertEquals("a", edit(0, "c"));
		assertEquals("b1 c2", rows());
		assertEquals("b", edit(0, "d"));
		assertEquals("c2 d1", rows());
	}

	@Test
	public void selectAndDelete() throws Exception {
		row("x1", "u1", "a", 0, "1");
		open(null);
		row(null, "u1", "b", 1, "2");
		// A long press enters selection mode and shows a checkbox on every row, not only on the
		// row that was pressed.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertEquals(View.VISIBLE, view(R.id.editLayout).getVisibility());
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.cb_think).getVisibility());
		view(R.id.tv_remove).performClick();
		// Removing with nothing selected only shows a toast.
		assertEquals("请先选择条目", ShadowToast.getTextOfLatestToast());
		view(R.id.check_all).performClick();
		assertTrue(item(0).checked && item(1).checked);
		view(R.id.tv_remove).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The second dialog button cancels: nothing is removed and the selection is kept.
		d.findViewById(R.id.nifty_button2).performClick();
		assertFalse(d.isShowing());
		assertEquals("a0 b1", rows());
		assertTrue(item(0).checked && item(1).checked);
		view(R.id.tv_remove).performClick();
		d = ShadowDialog.getLatestDialog();
		// The first button confirms; the removal finishes on the pool, hence the drain.
		d.findViewById(R.id.nifty_button1).performClick();
		drain();
		assertFalse(d.isShowing());
		assertEquals("", rows());
		assertEquals(View.GONE, view(R.id.editLayout).getVisibility());
		assertEquals(View.GONE, view(R.id.tv_left).getVisibility());
		// The synced a is kept as a pending delete for the server, while the never-synced b is
		// dropped entirely instead of being left as a pending add.
		List<ThinkingItem> del = dao.findThinkingsForDel();
		assertEquals(1, del.size());
		assertEquals("a", del.get(0).content);
		assertEquals(0, dao.findThinkingsForAdd().size());
	}

	@Test
	public void syncSendsAddsEditsAndDeletes() throws Exception {
		row(null, "u1", "a", 1, "1");
		row(null, "u1", "b", 1, "1");
		row(null, "u2", "z", 1, "1");
		open(null);
		// Opening sends u1's pending rows. They come back at flag 0 with distinct ids and a
		// 13-digit time equal to the create time, while u2's row stays pending.
		assertEquals("a0 b0", rows());
		ThinkingItem a = item(0), b = item(1);
		assertTrue(a.time.matches("\\d{13}") && a.createTime.equals(a.time) && !a.thinking_id.equals(b.thinking_id));
		assertEquals("z", dao.findThinkingsForAdd().get(0).content);
		a.content = "c";
		a.flag = 2;
		dao.updateEdit(a);
		b.flag = 3;
		dao.updateFlag(b);
		// Reopening syncs the edit and the delete, which leaves only the edited row under its old
		// id and nothing queued.
		ctl.destroy();
		open(null);
		assertEquals("c0", rows());
		assertEquals(a.thinking_id, item(0).thinking_id);
		assertEquals(0, dao.findThinkingsForDel().size() + dao.findThinkingsForEdit().size());
		assertEquals(1, dao.getAllThinkingId("u1").size());
	}

	@Test
	public void menuOpensChosenScreen() throws Exception {
		open(null);
		view(R.id.memu).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView menu = pop.getContentView().findViewById(R.id.lv_Sentiment);
		// Three entries; entry 1 opens the team screen for the current user and closes the popup.
		assertEquals(3, menu.getCount());
		menu.performItemClick(null, 1, 0);
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(TTDteamActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("u1", i.getStringExtra("username"));
		assertFalse(pop.isShowing());
	}

	@Test
	public void daoOrderNumberingPurgeHiddenAndLastTime() {
		row("x1", "u1", "A", 0, "1000");
		row("x2", "u1", "B", 0, "2000");
		row(null, "u1", "C", 1, "3000");
		row("x4", "u1", "D", 3, "9000");
		row("x5", "u1", "E", 5, "8000");
		row("x6", "u2", "F", 0, "7000");
		String s = "";
		for (ThinkingItem t : dao.findAllThinkings("u1")) {
			s += t.content + t.number;
		}
		// C, B and A are listed newest first and numbered from the count down to 1; the flag-3 D,
		// the flag-5 E and u2's F are left out.
		assertEquals("C3B2A1", s);
		assertEquals(1, dao.findThinkingsForDel().size());
		// Six rows are stored, but only five ids are counted across the two users.
		assertEquals(5, dao.getAllThinkingId("u1").size() + dao.getAllThinkingId("u2").size());
		// The flag-3 row's 9000 counts toward the last time.
		assertEquals("9000", dao.getLastTime("u1"));
		assertTrue(dao.updateThinkingForId(dao.findAllThinkings("u1").get(0)));
		assertEquals("0", dao.getLastTime("u9"));
	}
}
