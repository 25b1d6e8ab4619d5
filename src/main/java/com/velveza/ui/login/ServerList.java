/*
 * Lists the saved servers for several client app types and starts sign-in from them, either by
 * hand, by auto sign-in or straight from another screen or a push notification. onCreate runs
 * init, then initParams, then checkDBVersion, so loginTool exists before the database check and
 * mTypeApp is set before the push IDs are chosen. onResume reloads the list from loginTool and
 * retries auto sign-in. A local broadcast receiver handles account deletion and reloads the list,
 * and the options menu switches the adapter between browse and edit mode. The static APPID,
 * PROJECT_ID and workTask are handed to GCMTools to clear or remove push registrations.
 */
package com.velveza.ui.login;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import as.arc.aicontrol.utils.Tools;
import com.velveza.autoscan.AutoScan;
import com.velveza.library.gcm.AbstractAsyncTask;
import com.velveza.library.gcm.GCMTools;
import com.velveza.library.login.Define;
import com.velveza.library.login.LoginTool;
import com.velveza.library.login.Server;
import com.velveza.library.login.ServerListDB;
import com.velveza.library.login.User;
import com.velveza.library_velveza_ui.R;
import com.velveza.ui.UITool;
import com.velveza.ui.info.InfoList;
import com.velveza.update.OldVersionUninstallerService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.wordpress.passcodelock.AppLockManager;
import org.wordpress.passcodelock.PasscodePreferencesActivity;
import org.wordpress.passcodelock.PasscodeUnlockActivity;

/**
 * Activity that owns the list view, the add-server sliding drawer with its shadow overlay, the
 * menu items and the delete receiver.
 */
@SuppressLint("InflateParams")
public class ServerList extends AppCompatActivity {
	/**
	 * Client type codes read from the "type_app" extra into mTypeApp; setProjectID, goAuto and
	 * checkAutoSigin switch on them.
	 */
	public static final int APP_AIMASTER = 0;
	public static final int APP_AIDOWNLOAD = 1;
	public static final int APP_AIDATA = 2;
	public static final int APP_AIMUSIC = 3;
	public static final int APP_AIFOTO = 4; 
	
	/**
	 * Static, so the values last set by setProjectID outlive this activity; APPID stays 0, the int
	 * default, until a type 0 or 1 launch sets it.
	 */
	public static int DEVICE_TYPE = 2; /* Android type for gcm */
	public static int APPID; /* Android appid for gcm */
	private static String PROJECT_ID; /* gcm project id */ 
	/**
	 * Never assigned here, so GCMTools.getInstance always receives this field's default.
	 */
	private static AbstractAsyncTask<Void, Void, Void> workTask; /* gcm asyncTask */
		
	ActionBar actionBar;
	ListView mListView;
	LinearLayout shadow;
	SlidingDrawer sdMenu;
	AlertMessageController alertMessageConroller;
	/**
	 * Rows from loginTool.readTable(), replaced on every getServerList call; until onResume runs
	 * it holds the empty list made in init.
	 */
	ArrayList<Server> list;
	Server lastServer;
	/**
	 * Class resolved from the "class" extra; handed to the adapter and to every login call.
	 */
	Class targetClass;
	Class mInitialTargetClass;
	LoginTool loginTool;
	BroadcastReceiver mReceiver;
	MenuItem menu_add;
	MenuItem menu_edit;
	MenuItem menu_done;
	MenuItem menu_support;

	/**
	 * One of the APP_* codes; set first in initParams because the GCM IDs and scan type depend on
	 * it.
	 */
	private int mTypeApp;

	/**
	 * Reads extras with getExtras() without a null check, so the launching intent must carry a
	 * bundle with "type_app" and "class".
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		init();
		initParams();
		// Must follow init, because the migration reads rows through loginTool.
		checkDBVersion();
		
		/* Sets the screen orientation based on the screen size. */
		if (UITool.getDeviceInch(this) <= UITool.ROTATE_DEVICE_INCH) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// Set after the orientation request, so the layout is inflated already in the chosen
		// orientation.
		setContentView(R.layout.activity_server_list);

