/*
 * Logs in through the real login screen against a stub server and checks each outcome: success
 * opening the main screen, empty-field checks, a wrong password, no server, a locally locked
 * account, server-side refusals, automatic login from saved credentials and a dropped connection.
 * Login runs off the main thread, so results are awaited with waitFor, which polls while idling
 * the main looper.
 */
package com.minetro.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.widget.EditText;

import com.minetro.Host;
import com.minetro.R;
import com.minetro.constant.BolaawApplication;
import com.minetro.helper.DBHelper;
import com.minetro.service.CalawaService;
import com.minetro.stub.StubServer;
import com.minetro.stub.StubServer.Account;
import com.minetro.util.Utils;
import com.minetro.xmpp.XmppConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LoginServerTest {
	StubServer server;
	LoginActivity activity;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		server = StubServer.start("u1", "pw1");
		Host.bindService();
	}

	@After
	public void tearDown() {
		// A failed login may leave no connection to shut down.
		if (XmppConnection.getInstance().getConnection() != null) {
			XmppConnection.getInstance().getConnection().instantShutdown();
		}
		server.stop();
	}

	void type(String name, String pwd) {
		((EditText) activity.findViewById(R.id.nameText)).setText(name);
		((EditText) activity.findViewById(R.id.pwdText)).setText(pwd);
		activity.findViewById(R.id.loginBtn).performClick();
	}

	/**
	 * Polls every 50 ms up to 200 times, about 10 s, idling the main looper each time so posted
	 * toasts and activity changes take effect; the final assert fails the test if the condition
	 * never held.
	 */
	static void waitFor(BooleanSupplier c) throws InterruptedException {
		for (int i = 0; i < 200 && !c.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(c.getAsBoolean());
	}

	static void waitToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static String str(String key) {
		return Utils.getAppString(key);
	}

	void opensMain() throws InterruptedException {
		waitFor(() -> activity.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// USER_NAME being set shows the service completed the login.
		assertEquals("u1", CalawaService.USER_NAME);
	}

	@Test
	public void logIn() throws Exception {
		activity = Host.startLauncher();
		type("u1", "pw1");
		opensMain();
		// A successful login switches the database to the user's file and saves the credentials.
		assertEquals("calawa_u1", DBHelper.getDB_NAME());
		assertEquals("u1", BolaawApplication.sharedPreferences.getString("account", null));
		assertEquals("pw1", BolaawApplication.sharedPreferences.getString("pwd", null));
	}

	@Test
	public void refused() throws Exception {
		activity = Host.startLauncher();
		type("", "pw1");
		waitToast(str("toast_input_userid"));
		type("u1", "");
		waitToast(str("toast_input_password"));
		// Empty fields are caught before any request: no dialog appears and nothing is broadcast.
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());

		type("u1", "bad");
		waitToast(str("toast_login_failed"));

		// Without a server the failure is reported as a network problem, not as a bad password.
		server.stop();
		type("u1", "pw1");
		waitToast(str("toast_check_netword"));

		// A local user row marked locked is reported as locked even though the password is wrong.
		server = StubServer.start("u1", "pw1");
		CalawaService.USER_NAME = "u1";
		DBHelper.setDBName("u1");
		ContentValues row = new ContentValues();
		row.put("username", "u1");
		row.put("locked", 1);
		DBHelper.getInstance().getWritableDatabase().insert(DBHelper.USER, null, row);
		type("u1", "bad");
		waitToast(str("account_locked"));
	}

	@Test
	public void refusalsTheServerExplains() throws Exception {
		// Stopped first so the server can be restarted with the four refusing accounts.
		server.stop();
		String[] refusals = { "locked", "long_time_locked", "unallow", "logined" };
		String[] toasts = { "account_locked", "account_long_time_login_then_locked", "account_unallow", "account_logined" };
		Account[] accounts = new Account[4];
		// Account i is refused for refusals[i], and the screen should then show toasts[i].
		for (int i = 0; i < 4; i++) {
			accounts[i] = new Account("s" + i, "pw", "S", 0, 0, refusals[i]);
		}
		server = StubServer.start(accounts);
		activity = Host.startLauncher();
		for (int i = 0; i < 4; i++) {
			type("s" + i, "pw");
			waitToast(str(toasts[i]));
		}
		// A wrong password on a refusing account is reported as a plain failure.
		type("s0", "bad");
		waitToast(str("toast_login_failed"));
	}

	@Test
	public void automaticLogin() throws Exception {
		// Saved credentials let the launcher log in without typing.
		BolaawApplication.sharedPreferences.edit().putString("account", "u1").putString("pwd", "pw1").apply();
		activity = Host.startLauncher();
		opensMain();
		assertEquals("calawa_u1", DBHelper.getDB_NAME());
	}

	@Test
	public void connectionDrop() throws Exception {
		activity = Host.startLauncher();
		type("u1", "pw1");
		opensMain();
		// Losing the server after login brings up the disconnect toast.
		server.dropClients();
		waitToast("与服务器断开连接");
	}
}
