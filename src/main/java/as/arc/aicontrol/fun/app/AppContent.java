/*
 * Shows one App Central package's details and sends its install, remove and enable/disable
 * requests to appcentral.cgi, each as an AsyncTask that posts form data through tools. onCreate
 * runs init, findView and then getAppInfo, whose task fills the views and calls setActionLayout to
 * pick the bottom layout for the status code. A successful install starts getListSessionAsyncTask,
 * which repolls every 300 ms while the package's session entry is short of status 4. When the
 * entry is gone it hands over to checkStatusAsyncTask, which repolls every 1000 ms while a toggle
 * is unconfirmed and then reloads the info. The tasks share activity fields such as loading,
 * mEnable, forceMode, toggling and subTask, and queue their retries on one handler.
 */
package as.arc.aicontrol.fun.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import as.arc.aicontrol.BaseActivity;
import as.arc.aicontrol.Global;
import as.arc.aicontrol.item.app.AppItem;
import as.arc.aicontrol.utils.AlertDialogManager;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.Tools;
import as.arc.aicontrol.utils.UITool;
import as.arc.nasmaster.R;

import com.velveza.library.login.LoginTool;
import com.velveza.library.login.User;
import com.velveza.library.login.WebServer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import helpers.CGI_Controler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppContent extends BaseActivity {
	private static final String TAG = AppContent.class.getName();

	LinearLayout app_bottom_layout_normal;
	LinearLayout app_bottom_layout_installing;
	LinearLayout app_bottom_layout_notinstall;
	LinearLayout app_bottom_layout_update;

	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;
	private AppItem mItem;
	private Global global;
	private Tools tools;
	ProgressDialog loading;
	ImageView icon;
	TextView name;
	TextView version;
	ImageView delete, delete_disable;
	TextView developer, maintainer, size, category, description, update;
	TextView app_install;
	ProgressBar progressBar;
	ToggleButton enable;
	ImageLoader imageLoader;
	ScrollView scrollView;
	getAppInfoAsyncTask getAppTask;
	setSwitchAsyncTask switchTask;

	Handler handler;
	Runnable run;
	BroadcastReceiver mRegReceiver;
	private CGI_Controler cgi_ctrl;
	private AlertDialogManager dialogManager;

	/**
	 * These three are static, so every instance of this screen shares them and a newer instance's
	 * init overwrites them. Tasks that read them when they run, rather than copying them in a
	 * constructor, see the latest values.
	 */
	static String action;
	static String mId;
	static String mName;
	/**
	 * The enable state this screen expects. goToggleEnable flips it before sending the request,
	 * and most failure and cancel paths flip it back before reloading the info.
	 */
	boolean mEnable;
	int mIndex = 0;

	String mChanges;
	String mDeveloper;
	String mMaintainer;
	String mSize;
	String mCategory;
	String mDescription;
	/**
	 * Status code from the last successful info response. goInstall acts only when it is 2 or 3.
	 */
	int mStatus;
	String license = "false";
	/**
	 * While true, checkStatusAsyncTask compares the server's "enabled" value with the pre-toggle
	 * value it was given and keeps polling as long as they match.
	 */
	boolean toggling = false;
	/**
	 * When true, the next remove or switch request carries force=true. Both tasks clear it once
	 * the request has been sent.
	 */
	boolean forceMode;
	// The settings choice from AppRemoveInfo, sent with the next removal.
	String removeSettings;

	/**
	 * Comma-joined names from the items array of a failed switch response. On the next successful
	 * switch they are put in front of the package name given to checkStatusAsyncTask, and the
	 * field is emptied. Example: items ["a","b"] make "a,b", and a later success for "pkg" polls
	 * "a,b,pkg".
	 */
	String subTask = "";
	String appStatus = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: init creates handler and reads the extras that getAppInfo uses, and
		// findView binds the views that the info task writes into.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_central_content);
		init();
		findView();
		getAppInfo();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.menu_refresh, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) { // 点击的是哪一个
		// Refresh first drops a still-queued initial load through removeAllTask and then posts a
		// new one with its own loading dialog. Both branches still fall through to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home: // 返回鍵的id
			goBack(null);
			break;
		case R.id.menu_refresh:
			removeAllTask();
			getAppInfo();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		global.back_to_original = false;
		// The receiver is registered on the first onResume only and unregistered in onDestroy.
		if (mRegReceiver != null) {
			super.onResume();
			return;
		}
		// The local "register" broadcast carries an "action" extra. The receiver checks it against
		// three values, case-insensitively.
		IntentFilter regFilter = new IntentFilter("register");
		mRegReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getStringExtra("action");
				AlertDialogManager dialogManager = new AlertDialogManager(AppContent.this);
				if (action.equalsIgnoreCase("get_velveza_id")) {
					String id = intent.getStringExtra("id");

					// 兩種階段: 1.還未登入時,則會顯示註冊資訊; 2.登入後,則會顯示登出資訊
					// 檢查是否有登入狀態的password
					String pw = intent.getStringExtra("pw");
					// An empty "pw" extra means there is no signed-in session. The register dialog
					// is then shown, with the id line only when "id" is non-empty. Any other pw
					// shows the sign-out dialog instead.
					if (pw.equalsIgnoreCase("")) {

						if (id.equalsIgnoreCase("")) {
							dialogManager.showRegisterDialog(getString(R.string.REG_STATUS, getString(R.string.REG_STATUS_UNREGISTERED)));
						} else {
							dialogManager.showRegisterDialog("VELVEZA ID : " + id + "\n\n" + getString(R.string.REG_STATUS, getString(R.string.REG_STATUS_REGISTERED)) + "\n");
						}
					} else {
						dialogManager.showSignOutDialog(getString(R.string.REG_STATUS, getString(R.string.REG_STATUS_SIGN_IN)));
					}

				}
				// 使用者在註冊的Dialog選登出時, 將本端也登出
				if (action.equalsIgnoreCase("sign_out")) {
					// A sign-out chosen in the register dialog is passed on to cgi_ctrl, so the
					// local session is signed out as well.
					cgi_ctrl.signOut();
				}
				if (action.equalsIgnoreCase("sign_out_complete")) {
		            dialogManager.showSimpleAlertConfirmDialog(context, getString(R.string.CONFIRMATION), getString(R.string.REG_SIGN_OUT_COMPLETE));
					
				}

			}
		};
		// Registered through Tools.registerLocalReceiver with this activity as context. Because
		// mRegReceiver stays non-null afterwards, later resumes skip this block.
		Tools.registerLocalReceiver(this, mRegReceiver, regFilter);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The load from getAppInfo and the 300 ms and 1000 ms polls are all posted on handler.
		handler.removeCallbacksAndMessages(null);
		// Any exception from unregistering is swallowed, so super.onDestroy always runs.
		try {
			unregisterReceiver(mRegReceiver);
		} catch (Exception e) {
			e.getMessage();
		}
		super.onDestroy();
	}

	private void init() {
		// The application object is cast to Global. tools and imageLoader are shared through it,
		// not created here.
		global = (Global) getApplicationContext();
		tools = global.getTools();
		cgi_ctrl = new CGI_Controler(this);
		cgi_ctrl.initialSetting(this,null,loading);
		dialogManager = new AlertDialogManager(this);
		
		imageLoader = global.getImageLoader();
		handler = new Handler();
		setBitmapOptions();
		setAnimateFirstDisplayListener();

		// getExtras() must be non-null. The launcher has to supply action, name, id, enable, index
		// and title, and goInstall and goDelete later read "mItem" from the same extras.
		action = getIntent().getExtras().getString("action");
		mName = getIntent().getExtras().getString("name");
		mId = getIntent().getExtras().getString("id");
		mEnable = getIntent().getExtras().getBoolean("enable");
		mIndex = getIntent().getExtras().getInt("index");
		setTitle(getIntent().getExtras().getString("title"));
	}

	private void setBitmapOptions() {
		// The sizes are converted from dp to pixels, so the icon options scale with screen
		// density.
		options = UITool.setBitmapOptions(UITool.convertDpToPixel(90, this), UITool.convertDpToPixel(90, this), UITool.convertDpToPixel(20, this));
	}

	private void setAnimateFirstDisplayListener() {
		animateFirstListener = new UITool.AnimateFirstDisplayListener();
	}

	private void findView() {
		scrollView = (ScrollView) findViewById(R.id.app_scrollview);
		app_bottom_layout_normal = (LinearLayout) findViewById(R.id.app_bottom_layout_normal);
		app_bottom_layout_installing = (LinearLayout) findViewById(R.id.app_bottom_layout_installing);
		app_bottom_layout_notinstall = (LinearLayout) findViewById(R.id.app_bottom_layout_notinstall);
		app_bottom_layout_update = (LinearLayout) findViewById(R.id.app_bottom_layout_update);
		icon = (ImageView) findViewById(R.id.app_icon);
		name = (TextView) findViewById(R.id.app_name);
		version = (TextView) findViewById(R.id.app_version);
		enable = (ToggleButton) findViewById(R.id.app_toggle);

		delete = (ImageView) findViewById(R.id.app_delete);
		delete_disable = (ImageView) findViewById(R.id.app_delete_disable);
		app_install = (TextView) findViewById(R.id.app_install);

		progressBar = (ProgressBar) findViewById(R.id.app_progress);
		// The bar works in percent: setActionLayout and the session poll write 0–100 values into
		// it.
		progressBar.setMax(100);
		progressBar.setProgress(0);

		developer = (TextView) findViewById(R.id.app_content_developer);
		maintainer = (TextView) findViewById(R.id.app_content_maintainer);
		size = (TextView) findViewById(R.id.app_content_size);
		category = (TextView) findViewById(R.id.app_content_category);
		description = (TextView) findViewById(R.id.text_description);
		update = (TextView) findViewById(R.id.text_update);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack(null);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shared by the home button, the back key and a successful removal. Only the pending initial
	 * load runnable is dropped before finishing.
	 */
	public void goBack(View v) {
		removeAllTask();
		finish();
	}

	private void getAppInfo() {
		// getAppInfoAsyncTask's onPostExecute dismisses this dialog in each of its branches.
		loading = ProgressDialog.show(this, "", getString(R.string.LOADING), true);
		// The task is created inside the runnable, so removeAllTask can still stop it while the
		// post is queued. Each call replaces the run field, so only the newest load can be
		// removed.
		run = new Runnable() {
			@Override
			public void run() {
				new getAppInfoAsyncTask(mId, mName, action, mEnable).execute();
			}
		};
		handler.post(run);

	}

	private void setActionLayout(AppItem item) {
		// The status code decides which of the four bottom layouts show and how app_install reads.
		// For 3 and 4, the result depends on whether the screen was opened with action
		// "list-installed". A code outside 1–8 leaves the layouts as they are, but the progress
		// bar and toggle are still updated below.
		switch (item.getStatus()) {
		case 1: // install queue
			app_bottom_layout_update.setVisibility(View.GONE);
			app_bottom_layout_normal.setVisibility(View.GONE);
			app_bottom_layout_notinstall.setVisibility(View.VISIBLE);
			app_bottom_layout_installing.setVisibility(View.GONE);
			app_install.setText(R.string.APP_INSTALL_QUEUE);
			app_install.setBackground(getResources().getDrawable(R.drawable.rounded_layout_app_installed));
			app_install.setEnabled(false);
			break;
		case 2: // not installed
			app_bottom_layout_update.setVisibility(View.GONE);
			app_bottom_layout_normal.setVisibility(View.GONE);
			app_bottom_layout_notinstall.setVisibility(View.VISIBLE);
			app_bottom_layout_installing.setVisibility(View.GONE);
			app_install.setText(R.string.APP_INSTALL);
			app_install.setBackground(getResources().getDrawable(R.drawable.selector_app_install_action));
			app_install.setEnabled(true);

			break;
		case 3: // installed, update available
			// From the installed list both the normal and update layouts show and app_install is
			// not relabelled. Otherwise the same layouts show and the button reads as an update.
			if (action.equalsIgnoreCase("list-installed")) {
				app_bottom_layout_normal.setVisibility(View.VISIBLE);
				app_bottom_layout_update.setVisibility(View.VISIBLE);
				app_bottom_layout_notinstall.setVisibility(View.GONE);
				app_bottom_layout_installing.setVisibility(View.GONE);
			} else {
				app_bottom_layout_update.setVisibility(View.VISIBLE);
				app_bottom_layout_normal.setVisibility(View.VISIBLE);
				app_bottom_layout_notinstall.setVisibility(View.GONE);
				app_bottom_layout_installing.setVisibility(View.GONE);
				app_install.setText(R.string.APP_UPDATE);
				app_install.setBackground(getResources().getDrawable(R.drawable.selector_app_install_action));
				app_install.setEnabled(true);
			}

			break;
		case 4: // installed
			if (action.equalsIgnoreCase("list-installed")) {
				app_bottom_layout_update.setVisibility(View.GONE);
				app_bottom_layout_normal.setVisibility(View.VISIBLE);
				app_bottom_layout_notinstall.setVisibility(View.GONE);
				app_bottom_layout_installing.setVisibility(View.GONE);
			} else {
				app_bottom_layout_update.setVisibility(View.GONE);
				app_bottom_layout_normal.setVisibility(View.VISIBLE);
				app_bottom_layout_notinstall.setVisibility(View.GONE);
				app_bottom_layout_installing.setVisibility(View.GONE);
				app_install.setText(R.string.APP_INSTALLED);
				app_install.setBackground(getResources().getDrawable(R.drawable.rounded_layout_app_installed));
				app_install.setEnabled(false);
			}

			break;
		case 5: // downloading
			app_bottom_layout_update.setVisibility(View.GONE);
			app_bottom_layout_normal.setVisibility(View.GONE);
			app_bottom_layout_notinstall.setVisibility(View.VISIBLE);
			app_bottom_layout_installing.setVisibility(View.GONE);
			app_install.setText(R.string.APP_DOWNLOADING);
			app_install.setBackground(getResources().getDrawable(R.drawable.rounded_layout_app_installed));
			app_install.setEnabled(false);
			break;
		case 6: // installing
			app_bottom_layout_update.setVisibility(View.GONE);
			app_bottom_layout_normal.setVisibility(View.GONE);
			app_bottom_layout_notinstall.setVisibility(View.GONE);
			app_bottom_layout_installing.setVisibility(View.VISIBLE);

			break;
		// Status 7 shows the same installing layout as status 6.
		case 7:
			app_bottom_layout_update.setVisibility(View.GONE);
			app_bottom_layout_normal.setVisibility(View.GONE);
			app_bottom_layout_notinstall.setVisibility(View.GONE);
			app_bottom_layout_installing.setVisibility(View.VISIBLE);

			break;
		case 8: // uninstalling
			app_bottom_layout_update.setVisibility(View.GONE);
			app_bottom_layout_normal.setVisibility(View.GONE);
			app_bottom_layout_notinstall.setVisibility(View.VISIBLE);
			app_bottom_layout_installing.setVisibility(View.GONE);
			app_install.setText(R.string.APP_UNINSTALLING);
			app_install.setBackground(getResources().getDrawable(R.drawable.rounded_layout_app_installed));
			app_install.setEnabled(false);
			break;

		}
		// This runs for every status, including unmatched ones. For items built here with only
		// setStatus, progress and enable are whatever AppItem holds by default.
		progressBar.setMax(100);
		progressBar.setProgress(item.getProgress());
		enable.setChecked(item.isEnable());
	}

	private void setTypeFace(TextView textView, String type) {
		// Typeface.createFromAsset loads the font file from assets on each call, and the info task
		// calls this once for each of eight views.
		Typeface tf = Typeface.createFromAsset(getAssets(), type);
		textView.setTypeface(tf);
	}

	public void goInstall(View v) {

		// Only status 2 (not installed) and 3 (update available) start an install. Taps in any
		// other state do nothing.
		if (mStatus == 2 || mStatus == 3) {
			// The item sent on is the one from the launching intent, not one built from the info
			// response.
			mItem = (AppItem) getIntent().getExtras().getSerializable("mItem");
			
			// If this ADM version check passes, the install goes through the AppInstallInfo
			// screen, and its result arrives in onActivityResult with APP_INSTALL_INFO. Otherwise the
			// install request is sent directly.
			if (LoginTool.isValidAdmVersion("2.5.2.RDP1")) {
				Intent intent = new Intent(this, AppInstallInfo.class);
				intent.putExtra("mItem", mItem);
				// The next screen treats the request as an update exactly when the status is 3.
				intent.putExtra("isUpdate", mStatus == 3 ? true : false);
				// The request code must match the APP_INSTALL_INFO branch in onActivityResult.
				startActivityForResult(intent, Define.APP_INSTALL_INFO);
			} else {
				// The static flag on AppCentralActivity is set before every request that changes
				// the package.
				AppCentralActivity.resumeRefresh = true;
				AppItem app = new AppItem();
				// A status-6 item switches the screen to the installing layout before the request
				// returns.
				app.setStatus(6);
				setActionLayout(app);
				new goInstallAsyncTask(mId).execute();

			}

		}

	}

	public void goDelete(View v) {
		// As with goInstall, newer ADM asks through AppRemoveInfo first (result APP_REMOVE_INFO).
		if (LoginTool.isValidAdmVersion("2.5.2.RDP1")) {
			Intent intent = new Intent(this, AppRemoveInfo.class);
			intent.putExtra("mItem", getIntent().getExtras().getSerializable("mItem"));
			startActivityForResult(intent, Define.APP_REMOVE_INFO);
			return;
		}
		// The fallback path removes without a settings screen. forceMode keeps whatever value it
		// already has.
		AppCentralActivity.resumeRefresh = true;
		new goRemoveAsyncTask(mName).execute();
	}

	public void goToggleEnable(View v) {
		AppCentralActivity.resumeRefresh = true;
		// On success this dialog stays up through checkStatusAsyncTask until the following
		// getAppInfoAsyncTask dismisses it. Failure branches in setSwitchAsyncTask dismiss it
		// themselves, except where a dialog resends or cancels.
		loading = ProgressDialog.show(this, "", getString(R.string.APPLYING), true);
		// An unfinished earlier switch is cancelled. With AsyncTask, a cancelled task does not get
		// onPostExecute, so it cannot overwrite the newer result.
		if (switchTask != null) {
			if (switchTask.getStatus() != AsyncTask.Status.FINISHED) {
				switchTask.cancel(true);
			}
		}
		// The string is built before mEnable flips, so it is the new target. Example: mEnable
		// false sends "true", and mEnable becomes true.
		String enable = !mEnable + "";
		mEnable = !mEnable;
		switchTask = new setSwitchAsyncTask();
		switchTask.execute(new String[] { mName, enable });
	}

	private void removeAllTask() {
		// Only the latest getAppInfo runnable is removed. The anonymous 300 ms and 1000 ms poll
		// runnables stay queued until onDestroy clears the handler.
		handler.removeCallbacks(run);
	}

	public void showForceDeleteDialog(String msg, final String name) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.CONFIRMATION));
		builder.setMessage(getString(R.string.UNINSTAL_APP_CONFIRM, name, "\n\n" + msg + "\n"));
		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				// OK resends the removal with force=true. removeSettings is still added if it was
				// set earlier.
				forceMode = true;
				new goRemoveAsyncTask(name).execute();
			}
		});

		builder.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void showAgreeLicenseDialog(String msg, final String id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.CONFIRMATION));
		builder.setMessage(getString(R.string.APP_INSTALL_CONFIRM, "\n" + msg + "\n"));
		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				// The install is resent through the one-argument constructor, so no
				// change-settings value goes with it.
				license = "true";
				new goInstallAsyncTask(id).execute();
			}
		});

		builder.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Wraps sendPostDataToInternet. A null result or "network-error" becomes the localized
	 * NETWORK_ERROR text, and an exception becomes its message. The caller therefore gets either a
	 * response body or error text, and can only tell them apart by trying to parse JSON.
	 * checkStatusAsyncTask is the only caller here.
	 */
	public String cgi_result(String uriAPI, Map<String, String> valueMap) {
		String result;
		try {
			result = tools.sendPostDataToInternet(AppContent.this, uriAPI, valueMap);
			if (result != null) {
				if (result.equalsIgnoreCase("network-error")) {
					result = getResources().getString(R.string.NETWORK_ERROR);
				}
			} else {
				result = getResources().getString(R.string.NETWORK_ERROR);
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception:" + e.getMessage());
			result = e.getMessage();
			e.printStackTrace();
		}
		return result;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent or any result other than RESULT_OK is ignored, so backing out of the info
		// screens sends nothing.
		if (data != null) {
			if (resultCode == RESULT_OK) {
				// 強制移除
				if (requestCode == Define.APP_REMOVE_INFO) {

					// The settings string is kept on the activity and added by goRemoveAsyncTask
					// whenever it is non-null. This removal is always sent with force=true.
					removeSettings = data.getStringExtra("remove-settings-obj");
					forceMode = true;

					AppCentralActivity.resumeRefresh = true;
					new goRemoveAsyncTask(mName).execute();
				}
				// 正常安裝
				if (requestCode == Define.APP_INSTALL_INFO) {
					// The settings chosen on the install screen go into the request as
					// change-settings. The layout switches to installing before the request
					// returns.
					String mChangeSettings = data.getStringExtra("change_setting");
					AppCentralActivity.resumeRefresh = true;

					AppItem app = new AppItem();
					app.setStatus(6);
					setActionLayout(app);
					new goInstallAsyncTask(mId, mChangeSettings).execute();

				}
			}
		}

	}

	/**
	 * Posts act=install. On success the loading dialog is closed and session polling starts. On
	 * failure the raw response text decides the next step: a "license" array opens the license
	 * dialog, and an "Incorrect login status" message asks cgi_ctrl for the id and restores the
	 * not-installed layout.
	 */
	class goInstallAsyncTask extends AsyncTask<Void, Integer, String> {
		boolean getOk = false;
		String id;
		String mChangeSetting = "";

		public goInstallAsyncTask(String id) {
			this.id = id;
		}

		public goInstallAsyncTask(String id, String mChangeSetting) {
			this.id = id;
			this.mChangeSetting = mChangeSetting;
		}

		@Override
		protected void onPreExecute() {

			loading = ProgressDialog.show(AppContent.this, "", getString(R.string.LOADING), true);
			// Drops a queued initial load so it cannot run between this request and its result.
			removeAllTask();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			Log.i(TAG, "goInstallAsyncTask");

			String uriAPI = WebServer.getIpUrl() + "/portal/apis/appCentral/appcentral.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", "install");
			valueMap.put("sid", User.sid);
			valueMap.put("id", id);
			// Both agreement flags are always sent as "true". change-settings is added only for a
			// non-empty setting.
			valueMap.put("agreelicense", "true");
			valueMap.put("agreeinfo", "true");
			if (!mChangeSetting.equalsIgnoreCase("")) {
				valueMap.put("change-settings", mChangeSetting);
			}

			String result;
			license = "false";
			try {
				result = tools.sendPostDataToInternet(AppContent.this, uriAPI, valueMap);
				// Three outcomes are possible. null leaves getOk false with a null result, which
				// becomes TIMEOUT_INFO. "network-error" returns the NETWORK_ERROR text. Anything
				// else is treated as JSON in onPostExecute.
				if (result != null) {
					if (result.equalsIgnoreCase("network-error")) {
						getOk = false;
						result = getResources().getString(R.string.NETWORK_ERROR);
						return result;
					} else {
						getOk = true;
					}
				} else {
					getOk = false;
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception:" + e.getMessage());
				getOk = false;
				result = e.getMessage();
				e.printStackTrace();
			}
			Log.i(TAG, "result:" + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:" + getOk);

			if (getOk) {
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:" + jObject.getString("success"));
					String success = jObject.getString("success");
					if (success.equalsIgnoreCase("true")) {
						loading.dismiss();
						new getListSessionAsyncTask().execute();
					} else {
						loading.dismiss();
						// The check is a substring match on the raw response. Example: license
						// [{"name":"x","license":"MIT"}] becomes "1. x : MIT\n" in the dialog.
						if (result.contains("license")) {
							String jarray_items = "";
							JSONArray jarray = jObject.getJSONArray("license");
							if (jarray != null) {
								for (int i = 0; i < jarray.length(); i++) {
									JSONObject json = jarray.getJSONObject(i);
									jarray_items = jarray_items + (i + 1) + ". " + json.getString("name") + " : " + json.getString("license") + "\n";
								}
							}
							showAgreeLicenseDialog(jarray_items, id);
						} else if (result.contains("Incorrect login status")) {
							// Any other failure response only closes the loading dialog, with no
							// message.
							cgi_ctrl.getVelvezaId();
							AppItem app = new AppItem();
							app.setStatus(2);
							setActionLayout(app);
						}
					}
				} catch (JSONException e) {
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			} else {
				loading.dismiss();
				if (result != null) {
					tools.showInfo(result, false);
				} else {
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				}
			}

		}

	}

	/**
	 * Asks act=check-status for params[0], which may be a comma-joined list built from subTask.
	 * params[1] is the enabled value from before a toggle. For each returned item, onPostExecute
	 * either schedules another poll, updates the layout, or takes the final enable state. If a
	 * poll was scheduled or any item reached status 4, it then starts a fresh info load.
	 */
	class checkStatusAsyncTask extends AsyncTask<String, Integer, String> {
		boolean getOk = false;
		String appName;
		String previous_status = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			Log.i(TAG, "checkStatusAsyncTask");
			// package name
			String name = params[0];

			// Called without a second parameter, for example from the session poll,
			// previous_status stays at its initial value.
			if (toggling && params.length > 1) {
				previous_status = params[1];

			}

			String uriAPI = WebServer.getIpUrl() + "/portal/apis/appCentral/appcentral.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", "check-status");
			valueMap.put("sid", User.sid);
			valueMap.put("name", name);

			String result = cgi_result(uriAPI, valueMap);
			appName = name;
			Log.i(TAG, "result:" + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:" + getOk);

			if (result != null) {
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:" + jObject.getString("success"));
					String success = jObject.getString("success");
					if (success.equalsIgnoreCase("true")) {
						try {
							JSONArray jarray = jObject.getJSONArray("items");

							// Set when an item is still unchanged or has reached status 4. Either
							// way a new getAppInfoAsyncTask follows, so every unchanged poll also
							// reloads the info.
							boolean allChecked = false;
							for (int i = 0; i < jarray.length(); i++) {
								JSONObject item = jarray.getJSONObject(i);
								String enable = item.getString("enabled");
								int status = item.getInt("status");

								// state not changed yet: poll again in a second
								if (previous_status.equalsIgnoreCase(enable) && toggling) {
									Runnable run = new Runnable() {
										@Override
										public void run() {
											toggling = true;
											new checkStatusAsyncTask().execute(appName, previous_status);
										}
									};
									// Skipping the post once the activity is finishing keeps the
									// retry chain from outliving the screen.
									if (!isFinishing()) {
										handler.postDelayed(run, 1000);
									}
									allChecked = true;
									break;
								}

								// At status 4 the server's enabled value becomes mEnable, and the
								// reload below shows it. Any other status is drawn directly with
								// setActionLayout.
								if (status == 4) {
									allChecked = true;
									mEnable = Boolean.parseBoolean(enable);
								} else {
									AppItem app = new AppItem();
									app.setStatus(status);
									app.setEnable(Boolean.parseBoolean(enable));
									setActionLayout(app);
								}
							}
							if (allChecked) {
								if (getAppTask != null) {
									// A still-running info load is cancelled, so only the newest
									// load writes the views.
									if (getAppTask.getStatus() != Status.FINISHED) {
										getAppTask.cancel(true);
									}
								}
								getAppTask = new getAppInfoAsyncTask(mId, mName, action, mEnable);
								getAppTask.execute();
							}
						} catch (Exception e) {
							loading.dismiss();
							e.printStackTrace();
						}
					} else {
						loading.dismiss();
					}
				} catch (JSONException e) {
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			} else {
				loading.dismiss();
				tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
			}

		}

	}

	/**
	 * Posts act=remove with force set from forceMode and, when present, remove-settings-obj.
	 * Success closes the screen through goBack. error_code 6010 lists the response's items and
	 * offers the force-delete dialog. Any other failure response only dismisses the loading
	 * dialog.
	 */
	class goRemoveAsyncTask extends AsyncTask<Void, Integer, String> {
		boolean getOk = false;
		String name;

		public goRemoveAsyncTask(String name) {
			this.name = name;

		}

		@Override
		protected void onPreExecute() {

			loading = ProgressDialog.show(AppContent.this, "", getString(R.string.LOADING), true);
			removeAllTask();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			Log.i(TAG, "goRemoveAsyncTask");

			String uriAPI = WebServer.getIpUrl() + "/portal/apis/appCentral/appcentral.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", "remove");
			valueMap.put("sid", User.sid);
			valueMap.put("name", name);
			valueMap.put("force", forceMode + "");
			if (removeSettings != null) {
				valueMap.put("remove-settings-obj", removeSettings);
			}

			String result;
			try {
				result = tools.sendPostDataToInternet(AppContent.this, uriAPI, valueMap);
				// forceMode is cleared here after a completed send and again in onPostExecute, so
				// it is reset on every path, including an exception.
				forceMode = false;
				if (result != null) {
					if (result.equalsIgnoreCase("network-error")) {
						getOk = false;
						result = getResources().getString(R.string.NETWORK_ERROR);
						return result;
					} else {
						getOk = true;
					}
				} else {
					getOk = false;
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception:" + e.getMessage());
				getOk = false;
				result = e.getMessage();
				e.printStackTrace();
			}
			Log.i(TAG, "result:" + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:" + getOk);
			forceMode = false;

			if (getOk) {
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:" + jObject.getString("success"));
					if (jObject.getString("success").equalsIgnoreCase("true")) {
						loading.dismiss();
						goBack(null);
					} else {
						loading.dismiss();
						String jarray_items = "";

						if (jObject.getInt("error_code") == 6010) {
							JSONArray jarray = jObject.getJSONArray("items");
							if (jarray != null) {
								for (int i = 0; i < jarray.length(); i++) {
									// Example: items ["a","b"] give "1. a\n2. b\n" for the dialog
									// message.
									jarray_items = jarray_items + (i + 1) + ". " + jarray.getString(i) + "\n";
								}
							}
							showForceDeleteDialog(jarray_items, name);

						}

					}
				} catch (JSONException e) {
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			} else {
				loading.dismiss();
				if (result != null) {
					tools.showInfo(result, false);
				} else {
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				}
			}

		}
	}

	/**
	 * Polls act=list-session and looks for the entry whose package matches mName, ignoring case.
	 * Its progress goes to the bar. Below status 4 another poll is posted after 300 ms. At status
	 * 4 polling simply stops. When the list is empty or has no such entry, checkStatusAsyncTask
	 * takes over.
	 */
	private class getListSessionAsyncTask extends AsyncTask<Void, String, String> {
		boolean getOk = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String uriAPI = WebServer.getIpUrl() + "/portal/apis/appCentral/appcentral.cgi";
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", "list-session");
			valueMap.put("sid", User.sid);

			String result;
			try {
				result = tools.sendPostDataToInternet(AppContent.this, uriAPI, valueMap);
				if (result != null) {
					if (result.equalsIgnoreCase("network-error")) {
						getOk = false;
						result = getResources().getString(R.string.NETWORK_ERROR);
						return result;
					} else {
						getOk = true;
					}
				} else {
					getOk = false;
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception:" + e.getMessage());
				getOk = false;
				result = e.getMessage();
				e.printStackTrace();
			}
			Log.i(TAG, "result:" + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(TAG, "getOk:" + getOk);
			if (getOk) {
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:" + jObject.getString("success"));
					String success = jObject.getString("success");
					// The loading dialog is dismissed on every successful parse, before the
					// success flag is checked.
					loading.dismiss();
					if (success.equalsIgnoreCase("true")) {
						// While the user holds the scroll view, the response is dropped and the
						// session list is asked again in 300 ms.
						if (!scrollView.isPressed()) {
							JSONArray jArray = jObject.getJSONArray("items");
							JSONObject json;
							String pkg;
							int progress;
							boolean isExist = false;
							int status;
							for (int i = 0; i < jArray.length(); i++) {
								json = jArray.getJSONObject(i);
								pkg = json.getString("package");
								if (pkg.equalsIgnoreCase(mName)) {
									isExist = true;
									progress = json.getInt("progress");
									status = json.getInt("status");
									progressBar.setProgress(progress);
									if (status != 4) {
										Runnable updateProgress = new Runnable() {
											@Override
											public void run() {
												new getListSessionAsyncTask().execute();
											}
										};
										if (!isFinishing()) {
											handler.postDelayed(updateProgress, 300);
										}
										break;
									} else {
										break;
									}
								}
							}

							// session finished: check the final state
							if (jArray.length() == 0 || !isExist) {
								new checkStatusAsyncTask().execute(mName);
							}
						} else if (!isFinishing()) {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									new getListSessionAsyncTask().execute();
								}
							}, 300);
						}
					}
				} catch (JSONException e) {
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			} else {
				loading.dismiss();
				if (result != null) {
					tools.showInfo(result, false);
				} else {
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				}
			}

		}
	}

	/**
	 * id, name, action and enable are copied at construction, so later changes to the activity
	 * fields don't affect a task already made.
	 */
	private class getAppInfoAsyncTask extends AsyncTask<Void, String, String> {
		boolean getOk = false;
		String id;
		String action;
		String name;
		boolean enable;

		public getAppInfoAsyncTask(String id, String name, String action, boolean enable) {
			this.id = id;
			this.action = action;
			this.name = name;
			this.enable = enable;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String uriAPI = WebServer.getIpUrl() + "/portal/apis/appCentral/appcentral.cgi";
			Map<String, String> valueMap = new HashMap<String, String>();
			// For "list-installed" the installed info is looked up by name. Any other action asks
			// the server listing by id.
			valueMap.put("act", action.equalsIgnoreCase("list-installed") ? "info-installed" : "info-server");
			valueMap.put("sid", User.sid);
			if (action.equalsIgnoreCase("list-installed")) {
				valueMap.put("name", name);
			} else {
				valueMap.put("id", id);
			}

			String result;
			try {
				result = tools.sendPostDataToInternet(AppContent.this, uriAPI, valueMap);
				if (result != null) {
					if (result.equalsIgnoreCase("network-error")) {
						getOk = false;
						result = getResources().getString(R.string.NETWORK_ERROR);
						return result;
					} else {
						getOk = true;
					}
				} else {
					getOk = false;
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception:" + e.getMessage());
				getOk = false;
				result = e.getMessage();
				e.printStackTrace();
			}
			Log.i(TAG, "result:" + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(TAG, "getOk:" + getOk);
			if (getOk) {
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:" + jObject.getString("success"));
					// A press on the scroll view while the response arrives sends this into the
					// failure branch below, even when success is "true".
					if (jObject.getString("success").equalsIgnoreCase("true") && !scrollView.isPressed()) {
						mDeveloper = jObject.getString("developer");
						mMaintainer = jObject.getString("maintainer");
						mSize = jObject.getString("size");
						mCategory = jObject.getString("category");
						mDescription = jObject.getString("description");
						mChanges = jObject.getString("changes");

						AppItem app = new AppItem();
						app.setPkg(jObject.getString("package"));
						app.setVersion(jObject.getString("version"));
						// status and progress arrive as strings and are parsed with
						// Integer.parseInt.
						app.setStatus(Integer.parseInt(jObject.getString("status")));
						app.setProgress(Integer.parseInt(jObject.getString("progress")));
						// The toggle state comes from the constructor argument, not from the
						// response, so it shows what the caller passed, usually mEnable.
						app.setEnable(enable);
						app.setId(jObject.getString("id"));
						app.setIcon(jObject.getString("icon"));
						app.setName(jObject.getString("name"));

						// mStatus is updated only here, and goInstall reads it.
						mStatus = app.getStatus();

						developer.setText(getString(R.string.APP_DEVELOPER) + ": " + mDeveloper);
						maintainer.setText(getString(R.string.APP_MAINTAINER) + ": " + mMaintainer);
						// The size string is parsed as a float. tools splits it into a display
						// value and a unit label.
						size.setText(getString(R.string.APP_SIZE) + ": " + tools.getSizeValue(Float.parseFloat(mSize)) + " "
								+ tools.getSizeUnit(Float.parseFloat(mSize)));
						category.setText(getString(R.string.APP_CATEGORY) + ": " + mCategory);
						description.setText(getString(R.string.APP_DESCRIPTION) + ": " + "\n" + mDescription);
						update.setText(getString(R.string.APP_CHANGES) + ": " + "\n" + mChanges);

						version.setText(app.getVersion());
						AppContent.this.name.setText(app.getName());
						setTypeFace(developer, "fonts/roboto/Roboto-Regular.ttf");
						setTypeFace(maintainer, "fonts/roboto/Roboto-Regular.ttf");
						setTypeFace(category, "fonts/roboto/Roboto-Regular.ttf");
						setTypeFace(size, "fonts/roboto/Roboto-Regular.ttf");
						setTypeFace(AppContent.this.name, "fonts/roboto/Roboto-Light.ttf");
						setTypeFace(version, "fonts/roboto/Roboto-Light.ttf");
						setTypeFace(description, "fonts/roboto/Roboto-Light.ttf");

						setTypeFace(update, "fonts/roboto/Roboto-Light.ttf");

						String url;
						// An icon value containing "http" is used as is. Otherwise it is a path on
						// the server, for example "/icons/a.png" becomes WebServer.getIpUrl() +
						// "/icons/a.png".
						if (app.getIcon().contains("http")) {
							url = app.getIcon();
						} else {
							url = WebServer.getIpUrl() + app.getIcon();
						}

						imageLoader.displayImage(url, icon, options, animateFirstListener);

						setActionLayout(app);

						// A package that is already installing restarts session polling, so the
						// progress bar keeps moving after a reload.
						if (app.getStatus() == 6) {
							new getListSessionAsyncTask().execute();
						}
						loading.dismiss();
					} else {
						loading.dismiss();
						// error_code 5005 shows APP_NOT_EXIST and flags the list for refresh.
						// Every failure response closes this screen.
						if (jObject.getInt("error_code") == 5005) {
							tools.showInfo(getString(R.string.APP_NOT_EXIST), false);
							AppCentralActivity.resumeRefresh = true;
						} else {
							tools.showInfo(jObject.getString("error_msg"), false);
						}
						AppContent.this.finish();
					}
				} catch (JSONException e) {
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			} else {
				loading.dismiss();
				if (result != null) {
					tools.showInfo(result, false);
				} else {
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				}
			}

		}
	}

	/**
	 * Sends act=enable or act=disable for params[0], depending on params[1]. status keeps the
	 * opposite of the target for checkStatusAsyncTask. Example: target "false" stores "true", so
	 * polling continues while the server still reports enabled.
	 */
	class setSwitchAsyncTask extends AsyncTask<String, Integer, String> {
		boolean getOk = false;
		String appName;
		String status;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			Log.i(TAG, "setSwitchAsyncTask");
			// package name, target enable state
			String name = params[0];
			String enable = params[1];
			String uriAPI = WebServer.getIpUrl() + "/portal/apis/appCentral/appcentral.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);
			Map<String, String> valueMap = new HashMap<String, String>();
			if (enable.equalsIgnoreCase("true")) {
				valueMap.put("act", "enable");
			} else {
				valueMap.put("act", "disable");
			}

			valueMap.put("name", name);
			valueMap.put("sid", User.sid);
			// force is only added once a 6009 or 6010 dialog has set forceMode, and it is cleared
			// once sent, so the next toggle asks again.
			if (forceMode) {
				valueMap.put("force", "true");
			}

			String result;
			try {
				result = tools.sendPostDataToInternet(AppContent.this, uriAPI, valueMap);
				forceMode = false;
				if (result != null) {
					if (result.equalsIgnoreCase("network-error")) {
						getOk = false;
						result = getResources().getString(R.string.NETWORK_ERROR);
						return result;
					} else {
						getOk = true;
					}
				} else {
					getOk = false;
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception:" + e.getMessage());
				getOk = false;
				result = e.getMessage();
				e.printStackTrace();
			}
			appName = name;
			if (enable.equalsIgnoreCase("true")) {
				status = "false";
			} else {
				status = "true";
			}

			Log.i(TAG, "result:" + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:" + getOk);

			if (getOk) {
				try {

					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:" + jObject.getString("success"));
					String success = jObject.getString("success");
					JSONArray jarray = null;
					try {
						jarray = jObject.getJSONArray("items");
					} catch (Exception e) {
						e.printStackTrace();
					}

					String jarray_items = "";
					if (success.equalsIgnoreCase("true")) {
						// Names collected from an earlier failed response are polled together with
						// this package. subTask is emptied once they have been used.
						if (!subTask.equalsIgnoreCase("")) {
							appName = subTask + "," + appName;
							subTask = "";
						}
						toggling = true;
						new checkStatusAsyncTask().execute(appName, status);

					} else {
						// Each item goes into a numbered message list and into subTask. Example:
						// with an empty subTask, ["a","b"] gives "1. a\n2. b\n" and subTask "a,b".
						if (jarray != null) {
							for (int i = 0; i < jarray.length(); i++) {
								jarray_items = jarray_items + (i + 1) + ". " + jarray.getString(i) + "\n";
								if (i == jarray.length() - 1) {
									subTask = subTask + jarray.getString(i);
								} else {
									subTask = subTask + jarray.getString(i) + ",";
								}

							}
							Log.v(TAG, jarray_items);
							Log.v(TAG, subTask);
						}

						if (jObject.getInt("error_code") == 5022) {
							// No message for 5022, but the toggle goes back to the state it had.
							mEnable = mEnable ? false : true;
							getAppTask = new getAppInfoAsyncTask(mId, mName, action, mEnable);
							getAppTask.execute();
							loading.dismiss();
						} else if (jObject.getInt("error_code") == 6009) {
							// OK resends the enable for appName with forceMode set. Cancel flips
							// mEnable back and reloads the info, and that reload dismisses the
							// loading dialog.
							new AlertDialog.Builder(AppContent.this).setIcon(R.drawable.type_warning).setTitle(getString(R.string.CONFIRMATION))
									.setMessage(getString(R.string.ENABLE_APP_CONFIRM, appName, "\n\n" + jarray_items + "\n"))
									.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// 錯誤代號6009: 依存的套件也要開啟, 強制啟動
											forceMode = true;
											appStatus = "true";

											switchTask = new setSwitchAsyncTask();
											switchTask.execute(new String[] { appName, "true" });

										}
									}).setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// 取消,還原狀態
											mEnable = mEnable ? false : true;
											getAppTask = new getAppInfoAsyncTask(mId, mName, action, mEnable);
											getAppTask.execute();

										}
									}).show();
						} else if (jObject.getInt("error_code") == 6010) {
							// Same pattern for a disable: OK resends "false" with forceMode set,
							// and Cancel reverts mEnable and reloads.
							new AlertDialog.Builder(AppContent.this).setIcon(R.drawable.type_warning).setTitle(getString(R.string.CONFIRMATION))
									.setMessage(getString(R.string.DISABLE_APP_CONFIRM, appName, "\n\n" + jarray_items + "\n"))
									.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// 錯誤代號6010: 強制關閉
											forceMode = true;
											appStatus = "false";

											switchTask = new setSwitchAsyncTask();
											switchTask.execute(new String[] { appName, "false" });
										}
									}).setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// 取消,還原狀態
											mEnable = mEnable ? false : true;
											getAppTask = new getAppInfoAsyncTask(mId, mName, action, mEnable);
											getAppTask.execute();

										}
									}).show();
						} else if (jObject.getInt("error_code") == 5023) {
							// The loading dialog is dismissed before the busy alert is shown.
							// mEnable is not changed in this branch.
							loading.dismiss();
							new AlertDialog.Builder(AppContent.this).setIcon(R.drawable.type_warning).setTitle(getString(R.string.CONFIRMATION))
									.setMessage(getString(R.string.APP_IS_BUSY)).setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// 錯誤代號5023: 套件忙碌中
											loading.dismiss();
										}
									}).show();
						} else if (jObject.getInt("error_code") == 6006) {
							// Both this branch and the default revert mEnable, reload the info,
							// and show the server's error through showErrorMsgInfo.
							mEnable = mEnable ? false : true;
							getAppTask = new getAppInfoAsyncTask(mId, mName, action, mEnable);
							getAppTask.execute();
							loading.dismiss();
							tools.showErrorMsgInfo(Define.actErrorType.app_control, jObject);

						} else {
							mEnable = mEnable ? false : true;
							getAppTask = new getAppInfoAsyncTask(mId, mName, action, mEnable);
							getAppTask.execute();
							loading.dismiss();
							tools.showErrorMsgInfo(Define.actErrorType.app_control, jObject);

						}

					}
				} catch (JSONException e) {
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			} else {
				// Without a parsable response, only the message is shown, with TIMEOUT_INFO when
				// there is no result text at all.
				loading.dismiss();
				if (result != null) {
					tools.showInfo(result, false);
				} else {
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				}
			}

		}

	}

}