		/* Sets the a custom actionBar to use. */
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);

		findViews();		
		// The receiver must be registered before any broadcast from the list adapter can arrive.
		setReceiver();

		/* Launch the app from icon lancher */
		if (getIntent().getExtras().getBoolean("from_launcher")) {
			// Here list is still the empty list from init, so no entry matches; onResume runs the
			// same check again once getServerList has filled it.
			checkAutoSigin();

			if(mTypeApp == APP_AIDOWNLOAD) {

				/* If both AiDownload v1 and v2 are installed, uninstall v1 */
				checkOldVersion();
			}
 
		} 
		/* Launch the app from other app */
		else {

			/* Login immediately from active notification screen */
			if (getIntent().getExtras().getString("initial_complete") != null
				&& getIntent().getExtras().getString("initial_complete").equalsIgnoreCase("true")) {
				// The Server comes in serialized in the extras; its login goes through
				// loginTool.runLoginTask with a fresh ProgressDialog.
				Server server = (Server) getIntent().getExtras().getSerializable("server");
				loginTool.runLoginTask(ServerList.this,
						Define.loginAct.GENERAL, new ProgressDialog(
								ServerList.this), server, true, targetClass, "",
						"0");
			}

			/* Exit immediately from active notification screen */
			if (getIntent().getExtras().containsKey("exit_application")
				&& getIntent().getExtras().getBoolean("exit_application")) {
				// Checked after the login branch, so an intent carrying both flags still starts
				// the login before the activity finishes.
				finish();
			}

			/* Launch from GCM notification center */
			if (getPackageName().equalsIgnoreCase("as.arc.nasmaster")
				|| getPackageName().equalsIgnoreCase("as.arc.downloadcenter")) {
				// Only the two package names checked here take this path, and only when the "gcm"
				// extra is true.
				if (getIntent().getExtras() != null
					&& getIntent().getExtras().getBoolean("gcm")) {
					String mac = getIntent().getExtras().getString("mac");

					// Every account stored for the notification's mac gets its own parallelLogin;
					// ParamHolder is set to each server in turn, so it ends up holding the last
					// one.
					ArrayList<Server> mServerList = loginTool.readAccounts(mac);
					if (mServerList != null) {

						for (int i = 0; i < mServerList.size(); i++) {
							Server mServer = mServerList.get(i);
							ParamHolder.setServer(mServer);

							loginTool.parallelLogin(
									ServerList.this,
									mServer,
									targetClass,
									getPackageName().equalsIgnoreCase(
											"as.arc.nasmaster") ? "" : "download-center",
									"0");

						}
					}
				}
			}
		}
	}
	
	/**
	 * Puts the menu back in browse mode each time the screen returns, then reloads the list.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// menu_edit is null until onCreateOptionsMenu has run, which can come after the first
		// onResume; the check guards all three items.
		if(menu_edit != null) {
			menu_edit.setVisible(true);
			menu_add.setVisible(true);
			menu_done.setVisible(false);
		}
		
		/* Update server list. */
		getServerList();

		// Uses containsKey and a null check, so intents without "from_launcher" skip the retry
		// here.
		if (getIntent().getExtras() != null 
			&& getIntent().getExtras().containsKey("from_launcher")
			&& getIntent().getExtras().getBoolean("from_launcher")) {

			/* Retry from launcher to activate auto sign in feature */
			checkAutoSigin();

		}
	}

	/**
	 * Order matters: setProjectID switches on the mTypeApp that setTypeApp has just stored.
	 */
	private void initParams() {
		setTypeApp();
		setProjectID();
		setTargetClass();
	}
	
	/**
	 * Specifies the APP according to the client type.
	 * 
	 */
	private void setTypeApp() {
		// getInt returns 0 when the key is absent, which picks APP_AIMASTER.
		mTypeApp = getIntent().getExtras().getInt("type_app");
	}

	/**
	 * Specifies the GCM PROJET_ID & APPID according to the client type.
	 */
	private void setProjectID(){
		// Only types 0 and 1 set the IDs; any other type keeps the static values left by an
		// earlier launch, or their defaults.
		switch(mTypeApp){
			
			/* AiMaster uses this GCM ID */
			case APP_AIMASTER:
				PROJECT_ID = "YOUR_GCM_PROJECT_ID";  
				APPID = 5; 
				break;
			
			/* AiDownload uses this GCM ID */
			case APP_AIDOWNLOAD:  
				PROJECT_ID = "YOUR_GCM_PROJECT_ID";  
				APPID = 3;
				break; 
			default:
				break;
		}
	}
	
	/**
	 * Specifies the target class.
	 */
	private void setTargetClass() {
		// On ClassNotFoundException, targetClass stays null and ParamHolder is not updated,
		// because setTargetClass is skipped.
		String classname = getIntent().getExtras().getString("class");
		try {
			targetClass = Class.forName(classname);
			ParamHolder.setTargetClass(targetClass);
			
			/* Specifies AiMaster initial target class. */
			if (getPackageName().equalsIgnoreCase("as.arc.nasmaster")) {
				// Stored both on this activity for goAuto and on the static
				// LoginTool.initialTargetClass.
				mInitialTargetClass = (Class) getIntent().getExtras().getSerializable("mInitialTargetClass");
				LoginTool.initialTargetClass = mInitialTargetClass;
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds loginTool and imports the server database for this package before anything reads rows
	 * from it.
	 */
	private void init() {
		new UITool();

		loginTool = new LoginTool(ServerList.this);

		/* Import database */
		loginTool.importServerDatabase(getApplicationInfo().packageName);
		alertMessageConroller = new AlertMessageController(ServerList.this);
		list = new ArrayList<Server>();
	}

	private void findViews() {
		mListView = (ListView) findViewById(R.id.lvFavorite);
		sdMenu = (SlidingDrawer) findViewById(R.id.drawer);
		shadow = (LinearLayout) findViewById(R.id.shadow);
	}

	/**
	 * Reloads the rows, rebuilds the adapter, and when no server is left asks GCMTools to clear
	 * this AppId's registration.
	 */
	private void getServerList() {
		list = loginTool.readTable();
		setupListView(list);
		
		if (list.size() == 0) {
			GCMTools gcmTools = GCMTools.getInstance(
				this, workTask, APPID, DEVICE_TYPE, PROJECT_ID);
			Map<String, String> params = new HashMap<String, String>();
			params.put("AppId", String.valueOf(APPID));
			gcmTools.setClearMap(params);
			gcmTools.onClear();
		}
	}

	/**
	 * A new adapter is made each time, so the edit mode set earlier is lost until refreshList sets
	 * it again.
	 */
	private void setupListView(ArrayList<Server> list) {
		ServerListAdapter mAdapter = new ServerListAdapter(ServerList.this, list);
		mAdapter.setTargetClass(targetClass);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * All three actions come on the one ACTION_SERVER_LIST filter and are told apart by the
	 * "action" string extra; a broadcast without that extra fails at equalsIgnoreCase.
	 */
	private void setReceiver() {
		IntentFilter filter = new IntentFilter(DefineLogin.ACTION_SERVER_LIST);
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getStringExtra("action");
				// Hands the dialog ACTION_SERVER_LIST and ACTION_DELETE, the filter action and the
				// delete branch below.
				if (action.equalsIgnoreCase(DefineLogin.ACTION_CONFIRM_DELETE)) {
					alertMessageConroller.showSimpleConfirmDialog(getString(R.string.REMOVE_ALL_ACCOUNT_HINT),
						DefineLogin.ACTION_SERVER_LIST, DefineLogin.ACTION_DELETE,
						getString(R.string.YES), getString(R.string.NO));
				}

				if (action.equalsIgnoreCase(DefineLogin.ACTION_DELETE)) {

					// The row is deleted before the reload, so if it was the last server
					// getServerList also runs the GCM clear.
					loginTool.deleteServer(ParamHolder.selServer.getMacAddr());

					/* 在此呼叫更新 */
					getServerList();
					// Stays in edit mode, so the user can go on deleting.
					refreshList(true);

					// Only the two types that got push IDs in setProjectID unregister this host,
					// keyed by AppId and the deleted server's mac as HostId.
					if(mTypeApp == APP_AIMASTER || mTypeApp == APP_AIDOWNLOAD) {
						GCMTools gcmTools = GCMTools.getInstance(ServerList.this,
							workTask, APPID, DEVICE_TYPE, PROJECT_ID);
						Map<String, String> params = new HashMap<String, String>();
						params.put("AppId", String.valueOf(APPID));
						params.put("HostId", ParamHolder.selServer.getMacAddr());
						gcmTools.setUnRegMap(params);
						gcmTools.onRemove();
					}
				}

				// Only reloads and keeps edit mode; no row is deleted in this branch.
				if (action.equalsIgnoreCase(DefineLogin.ACTION_CONFIRM_DELETE_ACCOUNT)) {

					/* 在此呼叫更新 */
					getServerList();
					refreshList(true);
				}

			}
		};
		Tools.registerLocalReceiver(this, mReceiver, filter);
	}
	
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	try {
    		// Any failure here is printed and swallowed, so onDestroy always finishes.
    		unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }

	/**
	 * Keeps references to the items so the other handlers can toggle them; the support item is
	 * always hidden here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.sign_in_menu, menu);
		menu_add = (MenuItem) menu.findItem(R.id.menu_add);
		menu_edit = (MenuItem) menu.findItem(R.id.menu_edit);
		menu_done = (MenuItem) menu.findItem(R.id.menu_done);
		menu_support = (MenuItem) menu.findItem(R.id.menu_support);
		
		/* Hide the support item. */
		menu_support.setVisible(false);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.menu_add) {

			// The add item opens the drawer, or closes it with its shadow when it is already open.
			if (sdMenu.isOpened()) {
				goCancel(null);
			} else {
				addPopupShadow();
				sdMenu.open();
			}
		} else if (item.getItemId() == R.id.menu_done) {

			// Done and edit swap the same three items and set the adapter's edit mode to false and
			// true.
			menu_edit.setVisible(true);
			menu_add.setVisible(true);
			menu_done.setVisible(false);

			refreshList(false);
			
		} else if (item.getItemId() == R.id.menu_edit) {

			menu_edit.setVisible(false);
			menu_add.setVisible(false);
			menu_done.setVisible(true);

			refreshList(true);
		} else if (item.getItemId() == R.id.menu_passcode) {
			Intent intent = new Intent();
			intent.setClass(this, PasscodePreferencesActivity.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.menu_info) {
			Intent intent = new Intent(this, InfoList.class);
			startActivity(intent);
		} else if(item.getItemId() == R.id.menu_debug) {
			Toast.makeText(this, "Debug mode activate...", Toast.LENGTH_SHORT).show();
			// saveLog runs on the thread pool, away from the UI thread.
			new logTask().executeOnExecutor(AbstractAsyncTask.THREAD_POOL_EXECUTOR);
		} else if(item.getItemId() == R.id.menu_support) {
			Intent intent = new Intent();
			intent.setClass(this, SupportActivity.class);
			startActivity(intent);
		}
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds an about dialog showing the version name and the version code from the package
	 * manager.
	 */
	private void showInfoDialog() {
		android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
		dialog.setTitle(R.string.app_name);
		LayoutInflater inflater = LayoutInflater.from(this);
		View convertView = inflater.inflate(R.layout.aboutus, null);
		dialog.setView(convertView);

		// 版本號
		TextView textVersion = (TextView) convertView
				.findViewById(R.id.textVersion);

		TextView copy_right = (TextView) convertView
				.findViewById(R.id.copy_right);

		// 獲取版本號
		String appVersion = null;
		int appCode = 0;

		PackageManager manager = this.getPackageManager();

		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			appVersion = info.versionName; // 版本名
			appCode = info.versionCode; // 版本獲取

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 獲取年份
		String appCodeVersion = String.valueOf(appCode);
		
		// Year comes from integer division and the suffix from substring(4); for versionCode
		// 123456789 that gives 1234 and "56789". A code under five digits makes substring throw,
		// and a NameNotFoundException leaves appCode at 0.
		String copyRight = "© " + appCode/100000 + " Example Corp.";

		// 設置UI內容
		textVersion.setText(appVersion + "  (" +  appCodeVersion.substring(4) + ")");
		 
		copy_right.setText(copyRight);

		dialog.setNegativeButton(R.string.OK, null);

		dialog.show();
	}

	// 增加暗色背景
	private void addPopupShadow() {
		// Looks up the shadow view again, shows it, and makes a tap on it close the drawer.
		shadow = (LinearLayout) findViewById(R.id.shadow);
		shadow.setVisibility(View.VISIBLE);
		shadow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goCancel(null);
			}
		});
	}

	/**
	 * Assumes the list view already holds a ServerListAdapter, so getServerList must have run
	 * first.
	 */
	private void refreshList(boolean isEditMode) {

		((ServerListAdapter) mListView.getAdapter()).setEditMode(isEditMode);
		((ServerListAdapter) mListView.getAdapter()).notifyDataSetChanged();

	}

	/** 進入手動設定 */
	public void goCloud(View v) {
		// Closes the drawer first, then opens ServerInfo in cloud mode for a new server, not in
		// edit mode.
		Intent intent = new Intent();
		intent.setClass(this, ServerInfo.class);
		intent.putExtra(DefineLogin.LOGIN_TYPE, DefineLogin.LOGIN_TYPE_CLOUD);
		intent.putExtra(DefineLogin.EDITMODE, false);
		goCancel(null);
		startActivity(intent);
	}

	/** 進入Host手動設定 */
	public void goHost(View v) {
		// Same as goCloud but with the host login type.
		Intent intent = new Intent();
		intent.setClass(this, ServerInfo.class);
		intent.putExtra(DefineLogin.LOGIN_TYPE, DefineLogin.LOGIN_TYPE_HOST);
		intent.putExtra(DefineLogin.EDITMODE, false);
		goCancel(null);
		startActivity(intent);
	}

	/** 進入自動尋找 */
	public void goAuto(View v) {
		String scan_type = "";
		
		// Maps the app type to a service type string for AutoScan; type 2 and unlisted values
		// leave scan_type at its initial value.
		switch (mTypeApp){
			case 0:
				scan_type = "_VELVEZA_ADM._tcp.local.";
				break;
				
			case 1:
				scan_type = "_VELVEZA_DC._tcp.local.";
				break;
				
			case 3:
				scan_type = "_VELVEZA_SOUNDSGOOD._tcp.local.";
				break;
					
			case 4:	
				scan_type = "_VELVEZA_PG._tcp.local.";
				break;
		}

		Intent intent = new Intent();	
		intent.setClass(this, AutoScan.class);
		intent.putExtra("mScanType", scan_type);
		intent.putExtra("mTargetClass", ServerInfo.class);

		/* 
		  * Pass the initial target class to the AutoScan activity. 
		  * Just for AiMaster. 
		  */
		if (getPackageName().equalsIgnoreCase("as.arc.nasmaster")) {
			// Only the one package name checked here gets the initial target class passed on.
			intent.putExtra("mInitialTargetClass", mInitialTargetClass);
		}

		goCancel(null);
		startActivity(intent);
	}

	/**
	 * Hides the overlay and closes the drawer; View-typed so it can be a layout click handler, and
	 * v is not used.
	 */
	public void goCancel(View v) {
		shadow.setVisibility(View.GONE);
		sdMenu.close();
	}

	/** 檢查自動登入 */
	private void checkAutoSigin() {
		// The host id comes from the AUTO_SIGNIN_PREF preferences; when it is blank nothing
		// happens.
		String hostId = this.getSharedPreferences("AUTO_SIGNIN_PREF", 0).getString("hostId", "");
		if (!hostId.equalsIgnoreCase("")) {

			// The loop does not stop at the first match, so every row with this mac and notify
			// switch "1" starts a login and becomes lastServer.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getMacAddr().equalsIgnoreCase(hostId)
					&& list.get(i).getNotifySwitch().equalsIgnoreCase("1")) {

					lastServer = list.get(i);

					// With a passcode lock on, login only proceeds if
					// PasscodeUnlockActivity.verified is set; otherwise it proceeds at once.
					if (AppLockManager.getInstance().getCurrentAppLock()
						.isPasswordLocked()) {
						if (PasscodeUnlockActivity.verified) {
							String appName = "";
							// Types 3 and 4 share "photo-gallery", type 1 uses "download-center",
							// and the rest pass an empty app name.
							switch (mTypeApp) {
								case 3: // AiMusic
								case 4: // AiFoto
									appName = "photo-gallery";
									break;
								case 1:
									appName = "download-center";
									break;
								default:
									break;
							}
							ParamHolder.setServer(list.get(i));
							loginTool.parallelLogin(ServerList.this, list.get(i), targetClass, appName, "0");
						}
					} else {
						String appName = "";
						switch (mTypeApp) {
							case 3: // AiMusic
							case 4: // AiFoto
								appName = "photo-gallery";
								break;
							case 1:
								appName = "download-center";
								break;
							default:
								break;
						}
						ParamHolder.setServer(list.get(i));
						loginTool.parallelLogin(ServerList.this, list.get(i),targetClass, appName, "0");
					}

				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultcode, Intent data) {
		super.onActivityResult(requestCode, resultcode, data);
		
		// A null data intent skips the reset, so the menu stays in whatever mode it was in.
		if (data != null) {
			if (requestCode == DefineLogin.RESULT_CODE_EDIT_SERVER) {
				menu_edit.setVisible(true);
				menu_add.setVisible(true);
				menu_done.setVisible(false);
				refreshList(false);
			}
		}
	}

	/**
	 * Uninstall the AiDownload v1.
	 */
	private void checkOldVersion() {
		// Starts the uninstall service with the package name to remove.
		Intent intent = new Intent(this, OldVersionUninstallerService.class);
		intent.putExtra("package_name", "as.arc.downloadcenter");
		startService(intent);
	}
	
	/**
	 * Checks the version of database.
	 */
	private void checkDBVersion() {
		// Migration runs only for versions 1 to 3: rows are read first, then the table is dropped
		// and recreated, then rewritten.
		if (ServerListDB.getVersion() == 1
				|| ServerListDB.getVersion() == 2
						|| ServerListDB.getVersion() == 3) {

			ArrayList<Server> list = loginTool.readAllServerTable();

			ServerListDB helper = new ServerListDB(this);
			SQLiteDatabase db = helper.getWritableDatabase();
			ServerListDB.dropAndRecreateServerTable(db);
			helper.close();
			// The rewrite runs off the UI thread; its onPostExecute reloads the list once the rows
			// are back.
			UpdateDatabaseAsyncTask mTask = new UpdateDatabaseAsyncTask(list);
			mTask.execute();

		}
	}

	/** 儲存被編輯過的資料 */
	private void saveEditedServer(ArrayList<Server> list) {

		// Null entries are skipped; every saved row gets the current time in milliseconds as its
		// timestamp.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) != null) {
				Server server = list.get(i);
				loginTool.saveServerListDB(server.getShow(),
						server.getAccount(), server.getPassword(), server
								.getLoginType().toString(), server.getShow(),
						server.getServerName(), server.getDescri(), server
								.getWanIp(), server.getNotifySwitch(), server
								.getMacArray(), server.getIpArray(),
						server.macAddr, server.getCloudId(),
						server.getDDNS(),
						String.valueOf(System.currentTimeMillis()), server
								.getPort(), server.getForceSSL());
			}
		}
	}

	/**
	 * Holds the rows read before the table was dropped and writes them back through
	 * saveEditedServer.
	 */
	private class UpdateDatabaseAsyncTask extends AsyncTask<Void, Void, Void> {

		ArrayList<Server> list;

		public UpdateDatabaseAsyncTask(ArrayList<Server> serverList) {
			list = serverList;
		}

		@Override
		protected Void doInBackground(Void... params) {

			saveEditedServer(list);

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread after the rewrite, so the list shows the migrated rows.
			getServerList();
		}
	}

	/* Execute debug log task. */
	private class logTask extends AbstractAsyncTask<Void, Void, Void> {

		/**
		 * Runs saveLog off the UI thread.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			saveLog();
			return null;
		}

	}

	/**
	 * Debug log.
	 */
	public void saveLog() {
		// The folder under external storage is chosen by package name: one name gets "/AiMaster",
		// any other "/AiDownload".
		String mAppName;
		if (getPackageName().equalsIgnoreCase("as.arc.nasmaster")) {
			mAppName = "/AiMaster";
		} else {
			mAppName = "/AiDownload";
		}
		File file_debug;
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ mAppName);
		// mkdirs creates the folder if missing; its result is not checked.
		file.mkdirs();
		file_debug = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ mAppName
				+ "/velveza_logcat_debug.txt");

		try {
			file_debug.createNewFile();

			// Starts logcat with timestamps, writing to the same file path.
			Process process_debug = Runtime.getRuntime().exec(
					new String[] { "logcat", "-v", "time", "-f",
							Environment.getExternalStorageDirectory()
									.getAbsolutePath() + mAppName + "/velveza_logcat_debug.txt" });

			BufferedReader bufferedReader_debug = new BufferedReader(
					new InputStreamReader(process_debug.getInputStream()));
			final StringBuilder log_debug = new StringBuilder();
			String line;
			// Lines are appended without separators, so the collected text has no line breaks.
			while ((line = bufferedReader_debug.readLine()) != null) {
				log_debug.append(line);
			}

			// The second argument is true, so the text is appended to the file, not written over
			// it.
			FileWriter fw_debug = new FileWriter(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + mAppName + "/velveza_logcat_debug.txt", true);
			fw_debug.flush();
			fw_debug.append(log_debug);
			fw_debug.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
