/*
 * Shows a screen of service switches (Windows, Mac, NFS, FTP, WebDAV and SSL WebDAV, web server
 * and SSL web server, MySQL, SSH, rsync) and keeps them in step with a server through AsyncTask
 * subclasses. At startup it reads the system version. A major OS version of 2 or more sets
 * is2Version, after which one getControlAsyncTask reads every switch and each click sends one
 * setControlAsyncTask carrying the service's tabType. Below that version a chain of per-service
 * get tasks reads the switches, each starting the next from its onPostExecute, and each caches
 * that service's other settings in fields that the matching set task sends back when its switch is
 * clicked. One shared ProgressDialog reference, loading, covers reads and writes and is dismissed
 * by whichever callback ends the work or fails; every task handle lives in a field so a newer
 * request cancels an older one and onDestroy can cancel them all.
 */
package as.arc.aicontrol.fun.services;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ToggleButton;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.utils.AlertDialogManager;
import as.arc.aicontrol.utils.Define.actErrorType;
import as.arc.aicontrol.utils.Define.actType;
import as.arc.aicontrol.utils.Define.tabType;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import com.velveza.library.login.User;
import com.velveza.library.login.WebServer;

import helpers.Helper_CGI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as an Activity: it overrides only the lifecycle, menu and key hooks below, and all network
 * work goes through the inner task classes, whose result handlers run on the UI thread and update
 * the toggles and cached fields.
 */
public class ServicesActivity extends Helper_CGI {
	
	private static final String TAG = ServicesActivity.class.getSimpleName();
	
	/**
	 * Application object cast from getApplicationContext() in init(); its only use here is to hand
	 * out the shared Tools instance.
	 */
	private Global global;
	/**
	 * Shows every message and error in the task result handlers and performs the HTTP post in
	 * setControlAsyncTask; it stays null until init() runs, so init() must come before any task
	 * starts.
	 */
	private Tools tools;
	AlertDialogManager dialog;
	/**
	 * Single progress dialog reference shared by all tasks. Each show() replaces the reference, so
	 * a later dismiss() acts on the most recently shown dialog; the read paths leave it open
	 * between steps and close it only at their end or on the first failure.
	 */
	ProgressDialog loading;
	/**
	 * Task handles: each request creates a fresh instance, since an AsyncTask can execute only
	 * once, after cancelling the previous one if it has not finished, so the stale task's
	 * onPostExecute never runs. clearAllTask() walks every one of these fields.
	 */
	getVersionAsyncTask getVersionTask;
	
	getControlAsyncTask getControlTask;
	setControlAsyncTask setControlTask;
	
	getWindowAsyncTask getWindowTask;
	setWindowAsyncTask setWindowTask;
	
	getMacAsyncTask getMacTask;
	setMacAsyncTask setMacTask;
	
	getNFSAsyncTask getNFSTask;
	setNFSAsyncTask setNFSTask;
	
	getFTPAsyncTask getFTPTask;
	setFTPAsyncTask setFTPTask;
	
	getWDAVAsyncTask getWDAVTask;
	setWDAVAsyncTask setWDAVTask;
	setSSLWDAVAsyncTask setSSLWDAVTask;
	
	getWebAsyncTask getWebTask;
	setWebAsyncTask setWebTask;
	setSSLWebAsyncTask setSSLWebTask;
	
	getMySQLAsyncTask getMySQLTask;
	setMySQLAsyncTask setMySQLTask;
	
	getSSHAsyncTask getSSHTask;
	setSSHAsyncTask setSSHTask;
	
	getRsyncAsyncTask getRsyncTask;
	setRsyncAsyncTask setRsyncTask;
	
	ToggleButton tBtnWindow;
	ToggleButton tBtnMac;
	ToggleButton tBtnNFS;
	ToggleButton tBtnFTP;
	ToggleButton tBtnWDAV;
	ToggleButton tBtnSSLWDAV;
	ToggleButton tBtnWeb;
	ToggleButton tBtnSSLWeb;
	ToggleButton tBtnMySQL;
	ToggleButton tBtnSSH;
	ToggleButton tBtnRsync;
	
	/**
	 * Windows settings cached by getWindowAsyncTask and sent back unchanged by the Windows click,
	 * so toggling changes only the enable flag; they stay null until that read succeeds, and a
	 * click before then passes null.
	 */
	String enable_ad;
	String workgroup;
	String wins_server;
	String local_master;
	String only_ntlmv2;
	
	/**
	 * Mac settings cached by getMacAsyncTask and resent with the Mac switch state on each legacy
	 * click; null until that read succeeds.
	 */
	String advertise_afp;
	String server_name;
	String enable_tm;
	String tm_share;
	
	/**
	 * FTP settings cached by getFTPAsyncTask; port holds the FTP port only, since MySQL's port is
	 * kept apart in mysql_port.
	 */
	String anonymous;
	String unicode;
	String port;
	
	/**
	 * The two enable values record what was read; the WebDAV clicks send the current switch states
	 * instead, and take only the ports and the anonymous flag from these fields.
	 */
	String webdav_enable;
	String webdav_port;
	String webdav_ssl_enable;
	String webdav_ssl_port;
	String webdav_anonymous_enable;
	
	/**
	 * Web server settings cached by getWebAsyncTask; the two web clicks send the switch states in
	 * place of http_enable and https_enable and reuse the ports, register_globals and
	 * userdir_enable from here.
	 */
	String http_enable;
	String http_port;
	String register_globals;
	String https_enable;
	String https_port;
	String userdir_enable;
	
	/**
	 * MySQL settings cached by getMySQLAsyncTask and resent with the MySQL switch state.
	 */
	String mysql_port;
	String remote_access;
	
	/**
	 * SSH settings cached by getSSHAsyncTask; ssh_port and sftp_enable are resent by the SSH
	 * click.
	 */
	String ssh_port;
	String sftp_enable;
	String error_code;
	
	/**
	 * Rsync settings cached by getRsyncAsyncTask and resent by the rsync click.
	 */
	String server_port;
	String transmit_via_ssh;
	
	/**
	 * Chooses the protocol for every read and every click. It starts false and only
	 * getVersionAsyncTask's result changes it, so clicks and refreshes made before that result
	 * arrives take the per-service path.
	 */
	boolean is2Version = false;
	
	/**
	 * Order matters: init() sets tools before any task can use it, findViews() must follow
	 * setContentView() so the toggles exist, and setListeners() needs those toggles before
	 * setDatas() starts the first read.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		setContentView(R.layout.activity_services);
		setTitle(getString(R.string.SERVICES));
		findViews();
		setListeners();
		setDatas();
	}
	
	/**
	 * Adds the single refresh item, handled in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.menu_refresh, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The up item finishes the activity and the refresh item reloads all switches; every item,
	 * handled or not, is still passed to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			goHome(null);
			break;
		case R.id.menu_refresh:
			goRefresh(null);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Back finishes the activity through goHome(). The method returns false for every key, back
	 * included, and never calls the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if( keyCode == KeyEvent.KEYCODE_BACK){
			goHome(null);
		}
		return result;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Tasks are cancelled before the dialog is dismissed; a cancelled AsyncTask gets onCancelled
	 * instead of onPostExecute, so no result handler touches the views of the destroyed activity
	 * afterwards.
	 */
	@Override
	protected void onDestroy() {
		clearAllTask();
		if(loading != null){
			loading.dismiss();
		}
		super.onDestroy();
	}
	/**
	 * Starts the first load. The dialog shown here stays up through the version check and
	 * whichever read path follows it, and is dismissed by the last read or by the first failure.
	 */
	private void setDatas() {
		loading = ProgressDialog.show(this, "", getString(R.string.LOADING), true);
		if(getVersionTask != null && getVersionTask.getStatus() != AsyncTask.Status.FINISHED){
			getVersionTask.cancel(true);
		}
		getVersionTask = new getVersionAsyncTask(this);
		getVersionTask.execute();
	}
	
