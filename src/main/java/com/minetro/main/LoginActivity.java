/*
 * Drives the login screen: it binds to CalawaService, collects an account and password, and sends
 * the login request through the service's Bl_Login call. The outcome comes back as one of the
 * LOGIN_* broadcasts, which the registered receiver turns into a move to MainActivity or a toast,
 * closing the progress dialog each time. onResume can also sign in on its own through loginAccount
 * using the saved account and password, writing the session into shared static state
 * (CalawaService.USER_NAME, DBHelper, Const.PWD). A popup list of area codes, filled from a
 * database file copied out of the assets, sets the prefix used for mobile-number logins.
 */
package com.minetro.main;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minetro.R;
import com.minetro.basic.dao.AreaCodeDAO;
import com.minetro.basic.model.AreaCode;
import com.minetro.constant.BolaawApplication;
import com.minetro.constant.Const;
import com.minetro.helper.DBHelper;
import com.minetro.holder.AreaCodeHolder;
import com.minetro.holder.BaseHolder;
import com.minetro.main.adapter.CustomBaseAdapter;
import com.minetro.main.dao.UserDAO;
import com.minetro.main.model.User;
import com.minetro.service.CalawaService;
import com.minetro.service.IConnectionStatusCallback;
import com.minetro.service.L;
import com.minetro.service.PreferenceUtils;
import com.minetro.util.DensityUtils;
import com.minetro.util.MyAndroidUtil;
import com.minetro.util.NetUtil;
import com.minetro.util.ToastUtil;
import com.minetro.util.Tool;
import com.minetro.util.Utils;
import com.minetro.util.XmppLoadThread;
import com.minetro.view.BlView;
import com.minetro.xmpp.XmppConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 描述: 登录界面
 */  
public class LoginActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, IConnectionStatusCallback, TextWatcher {

	/**
	 * Fields whose annotation carries click = "onClick" name onClick below as their click handler.
	 */
	@BlView EditText nameText;
	@BlView CheckBox checkBox;
	@BlView(click = "onClick") TextView match_regist_btn;
	@BlView(click = "onClick") TextView registBtn;
	@BlView(click = "onClick") Button loginBtn;
	@BlView EditText pwdText;
	@BlView(click = "onClick") TextView tv_zone;
	@BlView(click = "onClick") TextView clearBtn;
	@BlView(click = "onClick") TextView changePwdBtn;
	@BlView(click = "onClick") TextView switch_language;

	/**
	 * 登录请求标识
	 */
	public static final String LOGIN_ACTION = "com.minetro.action.LOGIN";
	/**
	 * 登录成功
	 */
	public static final String LOGIN_SUCCESS = "com.minetro.action.LOGIN_SUCCESS";
	/**
	 * 登录失败
	 */
	public static final String LOGIN_FAIL = "com.minetro.action.LOGIN_FAIL";
	/**
	 * 账号已登录
	 */
	public static final String LOGIN_LOGINED = "com.minetro.action.LOGINED";
	/**
	 * 登录延迟
	 */
	public static final String LOGIN_DELAY = "com.minetro.action.LOGIN_DELAY";
	/**
	 * 账号已锁定
	 */
	public static final String LOGIN_LOCKED = "com.minetro.action.LOGIN_LOCKED";
	/**
	 * 长时间登录后锁定
	 */
	public static final String LOGIN_LONG_TIME_LOCKED = "com.minetro.action.LOGIN_LONG_TIME_LOCKED";
	/**
	 * 登录不允许
	 */
	public static final String LOGIN_UNALLOW = "com.minetro.action.LOGIN_UNALLOW";

	/**
	 * name and pwd hold what was in the two input fields at the last login tap; account is the
	 * string passed to the service.
	 */
	private String name;
	private String pwd;
	private String account;

	private CalawaService mService;

	private boolean isStartService = false;
	private String email;

	private String phone;

	private BroadcastReceiver receiver;

	/**
	 * Mirrors the checkbox, whose state is also saved under the "check" key.
	 */
	private boolean isChecked = false;

	/**
	 * Shown while a login runs; because it cannot be cancelled, only the receiver branches, a
	 * failed auto-login or onDestroy close it.
	 */
	private ProgressDialog mPbLogin;

