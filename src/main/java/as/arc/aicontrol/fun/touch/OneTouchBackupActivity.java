/*
 * Runs a one-touch backup screen in which each user action starts an AsyncTask subclass of a
 * Helper_CGI task, and that task's onPostExecute parses the JSON reply to choose the next request
 * or UI state. The usual chain is goCheckPush, then getPush, then either progress polling when the
 * status is "Backing up" or getDevice, which starts a push when start_backup is set. While a
 * backup runs, an endlessly repeating rotation on the action button calls goGetProcess on each
 * repeat. continue_backup gates that polling and decides whether the other-action button aborts or
 * fetches the error log. pid, taken from the getPush or startPush reply, is passed to the
 * progress, abort and log requests.
 */
package as.arc.aicontrol.fun.touch;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.utils.AlertDialogManager;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import helpers.Helper_CGI;

import org.json.JSONException;
import org.json.JSONObject;

public class OneTouchBackupActivity extends Helper_CGI {
	private static final String TAG = OneTouchBackupActivity.class.getName();
	Global global;
	/**
	 * Marks a start request that is waiting for the device check. initailBackup sets it,
	 * getDeviceAsyncTask clears it just before calling goStartPush, and goCheckPush resets it.
	 */
	boolean start_backup;
	/**
	 * True only while the rotating backup animation is meant to poll progress.
	 * initialBackupAnimation sets it, and stopAnimation and initailErrorView clear it.
	 * goOtherAction reads it to pick abort or log.
	 */
	boolean continue_backup = true;
	Tools tools;
	ProgressDialog loading;
	/**
	 * Process id from the latest successful getPush or startPush reply, sent to the progress,
	 * abort and log tasks. It stays null until one of those replies arrives.
	 */
	String pid;
	Button backup_action, backup_reject, backup_setting, backup_other_action;
	TextView backup_percent, backup_status;
	RelativeLayout backup_type_layout;

