/*
 * Lets the user pick Chinese or English. Each button stores its language code under the language
 * preference, then restarts the app at a fresh LoginActivity. From then on, getAppString, which
 * reads this preference, returns strings in the chosen language.
 */
package com.minetro.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.minetro.util.MyAndroidUtil;

/**
 * 切换语言：中文（zh）或英文（en），保存后回到新的登录界面
 */
public class Switch_language_Activity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(languageButton("中文", "zh"));
		layout.addView(languageButton("English", "en"));
		setContentView(layout);
	}

	private Button languageButton(String text, final String language)
	{
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The value is written with commit, so it is stored before LoginActivity starts
				// looking up strings.
				MyAndroidUtil.editXmlByString("language", language);
				Intent intent = new Intent(Switch_language_Activity.this, LoginActivity.class);
				// NEW_TASK together with CLEAR_TASK removes every activity in the current task, so
				// no screen built in the old language is left on the back stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
		return button;
	}
}
