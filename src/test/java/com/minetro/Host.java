package com.minetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.minetro.helper.DBHelper;
import com.minetro.main.LoginActivity;
import com.minetro.service.CalawaService;
import com.minetro.xmpp.XmppConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the host's part for tests and the start: Robolectric binds no service by itself, so the real
 * CalawaService is built and handed to every bindService call, and the launcher activity is started
 * from the launch intent that the manifest declares.
 */
public final class Host {

	private Host() {
	}

	/**
	 * The app's statics outlive a test under Robolectric: each test starts logged out, with no database open and
	 * no earlier test's service hearing the connection drop.
	 */
	public static void reset() {
		XmppConnection.getInstance().listener = null;
		CalawaService.USER_NAME = "";
		DBHelper.getInstance().closeDB();
		DBHelper.DB_NAME = "";
	}

	public static CalawaService bindService() {
		Application app = RuntimeEnvironment.getApplication();
		CalawaService service = Robolectric.buildService(CalawaService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CalawaService.class),
				service.onBind(new Intent(app, CalawaService.class)));
		return service;
	}

	public static LoginActivity startLauncher() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
	}

	public static <T extends Activity> T idle(T activity) {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return activity;
	}
}
