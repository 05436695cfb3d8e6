package com.minetro.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.minetro.blcomm.BlCommObj;
import com.minetro.blcomm.BlJSON;
import com.minetro.constant.BolaawApplication;
import com.minetro.constant.Const;
import com.minetro.function.TeamTodo.TTDManager;
import com.minetro.function.chat.dao.RoomDAO;
import com.minetro.function.chat.model.Room;
import com.minetro.function.planning.PlanManager;
import com.minetro.function.thinking.ThinkingDAO;
import com.minetro.function.thinking.ThinkingItem;
import com.minetro.helper.DBHelper;
import com.minetro.main.LoginActivity;
import com.minetro.main.MsgBroadcast;
import com.minetro.main.dao.UserDAO;
import com.minetro.main.model.User;
import com.minetro.thread.ThreadManager;
import com.minetro.xmpp.XmppConnection;
import com.minetro.xmpp.XmppUtil;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.packet.Stanza;

import java.util.ArrayList;
import java.util.List;

/**
 * 后台服务：登录、断线通知、说说同步
 */
public class CalawaService extends Service
{
	/**
	 * Serialises thinking syncs, so two ThinkingSyn calls never send the same pending items at the
	 * same time.
	 */
	private static final String LOCK = new String();
	/** 已登录的账号，未登录时为 "" */
	public static String USER_NAME = "";
	private final IBinder mBinder = new CalawaBinder();
	/**
	 * Bound to the main looper, so the callback always runs on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Only one callback is kept; registering a new one replaces the previous one.
	 */
	private IConnectionStatusCallback mCallback;

	public class CalawaBinder extends Binder
	{
		/**
		 * Clients that bind get the service object itself and call its public methods directly.
		 */
		public CalawaService getService()
		{
			return CalawaService.this;
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Replaces whatever listener the shared connection held before, so each service creation
		// installs a fresh one.
		XmppConnection.getInstance().listener = new ConnectionListener()
		{
			@Override
			public void connectionClosedOnError(Exception e)
			{
				L.e(CalawaService.class, "connection closed on error: " + e);
				Intent intent = new Intent(MsgBroadcast.ACTION_NET_ERROR);
				// setPackage keeps the net-error broadcast inside this app.
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
			}
		};
		// 服务器推送：<message><query xmlns="minetro:blcomm" command="...">JSON</query></message>
		XmppConnection.getInstance().pushListener = new StanzaListener()
		{
			@Override
			public void processStanza(Stanza stanza)
			{
				// The query element's text is parsed once and used by whichever command matches.
				StandardExtensionElement query = stanza.getExtension("query", XmppUtil.NAMESPACE);
				BlJSON blJson = new BlJSON(query.getText());
				// Commands other than these two are ignored.
				if ("BLCOMM_PUSH_TEAMTODO".equals(query.getAttributeValue("command")))
				{
					// 发送者是这次登录后才有的用户时先重取用户，团队界面才能显示其名字
					if (UserDAO.getInstance().findByUsername(blJson.getString("Sender")) == null)
					{
						synUsers(USER_NAME);
					}
					TTDManager.getInstance().pushTeamTodo(blJson);
				}
				else if ("BLCOMM_PUSH_PLAN".equals(query.getAttributeValue("command")))
				{
					PlanManager.getInstance().pushPlanData(blJson);
				}
			}
		};
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}

	public void registerConnectionStatusCallback(IConnectionStatusCallback callback)
	{
		mCallback = callback;
	}

	public void unRegisterConnectionStatusCallback()
	{
		mCallback = null;
	}