	/**
	 * Cancels each of the 23 task handles that exists and has not finished; cancel(true) also lets
	 * the worker thread be interrupted. Null, finished or already cancelled handles are skipped,
	 * and the fields keep their references.
	 */
	private void clearAllTask(){
		if(getWindowTask != null && getWindowTask.getStatus() != AsyncTask.Status.FINISHED){
			getWindowTask.cancel(true);
		}
		if(setWindowTask != null && setWindowTask.getStatus() != AsyncTask.Status.FINISHED){
			setWindowTask.cancel(true);
		}
		
		if(getMacTask != null && getMacTask.getStatus() != AsyncTask.Status.FINISHED){
			getMacTask.cancel(true);
		}
		if(setMacTask != null && setMacTask.getStatus() != AsyncTask.Status.FINISHED){
			setMacTask.cancel(true);
		}
		
		if(getNFSTask != null && getNFSTask.getStatus() != AsyncTask.Status.FINISHED){
			getNFSTask.cancel(true);
		}
		if(setNFSTask != null && setNFSTask.getStatus() != AsyncTask.Status.FINISHED){
			setNFSTask.cancel(true);
		}
		
		if(getFTPTask != null && getFTPTask.getStatus() != AsyncTask.Status.FINISHED){
			getFTPTask.cancel(true);
		}
		if(setFTPTask != null && setFTPTask.getStatus() != AsyncTask.Status.FINISHED){
			setFTPTask.cancel(true);
		}
		
		if(getWDAVTask != null && getWDAVTask.getStatus() != AsyncTask.Status.FINISHED){
			getWDAVTask.cancel(true);
		}
		if(setWDAVTask != null && setWDAVTask.getStatus() != AsyncTask.Status.FINISHED){
			setWDAVTask.cancel(true);
		}
		if(setSSLWDAVTask != null && setSSLWDAVTask.getStatus() != AsyncTask.Status.FINISHED){
			setSSLWDAVTask.cancel(true);
		}
		
		if(getWebTask != null && getWebTask.getStatus() != AsyncTask.Status.FINISHED){
			getWebTask.cancel(true);
		}
		if(setWebTask != null && setWebTask.getStatus() != AsyncTask.Status.FINISHED){
			setWebTask.cancel(true);
		}
		if(setSSLWebTask != null && setSSLWebTask.getStatus() != AsyncTask.Status.FINISHED){
			setSSLWebTask.cancel(true);
		}
		
		if(getMySQLTask != null && getMySQLTask.getStatus() != AsyncTask.Status.FINISHED){
			getMySQLTask.cancel(true);
		}
		if(setMySQLTask != null && setMySQLTask.getStatus() != AsyncTask.Status.FINISHED){
			setMySQLTask.cancel(true);
		}
		
		if(getSSHTask != null && getSSHTask.getStatus() != AsyncTask.Status.FINISHED){
			getSSHTask.cancel(true);
		}
		if(setSSHTask != null && setSSHTask.getStatus() != AsyncTask.Status.FINISHED){
			setSSHTask.cancel(true);
		}
		
		if(getRsyncTask != null && getRsyncTask.getStatus() != AsyncTask.Status.FINISHED){
			getRsyncTask.cancel(true);
		}
		if(setRsyncTask != null && setRsyncTask.getStatus() != AsyncTask.Status.FINISHED){
			setRsyncTask.cancel(true);
		}
		
		if(getVersionTask != null && getVersionTask.getStatus() != AsyncTask.Status.FINISHED){
			getVersionTask.cancel(true);
		}
		
		if(getControlTask != null && getControlTask.getStatus() != AsyncTask.Status.FINISHED){
			getControlTask.cancel(true);
		}
		if(setControlTask != null && setControlTask.getStatus() != AsyncTask.Status.FINISHED){
			setControlTask.cancel(true);
		}
		
	}
	/**
	 * Must run before any task starts: tools comes from the Global application object, and the
	 * cast succeeds only when the app's Application class is Global.
	 */
	private void init() {
		global = (Global) getApplicationContext();
		tools = global.getTools();
	}
	
	/**
	 * Row click handlers take a View so they can be bound as onClick callbacks. Each forwards to
	 * its toggle's performClick(), which flips the checked state and then runs the listener from
	 * setListeners(), just as a tap on the toggle would.
	 */
	public void clickWindow(View view){
		tBtnWindow.performClick();
	}
	public void clickMac(View view){
		tBtnMac.performClick();
	}
	public void clickNfs(View view){
		tBtnNFS.performClick();
	}
	public void clickFtp(View view){
		tBtnFTP.performClick();
	}
	public void clickWDav(View view){
		tBtnWDAV.performClick();
	}
	public void clickSSLWDav(View view){
		tBtnSSLWDAV.performClick();
	}
	public void clickWeb(View view){
		tBtnWeb.performClick();
	}
	public void clickSSLWeb(View view){
		tBtnSSLWeb.performClick();
	}
	public void clickMySql(View view){
		tBtnMySQL.performClick();
	}
	public void clickSSH(View view){
		tBtnSSH.performClick();
	}
	public void clickRsync(View view){
		tBtnRsync.performClick();
	}
	
	/**
	 * The casts rely on these ids naming ToggleButton views in activity_services; findViewById
	 * only finds them after setContentView(), so this runs after it.
	 */
	private void findViews() {
		tBtnWindow = (ToggleButton)findViewById(R.id.tBtnWindow);
		tBtnMac = (ToggleButton)findViewById(R.id.tBtnMac);
		tBtnNFS = (ToggleButton)findViewById(R.id.tBtnNFS);
		tBtnFTP = (ToggleButton)findViewById(R.id.tBtnFTP);
		tBtnWDAV = (ToggleButton)findViewById(R.id.tBtnWDAV);
		tBtnSSLWDAV = (ToggleButton)findViewById(R.id.tBtnSSLWDAV);
		tBtnWeb = (ToggleButton)findViewById(R.id.tBtnWeb);
		tBtnSSLWeb = (ToggleButton)findViewById(R.id.tBtnSSLWeb);
		tBtnMySQL = (ToggleButton)findViewById(R.id.tBtnMySQL);
		tBtnSSH = (ToggleButton)findViewById(R.id.tBtnSSH);
		tBtnRsync = (ToggleButton)findViewById(R.id.tBtnRsync);
	}
	
	/**
	 * Used by the up item and the back key; any running tasks are cancelled afterwards in
	 * onDestroy().
	 */
	public void goHome(View v) {
		finish();
	}
	
	/**
	 * Reuses the path chosen at startup from is2Version instead of asking for the version again:
	 * one getControlAsyncTask, or the head of the per-service chain starting with Windows, under a
	 * new loading dialog.
	 */
	public void goRefresh(View v) {
		loading = ProgressDialog.show(this, "", getString(R.string.LOADING), true);
		if(is2Version){
			if(getControlTask != null && getControlTask.getStatus() != AsyncTask.Status.FINISHED){
				getControlTask.cancel(true);
			}
			getControlTask = new getControlAsyncTask(this);
			getControlTask.execute();
		}else{
			if(getWindowTask != null && getWindowTask.getStatus() != AsyncTask.Status.FINISHED){
				getWindowTask.cancel(true);
			}
			getWindowTask = new getWindowAsyncTask(this);
			getWindowTask.execute();
		}
		
	}
	
