package com.minetro.stub;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minetro.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (not a test): runs the stand-in for the app's server with the account u1/pw1, then the app
 * at its launcher screen under Robolectric, and prints what the screen shows.
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start("u1", "pw1");
		try {
			Host.reset();
			Host.bindService();
			Activity activity = Host.idle(Host.startLauncher());
			System.out.println("Server stand-in: XMPP 127.0.0.1:" + System.getProperty("minetro.xmpp.port") + " (" + StubServer.DOMAIN
					+ "), HTTP 127.0.0.1:" + System.getProperty("http.proxyPort") + "; account u1/pw1");
			System.out.println("Screen " + activity.getClass().getSimpleName() + ":");
			print(activity.getWindow().getDecorView());
		} finally {
			server.stop();
		}
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-";
			System.out.println("  " + id + " [" + v.getClass().getSimpleName() + "] " + t.getText() + (t.getHint() != null ? " (hint: " + t.getHint() + ")" : ""));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
