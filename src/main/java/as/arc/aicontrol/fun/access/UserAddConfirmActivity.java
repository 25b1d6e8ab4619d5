/*
 * Shows a pending user held in Global for confirmation and, when done is tapped, creates that
 * account through a chain of background requests. goDone starts the add request, and each task's
 * onPostExecute checks the reply and starts the next step: same privilege for a config admin;
 * otherwise quota (only if quota items exist), then share-folder privilege, then app privilege
 * unless the user is in the admin group or has no app privilege items. One ProgressDialog spans
 * the whole chain and is dismissed on every failure path. On full success the temporary user in
 * Global is cleared and the activity finishes, either with result code 1234 or by opening
 * BaseAccess.
 */
package as.arc.aicontrol.fun.access;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.item.access.UserObject;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.Tools;
import as.arc.aicontrol.utils.UITool;
import as.arc.nasmaster.R;

import helpers.Helper_CGI;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAddConfirmActivity extends Helper_CGI {
	
	private static final String TAG = UserAddConfirmActivity.class.getSimpleName();
	
	private Global global;
	private Tools tools;
	private UITool uiTool;
	/**
	 * Temporary user taken from Global in init; every request in the chain reads its fields.
	 */
	private UserObject user;
	
	TextView tvNote,tvName,tvNameValue,tvDesc,tvDescValue,tvUid,tvUidValue,tvEmail,tvEmailValue,tvQuota,tvQuotaValue;
	LinearLayout ll_Quota;
	
	/**
	 * Shown by goDone and kept up across all chained tasks; each failure path and onDestroy
	 * dismiss it.
	 */
	ProgressDialog loading;
	/**
	 * One handle per chain step, kept so clearAllTask or a restart of the same step can cancel a
	 * run still in progress.
	 */
	setAddAsyncTask setAddTask;
	setSamePrivilegeAsyncTask setSamePrivilegeTask;
	setQuotaAsyncTask setQuotaTask;
	setPrivilegeAsyncTask setPrivilegeTask;
	setAppPrivilegeAsyncTask setAppPrivilegeTask;
	
	/**
	 * Copied from the user in init; it decides whether the quota row is shown and which branch
	 * follows a successful add.
	 */
	boolean configAdmin = false;
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		MenuInflater inflator = new MenuInflater(this);
		inflator.inflate(R.menu.menu_done,menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Home in the action bar acts like the back key, and the done item acts like the done
		// button.
		switch (item.getItemId()) {
			case android.R.id.home:
				goBack(null);
				break;
				
			case R.id.menu_done:
				goDone(null);
				break;
				
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// init
		init();
		
		// init must run before setStyle and setDatas, since both read configAdmin and user;
		// findViews needs this layout to be set first.
		setContentView(R.layout.activity_user_add_confirm);
		
		// layout
		setTitle(R.string.INFO);
		findViews();
		setStyle();
		
		// data
		setDatas();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Running chain tasks are cancelled before the dialog is dismissed, so a cancelled AsyncTask
	 * does not reach onPostExecute after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		
		// clear all query task
		clearAllTask();
		
		// dismiss
		if(loading != null){
			loading.dismiss();
		}
		
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes the screen through goBack; the method never calls super and returns false
		// for every key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			goBack(null);
		}
		
		return false;
	}
	
	/**
	 * Cancels each task that exists and has not finished; a null handle means that step never
	 * started.
	 */
	private void clearAllTask(){
		
		if(setAddTask != null && setAddTask.getStatus() != AsyncTask.Status.FINISHED) {
			setAddTask.cancel(true);
		}
			
		if(setSamePrivilegeTask != null && setSamePrivilegeTask.getStatus() != AsyncTask.Status.FINISHED) {
			setSamePrivilegeTask.cancel(true);
		}
			
		if(setQuotaTask != null && setQuotaTask.getStatus() != AsyncTask.Status.FINISHED) {
			setQuotaTask.cancel(true);
		}
		
		if(setPrivilegeTask != null && setPrivilegeTask.getStatus() != AsyncTask.Status.FINISHED) {
			setPrivilegeTask.cancel(true);
		}
		
		if(setAppPrivilegeTask != null && setAppPrivilegeTask.getStatus() != AsyncTask.Status.FINISHED) {
			setAppPrivilegeTask.cancel(true);
		}
	}
	
	private void init(){
		// The application object is cast to Global; its temporary user must be non-null here,
		// since isConfigAdmin is called on it straight away.
		global = (Global)getApplicationContext();
		tools = global.getTools();
		user = global.getTmpUser();
		configAdmin = user.isConfigAdmin();
		uiTool = global.getUITool();
	}
	
	private void findViews(){
		
		tvNote = (TextView)findViewById(R.id.tvNote);
		
		tvName = (TextView)findViewById(R.id.tvName);
		tvNameValue = (TextView)findViewById(R.id.tvNameValue);
		
		tvDesc = (TextView)findViewById(R.id.tvDesc);
		tvDescValue = (TextView)findViewById(R.id.tvDescValue);
		
		tvUid = (TextView)findViewById(R.id.tvUid);
		tvUidValue = (TextView)findViewById(R.id.tvUidValue);
		
		tvEmail = (TextView)findViewById(R.id.tvEmail);
		tvEmailValue = (TextView)findViewById(R.id.tvEmailValue);
		
		tvQuota = (TextView)findViewById(R.id.tvQuota);
		tvQuotaValue = (TextView)findViewById(R.id.tvQuotaValue);
		
		ll_Quota = (LinearLayout)findViewById(R.id.ll_quota);
	}
	
	private void setStyle(){
		
		tvNote.setText(getString(R.string.PLEASE_CONFIRM_FOLLOWING)+":");
		
		tvName.setText(getString(R.string.NAME)+":");
		
		tvDesc.setText(getString(R.string.DESCRIPTION)+":");
		
		tvUid.setText(getString(R.string.UID)+":");
		
		tvEmail.setText(getString(R.string.EMAIL)+":");
		
		// The quota row is shown and labelled only when the user is not a config admin.
		if(!configAdmin){
			ll_Quota.setVisibility(View.VISIBLE);
			
			tvQuota.setText(getString(R.string.QUOTA)+":");
		}else{
			ll_Quota.setVisibility(View.GONE);
		}
	}
	
	private void setDatas(){
		
		tvNameValue.setText(user.getName());
		tvDescValue.setText(user.getDesc());
		tvUidValue.setText(user.getUid());
		tvEmailValue.setText(user.getEmail());
		
		if(!configAdmin){
			String quota_inf = user.getQuotaItemListInfoByShow();
			// A null or empty quota summary shows as two dashes.
			if(quota_inf == null || quota_inf.length() == 0){
				tvQuotaValue.setText("--");
			}else{
				tvQuotaValue.setText(quota_inf);
			}
		}
	}
	
	public void goBack(View v){
		finish();
	}
	
	/**
	 * Each press shows a new dialog and restarts the add step, cancelling a previous add that is
	 * still running.
	 */
	public void goDone(View v){
		
		// start
		loading = ProgressDialog.show(UserAddConfirmActivity.this,"",
				getString(R.string.APPLYING), true);
		
		if(setAddTask != null && setAddTask.getStatus() != AsyncTask.Status.FINISHED) {
			setAddTask.cancel(true);
		}
		
		setAddTask = new setAddAsyncTask();
		// Arguments in order: name, uid, password, email, description, a flag of 1 for a config
		// admin or 0 otherwise, then the default gid for a config admin or the checked group info
		// otherwise.
		setAddTask.execute(user.getName(),user.getUid(),user.getPass(),user.getEmail(),user.getDesc(),
				configAdmin?"1":"0",configAdmin?user.getDefaultGid():user.getGroupCheckItemInfo());
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // A child screen that returns code 1234 with data ends this one too, passing the same code
        // and data up.
        if(data != null && resultCode == 1234){
        	setResult(1234,data);
        	finish();
        }
    }
	
	/**
	 * Share-folder privilege step for a user who is not a config admin. On success an admin-group
	 * user is done; others go on to app privilege if any items are checked, or else finish with
	 * 1234.
	 */
	class setPrivilegeAsyncTask extends setPrivilegeUser{

		public setPrivilegeAsyncTask() {
			super(UserAddConfirmActivity.this);
		}
		
		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:"+getOk);
			// getOk comes from the parent task; when it is false, a non-null result is shown as
			// the message and a null one as a timeout, the same in every task below.
			if(getOk){
			
				try {
					
					JSONObject jObject = new JSONObject(result);
					
					Log.i(TAG, "success:"+jObject.getString("success"));
					// The success field is compared without regard to case, so "True" or "TRUE"
					// also count as success.
					if(jObject.getString("success").equalsIgnoreCase("true")){

						// For an admin-group user the chain ends here, and no app privilege
						// request is sent.
						if(user.isAdminGroup()){
							
							// dismiss
							loading.dismiss();
							
							// tmp user null
							global.setTmpUser(null);
							
							// set result
							Intent intent = new Intent();
							setResult(1234,intent);
							
							// finish this
							finish();
							
						}else{
							
							// App
							String checkStr = user.getPrivilegeCheckItemInfo();	
							// An empty check string skips the app privilege step; the string is
							// read again from the user for the request itself.
							if(checkStr.length() != 0){
								
								if(setAppPrivilegeTask != null && setAppPrivilegeTask.getStatus() != Status.FINISHED) {
									setAppPrivilegeTask.cancel(true);
								}
										
								setAppPrivilegeTask = new setAppPrivilegeAsyncTask();
								setAppPrivilegeTask.execute(user.getName(),user.getPrivilegeCheckItemInfo());
							
							}else{
								
								// tmp user null
								global.setTmpUser(null);
								
								// set result
								Intent intent = new Intent();
								// The dialog is not dismissed on this path; onDestroy, which runs
								// after finish, dismisses it.
								setResult(1234,intent);
								
								// finish this
								finish();
							}	
						}
						
					}else{
						
						// dismiss
						loading.dismiss();
						
						// error info
						tools.showErrorMsgInfo(Define.actErrorType.set_privilege, jObject);
					}
					
				} catch (JSONException e) {
					
					// dismiss
					loading.dismiss();
					
					// A reply that is not valid JSON or has no success field lands here, and the
					// parser's message is shown.
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
				
			}else{
				
				// dismiss
				loading.dismiss();
				
				// error print
				if(result != null){
					tools.showInfo(result, false);
				}else{
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				}
			}
		}
	}
	
	/**
	 * Last step of the chain. On success it opens BaseAccess with FLAG_ACTIVITY_CLEAR_TOP instead
	 * of returning 1234, so activities above an existing BaseAccess in the task are cleared.
	 */
	class setAppPrivilegeAsyncTask extends setAppPrivilegeUser{

		public setAppPrivilegeAsyncTask() {
			super(UserAddConfirmActivity.this);
		}
		
		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:"+getOk);
			if(getOk){
			
				try {
					
					JSONObject jObject = new JSONObject(result);
					
					Log.i(TAG, "success:"+jObject.getString("success"));
					if(jObject.getString("success").equalsIgnoreCase("true")){
						
						// dismiss
						loading.dismiss();
						
						// tmp user null
						global.setTmpUser(null);
						
						// jump to user page
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setClass(UserAddConfirmActivity.this, BaseAccess.class);
						startActivity(intent);
						
						// finish this
						finish();
						
					}else{
						
						// dismiss
						loading.dismiss();
						
						// error info
						tools.showErrorMsgInfo(Define.actErrorType.set_privilege, jObject);
					}
					
				} catch (JSONException e) {
					
					// dismiss
					loading.dismiss();
					
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
				
			}else{
				
				// dismiss
				loading.dismiss();
				
				// error print
				if(result != null){
					tools.showInfo(result, false);
				}else{
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				}
			}
		}
	}
	
	/**
	 * The only step after the add for a config admin; success clears the temporary user and
	 * returns 1234.
	 */
	class setSamePrivilegeAsyncTask extends setSamePrivilege{

		public setSamePrivilegeAsyncTask() {
			super(UserAddConfirmActivity.this);
		}
		
		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:"+getOk);
			if(getOk){
			
				try {
					
					JSONObject jObject = new JSONObject(result);
					
					Log.i(TAG, "success:"+jObject.getString("success"));
					if(jObject.getString("success").equalsIgnoreCase("true")){
						
						// dismiss
						loading.dismiss();
						
						// tmp user null
						global.setTmpUser(null);
						
						// set result
						Intent intent = new Intent();
						setResult(1234,intent);
						
						// finish this
						finish();
						
					}else{
						
						// dismiss
						loading.dismiss();
						
						// error info
						tools.showErrorMsgInfo(Define.actErrorType.same_privilege, jObject);
					}
					
				} catch (JSONException e) {
					
					// dismiss
					loading.dismiss();
					
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
				
			}else{
				
				// dismiss
				loading.dismiss();
				
				// error print
				if(result != null){
					tools.showInfo(result, false);
				}else{
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				}
			}
		}
	}
	
	/**
	 * Runs only when quota items exist; success starts the share-folder privilege step for the
	 * same user name.
	 */
	class setQuotaAsyncTask extends setQuota{

		public setQuotaAsyncTask() {
			super(UserAddConfirmActivity.this);
		}
		
		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:"+getOk);
			if(getOk){
			
				try {
					
					JSONObject jObject = new JSONObject(result);
					
					Log.i(TAG, "success:"+jObject.getString("success"));
					if(jObject.getString("success").equalsIgnoreCase("true")){
						
						// setPrivilege
						if(setPrivilegeTask != null && setPrivilegeTask.getStatus() != Status.FINISHED) {
							setPrivilegeTask.cancel(true);
						}
						
						setPrivilegeTask = new setPrivilegeAsyncTask();
						setPrivilegeTask.execute(user.getName(),user.getShareFolderListInfo());
						
					}else{
						
						// dismiss
						loading.dismiss();
						
						// error info
						tools.showErrorMsgInfo(Define.actErrorType.same_privilege, jObject);
					}
					
				} catch (JSONException e) {
					
					// dismiss
					loading.dismiss();
					
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
				
			}else{
				
				// dismiss
				loading.dismiss();
				
				// error print
				if(result != null){
					tools.showInfo(result, false);
				}else{
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				}
			}
		}
	}
	
	/**
	 * First step of the chain; on success it branches on configAdmin to pick the next request.
	 */
	class setAddAsyncTask extends setAddUser{

		public setAddAsyncTask() {
			super(UserAddConfirmActivity.this);
		}
		
		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:"+getOk);
			if(getOk){
			
				try {
					
					JSONObject jObject = new JSONObject(result);
					
					Log.i(TAG, "success:"+jObject.getString("success"));
					if(jObject.getString("success").equalsIgnoreCase("true")){
						
						if(configAdmin){
							// set same privilege
							if(setSamePrivilegeTask != null && setSamePrivilegeTask.getStatus() != Status.FINISHED) {
								setSamePrivilegeTask.cancel(true);
							}
							
							setSamePrivilegeTask = new setSamePrivilegeAsyncTask();
							setSamePrivilegeTask.execute(user.getName());
							
						}else{
							// get quota
							String info = user.getQuotaItemListInfo();
							// getQuotaItemListInfo must be non-null here; an empty string skips
							// straight to the share-folder privilege step.
							if(info.length() != 0){
								if(setQuotaTask != null && setQuotaTask.getStatus() != Status.FINISHED) {
									setQuotaTask.cancel(true);
								}
								
								setQuotaTask = new setQuotaAsyncTask();
								setQuotaTask.execute(user.getName(),user.getQuotaItemListInfo());
							}else{
								// setPrivilege
								if(setPrivilegeTask != null && setPrivilegeTask.getStatus() != Status.FINISHED) {
									setPrivilegeTask.cancel(true);
								}
								
								setPrivilegeTask = new setPrivilegeAsyncTask();
								setPrivilegeTask.execute(user.getName(),user.getShareFolderListInfo());
							}
						}
						
					}else{
						
						// dismiss
						loading.dismiss();
						
						// error info
						tools.showErrorMsgInfo(Define.actErrorType.user_add, jObject);
					}
					
				} catch (JSONException e) {
					
					// dismiss
					loading.dismiss();
					
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
				
			}else{
				
				// dismiss
				loading.dismiss();
				
				// error print
				if(result != null){
					tools.showInfo(result, false);
				}else{
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				}
			}
		}
	}
}
