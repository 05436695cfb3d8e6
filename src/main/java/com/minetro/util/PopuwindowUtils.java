/*
 * Builds and shows a drop-down menu of the function names MainActivity lists. Tapping an entry
 * closes the menu and opens that function by position. The window is returned to the caller
 * already showing.
 */
package com.minetro.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.minetro.R;
import com.minetro.main.MainActivity;

/**
 * 标题栏菜单：在 anchor 下弹出功能列表（与 MainActivity 的列表相同），选中即打开
 */
public class PopuwindowUtils
{
	public static PopupWindow getPop(final Activity activity, View anchor, int listId, String username)
	{
		View view = LayoutInflater.from(activity).inflate(R.layout.popup_function_list, null);
		// The width is half the screen, so a 1080 px screen gives 540 px. focusable true lets the
		// window take touches and key presses.
		final PopupWindow pop = new PopupWindow(view, Utils.getScreenWight(activity) / 2, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 有背景才能点外面关闭
		pop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// listId must name a ListView inside popup_function_list; otherwise the cast or setAdapter
		// fails.
		ListView listView = (ListView) view.findViewById(listId);
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, MainActivity.getFunctionNames()));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// position indexes the same list as getFunctionNames, so the two must stay in the
				// same order.
				pop.dismiss();
				MainActivity.openFunction(activity, position);
			}
		});
		pop.showAsDropDown(anchor);
		return pop;
	}
}
