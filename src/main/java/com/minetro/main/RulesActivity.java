/*
 * Shows the registration rules as one padded, scrolling text page, with the text taken from the
 * main_regist_rules string in the saved language.
 */
package com.minetro.main;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.minetro.util.Utils;

/**
 * 注册规则
 */
public class RulesActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TextView tvRules = new TextView(this);
		// Converts 16 dp to pixels, so at density 2.0 each side gets 32 px of padding.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		tvRules.setPadding(pad, pad, pad, pad);
		tvRules.setText(Utils.getAppString("main_regist_rules"));
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(tvRules);
		setContentView(scrollView);
	}
}
