package com.minetro.function.TeamTodo;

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
		TTDDao.getInstance().setTeamRead(team_id, 1);
	}
}
