/*
 * Runs the main screen for one logged-in server. It posts forms to the server's CGI endpoints
 * through tools.sendPostDataToInternet and turns the JSON replies into launcher items, device
 * settings and power, find-me, night-mode, notification, wallpaper and registration actions.
 * Loading follows a fixed AsyncTask chain started in setDatas: the hardware fetch starts the
 * installed-app fetch, which starts the enabled-app check, which fills newFunItems, shows the
 * second page and calls checkFromGCM. The tasks share the activity's fields, such as the loading
 * dialog, task references, item lists and LED values. Four broadcast receivers are rebuilt in
 * onResume and unregistered on pause, stop and destroy.
 */
package as.arc.aicontrol;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import as.arc.aicontrol.adapter.FunItemAdapter;
import as.arc.aicontrol.adapter.pagerAdapter;
import as.arc.aicontrol.fun.log.BaseLog;
import as.arc.aicontrol.initial.InitialStart;
import as.arc.aicontrol.item.FunItem;
import as.arc.aicontrol.pager.FunFirst;
import as.arc.aicontrol.register.EditRegisterActivity;
import as.arc.aicontrol.utils.AlertDialogManager;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.SerializableMap;
import as.arc.aicontrol.utils.Tools;
import as.arc.aicontrol.utils.UITool;
import as.arc.nasmaster.R;

import com.velveza.cache.management.CacheManager;
import com.velveza.feedback.NasProperties;
import com.velveza.library.PermissionHelper;
import com.velveza.library.gcm.AbstractAsyncTask;
import com.velveza.library.gcm.GCMRegisterService;
import com.velveza.library.gcm.GCMTools;
import com.velveza.library.login.LoginTool;
import com.velveza.library.login.Server;
import com.velveza.library.login.User;
import com.velveza.library.login.WebServer;
import com.velveza.ui.TypeApp;
import com.velveza.ui.info.InfoList;
import com.velveza.ui.login.FeedbackActivity;
import com.velveza.ui.login.ParamHolder;
import com.velveza.ui.login.ServerList;
import com.velveza.ui.login.ServerListAdapter;
import com.velveza.ui.login.SupportActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import helpers.CGI_Controler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.wordpress.passcodelock.AppLockManager;

import widgets.slidingmenu.lib.SlidingMenu;

/**
 * The nested task classes read and write this activity's fields directly. Their onPreExecute and
 * onPostExecute run on the main thread, so results, retries and dialog changes happen there, while
 * doInBackground only builds and sends the request.
 */
@SuppressLint({ "InlinedApi", "InflateParams" })
public class MainActivity extends BaseActivity{
	private final String TAG = MainActivity.class.getSimpleName();
	// Request code used by goDeskTop and matched in onActivityResult to recognise the picked
	// wallpaper image.
	private static int PICK_IMAGE = 1234;
	private Global global;
	logoutAsyncTask logoutTask;
	// Sender id passed both to GCMTools in init and to the registration service started by
	// checkFromGCM.
	public static String PROJECT_ID = "YOUR_GCM_SENDER_ID";
	private GCMTools gcmTools;
	AbstractAsyncTask<Void, Void, Void> workTask;
	private Tools tools;
	private CGI_Controler cgi_ctrl;
	// Holds the "personality_desktop" flag and "personality_desktop_path". findViews reads them at
	// start-up and ChangeDesktopAsyncTask writes them after a successful pick.
	SharedPreferences desktop_pref;
	Button menu;
	Button nasList;
	TextView pageInfo;
	ViewPager pager;
	LinearLayout llPage;
	ImageView ivPage1,ivPage2;
	ImageView img_background;
	pagerAdapter adapter;
	// Progress dialog shared by several tasks. The find-me and notification tasks create it in
	// onPreExecute, while the hardware and app tasks only dismiss it, so every dismiss is guarded
	// by a null and isShowing check.
	ProgressDialog loading;
	getAppAsyncTask getAppTask;
	getUserAppAsyncTask getUserAppTask;
	startFindMeAsyncTask startFindMeTask;
	// Find-me dialog whose Cancel button text the countdown runnable rewrites each second.
	AlertDialog showDialog;
	setHardWareAsyncTask setHardWareTask;
	stopFindMeAsyncTask stopFindMeTask;
	// Countdown tick built in init and posted through handler once a second while the find-me
	// dialog is open. Every lifecycle teardown removes it.
	Runnable runContinueFindMeTask;
	Handler handler=new Handler();
	// Seconds left in the find-me countdown. showFindMeDialog resets it to 60 and each tick
	// decrements it.
	int total=60;
	getHardWareAsyncTask getHardWareTask;
	ListView lvFavorite;
	FunItemAdapter funAdapter;
	// Set when the user confirms leaving the app. It stops a second exit logout from starting, and
	// logoutAsyncTask checks it before removing the server from global.loginList. The shown code
	// never clears it.
	boolean runFinish=false;
	// Items built from the server's installed-app list. getAppAsyncTask clears and refills it on
	// each successful reply, and getUserAppAsyncTask copies enabled entries from it.
	ArrayList<FunItem> funItems=new ArrayList<FunItem>();
	// The list the function adapter displays. setDatas seeds it with one always-enabled data item,
	// then getUserAppAsyncTask appends the enabled installed items after that seed.
	ArrayList<FunItem> newFunItems;
	// True when the server's led_mode is anything other than "custom". setHardWareAsyncTask sends
	// the opposite mode and flips this flag only when the server reports success.
	boolean useNightMode=false;
	ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	TextView tvNightMode;
	// The LED, buzzer and reset values are copied from the last successful hardware get. Buzzer,
	// reset and brightness are echoed back unchanged when night mode is toggled.
	String led_mode;
	String enable_led;
	String led_brightness;
	String enable_buzzer;
	String enable_reset;
	String inspection_led;
	private DisplayImageOptions options;
	public static boolean isForeground=false;
	// Value sent for every enable flag in set-push-conf. In the shown code it is only ever set to
	// "true", just before the enable dialog.
	String notifyStatus;
	private ActionBarDrawerToggle mDrawerToggle;
	BroadcastReceiver mReceiver;
	BroadcastReceiver mGCMReceiver;
	BroadcastReceiver mServerNameReceiver;
	BroadcastReceiver mRegReceiver;
	// Latest update-count task. Retries replace this reference, so onPause and onResume always
	// cancel the most recent attempt.
	private TaskGetAppCentralUpdateCount mTaskGetAppCentralUpdateCount;
	String serverName;
	String serverDescri;
	// 设置右边(上边)滑动菜单:
	SlidingMenu menuR;
	SlidingMenu menuL;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		Log.d(TAG, "Main onCreate");

		// Order matters here. init sets global, tools, imageLoader and options, which findViews
		// needs for the saved wallpaper. setListeners needs pager from findViews. setDatas then
		// uses the views and starts the hardware fetch through tools.
		init();
		findViews();
		setListeners();
		setDatas();
		cgi_ctrl.checkAdmUpdate(true);
		// A null ParamHolder.selServer means no server session exists, so the user is sent to the
		// server list instead of building this screen.
		global.selServer = ParamHolder.selServer;

