package com.minetro.function.TeamTodo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minetro.R;
import com.minetro.blcomm.BlJSON;
import com.minetro.constant.Const;
import com.minetro.function.blutils.dialog.BlDialog;
import com.minetro.function.blutils.dialog.BlOnClickListener;
import com.minetro.function.chat.dao.RoomDAO;
import com.minetro.function.chat.model.Room;
import com.minetro.main.BaseActivity;
import com.minetro.main.dao.UserDAO;
import com.minetro.main.model.Event;
import com.minetro.main.model.User;
import com.minetro.service.CalawaService;
import com.minetro.service.IConnectionStatusCallback;
import com.minetro.service.L;
import com.minetro.util.SortUtils;
import com.minetro.util.ToastUtil;
import com.minetro.util.Utils;
import com.minetro.view.BlView;
import com.minetro.view.dialogeffects.NiftyDialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TTDteamActivity extends BaseActivity 
implements TTDteamAdapter.CallBack,IConnectionStatusCallback{
	
	public static boolean isOnLine = false;
	/**
	 * Starts as the service user at class load; onCreate replaces it with the "username" extra, or
	 * falls back to CalawaService.USER_NAME when that extra is missing or empty.
	 */
	public static String username = CalawaService.USER_NAME;
	
	/**
	 * Holds the more-menu dialog so its item handler can dismiss it; the share dialogs use their
	 * own local variables instead.
	 */
	private AlertDialog alertDialog;
	
	@BlView ListView listView;
	@BlView TextView titleView;
	private TTDteamAdapter adapter;
	private List<TTDTeam> teams;
	
	private TextView tv_team_name;
	
	private LinearLayout editLayout;
	private CheckBox check_all;
	private TextView tv_finish,tv_remove,tv_cancel;
	
	private String del_abo_id = "";
	
	private CalawaService mService;
	
	/**
	 * Comes from the "roleid" extra, default 0; a value of 10 or more shows the add button.
	 */
	private int roleid = 0;
	private boolean isAllow = false;
	
	/**
	 * On connect this activity registers as the service's connection-status callback, so
	 * connectionStatusChanged can reload the list; on disconnect the callback is removed and the
	 * reference cleared.
	 */
	ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			mService = ((CalawaService.CalawaBinder) binder).getService();
			mService.registerConnectionStatusCallback(TTDteamActivity.this);
		}
		public void onServiceDisconnected(ComponentName className) {
			mService.unRegisterConnectionStatusCallback();
			mService = null;
		}
	};
	
	private void bindXMPPService() {
		L.i(TTDteamActivity.class, "[SERVICE] Unbind");
		Intent mServiceIntent = new Intent(this, CalawaService.class);
		mServiceIntent.setAction(Const.TTD_TEAM_ACTIVITY_ACTION);
		// BIND_AUTO_CREATE and BIND_DEBUG_UNBIND are separate bit flags, so adding them gives the
		// same value as OR-ing them.
		bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE + Context.BIND_DEBUG_UNBIND);
	}
	
	private void unbindXMPPService() {
		// unbindService throws IllegalArgumentException when nothing is bound; catching it lets
		// onDestroy go on to unregister the receiver and the EventBus.
		try {
			unbindService(mServiceConnection);
			L.i(TTDteamActivity.class, "[SERVICE] Unbind");
		} catch (IllegalArgumentException e) {
			L.e(TTDteamActivity.class, "Service wasn't bound!");
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		EventBus.getDefault().register(this);
		
		username = getIntent().getStringExtra("username");
		isAllow = getIntent().getBooleanExtra("isAllow", false);
		roleid = getIntent().getIntExtra("roleid", 0);
		if (TextUtils.isEmpty(username)) {
			username = CalawaService.USER_NAME;
		}
		
		// Order matters: initView creates adapter and numView, which initData uses, so initData
		// must run after it.
		isOnLine = true;
		registerReceiver();
		bindXMPPService();
		initView();
		initData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isOnLine = false;
		unbindXMPPService();
		unregisterReceiver(receiver);
		EventBus.getDefault().unregister(this); 
	}
	
	private void initView(){
		setContentView(R.layout.ttd_acti_team);
		
		editLayout = (LinearLayout)findViewById(R.id.editLayout);
		
		check_all = (CheckBox)findViewById(R.id.check_all);
		check_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
		
		tv_finish = (TextView)findViewById(R.id.tv_finish);
		tv_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		// Passing this as the CallBack lets the adapter call moreClick for a row's more button.
		adapter = new TTDteamAdapter(this,this);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				TTDTeam team = adapter.getItem(pos);
				if(team.state == 3){
					clearTeamTodo(team);
				}else{
					Intent intent = new Intent();
					intent.putExtra("username", username);
					intent.putExtra("team_id", team.team_id);
					intent.setClass(getApplicationContext(), TTDtodoActivity.class);
					startActivityForResult(intent, 1);
					isOnLine = false;
				}
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
				editLayout.setVisibility(View.VISIBLE);
				initData();
				return true;
			}
		});
				
		RelativeLayout barLayout = (RelativeLayout)findViewById(R.id.barLayout);
		TextView tvTitle = (TextView)barLayout.findViewById(R.id.tv_title);
		// numView shows the team count in the title bar, for example "[ 3 ]" for three teams.
		numView = (TextView)barLayout.findViewById(R.id.tv_left);
		
		tvTitle.setText(Utils.getAppString("teamtodo"));
		
		iv_back = (ImageView)barLayout.findViewById(R.id.img_back);
		iv_exit = (ImageView)barLayout.findViewById(R.id.exit);
		iv_exit.setVisibility(View.GONE);
		// The bar's menu icon is reused as the add button.
		iv_add = (ImageView)barLayout.findViewById(R.id.memu);
		iv_add.setImageDrawable(getResources().getDrawable(R.drawable.icon_add));
		
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// With the default roleid of 0 the add button stays hidden; only roles 10 and above can
		// create teams.
		if(roleid >= 10){
			iv_add.setVisibility(View.VISIBLE);
		}else{
			iv_add.setVisibility(View.GONE);
		}
		iv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addTeamTodo();
			}
		});
	}
	
	/**
	 * Rebuilds the list from the DAO on each call, shows or hides the count, then clears and
	 * refills the adapter.
	 */
	private void initData(){
		teams = new ArrayList<TTDTeam>();
		List<TTDTeam> list = new ArrayList<TTDTeam>();
		// size() is called on the result right away, so getAllTeams must return a list, even an
		// empty one.
		list = TTDDao.getInstance().getAllTeams(username);
		if(list.size() > 0){
			numView.setVisibility(View.VISIBLE);
			numView.setText("[ "+list.size()+" ]");
		}else{
			numView.setVisibility(View.GONE);
		}
		teams = listSort(list);
		adapter.clear();
		adapter.addAll(teams);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Exchange sort, O(n²): for each i, every later j is compared and the two swap whenever
	 * SortUtils.singleSort(name i, name j) returns 1. If 1 meant the first name sorts after the
	 * second, [C, A, B] would become [A, C, B] on pass 0 and [A, B, C] on pass 1.
	 */
	public List<TTDTeam> listSort(List<TTDTeam> list){
		// Sorting a copied array leaves the caller's list in its own order. The result from
		// Arrays.asList is a fixed-size view of that array.
		TTDTeam[] array = list.toArray(new TTDTeam[list.size()]);  
		for(int i=0;i<array.length-1;i++){	
		    for(int j=i+1;j<array.length;j++){
		    	String str_i = array[i].team_name;
		    	String str_j = array[j].team_name;
		    	if(SortUtils.singleSort(str_i,str_j) == 1){
		    		TTDTeam temp = array[i];	//交换
					array[i] = array[j];
					array[j] = temp;
		        }
		    }
		}
		return Arrays.asList(array);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		isOnLine = true;
		switch (requestCode) {
		case 1:
			if(resultCode == RESULT_OK){
				initData();
			}
			break;
		}
	}
	//列表更多按钮
	public void moreClick(int pos,View w){
		showMore(pos,w);
	}
	
	/**
	 * The two lists are built in step: more_item_list holds the labels shown and name_list holds
	 * an action key at the same index, so the clicked index arg1 selects the key. State-3 teams
	 * get info and clear; all others get info, rename, delete and the two share entries.
	 */
	public void showMore(int pos,View w){
		final TTDTeam team = adapter.getItem(pos);
		List<String> more_item_list =new ArrayList<String>();
		final List<String> name_list = new ArrayList<String>();
		
		more_item_list.add(Utils.getAppString("ttd_team_todo_info"));	name_list.add("info");
		if(team.state == 3){
			more_item_list.add(Utils.getAppString("ttd_toast_clear"));	name_list.add("clear");
		}else{
			more_item_list.add(Utils.getAppString("ttd_toast_change_team_name"));	name_list.add("rename");
			more_item_list.add(Utils.getAppString("toast_delete"));			name_list.add("del");
			more_item_list.add(Utils.getAppString("ttd_add_or_del_share_user"));	name_list.add("share_user");
			more_item_list.add(Utils.getAppString("ttd_add_or_del_share_group"));	name_list.add("share_group");
		}
		
		String[] items = more_item_list.toArray(new String[more_item_list.size()]);
		AlertDialog.Builder alertBuilder= new AlertDialog.Builder(this);		
		alertBuilder.setItems(items, new DialogInterface.OnClickListener() {
													
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if(name_list.get(arg1).equals("info")){
					teamTodoInfo(team);
				}else if(name_list.get(arg1).equals("rename")){
					reNameTeamTodo(team);
				}else if(name_list.get(arg1).equals("del")){
					delTeamTodo(team);
				}else if(name_list.get(arg1).equals("share_user")){
					addOrDelUser(team);
				}else if(name_list.get(arg1).equals("share_group")){
					addOrDelGroup(team);
				}else if (name_list.get(arg1).equals("clear")) {
					clearTeamTodo(team);
				}
				alertDialog.dismiss();
			}
		});	
		alertDialog = alertBuilder.create();
		alertDialog.show();
	}
	
	//team info
	private void teamTodoInfo(final TTDTeam team){
		// The info dialog's button listener does nothing beyond the dialog's own handling.
		BlDialog dialog = new BlDialog(this);
		dialog.showInfoDialog(team, new BlOnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	//add team
	private void addTeamTodo(){
		// dialog is final so the confirm listener can read et_input from its view. An empty name
		// only shows a toast and creates nothing.
		final BlDialog dialog = new BlDialog(this);
		dialog.showInputDialog(Utils.getAppString("ttd_toast_add_share_team"), 
				Utils.getAppString("ttd_team_todo_name"),"",
				Utils.getAppString("fc_cancel"),Utils.getAppString("fc_confirm"), 
				new BlOnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}, new BlOnClickListener() {
					@Override
					public void onClick(View v) {
						EditText etInput = (EditText)dialog.getDialogView().findViewById(R.id.et_input);
						TTDTeam team = new TTDTeam();
						team.team_name = etInput.getText().toString();
						if(TextUtils.isEmpty(team.team_name)){
							ToastUtil.toast(Utils.getAppString("content_is_null"));
						}else{
							team.flag = 1;	//添加
							// Ownership fields use the logged-in service user, not the static
							// username field, so the new team belongs to whoever is signed in even
							// when a different username was passed in.
							team.username = CalawaService.USER_NAME;
							team.read = 1;	//表示已读
							team.edit_user = CalawaService.USER_NAME;
							team.share_user = CalawaService.USER_NAME;
							team.create_user = CalawaService.USER_NAME;
							TTDDao.getInstance().setTeam(team);
						}
					}
				});
	}
	
	//rename the team
	private void reNameTeamTodo(final TTDTeam team){
		// The input is prefilled with the current name. team is the adapter's own item, so its
		// name changes in memory before setTeam is called.
		final BlDialog dialog = new BlDialog(this);
		dialog.showInputDialog(Utils.getAppString("ttd_toast_change_team_name"), 
				Utils.getAppString("ttd_team_todo_name"),team.team_name,
				Utils.getAppString("fc_cancel"),Utils.getAppString("fc_confirm"), 
				new BlOnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}, new BlOnClickListener() {
					@Override
					public void onClick(View v) {
						EditText etInput = (EditText)dialog.getDialogView().findViewById(R.id.et_input);
						String team_name = etInput.getText().toString();
						if(TextUtils.isEmpty(team_name)){
							ToastUtil.toast(Utils.getAppString("content_is_null"));
						}else{
							team.team_name = team_name;
							team.flag = 2;		//重命名
							TTDDao.getInstance().setTeam(team);
						}
					}
				});
	}
	
	//delete team
	private void delTeamTodo(final TTDTeam team){ 
		// The dialog title is the name after Utils.removeAllSpace, cut to 15 characters; a
		// 20-character result keeps only its first 15.
		String title = Utils.removeAllSpace(team.team_name);
		if(title.length() > 15){
			title = title.substring(0, 15);
		}
		BlDialog dialog = new BlDialog(this);
		dialog.showConfirmDialog(title, Utils.getAppString("ttd_toast_del_team"),
				Utils.getAppString("fc_cancel"), 
				Utils.getAppString("fc_confirm"), 
				new BlOnClickListener() {
					@Override
					public void onClick(View v) {
					}
				},new BlOnClickListener() {
					@Override
					public void onClick(View v) {
						team.flag = 3;	//不是彻底删除，将状态改为删除
						TTDDao.getInstance().setTeam(team);
					}
				});
	}
	
	//清除已删除的团队todo
	private void clearTeamTodo(final TTDTeam team){
		// Same 15-character title rule as delTeamTodo.
		String title = Utils.removeAllSpace(team.team_name);
		if(title.length() > 15){
			title = title.substring(0, 15);
		}
		BlDialog dialog = new BlDialog(this);
		dialog.showConfirmDialog(title, Utils.getAppString("ttd_toast_clear_del_team"),
				Utils.getAppString("fc_cancel"), 
				Utils.getAppString("fc_confirm"), 
				new BlOnClickListener() {
					@Override
					public void onClick(View v) {
					}
				},new BlOnClickListener() {
					@Override
					public void onClick(View v) {
						// Clearing goes through TTDManager.setTeamReaded with the service user and
						// team_id, not through TTDDao.setTeam with a flag.
						TTDManager.getInstance().setTeamReaded(CalawaService.USER_NAME, team.team_id);
					}
				});
	}
	
	//共享成员
	private void addOrDelUser(final TTDTeam team){
		// The creator is taken out of the choices, because the confirm handler always adds the
		// creator back.
		final List<User> users = UserDAO.getInstance().getAllUsers();	//所有用户
		for(int i=0; i<users.size(); i++){
			User user = users.get(i);
			if(team.create_user.equals(user.username)){
				users.remove(i);
			}
		}
		// userItems and checkItems are index-aligned with users, so checkItems[i] belongs to
		// users.get(i).
		String[] userItems = new String[users.size()];
		final boolean[] checkItems = new boolean[users.size()];
		for(int i=0; i<users.size(); i++){
			User user = users.get(i);
			userItems[i] = user.name;
			// share_user is the comma list that Utils.addToSQL builds; an entry must equal the username.
			if(Arrays.asList(team.share_user.split(",")).contains(user.username)){
				checkItems[i] = true;
			}else{
				checkItems[i] = false;
			}
		}
		
		AlertDialog.Builder alertBuilder= new AlertDialog.Builder(this);
		// checkItems supplies the initial ticks and is also updated by this listener, so the
		// confirm handler reads the current selection.
		alertBuilder.setMultiChoiceItems(userItems, checkItems, new DialogInterface.OnMultiChoiceClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which,boolean isChecked) {
				if(isChecked){
					checkItems[which] = true;
				}else{
					checkItems[which] = false;
				}		
			}
		});
		// Confirm sits on the negative button and cancel on the positive one. share_user is
		// rebuilt from scratch, so unticked users are dropped.
		alertBuilder.setNegativeButton(Utils.getAppString("fc_confirm"), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String share_user = "";
				for(int i=0; i<users.size(); i++){
					User user = users.get(i);
					if(checkItems[i]){
						share_user =Utils.addToSQL(share_user, user.username);
					}
				}
				
				// The creator is appended last, so share_user always contains the creator, even
				// when no one is ticked.
				share_user =Utils.addToSQL(share_user, team.create_user);	//默认要自已
				
				team.share_user = share_user;
				team.flag = 21;		//edit a member
				TTDDao.getInstance().setTeam(team);
			}
		});
		alertBuilder.setPositiveButton(Utils.getAppString("fc_cancel"),new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		AlertDialog alertDialog = alertBuilder.create();	
		alertDialog.show();
	}
	
	//共享群组
	private void addOrDelGroup(final TTDTeam team){
		// Groups are shown by naturalName but matched and stored by roomName. A null share_group
		// means no group starts ticked.
		final List<Room> rooms = RoomDAO.getInstance().getAllRooms();		//所有群组
		String[] roomItems = new String[rooms.size()];
		final boolean[] checkItems = new boolean[rooms.size()];
		for(int i=0; i<rooms.size(); i++){
			Room room = rooms.get(i);
			roomItems[i] = room.naturalName;
			if(team.share_group != null && Arrays.asList(team.share_group.split(",")).contains(room.roomName)){
				checkItems[i] = true;
			}else{
				checkItems[i] = false;
			}
		}
		
		AlertDialog.Builder alertBuilder= new AlertDialog.Builder(this);
		alertBuilder.setMultiChoiceItems(roomItems, checkItems, new DialogInterface.OnMultiChoiceClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which,boolean isChecked) {
				if(isChecked){
					checkItems[which] = true;
				}else{
					checkItems[which] = false;
				}		
			}
		});
		alertBuilder.setNegativeButton(Utils.getAppString("fc_confirm"), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Rebuilt from the ticked rooms only; with none ticked share_group becomes the
				// empty string.
				String share_group = "";
				for(int i=0; i<rooms.size(); i++){
					Room room = rooms.get(i);
					if(checkItems[i]){
						share_group =Utils.addToSQL(share_group, room.roomName);
					}
				}
				
				team.share_group = share_group;
				team.flag = 22;		//edit a group
				TTDDao.getInstance().setTeam(team);
			}
		});
		alertBuilder.setPositiveButton(Utils.getAppString("fc_cancel"),new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		AlertDialog alertDialog = alertBuilder.create();	
		alertDialog.show();
	}
	
	private boolean isNetworkAvailable(){
		// Returns true when either the Wi-Fi or the mobile network reports CONNECTED.
		ConnectivityManager cm =(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
        // test for connection  
        if  (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED  
                ||cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) {    
                return  true ;  
        }  
        else  {    
                return  false ;  
         } 
	}
	
	private NiftyDialogBuilder dialogBuilder;
	ImageView iv_add,iv_back,iv_exit;
	@BlView TextView numView;
	
	/**
	 * Any state change reloads the list; the state and reason are not read.
	 */
	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
		initData();
	}
	
	 private BroadcastReceiver receiver;
	/**
	 * 注册广播
	 */
	private void registerReceiver() {
		receiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				initData();
			}
		};
		
		IntentFilter mFilter = new IntentFilter();
		// All three actions do the same thing: they reload the list.
		mFilter.addAction(Const.TTD_TEAM_ACTIVITY_ACTION);
		mFilter.addAction("BLCOMM_GET_FIND_ABO12S");
		mFilter.addAction("BLCOMM_SET_DEL_ABO12");
		
		registerReceiver(receiver, mFilter);
	}
	
	/**
	 * Runs on the main thread, so initData can update views. Only TTD_UPDATE_TEAMTODO_ACTION is
	 * handled; every other action is ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void sendPub(Event event){
		String action = event.action;
		if(action.equals(Const.TTD_UPDATE_TEAMTODO_ACTION)){
			if(event.data != null){
				BlJSON blJson = new BlJSON(event.data);
				String ActionType = blJson.getStr("ActionType");
				String Sender = blJson.getStr("Sender");
				// No toast for the user's own changes. For other senders the name comes from
				// findByUsername(Sender), whose result is used without a null check.
				if(!CalawaService.USER_NAME.equals(Sender)){
					User user = UserDAO.getInstance().findByUsername(Sender);
					if(ActionType.equals("AddTodo")){
						ToastUtil.toast(user.name +"  "+Utils.getAppString("ttd_toast_add_one_todo"));
					}else if(ActionType.equals("EditTodo")){
						ToastUtil.toast(user.name +"  "+Utils.getAppString("ttd_toast_edit_one_todo"));
					}else if(ActionType.equals("FinishTodo")){
						ToastUtil.toast(user.name +"  "+Utils.getAppString("ttd_toast_finish_one_todo"));
					}else if(ActionType.equals("DelTodo")){
						ToastUtil.toast(user.name +"  "+Utils.getAppString("ttd_toast_del_one_todo"));
					} 
					
					if(ActionType.equals("EditTeam")){
						ToastUtil.toast(user.name +"  "+Utils.getAppString("ttd_toast_change_team_name"));
					}
				}
			}
			
			// Reloads even when event.data is null, so an update event without data still
			// refreshes the list.
			initData();
		}
	}
}
