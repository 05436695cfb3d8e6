/*
 * Binds each TTDTeam to a row with its name, an unread dot and a "more" button, whose clicks go
 * back to the owner through CallBack.
 */
package com.minetro.function.TeamTodo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.minetro.R;

/**
 * 团队列表：团队名、未读标记和“更多”按钮
 */
public class TTDteamAdapter extends ArrayAdapter<TTDTeam>
{
	public interface CallBack
	{
		void moreClick(int pos, View v);
	}

	private CallBack callBack;

	public TTDteamAdapter(Context context, CallBack callBack)
	{
		super(context, 0);
		this.callBack = callBack;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_ttd_team, parent, false);
		}
		TTDTeam team = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_team_name)).setText(team.team_name);
		boolean unread = team.read != 1 || TTDDao.getInstance().todoNotRead(TTDteamActivity.username, team.team_id);
		convertView.findViewById(R.id.v_unread).setVisibility(unread ? View.VISIBLE : View.INVISIBLE);
		// A new listener is set on every bind, so a reused row reports its current position.
		convertView.findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				callBack.moreClick(position, v);
			}
		});
		return convertView;
	}
}