	/**
	 * 后台登录，结果以广播通知：成功 LOGIN_SUCCESS，被拒绝 LOGIN_FAIL（服务器说明原因时为 LOGIN_LOCKED、
	 * LOGIN_LONG_TIME_LOCKED、LOGIN_UNALLOW 或 LOGIN_LOGINED），连不上服务器 LOGIN_DELAY
	 */
	public void Bl_Login(final String account, final String pwd, final boolean remember)
	{
		ThreadManager.getLongPool().execute(new Runnable()
		{
			public void run()
			{
				XmppConnection xmpp = XmppConnection.getInstance();
				String action = LoginActivity.LOGIN_SUCCESS;
				// The resource string comes from the default preferences and is empty if it was
				// never set.
				if (xmpp.login(account, pwd, PreferenceUtils.getPrefString(CalawaService.this, "RESOURCE", "")))
				{
					// 换了账号就切换到该账号的数据库
					String oldDB = DBHelper.getDB_NAME();
					DBHelper.setDBName(account);
					// closeDB runs only when the database name actually changed, so logging in
					// again as the same account keeps the open database.
					if (!oldDB.equals(DBHelper.getDB_NAME()))
					{
						DBHelper.getInstance().closeDB();
					}
					// USER_NAME and Const.PWD are set only on success, so a failed login leaves
					// the previous values.
					USER_NAME = account;
					Const.PWD = pwd;
					if (remember)
					{
						// With remember false nothing is written, so credentials saved earlier
						// stay as they were.
						BolaawApplication.sharedPreferences.edit().putString("account", account).putString("pwd", pwd).apply();
					}
					// Sync finishes before the broadcast, so LOGIN_SUCCESS is sent after users and
					// rooms were fetched, or after the fetch failed without reporting.
					synUsersAndRooms(account);
				}
				else
				{
					// When refused is false, the server never answered. Otherwise the refusal text
					// selects the code: for example "unallow" gives LOGIN_UNALLOW, and any text
					// not listed gives LOGIN_FAIL.
					action = !xmpp.refused ? LoginActivity.LOGIN_DELAY
							: "locked".equals(xmpp.refusal) ? LoginActivity.LOGIN_LOCKED
							: "long_time_locked".equals(xmpp.refusal) ? LoginActivity.LOGIN_LONG_TIME_LOCKED
							: "unallow".equals(xmpp.refusal) ? LoginActivity.LOGIN_UNALLOW
							: "logined".equals(xmpp.refusal) ? LoginActivity.LOGIN_LOGINED : LoginActivity.LOGIN_FAIL;
				}
				// Sent on the pool thread after all the work above, so receivers see the final
				// state.
				sendBroadcast(new Intent(action));
			}
		});
	}

	/**
	 * 取服务器上的用户存入 tb_user、该用户的群组存入 tb_room（回复中的列表以 Const.MARK 分隔，按位置对应）；
	 * 两表只留服务器这次回复的
	 */
	private void synUsersAndRooms(String account)
	{
		// Users are synced first, whatever happens with the room request.
		synUsers(account);
		BlCommObj obj = new BlCommObj();
		obj.addAttribute("username", account);
		BlJSON result = XmppUtil.getBlComm("BLCOMM_GET_FIND_ROOMS", obj.toString());
		// A null reply or a false result leaves the room table untouched.
		if (result != null && result.getBoolean("result"))
		{
			// An empty roomNames string gives zero rooms rather than one empty name. Limit -1
			// keeps trailing empty fields so positions line up: names r1 and r2 paired with One
			// and Two give rooms (r1, One) and (r2, Two).
			String[] roomNames = TextUtils.isEmpty(result.getString("roomNames")) ? new String[0] : result.getString("roomNames").split(Const.MARK, -1);
			String[] naturalNames = result.getString("naturalNames").split(Const.MARK, -1);
			List<Room> rooms = new ArrayList<Room>();
			for (int i = 0; i < roomNames.length; i++)
			{
				Room room = new Room();
				room.roomName = roomNames[i];
				room.naturalName = naturalNames[i];
				rooms.add(room);
			}
			RoomDAO.getInstance().save(rooms);
		}
	}

