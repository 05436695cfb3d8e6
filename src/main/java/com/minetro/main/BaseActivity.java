/*
 * Registers each screen with AppManager for as long as it lives. After setContentView(int), it
 * fills every @BlView field with the view whose id name equals the field name, and wires an
 * optional click method by name. setContentView(View) does no binding.
 */
package com.minetro.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.minetro.constant.AppManager;
import com.minetro.view.BlView;

import java.lang.reflect.Field;

/**
 * 界面基类: 登记到 AppManager, 设置布局后绑定 @BlView 字段
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// getDeclaredFields sees only the runtime class's own fields, so @BlView fields declared
		// in an intermediate parent class are not bound.
		for (Field field : getClass().getDeclaredFields()) {
			BlView blView = field.getAnnotation(BlView.class);
			if (blView == null) {
				continue;
			}
			int id = getResources().getIdentifier(field.getName(), "id", getPackageName());
			// A field with no matching id, or whose view is not in the layout, is left null.
			View view = id == 0 ? null : findViewById(id);
			if (view == null) {
				continue;
			}
			try {
				field.setAccessible(true);
				field.set(this, view);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			final String click = blView.click();
			if (!click.equals("")) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The named method must be public and take one View, because getMethod
							// finds only public methods.
							BaseActivity.this.getClass().getMethod(click, View.class).invoke(BaseActivity.this, v);
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					}
				});
			}
		}
	}
}