	/**
	 * BIND_AUTO_CREATE starts the service if needed; mService stays null until onServiceConnected
	 * runs, since binding completes asynchronously.
	 */
	private void bindXMPPService() {
		L.i(LoginActivity.class, "[SERVICE] Unbind");
		Intent mServiceIntent = new Intent(this, CalawaService.class);
		mServiceIntent.setAction(LOGIN_ACTION);
		bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE + Context.BIND_DEBUG_UNBIND);
	}

	private void unbindXMPPService() {
		// Unbinding a connection that was never bound throws IllegalArgumentException, which is
		// caught here so onDestroy still reaches unregisterReceiver.
		try {
			unbindService(mServiceConnection);
			L.i(LoginActivity.class, "[SERVICE] Unbind");
		} catch (IllegalArgumentException e) {
			L.e(LoginActivity.class, "Service wasn't bound!");
		}
	}

	private void registerReceiver() {
		// Each branch maps one LOGIN_* action to a result; only LOGIN_SUCCESS leaves the screen,
		// while every other branch keeps it open so the user can retry.
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
			    String action = intent.getAction();
				if (TextUtils.equals(action, LOGIN_SUCCESS)) {
					Intent i = new Intent(LoginActivity.this, MainActivity.class);
					i.putExtra("isAvailable", false);
					startActivity(i);
					if (mPbLogin != null && mPbLogin.isShowing()) {
						mPbLogin.dismiss();
					}
					finish();
				} else if (TextUtils.equals(action, LOGIN_LOGINED)) {
					ToastUtil.showLongToast(LoginActivity.this, Utils.getAppString("account_logined"));
					if (mPbLogin != null && mPbLogin.isShowing()) {
						mPbLogin.dismiss();
					}
				} else if (TextUtils.equals(action, LOGIN_LOCKED)) {
					if (mPbLogin != null && mPbLogin.isShowing()) {
						mPbLogin.dismiss();
					}
					ToastUtil.showShortToast(LoginActivity.this, Utils.getAppString("account_locked"));
				} else if (TextUtils.equals(action, LOGIN_LONG_TIME_LOCKED)) {
					if (mPbLogin != null && mPbLogin.isShowing()) {
						mPbLogin.dismiss();
					}
					ToastUtil.showShortToast(LoginActivity.this, Utils.getAppString("account_long_time_login_then_locked"));
				} else if (TextUtils.equals(action, LOGIN_UNALLOW)) {
					if (mPbLogin != null && mPbLogin.isShowing()) {
						mPbLogin.dismiss();
					}
					ToastUtil.showShortToast(LoginActivity.this, Utils.getAppString("account_unallow"));
				} else if (TextUtils.equals(action, LOGIN_FAIL)) {
					if (mPbLogin != null && mPbLogin.isShowing()) {
						mPbLogin.dismiss();
					}
					User user = null;
					// The user lookup only runs once DBHelper holds a database name other than the
					// bare "calawa_"; otherwise user stays null and the generic failure toast is
					// shown.
					if (!TextUtils.isEmpty(DBHelper.getDB_NAME()) && !DBHelper.getDB_NAME().equals("calawa_")) {
						user = UserDAO.getInstance().findByUsername(CalawaService.USER_NAME);
					}
					// A stored user with a nonzero locked flag gets the locked message instead of
					// the generic failure.
					if (user != null && user.locked != 0) {
						ToastUtil.showShortToast(LoginActivity.this, Utils.getAppString("account_locked"));
					} else {
						Tool.initToast(LoginActivity.this, Utils.getAppString("toast_login_failed"));
					}
				} else if (TextUtils.equals(action, LOGIN_DELAY)) {
					if (mPbLogin != null && mPbLogin.isShowing()) {
						mPbLogin.dismiss();
					}
					if (!TextUtils.isEmpty(DBHelper.getDB_NAME()) && !DBHelper.getDB_NAME().equals("calawa_")) {
						UserDAO.getInstance().findByUsername(CalawaService.USER_NAME);
					}
					// A delayed login is reported to the user as a network problem.
					Tool.initToast(LoginActivity.this, Utils.getAppString("toast_check_netword"));
				}
			}
		};
		// The filter must list every action the receiver handles; an action left out here never
		// reaches onReceive.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(LOGIN_SUCCESS);
		mFilter.addAction(LOGIN_LOGINED);
		mFilter.addAction(LOGIN_FAIL);
		mFilter.addAction(LOGIN_DELAY);
		mFilter.addAction(LOGIN_LOCKED);
		mFilter.addAction(LOGIN_LONG_TIME_LOCKED);
		mFilter.addAction(LOGIN_UNALLOW);
		registerReceiver(receiver, mFilter);
	}
	
	ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast holds only for an in-process binder of type CalawaService.CalawaBinder.
			mService = ((CalawaService.CalawaBinder) service).getService();
			mService.registerConnectionStatusCallback(LoginActivity.this);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService.unRegisterConnectionStatusCallback();
			mService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		// The receiver is registered and the bind started before the views exist; initView has to
		// run before initData, which writes into nameText.
		registerReceiver();
		bindXMPPService();
		initView();
		initData();
		checkLanguage();
	}

	/**
	 * 判断当前使用的语言，未设置时默认使用中文
	 */
	private void checkLanguage() {
		// The string "null" is the default that marks an unset language, which is then set to
		// "zh".
		if (BolaawApplication.sharedPreferences.getString("language", "null").equals("null")) {
			MyAndroidUtil.editXmlByString("language", "zh");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is closed so its window does not outlive the activity; unregisterReceiver
		// pairs with the registration in onCreate.
		mPbLogin.dismiss();
		unbindXMPPService();
		unregisterReceiver(receiver);
	}

	public void initView() {  
		// The layout must be set before any findViewById call; the labels are then filled from
		// Utils.getAppString instead of the layout text.
		setContentView(R.layout.acti_login);
		checkBox.setOnCheckedChangeListener(this);
		TextView match_regist_btn = (TextView) findViewById(R.id.match_regist_btn);
		TextView registBtn = (TextView) findViewById(R.id.registBtn);
		TextView forgetPassword = (TextView) findViewById(R.id.forgetPassword);
		TextView switch_language = (TextView) findViewById(R.id.switch_language);
		TextView login_title = (TextView) findViewById(R.id.login_title);
		EditText nameText = (EditText) findViewById(R.id.nameText);
		EditText pwdText = (EditText) findViewById(R.id.pwdText);
		Button loginBtn = (Button) findViewById(R.id.loginBtn);
		match_regist_btn.setText(Utils.getAppString("bolaaw_match_regedit"));
		registBtn.setText(Utils.getAppString("register_complete"));
		nameText.setHint(Utils.getAppString("login_account_hint"));
		pwdText.setHint(Utils.getAppString("login_password_hint"));
		loginBtn.setText(Utils.getAppString("login_login_btn_text"));
		forgetPassword.setText(Utils.getAppString("login_forget_password"));
		switch_language.setText(Utils.getAppString("switch_language"));
		login_title.setText(Utils.getResources().getString(R.string.login_title));
		// Creates mPbLogin, which onClick, the receiver and onDestroy all use.
		initProgressBar();
	}

	public void initData() {
		String nameText_data = PreferenceUtils.getPrefString(this, "loginId", "");
		nameText.setText(nameText_data);
		nameText.requestFocus();
		// Moves the cursor to the end of the restored login id.
		nameText.setSelection(nameText.getSelectionEnd());
		// The areaCode asset is copied first so it is in place before the area-code list is
		// loaded.
		copyDB("areaCode");
		initListView();
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_zone :
				initPopupWindow();
				break;
			case R.id.loginBtn :
				name = nameText.getText().toString();
				pwd = pwdText.getText().toString();
				// The typed id is saved before validation, so even an empty value replaces the
				// stored one and initData shows it next time.
				PreferenceUtils.setPrefString(this, "loginId", name);
				if (TextUtils.isEmpty(name)) {
					Tool.initToast(this, Utils.getAppString("toast_input_userid"));
					return;
				}
				if (TextUtils.isEmpty(pwd)) {
					Tool.initToast(this, Utils.getAppString("toast_input_password"));
					return;
				} else {
					if (NetUtil.isNetConned()) {
						mPbLogin.show();
						// For a "Mobile" id, zone "86" and name "5551234" give account
						// "86-5551234"; a "UserName" id is sent as typed. Other types make no
						// login call.
						String LoginType = Utils.getInstance().getLoginIDType(tv_zone.getText().toString(), name);
						if (LoginType.equals("Mobile") || LoginType.equals("UserName")) {
							if (LoginType.equals("Mobile")) {
								account = tv_zone.getText().toString() + "-" + name;
							} else {
								account = name;
							}
							// The result is not returned here; it arrives later as a LOGIN_*
							// broadcast handled by the receiver.
							mService.Bl_Login(account, pwd, true);
						}
					} else {
						ToastUtil.showShortToast(LoginActivity.this, Utils.getAppString("job_network_anomaly"));
					}
				}
				break;
			case R.id.registBtn :
				Intent intent = new Intent(LoginActivity.this, RulesActivity.class);
				startActivity(intent);
				break;
			case R.id.switch_language :
				Intent intent1 = new Intent(this, Switch_language_Activity.class);
				startActivity(intent1);
				break;
		}
	}

	/**
	 * Signs in directly through XmppConnection rather than the service; load does the login and
	 * result updates the screen with its Boolean.
	 */
	private void loginAccount(final String userName, final String password, final String resource) {
	    new XmppLoadThread(this) {

                @Override
                protected Object load() {
                    boolean isSuccess = XmppConnection.getInstance().login(userName, password, resource);
                        // On success the shared session state and the saved preferences are
                        // written before result runs, so MainActivity finds them already set.
                        if (isSuccess) {
                            CalawaService.USER_NAME = userName;
                            DBHelper.setDBName(userName);
                            Const.PWD = password;
                            PreferenceUtils.setPrefBoolean(LoginActivity.this, "isLogin", isSuccess);
                            PreferenceUtils.setPrefString(LoginActivity.this, "username", userName);
                            PreferenceUtils.setPrefString(LoginActivity.this, "password", password);
                        }
                    return isSuccess;
                }

                @Override
                protected void result(Object o) {
                    boolean isSuccess = (Boolean) o;

                    // 如果登陆成功，马上转到主界面
                    if (isSuccess) {
                            Const.blUser = null;

                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            // CLEAR_TASK together with NEW_TASK removes this screen and anything
                            // under it, so back from MainActivity does not return here.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("isAvailable", false);
                            startActivity(intent);

                            finish();
                    } else {
                            Tool.initToast(LoginActivity.this, Utils.getAppString("toast_login_failed"));
                            if (mPbLogin != null && mPbLogin.isShowing()) {
                                    mPbLogin.dismiss();
                            }
                    }      
                }
	    };
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When opened with "isRelogin", the default back handling in super is skipped, which
			// keeps the user on this screen.
			boolean isRelogin = getIntent().getBooleanExtra("isRelogin", false);
			if (isRelogin) {
				return false;
			}
			return super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		// A relogin shows the "signed in elsewhere" notice; otherwise, with no session user and
		// both "account" and "pwd" saved, it logs in automatically.
		boolean isRelogin = getIntent().getBooleanExtra("isRelogin", false);
		if (isRelogin) {
			Tool.initToast(getApplicationContext(), "此账号已在别处登录");
		} else if (CalawaService.USER_NAME == null || CalawaService.USER_NAME.equals("")) {
			String login_accout = BolaawApplication.sharedPreferences.getString("account", null);
			String login_pwd = BolaawApplication.sharedPreferences.getString("pwd", null);
			if (login_accout != null && login_pwd != null) {
				String resource = PreferenceUtils.getPrefString(Utils.getContext(), "RESOURCE", "");
				loginAccount(login_accout, login_pwd, resource);
			}
		}
		super.onResume();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Saves the new state under "check" and swaps the checkbox image to match it.
		checkBox.setChecked(isChecked);
		this.isChecked = isChecked;
		MyAndroidUtil.editXml("check", isChecked);
		if (isChecked) {
			checkBox.setButtonDrawable(R.drawable.login_checked);
		} else {
			checkBox.setButtonDrawable(R.drawable.login_check);
		}
	}

	@Override
	public void connectionStatusChanged(int connectedState, String reason) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	// 地区弹窗
	ListView mLvListView;
	PopupWindow pWindow;

	private void initPopupWindow() {
		// The popup is built once at 130 × 300 dp converted to pixels and reused; the settings
		// below are applied again on every open.
		if (pWindow == null) {
			pWindow = new PopupWindow(mLvListView, DensityUtils.dip2px(this, 130), DensityUtils.dip2px(this, 300));
		}

		// Focusable, outside-touchable and with a background drawable, the popup closes when the
		// user taps outside it.
		pWindow.setOutsideTouchable(true);
		pWindow.setFocusable(true);
		pWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_input_bg));
		pWindow.showAsDropDown(tv_zone);
	}

	ArrayList<AreaCode> mAreaDatas;

	private void initListView() {
		mLvListView = (ListView) View.inflate(this, R.layout.layout_listview, null);
		AreaCodeDAO dao = AreaCodeDAO.getInstance();
		mLvListView.setEnabled(true);
		mLvListView.setClickable(true);
		mAreaDatas = dao.findAllAreaCode();
		MyAdapter adapter = new MyAdapter(mAreaDatas);
		mLvListView.setAdapter(adapter);
		mLvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The chosen code becomes tv_zone's text, which onClick uses as the prefix of a
				// mobile account.
				tv_zone.setText(mAreaDatas.get(position).code);
				if (pWindow != null) {
					pWindow.dismiss();
				}
			}
		});
	}

	private class ViewHolder {
		TextView country;
		TextView code;
	}

	/**
	 * Each row of the list is drawn by an AreaCodeHolder.
	 */
	private class MyAdapter extends CustomBaseAdapter<AreaCode> {
		public MyAdapter(ArrayList<AreaCode> datas) {
			super(datas);
		}

		@Override
		protected BaseHolder<AreaCode> getHolder() {
			return new AreaCodeHolder();
		}
	}

	/**
	 * @Description: 拷贝数据库
	 */
	private void copyDB(String dbName) {
		AssetManager assets = this.getAssets();
		InputStream inputStream = null;
		OutputStream outputStream = null;

		File dirFile = this.getFilesDir();
		File file = new File(dirFile, dbName);
		// The copy runs only when the file is missing, so an existing file is never overwritten,
		// even by a newer asset.
		if (!file.exists()) {

			try {
				inputStream = assets.open(dbName);
				outputStream = new FileOutputStream(file);
				// Copies in 1 KB chunks until read returns -1 at the end of the asset.
				byte[] bytes = new byte[1024];
				int len = -1;
				while ((len = inputStream.read(bytes)) != -1) {
					outputStream.write(bytes, 0, len);
				}
			} catch (Exception e) {
				// a partial copy is removed, so the next start copies again
				file.delete();
			} finally {
				try {
					// Each stream is null-checked, since either open call may have failed before
					// it was assigned.
					if (outputStream != null) {
						outputStream.close();
					}
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private final Handler getLoginIDHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String resource = PreferenceUtils.getPrefString(Utils.getContext(), "RESOURCE", "");
				// Message 1 logs in again with the session user name and the password last typed
				// into pwdText.
				loginAccount(CalawaService.USER_NAME, pwd, resource);
				break;
			}
		}
	};
	
	@SuppressLint("HandlerLeak") private final Handler changeIDHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 更换新的用户名（去掉前两个字符）并重新登录
				CalawaService.USER_NAME = CalawaService.USER_NAME.substring(2);
				Const.PWD = PreferenceUtils.getPrefString(LoginActivity.this, "password", "");
				String resource = PreferenceUtils.getPrefString(Utils.getContext(), "RESOURCE", "");
				loginAccount(CalawaService.USER_NAME, pwd, resource);
				break;
			}
		}
	};

	private void initProgressBar() {
		
		mPbLogin = new ProgressDialog(this);
		mPbLogin.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mPbLogin.setTitle(null);
		mPbLogin.setMessage(Utils.getAppString("toast_loginning"));
		// Not cancelable, so back and outside taps do not close it.
		mPbLogin.setCancelable(false);
	}

}
