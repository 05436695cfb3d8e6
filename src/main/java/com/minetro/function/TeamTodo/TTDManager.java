package com.minetro.function.TeamTodo;

import com.minetro.blcomm.BlJSON;
import com.minetro.constant.Const;
import com.minetro.main.model.Event;
import com.minetro.service.CalawaService;
import com.minetro.service.L;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * 团队待办的操作入口
 */
public class TTDManager
{
	private static final String LOCK = new String();
	public volatile static TTDManager mInstance;

	public static TTDManager getInstance()
	{
		if (mInstance == null)
		{
			synchronized (LOCK)
			{
				mInstance = new TTDManager();
			}
		}
		return mInstance;
	}

	/**
	 * 把团队标为已读
	 */
	public void setTeamReaded(String username, int team_id)
	{
		// username is not used; only the team row's read flag is set to 1.
		TTDDao.getInstance().setTeamRead(team_id, 1);
	}

	/**
	 * 处理推送的团队待办改动：ActionType、Sender，以及改动的 team 或 todo（键与 toBlJSON 的相同）。
	 * 存入本地（setTeam / setTodo 自己选择添加或更新），再通知团队界面
	 */
	public void pushTeamTodo(BlJSON blJson)
	{
		try
		{
			if (!blJson.getString("team").equals(""))
			{
				TTDDao.getInstance().setTeam(fill(new TTDTeam(), blJson.getString("team")));
			}
			if (!blJson.getString("todo").equals(""))
			{
				TTDDao.getInstance().setTodo(fill(new TTDTodo(), blJson.getString("todo")));
			}
		}
		catch (Exception e)
		{
			L.e(TTDManager.class, "bad push: " + e);
		}
		// This is posted even when parsing or storing failed, so listeners still receive the raw
		// push text.
		EventBus.getDefault().post(new Event(Const.TTD_UPDATE_TEAMTODO_ACTION, blJson.toString()));
	}

	/**
	 * 按字段名填入 JSON 中有的值；本地记录属于当前用户
	 */
	private static <T> T fill(T item, String json) throws Exception
	{
		JSONObject obj = new JSONObject(json);
		for (Field field : item.getClass().getFields())
		{
			if (obj.has(field.getName()))
			{
				// String fields use getString, which turns a number into text. Other fields get
				// the raw JSON value, so its type has to fit the field; if it does not, set throws
				// and pushTeamTodo logs the push.
				field.set(item, field.getType() == String.class ? obj.getString(field.getName()) : obj.get(field.getName()));
			}
		}
		// This replaces any username from the JSON. The target class needs a public username
		// field, or getField throws.
		item.getClass().getField("username").set(item, CalawaService.USER_NAME);
		return item;
	}
}