		// chk if user NOT login, then go to the server list
		if( global.selServer == null ){
			// NEW_TASK together with CLEAR_TASK starts the server list in a fresh task and removes
			// this activity's task, so Back cannot return here.
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, ServerList.class);
			intent.putExtra("from_launcher", false);
			intent.putExtra("type_app", TypeApp.APP_AIMASTER);
			intent.putExtra("class", "as.arc.aicontrol.MainActivity");
			intent.putExtra("mInitialTargetClass", InitialStart.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}else {
			// With a session present, the SID is handed to the CGI controller and selServer is
			// replaced by the stored record for User.hostId.
			CGI_Controler.setInitialSID(User.sid);

			global.selServer = loginTool.getServer(User.hostId);
			// The launching intent must carry extras; server_name and server_descri become the
			// action bar title and subtitle.
			serverName=getIntent().getExtras().getString("server_name");
			serverDescri=getIntent().getExtras().getString("server_descri");

			actionBar.setTitle(serverName);
			actionBar.setSubtitle(getIntent().getExtras().getString("server_descri"));
			// An empty description would leave a blank subtitle row, so the subtitle is cleared
			// instead.
			if ( actionBar.getSubtitle().toString().equalsIgnoreCase("")){
				actionBar.setSubtitle(null);
			}
			mDrawerList = (ListView) findViewById(R.id.left_drawer);
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

			// On open, the drawer reloads the stored server list and shows the list title. On
			// close, it restores this server's name and description and refreshes the options
			// menu.
			mDrawerToggle = new ActionBarDrawerToggle(this ,mDrawerLayout,R.string.OK, R.string.CANCEL) {
				@Override
				public void onDrawerClosed(View drawerView) {
					getSupportActionBar().setTitle(serverName);
					getSupportActionBar().setSubtitle(serverDescri);
					if ( serverDescri.equalsIgnoreCase("")){
						getSupportActionBar().setSubtitle(null);
					}
					supportInvalidateOptionsMenu();
				}

				@Override
				public void onDrawerOpened(View drawerView) {
					setLeftMenuDatas();
					getSupportActionBar().setTitle(getString(R.string.SERVERS_LIST));
					supportInvalidateOptionsMenu();
				}
			};
			mDrawerToggle.syncState();
			mDrawerLayout.setDrawerListener(mDrawerToggle);

		}

	}

	// display setting
	private void setBitmapOptions() {
		// A corner radius of 0 makes RoundedBitmapDisplayer draw square corners for the
		// full-screen background.
		int rCorner=0; 
		options = setBitmapOptions(UITool.getScreenWidth(), UITool.getScreenHeight(),rCorner);
	}

	// The same login_bg drawable appears while loading, for an empty URI and on failure, so the
	// background is never blank. RGB_565 stores 2 bytes per pixel instead of 4, which halves
	// memory for a full-screen bitmap. Results are cached both in memory and on disk.
	public static DisplayImageOptions setBitmapOptions(int width, int height,int rCorner) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.login_bg) 
		.showImageForEmptyUri(R.drawable.login_bg)                                                                                            
		.showImageOnFail(R.drawable.login_bg)                                                                                              
		.cacheInMemory(true)                                                                                                              
		.cacheOnDisk(true)                                                                                                                
		.bitmapConfig(Bitmap.Config.RGB_565)                                                                                               
		.considerExifParams(true)                                                                                                        
		.displayer(new RoundedBitmapDisplayer(rCorner))                                                                                     
		.build(); 
		return options;
	}


	private void setAnimateFirstDisplayListener() {
		animateFirstListener = new UITool.AnimateFirstDisplayListener();
	}


	// Runs only after the enabled-app list has loaded. When neither global.fromGCM nor the
	// intent's "gcm" extra is set, it starts the registration service. Otherwise it clears
	// global.fromGCM and opens the log screen. The intent must have extras.
	private void checkFromGCM(){
		if( !global.fromGCM && !getIntent().getExtras().getBoolean("gcm") ){
			Intent intent = new Intent(MainActivity.this, GCMRegisterService.class);
			intent.putExtra(GCMTools.GCM_APPID, 5);
			intent.putExtra(GCMTools.GCM_PROJECTID, PROJECT_ID);
			startService(intent);
		}else{
			global.fromGCM = false;
			Intent log = new Intent();
			log.setClass(this, BaseLog.class);
			startActivity(log);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (mDrawerToggle != null) mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// mDrawerToggle is only built when onCreate finds a selected server, so the null check
		// covers the redirect case.
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggle
		if (mDrawerToggle != null)   mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isForeground is static, so other classes can see whether this screen is currently
		// visible.
		global.back_to_original = false;
		isForeground=true;
		// Each receiver is unregistered in its own try block, so an exception from one, for
		// example when the field is still null on the first resume, does not skip the rest. The
		// exceptions are then ignored.
		try {
			handler.removeCallbacks(runContinueFindMeTask);
			unregisterReceiver(mGCMReceiver);
		} catch ( Exception e ){
			e.getMessage();
		}
		try { 
			unregisterReceiver(mReceiver);
		} catch ( Exception e ){
			e.getMessage();
		}
		try { 
			unregisterReceiver(mServerNameReceiver);
		} catch ( Exception e ){
			e.getMessage();
		}
		try { 
			unregisterReceiver(mRegReceiver);
		} catch ( Exception e ){
			e.getMessage();
		}

		// A value of 1 under the host id plus "_DELETE" triggers a one-time reset. It sets
		// notifySwitch to "1" and writes 0 both to that flag and to the host's own key, so the
		// reset does not repeat on the next resume.
		SharedPreferences notifyOnMac = getSharedPreferences("notifyonmac", Context.MODE_PRIVATE);
		int newServer = notifyOnMac.getInt( User.getHostId()+"_DELETE", 0 );
		if ( newServer == 1 ){
			SharedPreferences.Editor preEdt = notifyOnMac.edit();
			global.selServer.notifySwitch = "1";
			preEdt.putInt( User.getHostId()+"_DELETE",0 );
			preEdt.putInt( User.getHostId(),0 );
			preEdt.commit();
		}
		IntentFilter intentFilter = new IntentFilter( Define.INTENT_FILTER );
		// Handles Define.INTENT_FILTER broadcasts by the ACT_SHOW int extra. RETURN_MAIN is only
		// logged; GCM_REGISTER stops the registration service started by checkFromGCM.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int action = intent.getIntExtra( Define.ACT_SHOW , Define.DEFAULT );
				Log.i( TAG , "receive action:" + action );
				if( action == Define.RETURN_MAIN ){
					Log.i( TAG , "RETURN_MAIN");
				}
				if( action == Define.GCM_REGISTER ){
					Intent sdd_service = new Intent();
					sdd_service.setAction("com.velveza.library.gcm.GCMRegisterService");
					sdd_service.setClass(  MainActivity.this , GCMRegisterService.class );
					stopService(sdd_service);
				}
			}
		};
		Tools.registerLocalReceiver(this, mReceiver, intentFilter);
		IntentFilter filter_GCM = new IntentFilter( GCMTools.GCM_FILTER );
		// When the GCM_ACTION extra equals GCM_REGISTERED, it stops the registration service and
		// unregisters mReceiver as well. The extra must be present, because equalsIgnoreCase is
		// called on it.
		mGCMReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getStringExtra(GCMTools.GCM_ACTION);
				if( action.equalsIgnoreCase( GCMTools.GCM_REGISTERED ) ){
					Intent sdd_service = new Intent();
					sdd_service.setAction("com.velveza.library.gcm.GCMRegisterService");
					sdd_service.setClass(  MainActivity.this , GCMRegisterService.class );
					stopService(sdd_service);
					unregisterReceiver( mReceiver );
				}
			}
		};
		Tools.registerLocalReceiver(this, mGCMReceiver, filter_GCM);
		IntentFilter filter = new IntentFilter( "get_server_name" );
		// A SERVERNAME_CALLBACK broadcast sets both the window title and the action bar title to
		// its "item_name" extra.
		mServerNameReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int action = intent.getIntExtra( Define.ACT_SHOW , Define.DEFAULT );
				if( action == Define.SERVERNAME_CALLBACK ){
					String callbacked_serverName = intent.getStringExtra("item_name");
					MainActivity.this.setTitle(callbacked_serverName);
					actionBar.setTitle(callbacked_serverName);
				}
			}
		};
		Tools.registerLocalReceiver(this, mServerNameReceiver, filter);
		IntentFilter regFilter = new IntentFilter( "register" );
		// Dispatches on the "action" string extra. The checks are separate ifs rather than
		// else-ifs, so each is tested even after an earlier one matches. The extra must not be
		// null.
		mRegReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getStringExtra( "action" );
				AlertDialogManager dialogManager = new AlertDialogManager(MainActivity.this);

				if ( action.equalsIgnoreCase("get_reg_info") ){
					String isLogon = intent.getStringExtra("login");
					String mail = intent.getStringExtra( "email" );
					SerializableMap serializableMap = (SerializableMap) intent.getExtras().get("map");

					// A non-empty mail means the server holds a registration. If "login" parses as
					// true, the sign-out dialog gets the serialized map; otherwise a register
					// dialog shows the mail. With no mail, the unregistered message is shown.
					if(mail != null && !mail.equalsIgnoreCase("") ){
						if( Boolean.parseBoolean(isLogon)){
							dialogManager.showSignOutDialog(getString(R.string.REG_STATUS, getString(R.string.REG_STATUS_SIGN_IN) ), serializableMap);
						}else{
							dialogManager.showRegisterDialog(
									"LENOVO ID : " + mail 
									+ "\n\n" + getString(R.string.REG_STATUS ,getString(R.string.REG_STATUS_REGISTERED)) 
									+ "\n" , mail);
						}
					}else{  // register info without mail: unregistered
						dialogManager.showRegisterDialog( getString(R.string.REG_STATUS, getString(R.string.REG_STATUS_UNREGISTERED) ) );
					}
				}

				// In the id lookup reply, a password other than "" or "-" counts as signed in.
				// Otherwise an empty id means unregistered and a non-empty id means registered.
				// Both "id" and "pw" must be present.
				if (action.equalsIgnoreCase("get_velveza_id") ){
					String id = intent.getStringExtra( "id" );
					String pw = intent.getStringExtra( "pw" );
					if ( !pw.equalsIgnoreCase("") && !pw.equalsIgnoreCase("-") ){
						dialogManager.showSignOutDialog(getString(R.string.REG_STATUS, getString(R.string.REG_STATUS_SIGN_IN) ));
					}else{
						if (id.equalsIgnoreCase("")){
							dialogManager.showRegisterDialog( getString(R.string.REG_STATUS, getString(R.string.REG_STATUS_UNREGISTERED) ) );
						}else{
							dialogManager.showRegisterDialog( "LENOVO ID : " + id 
									+ "\n\n" + getString(R.string.REG_STATUS ,getString(R.string.REG_STATUS_REGISTERED)) 
									+ "\n" , id);
						}

					}
				}

				if (action.equalsIgnoreCase("sign_out") ){
					cgi_ctrl.signOut();
				}

				if (action.equalsIgnoreCase("reg_edit") ){
					// Every extra of the broadcast, not only the action, is forwarded to the edit
					// screen.
					Intent toEditReg = new Intent(MainActivity.this, EditRegisterActivity.class);
					toEditReg.putExtras(intent.getExtras());
					startActivity(toEditReg);
				}
				if (action.equalsIgnoreCase("sign_out_complete") ){
					dialogManager.showSimpleAlertConfirmDialog(context, getString(R.string.CONFIRMATION), getString(R.string.REG_SIGN_OUT_COMPLETE));
				}

			}
		};
		Tools.registerLocalReceiver(this, mRegReceiver, regFilter);
		//abort App Update Task
		if( (mTaskGetAppCentralUpdateCount != null) && mTaskGetAppCentralUpdateCount.getStatus().equals( AbstractAsyncTask.Status.RUNNING ) ) { 
			mTaskGetAppCentralUpdateCount.cancel( true );
		} 
		// A fresh count task starts with try count 0 on the thread pool executor, so it does not
		// wait behind other AsyncTasks on the serial executor.
		mTaskGetAppCentralUpdateCount = new TaskGetAppCentralUpdateCount(0);
		mTaskGetAppCentralUpdateCount.executeOnExecutor( AbstractAsyncTask.THREAD_POOL_EXECUTOR ); //with try count

	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "main destroy");
		// Tasks are cancelled first, so their onPostExecute callbacks do not touch dialogs or
		// views of a destroyed activity.
		clearAllTask();
		// Dismissing here keeps the progress dialog from staying attached to a window that is
		// going away.
		if( loading!=null && loading.isShowing() )
		{
			loading.dismiss();
		}
		try {
			handler.removeCallbacks(runContinueFindMeTask);
			unregisterReceiver(mGCMReceiver);
		} catch ( Exception e ){
			e.getMessage();
		}
		try { 
			unregisterReceiver(mReceiver);
		} catch ( Exception e ){
			e.getMessage();
		}
		try { 
			unregisterReceiver(mServerNameReceiver);
		} catch ( Exception e ){
			e.getMessage();
		}
		try { 
			unregisterReceiver(mRegReceiver);
		} catch ( Exception e ){
			e.getMessage();
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "main stop");
		// Same teardown as onDestroy. Because onResume recreates the receivers and restarts only
		// the update-count task, tasks cancelled here are not restarted when the screen returns.
		clearAllTask();
		if( loading!=null && loading.isShowing() )
		{
			loading.dismiss();
		}
		try {
			handler.removeCallbacks(runContinueFindMeTask);
			unregisterReceiver(mGCMReceiver);
		} catch ( Exception e ){
			e.getMessage();
		}
		try { 
			unregisterReceiver(mReceiver);
		} catch ( Exception e ){
			e.getMessage();
		}
		try { 
			unregisterReceiver(mServerNameReceiver);
		} catch ( Exception e ){
			e.getMessage();
		}
		try { 
			unregisterReceiver(mRegReceiver);
		} catch ( Exception e ){
			e.getMessage();
		}
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back is acted on: it asks for confirmation before leaving. super.onKeyDown is not
		// called for any key, and false is always returned.
		if( keyCode==KeyEvent.KEYCODE_BACK)
		{
			showConfirmCloseDialog();
		}
		return false;
	}

	// Cancels the six hardware, find-me and app-list tasks when they are not FINISHED.
	// cancel(true) may interrupt the background thread, and AsyncTask then calls onCancelled
	// instead of onPostExecute. logoutTask is not included, which matters because logoutAsyncTask
	// calls this from its own onPreExecute.
	private void clearAllTask() {
		if( startFindMeTask!=null && startFindMeTask.getStatus()!=AsyncTask.Status.FINISHED )
		{
			startFindMeTask.cancel(true);
		}
		if( stopFindMeTask!=null && stopFindMeTask.getStatus()!=AsyncTask.Status.FINISHED )
		{
			stopFindMeTask.cancel(true);
		}
		if( getHardWareTask!=null && getHardWareTask.getStatus()!=AsyncTask.Status.FINISHED )
		{
			getHardWareTask.cancel(true);
		}
		if( setHardWareTask!=null && setHardWareTask.getStatus()!=AsyncTask.Status.FINISHED )
		{
			setHardWareTask.cancel(true);
		}
		if( getAppTask!=null && getAppTask.getStatus()!=AsyncTask.Status.FINISHED )
		{
			getAppTask.cancel(true);
		}
		if( getUserAppTask!=null && getUserAppTask.getStatus()!=AsyncTask.Status.FINISHED )
		{
			getUserAppTask.cancel(true);
		}

	}

	private void init()
	{
		// The Application object is cast to Global, which holds the shared login state, image
		// loader and adapter reference.
		global = (Global)getApplicationContext();
		tools = global.getTools();
		cgi_ctrl = new CGI_Controler(this);
		cgi_ctrl.initialSetting(this,null,loading);
		gcmTools = new GCMTools(this, workTask, 5, 2, PROJECT_ID);
		desktop_pref = getSharedPreferences("desktop_pref", Context.MODE_PRIVATE);

		imageLoader=global.getImageLoader();
		setBitmapOptions();
		setAnimateFirstDisplayListener();
		// Each tick shows total minus 1 on the Cancel button and reposts itself after 1000 ms.
		// Trace: showFindMeDialog sets total to 60. The first tick shows 59 and leaves 59; the
		// tick 59 seconds in shows 1 and leaves 1. The next tick computes 0, dismisses the dialog
		// and sends the stop request, about 60 seconds after the dialog opened.
		runContinueFindMeTask=new Runnable()
		{
			public void run()
			{
				int showSec=total-1;
				Log.i(TAG, "showSec:"+showSec);
				if(showSec!=0)
				{
					if( showDialog!=null )
					{
						showDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(getString(R.string.CANCEL)+" "+showSec+" "+getString(R.string.SECS));
					}
					total--;
					handler.postDelayed(runContinueFindMeTask, 1000);
				}
				else
				{
					// The zero branch assumes showDialog was set by showFindMeDialog before the
					// countdown was posted.
					showDialog.dismiss();
					if( stopFindMeTask!=null && stopFindMeTask.getStatus()!=AsyncTask.Status.FINISHED )
					{
						stopFindMeTask.cancel(true);
					}
					stopFindMeTask=new stopFindMeAsyncTask();
					stopFindMeTask.execute();
				}

			}
		};

		// When the screen is opened from a push message, the passcode lock is forced before the
		// user can see data.
		if( global.fromGCM )
		{
			AppLockManager.getInstance().getCurrentAppLock().forcePasswordLock();
		}

	}

	private void findViews()
	{
		pager = (ViewPager)findViewById(R.id.pager);
		pageInfo = (TextView)findViewById(R.id.tvInfo);
		llPage = (LinearLayout)findViewById( R.id.llPage );
		img_background = (ImageView)findViewById(R.id.img_background);
		ivPage1 = (ImageView)findViewById(R.id.ivPage1);
		ivPage2 = (ImageView)findViewById(R.id.ivPage2);
		// A saved custom wallpaper is loaded from its stored file path through the image loader.
		// Otherwise the layout's own background stays.
		if(desktop_pref.getBoolean("personality_desktop", false)){
			String path = desktop_pref.getString("personality_desktop_path", "");
			imageLoader.displayImage("file:///" + path, img_background, options, animateFirstListener);
		}
	}

	public void goMenu(View v)
	{
	}

	public void goList(View v)
	{
	}

	public void goLogOut(View v)
	{
		// The cache is trimmed before logging out. The logout task itself moves the user to the
		// server list in its onPreExecute.
		CacheManager.trimCache(this, true);
		if( logoutTask!=null && logoutTask.getStatus()!=AsyncTask.Status.FINISHED )
		{
			logoutTask.cancel(true);
		}
		// The no-argument constructor means a plain sign-out, so onPostExecute also clears the
		// auto sign-in host.
		logoutTask=new logoutAsyncTask();
		logoutTask.execute();
	}

	public void goSleep(View v)
	{
		showConfirmSleepDialog();
	}

	public void goRestart(View v)
	{
		showConfirmRestartDialog();
	}

	public void goShutDown(View v)
	{
		showConfirmShutDownDialog();
	}

	public void goInfo(View v) {
		showInfoDialog();
	}

	public void goNotifySwitch(View v) {
		// This only queries the server. Which dialog appears depends on the enable-push value in
		// the reply.
		new getNotificationStatusAsyncTask().execute();
	}

	public void goFindMe(View v)
	{
		runFindMe();
	}

	public void goNightMode(View v)
	{
		showNightModeDialog();
	}

	public void goDeskTop(View v){
		Intent intent = new Intent();
		intent.setType("image/*");
		// Before KitKat, ACTION_GET_CONTENT is used. From KitKat on, ACTION_OPEN_DOCUMENT with
		// CATEGORY_OPENABLE returns a document URI that can be opened as a stream.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent.setAction(Intent.ACTION_GET_CONTENT);
		} else { 
			intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
		}
		startActivityForResult(Intent.createChooser(intent,getString(R.string.SELECT_PICTURE)), PICK_IMAGE); 


	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request code and a non-null data URI are checked. The URI is turned into a file
		// path off the main thread by ChangeDesktopAsyncTask.
		if(requestCode == PICK_IMAGE && data != null && data.getData() != null){
			Uri _uri = data.getData();
			new ChangeDesktopAsyncTask(_uri).execute();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setListeners()
	{
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int index) {
				// Scales X from 0.5 to 1.0 with Y fixed, pivoting on the dot's centre, over 300
				// ms, so the newly selected page dot stretches out sideways.
				ScaleAnimation animation = new ScaleAnimation(0.5f,1.0f,1.0f,1.0f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f
						);
				animation.setDuration(300);

				// Index 0 and 1 swap the selected and unselected dot images. Any other index only
				// resets the label, because at most two pages exist.
				switch (index) {
				case 0:
					pageInfo.setText("First");
					ivPage1.setImageResource(R.drawable.sel_page);
					ivPage1.setAnimation(animation);
					ivPage2.setImageResource(R.drawable.no_page);
					break;
				case 1:
					pageInfo.setText("Second");
					ivPage1.setImageResource(R.drawable.no_page);
					ivPage2.setImageResource(R.drawable.sel_page);
					ivPage2.setAnimation(animation);
					break;
				default:
					pageInfo.setText("First");
					break;
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	@Override
	protected void onPause() {
		isForeground=false;

		//abort App Update Task
		if( (mTaskGetAppCentralUpdateCount != null) && mTaskGetAppCentralUpdateCount.getStatus().equals( AbstractAsyncTask.Status.RUNNING ) ) { 
			mTaskGetAppCentralUpdateCount.cancel( true );
		} 
		super.onPause();

		try {
			handler.removeCallbacks(runContinueFindMeTask);
			unregisterReceiver(mGCMReceiver);
		} catch ( Exception e ){
			e.getMessage();
		}
		try { 
			unregisterReceiver(mReceiver);
		} catch ( Exception e ){
			e.getMessage();
		}
		try { 
			unregisterReceiver(mServerNameReceiver);
		} catch ( Exception e ){
			e.getMessage();
		}
		try { 
			unregisterReceiver(mRegReceiver);
		} catch ( Exception e ){
			e.getMessage();
		}


	}

	private void setDatas()
	{
		// The second page dot starts hidden; addPage shows it once the enabled-app check succeeds.
		ivPage2.setVisibility(ImageView.GONE);
		newFunItems = new ArrayList<FunItem>();
		{
			// This data item is always enabled and stays at index 0. getUserAppAsyncTask uses the
			// list size at this point as the boundary for its rollback.
			FunItem fItem=new FunItem();
			Log.i(TAG, "add ai data");
			fItem.setImage(R.drawable.icon_aidata);
			fItem.setName(getString(R.string.AI_DATA));
			fItem.setType( Define.activityType.AI_DATA );
			fItem.setPkg("aidata");
			fItem.setEnable(true);
			newFunItems.add(fItem);
		}

		funAdapter=new FunItemAdapter(this, newFunItems);
		// The adapter is published through global.appAdapter, and getUserAppAsyncTask republishes
		// it after appending items.
		global.appAdapter=funAdapter;

		adapter=new pagerAdapter(getSupportFragmentManager());

		pager.setAdapter(adapter);
		// The pager starts with one page until the app chain finishes.
		removePage();
		pageInfo.setText("First");
		// With tools available, the session is marked logged in and the hardware fetch begins the
		// chain: hardware, then installed apps, then enabled apps.
		if( tools!=null )
		{
			global.setLogin(true);
			{
				if( getHardWareTask!=null && getHardWareTask.getStatus()!=AsyncTask.Status.FINISHED )
				{
					getHardWareTask.cancel(true);
				}
				getHardWareTask=new getHardWareAsyncTask();
				getHardWareTask.execute();
			}

		}
	}

	private void setLeftMenuDatas(){
		ArrayList<Server> server_list = loginTool.readTable();
		ServerListAdapter adapter = new ServerListAdapter(MainActivity.this, server_list , true ); // use MainActivity context !!!
		
		// Selecting a server in the drawer targets this same activity class.
		adapter.setTargetClass(MainActivity.class);
		mDrawerList.setAdapter(adapter);

	}

	private void showInfoDialog(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(com.orbweb.m2m.R.string.app_name);

		LayoutInflater factory = LayoutInflater.from(this);
		View convertView = factory.inflate(R.layout.aboutus, null);
		dialog.setView(convertView);
		TextView textVersion = (TextView)convertView.findViewById(R.id.textVersion);
		String appVersion = null;
		int appCode = 0;
		PackageManager manager = getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			appVersion = info.versionName; // 版本名
			appCode = info.versionCode; // 版本号
		} catch (PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		String outVersion = getResources().getString(R.string.VERSION);
		Date d = new Date();

		// The version code is shown from its fifth digit on. For example, versionCode 12345678
		// gives "5678", shown as the version name followed by "  (5678)".
		String appCodeVersion = String.valueOf(appCode);			

		textVersion.setText(appVersion + "  (" + appCodeVersion.substring(4) + ")");

		dialog.setNegativeButton(R.string.OK, null);
		dialog.show();
	}

	private void showNotifySwitchDialog(){
		// The per-host int in "notifyonmac" picks the dialog. A value of 0 offers to stop
		// notifications and writes 1 with notifySwitch "1"; any other value offers to start them
		// and writes 0 with notifySwitch "0". Only local state changes here, not the server.
		final String countryCode = tools.countryCode;
		String info = getString(R.string.stop_PushNotification);
		SharedPreferences notifyOnMac = getSharedPreferences("notifyonmac", Context.MODE_PRIVATE);
		Log.e( TAG , User.getHostId() );
		if ( notifyOnMac.getInt(User.getHostId(), 0) == 0 ){

			info = getString(R.string.stop_PushNotification);
			new AlertDialog.Builder(this)  
			.setIcon(android.R.drawable.ic_dialog_alert)   
			.setTitle(R.string.CONFIRMATION)  
			.setMessage( info)   
			.setNegativeButton( getString( R.string.CANCEL ),
					new DialogInterface.OnClickListener() {  
				@Override  
				public void onClick(DialogInterface arg0, int arg1){  
				}  
			})  
			.setPositiveButton( getString( R.string.OK ), new DialogInterface.OnClickListener() {     
				@Override     
				public void onClick(DialogInterface dialog, int which) 
				{     
					Log.e( TAG,  "Stop reveiving notification" );
					SharedPreferences.Editor preEdt = notifyOnMac.edit();
					global.selServer.notifySwitch = "1";
					preEdt.putInt( User.getHostId() ,1 );
					preEdt.commit();

				}     
			}).show();
		}else{
			Log.e( TAG,  "Start reveiving notification" );
			info = getString( R.string.start_PushNotification );
			new AlertDialog.Builder(this)  
			.setIcon(android.R.drawable.ic_dialog_alert)   
			.setTitle(R.string.CONFIRMATION)  
			.setMessage( info )   
			.setNegativeButton( getString( R.string.CANCEL ),
					new DialogInterface.OnClickListener() {  
				@Override  
				public void onClick(DialogInterface arg0, int arg1){   
				}  
			})  
			.setPositiveButton( getString( R.string.OK ), new DialogInterface.OnClickListener() {     
				@Override     
				public void onClick(DialogInterface dialog, int which) 
				{     
					SharedPreferences.Editor preEdt = notifyOnMac.edit();
					global.selServer.notifySwitch = "0";
					preEdt.putInt( User.getHostId() , 0 );
					preEdt.commit();
				}     
			}).show();
		}
	}

	private void showConfirmSleepDialog(){
		// The sleep question and its note are joined with a blank line between them. YES passes
		// the request to the CGI controller.
		String info=getString(R.string.WANT_SLEEP)+"\n\n"+getString(R.string.NOTE_SLEEP);
		new AlertDialog.Builder(this)  
		.setIcon(android.R.drawable.ic_dialog_alert)   
		.setTitle(R.string.CONFIRMATION)  
		.setMessage(info)   
		.setNegativeButton(R.string.NO,null)  
		.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {     
			@Override     
			public void onClick(DialogInterface dialog, int which) 
			{     
				cgi_ctrl.mainSleep();
			}     
		}).show();
	}

	private void showConfirmRestartDialog(){
		new AlertDialog.Builder(this)  
		.setIcon(android.R.drawable.ic_dialog_alert)   
		.setTitle(R.string.CONFIRMATION)  
		.setMessage(R.string.NOTE_RESTART)   
		.setNegativeButton(R.string.NO,null)  
		.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {     
			@Override     
			public void onClick(DialogInterface dialog, int which) 
			{     
				cgi_ctrl.mainRestart();
			}     
		}).show();
	}

	private void showConfirmShutDownDialog(){
		new AlertDialog.Builder(this)  
		.setIcon(android.R.drawable.ic_dialog_alert)   
		.setTitle(R.string.CONFIRMATION)  
		.setMessage(R.string.NOTE_SHUTDOWN)   
		.setNegativeButton(R.string.NO,null)  
		.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {     
			@Override     
			public void onClick(DialogInterface dialog, int which) 
			{     
				cgi_ctrl.mainShutdown();
			}     
		}).show();
	}

	private void runFindMe()
	{
		// An unfinished start request is cancelled before a new one is sent. The countdown dialog
		// appears only after the server confirms the start.
		if( startFindMeTask!=null && startFindMeTask.getStatus()!=AsyncTask.Status.FINISHED )
		{
			startFindMeTask.cancel(true);
		}
		startFindMeTask=new startFindMeAsyncTask();
		startFindMeTask.execute();
	}

	private void showFindMeDialog()
	{
		String info = getString(R.string.CANCEL);
		AlertDialog.Builder showinf = new AlertDialog.Builder(this);
		showinf.setIcon(android.R.drawable.ic_dialog_alert);
		showinf.setTitle(R.string.FIND_ME);
		showinf.setMessage(R.string.FINDME_MSG);
		showinf.setNegativeButton( info,
				new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which){  
				// Cancel stops the countdown and immediately sends the stop request, replacing any
				// stop request still running.
				handler.removeCallbacks(runContinueFindMeTask);
				if( stopFindMeTask!=null && stopFindMeTask.getStatus()!=AsyncTask.Status.FINISHED )
				{
					stopFindMeTask.cancel(true);
				}
				stopFindMeTask=new stopFindMeAsyncTask();
				stopFindMeTask.execute();
			}  
		});
		// The dialog is stored in showDialog before the first tick runs, so the runnable can
		// relabel its Cancel button.
		showDialog = showinf.create();
		showDialog.show();
		total=60;
		// total is reset before posting, so reopening the dialog always restarts at 60.
		handler.postDelayed(runContinueFindMeTask, 1000);
	}

	private void showNightModeDialog()
	{
		AlertDialog.Builder showinf = new AlertDialog.Builder(this);
		showinf.setIcon(android.R.drawable.ic_dialog_alert);
		showinf.setTitle(R.string.NIGHT_MODE);
		// Both branches start the same task; only the message and button label differ.
		// setHardWareAsyncTask reads useNightMode itself to choose the mode to send.
		if( useNightMode )
		{
			showinf.setMessage(R.string.DISABLE_NIGHT_MSG);
			showinf.setNegativeButton( R.string.DISABLE,
					new DialogInterface.OnClickListener() {  
				@Override  
				public void onClick(DialogInterface dialog, int which){  
					if( setHardWareTask!=null && setHardWareTask.getStatus()!=AsyncTask.Status.FINISHED )
					{
						setHardWareTask.cancel(true);
					}
					setHardWareTask=new setHardWareAsyncTask();
					setHardWareTask.execute();
				}  
			});
		}
		else
		{
			showinf.setMessage(R.string.ENABLE_NIGHT_MSG);
			showinf.setNegativeButton( R.string.ENABLE,
					new DialogInterface.OnClickListener() {  
				@Override  
				public void onClick(DialogInterface dialog, int which){  
					if( setHardWareTask!=null && setHardWareTask.getStatus()!=AsyncTask.Status.FINISHED )
					{
						setHardWareTask.cancel(true);
					}
					setHardWareTask=new setHardWareAsyncTask();
					setHardWareTask.execute();
				}  
			});
		}
		showinf.show();
	}

	public void removePage(){
		ivPage2.setVisibility(ImageView.GONE);
		// The pager page count and the visibility of the second dot change together, and the
		// adapter is notified so the ViewPager drops or adds the page.
		adapter.setCount(1);
		adapter.notifyDataSetChanged();
	}

	public void addPage(){
		ivPage2.setVisibility(ImageView.VISIBLE);
		adapter.setCount(2);
		adapter.notifyDataSetChanged();
	}

	//back key to close
	private void showConfirmCloseDialog(){
		new AlertDialog.Builder(this)  
		.setIcon(android.R.drawable.ic_dialog_alert)   
		.setTitle(R.string.CONFIRMATION)  
		.setMessage(R.string.LEAVE_APP)   
		.setNegativeButton(R.string.NO,null)  
		.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {     
			@Override     
			public void onClick(DialogInterface dialog, int which)
			{ 
				// Only the first confirmation starts the exit logout; runFinish makes any later
				// YES do nothing. The true argument marks this as closing the app, which keeps the
				// auto sign-in host and the login list entry.
				if( !runFinish )
				{
					runFinish=true;
					if( logoutTask!=null && logoutTask.getStatus()!=AsyncTask.Status.FINISHED )
					{
						logoutTask.cancel(true);
					}
					logoutTask=new logoutAsyncTask(true);
					logoutTask.execute();
				}
			}     
		}).show();
	}	
	
	private void showSetNotifyStatusDialog(String msg){
		SharedPreferences notifyOnMac = getSharedPreferences("notifyonmac", Context.MODE_PRIVATE);
		new AlertDialog.Builder(this)  
		.setIcon(android.R.drawable.ic_dialog_alert)   
		.setTitle(R.string.CONFIRMATION)  
		.setMessage( msg )   
		.setPositiveButton( R.string.YES , new DialogInterface.OnClickListener() {     
			@Override     
			public void onClick(DialogInterface dialog, int which) 
			{     
				// notifyStatus was set to "true" by the caller, so the server is asked to enable
				// every push category. The local host key is set to 0 and notifySwitch to "0" at
				// the same time, without waiting for the reply.
				new setNotificationStatusAsyncTask().execute();
				SharedPreferences.Editor preEdt = notifyOnMac.edit();
				global.selServer.notifySwitch = "0";
				preEdt.putInt(User.getHostId(),0);
				preEdt.commit();
			}     
		})
		.setNegativeButton( R.string.NO , null ).show();
	}

	/**
	 * Gets the App Central update count and shows it on the first page.
	 */
	private class TaskGetAppCentralUpdateCount extends AbstractAsyncTask<Void, Void, String> {
		ProgressDialog mDialog;
		boolean getOk=false;
		int mTryCount = 0;
		
		/**
		 * mTryCount is the number of earlier attempts. The first task gets 0 and each retry passes
		 * the incremented count to a new task.
		 */
		public TaskGetAppCentralUpdateCount( int mTryCount ){
			this.mTryCount = mTryCount;
		}
		
		@Override
		protected String doInBackground(Void... params) {
			Log.i(TAG, "TaskGetAppCentralUpdateCount");
			String uriAPI = WebServer.getIpUrl()+"/portal/apis/appCentral/appcentral.cgi";
			Log.d(TAG, "uriAPI:"+uriAPI);
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", "list-update" );
			valueMap.put("sid", User.sid);
			valueMap.put("keyword","");
			String result = null;
			try {
				result = tools.sendPostDataToInternet(MainActivity.this, uriAPI, valueMap);							
			} catch (Exception e) {
				result = null;
				e.printStackTrace();
			}
			
			// Only a null reply counts as failure here; any other text, including an error string,
			// goes on to JSON parsing.
			if (result == null) {
				getOk=false;
			}else{
				getOk=true;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute( String result ){ 
			super.onPostExecute(result);
			// A cancelled attempt neither updates the page nor schedules a retry.
			if ( !isCancelled() ) {
				if ( getOk ){				
					try{
						JSONObject jObject = new JSONObject( result );				
						if ( jObject.getString("success").equalsIgnoreCase("true") ) {
							// The raw reply text is searched for "update". If it is found but is
							// not an int field, getInt throws and the catch below retries.
							if ( result.contains("update") ){
								int mUpdateCount = jObject.getInt("update");
								// The count is applied only if the first page's adapter exists.
								// Otherwise the value is dropped without a retry.
								if (FunFirst.mFirstAdapter!=null){
									FunFirst.mFirstAdapter.setAppCentralUpdateCount(mUpdateCount);
									FunFirst.mFirstAdapter.notifyDataSetChanged();
								}
							}
						} else { // null or others status 
							// Each failure path retries while the count is below 3, so at most
							// four requests are sent. Trace: 0 fails and starts 1, 1 starts 2, 2
							// starts 3, and 3 stops because 3 < 3 is false.
							if (mTryCount < 3){	// error, try again
								mTryCount++;
								mTaskGetAppCentralUpdateCount = new TaskGetAppCentralUpdateCount(mTryCount);
								mTaskGetAppCentralUpdateCount.executeOnExecutor( AbstractAsyncTask.THREAD_POOL_EXECUTOR );
							}							
						}
					}catch (JSONException e) {
						e.printStackTrace();
						if (mTryCount < 3){	// error, try again
							mTryCount++;
							mTaskGetAppCentralUpdateCount = new TaskGetAppCentralUpdateCount(mTryCount);
							mTaskGetAppCentralUpdateCount.executeOnExecutor( AbstractAsyncTask.THREAD_POOL_EXECUTOR );
						}
					}
				} else { // null or others
					if (mTryCount < 3){	// error, try again
						mTryCount++;
						mTaskGetAppCentralUpdateCount = new TaskGetAppCentralUpdateCount(mTryCount);
						mTaskGetAppCentralUpdateCount.executeOnExecutor( AbstractAsyncTask.THREAD_POOL_EXECUTOR );
					}
				}
			}
		}
	}

	class getUserAppAsyncTask extends AsyncTask<Void, Integer, String>
	{
		boolean getOk=false;
		int mTryCount=0;

		public getUserAppAsyncTask(int mTryCount) {
			this.mTryCount = mTryCount;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Void... arg0) {
			// Asks the server which of seven fixed package names are enabled. The reply decides
			// which of the already built funItems are shown.
			Log.i(TAG, "getUserAppAsyncTask");
			String uriAPI = WebServer.getIpUrl()+"/portal/apis/appCentral/appcentral.cgi";
			Log.d(TAG, "uriAPI:"+uriAPI);
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", "check-status" );
			valueMap.put("sid", User.sid);

			valueMap.put("name", "download-center,remote-center,nvr,soundsgood,photo-gallery,looksgood,kodi");
			// The result starts as "network-error". A null reply leaves getOk false. A literal
			// "network-error" reply is swapped for the localized message and returned early. An
			// exception replaces the result with its message.
			String result="network-error";
			try {
				result = tools.sendPostDataToInternet(MainActivity.this, uriAPI, valueMap);
				if ( result != null){
					if ( !result.equalsIgnoreCase("network-error")){
						getOk=true;
					}else { //null or others
						getOk=false;
						result=getResources().getString(R.string.NETWORK_ERROR);
						return result;
					}
				}else{
					getOk=false;
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception:"+e.getMessage());
				getOk=false;
				result=e.getMessage();
				e.printStackTrace();
			}
			Log.i(TAG, "result:"+result);
			return result;
		}

		@Override
		protected void onPostExecute( String result ){
			Log.i( TAG , "getOk:"+getOk );
			if( getOk )
			{
				try {
					JSONObject jObject=new JSONObject( result );
					JSONArray items = jObject.getJSONArray("items");
					boolean isFind=true;
					// baseCount is the list size before this reply adds anything, normally 1 for
					// the seeded data item. It is the rollback point if an item fails.
					final int baseCount = newFunItems.size();
					for (int i = 0; i < items.length(); i++) {
						try {
							JSONObject item = items.getJSONObject(i);
							String name = item.getString("package");
							String enable = item.getString("enabled");
							Log.i(TAG, "name:" + name);

							// Each package block copies the first funItems entry with the same
							// package name, provided this reply marks it enabled "true". A package
							// missing from funItems, because it was not installed, adds nothing.
							if ( name.equalsIgnoreCase("download-center") ){
								for (int j=0; j<funItems.size(); j++ ) {
									FunItem checkItem = funItems.get(j);
									if ( checkItem.getPkg().equalsIgnoreCase("download-center") && enable.equalsIgnoreCase("true")){
										newFunItems.add(checkItem);
										isFind = true;
										checkItem.isEnable();
										break;
									}
								}
							}
							if ( name.equalsIgnoreCase("nvr") ){
								for (int j=0; j<funItems.size(); j++ ) {
									FunItem checkItem = funItems.get(j);
									if ( checkItem.getPkg().equalsIgnoreCase("nvr") && enable.equalsIgnoreCase("true")){
										newFunItems.add(checkItem);
										isFind = true;
										checkItem.isEnable();
										break;
									}
								}
							}
							if ( name.equalsIgnoreCase("looksgood") ){
								for (int j=0; j<funItems.size(); j++ ) {
									FunItem checkItem = funItems.get(j);
									if ( checkItem.getPkg().equalsIgnoreCase("looksgood") && enable.equalsIgnoreCase("true")){
										newFunItems.add(checkItem);
										isFind = true;
										checkItem.isEnable();
										break;
									}
								}
							}
							if ( name.equalsIgnoreCase("remote-center") ){
								for (int j=0; j<funItems.size(); j++ ) {
									FunItem checkItem = funItems.get(j);
									if ( checkItem.getPkg().equalsIgnoreCase("remote-center") && enable.equalsIgnoreCase("true")  ){
										newFunItems.add(checkItem);
										isFind = true;
										checkItem.isEnable();
										break;
									}
								}
							}
							if ( name.equalsIgnoreCase("soundsgood") ){
								for (int j=0; j<funItems.size(); j++ ) {
									FunItem checkItem = funItems.get(j);
									if ( checkItem.getPkg().equalsIgnoreCase("soundsgood") && enable.equalsIgnoreCase("true")){
										newFunItems.add(checkItem);
										isFind = true;
										checkItem.isEnable();
										break;
									}
								}
							}
							if ( name.equalsIgnoreCase("photo-gallery") ){
								for (int j=0; j<funItems.size(); j++ ) {
									FunItem checkItem = funItems.get(j);
									if ( checkItem.getPkg().equalsIgnoreCase("photo-gallery") && enable.equalsIgnoreCase("true")){
										newFunItems.add(checkItem);
										isFind = true;
										checkItem.isEnable();
										break;
									}
								}
							}
							//KODI
							if ( name.equalsIgnoreCase("kodi") ){
								for (int j=0; j<funItems.size(); j++ ) {
									FunItem checkItem = funItems.get(j);
									if ( checkItem.getPkg().equalsIgnoreCase("kodi") && enable.equalsIgnoreCase("true")){
										newFunItems.add(checkItem);
										isFind = true;
										checkItem.isEnable();
										break;
									}
								}
								
							}
							
						} catch (Exception e) {
							if (mTryCount < 3){	// error, try again 
								// Items this attempt already appended are removed before retrying,
								// so the new task does not add them twice. For example, a size of
								// 3 with baseCount 1 clears indexes 1 and 2 and leaves only the
								// seed. After three retries the bad entry is skipped and the loop
								// goes on.
								newFunItems.subList(baseCount, newFunItems.size()).clear();
								mTryCount++;
								getUserAppTask = new getUserAppAsyncTask(mTryCount);
								getUserAppTask.execute();	
								return;
							}
						}
					}
					// The adapter holds newFunItems directly, so notifying it is enough to show
					// the appended items.
					if ( funAdapter != null ){
						funAdapter.notifyDataSetChanged();
					}else{
						funAdapter = new FunItemAdapter(MainActivity.this, newFunItems);
					}
					global.appAdapter=funAdapter;
					if ( adapter != null ){
						adapter.notifyDataSetChanged();
					}else{
						adapter=new pagerAdapter( getSupportFragmentManager() );
						pager.setAdapter(adapter);
					}
					// The second page, GCM handling and dismissing the loading dialog happen only
					// on this success path. When retries run out, loading is only dismissed.
					addPage();
					checkFromGCM();		
					Log.i(TAG, "isFind:"+isFind);
					if( loading!=null && loading.isShowing() )
					{
						loading.dismiss();
					}
				} catch (JSONException e) {
					if (mTryCount < 3){	// error, try again 
						mTryCount++;
						getUserAppTask = new getUserAppAsyncTask(mTryCount);
						getUserAppTask.execute();	
					}else{
						if( loading!=null && loading.isShowing() )
						{
							loading.dismiss();
						}
						e.printStackTrace();
					}
				}
			}
			else
			{
				if (mTryCount < 3){	// error, try again 
					mTryCount++;
					getUserAppTask = new getUserAppAsyncTask(mTryCount);
					getUserAppTask.execute();	
				}else{
					
					if( loading!=null && loading.isShowing() )
					{
						loading.dismiss();
					}
					
				}
			}
		}
	}

	class getAppAsyncTask extends AsyncTask<Void, Integer, String>
	{
		int mTryCount =0;
		boolean getOk=false;

		public getAppAsyncTask(int mTryCount) {
			this.mTryCount = mTryCount;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Void... arg0) {
			// Fetches the server's installed package list. The reply rebuilds funItems before the
			// enabled-app check runs.
			Log.i(TAG, "getAppAsyncTask");
			String uriAPI = WebServer.getIpUrl()+"/portal/apis/appCentral/appcentral.cgi";
			Log.d(TAG, "uriAPI:"+uriAPI);
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", "list-installed" );
			valueMap.put("sid", User.sid);
			String result="network-error";
			try {
				result = tools.sendPostDataToInternet(MainActivity.this, uriAPI, valueMap);
				if ( result != null){
					if ( !result.equalsIgnoreCase("network-error")){		
						getOk=true;						
					}else { //null or others
						getOk=false;
						result=getResources().getString(R.string.NETWORK_ERROR);		
						return result;
					}
				}else{
					getOk=false;
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception:"+e.getMessage());
				getOk=false;
				result=e.getMessage(); 
				e.printStackTrace();
			}
			Log.i(TAG, "result:"+result);
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			Log.i( TAG , "getOk:"+getOk );
			if( getOk )
			{
				try {
					JSONObject jObject=new JSONObject( result );
					Log.i( TAG , "success:"+jObject.getString("success") );
					// success is lower-cased, so "TRUE" and "True" are accepted as well.
					String success=jObject.getString("success").toLowerCase();
					if( success.equals("true") )
					{
						// funItems is rebuilt from scratch on every successful reply, so a retry
						// started below does not keep items from an earlier attempt.
						funItems.clear();
						JSONArray items = jObject.getJSONArray("items");
						for (int i = 0; i < items.length(); i++) {
							try {
								// opt returns null for a non-object entry, so item.getString
								// throws and the per-item catch handles it.
								JSONObject item = (JSONObject) items.opt(i);
								String name = item.getString("name");
								String status = item.getString("status");
								String pkg = item.getString("package");
								// optString returns "" when "version" is missing, which fails the
								// startsWith("1") test and selects the newer icon.
								String mVersion = item.optString("version");
								// Each known package maps to its own icon, label and activity
								// type. enabled comes from the reply's "enabled" string, and any
								// value other than "true" in any case is false.
								if( pkg.equalsIgnoreCase("download-center") )
								{
									FunItem fItem = new FunItem();
									Log.i(TAG, "add ai download");
									fItem.setImage(R.drawable.icon_aidownload);
									fItem.setName(getString(R.string.AI_DOWNLOAD));
									fItem.setType( Define.activityType.AI_DOWNLOAD);
									fItem.setPkg(pkg);
									fItem.setEnable( Boolean.parseBoolean( item.getString("enabled") ) );
									funItems.add(fItem);
								}
								if( pkg.equalsIgnoreCase("remote-center") )
								{
									FunItem fItem = new FunItem();
									Log.i(TAG, "add remote-center");
									fItem.setImage(R.drawable.icon_airemove);
									fItem.setName(getString(R.string.AI_REMOTE));
									fItem.setType( Define.activityType.AI_REMOTE);
									fItem.setPkg(pkg);
									fItem.setEnable( Boolean.parseBoolean( item.getString("enabled") ) );
									funItems.add(fItem);
								}
								if( pkg.equalsIgnoreCase("soundsgood") )
								{
									FunItem fItem = new FunItem();
									Log.i(TAG, "add soundsgood");
									fItem.setImage(R.drawable.icon_soundsgood);
									fItem.setName(getString(R.string.AI_MUSIC));
									fItem.setType( Define.activityType.AI_MUSIC);
									fItem.setPkg(pkg);
									fItem.setEnable( Boolean.parseBoolean( item.getString("enabled") ) );
									funItems.add(fItem);
								}
								if( pkg.equalsIgnoreCase("photo-gallery") )
								{
									FunItem fItem = new FunItem();
									Log.i(TAG, "add photo-gallery");
									int mIconId = R.drawable.icon_photogallery ;
									Intent intent = new Intent( Intent.ACTION_MAIN , null);
									intent.addCategory(Intent.CATEGORY_LAUNCHER);
									List<ResolveInfo> pkgAppsList = getPackageManager().queryIntentActivities(intent, 0);
									// For a version starting with "1", the launcher activities on
									// the phone are scanned. If one belongs to package
									// aiphoto.init, isAIFOTOv2 becomes true and the older icon is
									// kept; otherwise the newer icon is used. The branch for the
									// other named package changes nothing.
									if ( mVersion.startsWith("1") ){	 
										//Determine if AI FOTO Ver.1 is installed
										boolean isAIFOTOv2 = false;
										for (int j=0 ;j < pkgAppsList.size(); j++){
											ResolveInfo infoItem = pkgAppsList.get( j );
											String pkgname = infoItem.activityInfo.packageName ;
											if ( pkgname.equalsIgnoreCase("com.velveza.aifoto") ){//2.0								
											}else if ( pkgname.equalsIgnoreCase("aiphoto.init") ){ //1.0
												isAIFOTOv2 = true;
											}
										}
										if ( isAIFOTOv2 ){
											mIconId = R.drawable.icon_photogallery;
										}else{
											mIconId = R.drawable.icon_aifoto_new;
										}
									} else { //version 2 or others 
										mIconId = R.drawable.icon_aifoto_new;
									}						
									fItem.setVersion(mVersion); // save app version
									fItem.setImage( mIconId );
									fItem.setName(getString(R.string.AI_FOTO));
									fItem.setType( Define.activityType.AI_FOTO);
									fItem.setPkg(pkg);
									fItem.setEnable( Boolean.parseBoolean( item.getString("enabled") ) );
									funItems.add(fItem);
								}

								{
									FunItem fItem = new FunItem();
									Log.i(TAG, "add ai data");
									fItem.setImage(R.drawable.icon_aidata);
									fItem.setName(getString(R.string.AI_DATA));
									fItem.setType( Define.activityType.AI_DATA );
									fItem.setPkg("aidata");
									fItem.setEnable( Boolean.parseBoolean( item.getString("enabled") ) );
									funItems.add(fItem);
								}
								if( pkg.equalsIgnoreCase("nvr") )
								{
									FunItem fItem = new FunItem();
									Log.i(TAG, "add nvr");
									fItem.setImage(R.drawable.icon_aisecure);
									fItem.setName(getString(R.string.AI_SECURE));
									fItem.setType( Define.activityType.AI_SECURE);
									fItem.setPkg(pkg);
									fItem.setEnable( Boolean.parseBoolean( item.getString("enabled") ) );
									funItems.add(fItem);
								}
								if( pkg.equalsIgnoreCase("looksgood") )
								{
									FunItem fItem = new FunItem();
									Log.i(TAG, "add ai video");
									fItem.setImage(R.drawable.icon_aivideo);
									fItem.setName(getString(R.string.AI_VIDEO));
									fItem.setType( Define.activityType.AI_VIDEO);
									fItem.setPkg(pkg);
									fItem.setEnable( Boolean.parseBoolean( item.getString("enabled") ) );
									funItems.add(fItem);
								}

								if( pkg.equalsIgnoreCase("kodi") )
								{ // Find out installed kodi 
									FunItem fItem = new FunItem();
									Log.i( TAG , "add ai cast");
									fItem.setImage( R.drawable.icon_aicast );
									fItem.setName( "AiCast" );
									fItem.setType( Define.activityType.AI_CAST );
									fItem.setPkg( pkg );
									fItem.setEnable( Boolean.parseBoolean( item.getString("enabled") ) );
									funItems.add(fItem);
								}

							} catch (Exception e) {
								// A failing item restarts the whole list fetch with the count
								// raised by one and stops this loop. When three retries are used
								// up, the item is skipped.
								if (mTryCount < 3){	// error, try again 
									mTryCount++;
									getAppTask = new getAppAsyncTask(mTryCount);
									getAppTask.execute();
									return;
								}
							}
						}
						
						//get user enable App 

						if( getUserAppTask!=null && getUserAppTask.getStatus()!=AsyncTask.Status.FINISHED )
						{
							getUserAppTask.cancel(true);
						}
						// The enabled-app check always starts with a fresh retry count of 0, and
						// any unfinished earlier check is cancelled first.
						getUserAppTask=new getUserAppAsyncTask(0);
						getUserAppTask.execute();
					}
					else
					{
						if (mTryCount < 3){	// error, try again 
							mTryCount++;
							getAppTask = new getAppAsyncTask(mTryCount);
							getAppTask.execute();
						}else{
							if( loading!=null && loading.isShowing() )
							{
								loading.dismiss();
							}
							// Only when retries run out does the user see the server's error,
							// through tools.showErrorMsgInfo with the reply object.
							tools.showErrorMsgInfo( Define.actErrorType.get_apk_installed_list, jObject);
						}
						
					}

				} catch (JSONException e) {
					if (mTryCount < 3){	// error, try again 
						mTryCount++;
						getAppTask = new getAppAsyncTask(mTryCount);
						getAppTask.execute();
					}else{
						if( loading!=null && loading.isShowing() )
						{
							loading.dismiss();
						}
						e.printStackTrace();
					}
				}
			}
			else
			{
				if (mTryCount < 3){	// error, try again 
					mTryCount++;
					getAppTask = new getAppAsyncTask(mTryCount);
					getAppTask.execute();
				}else{
					if( loading!=null && loading.isShowing() )
					{
						loading.dismiss();
					}
				}
				
			}
		}
	}

	public class setHardWareAsyncTask extends AsyncTask<Void, Integer, String>
	{
		boolean getOk=false;

		@Override
		protected String doInBackground(Void... arg0) {
			Log.i(TAG, "setHardWareAsyncTask");
			// Sends the opposite LED mode for the system tab: "custom" when night mode is on and
			// "night" when it is off. Buzzer, reset and brightness are sent back as the last get
			// returned them.
			String uriAPI = WebServer.getIpUrl()+"/portal/apis/settings/hardware.cgi";
			Log.d(TAG, "uriAPI:"+uriAPI);
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", Define.actType.set.name() );
			valueMap.put("tab", Define.tabType.system.name() );
			if( useNightMode )
			{
				valueMap.put("led_mode", "custom" );
			}
			else
			{
				valueMap.put("led_mode", "night" );
			}
			valueMap.put("enable_buzzer", enable_buzzer );
			valueMap.put("enable_reset", enable_reset );
			valueMap.put("led_brightness", led_brightness );
			valueMap.put("sid", User.sid);
			String result="network-error";
			try{
				result = tools.sendPostDataToInternet(MainActivity.this, uriAPI, valueMap);
				//Network-error
				if ( result != null){
					if ( !result.equalsIgnoreCase("network-error")){
						getOk=true;						
					}else { //null or others
						getOk=false;
						result=getResources().getString(R.string.NETWORK_ERROR);		
						return result;
					}
				}else{
					getOk=false;
				}
			}catch (Exception e) {
				getOk=false;
				result=e.getMessage();
				e.printStackTrace();
			}
			Log.i(TAG, "result:"+result);
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// The shared dialog is dismissed even though this task never shows one, which clears
			// any leftover loading dialog.
			if( loading!=null && loading.isShowing() )
			{
				loading.dismiss();
			}
			if( getOk )
			{
				try {
					JSONObject jObject=new JSONObject( result );
					Log.i( TAG , "success:"+jObject.getString("success") );

					String success=jObject.getString("success").toLowerCase();
					// useNightMode is flipped only after the server accepts the change, so the
					// next dialog offers the right choice. A network failure leaves it unchanged
					// and shows no message.
					if( success.equals("true") )
					{
						if( useNightMode )
						{
							useNightMode=false;
						}
						else
						{
							useNightMode=true;
						}

					}
					else
					{
						tools.showErrorMsgInfo( Define.actErrorType.set_hardware, jObject);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	public class getHardWareAsyncTask extends AsyncTask<Void, Integer, String>
	{
		boolean getOk=false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Void... arg0) {
			// First step of the load chain. It reads the system-tab hardware settings, and on
			// success starts the installed-app fetch.
			Log.i(TAG, "getHardWareAsyncTask");
			String uriAPI = WebServer.getIpUrl()+"/portal/apis/settings/hardware.cgi";
			Log.d(TAG, "uriAPI:"+uriAPI);
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", Define.actType.get.name() );
			valueMap.put("tab", Define.tabType.system.name() );
			valueMap.put("sid", User.sid);
			String result="network-error";
			try {
				result = tools.sendPostDataToInternet(MainActivity.this, uriAPI, valueMap);
				//Network-error
				if ( result != null){
					if ( !result.equalsIgnoreCase("network-error")){
						getOk=true;						
					}else { //null or others
						getOk=false;
						result=getResources().getString(R.string.NETWORK_ERROR);		
						return result;
					}
				}else{
					getOk=false;
				}
			} catch (Exception e) {
				getOk=false;
				result=e.getMessage();
				e.printStackTrace();
			}
			Log.i(TAG, "result:"+result);
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			if( getOk )
			{
				try {
					JSONObject jObject=new JSONObject( result );
					Log.i( TAG , "success:"+jObject.getString("success") );

					if( jObject.getString("success").equalsIgnoreCase("true") )
					{
						// Every one of the six keys must be present; a missing key throws
						// JSONException and the catch below ends the chain with loading dismissed.
						// Unlike the app tasks, this fetch is not retried.
						led_mode=jObject.getString("led_mode");
						enable_led=jObject.getString("enable_led");
						led_brightness=jObject.getString("led_brightness");
						enable_buzzer=jObject.getString("enable_buzzer");
						enable_reset=jObject.getString("enable_reset");
						inspection_led=jObject.getString("inspection_led");
						// Any led_mode other than "custom", in any case, counts as night mode.
						if( led_mode.equalsIgnoreCase("custom") )
						{
							useNightMode=false;
						}
						else
						{
							useNightMode=true;
						}
						if( getAppTask!=null && getAppTask.getStatus()!=AsyncTask.Status.FINISHED )
						{
							getAppTask.cancel(true);
						}
						getAppTask=new getAppAsyncTask(0);
						getAppTask.execute();
					}
					else
					{
						if( loading!=null && loading.isShowing() )
						{
							loading.dismiss();
						}
						tools.showErrorMsgInfo( Define.actErrorType.get_hardware, jObject);

					}

				} catch (JSONException e) {
					if( loading!=null && loading.isShowing() )
					{
						loading.dismiss();
					}
					e.printStackTrace();
				}
			}
			else
			{
				if( loading!=null && loading.isShowing() )
				{
					loading.dismiss();
				}
			}
		}
	}

	public class stopFindMeAsyncTask extends AsyncTask<Void, Integer, String>
	{
		boolean getOk=false;
		@Override
		protected String doInBackground(Void... arg0) {
			Log.i(TAG, "stopFindMeAsyncTask");
			// Sends the stop command. It runs from the countdown's end and from the dialog's
			// Cancel button.
			String uriAPI = WebServer.getIpUrl()+"/portal/apis/settings/findme.cgi";
			Log.d(TAG, "uriAPI:"+uriAPI);
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", Define.actType.stop.name() );
			valueMap.put("sid", User.sid);
			String result="network-error";
			try {
				result = tools.sendPostDataToInternet(MainActivity.this, uriAPI, valueMap);
				//Network-error
				if ( result != null){
					if ( !result.equalsIgnoreCase("network-error")){
						getOk=true;						
					}else { //null or others
						getOk=false;
						result=getResources().getString(R.string.NETWORK_ERROR);		
						return result;
					}
				}else{
					getOk=false;
				}

			} catch (Exception e) {
				getOk=false;
				result=e.getMessage();
				e.printStackTrace();
			}
			Log.i(TAG, "result:"+result);
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			if( loading!=null && loading.isShowing() )
			{
				loading.dismiss();
			}
			if( getOk )
			{
				try {
					JSONObject jObject=new JSONObject( result );
					Log.i( TAG , "success:"+jObject.getString("success") );

					String success=jObject.getString("success").toLowerCase();
					// A successful stop needs no UI change, because the find-me dialog is already
					// closed; only a failure is reported.
					if( success.equals("true") )
					{

					}
					else
					{
						tools.showErrorMsgInfo( Define.actErrorType.stop_findme, jObject);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			// The stopping message replaces the shared loading dialog, which onPostExecute
			// dismisses first.
			loading = ProgressDialog.show(MainActivity.this, "", getString(R.string.STOP_FINDME));
			super.onPreExecute();
		}
	}

	public class startFindMeAsyncTask extends AsyncTask<Void, Integer, String>
	{
		boolean getOk=false;

		@Override
		protected String doInBackground(Void... arg0) {
			Log.i(TAG, "startFindMeAsyncTask");
			String uriAPI = WebServer.getIpUrl()+"/portal/apis/settings/findme.cgi";
			Log.d(TAG, "uriAPI:"+uriAPI);
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", Define.actType.start.name() );
			valueMap.put("sid", User.sid);
			String result="network-error";
			try {
				result = tools.sendPostDataToInternet(MainActivity.this, uriAPI, valueMap);
				//Network-error
				if ( result != null){
					if ( !result.equalsIgnoreCase("network-error")){
						getOk=true;						
					}else { //null or others
						getOk=false;
						result=getResources().getString(R.string.NETWORK_ERROR);		
						return result;
					}
				}else{
					getOk=false;
				}
			} catch (Exception e) {
				getOk=false;
				result=e.getMessage();
				e.printStackTrace();
			}
			Log.i(TAG, "result:"+result);
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			if( loading!=null && loading.isShowing() )
			{
				loading.dismiss();
			}
			if( getOk )
			{
				try {
					JSONObject jObject=new JSONObject( result );
					Log.i( TAG , "success:"+jObject.getString("success") );

					// Boolean.parseBoolean accepts "true" in any case. Any other value, including
					// a missing-but-empty string, goes to the error display.
					boolean success = Boolean.parseBoolean(jObject.getString("success"));

					if( success )
					{
						// The countdown dialog opens only after the server confirms that find-me
						// has started.
						showFindMeDialog();
					}
					else
					{
						tools.showErrorMsgInfo(Define.actErrorType.start_findme, jObject);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			loading = ProgressDialog.show(MainActivity.this, "", getString(R.string.START_FINDME));
			super.onPreExecute();
		}
	}

	public class logoutAsyncTask extends AsyncTask<Void, Integer, String>
	{
		boolean getOk=false;
		/**
		 * True only for the Back-key exit. It is passed to the server list as "exit_application"
		 * and keeps the auto sign-in host.
		 */
		boolean isApplicationClose = false;

		public logoutAsyncTask() {
			isApplicationClose = false;
			
		}
		public logoutAsyncTask(boolean isApplicationClose) {
			this.isApplicationClose = isApplicationClose; 
		}


		@Override
		protected String doInBackground(Void... arg0) {
			Log.i(TAG, "logoutAsyncTask");
			String uriAPI = WebServer.getIpUrl()+"/portal/apis/login.cgi";
			Log.d(TAG, "uriAPI:"+uriAPI);
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", Define.actType.logout.name() );
			// The session id is sent so the server ends this session; the request runs after
			// onPreExecute has already left the screen.
			valueMap.put("sid", User.sid);
			String result="network-error";
			try {
				result = tools.sendPostDataToInternet(MainActivity.this, uriAPI, valueMap);
				//Network-error
				if ( result != null){
					if ( !result.equalsIgnoreCase("network-error")){
						getOk=true;						
					}else { //null or others
						getOk=false;
						result=getResources().getString(R.string.NETWORK_ERROR);		
						return result;
					}
				}else{
					getOk=false;
				}
			} catch (Exception e) {
				getOk=false;
				result=e.getMessage();
				e.printStackTrace();
			}
			Log.i(TAG, "result:"+result);
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Because clearAllTask never cancels logoutTask, this still runs after the activity
			// has been left, and the preference write below still happens.
			if( !isApplicationClose ){
				// clear the auto login host
				SharedPreferences auto_signin_pref = getSharedPreferences("AUTO_SIGNIN_PREF", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = auto_signin_pref.edit();
				editor.putString("hostId", "");
				editor.apply();
			}
			if( getOk )
			{
				try {
					JSONObject jObject=new JSONObject( result );
					Log.i( TAG , "success:"+jObject.getString("success") );

					if( jObject.getString("success").equalsIgnoreCase("true") )
					{
						// On an app exit runFinish is true, so the server stays in
						// global.loginList and the login flag is left unchanged.
						if( !runFinish )
						{
							global.loginList.remove( global.selServer );
							global.setLogin(false);
						}

					}
					else
					{
						tools.showErrorMsgInfo( Define.actErrorType.logout, jObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs before any request is sent. The user is moved to the server list,
			// with the task cleared, before the logout reply arrives.
			clearAllTask();
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, ServerList.class);
			intent.putExtra("from_launcher", false);
			intent.putExtra("type_app", TypeApp.APP_AIMASTER);
			intent.putExtra("class", "as.arc.aicontrol.MainActivity");
			intent.putExtra("exit_application", isApplicationClose);
			intent.putExtra("mInitialTargetClass", InitialStart.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
	}

	public class getNotificationStatusAsyncTask extends AsyncTask<Void , Integer,String>{

		boolean getOk = false;
		@Override
		protected String doInBackground(Void... arg0) {
			Log.i ( TAG , "getNotificationStatusAsyncTask" );
			// Reads the server's push configuration. The reply decides between the local on/off
			// dialog and the dialog asking to enable push on the server.
			String uriAPI = WebServer.getIpUrl() + "/portal/apis/settings/notification.cgi";
			Log.d( TAG , "uriAPI:" + uriAPI );
			Map<String,String> valueMap = new HashMap<String,String>();
			valueMap.put( "act", "get-push-conf" );
			valueMap.put( "sid", User.sid );
			String result = "network-error";
			try{
				result = tools.sendPostDataToInternet( MainActivity.this , uriAPI , valueMap );
				if ( result != null){
					if ( !result.equalsIgnoreCase("network-error")){
						getOk=true;						
					}else { //null or others
						getOk=false;
						result=getResources().getString(R.string.NETWORK_ERROR);		
						return result;
					}
				}else{
					getOk=false;
				}
			}catch (Exception e) {
				getOk=false;
				result=e.getMessage();
				e.printStackTrace();
			}
			Log.i(TAG, "result:"+result);
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			if( loading!=null && loading.isShowing() )
			{
				loading.dismiss();
			}
			if( getOk )
			{
				try {
					JSONObject jObject=new JSONObject( result );
					Log.i( TAG , "success:"+jObject.getString("success") );

					boolean success = Boolean.parseBoolean(jObject.getString("success"));

					if( success )
					{
						boolean enablePush = Boolean.parseBoolean(jObject.getString("enable-push"));
						// With push already enabled on the server, only the local per-host switch
						// is offered. Otherwise notifyStatus is set to "true" before the
						// confirmation dialog, which sends it.
						if ( enablePush ){
							showNotifySwitchDialog();
						}
						else
						{	
							notifyStatus = "true";
							showSetNotifyStatusDialog( getString( R.string.NOTIFY_ENABLE_NAS ) );
						}
					}else{
						if( loading!=null && loading.isShowing() )
						{
							loading.dismiss();
						}
					}

				} catch (JSONException e) {
					if( loading!=null && loading.isShowing() )
					{
						loading.dismiss();
					}
					e.printStackTrace();
				}
			}else{
				if( loading!=null && loading.isShowing() )
				{
					loading.dismiss();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			loading = ProgressDialog.show( MainActivity.this, "", getString(R.string.LOADING));
			super.onPreExecute();
		}
	}

	public class setNotificationStatusAsyncTask extends AsyncTask<Void, Integer, String>
	{
		boolean getOk=false;

		@Override
		protected String doInBackground(Void... arg0) {
			Log.i(TAG, "setNotificationStatusAsyncTask");
			String uriAPI = WebServer.getIpUrl()+"/portal/apis/settings/notification.cgi";
			Log.d(TAG, "uriAPI:"+uriAPI);
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", "set-push-conf" );
			valueMap.put("sid", User.sid);
			// The one notifyStatus value is sent for the master push flag and for all four
			// severity levels alike.
			valueMap.put("enable-push", notifyStatus );
			valueMap.put("enable-info", notifyStatus );
			valueMap.put("enable-warning", notifyStatus );
			valueMap.put("enable-error", notifyStatus );
			valueMap.put("enable-critical", notifyStatus );
			String result="network-error";
			try {
				result = tools.sendPostDataToInternet( MainActivity.this, uriAPI, valueMap);
				if ( result != null){
					if ( !result.equalsIgnoreCase("network-error")){
						getOk=true;						
					}else { //null or others
						getOk=false;
						result=getResources().getString(R.string.NETWORK_ERROR);		
						return result;
					}
				}else{
					getOk=false;
				}
			} catch (Exception e) {
				getOk=false;
				result=e.getMessage();
				e.printStackTrace();
			}
			Log.i(TAG, "result:"+result);
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			if( loading!=null && loading.isShowing() )
			{
				loading.dismiss();
			}
			if( getOk )
			{
				try {
					JSONObject jObject=new JSONObject( result );
					Log.i( TAG , "success:"+jObject.getString("success") );
					String success=jObject.getString("success").toLowerCase();
					// A successful reply needs no further action; the local switch was already
					// written when the dialog was confirmed.
					if( !success.equals("true") )
					{
						if( loading!=null && loading.isShowing() )
						{
							loading.dismiss();
						}
					}

				} catch (JSONException e) {
					if( loading!=null && loading.isShowing() )
					{
						loading.dismiss();
					}
					e.printStackTrace();
				}
			}else{
				if( loading!=null && loading.isShowing() )
				{
					loading.dismiss();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			loading = ProgressDialog.show(MainActivity.this, "", getString(R.string.APPLYING));
			super.onPreExecute();
		}
	}

	private class ChangeDesktopAsyncTask extends AsyncTask<String, String, String>{
		Uri _uri ;  
		/**
		 * This task has its own loading field, so its dialog never replaces or dismisses the
		 * activity's shared one.
		 */
		ProgressDialog loading;
		public ChangeDesktopAsyncTask( Uri _uri ){
			this._uri = _uri;
		}
		@Override
		protected String doInBackground(String... params) {
			// The cache is trimmed on the worker thread, then the picked URI is resolved to a file
			// path through UITool.getPath.
			CacheManager.trimCache(MainActivity.this,true);
			return UITool.getPath(MainActivity.this , _uri);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading  = ProgressDialog.show(MainActivity.this, "", getString(R.string.LOADING));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if(loading!=null && loading.isShowing())
				loading.dismiss();

			// A null path means the URI could not be resolved, so the stored wallpaper is left as
			// it was and a not-found message is shown.
			if(result==null){
				AlertDialogManager dialogManager = new AlertDialogManager(MainActivity.this);
				dialogManager.showSimpleAlertConfirmDialog(MainActivity.this, getString(R.string.CONFIRMATION), getString(R.string.IMAGE_NOT_FOUND));
			}else{
				imageLoader.displayImage("file:///" + result, img_background, options, animateFirstListener);
				// The flag and path are committed together so findViews can reload the same file
				// on the next start.
				SharedPreferences.Editor editor = desktop_pref.edit();
				editor.putBoolean("personality_desktop", true);
				editor.putString("personality_desktop_path", result);
				editor.commit();
			}

		}


	}
	
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu){ 
		getMenuInflater().inflate(R.menu.right_menu, menu); 
		// A null server for User.hostId means the session record is gone. The user is sent back to
		// the server list with from_launcher true, and this activity finishes.
		LoginTool mLoginTool = new LoginTool(this);
		Server serv = mLoginTool.getServer(User.hostId);
		
		if (serv==null){ 
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, ServerList.class);
			intent.putExtra("from_launcher", true);
			intent.putExtra("type_app", TypeApp.APP_AIMASTER);
			intent.putExtra("class", "as.arc.aicontrol.MainActivity");
			intent.putExtra("mInitialTargetClass", InitialStart.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();

			return super.onCreateOptionsMenu(menu);
		}else{
			// Sleep is shown only when the server's cansuspend string parses as true;
			// Boolean.parseBoolean gives false for null or any other text. The question item is
			// always hidden.
			String boolstr = serv.getCansuspend();
			boolean bool = Boolean.parseBoolean( boolstr );
			menu.findItem(R.id.menu_sleep).setVisible( bool ); 
			menu.findItem(R.id.menu_question).setVisible( false );
			return super.onCreateOptionsMenu(menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle handles the home button first. Only items it does not consume are
		// dispatched below and then passed to super.
		if (!mDrawerToggle.onOptionsItemSelected(item)) {
			switch (item.getItemId()){
			
			case R.id.menu_overflow:
		        // The overflow item only closes the drawer when it is open; it never opens it.
		        if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
		            mDrawerLayout.closeDrawer(mDrawerList);
		        } 
		        break;

			case R.id.menu_find_me:
				goFindMe(null);
				break;

			case R.id.menu_sign_out:
				goLogOut(null);
				break;

			case R.id.menu_night_mode:
				goNightMode(null);
				break;
				
			case R.id.menu_sleep:
				goSleep(null);
				break;

			case R.id.menu_restart:
				goRestart(null);
				break;

			case R.id.menu_shutdown:
				goShutDown(null);
				break;

			case R.id.menu_update_adm:
				goUpdateADM(null);
				break;

			case R.id.menu_register:
				goRegister(null);
				break;
				
			
			case R.id.menu_notification:
				goNotifySwitch(null);
				break;

			case R.id.menu_desktop:
				// Both storage permissions must be granted before the image picker opens. A denial
				// does nothing further.
				checkPermission(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE },
                        new PermissionHelper.OnCheckPermissionDonListener() {
                            @Override
                            public void done(boolean success) {
                                if(success)
                                    goDeskTop(null);
                            }
                        }
                );
				break;

			case R.id.menu_feedback:
				sendFeedBackInetnt(false);
				break;

			case R.id.menu_question:
				// The properties are copied before the support screen starts, so they reflect the
				// current login.
				setNasProperties();
				sendFeedBackInetnt(true);
				break;

			case R.id.menu_info:
				Intent intent = new Intent(this, InfoList.class);
				startActivity(intent);
				break;
			default : 
				break;
			}
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	// true opens SupportActivity and false opens FeedbackActivity.
	private void sendFeedBackInetnt( boolean isSupport ){
		if ( isSupport ){
			Intent intent = new Intent( MainActivity.this, SupportActivity.class);
			startActivity(intent);
		}else startActivity(new Intent(MainActivity.this, FeedbackActivity.class));
	}
	
	// Copies each static config value captured by LoginTool into the matching static NasProperties
	// field, one for one.
	private void setNasProperties(){
		NasProperties.appVersion = LoginTool.mNasAppVersion;
		NasProperties.account    = LoginTool.config_account;
		NasProperties.isadministrators = LoginTool.config_isadministrators;
		NasProperties.isAdminGroup	 = LoginTool.config_isAdminGroup;
		NasProperties.osbit          = LoginTool.config_osbit;
		NasProperties.chassis        = LoginTool.config_chassis;
		NasProperties.haslcm         = LoginTool.config_haslcm;
		NasProperties.hasotbakup     = LoginTool.config_hasotbakup;
		NasProperties.model          = LoginTool.config_model;
		NasProperties.serial         = LoginTool.config_serial;
		NasProperties.hostid		 = LoginTool.config_hostid;
		NasProperties.version        = LoginTool.config_version;
		NasProperties.platform       = LoginTool.config_platform;
		NasProperties.lanport        = LoginTool.config_lanport;
		NasProperties.sataport       = LoginTool.config_sataport;
		NasProperties.satabay        = LoginTool.config_satabay;
		NasProperties.isfromlocal	 = LoginTool.config_isfromlocal;
		NasProperties.islocal        = LoginTool.config_islocal;
	}

	public void goUpdateADM(View v){
		// This is the same check onCreate runs with true; here it runs on demand from the menu
		// with false.
		cgi_ctrl.checkAdmUpdate(false);
	}

	public void goRegister(View v){
		// The server's reported version is compared with the fixed "3.1.0.r000" string to choose
		// which registration query the CGI controller sends.
		if ( LoginTool.isValidAdmVersion("3.1.0.r000", WebServer.version))
			cgi_ctrl.getRegInfo(null);
		else // older ADM: fall back to the account id lookup
			cgi_ctrl.getVelvezaId();
	}
}