	/**
	 * 取服务器上的用户存入 tb_user（只留这次回复的）
	 */
	private void synUsers(String account)
	{
		BlCommObj obj = new BlCommObj();
		obj.addAttribute("username", account);
		BlJSON result = XmppUtil.getBlComm("BLCOMM_GET_FIND_USERS", obj.toString());
		if (result != null && result.getBoolean("result"))
		{
			// Uses the same position matching as rooms: usernames[i] goes with names[i],
			// roleids[i] and lockeds[i]. A non-numeric role id or locked value makes parseInt
			// throw NumberFormatException.
			String[] usernames = TextUtils.isEmpty(result.getString("usernames")) ? new String[0] : result.getString("usernames").split(Const.MARK, -1);
			String[] names = result.getString("names").split(Const.MARK, -1);
			String[] roleids = result.getString("roleids").split(Const.MARK, -1);
			String[] lockeds = result.getString("lockeds").split(Const.MARK, -1);
			List<User> users = new ArrayList<User>();
			for (int i = 0; i < usernames.length; i++)
			{
				User user = new User();
				user.username = usernames[i];
				user.name = names[i];
				user.roleid = Integer.parseInt(roleids[i]);
				user.locked = Integer.parseInt(lockeds[i]);
				users.add(user);
			}
			// An empty username list produces no users, which clears the table.
			UserDAO.getInstance().save(users);
		}
	}

	/**
	 * 把本地待同步的说说（flag 1 添加、2 编辑、3 删除）发到服务器，保存结果后通知界面
	 */
	public void ThinkingSyn()
	{
		ThreadManager.getLongPool().execute(new Runnable()
		{
			public void run()
			{
				// Only the sync holds LOCK; the callback is posted after the lock has been
				// released.
				synchronized (LOCK)
				{
					synThinking();
				}
				// Posted even when nothing was sent or the loop stopped early, always with state 0
				// and an empty reason.
				mHandler.post(new Runnable()
				{
					public void run()
					{
						if (mCallback != null)
						{
							mCallback.connectionStatusChanged(0, "");
						}
					}
				});
			}
		});
	}

	private void synThinking()
	{
		ThinkingDAO dao = ThinkingDAO.getInstance();
		// Pending items are handled adds first, then edits, then deletes, each group in the order
		// the DAO returns it.
		List<ThinkingItem> items = new ArrayList<ThinkingItem>(dao.findThinkingsForAdd());
		items.addAll(dao.findThinkingsForEdit());
		items.addAll(dao.findThinkingsForDel());
		// Const.isSyning marks the loop as running and is cleared once the loop ends.
		Const.isSyning = true;
		for (ThinkingItem item : items)
		{
			// Items queued under another account stay pending until that account syncs.
			if (!USER_NAME.equals(item.username))
			{
				continue;
			}
			BlCommObj obj = new BlCommObj();
			String command;
			// Any flag other than 1 or 2 is sent as a delete.
			if (item.flag == 1)
			{
				command = "BLCOMM_SET_ADD_THINKING";
				obj.addAttribute("username", item.username);
				obj.addAttribute("content", item.content);
			}
			else if (item.flag == 2)
			{
				command = "BLCOMM_SET_EDIT_THINKING";
				obj.addAttribute("id", item.thinking_id);
				obj.addAttribute("content", item.content);
			}
			else
			{
				command = "BLCOMM_SET_DEL_THINKING";
				obj.addAttribute("username", item.username);
				obj.addAttribute("id", item.thinking_id);
			}
			BlJSON result = XmppUtil.setBlComm(command, obj.toString());
			// 没有回复（断线）就结束，剩下的下次再同步
			if (result == null)
			{
				break;
			}
			// A rejected item is skipped and keeps its flag, so it is sent again on the next sync.
			if (!result.getBoolean("result"))
			{
				continue;
			}
			// Once the server confirms a delete, the local row is removed.
			if (item.flag == 3)
			{
				dao.delThinkingForId(item.id);
				continue;
			}
			// New items take the server's id and creation time; edits keep their own.
			if (item.flag == 1)
			{
				item.thinking_id = result.getString("id");
				item.createTime = result.getString("createTime");
			}
			item.time = result.getString("time");
			// Setting the flag to 0 takes the item out of the pending states 1, 2 and 3 before it
			// is saved.
			item.flag = 0;
			dao.updateThinkingForId(item);
		}
		Const.isSyning = false;
	}
}
