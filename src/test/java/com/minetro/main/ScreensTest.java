/*
 * Robolectric tests that drive the app's screens by clicking views, then check the intents those
 * clicks start, the text shown, the stored language preference and the toasts. Each test starts
 * from Host.reset and Host.bindService. Small static helpers wrap the Robolectric calls the tests
 * repeat. The area-code test opens its own one-connection ServerSocket on a free loopback port and
 * points the XMPP host and port system properties at it, so it can read back the bytes that a
 * login sends.
 */
package com.minetro.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minetro.Host;
import com.minetro.R;
import com.minetro.constant.AppManager;
import com.minetro.constant.BolaawApplication;
import com.minetro.function.TeamTodo.TTDteamActivity;
import com.minetro.function.photos.EditMultipActivity;
import com.minetro.function.thinking.ThinkingActivity;
import com.minetro.helper.DBHelper;
import com.minetro.service.CalawaService;
import com.minetro.xmpp.XmppConnection;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Stack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Host.reset();
		Host.bindService();
	}

	/**
	 * The content frame's first child is the top view of the layout the activity set, so tests can
	 * walk its children by index.
	 */
	private static View root(Activity a) {
		return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * The shadow records every started intent in a queue; this takes the next one off it, or gives
	 * null when the click started nothing.
	 */
	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Runs the main looper's queued tasks, so work posted by a click or a broadcast receiver takes
	 * effect before the next assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * setup() drives the activity through create, start and resume, so its views exist and are
	 * laid out when it is returned.
	 */
	private static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** 登录并返回服务器收到的流头（里面有账号） */
	private static String login(LoginActivity a, ServerSocket server, String name) throws Exception {
		((EditText) a.findViewById(R.id.nameText)).setText(name);
		((EditText) a.findViewById(R.id.pwdText)).setText("pw");
		a.findViewById(R.id.loginBtn).performClick();
		// accept blocks until the client connects, for at most the server's 10-second timeout. A
		// single read gives only the first chunk, up to 4096 bytes, and the socket closes right
		// after, so the login never gets an answer.
		try (Socket s = server.accept()) {
			byte[] b = new byte[4096];
			return new String(b, 0, s.getInputStream().read(b), "UTF-8");
		}
	}

	@Test
	public void chosenAreaCodeIsSentBeforeTheNumber() throws Exception {
		// Port 0 takes any free port, and the backlog of 1 is enough because each login makes one
		// connection.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// If no connection arrives within 10 s, accept throws SocketTimeoutException and the test
		// fails rather than hanging.
		server.setSoTimeout(10000);
		System.setProperty("minetro.xmpp.host", "127.0.0.1");
		System.setProperty("minetro.xmpp.port", "" + server.getLocalPort());
		LoginActivity a = Host.idle(Host.startLauncher());
		a.findViewById(R.id.tv_zone).performClick();
		idle();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		ListView list = (ListView) pop.getContentView();
		// The zone popup lists seven area codes.
		assertEquals(7, list.getCount());
		// Picking an entry must close the popup and write its code into tv_zone, which the next
		// two assertions check.
		shadowOf(list).clickFirstItemContainingText("香港");
		assertFalse(pop.isShowing());
		assertEquals("+852", text(a, R.id.tv_zone));
		try {
			// The test expects the chosen code, joined by a hyphen, before a digits-only name:
			// "7700900123" becomes "+852-7700900123@…". A name with letters, such as "bob", is
			// sent as it is.
			assertTrue(login(a, server, "7700900123").contains("'+852-7700900123@"));
			assertTrue(login(a, server, "bob").contains("'bob@"));
		} finally {
			// The properties are cleared in finally, so later tests never connect to this closed
			// port.
			server.close();
			System.clearProperty("minetro.xmpp.host");
			System.clearProperty("minetro.xmpp.port");
		}
		synchronized (XmppConnection.getInstance()) { // 等第二次登录结束
		}
		String delay = "无法连接服务器，请检查网络";
		// Polls for up to 100 × 100 ms, about 10 s, and idles the looper each round so that a
		// toast posted from the login thread gets shown.
		for (int i = 0; i < 100 && !ShadowToast.showedToast(delay); i++) {
			Thread.sleep(100);
			idle();
		}
		assertTrue(ShadowToast.showedToast(delay));
	}

	@Test
	public void registerShowsTheRules() {
		// The intent from the register button is replayed into a RulesActivity; the rules text is
		// the first child of its root.
		RulesActivity r = start(RulesActivity.class, click(Host.idle(Host.startLauncher()), R.id.registBtn));
		String rules = ((TextView) ((ViewGroup) root(r)).getChildAt(0)).getText().toString();
		assertTrue(rules, rules.startsWith("注册规则\n\n1. "));
	}

	@Test
	public void englishChosenBringsLoginBackInEnglish() {
		LoginActivity a = Host.idle(Host.startLauncher());
		// The launcher starts in Chinese, so the switch below can be seen to change the
		// preference.
		assertEquals("zh", BolaawApplication.sharedPreferences.getString("language", null));
		Switch_language_Activity s = start(Switch_language_Activity.class, click(a, R.id.switch_language));
		((ViewGroup) root(s)).getChildAt(1).performClick();
		assertEquals("en", BolaawApplication.sharedPreferences.getString("language", null));
		assertTrue(s.isFinishing());
		// The language screen finishes and starts a new login screen, and that screen's strings
		// are expected in English.
		LoginActivity b = start(LoginActivity.class, shadowOf(s).getNextStartedActivity());
		assertEquals("Log in", text(b, R.id.loginBtn));
		assertEquals("Welcome to Minetro", text(b, R.id.login_title));
	}

	@Test
	public void mainListOpensEachScreenWithItsExtras() {
		// The screens opened from the list take username and roleid from this user and the tb_user
		// row (roleid 3), so both must be set before MainActivity starts.
		CalawaService.USER_NAME = "u1";
		DBHelper.setDBName("u1");
		DBHelper.getInstance().getWritableDatabase().execSQL("insert into tb_user(username, roleid) values('u1', 3)");
		MainActivity m = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("isAvailable", false));
		ListView list = (ListView) root(m);
		Intent[] got = new Intent[3];
		// Each item's intent is taken right after its click, so got[p] belongs to list position p.
		for (int p = 0; p < 3; p++) {
			shadowOf(list).performItemClick(p);
			got[p] = shadowOf(m).getNextStartedActivity();
		}
		assertEquals(3, list.getCount());
		assertEquals(ThinkingActivity.class.getName(), got[0].getComponent().getClassName());
		assertEquals("u1", got[0].getStringExtra("username"));
		assertEquals(TTDteamActivity.class.getName(), got[1].getComponent().getClassName());
		assertEquals("u1", got[1].getStringExtra("username"));
		assertEquals(3, got[1].getIntExtra("roleid", 0));
		assertEquals(EditMultipActivity.class.getName(), got[2].getComponent().getClassName());
		// The three extras are joined into one string so that a single assertion checks them all.
		assertEquals("add_story photo 0", got[2].getStringExtra("story_action") + " " + got[2].getStringExtra("type") + " " + got[2].getStringExtra("photo_type"));
	}

	@Test
	public void notifyStartsMainOnlyWhenNoScreenIsOpen() throws Exception {
		Field f = AppManager.class.getDeclaredField("activityStack"); // 前面测试留下的界面（Host.reset 不清）
		f.setAccessible(true);
		((Stack<?>) f.get(AppManager.getAppManager())).clear();
		// With the activity stack empty, the package-scoped notifyMsg broadcast must start
		// MainActivity with isServiceOpen set.
		app.sendBroadcast(new Intent("com.minetro.notifyMsg").setPackage(app.getPackageName()));
		idle();
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("isServiceOpen", false));
		// The group broadcast is addressed explicitly to MsgBroadcast and must set
		// isServiceOpenGroup but not isServiceOpen.
		app.sendBroadcast(new Intent("com.minetro.notifyGroup").setClass(app, MsgBroadcast.class));
		idle();
		i = shadowOf(app).getNextStartedActivity();
		assertTrue(i.getBooleanExtra("isServiceOpenGroup", false));
		assertFalse(i.getBooleanExtra("isServiceOpen", false));
		// Once a MainActivity is running, the same notifyMsg broadcast must start nothing.
		start(MainActivity.class, null);
		app.sendBroadcast(new Intent("com.minetro.notifyMsg").setPackage(app.getPackageName()));
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
