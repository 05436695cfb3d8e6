/*
 * Drives the plan manager and the plan DAO against a stub server for user u1, checking each sync
 * direction: local adds, edits and deletes sent up, and server changes pulled down or pushed in.
 * Each test starts the stub server, resets the host, logs in over XMPP and points the database at
 * u1 before fetching the two singletons, so the manager and the DAO work on that user's file.
 * Local rows are made with row() and server rows with serverAdd and serverDel. serverAll reads the
 * server's whole state back as "@#@"-joined fields for comparison.
 */
package com.minetro.function.planning;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.minetro.Host;
import com.minetro.blcomm.BlJSON;
import com.minetro.constant.Const;
import com.minetro.helper.DBHelper;
import com.minetro.http.HttpRequest;
import com.minetro.service.CalawaService;
import com.minetro.stub.StubServer;
import com.minetro.xmpp.XmppConnection;
import com.minetro.xmpp.XmppUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlanManagerTest {
	private static final String URL = "http://plan.example:9090/plugins/PlanPlugin/plan";
	private StubServer server;
	private PlanManager pm;
	private PlanDAO dao;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start("u1", "pw1");
		Host.reset();
		assertTrue(XmppConnection.getInstance().login("u1", "pw1", ""));
		CalawaService.USER_NAME = "u1";
		DBHelper.setDBName("u1");
		pm = PlanManager.getInstance();
		dao = PlanDAO.getInstance();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void row(String todoId, String content, String time, int flag) {
		dao.add(new PlanItem(0, todoId, "u1", content, time, 0, flag, time));
	}

	private List<PlanItem> rows() {
		return dao.findAlltodos("u1");
	}

	/** another client of u1 adds a plan on the server; returns its id */
	private String serverAdd(String content) {
		// The content goes into the form body as it is, so the tests use only text that the server
		// round trip gives back intact, such as the "&" and "%" case below.
		return new BlJSON(HttpRequest.sendPost(URL, "type=set&jsonStr={\"username\":\"u1\",\"content\":\"" + content + "\"}")).getString("id");
	}

	private boolean serverDel(String id) {
		return XmppUtil.setBlComm("BLCOMM_SET_DEL_TODO", "{\"username\":\"u1\",\"id\":\"" + id + "\"}").getBoolean("result");
	}

	private BlJSON serverAll() {
		return new BlJSON(HttpRequest.sendGet(URL, "type=all&username=u1&lastTime=0"));
	}

	/**
	 * Counts the broadcasts with this action that the application has sent since the test started,
	 * whether or not any receiver was registered.
	 */
	private long sent(String action) {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().map(Intent::getAction).filter(action::equals).count();
	}

	@Test
	public void synAddSendsPendingPlansAndKeepsThemWhenServerIsDown() throws Exception {
		List<Intent> got = new ArrayList<>();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		}, new IntentFilter("com.minetro.action.PLAN"));
		row(null, "1+1=2 & 50%", "5", 1);
		row(null, "two", "6", 1);
		pm.synAdd();
		// Broadcasts reach the registered receiver only once the main looper runs its queue.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, got.size());
		List<PlanItem> r = rows();
		BlJSON all = serverAll();
		// Local rows list newest first while the server joins them in sending order, so local
		// index 1 holds the server's first id.
		assertEquals(r.get(1).todo_id + "@#@" + r.get(0).todo_id, all.getString("ids"));
		assertEquals("1+1=2 & 50%@#@two", all.getString("contents"));
		assertEquals(all.getString("times"), r.get(1).time + "@#@" + r.get(0).time);
		// A flag sum of zero means each sent row was marked as synced.
		assertEquals(0, r.get(0).flag + r.get(1).flag);
		assertEquals(2, sent("com.minetro.action.PLAN"));

		// With the server gone, the new pending row must stay queued, the syncing flag must be
		// cleared, and no further broadcast may go out.
		server.stop();
		row(null, "three", "7", 1);
		pm.synAdd();
		assertEquals(1, dao.findtodosForAdd().size());
		assertFalse(Const.isSyning);
		assertEquals(2, sent("com.minetro.action.PLAN"));
		// Restarted so tearDown has a running server to stop.
		server = StubServer.start();
	}

	@Test
	public void synEditSendsTheNewContent() {
		String id = serverAdd("old");
		pm.getPlanDataForLastTime("u1");
		PlanItem p = rows().get(0);
		p.content = "new & 50%+";
		p.flag = 2;
		dao.updateEdit(p);
		pm.synEdit();
		assertEquals("new & 50%+", serverAll().getString("contents"));
		PlanItem q = rows().get(0);
		assertEquals(0, q.flag);
		assertEquals(serverAll().getString("times"), q.time);
		// After a successful edit the local time is replaced by the server's, and the server id is
		// kept.
		assertNotEquals(p.time, q.time);
		assertEquals(id, q.todo_id);
	}

	@Test
	public void synDelDeletesOnServerThenLocallyUnlessRefused() {
		serverAdd("x");
		pm.getPlanDataForLastTime("u1");
		// A row flagged for deletion whose id the server has never seen; rows() hides it, so index
		// 0 below is the synced "x" row.
		row("99", "unknown", "1", 3);
		PlanItem p = rows().get(0);
		p.flag = 3;
		dao.updateFlag(p);
		pm.synDel();
		// A "no" result means the server now holds no plans, so "x" was deleted there.
		assertEquals("no", serverAll().getString("result"));
		List<PlanItem> left = dao.findtodosForDel();
		assertEquals(1, left.size());
		// The server refuses the unknown id, so that row stays queued for deletion locally.
		assertEquals("99", left.get(0).todo_id);
	}

	@Test
	public void getPlanDataForLastTimeStoresNewDropsGoneAndWipesOnNo() {
		String a = serverAdd("a");
		String b = serverAdd("b");
		row("77", "stale", "1", 0);
		// The first pull stores a and b and drops the local row 77 that the server doesn't know; a
		// second pull with nothing new returns false.
		assertTrue(pm.getPlanDataForLastTime("u1"));
		assertEquals(a + "," + b, ids());
		assertFalse(pm.getPlanDataForLastTime("u1"));

		String c = serverAdd("c");
		assertTrue(serverDel(a));
		assertTrue(pm.getPlanDataForLastTime("u1"));
		assertEquals(b + "," + c, ids());
		// A plan removed elsewhere is reported with a toast that gives the count.
		assertEquals("在网页端删除了1记录！", ShadowToast.getTextOfLatestToast());

		assertTrue(serverDel(b) && serverDel(c));
		// When the server holds nothing, the pull still reports a change and empties the local
		// table.
		assertTrue(pm.getPlanDataForLastTime("u1"));
		assertEquals("", ids());
		assertFalse(pm.getPlanDataForLastTime("u1"));
	}

	private String ids() {
		StringBuilder s = new StringBuilder();
		for (PlanItem p : rows()) {
			s.insert(0, p.todo_id + ",");
		}
		return s.length() == 0 ? "" : s.substring(0, s.length() - 1);
	}

	@Test
	public void getPlanForIDAndPushes() {
		String id = serverAdd("fetched");
		// An id the server lacks stores nothing, as the single row checked below shows.
		pm.getPlanForID("404");
		pm.getPlanForID(id);
		PlanItem p = rows().get(0);
		assertEquals(1, rows().size());
		BlJSON all = serverAll();
		assertEquals(all.getString("times") + all.getString("createTimes") + "fetched" + id, p.time + p.createTime + p.content + p.todo_id);

		BlJSON push = new BlJSON("{\"Action\":\"add\",\"id\":\"50\",\"username\":\"u1\",\"content\":\"pushed\",\"time\":\"9\",\"createTime\":\"9\"}");
		pm.pushPlanData(push);
		push.addAttrib("Action", "edit");
		push.addAttrib("content", "edited");
		pm.pushPlanData(push);
		assertEquals("edited", rows().get(0).content);
		// A pushed edit replaces the content and leaves the row at flag 4.
		assertEquals(4, rows().get(0).flag);
		push.addAttrib("Action", "del");
		pm.pushPlanData(push);
		assertEquals(1, rows().size());
		assertEquals(3, sent("com.minetro.action.TODO"));
	}

	@Test
	public void daoOrdersNumbersPurgesAndHides() {
		assertEquals("0", dao.getLastTime("u1"));
		row("1", "old", "100", 0);
		row("2", "new", "300", 4);
		row("3", "mid", "200", 0);
		row(null, "pending", "150", 1);
		row("4", "deleting", "400", 3);
		row("5", "purge", "500", 5);
		dao.add(new PlanItem(0, "6", "u2", "other", "600", 0, 0, "600"));
		StringBuilder s = new StringBuilder();
		for (PlanItem p : rows()) {
			s.append(p.content).append(p.number).append(' ');
		}
		assertEquals("pending4 new3 mid2 old1 ", s.toString());
		// The last time is "400", taken from the flag-3 row, so that row counts while the flag-5
		// row at 500 and u2's row at 600 do not.
		assertEquals("400", dao.getLastTime("u1"));
		// Only the flag-3 row is queued for deletion.
		assertEquals(1, dao.findtodosForDel().size());
	}
}