	/**
	 * Each switch gets a click listener, not a checked-change listener, so the setChecked() calls
	 * made while loading values never send requests. By the time onClick runs the toggle has
	 * already flipped, so isChecked() is the state the user wants.
	 */
	private void setListeners() {
		tBtnWindow.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Newer protocol: only the service's tabType is passed, and setControlAsyncTask
				// reads the enable value from the toggle itself. All switches share the one
				// setControlTask handle, so clicking a second switch before the first request
				// returns cancels the first task and its result is not shown.
				if(is2Version){
					if(setControlTask != null && setControlTask.getStatus() != AsyncTask.Status.FINISHED){
						setControlTask.cancel(true);
					}
					setControlTask = new setControlAsyncTask(ServicesActivity.this);
					setControlTask.execute(tabType.windows);
				}else{
					if(setWindowTask != null && setWindowTask.getStatus() != AsyncTask.Status.FINISHED){
						setWindowTask.cancel(true);
					}
					setWindowTask = new setWindowAsyncTask(ServicesActivity.this);
					// Older protocol: the new state goes as "true" or "false", followed by the
					// Windows settings cached by getWindowAsyncTask, in this fixed order.
					setWindowTask.execute(tBtnWindow.isChecked() ? "true" : "false", enable_ad, workgroup, wins_server, local_master, only_ntlmv2);
				}
			}
		}); 
		tBtnMac.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(is2Version){
					if(setControlTask != null && setControlTask.getStatus() != AsyncTask.Status.FINISHED){
						setControlTask.cancel(true);
					}
					setControlTask = new setControlAsyncTask(ServicesActivity.this);
					setControlTask.execute(tabType.mac);
				}else{
					if(setMacTask != null && setMacTask.getStatus() != AsyncTask.Status.FINISHED){
						setMacTask.cancel(true);
					}
					setMacTask = new setMacAsyncTask(ServicesActivity.this);
					// Same pattern for Mac: the new state as "true"/"false", then the four Mac
					// settings cached by getMacAsyncTask.
					setMacTask.execute(tBtnMac.isChecked() ? "true" : "false", advertise_afp, server_name, enable_tm, tm_share);
				}
			}
		}); 
		tBtnNFS.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(is2Version){
					if(setControlTask != null && setControlTask.getStatus() != AsyncTask.Status.FINISHED){
						setControlTask.cancel(true);
					}
					setControlTask = new setControlAsyncTask(ServicesActivity.this);
					setControlTask.execute(tabType.nfs);
				}else{
					if(setNFSTask != null && setNFSTask.getStatus() != AsyncTask.Status.FINISHED){
						setNFSTask.cancel(true);
					}
					setNFSTask = new setNFSAsyncTask(ServicesActivity.this);
					// NFS sends only the new state, since its read caches no other NFS setting.
					setNFSTask.execute(tBtnNFS.isChecked() ? "true" : "false");
				}
			}
		}); 
		tBtnFTP.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(is2Version){
					if(setControlTask != null && setControlTask.getStatus() != AsyncTask.Status.FINISHED){
						setControlTask.cancel(true);
					}
					setControlTask = new setControlAsyncTask(ServicesActivity.this);
					setControlTask.execute(tabType.ftp);
				}else{
					if(setFTPTask != null && setFTPTask.getStatus() != AsyncTask.Status.FINISHED){
						setFTPTask.cancel(true);
					}
					setFTPTask = new setFTPAsyncTask(ServicesActivity.this);
					// FTP state followed by its cached anonymous, unicode and port values.
					setFTPTask.execute(tBtnFTP.isChecked() ? "true" : "false", anonymous, unicode, port);
				}
			}
		}); 
		tBtnWDAV.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(is2Version){
					if(setControlTask != null && setControlTask.getStatus() != AsyncTask.Status.FINISHED){
						setControlTask.cancel(true);
					}
					setControlTask = new setControlAsyncTask(ServicesActivity.this);
					setControlTask.execute(tabType.webdav);
				}else{
					if(setWDAVTask != null && setWDAVTask.getStatus() != AsyncTask.Status.FINISHED){
						setWDAVTask.cancel(true);
					}
					setWDAVTask = new setWDAVAsyncTask(ServicesActivity.this);
					// The SSL WebDAV switch's state is sent along as "1" or "0" so that toggling
					// plain WebDAV keeps SSL as shown; the two enable flags use different
					// spellings.
					setWDAVTask.execute(tBtnWDAV.isChecked() ? "true" : "false", webdav_port, tBtnSSLWDAV.isChecked() ? "1" : "0", webdav_ssl_port, webdav_anonymous_enable);
				}
			}
		});
		tBtnSSLWDAV.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(is2Version){
					if(setControlTask != null && setControlTask.getStatus() != AsyncTask.Status.FINISHED){
						setControlTask.cancel(true);
					}
					setControlTask = new setControlAsyncTask(ServicesActivity.this);
					setControlTask.execute(tabType.webdav_ssl);
				}else{
					if(setSSLWDAVTask != null && setSSLWDAVTask.getStatus() != AsyncTask.Status.FINISHED){
						setSSLWDAVTask.cancel(true);
					}
					setSSLWDAVTask = new setSSLWDAVAsyncTask(ServicesActivity.this);
					// The SSL switch state is sent first. The plain WebDAV enable flag comes from
					// tBtnWDAV, both ports from the values cached by getWDAVAsyncTask.
					setSSLWDAVTask.execute(tBtnSSLWDAV.isChecked() ? "true" : "false", tBtnWDAV.isChecked() ? "1" : "0", webdav_port, webdav_ssl_port, webdav_anonymous_enable);
				}
			}
		});
		tBtnWeb.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(is2Version){
					if(setControlTask != null && setControlTask.getStatus() != AsyncTask.Status.FINISHED){
						setControlTask.cancel(true);
					}
					setControlTask = new setControlAsyncTask(ServicesActivity.this);
					setControlTask.execute(tabType.webserver);
				}else{
					if(setWebTask != null && setWebTask.getStatus() != AsyncTask.Status.FINISHED){
						setWebTask.cancel(true);
					}
					setWebTask = new setWebAsyncTask(ServicesActivity.this);
					// Like the WebDAV click: the HTTPS switch state goes as "1"/"0" next to the
					// cached ports and options, so toggling plain HTTP keeps HTTPS as shown.
					setWebTask.execute(tBtnWeb.isChecked() ? "true" : "false", http_port, register_globals, tBtnSSLWeb.isChecked() ? "1" : "0", https_port, userdir_enable);
				}
			}
		});
		tBtnSSLWeb.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(is2Version){
					if(setControlTask != null && setControlTask.getStatus() != AsyncTask.Status.FINISHED){
						setControlTask.cancel(true);
					}
					setControlTask = new setControlAsyncTask(ServicesActivity.this);
					setControlTask.execute(tabType.webserver_ssl);
				}else{
					if(setSSLWebTask != null && setSSLWebTask.getStatus() != AsyncTask.Status.FINISHED){
						setSSLWebTask.cancel(true);
					}
					setSSLWebTask = new setSSLWebAsyncTask(ServicesActivity.this);
					// The HTTPS switch state is sent first. The plain HTTP enable flag comes from
					// tBtnWeb, the ports from the values cached by getWebAsyncTask.
					setSSLWebTask.execute(tBtnSSLWeb.isChecked() ? "true" : "false", tBtnWeb.isChecked() ? "1" : "0", http_port, register_globals, https_port, userdir_enable);
				}
			}
		});
		tBtnMySQL.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(is2Version){
					if(setControlTask != null && setControlTask.getStatus() != AsyncTask.Status.FINISHED){
						setControlTask.cancel(true);
					}
					setControlTask = new setControlAsyncTask(ServicesActivity.this);
					setControlTask.execute(tabType.mysql);
				}else{
					if(setMySQLTask != null && setMySQLTask.getStatus() != AsyncTask.Status.FINISHED){
						setMySQLTask.cancel(true);
					}
					setMySQLTask = new setMySQLAsyncTask(ServicesActivity.this);
					// MySQL state with its cached port and remote access flag.
					setMySQLTask.execute(tBtnMySQL.isChecked() ? "true" : "false", mysql_port, remote_access);
				}
			}
		});
		tBtnSSH.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(is2Version){
					if(setControlTask != null && setControlTask.getStatus() != AsyncTask.Status.FINISHED){
						setControlTask.cancel(true);
					}
					setControlTask = new setControlAsyncTask(ServicesActivity.this);
					setControlTask.execute(tabType.terminal);
				}else{
					if(setSSHTask != null && setSSHTask.getStatus() != AsyncTask.Status.FINISHED){
						setSSHTask.cancel(true);
					}
					setSSHTask = new setSSHAsyncTask(ServicesActivity.this);
					// SSH state with its cached port and SFTP flag.
					setSSHTask.execute(tBtnSSH.isChecked() ? "true" : "false", ssh_port, sftp_enable);
				}
			}
		});
		tBtnRsync.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(is2Version){
					if(setControlTask != null && setControlTask.getStatus() != AsyncTask.Status.FINISHED){
						setControlTask.cancel(true);
					}
					setControlTask = new setControlAsyncTask(ServicesActivity.this);
					setControlTask.execute(tabType.rsync);
				}else{
					if(setRsyncTask != null && setRsyncTask.getStatus() != AsyncTask.Status.FINISHED){
						setRsyncTask.cancel(true);
					}
					setRsyncTask = new setRsyncAsyncTask(ServicesActivity.this);
					// Rsync state with its cached server port and SSH transport flag.
					setRsyncTask.execute(tBtnRsync.isChecked() ? "true" : "false", server_port, transmit_via_ssh);
				}
					
			}
		});
		
	}
	/**
	 * Sends one enable or disable for a single service under the newer protocol; the tabType
	 * passed to execute() picks both the endpoint and the tab value. Unlike the other tasks it
	 * builds and posts the request itself in doInBackground.
	 */
	private class setControlAsyncTask extends AsyncTask<tabType, Integer, String> {
		/**
		 * Set in doInBackground and read in onPostExecute; true only when a non-null response
		 * other than "network-error" came back.
		 */
		boolean getOk = false;
		setControlAsyncTask(Context ct){
		}
		@Override
		protected void onPreExecute() {
			// Shows its own dialog and replaces the shared loading reference; onPostExecute
			// dismisses it on every path.
			loading = ProgressDialog.show(ServicesActivity.this, "", getString(R.string.LOADING), true);
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(tabType ... params) {
			Log.i(TAG, "setControlAsyncTask");
			String uriAPI = "";
			Map<String, String> valueMap = new HashMap<String, String>();
			
			tabType type = params[0];
			// Windows, Mac, NFS, FTP, MySQL, terminal and rsync go to aicontrol.cgi with act=set;
			// the two WebDAV and two web server tabs go to http.cgi with act=simply_set. Each case
			// sends enable "1" when its toggle is checked and "0" otherwise: tabType.ftp with the
			// FTP switch on posts act=set, tab=ftp, enable=1.
			switch (type) {
			case windows:
				uriAPI = WebServer.getIpUrl()+"/portal/apis/services/aicontrol.cgi";
				valueMap.put("act", actType.set.name());
				valueMap.put("tab", tabType.windows.name());
				if(tBtnWindow.isChecked()){
					valueMap.put("enable", "1");
				}else{
					valueMap.put("enable", "0");
				}
				break;
			case mac:
				uriAPI = WebServer.getIpUrl()+"/portal/apis/services/aicontrol.cgi";
				valueMap.put("act", actType.set.name());
				valueMap.put("tab", tabType.mac.name());
				if(tBtnMac.isChecked()){
					valueMap.put("enable", "1");
				}else{
					valueMap.put("enable", "0");
				}
				break;
			case nfs:
				uriAPI = WebServer.getIpUrl()+"/portal/apis/services/aicontrol.cgi";
				valueMap.put("act", actType.set.name());
				valueMap.put("tab", tabType.nfs.name());
				if(tBtnNFS.isChecked()){
					valueMap.put("enable", "1");
				}else{
					valueMap.put("enable", "0");
				}
				break;
			case ftp:
				uriAPI = WebServer.getIpUrl()+"/portal/apis/services/aicontrol.cgi";
				valueMap.put("act", actType.set.name());
				valueMap.put("tab", tabType.ftp.name());
				if(tBtnFTP.isChecked()){
					valueMap.put("enable", "1");
				}else{
					valueMap.put("enable", "0");
				}
				break;
				
			case webdav:
				uriAPI = WebServer.getIpUrl()+"/portal/apis/services/http.cgi";
				valueMap.put("act", actType.simply_set.name());
				valueMap.put("tab", tabType.webdav.name());
				if(tBtnWDAV.isChecked()){
					valueMap.put("enable", "1");
				}else{
					valueMap.put("enable", "0");
				}
				break;
			case webdav_ssl:
				uriAPI = WebServer.getIpUrl()+"/portal/apis/services/http.cgi";
				valueMap.put("act", actType.simply_set.name());
				valueMap.put("tab", tabType.webdav_ssl.name());
				if(tBtnSSLWDAV.isChecked()){
					valueMap.put("enable", "1");
				}else{
					valueMap.put("enable", "0");
				}
				break;
				
			case webserver:
				uriAPI = WebServer.getIpUrl()+"/portal/apis/services/http.cgi";
				valueMap.put("act", actType.simply_set.name());
				valueMap.put("tab", tabType.webserver.name());
				if(tBtnWeb.isChecked()){
					valueMap.put("enable", "1");
				}else{
					valueMap.put("enable", "0");
				}
				break;
			case webserver_ssl:
				uriAPI = WebServer.getIpUrl()+"/portal/apis/services/http.cgi";
				valueMap.put("act", actType.simply_set.name());
				valueMap.put("tab", tabType.webserver_ssl.name());
				if(tBtnSSLWeb.isChecked()){
					valueMap.put("enable", "1");
				}else{
					valueMap.put("enable", "0");
				}
				break;
			case mysql:
				uriAPI = WebServer.getIpUrl()+"/portal/apis/services/aicontrol.cgi";
				valueMap.put("act", actType.set.name());
				valueMap.put("tab", tabType.mysql.name());
				if(tBtnMySQL.isChecked()){
					valueMap.put("enable", "1");
				}else{
					valueMap.put("enable", "0");
				}
				break;
			case terminal:
				uriAPI = WebServer.getIpUrl()+"/portal/apis/services/aicontrol.cgi";
				valueMap.put("act", actType.set.name());
				valueMap.put("tab", tabType.terminal.name());
				if(tBtnSSH.isChecked()){
					valueMap.put("enable", "1");
				}else{
					valueMap.put("enable", "0");
				}
				break;
			case rsync:
				uriAPI = WebServer.getIpUrl()+"/portal/apis/services/aicontrol.cgi";
				valueMap.put("act", actType.set.name());
				valueMap.put("tab", tabType.rsync.name());
				if(tBtnRsync.isChecked()){
					valueMap.put("enable", "1");
				}else{
					valueMap.put("enable", "0");
				}
				break;
				
				
			// Any other tabType leaves uriAPI empty and the map without act, tab or enable; the
			// post below still runs, carrying only the session id.
			default:
				break;
			}
			Log.d(TAG, "uriAPI:"+uriAPI);
			// The logged-in user's session id goes with every request, whatever the tab.
			valueMap.put("sid", User.sid);
			String result = null;
			try {
				// Outcomes: "network-error" in any case becomes the localized network error text
				// with getOk false; null stays null with getOk false, which onPostExecute shows as
				// a timeout; any other string sets getOk true and is parsed as JSON later. An
				// exception's message becomes the result.
				result = tools.sendPostDataToInternet(ServicesActivity.this, uriAPI, valueMap);
				if(result != null){
					if (result.equalsIgnoreCase("network-error")){
						this.getOk = false;
						result = getResources().getString(R.string.NETWORK_ERROR);
						return result;
					}else{
						this.getOk = true;
					}
				}else{
					this.getOk = false;
				}
			} catch (Exception e) {
				Log.e(TAG,"Exception:"+e.getMessage());
				this.getOk = false;
				result = e.getMessage();
				e.printStackTrace();
			}
			Log.i(TAG,"result:"+result);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			loading.dismiss();
			Log.i(TAG, "getOk:"+getOk);
			if(getOk){
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:"+jObject.getString("success"));
					String success = jObject.getString("success");
					if(success.equalsIgnoreCase("true")){
						loading.dismiss();
					}else{
						loading.dismiss();
						tools.showErrorMsgInfo(actErrorType.set_aicontrol, jObject);
					}
				} catch (JSONException e) {
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}	
			}else{
				loading.dismiss();
				if(result != null){
					tools.showInfo(result, false);
				}else{
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				}
			}
		}
	}
	/**
	 * Reads every switch from one response under the newer protocol. It shows no dialog of its own
	 * and dismisses the one left open by setDatas() or goRefresh().
	 */
	private class getControlAsyncTask extends getControl{

		getControlAsyncTask(Context ct) {
			super(ct);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:"+getOk);
			if(getOk){
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:"+jObject.getString("success"));
					String success = jObject.getString("success");
					if(success.equalsIgnoreCase("true")){
						
						// Each service's state is the value under its tabType name, and only "0"
						// unchecks: {"success":"true","windows":"1","mac":"0",...} turns Windows
						// on and Mac off. getString throws when a key is missing, so a reply
						// without "ftp" leaves FTP and every later switch unchanged and shows the
						// parser message.
						String windows = jObject.getString(tabType.windows.name());
						if(windows.equals("0")){
							tBtnWindow.setChecked(false);
						}else{
							tBtnWindow.setChecked(true);
						}
						
						String mac = jObject.getString(tabType.mac.name());
						if(mac.equals("0")){
							tBtnMac.setChecked(false);
						}else{
							tBtnMac.setChecked(true);
						}
						
						String nfs = jObject.getString(tabType.nfs.name());
						if(nfs.equals("0")){
							tBtnNFS.setChecked(false);
						}else{
							tBtnNFS.setChecked(true);
						}
						
						String ftp = jObject.getString(tabType.ftp.name());
						if(ftp.equals("0")){
							tBtnFTP.setChecked(false);
						}else{
							tBtnFTP.setChecked(true);
						}
						
						String webdav = jObject.getString(tabType.webdav.name());
						if(webdav.equals("0")){
							tBtnWDAV.setChecked(false);
						}else{
							tBtnWDAV.setChecked(true);
						}
						String webdavssl = jObject.getString(tabType.webdav_ssl.name());
						if(webdavssl.equals("0")){
							tBtnSSLWDAV.setChecked(false);
						}else{
							tBtnSSLWDAV.setChecked(true);
						}
						
						String webServer = jObject.getString(tabType.webserver.name());
						if(webServer.equals("0")){
							tBtnWeb.setChecked(false);
						}else{
							tBtnWeb.setChecked(true);
						}
						String webServerSSL = jObject.getString(tabType.webserver_ssl.name());
						if(webServerSSL.equals("0")){
							tBtnSSLWeb.setChecked(false);
						}else{
							tBtnSSLWeb.setChecked(true);
						}
						
						String mysql = jObject.getString(tabType.mysql.name());
						if(mysql.equals("0")){
							tBtnMySQL.setChecked(false);
						}else{
							tBtnMySQL.setChecked(true);
						}
						
						String terminal = jObject.getString(tabType.terminal.name());
						if(terminal.equals("0")){
							tBtnSSH.setChecked(false);
						}else{
							tBtnSSH.setChecked(true);
						}
						
						String rsync = jObject.getString(tabType.rsync.name());
						if(rsync.equals("0")){
							tBtnRsync.setChecked(false);
						}else{
							tBtnRsync.setChecked(true);
						}
						// Dismissed only after every switch has been set, so the dialog covers the
						// whole update.
						loading.dismiss();
					}else{
						loading.dismiss();
						tools.showErrorMsgInfo(actErrorType.get_aicontrol, jObject);
					}
				} catch (JSONException e) {
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}	
			}else{
				loading.dismiss();
				if(result != null){
					tools.showInfo(result, false);
				}else{
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				}
			}
		}
	}
	/**
	 * First read at startup: on success it decides is2Version and starts the matching read path,
	 * leaving the dialog open for that path to close. On any failure it closes the dialog and
	 * nothing else is loaded.
	 */
	private class getVersionAsyncTask extends getVersion{

		getVersionAsyncTask(Context ct) {
			super(ct);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:"+getOk);
			if(getOk){
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:"+jObject.getString("success"));
					String success = jObject.getString("success");
					if(success.equalsIgnoreCase("true")){
						// Major OS version decides which API is used
						String os = jObject.getString("os");
						Log.i(TAG, "os:"+os);
						if(os.length() != 0){
							// Only the text before the first dot counts: "2.1.3" gives "2", which
							// parses to 2 and sets is2Version; "1.5" gives 1 and leaves it
							// unchanged; "10.0" gives 10 and sets it. An empty os, or one with no
							// dot, leaves the flag unchanged, and a prefix like "v2" makes
							// parseInt throw, which sets it false.
							int findex = os.indexOf('.');
							if(findex != -1){
								String check = os.substring(0, findex);
								try{
									if(Integer.parseInt(check) >= 2 ){
										is2Version = true;
									}
								}catch(Exception e){
									is2Version = false;
								}
							}
						}
						
						// The chosen path starts here; goRefresh() makes the same choice again
						// from the stored flag.
						if(is2Version){
							if(getControlTask != null && getControlTask.getStatus() != AsyncTask.Status.FINISHED){
								getControlTask.cancel(true);
							}
							getControlTask = new getControlAsyncTask(ServicesActivity.this);
							getControlTask.execute();
						}else{
							if(getWindowTask != null && getWindowTask.getStatus() != AsyncTask.Status.FINISHED){
								getWindowTask.cancel(true);
							}
							getWindowTask = new getWindowAsyncTask(ServicesActivity.this);
							getWindowTask.execute();
						}
						
					}else{
						loading.dismiss();
						tools.showErrorMsgInfo(actErrorType.get_sys_info, jObject);
					}
				} catch (JSONException e) {
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}	
			}else{
				loading.dismiss();
				if(result != null){
					tools.showInfo(result, false);
				}else{
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				}
			}
		}
	}
	/**
	 * The legacy write tasks, this one and each set task below, share one shape: onPreExecute
	 * shows an "applying" dialog that replaces the shared reference, and onPostExecute dismisses
	 * it at once, stays silent on success and otherwise shows the server's error, the parser
	 * message, the raw result or the timeout text.
	 */
	private class setRsyncAsyncTask extends setRsync {

		setRsyncAsyncTask(Context ct) {
			super(ct);
		}
		@Override
		protected void onPreExecute() {
			loading = ProgressDialog.show(ServicesActivity.this, "", getString(R.string.APPLYING), true);
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {
			loading.dismiss();
			Log.i(TAG, "getOk:"+getOk);
			if(getOk){
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:"+jObject.getString("success"));
					String success = jObject.getString("success");
					if(!success.equalsIgnoreCase("true")){
						tools.showErrorMsgInfo(actErrorType.set_rsync_server, jObject);
					}	
				} catch (JSONException e) {
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}	
			}else{
				if(result != null){
					tools.showInfo(result, false);
				}else{
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				}
			}
		}
	}
	/**
	 * Last link of the legacy read chain begun by getWindowAsyncTask; it dismisses the shared
	 * dialog first thing, on every outcome, since no further read follows.
	 */
	private class getRsyncAsyncTask extends getRsync{

		getRsyncAsyncTask(Context ct) {
			super(ct);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {
			loading.dismiss();
			Log.i(TAG, "getOk:"+getOk);
			if(getOk){
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:"+jObject.getString("success"));
					String success = jObject.getString("success");
					if(success.equalsIgnoreCase("true")){
						Log.i(TAG, "enable:"+jObject.getString("rsync_enable"));
						String enable = jObject.getString("rsync_enable");
						// Rsync reports its state differently from the other services: only the
						// exact string "FALSE" unchecks the switch, and any other value, "0"
						// included, checks it.
						if(enable.equals("FALSE")){
							tBtnRsync.setChecked(false);
						}else{
							tBtnRsync.setChecked(true);
						}
						
						// Cached for setRsyncAsyncTask, which sends them back with the new switch
						// state.
						server_port = jObject.getString("server_port");
						transmit_via_ssh = jObject.getString("transmit_via_ssh");
						
					}else{
						loading.dismiss();
						tools.showErrorMsgInfo(actErrorType.get_rsync_server, jObject);
					}
				} catch (JSONException e) {
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}	
			}else{
				loading.dismiss();
				if(result != null){
					tools.showInfo(result, false);
				}else{
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				}
			}
		}
	}
	/**
	 * Started by the SSH switch on the older protocol; a failed reply is passed on with
	 * actErrorType.set_ssh.
	 */
	private class setSSHAsyncTask extends setSSH {

		setSSHAsyncTask(Context ct) {
			super(ct);
		}
		@Override
		protected void onPreExecute() {
			loading = ProgressDialog.show(ServicesActivity.this, "", getString(R.string.APPLYING), true);
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {
			loading.dismiss();
			Log.i(TAG, "getOk:"+getOk);
			if(getOk){
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:"+jObject.getString("success"));
					String success = jObject.getString("success");
					if(!success.equalsIgnoreCase("true")){
						tools.showErrorMsgInfo(actErrorType.set_ssh, jObject);
					}	
				} catch (JSONException e) {
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}	
			}else{
				if(result != null){
					tools.showInfo(result, false);
				}else{
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				}
			}
		}
	}
	/**
	 * Eighth link of the legacy read chain: it sets the SSH switch, caches port and SFTP flag,
	 * then starts the rsync read. On failure it dismisses the dialog and the rsync switch is not
	 * read.
	 */
	private class getSSHAsyncTask extends getSSH{

		getSSHAsyncTask(Context ct) {
			super(ct);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:"+getOk);
			if(getOk){
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:"+jObject.getString("success"));
					String success = jObject.getString("success");
					if(success.equalsIgnoreCase("true")){
						Log.i(TAG, "enable:"+jObject.getString("ssh_enable"));
						String enable = jObject.getString("ssh_enable");
						if(enable.equals("0")){
							tBtnSSH.setChecked(false);
						}else{
							tBtnSSH.setChecked(true);
						}
						
						ssh_port = jObject.getString("ssh_port");
						sftp_enable = jObject.getString("sftp_enable");
						error_code = jObject.getString("error_code");
						
						// The same cancel-then-recreate step as everywhere else, so repeated
						// refreshes never leave two rsync reads running at once.
						if(getRsyncTask != null && getRsyncTask.getStatus() != AsyncTask.Status.FINISHED){
							getRsyncTask.cancel(true);
						}
						getRsyncTask = new getRsyncAsyncTask(ServicesActivity.this);
						getRsyncTask.execute();
						
					}else{
						loading.dismiss();
						tools.showErrorMsgInfo(actErrorType.get_ssh, jObject);
					}
				} catch (JSONException e) {
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}	
			}else{
				loading.dismiss();
				if(result != null){
					tools.showInfo(result, false);
				}else{
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				}
			}
		}
	}
	/**
	 * Started by the MySQL switch on the older protocol; a failed reply is passed on with
	 * actErrorType.set_mysql.
	 */
	private class setMySQLAsyncTask extends setMySQL {

		setMySQLAsyncTask(Context ct) {
			super(ct);
		}
		@Override
		protected void onPreExecute() {
			loading = ProgressDialog.show(ServicesActivity.this, "", getString(R.string.APPLYING), true);
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {
			loading.dismiss();
			Log.i(TAG, "getOk:"+getOk);
			if(getOk){
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:"+jObject.getString("success"));
					String success = jObject.getString("success");
					if(!success.equalsIgnoreCase("true")){
						tools.showErrorMsgInfo(actErrorType.set_mysql, jObject);
					}	
				} catch (JSONException e) {
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}	
			}else{
				if(result != null){
					tools.showInfo(result, false);
				}else{
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				}
			}
		}
	}
	/**
	 * Seventh link: it sets the MySQL switch, caches port and remote access, then starts the SSH
	 * read, keeping the dialog open.
	 */
	private class getMySQLAsyncTask extends getMySQL{

		getMySQLAsyncTask(Context ct) {
			super(ct);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:"+getOk);
			if(getOk){
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:"+jObject.getString("success"));
					String success = jObject.getString("success");
					if(success.equalsIgnoreCase("true")){
						Log.i(TAG, "enable:"+jObject.getString("enable"));
						String enable = jObject.getString("enable");
						if(enable.equals("0")){
							tBtnMySQL.setChecked(false);
						}else{
							tBtnMySQL.setChecked(true);
						}
						
						// MySQL reports its port under the plain key "port", the same key the FTP
						// read uses, so it is kept in the separate mysql_port field and not in
						// port.
						mysql_port = jObject.getString("port");
						remote_access = jObject.getString("remote_access");
						
						if(getSSHTask != null && getSSHTask.getStatus() != AsyncTask.Status.FINISHED){
							getSSHTask.cancel(true);
						}
						getSSHTask = new getSSHAsyncTask(ServicesActivity.this);
						getSSHTask.execute();
					}else{
						loading.dismiss();
						tools.showErrorMsgInfo(actErrorType.get_mysql, jObject);
					}
				} catch (JSONException e) {
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}	
			}else{
				loading.dismiss();
				if(result != null){
					tools.showInfo(result, false);
				}else{
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				}
			}
		}
	}
	/**
	 * Started by the HTTPS switch; failures are reported with set_web_server, the same type as the
	 * plain web server switch.
	 */
	private class setSSLWebAsyncTask extends setSSLWeb {

		setSSLWebAsyncTask(Context ct) {
			super(ct);
		}
		@Override
		protected void onPreExecute() {
			loading = ProgressDialog.show(ServicesActivity.this, "", getString(R.string.APPLYING), true);
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {
			loading.dismiss();
			Log.i(TAG, "getOk:"+getOk);
			if(getOk){
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:"+jObject.getString("success"));
					String success = jObject.getString("success");
					if(!success.equalsIgnoreCase("true")){
						tools.showErrorMsgInfo(actErrorType.set_web_server, jObject);
					}	
				} catch (JSONException e) {
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}	
			}else{
				if(result != null){
					tools.showInfo(result, false);
				}else{
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				}
			}
		}
	}
	/**
	 * Started by the plain web server switch on the older protocol.
	 */
	private class setWebAsyncTask extends setWeb {

		setWebAsyncTask(Context ct) {
			super(ct);
		}
		@Override
		protected void onPreExecute() {
			loading = ProgressDialog.show(ServicesActivity.this, "", getString(R.string.APPLYING), true);
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {
			loading.dismiss();
			Log.i(TAG, "getOk:"+getOk);
			if(getOk){
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:"+jObject.getString("success"));
					String success = jObject.getString("success");
					if(!success.equalsIgnoreCase("true")){
						tools.showErrorMsgInfo(actErrorType.set_web_server, jObject);
					}	
				} catch (JSONException e) {
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}	
			}else{
				if(result != null){
					tools.showInfo(result, false);
				}else{
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				}
			}
		}
	}
	/**
	 * Sixth link: it fills both web switches from one reply, caches ports and options, then starts
	 * the MySQL read.
	 */
	private class getWebAsyncTask extends getWeb{

		getWebAsyncTask(Context ct) {
			super(ct);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:"+getOk);
			if(getOk){
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:"+jObject.getString("success"));
					String success = jObject.getString("success");
					if(success.equalsIgnoreCase("true")){
						Log.i(TAG, "enable:"+jObject.getString("http_enable"));
						// As with the other reads, "0" means off and any other value on;
						// http_enable drives the web switch and https_enable the SSL web switch.
						http_enable = jObject.getString("http_enable");
						if(http_enable.equals("0")){
							tBtnWeb.setChecked(false);
						}else{
							tBtnWeb.setChecked(true);
						}
						http_port = jObject.getString("http_port");
						register_globals = jObject.getString("register_globals");
						
						https_enable = jObject.getString("https_enable");
						if(https_enable.equals("0")){
							tBtnSSLWeb.setChecked(false);
						}else{
							tBtnSSLWeb.setChecked(true);
						}
						
						https_port = jObject.getString("https_port");
						userdir_enable = jObject.getString("userdir_enable");
						
						
						if(getMySQLTask != null && getMySQLTask.getStatus() != AsyncTask.Status.FINISHED){
							getMySQLTask.cancel(true);
						}
						getMySQLTask = new getMySQLAsyncTask(ServicesActivity.this);
						getMySQLTask.execute();
					}else{
						loading.dismiss();
						tools.showErrorMsgInfo(actErrorType.get_web_server, jObject);
					}
				} catch (JSONException e) {
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}	
			}else{
				loading.dismiss();
				if(result != null){
					tools.showInfo(result, false);
				}else{
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				}
			}
		}
	}
	/**
	 * Started by the SSL WebDAV switch; failures are reported with set_web_dav, the same type as
	 * the plain WebDAV switch.
	 */
	private class setSSLWDAVAsyncTask extends setSSL {

		setSSLWDAVAsyncTask(Context ct) {
			super(ct);
		}
		@Override
		protected void onPreExecute() {
			loading = ProgressDialog.show(ServicesActivity.this, "", getString(R.string.APPLYING), true);
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {
			loading.dismiss();
			Log.i(TAG, "getOk:"+getOk);
			if(getOk){
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:"+jObject.getString("success"));
					String success = jObject.getString("success");
					if(!success.equalsIgnoreCase("true")){
						tools.showErrorMsgInfo(actErrorType.set_web_dav, jObject);
					}	
				} catch (JSONException e) {
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}	
			}else{
				if(result != null){
					tools.showInfo(result, false);
				}else{
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				}
			}
		}
	}
	/**
	 * Started by the plain WebDAV switch on the older protocol.
	 */
	private class setWDAVAsyncTask extends setWDAV {

		setWDAVAsyncTask(Context ct) {
			super(ct);
		}
		@Override
		protected void onPreExecute() {
			loading = ProgressDialog.show(ServicesActivity.this, "", getString(R.string.APPLYING), true);
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {
			loading.dismiss();
			Log.i(TAG, "getOk:"+getOk);
			if(getOk){
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:"+jObject.getString("success"));
					String success = jObject.getString("success");
					if(!success.equalsIgnoreCase("true")){
						tools.showErrorMsgInfo(actErrorType.set_web_dav, jObject);
					}	
				} catch (JSONException e) {
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}	
			}else{
				if(result != null){
					tools.showInfo(result, false);
				}else{
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				}
			}
		}
	}
	/**
	 * Fifth link: it fills both WebDAV switches from one reply, caches ports and the anonymous
	 * flag, then starts the web server read.
	 */
	private class getWDAVAsyncTask extends getWDAV{

		getWDAVAsyncTask(Context ct) {
			super(ct);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:"+getOk);
			if(getOk){
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:"+jObject.getString("success"));
					String success = jObject.getString("success");
					if(success.equalsIgnoreCase("true")){
						Log.i(TAG, "enable:"+jObject.getString("webdav_enable"));
						webdav_enable = jObject.getString("webdav_enable");
						if(webdav_enable.equals("0")){
							tBtnWDAV.setChecked(false);
						}else{
							tBtnWDAV.setChecked(true);
						}
						
						webdav_port = jObject.getString("webdav_port");
						
						webdav_ssl_enable = jObject.getString("webdav_ssl_enable");
						if(webdav_ssl_enable.equals("0")){
							tBtnSSLWDAV.setChecked(false);
						}else{
							tBtnSSLWDAV.setChecked(true);
						}
						
						webdav_ssl_port = jObject.getString("webdav_ssl_port");
						webdav_anonymous_enable = jObject.getString("webdav_anonymous_enable");
						
						
						if(getWebTask != null && getWebTask.getStatus() != AsyncTask.Status.FINISHED){
							getWebTask.cancel(true);
						}
						getWebTask = new getWebAsyncTask(ServicesActivity.this);
						getWebTask.execute();
					}else{
						loading.dismiss();
						tools.showErrorMsgInfo(actErrorType.get_web_dav, jObject);
					}
				} catch (JSONException e) {
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}	
			}else{
				loading.dismiss();
				if(result != null){
					tools.showInfo(result, false);
				}else{
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				}
			}
		}
	}
	/**
	 * Started by the FTP switch on the older protocol; failures are reported with set_ftp.
	 */
	private class setFTPAsyncTask extends setFTP {

		setFTPAsyncTask(Context ct) {
			super(ct);
		}
		@Override
		protected void onPreExecute() {
			loading = ProgressDialog.show(ServicesActivity.this, "", getString(R.string.APPLYING), true);
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {
			loading.dismiss();
			Log.i(TAG, "getOk:"+getOk);
			if(getOk){
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:"+jObject.getString("success"));
					String success = jObject.getString("success");
					if(!success.equalsIgnoreCase("true")){
						tools.showErrorMsgInfo(actErrorType.set_ftp, jObject);
					}	
				} catch (JSONException e) {
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}	
			}else{
				if(result != null){
					tools.showInfo(result, false);
				}else{
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				}
			}
		}
	}
	/**
	 * Fourth link: it sets the FTP switch, caches anonymous, unicode and port, then starts the
	 * WebDAV read.
	 */
	private class getFTPAsyncTask extends getFTP{

		getFTPAsyncTask(Context ct) {
			super(ct);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:"+getOk);
			if(getOk){
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:"+jObject.getString("success"));
					String success = jObject.getString("success");
					if(success.equalsIgnoreCase("true")){
						Log.i(TAG, "enable:"+jObject.getString("enable"));
						String enable = jObject.getString("enable");
						if(enable.equals("0")){
							tBtnFTP.setChecked(false);
						}else{
							tBtnFTP.setChecked(true);
						}
						
						// Kept for the FTP click, which sends them back in this same order after
						// the new state.
						anonymous = jObject.getString("anonymous");
						unicode = jObject.getString("unicode");
						port = jObject.getString("port");
						
						if(getWDAVTask != null && getWDAVTask.getStatus() != AsyncTask.Status.FINISHED){
							getWDAVTask.cancel(true);
						}
						getWDAVTask = new getWDAVAsyncTask(ServicesActivity.this);
						getWDAVTask.execute();
					}else{
						loading.dismiss();
						tools.showErrorMsgInfo(actErrorType.get_ftp, jObject);
					}
				} catch (JSONException e) {
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}	
			}else{
				loading.dismiss();
				if(result != null){
					tools.showInfo(result, false);
				}else{
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				}
			}
		}
	}
	/**
	 * Started by the NFS switch on the older protocol; failures are reported with set_nfs.
	 */
	private class setNFSAsyncTask extends setNFS {

		setNFSAsyncTask(Context ct) {
			super(ct);
		}
		@Override
		protected void onPreExecute() {
			loading = ProgressDialog.show(ServicesActivity.this, "", getString(R.string.APPLYING), true);
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {
			loading.dismiss();
			Log.i(TAG, "getOk:"+getOk);
			if(getOk){
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:"+jObject.getString("success"));
					String success = jObject.getString("success");
					if(!success.equalsIgnoreCase("true")){
						tools.showErrorMsgInfo(actErrorType.set_nfs, jObject);
					}	
				} catch (JSONException e) {
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}	
			}else{
				if(result != null){
					tools.showInfo(result, false);
				}else{
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				}
			}
		}
	}
	/**
	 * Third link: it sets the NFS switch and starts the FTP read; nothing else about NFS is
	 * cached.
	 */
	private class getNFSAsyncTask extends getNFS{

		getNFSAsyncTask(Context ct) {
			super(ct);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:"+getOk);
			if(getOk){
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:"+jObject.getString("success"));
					String success = jObject.getString("success");
					if(success.equalsIgnoreCase("true")){
						Log.i(TAG, "enable:"+jObject.getString("IsEnabled"));
						// NFS reports its state under "IsEnabled" rather than "enable"; as
						// elsewhere only "0" unchecks.
						String enable = jObject.getString("IsEnabled");
						if(enable.equals("0")){
							tBtnNFS.setChecked(false);
						}else{
							tBtnNFS.setChecked(true);
						}
						
						if(getFTPTask != null && getFTPTask.getStatus() != AsyncTask.Status.FINISHED){
							getFTPTask.cancel(true);
						}
						getFTPTask = new getFTPAsyncTask(ServicesActivity.this);
						getFTPTask.execute();
					}else{
						loading.dismiss();
						tools.showErrorMsgInfo(actErrorType.get_nfs, jObject);
					}
				} catch (JSONException e) {
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}	
			}else{
				loading.dismiss();
				if(result != null){
					tools.showInfo(result, false);
				}else{
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				}
			}
		}
	}
	/**
	 * Started by the Mac switch on the older protocol; failures are reported with set_mac.
	 */
	private class setMacAsyncTask extends setMac {

		setMacAsyncTask(Context ct) {
			super(ct);
		}
		@Override
		protected void onPreExecute() {
			loading = ProgressDialog.show(ServicesActivity.this, "", getString(R.string.APPLYING), true);
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {
			loading.dismiss();
			Log.i(TAG, "getOk:"+getOk);
			if(getOk){
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:"+jObject.getString("success"));
					String success = jObject.getString("success");
					if(!success.equalsIgnoreCase("true")){
						tools.showErrorMsgInfo(actErrorType.set_mac, jObject);
					}	
				} catch (JSONException e) {
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}	
			}else{
				if(result != null){
					tools.showInfo(result, false);
				}else{
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				}
			}
		}
	}
	/**
	 * Second link: it sets the Mac switch, caches the four Mac settings, then starts the NFS read.
	 */
	private class getMacAsyncTask extends getMac{

		getMacAsyncTask(Context ct) {
			super(ct);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:"+getOk);
			if(getOk){
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:"+jObject.getString("success"));
					String success = jObject.getString("success");
					if(success.equalsIgnoreCase("true")){
						Log.i(TAG, "enable:"+jObject.getString("enable"));
						String enable = jObject.getString("enable");
						if(enable.equals("0")){
							tBtnMac.setChecked(false);
						}else{
							tBtnMac.setChecked(true);
						}
						
						// Kept for the Mac click, which resends them after the new state so only
						// the enable flag changes.
						advertise_afp = jObject.getString("advertise_afp");
						server_name = jObject.getString("server_name");
						enable_tm = jObject.getString("enable_tm");
						tm_share = jObject.getString("tm_share");
						
						if(getNFSTask != null && getNFSTask.getStatus() != AsyncTask.Status.FINISHED){
							getNFSTask.cancel(true);
						}
						getNFSTask = new getNFSAsyncTask(ServicesActivity.this);
						getNFSTask.execute();
					}else{
						loading.dismiss();
						tools.showErrorMsgInfo(actErrorType.get_mac, jObject);
					}
				} catch (JSONException e) {
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}	
			}else{
				loading.dismiss();
				if(result != null){
					tools.showInfo(result, false);
				}else{
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				}
			}
		}
	}
	/**
	 * Started by the Windows switch on the older protocol; failures are reported with set_cifs.
	 */
	private class setWindowAsyncTask extends setWindow {

		setWindowAsyncTask(Context ct) {
			super(ct);
		}
		@Override
		protected void onPreExecute() {
			loading = ProgressDialog.show(ServicesActivity.this, "", getString(R.string.APPLYING), true);
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {
			loading.dismiss();
			Log.i(TAG, "getOk:"+getOk);
			if(getOk){
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:"+jObject.getString("success"));
					String success = jObject.getString("success");
					if(!success.equalsIgnoreCase("true")){
						tools.showErrorMsgInfo(actErrorType.set_cifs, jObject);
					}	
				} catch (JSONException e) {
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}	
			}else{
				if(result != null){
					tools.showInfo(result, false);
				}else{
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				}
			}
		}
	}
	/**
	 * Head of the legacy read chain. Each get task shows no dialog of its own and, on success,
	 * stores its settings and starts the next read (Windows, Mac, NFS, FTP, WebDAV, web, MySQL,
	 * SSH, rsync). Any failure dismisses the dialog and ends the chain, so later switches keep
	 * their state and their caches stay as they were, null on the first load.
	 */
	private class getWindowAsyncTask extends getWindow{

		getWindowAsyncTask(Context ct) {
			super(ct);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:"+getOk);
			if(getOk){
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:"+jObject.getString("success"));
					String success = jObject.getString("success");
					if(success.equalsIgnoreCase("true")){
						Log.i(TAG, "enable:"+jObject.getString("enable"));
						String enable = jObject.getString("enable");
						// Only "0" unchecks; "1" or any other string checks the switch.
						if(enable.equals("0")){
							tBtnWindow.setChecked(false);
						}else{
							tBtnWindow.setChecked(true);
						}
						
						enable_ad = jObject.getString("enable_ad");
						workgroup = jObject.getString("workgroup");
						local_master = jObject.getString("local_master");
						wins_server = jObject.getString("wins_server");
						only_ntlmv2 = jObject.getString("only_ntlmv2");
						
						// The dialog stays open here; the next read in the chain, and finally
						// getRsyncAsyncTask, takes care of dismissing it.
						if(getMacTask != null && getMacTask.getStatus() != AsyncTask.Status.FINISHED){
							getMacTask.cancel(true);
						}
						getMacTask = new getMacAsyncTask(ServicesActivity.this);
						getMacTask.execute();
						
					}else{
						loading.dismiss();
						tools.showErrorMsgInfo(actErrorType.get_cifs, jObject);
					}
				} catch (JSONException e) {
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}	
			}else{
				loading.dismiss();
				if(result != null){
					tools.showInfo(result, false);
				}else{
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				}
			}
		}
	}
}
