/*
 * Checks the launcher's login screen text, and that the remember box swaps its drawable and stores
 * its state in shared preferences.
 */
package com.minetro.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.minetro.Host;
import com.minetro.R;
import com.minetro.constant.BolaawApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void launcherShowsLoginScreenWithItsStrings() {
		Host.reset();
		Host.bindService();
		LoginActivity activity = Host.idle(Host.startLauncher());

		assertEquals("登录", ((Button) activity.findViewById(R.id.loginBtn)).getText().toString());
		assertEquals("手机号/用户名",
				((EditText) activity.findViewById(R.id.nameText)).getHint().toString());
		assertEquals("欢迎登录 Minetro",
				((TextView) activity.findViewById(R.id.login_title)).getText().toString());
		assertEquals("+86", ((TextView) activity.findViewById(R.id.tv_zone)).getText().toString());
	}

	@Test
	public void rememberBoxSwapsItsDrawableAndSavesCheck() {
		Host.reset();
		Host.bindService();
		CheckBox box = Host.startLauncher().findViewById(R.id.checkBox);
		// The first click checks the box and the second clears it.
		for (boolean checked : new boolean[] { true, false }) {
			box.performClick();
			assertEquals(checked ? R.drawable.login_checked : R.drawable.login_check, shadowOf(box.getButtonDrawable()).getCreatedFromResId());
			// The default is the opposite of the expected value, so the check fails if the key was
			// never written.
			assertEquals(checked, BolaawApplication.sharedPreferences.getBoolean("check", !checked));
		}
	}
}
