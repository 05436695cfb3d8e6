/*
 * Shows one user's thinking items from ThinkingDAO and lets that user add, open and batch-delete
 * them. onCreate picks the username from the intent extra or the service's user, registers a
 * broadcast receiver, binds CalawaService, builds the views and loads data. Once bound, the
 * service connection asks the service to sync. Every refresh goes through initData, which re-reads
 * the database, sorts with listSort and refills the adapter. Broadcasts, connection callbacks,
 * edit-mode changes and a successful editor result all end in that fresh read.
 */
package com.minetro.function.thinking;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minetro.R;
import com.minetro.main.BaseActivity;
import com.minetro.service.CalawaService;
import com.minetro.service.IConnectionStatusCallback;
import com.minetro.service.L;
import com.minetro.util.DialogUtils;
import com.minetro.util.PopuwindowUtils;
import com.minetro.util.SortUtils;
import com.minetro.util.ToastUtil;
import com.minetro.util.Utils;
import com.minetro.view.BlView;
import com.minetro.view.dialogeffects.NiftyDialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ThinkingActivity extends BaseActivity implements IConnectionStatusCallback
{
	public static final int RESULT_CODE = 200;
	public static final String THINKING_ACTION = "com.minetro.action.THINKING";
	public static final String THINKING12_ACTION = "com.minetro.action.THINKING12";
	/**
	 * Static, so it is shared by every instance: onCreate and a successful editor result set it
	 * true, while onDestroy and opening an item for editing set it false.
	 */
	public static boolean isOnLine = false;
	/**
	 * The user this screen was opened for.
	 */
	public String username = CalawaService.USER_NAME;
	/**
	 * Sorted list now shown in the adapter; initData replaces it each time, so checked marks on
	 * its items last only until the next reload.
	 */
	private List<ThinkingItem> Thinkings;
	private ThinkAdapter adapter;

	private LinearLayout editLayout;
	private TextView tv_finish, tv_cancel, tv_remove;
	private CheckBox check_all;
	private String del_thinki_id = "";

	@BlView
	ListView listView;
	@BlView
	TextView titleView;
	@BlView
	TextView numView;
	
	private BroadcastReceiver receiver;
	private NiftyDialogBuilder dialogBuilder;
	
	ImageView img_back;
	ImageView exit;
	ImageView menu;
	private CalawaService mService;
	
	/**
	 * mService stays null until this runs; then the activity registers for connection-status
	 * callbacks and starts a sync.
	 */
	ServiceConnection mServiceConnection = new ServiceConnection() 
	{

		public void onServiceConnected(ComponentName name, IBinder service) 
		{
			mService = ((CalawaService.CalawaBinder) service).getService();
			mService.registerConnectionStatusCallback(ThinkingActivity.this);
			mService.ThinkingSyn();
		}

		public void onServiceDisconnected(ComponentName name) 
		{
			mService.unRegisterConnectionStatusCallback();
			mService = null;
		}
	};
	
	private void bindXMPPService() 
	{
		L.i(ThinkingActivity.class, "[SERVICE] Unbind");
		Intent mServiceIntent = new Intent(this, CalawaService.class);
		mServiceIntent.setAction(THINKING_ACTION);
		mServiceIntent.setAction(THINKING12_ACTION);
		// The two flags are separate bits, so adding them is the same as OR-ing them.
		bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE + Context.BIND_DEBUG_UNBIND);
	}

	private void unbindXMPPService() 
	{
		// unbindService throws IllegalArgumentException when nothing is bound; catching it lets
		// onDestroy go on to unregister the receiver.
		try 
		{
			unbindService(mServiceConnection);
			L.i(ThinkingActivity.class, "[SERVICE] Unbind");
		} 
		catch (IllegalArgumentException e) 
		{
			L.e(ThinkingActivity.class, "Service wasn't bound!");
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A missing or empty extra falls back to the logged-in user, which also decides whether
		// the add and menu buttons show.
		username = getIntent().getStringExtra("username");
		if (TextUtils.isEmpty(username))
		{
			username = CalawaService.USER_NAME;
		}
		isOnLine = true;
		registerReceiver();
		bindXMPPService();
		// initView must run before initData, because initData writes to numView and to the adapter
		// created in initView.
		initView();
		initData();
	}

	@Override
	protected void onDestroy()
	{
        super.onDestroy();
        isOnLine = false;
        if (mService != null)
        {
        	mService.unRegisterConnectionStatusCallback();
        }
        unbindXMPPService();
        // Pairs with registerReceiver in onCreate; unregistering a receiver that is not registered
        // throws.
        unregisterReceiver(receiver);
	}
	
  private void initView()
  {
	    setContentView(R.layout.acti_abo);
	    editLayout = (LinearLayout) findViewById(R.id.editLayout);
		tv_finish = (TextView) findViewById(R.id.tv_finish);
		tv_finish.setText(Utils.getAppString("toast_completed"));
		tv_finish.setVisibility(View.GONE);
		check_all = (CheckBox) findViewById(R.id.check_all);
		check_all.setText(Utils.getAppString("toast_check_all"));
		check_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				updateCheck(isChecked);
			}
		});
		tv_remove = (TextView) findViewById(R.id.tv_remove);
		tv_remove.setText(Utils.getAppString("toast_delete"));

		tv_remove.setOnClickListener(new View.OnClickListener()
		{
			
			@SuppressWarnings("static-access")
			public void onClick(View v)
			{
				// Scans every row; checked ends true if any item is checked, so one checked row is
				// enough to open the confirm dialog.
				boolean checked = false;
				for (int i = 0; i < adapter.getCount(); i++)
				{
					ThinkingItem item = adapter.getItem(i);
					if (item.checked)
					{
						checked = item.checked;
					}
				}
				if (!checked)
				{
				    ToastUtil.showShortToast(ThinkingActivity.this, Utils.getAppString("toast_no_check"));
				} 
				else
				{
					dialogBuilder = NiftyDialogBuilder.getInstance(ThinkingActivity.this);
					DialogUtils.showRemoveDialog(ThinkingActivity.this, dialogBuilder, new View.OnClickListener()
					{
						@Override
						public void onClick(View arg0) 
						{
							for (int i = 0; i < adapter.getCount(); i++)
							{
								ThinkingItem item = adapter.getItem(i);
								if (item.checked)
								{
									// items only added locally are deleted directly, others are marked for deletion on sync
									if (item.flag == 1)
									{
										ThinkingDAO.getInstance().delThinkingForId(item.id);
									} 
									else
									{
										// updateFlag matches on thinking_id, not id, so every row
										// sharing that thinking_id gets flag 3, which
										// findAllThinkings then hides.
										item.flag = 3;
										ThinkingDAO.getInstance().updateFlag(item);
									}
								}
							}
							// cancelClick reloads from the database, so deleted and flagged rows
							// leave the list before the sync starts.
							cancelClick();
							mService.ThinkingSyn();
							dialogBuilder.dismiss();
						}
						
					});
				}

			}
		});
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setText(Utils.getAppString("cancel"));
		tv_cancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				cancelClick();
			}
		});

		// The adapter must exist before any initData call, which clears and refills it.
		adapter = new ThinkAdapter(getApplicationContext());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				cancelClick();
				Intent intent = new Intent();
				intent.putExtra("content", adapter.getItem(position).content);
				intent.putExtra("time", adapter.getItem(position).time);
				intent.putExtra("thinking_id", adapter.getItem(position).thinking_id);
				intent.putExtra("id", adapter.getItem(position).id);
				intent.putExtra("flag", adapter.getItem(position).flag);
				intent.setClass(getApplicationContext(), NewthinkingActivity.class);
				isOnLine = false;
				// Request code 1 is the only one onActivityResult reloads on.
				startActivityForResult(intent, 1);

			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Enters edit mode: shows the bottom bar and the checkboxes, then reloads so rows
				// redraw with them. Returning true stops a normal click from also firing.
				editLayout.setVisibility(View.VISIBLE);
				adapter.setShowCB(true);
				initData();
				return true;
			}
		});
			
    	RelativeLayout barLayout = (RelativeLayout)findViewById(R.id.barLayout);
		TextView tvTitle = (TextView)barLayout.findViewById(R.id.tv_title);
		numView = (TextView)barLayout.findViewById(R.id.tv_left);

		tvTitle.setText(Utils.getAppString("bolaaw_inspiration"));
		
		img_back=(ImageView)barLayout.findViewById(R.id.img_back);
		exit =(ImageView)barLayout.findViewById(R.id.exit);
		menu =(ImageView)barLayout.findViewById(R.id.memu);
		
		// Hides add and menu when the list belongs to another user, so only the logged-in user can
		// create items here.
		if (!CalawaService.USER_NAME.equals(username))
		{
			exit.setVisibility(View.GONE);
			menu.setVisibility(View.GONE);
		}
		
		img_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				finish();
			}
		});
		
		exit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				cancelClick();
				Intent intent = new Intent();
				intent.setClass(ThinkingActivity.this, NewthinkingActivity.class);
				// onActivityResult does not handle request code 0, so this result triggers no
				// reload.
				startActivityForResult(intent, 0);
			}
		});
		
		menu.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				PopuwindowUtils.getPop(ThinkingActivity.this, menu, R.id.lv_Sentiment,CalawaService.USER_NAME);
			}
		});
	}

	/**
	 * Rebuilds the list: findAllThinkings purges flag-5 rows and returns the visible ones. The
	 * count goes to numView, so 3 rows show "[ 3 ]" and 0 rows hide it. listSort then orders the
	 * rows and the adapter is refilled. New ThinkingItem objects are made each time, so any
	 * checked state is lost.
	 */
	private void initData()
	{
		Thinkings = new ArrayList<ThinkingItem>();
		List<ThinkingItem> arr =new ArrayList<ThinkingItem>();
		arr = ThinkingDAO.getInstance().findAllThinkings(username);
		if(arr.size()>0)
		{
			numView.setVisibility(View.VISIBLE);
			numView.setText("[ "+arr.size()+" ]");
		}
		else
		{
			numView.setVisibility(View.GONE);
		}
		Thinkings = listSort(arr);
		adapter.clear();
		adapter.addAll(Thinkings);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Sets checked to b on every item of Thinkings, then refills the adapter so the checkboxes
	 * redraw; an empty list only refreshes the adapter.
	 */
	private void updateCheck(boolean b)
	{

		for (int i = 0; i < Thinkings.size(); i++)
		{
			if (b)
			{
				Thinkings.get(i).checked = true;
			} 
			else
			{
				Thinkings.get(i).checked = false;
			}
		}
		adapter.clear();
		adapter.addAll(Thinkings);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Leaves edit mode. Unticking select-all fires updateCheck(false) when it was ticked; the bar
	 * and checkboxes are hidden and the list is reloaded.
	 */
	private void cancelClick()
	{
		check_all.setChecked(false);
		editLayout.setVisibility(View.GONE);
		adapter.setShowCB(false);
		initData();
	}

	/**
	 * Exchange sort: each position i is compared with every later j, and the two swap whenever
	 * SortUtils.singleSort returns 1. n items take n(n-1)/2 comparisons, so 4 items take 6. Sizes
	 * 0 and 1 skip the loops. Arrays.asList gives a fixed-size list, so callers cannot add to it
	 * or remove from it.
	 */
	public List<ThinkingItem> listSort(List<ThinkingItem> list)
	{
		ThinkingItem[] arr = new ThinkingItem[list.size()];
		arr = list.toArray(arr);
		for (int i = 0; i < arr.length - 1; i++)
		{
			for (int j = i + 1; j < arr.length; j++)
			{
				String str_i = arr[i].content;
				String str_j = arr[j].content;
				if(SortUtils.singleSort(str_i, str_j) == 1)
				{
					ThinkingItem temp = arr[i];
					arr[i] = arr[j];
					arr[j] = temp;
				}
			}
		}
		return Arrays.asList(arr);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the item editor reloads and sets isOnLine back to true; any other
		// result leaves it false.
		if (requestCode == 1)
		{
			if (resultCode == RESULT_OK)
			{
				initData();
				isOnLine = true;
			}
		}
	}

	/**
	 * True when either the Wi-Fi or the mobile network info reports CONNECTED.
	 */
	private boolean isNetworkAvailable()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED
				|| cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED;
	}

	/**
	 * Both arguments are ignored; any status change just reloads from the database.
	 */
	@Override
	public void connectionStatusChanged(int connectedState, String reason)
	{
		initData();
	}
	
	private void registerReceiver()
	{
		// Both actions trigger the same reload; the field keeps the receiver so onDestroy can
		// unregister it.
		receiver = new BroadcastReceiver()
		{
			
			@Override
			public void onReceive(Context context, Intent intent)
			{
				initData();
			}
		};
		IntentFilter mFilter = new IntentFilter();  
		mFilter.addAction(THINKING_ACTION);
		mFilter.addAction(THINKING12_ACTION);
		registerReceiver(receiver, mFilter);
	}
}
