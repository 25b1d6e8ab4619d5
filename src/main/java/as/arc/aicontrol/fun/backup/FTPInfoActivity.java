/*
 * Shows the details of one FTP backup job, chosen by the "id" intent extra, and re-queries them
 * every five seconds. onCreate wires the views, fills placeholders and calls setDatas, which shows
 * a loading dialog and starts a self-posting runnable. Each run cancels any unfinished
 * getInfoAsyncTask, starts a new one for the id, and schedules the next run. The task's
 * onPostExecute parses the JSON reply into the text views or reports an error. onDestroy cancels
 * the task, dismisses the dialog and removes the pending runnable, and the refresh menu item
 * restarts the loop through setDatas.
 */
package as.arc.aicontrol.fun.backup;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import helpers.Helper_CGI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FTPInfoActivity extends Helper_CGI {

	private static final String	TAG = FTPInfoActivity.class.getSimpleName();
	
	private Global 						global;
	private Tools 						tools;
	/**
	 * Created with the activity on the main thread, so refreshTask and its reposts run on the UI
	 * thread.
	 */
	private Handler 					handler = new Handler();
	
	/**
	 * Job id from the launching intent; every query in the refresh loop is made for it.
	 */
	String id;
	
	LinearLayout				mBackingUpDetailLayout;
	TextView					tvTaskName, tvMode, tvAddress, tvUser, 
								tvSource, tvDest, tvTimeElapsed, tvTimeRemain, 
								tvTotalSize, tvSpeed, tvFileInfo;
	
	getInfoAsyncTask			getInfoTask;
	ProgressDialog				loading;
	Runnable					refreshTask;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflator = new MenuInflater(this);
		menuInflator.inflate(R.menu.menu_refresh, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			goBack(null);
			break;
		case R.id.menu_refresh:
			goRefresh(null);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setDatas, because the task's result handling uses tools for formatting
		// and error messages.
		init();
		setContentView(R.layout.activity_ftp_backup_info);
		// The launching intent must carry extras with the key "id".
		id = getIntent().getExtras().getString("id");
		// findViews has to precede setStyle and setDatas, which both write to the looked-up views.
		findViews();
		setStyle();
		setDatas();
		
		setTitle(getString(R.string.INFORMATION));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// A task cancelled with cancel(true) does not reach onPostExecute, so a late reply cannot
		// touch views of the destroyed activity.
		clearAllTask();
		if(loading != null && loading.isShowing())
			loading.dismiss();
		try{
			// Without this, refreshTask would keep reposting itself every five seconds after the
			// activity is gone.
			handler.removeCallbacks(refreshTask);
		}catch(Exception e){
			Log.e(TAG, e.getMessage());
		}
		super.onDestroy();
	}

	private void clearAllTask() {
		if (getInfoTask != null
				&& getInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
			getInfoTask.cancel(true);
		}
	}

	private void init(){
		global = (Global)getApplicationContext();
		tools = global.getTools();
	}
	
	private void findViews(){
		tvTaskName = (TextView)findViewById(R.id.tvTaskName);
		tvMode = (TextView)findViewById(R.id.tvMode);
		tvAddress = (TextView)findViewById(R.id.tvAddress);
		tvUser = (TextView)findViewById(R.id.tvUser);
		tvSource = (TextView)findViewById(R.id.tvSource);
		tvDest= (TextView)findViewById(R.id.tvDest);
		tvTimeElapsed = (TextView)findViewById(R.id.tvTimeElapsed);
		tvTimeRemain = (TextView)findViewById(R.id.tvTimeRemain);
		tvTotalSize = (TextView)findViewById(R.id.tvTotalSize);
		tvSpeed = (TextView)findViewById(R.id.tvSpeed);
		tvFileInfo = (TextView)findViewById(R.id.tvFileInfo);
		mBackingUpDetailLayout = (LinearLayout) findViewById(R.id.backing_up_detail_layout);
	}

	private void setStyle(){
		tvTimeElapsed.setText(getString(R.string.DEFAULT_VALUE));
		tvTimeRemain.setText(getString(R.string.DEFAULT_VALUE));
		tvTotalSize.setText(getString(R.string.DEFAULT_VALUE));
		tvSpeed.setText(getString(R.string.DEFAULT_VALUE));
		tvFileInfo.setText(getString(R.string.DEFAULT_VALUE));
	}
	
	private void setDatas() {
		// Dismissed by the first result handler that finds it showing, whether the query succeeded
		// or failed.
		loading = ProgressDialog.show(this, "", getString(R.string.LOADING), true);
		// Stop the previous refresh loop before starting a new one
		handler.removeCallbacks(refreshTask);
		// Re-query the job info every 5 seconds
		refreshTask = new Runnable() {
			@Override
			public void run() {
				// Cancelling the in-flight query keeps at most one request running, so a slow
				// older reply cannot overwrite a newer one.
				if(getInfoTask!= null && getInfoTask.getStatus() != AsyncTask.Status.FINISHED){
					getInfoTask.cancel(true);
				}
				getInfoTask  = new getInfoAsyncTask();
				getInfoTask.execute(id);
				handler.postDelayed(refreshTask, 5000);
			}
		};
		// post rather than postDelayed, so the first query runs at once and later ones follow
		// every 5000 ms.
		handler.post(refreshTask);
	}
	
	public void goBack(View v) {
		finish();
	}

	public void goRefresh(View v){
		setDatas();
	}
	
	/**
	 * The request itself is done by getFTPInfo; getOk tells whether it succeeded, and result holds
	 * the reply body or an error text.
	 */
	private class getInfoAsyncTask extends getFTPInfo{

		public getInfoAsyncTask() {
			super(FTPInfoActivity.this);
		}
		
		@Override
		protected void onPostExecute(String result) {
			String success, backupMode;
			JSONObject jObject, content;
			Log.i(TAG, "getOk:"+getOk);
			if(getOk){
				try {
					jObject = new JSONObject(result);
					Log.i(TAG, "success:"+jObject.getString("success"));
					success = jObject.getString("success");
					// Compared as a string ignoring case, so "true" and "TRUE" both count as
					// success.
					if(success.equalsIgnoreCase("true")){
						content = jObject.getJSONObject("content");
						
						String backupStatus = content.getString("Status");
						// The progress block is shown only while Status contains "Backing up"; a
						// status such as "Finished" hides it.
						if(backupStatus.contains("Backing up")) {
							mBackingUpDetailLayout.setVisibility(View.VISIBLE);
						} else {
							mBackingUpDetailLayout.setVisibility(View.GONE);
						}
						tvTaskName.setText(content.getString("JobName"));
						
						backupMode = content.getString("BackupMode");
						String mode;
						// BackupMode "0" selects the FTP_NAS label; any other value selects
						// NAS_FTP.
						if(backupMode.equals("0"))
							mode = getString(R.string.FTP_NAS);
						else
							mode = getString(R.string.NAS_FTP);
						tvMode.setText(mode);
						String address = content.getString("ServerAddress");
						if(address.equals(""))
							tvAddress.setText(getString(R.string.DEFAULT_VALUE));
						else
							tvAddress.setText(address);
						String user = content.getString("Username");
						if(user.equals(""))
							tvUser.setText(getString(R.string.DEFAULT_VALUE));
						else
							tvUser.setText(user);
						
						// optJSONArray yields null when the key is absent or not an array, hence
						// the null checks below.
						JSONArray dirList = content.optJSONArray("DirList");
						JSONArray fileList = content.optJSONArray("FileList");
						ArrayList<String> backupList = new ArrayList<String>();
						if(dirList != null){
							for(int i=0; i< dirList.length(); i++){
								// Each list entry must be a JSON object, since it is cast before
								// reading its name.
								JSONObject dir  = (JSONObject) dirList.opt(i);
								String dirName = dir.getString("DirName");
								backupList.add(dirName);
							}
						}
						if(fileList != null){
							for(int i=0; i< fileList.length(); i++){
								JSONObject file = (JSONObject) fileList.opt(i);
								String fileName = file.getString("FileName");
								backupList.add(fileName);
							}
						}
						// Directory names come before file names, one per line: dirs ["a"] and
						// files ["b.txt"] give "a\nb.txt"; with neither, "--" is shown.
						tvSource.setText(backupList.size() == 0?"--":TextUtils.join("\n", backupList));
						
						String dest;
						// The destination follows the same mode test, so mode "0" reads
						// NASTargetPath and any other mode reads FtpTargetPath.
						if(backupMode.equals("0"))
							dest = content.getString("NASTargetPath");
						else
							dest = content.getString("FtpTargetPath");
						tvDest.setText(dest);
						
						String elapsedTime = content.getString("ElapsedTime");
						String remainingTime = content.getString("RemainingTime");
						
						// "-1" marks a time not yet known and shows the calculating text; any
						// other value is formatted by tools.getTime.
						String eTime = (elapsedTime.equals("-1"))?getString(R.string.CACULATING):tools.getTime(elapsedTime);
						tvTimeElapsed.setText(eTime);
						String rTime = (remainingTime.equals("-1"))?getString(R.string.CACULATING):tools.getTime(remainingTime);
						tvTimeRemain.setText(rTime);
						String totalSize = content.getString("TotalSize");
						// An empty TotalSize is shown as still calculating rather than blank.
						if(totalSize.equals(""))
							tvTotalSize.setText(getString(R.string.CACULATING));
						else
							tvTotalSize.setText(totalSize);
						String speed = content.getString("Speed");
						tvSpeed.setText(speed);
						String fileInfo = content.getString("FileInfo");
						tvFileInfo.setText(fileInfo);
						
						if(loading != null && loading.isShowing())
							loading.dismiss();
						
					}else{
						if(loading != null && loading.isShowing())
							loading.dismiss();
						// When success is not "true", the whole reply goes to the error helper
						// tagged as a get_ftp_info error.
						tools.showErrorMsgInfo(Define.actErrorType.get_ftp_info, jObject);
					}
				} catch (JSONException e) {
					if(loading != null && loading.isShowing())
						loading.dismiss();
					// Also reached when a required key is missing, since getString throws
					// JSONException.
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			}else{
				if(loading != null && loading.isShowing())
					loading.dismiss();
				// A failed request shows the returned text if there is one, otherwise the timeout
				// message.
				if(result != null){
					tools.showInfo(result, false);
				}
				else
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
			}
		}
	}
}
