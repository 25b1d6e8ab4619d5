/*
 * Start screen that shows a server's name, model and address and then runs either initialization
 * or a firmware update. The "fwupdate" extra picks the mode. In update mode, the details come from
 * User and the update starts at once. Otherwise they come from intent extras and are also stored
 * in InitialConfig. Two receivers are created in onResume and unregistered in onPause:
 * "firmware_update" drives the progress UI through its stages, and "dialog_action" turns dialog
 * choices into cgi_ctrl calls. Delayed steps run on one Handler, whose queue is cleared in
 * onDestroy.
 */
package as.arc.aicontrol.initial;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import as.arc.aicontrol.BaseActivity;
import as.arc.aicontrol.Global;
import as.arc.aicontrol.utils.AlertDialogManager;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import com.velveza.library.login.User;
import com.velveza.ui.TypeApp;
import com.velveza.ui.login.ServerList;

import helpers.CGI_Controler;

public class InitialStart extends BaseActivity{
	private AlertDialogManager dialogManager;
	private BroadcastReceiver receiver;
	private BroadcastReceiver mReceiver;
	/**
	 * Static copy of the displayed server name, set in setViews from User or from the showName
	 * extra.
	 */
	public static String _server_name;
	
	private ImageView bar_complete;
	private ProgressBar bar_preparing;
	private ProgressBar bar_downloading;
	
	private TextView bar_status_text;
	private TextView bar_download_status;
	private LinearLayout layout_prepare;
	private LinearLayout layout_start;
	
	private TextView server_name;
	private TextView server_model;
	private TextView server_ip;

	private Global global;
	private CGI_Controler cgi_ctrl;	
	private ProgressDialog loading;
	private Handler handler;
	/**
	 * Version string from the "version" extra; passed to every updateFirmWare call and parsed on
	 * download_complete.
	 */
	private String mUpdateCurrentAdmVersion = "";

