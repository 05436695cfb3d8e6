/*
 * Lists ThinkingItem rows with their content and time. In selection mode each row also shows a
 * checkbox, and its state is kept on the item itself, so it survives row reuse and scrolling.
 */
package com.minetro.function.thinking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.minetro.R;
import com.minetro.util.Utils;

/**
 * 说说列表：每行显示内容和时间，选择模式下显示复选框（绑定 item.checked）
 */
public class ThinkAdapter extends ArrayAdapter<ThinkingItem>
{
	private boolean showCB = false;

	public ThinkAdapter(Context context)
	{
		super(context, 0);
	}

	public void setShowCB(boolean showCB)
	{
		this.showCB = showCB;
		// Redraws every row so the boxes appear or disappear at once.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_thinking, parent, false);
		}
		// item is final so the listener below writes to this row's item. A time made only of
		// digits is formatted as a date; any other time is shown as it is, and a null time is
		// shown as empty.
		final ThinkingItem item = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_think_content)).setText(item.content);
		// time is kept in milliseconds as text
		String time = item.time == null ? "" : item.time;
		((TextView) convertView.findViewById(R.id.tv_think_time)).setText(time.matches("\\d+") ? Utils.longTimeToDateStr(Long.parseLong(time)) : time);

		CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_think);
		cb.setVisibility(showCB ? View.VISIBLE : View.GONE);
		// the row view is reused: drop the old item's listener before setting the state
		cb.setOnCheckedChangeListener(null);
		cb.setChecked(item.checked);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Writes the tick back to the item, where callers read the selection.
				item.checked = isChecked;
			}
		});
		return convertView;
	}
}
