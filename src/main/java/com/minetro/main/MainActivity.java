/*
 * Shows the main function list and opens the screen that is picked. getFunctionNames and
 * openFunction are static and share one position order: 0 opens ThinkingActivity, 1 opens
 * TTDteamActivity, and any other position opens EditMultipActivity. The three service flags are
 * read from the intent and kept for the life of the activity.
 */
package com.minetro.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.minetro.function.TeamTodo.TTDteamActivity;
import com.minetro.function.photos.EditMultipActivity;
import com.minetro.function.thinking.ThinkingActivity;
import com.minetro.main.dao.UserDAO;
import com.minetro.main.model.User;
import com.minetro.service.CalawaService;
import com.minetro.util.Utils;

/**
 * 登录后的主界面：功能列表（说说、团队待办、新建图片故事）
 */
public class MainActivity extends BaseActivity
{
	private boolean isAvailable;
	private boolean isServiceOpen;
	private boolean isServiceOpenGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Each flag is false when its extra is absent.
		isAvailable = getIntent().getBooleanExtra("isAvailable", false);
		isServiceOpen = getIntent().getBooleanExtra("isServiceOpen", false);
		isServiceOpenGroup = getIntent().getBooleanExtra("isServiceOpenGroup", false);

		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getFunctionNames()));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				openFunction(MainActivity.this, position);
			}
		});
		setContentView(listView);
	}

	/**
	 * 功能列表的名称，顺序与 openFunction 的 position 一致
	 */
	public static String[] getFunctionNames()
	{
		// To add a function, add its name here and its branch in openFunction at the same index.
		return new String[]{ Utils.getAppString("bolaaw_inspiration"), Utils.getAppString("teamtodo"), Utils.getAppString("add_bolaaw_story") };
	}

	/**
	 * 打开第 position 个功能界面
	 */
	public static void openFunction(Context context, int position)
	{
		Intent intent;
		if (position == 0)
		{
			intent = new Intent(context, ThinkingActivity.class);
			intent.putExtra("username", CalawaService.USER_NAME);
		}
		else if (position == 1)
		{
			User user = UserDAO.getInstance().findByUsername(CalawaService.USER_NAME);
			intent = new Intent(context, TTDteamActivity.class);
			intent.putExtra("username", CalawaService.USER_NAME);
			// Without a local user record, the role id sent is 0.
			intent.putExtra("roleid", user == null ? 0 : user.roleid);
		}
		else
		{
			// Every position other than 0 and 1 ends up here, including out-of-range ones.
			intent = new Intent(context, EditMultipActivity.class);
			intent.putExtra("story_action", "add_story");
			intent.putExtra("type", "photo");
			intent.putExtra("photo_type", "0");
		}
		context.startActivity(intent);
	}
}