	/**
	 * Cleared once the roll-back dialog for error code 6221 has been shown, so at most one such
	 * dialog appears per instance.
	 */
	private boolean checkUpdateFlag = true;
	/**
	 * Static flag; onResume consumes it once, restoring the start panel and the home button.
	 */
	public static boolean resumeFromInitialWaySelector = false;
	
	
	/**
	 * Read from the "fwupdate" extra; decides the data source in setViews, the status text in
	 * findViews and how update_complete is handled.
	 */
	private boolean fw_update;
	/**
	 * Flipped on every update_complete broadcast in update mode.
	 */
	boolean update_complete = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_initial_start);
		// Must be read before findViews and setViews, which both branch on it.
		fw_update = getIntent().getExtras().getBoolean("fwupdate");
		
		init();
		findViews();
		setViews();
		if(fw_update){
			// Passes true for the check flag, whereas the start_progress path passes false.
			startUpdateFW(true);
		}
			
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		new MenuInflater(this).inflate(R.menu.menu_null, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item) {
		switch(item.getItemId()){
			case android.R.id.home:{
				goBack();
				break;
			}
			default: break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        if(resumeFromInitialWaySelector){
        	resumeFromInitialWaySelector=false;
			actionBar.setHomeButtonEnabled(true);
    		actionBar.setDisplayHomeAsUpEnabled(true);
    		layout_start.setVisibility(View.VISIBLE);
    		layout_prepare.setVisibility(View.GONE);
        }
        // Receivers are rebuilt and registered on every resume and removed in onPause, so
        // broadcasts are handled only while this screen is in the foreground.
        initReceiver();
    }
	
	@Override
	public void onBackPressed() {
		goBack();
	}
	
	@Override
    protected void onPause() {
		// Failures here are only logged so that onPause still reaches super.
		try{
			this.unregisterReceiver(receiver);
    		this.unregisterReceiver(mReceiver);
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
		super.onPause();
    }
	
	@Override
	protected void onDestroy() {
		// Drops pending panel swaps, restarts and retries so none run after destruction.
		handler.removeCallbacksAndMessages(null);
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
		// onPause has normally unregistered both receivers already, so the resulting exception is
		// expected and only logged.
		try{
			this.unregisterReceiver(receiver);
    		this.unregisterReceiver(mReceiver);
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
		super.onDestroy();
	}
	
	private void goBack(){
		// Back is ignored while the prepare panel is showing, so an update in progress cannot be
		// left this way.
		if(layout_start.getVisibility()==View.VISIBLE)
			finish();
	}

	
	private void init() {
		global = (Global)getApplicationContext();
		cgi_ctrl = new CGI_Controler(this);
		cgi_ctrl.initialSetting(this, null, loading);
		dialogManager = new AlertDialogManager(this);
		handler = new Handler();
		// Reset on every creation so a download flag from an earlier run does not carry over.
		InitialConfig.fw_downloaded=false;
		mUpdateCurrentAdmVersion = getIntent().getExtras().getString("version");
	}

	private void findViews() {
		server_name = (TextView) findViewById(R.id.server_name);
		server_model = (TextView) findViewById(R.id.server_model);
		server_ip = (TextView) findViewById(R.id.server_ip);
		layout_start = (LinearLayout) findViewById(R.id.layout_start);
		layout_prepare = (LinearLayout) findViewById(R.id.layout_prepare);
		bar_complete = (ImageView) findViewById(R.id.bar_complete);
		bar_preparing = (ProgressBar) findViewById(R.id.bar_preparing);
		bar_downloading = (ProgressBar) findViewById(R.id.bar_downloading);
		bar_status_text = (TextView) findViewById(R.id.bar_status_text);
		if(fw_update){
			bar_status_text.setText(R.string.FW_UPDATE_PREPARE_PROGRESS);
		}
		bar_download_status = (TextView) findViewById(R.id.bar_download_status);
		// The bar spins indeterminately on a 0–100 scale until start_progress switches it to
		// determinate.
		bar_downloading.setMax(100);
		bar_downloading.setIndeterminate(true);
		
	}

	private void setViews() {
		
		if(fw_update){
			String ip,model,server_name;	
			// No address is known in update mode, so "--" is shown.
			ip = "--";
			server_name = User.getServerName();
			model = User.model;
			
			InitialStart._server_name = server_name;
			InitialStart.this.server_name.setText(server_name);
			InitialStart.this.server_model.setText(model);
			InitialStart.this.server_ip.setText(ip);
		}
		else{
			Bundle bundle = getIntent().getExtras();
	        String ip,port,showName,version,model;
	        
	        ip = bundle.getString("ip");
	        port = bundle.getString("port");
	        showName = bundle.getString("showName");
	        version = bundle.getString("version");
	        model = bundle.getString("model");
	        
	        InitialStart._server_name = showName;
			InitialStart.this.server_name.setText(showName);
			InitialStart.this.server_model.setText(model);
			InitialStart.this.server_ip.setText(ip+":"+port);
			
			InitialConfig.setIp(ip);
			InitialConfig.setPort(port);
			InitialConfig.setServerName(showName);
			InitialConfig.setVersion(version);
			InitialConfig.setModel(model);
		}
		
	}
	
	/**
	 * Hides the home button, shows the prepare panel and requests the update with mode 2; after 3
	 * seconds the spinner and status text give way to the download bar.
	 */
	private void startUpdateFW(boolean check_initialized){
		
		cgi_ctrl.setCheckInitialized(check_initialized);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		layout_start.setVisibility(View.GONE);
		layout_prepare.setVisibility(View.VISIBLE);	
		cgi_ctrl.updateFirmWare(mUpdateCurrentAdmVersion,2);
		final Runnable run = new Runnable(){
			@Override
			public void run() {
				bar_complete.setVisibility(View.VISIBLE);
				bar_preparing.setVisibility(View.GONE);
				bar_status_text.setVisibility(View.GONE);
				bar_downloading.setVisibility(View.VISIBLE);
				bar_download_status.setVisibility(View.VISIBLE);
			}	
		};
		handler.postDelayed(run, 3000);
	}
	
	public void goInitial(View view){
		if (layout_start.getVisibility()==View.VISIBLE){
			InitialConfig.fw_downloaded=false;
			// The "goInitial" tag matches the dialog_action handled in mReceiver, which requests
			// the initial SID.
			dialogManager.showConfirmDialog(getString(R.string.INITIAL_CONFIRM_INITIAL), "goInitial");
		}
	}

	private void initReceiver(){
		IntentFilter mfilter = new IntentFilter("firmware_update");		
		receiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getStringExtra("action");//接收Intent所帶過來的狀態
		
				// If the start panel is still visible, the update was started elsewhere, so the
				// prepare UI is brought up here with the check flag false; the bar then becomes
				// determinate at 0.
				if(action.equalsIgnoreCase("start_progress")){
					
					if(layout_start.getVisibility()==View.VISIBLE){
						startUpdateFW(false);
					}
				
					bar_downloading.setIndeterminate(false);	
					
					bar_downloading.setProgress(0);
				}
				
				if(action.equalsIgnoreCase("progress_update")){
					// The rate is animated from the current progress over 500 ms; before Honeycomb
					// it is set directly.
					final int rate = (int)intent.getIntExtra("rate",0);
				
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
						ObjectAnimator animation = ObjectAnimator.ofInt(bar_downloading, "progress", rate);
						animation.setDuration(500);
						animation.setInterpolator(new DecelerateInterpolator());
						animation.start();
					}
					else{
						bar_downloading.setProgress(rate);
					}
				}
				
				if(action.equalsIgnoreCase("update_complete")){
					
					// Because of the toggle, only odd deliveries act: the first sets true, fills
					// the bar, shows the restarting dialog and schedules tryLogin after 3 s; the
					// second sets false and does nothing; the third acts again.
					if(fw_update){
						update_complete= !update_complete;
						if(update_complete){
							if ((loading==null) || (!loading.isShowing()))
							{
								loading = ProgressDialog.show(InitialStart.this, "", getString(R.string.INITIALIZING_SYSTEM_RESTARTING));
							}
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
								ObjectAnimator animation = ObjectAnimator.ofInt(bar_downloading, "progress", 100);
								animation.setDuration(500);
								animation.setInterpolator(new DecelerateInterpolator());
								animation.start();
							}
							else{
								bar_downloading.setProgress(100);
							}
							final Runnable run_restart = new Runnable(){
								@Override
								public void run() {
									cgi_ctrl.tryLogin();
								}		
							};
							handler.postDelayed(run_restart, 3000);
						}
					}
					else{
						// Initialization mode: the bar fills and the restarting dialog appears
						// after 10 s, and the initial SID is requested from ip:port/initial after
						// 30 s with that dialog.
						final Runnable run_complete = new Runnable(){
							@Override
							public void run() {
								bar_downloading.setProgress(100);
								loading = ProgressDialog.show(InitialStart.this, "", getString(R.string.INITIALIZING_SYSTEM_RESTARTING));
							}		
						};
						final Runnable run_restart = new Runnable(){
							@Override
							public void run() {
								cgi_ctrl.goGetInitialSID(server_ip.getText().toString()+"/"+"initial", loading);
							}		
						};
						handler.postDelayed(run_complete, 10000);
						handler.postDelayed(run_restart, 30000);
					}
				}
				
				if(action.equalsIgnoreCase("download_complete")){
					// The version needs at least three digits once dots are removed, or substring
					// throws; for example "2.4.10" gives "2410", then 241, which is below 252, so
					// progress is polled.
					bar_downloading.setProgress(0);
					bar_download_status.setText(getString(R.string.FW_UPDATE_UPDATING));
					// first three version digits, e.g. "2.5.2" -> 252
					if (Integer.parseInt(mUpdateCurrentAdmVersion.replace(".", "").substring(0,3))<252)
					{
						cgi_ctrl.queryFirmwareUpdateProgress();
					}
				}
				if(action.equalsIgnoreCase("error")){
					// A missing code reads as -1. Cancel calls updateFirmWare with mode 0 and goes
					// back to ServerList, closing this screen; OK calls it with mode 1.
					if(intent.getIntExtra("code",-1)==6221){
						if (checkUpdateFlag)
						{
							// Cleared before the dialog is built so that repeated error broadcasts
							// do not stack dialogs.
							checkUpdateFlag=false;
							AlertDialog.Builder builder = new AlertDialog.Builder(InitialStart.this);
							builder.setTitle(R.string.CONFIRMATION)
									.setMessage(R.string.fw_update_can_not_roll_back)
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
				
										@Override
										public void onClick(DialogInterface dialog, int which) {
				
											cgi_ctrl.updateFirmWare(mUpdateCurrentAdmVersion,0);
											dialog.dismiss();
											Intent intent = new Intent();
											intent.setClass(InitialStart.this, ServerList.class);
											intent.putExtra("from_launcher", true);
											intent.putExtra("gcm", false);
											intent.putExtra("type_app", TypeApp.APP_AIMASTER);
											intent.putExtra("class", "as.arc.aicontrol.MainActivity");
											intent.putExtra("mInitialTargetClass", InitialStart.class);
											startActivity(intent);
											finish();
										}
									}).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener(){
				
										@Override
										public void onClick(DialogInterface dialog, int which) {
											cgi_ctrl.updateFirmWare(mUpdateCurrentAdmVersion,1);
											dialog.dismiss();		
				
										}
									});
							AlertDialog d = builder.create();
							d.show();
						}
						
					}
				}
			}		
		};
		registerLocalReceiver(receiver, mfilter);
		
		IntentFilter filter = new IntentFilter("dialog_action");
		mReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getStringExtra("action");
				if(action.equalsIgnoreCase("goInitial")){
					cgi_ctrl.goGetInitialSID(server_ip.getText().toString()+"/"+"initial", loading);
				}
				if(action.equalsIgnoreCase("getDisksInfo")){
					cgi_ctrl.goGetInitialDiskList("http://"+server_ip.getText().toString(), false);
				}
				if(action.equalsIgnoreCase("download_firmware")){
					// Repeats the steps of startUpdateFW(false) inline.
					cgi_ctrl.setCheckInitialized(false);
					actionBar.setHomeButtonEnabled(false);
					actionBar.setDisplayHomeAsUpEnabled(false);
					layout_start.setVisibility(View.GONE);
					layout_prepare.setVisibility(View.VISIBLE);	
					cgi_ctrl.updateFirmWare(mUpdateCurrentAdmVersion,2);
					final Runnable run = new Runnable(){
						@Override
						public void run() {
							bar_complete.setVisibility(View.VISIBLE);
							bar_preparing.setVisibility(View.GONE);
							bar_status_text.setVisibility(View.GONE);
							bar_downloading.setVisibility(View.VISIBLE);
							bar_download_status.setVisibility(View.VISIBLE);
						}	
					};
					handler.postDelayed(run, 3000);
				}
				if(action.equalsIgnoreCase("retry")){		
					final Runnable run = new Runnable(){
						@Override
						public void run() {
							cgi_ctrl.goGetInitialSID(server_ip.getText().toString()+"/"+"initial", loading);	
						}		
					};
					handler.postDelayed(run, 1000);
					
				}
				
			}			
		};
		registerLocalReceiver(mReceiver, filter);
	}
	
	private void registerLocalReceiver(BroadcastReceiver r, IntentFilter f){
		// Registered the same way as on the sign-in screen: not exported from Android 13,
		// permission-guarded before that.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			this.registerReceiver(r, f, Context.RECEIVER_NOT_EXPORTED);
		}
		else{
			this.registerReceiver(r, f, Tools.LOCAL_BROADCAST, null);
		}
	}
}