	checkPushAsyncTask checkPushTask;
	getPushAsyncTask getPushTask;
	startPushAsyncTask startPushTask;
	getProcessAsyncTask getProcessTask;
	reJectAsyncTask reJectUsbTask;
	getDeviceAsyncTask getDeviceTask;
	abortPushAsyncTask abortPushTask;
	getLogAsyncTask getLogTask;
	ImageView backup_type;
	/**
	 * Set in getPushAsyncTask from the reply's "transfer mode" field, with DISABLE for any unknown
	 * mode.
	 */
	Define.transMode transfer_mode;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.menu_refresh, menu);
		return super.onCreateOptionsMenu(menu);
	}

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

	protected void onDestroy() {
		super.onDestroy();
		if (loading != null && loading.isShowing())
			loading.dismiss();
		// Each unfinished task is cancelled with interrupt, so AsyncTask skips its onPostExecute
		// and no reply touches views of the destroyed activity.
		if(checkPushTask!= null && checkPushTask.getStatus() != AsyncTask.Status.FINISHED)
			checkPushTask.cancel(true);
		if(getPushTask != null && getPushTask.getStatus() != AsyncTask.Status.FINISHED)
			getPushTask.cancel(true);
		if(startPushTask != null && startPushTask.getStatus() != AsyncTask.Status.FINISHED)
			startPushTask.cancel(true);
		if(getProcessTask != null && getProcessTask.getStatus() != AsyncTask.Status.FINISHED)
			getProcessTask.cancel(true);
		if(reJectUsbTask != null && reJectUsbTask.getStatus() != AsyncTask.Status.FINISHED)
			reJectUsbTask.cancel(true);
		if(getDeviceTask != null && getDeviceTask.getStatus() != AsyncTask.Status.FINISHED)
			getDeviceTask.cancel(true);
        if(getLogTask != null && getLogTask.getStatus() != AsyncTask.Status.FINISHED)
            getLogTask.cancel(true);
        if(abortPushTask != null && abortPushTask.getStatus() != AsyncTask.Status.FINISHED)
            abortPushTask.cancel(true);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_touch_backup_new);
		setTitle(R.string.ONE_TOUCH_BACKUP);
		init();
		findViews();
		// Puts the buttons in the idle state, with the other-action button greyed out and
		// disabled, before the first reply arrives.
		stopAnimation();
		goCheckPush();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen through goHome. The method returns false for every key,
		// so it reports no key event as consumed.
		boolean retVal = false;

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				goHome(null);
				break;
			default:
				break;
		}

		return retVal;
	}

	private void init() {
		global = (Global) getApplicationContext();
		tools = global.getTools();
	}

	private void findViews() {
		backup_status = findViewById(R.id.backup_status);
		backup_percent = findViewById(R.id.backup_percent);
		backup_type = findViewById(R.id.backup_type);
		backup_type_layout = findViewById(R.id.backup_type_layout);
		backup_action = findViewById(R.id.backup_action);
		backup_reject = findViewById(R.id.backup_reject);
		backup_setting = findViewById(R.id.backup_setting);
		backup_other_action = findViewById(R.id.backup_other_action);
	}

	/**
	 * Error state used when the pushed status contains "Error" and no start is pending. The action
	 * button shows the failure drawable and the other-action button reads DETAIL. Because
	 * continue_backup is now false, tapping that button opens the error log rather than aborting.
	 */
	private void initailErrorView() {
		backup_action.clearAnimation();
		continue_backup = false;
		backup_action.clearAnimation();
		backup_action.setBackground(getResources().getDrawable(R.drawable.backup_action_failed));
		backup_reject.setEnabled(true);
		backup_setting.setEnabled(true);
		backup_action.setEnabled(true);

		backup_reject.setBackgroundResource(R.drawable.selector_backup_reject);
		backup_setting.setBackgroundResource(R.drawable.selector_backup_setting);

		backup_other_action.setEnabled(true);
		backup_other_action.setBackground(getResources().getDrawable(R.drawable.selector_backup_other_action_detail));
		backup_other_action.setVisibility(View.VISIBLE);
		backup_other_action.setTextColor(getResources().getColor(R.color.white));
		backup_other_action.setText(getString(R.string.DETAIL));
	}


	/**
	 * Idle state: it stops rotation and polling, clears the percentage and re-enables the action,
	 * reject and setting buttons. It leaves the other-action button visible but disabled and grey
	 * with the ABORT label.
	 */
	private void stopAnimation() {
		backup_action.clearAnimation();
		continue_backup = false;
		backup_action.clearAnimation();
		backup_action.setBackground(getResources().getDrawable(R.drawable.selector_backup_action));
		backup_percent.setText("");
		backup_reject.setEnabled(true);
		backup_setting.setEnabled(true);
		backup_action.setEnabled(true);

		backup_reject.setBackgroundResource(R.drawable.selector_backup_reject);
		backup_setting.setBackgroundResource(R.drawable.selector_backup_setting);

		backup_other_action.setEnabled(false);
		backup_other_action.setBackground(getResources().getDrawable(R.drawable.rounded_corners_touch_gray));
		backup_other_action.setVisibility(View.VISIBLE);
		backup_other_action.setTextColor(getResources().getColor(R.color.gray));
		backup_other_action.setText(getString(R.string.ABORT));
	}

	/**
	 * Running state: it locks the action, reject and setting buttons, turns the other-action
	 * button into an enabled ABORT, and sets continue_backup before the rotation starts so the
	 * first repeat already polls.
	 */
	private void initialBackupAnimation() {
		backup_reject.setEnabled(false);
		backup_setting.setEnabled(false);
		backup_action.setEnabled(false);

		backup_reject.setBackgroundResource(R.drawable.reject_over);
		backup_setting.setBackgroundResource(R.drawable.setting_over);

		continue_backup = true;
		backup_action.setBackgroundResource(R.drawable.backup_action_processing);

		backup_other_action.setVisibility(View.VISIBLE);
		backup_other_action.setEnabled(true);
		backup_other_action.setBackground(getResources().getDrawable(R.drawable.selector_backup_other_action_abort));
		backup_other_action.setTextColor(getResources().getColor(R.color.white));
		backup_other_action.setText(getString(R.string.ABORT));

		// The pivot is the button's current centre. For example, a 200 by 200 pixel button rotates
		// about (100, 100).
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360, backup_action.getWidth() / 2.0F, backup_action.getHeight() / 2.0F);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		// With infinite repeats of 5000 ms, onAnimationRepeat fires about every five seconds, and
		// that is the progress polling interval.
		rotateAnimation.setDuration(5000);
		rotateAnimation.setFillAfter(true);
		backup_action.startAnimation(rotateAnimation);
		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {

			}

			// Poll the backup progress once per rotation
			@Override
			public void onAnimationRepeat(Animation animation) {
				// The flag check stops polls once stopAnimation or initailErrorView has run, even
				// if a repeat event is still delivered.
				if (continue_backup) {
					goGetProcess();
				}
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
	}


	public void goReject(View v) {
		goRejectUSB();
	}

	public void goHome(View v) {
		finish();
	}

	public void goRefresh(View v) {
		goCheckPush();
	}

	/**
	 * The flag must be set after goCheckPush, because goCheckPush resets it to false. The task's
	 * reply arrives later on the main thread, so it already sees true and getDeviceAsyncTask then
	 * starts the push.
	 */
	public void initailBackup(View v) {
		goCheckPush();
		start_backup = true;
	}

	/**
	 * During a backup this button aborts the job by pid. Otherwise it loads and shows the error
	 * log.
	 */
	public void goOtherAction(View v) {
		if (continue_backup)
			goAbort();
		else
			goErrorLog();
	}

	public void goRejectUSB() {
		if (reJectUsbTask != null && reJectUsbTask.getStatus() != AsyncTask.Status.FINISHED)
			reJectUsbTask.cancel(true);

		// The APPLYING dialog is dismissed in reJectAsyncTask.onPostExecute.
		loading = ProgressDialog.show(this, "", getString(R.string.APPLYING));
		(reJectUsbTask = new reJectAsyncTask()).execute();
	}

	public void goSetting(View v) {
		// Clears the shared settings selections so the settings screen starts fresh.
		// onActivityResult rechecks the status afterwards.
		global.otb_Setting_firstShow = true;
		global.selBackupMode = null;
		global.selTransMode = null;

		Intent intent = new Intent();
		intent.setClass(this, TouchSettingsActivity.class);
		startActivityForResult(intent, 1234);
	}

	private void goCheckPush() {
		if (checkPushTask != null && checkPushTask.getStatus() != AsyncTask.Status.FINISHED)
			checkPushTask.cancel(true);

		// goGetPush, goGetDevice and goStartPush show no dialog of their own. This LOADING dialog
		// is dismissed by the check task's reply, and later replies dismiss whatever dialog is
		// still showing.
		loading = ProgressDialog.show(this, "", getString(R.string.LOADING));
		// Each refresh cancels a pending start. initailBackup sets the flag again after this call.
		start_backup = false;
		(checkPushTask = new checkPushAsyncTask()).execute();
	}

	private void goGetPush() {
		if (getPushTask != null && getPushTask.getStatus() != AsyncTask.Status.FINISHED)
			getPushTask.cancel(true);

		(getPushTask = new getPushAsyncTask()).execute();
	}

	private void goGetDevice() {
		if (getDeviceTask != null && getDeviceTask.getStatus() != AsyncTask.Status.FINISHED)
			getDeviceTask.cancel(true);

		(getDeviceTask = new getDeviceAsyncTask()).execute();
	}

	private void goStartPush() {
		if (startPushTask != null && startPushTask.getStatus() != AsyncTask.Status.FINISHED)
			startPushTask.cancel(true);

		(startPushTask = new startPushAsyncTask()).execute();
	}

	private void goGetProcess() {
		if (getProcessTask != null && getProcessTask.getStatus() != AsyncTask.Status.FINISHED)
			getProcessTask.cancel(true);

		(getProcessTask = new getProcessAsyncTask()).execute(pid);
	}

	private void goAbort() {
		if (abortPushTask != null && abortPushTask.getStatus() != AsyncTask.Status.FINISHED)
			abortPushTask.cancel(true);

		(abortPushTask = new abortPushAsyncTask()).execute(pid);
	}

	private void goErrorLog(){
		if (getLogTask!= null && getLogTask.getStatus() != AsyncTask.Status.FINISHED)
			getLogTask.cancel(true);

		loading = ProgressDialog.show(this, "", getString(R.string.LOADING));
		(getLogTask = new getLogAsyncTask()).execute(pid);
	}

	private void showErrorLog(String log){
		AlertDialogManager alert = new AlertDialogManager(this);
		alert.showAlertDialog(this,getString(R.string.LOG),log,false);
	}



	public class checkPushAsyncTask extends Helper_CGI.checkPush {

		public checkPushAsyncTask() {
			super(OneTouchBackupActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			if (loading != null && loading.isShowing())
				loading.dismiss();
			// getOk comes from the Helper_CGI base task. When it is false, the raw result is
			// shown, or a timeout notice when the result is null.
			if (getOk) {
				try {
					JSONObject o = new JSONObject(result);
					// A reply whose "success" is not "true" is handed to tools with an error type,
					// and so is every reply in the tasks below.
					if (o.getString("success").equalsIgnoreCase("true")) {
						goGetPush();

					} else {
						tools.showErrorMsgInfo(Define.actErrorType.check_pushbk_dir, o);
					}
				} catch (JSONException e1) {
					tools.showInfo(e1.getMessage(), false);
					e1.printStackTrace();
				}
			} else {
				if (result != null) {
					tools.showInfo(result, false);
				} else
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
			}

		}
	}

	public class getPushAsyncTask extends Helper_CGI.getPush {

		public getPushAsyncTask() {
			super(OneTouchBackupActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			if (loading != null && loading.isShowing())
				loading.dismiss();
			if (getOk) {
				try {
					JSONObject o = new JSONObject(result);
					if (o.getString("success").equalsIgnoreCase("true")) {
						String mode = o.getString("transfer mode");
						String status = o.getString("status");

						// Maps the server's mode string to a transfer direction and icon. For
						// example, "externaltolocal" gives USB_TO_NAS with the NAS icon.
						if (mode.equalsIgnoreCase("externaltolocal")) {
							transfer_mode = Define.transMode.USB_TO_NAS;
							backup_type.setImageResource(R.drawable.backup_nas);
						} else if (mode.equalsIgnoreCase("localtoexternal")) {
							transfer_mode = Define.transMode.NAS_TO_USB;
							backup_type.setImageResource(R.drawable.backup_external);
						} else {
							transfer_mode = Define.transMode.DISABLE;
							backup_type.setImageResource(R.drawable.backup_disable);
						}

						pid = o.getString("pid");
						backup_status.setVisibility(View.VISIBLE);
						// A status of "--" is shown as empty text.
						backup_status.setText(status.equalsIgnoreCase("--")?"":status);

						// A running job resumes the animation and polls at once. Any other status
						// goes through the device check before the user can start a backup.
						if (status.equalsIgnoreCase("Backing up")) {
							initialBackupAnimation();
							goGetProcess();
						} else if (status.contains("Error")) {
							if (start_backup)
								goGetDevice();
							else
								initailErrorView();
						} else {
							goGetDevice();
						}
					} else {
						tools.showErrorMsgInfo(Define.actErrorType.get_pushbackup_sets, o);
					}
				} catch (JSONException e1) {
					tools.showInfo(e1.getMessage(), false);
					e1.printStackTrace();
				}
			} else {
				if (result != null) {
					tools.showInfo(result, false);
				} else
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
			}

		}
	}

	public class getDeviceAsyncTask extends Helper_CGI.getDevice {

		public getDeviceAsyncTask() {
			super(OneTouchBackupActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			if (loading != null && loading.isShowing())
				loading.dismiss();
			if (getOk) {
				try {
					JSONObject o = new JSONObject(result);
					if (o.getString("success").equalsIgnoreCase("true")) {
						// The action drawable is reset here because initailErrorView may have left
						// the failure image on the button.
						backup_action.setBackground(getResources().getDrawable(R.drawable.selector_backup_action));
						// A non-empty "data" array is treated as an attached device and enables
						// the controls. An empty array hides the status and other-action button
						// and disables action and reject, but setting stays enabled.
						if (o.getJSONArray("data").length() != 0) {

							backup_action.setEnabled(true);
							backup_reject.setEnabled(true);
							backup_setting.setEnabled(true);

							backup_reject.setBackgroundResource(R.drawable.selector_backup_reject);

							// The pending start is consumed once, so a later device check does not
							// start a second push.
							if (start_backup) {
								start_backup = false;
								goStartPush();
							}

							backup_other_action.setVisibility(View.VISIBLE);
						} else {
							backup_status.setVisibility(View.INVISIBLE);
							backup_other_action.setVisibility(View.GONE);
							backup_action.setEnabled(false);
							backup_reject.setEnabled(false);
							backup_setting.setEnabled(true);

							backup_reject.setBackgroundResource(R.drawable.reject_over);
						}

					} else {
						tools.showErrorMsgInfo(Define.actErrorType.get_device_info, o);
					}
				} catch (JSONException e1) {
					tools.showInfo(e1.getMessage(), false);
					e1.printStackTrace();
				}
			} else {
				if (result != null) {
					tools.showInfo(result, false);
				} else
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
			}

		}
	}

	public class startPushAsyncTask extends Helper_CGI.startPush {

		public startPushAsyncTask() {
			super(OneTouchBackupActivity.this);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The running state is shown before the request is sent, so each failure branch below
			// calls stopAnimation to return to idle.
			initialBackupAnimation();
		}

		@Override
		protected void onPostExecute(String result) {
			if (loading != null && loading.isShowing())
				loading.dismiss();
			if (getOk) {
				try {
					JSONObject o = new JSONObject(result);
					if (o.getString("success").equalsIgnoreCase("true")) {
						// The new job's pid replaces any earlier one before the first poll.
						pid = o.getString("pid");
						goGetProcess();
					} else {
						stopAnimation();
						tools.showErrorMsgInfo(Define.actErrorType.start_push_bk, o);
					}
				} catch (JSONException e1) {
					stopAnimation();
					tools.showInfo(e1.getMessage(), false);
					e1.printStackTrace();
				}
			} else {
				stopAnimation();
				if (result != null) {
					tools.showInfo(result, false);
				} else
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
			}

		}
	}

	public class abortPushAsyncTask extends Helper_CGI.abortPush {

		public abortPushAsyncTask() {
			super(OneTouchBackupActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			if (loading != null && loading.isShowing())
				loading.dismiss();
			if (getOk) {
				try {
					JSONObject o = new JSONObject(result);
					if (o.getString("success").equalsIgnoreCase("true")) {
						// On success, stopAnimation clears continue_backup, which ends the polling
						// on the next rotation repeat.
						stopAnimation();
					} else {
						tools.showErrorMsgInfo(Define.actErrorType.start_push_bk, o);
					}
				} catch (JSONException e1) {
					tools.showInfo(e1.getMessage(), false);
					e1.printStackTrace();
				}
			} else {
				if (result != null) {
					tools.showInfo(result, false);
				} else
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
			}

		}
	}

	public class getLogAsyncTask extends Helper_CGI.getLog {

		public getLogAsyncTask() {
			super(OneTouchBackupActivity.this);
		}
		@Override
		protected void onPostExecute(String result) {
			if (loading != null && loading.isShowing())
				loading.dismiss();
			if (getOk) {
				try {
					JSONObject o = new JSONObject(result);
					if (o.getString("success").equalsIgnoreCase("true")) {
						String text = o.getString("text");
						showErrorLog(text);
					} else {
						tools.showErrorMsgInfo(Define.actErrorType.get_error_log, o);
					}
				} catch (JSONException e1) {
					// In this task a parse failure is only printed and shows no message.
					e1.printStackTrace();
				}
			} else {
				if (result != null) {
					tools.showInfo(result, false);
				} else
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
			}
		}
	}

	public class getProcessAsyncTask extends Helper_CGI.getProcessBackup {

		public getProcessAsyncTask() {
			super(OneTouchBackupActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			if (loading != null && loading.isShowing())
				loading.dismiss();
			if (getOk) {
				try {
					JSONObject o = new JSONObject(result);
					if (o.getString("success").equalsIgnoreCase("true")) {
						// Until the state is "ended", total_progress is shown exactly as the
						// server sends it.
						if (!o.getString("state").equalsIgnoreCase("ended")) {
							String percent = o.getString("total_progress");
							backup_percent.setText(percent);
						} else {
							// An ended job with remaining_time "0" returns to idle and reruns the
							// full status check. An ended reply with any other remaining_time
							// leaves the animation running, so the next repeat polls again.
							if (o.getString("remaining_time").equalsIgnoreCase("0")) {
								stopAnimation();
								goCheckPush();
							}
						}
					} else {
						tools.showErrorMsgInfo(Define.actErrorType.get_process_list, o);
					}
				} catch (JSONException e1) {
					tools.showInfo(e1.getMessage(), false);
					e1.printStackTrace();
				}
			} else {
				if (result != null) {
					tools.showInfo(result, false);
				} else
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
			}

		}
	}

	public class reJectAsyncTask extends Helper_CGI.reJectUSB {

		public reJectAsyncTask() {
			super(OneTouchBackupActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			if (loading != null && loading.isShowing())
				loading.dismiss();
			if (getOk) {
				try {
					JSONObject o = new JSONObject(result);
					if (o.getString("success").equalsIgnoreCase("true")) {
						// After a successful eject, action and reject are disabled and the
						// other-action button is hidden. The setting button keeps its current
						// state.
						backup_reject.setEnabled(false);
						backup_action.setEnabled(false);
						backup_other_action.setVisibility(View.GONE);

						backup_reject.setBackground(getResources().getDrawable(R.drawable.reject_over));
					} else {
						tools.showErrorMsgInfo(Define.actErrorType.remove_device, o);
					}
				} catch (JSONException e1) {
					tools.showInfo(e1.getMessage(), false);
					e1.printStackTrace();
				}
			} else {
				if (result != null) {
					tools.showInfo(result, false);
				} else
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
			}

		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (intent != null) {
			switch (resultCode) {
				// The switch compares resultCode, not requestCode, with 1234. The status is
				// rechecked only when the settings screen returns that code with a non-null
				// intent.
				case 1234:
					goCheckPush();
					break;
				default:
					break;
			}
		}
	}
}
