/*
 * Loads a device's push-backup settings over CGI, shows them in radio buttons, a path field, a
 * folder-name field and a format spinner, and sends the edited settings back. onCreate wires the
 * views and listeners, and setDatas starts checkPushAsyncTask; when that succeeds it starts
 * getPushAsyncTask, which fills the two direction items and checks the matching radio buttons.
 * goDone builds a setApplyAsyncTask from whatever the widgets show at that moment; on success it
 * clears the selection fields in Global, returns result code 1234 and finishes. The tasks share
 * the loading dialog, and transfer_mode decides which direction item the backup-mode listeners
 * write to.
 */
package as.arc.aicontrol.fun.touch;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import com.velveza.library.login.User;

import helpers.Helper_CGI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TouchSettingsActivity extends Helper_CGI
{
	/**
	 * Application object, cast from getApplicationContext; it supplies tools and holds the
	 * otb_Setting and sel* fields this screen writes.
	 */
	private Global global;
	private Tools	tools;
	
	TextView 		tvPath,
					tvFolder;
	
    RadioButton 	rbTrans1,
    				rbTrans2,
    				rbTrans3,
    				rbBackup1,
    				rbBackup2,
    				rbBackup3;
    
    EditText 		etFolder;

    Spinner 		sprFolder;
    
    LinearLayout 	llFolder;
    
    LinearLayout list_backup, 
    		list_tvPath, 
    		list_folderPath;
    
    ToggleButton switch_eject_dev;
    
	/**
	 * Per-direction copies of the server's backup mode, folder path and folder format, created in
	 * onCreate and filled by getPushAsyncTask.
	 */
	Item_ExternalToNas item_e2n;
	Item_NasToExternal item_n2e;
	
    /**
     * Default COPY; the backup listeners overwrite it whenever a backup button becomes checked.
     */
    Define.backupMode 	selBackup 		= Define.backupMode.COPY,
    					usbToNasBackup,
    					nasToUsbBackup;
    
    Define.transMode 	selTrans 		= Define.transMode.NAS_TO_USB;
    
    String 			usbToNasDir,
    				nasToUsbDir,
    				usbToNasFormat,
    				nasToUsbFormat;
    
    int 			transMode_2,
    				backUpMode;
    
    /**
     * Holds "externaltolocal", "localtoexternal", "disable" or the server's value; while it is
     * still empty, a checked backup button writes to neither direction item.
     */
    String transfer_mode = "";
    
    /**
     * Shared by the check and apply tasks; each task shows it in onPreExecute and clears it in
     * onPostExecute, and onDestroy dismisses it if still showing.
     */
    ProgressDialog loading;
    
    /**
     * Task references are kept so a running task can be cancelled before a replacement starts, and
     * again in onDestroy.
     */
    checkPushAsyncTask 	checkPushTask;
    getPushAsyncTask 	getPushTask;
    setApplyAsyncTask 	setApplyTask;
    
    Boolean checkChangeSetting = false;
    
	/**
	 * Needs setContentView to have run first, otherwise every lookup returns null.
	 */
	private void findViews()
	{
		tvPath = (TextView) findViewById(R.id.tvPath);
		tvFolder = (TextView) findViewById(R.id.tvFolder);
		
		rbTrans1 = (RadioButton) findViewById(R.id.rbTrans1);
		rbTrans2 = (RadioButton) findViewById(R.id.rbTrans2);
		rbTrans3 = (RadioButton) findViewById(R.id.rbTrans3);
		
		rbBackup1 = (RadioButton) findViewById(R.id.rbBackup1);
		rbBackup2 = (RadioButton) findViewById(R.id.rbBackup2);
		rbBackup3 = (RadioButton) findViewById(R.id.rbBackup3);
		
		etFolder = (EditText) findViewById(R.id.etFolder);
		sprFolder = (Spinner) findViewById(R.id.sprFolder);
		
		llFolder = (LinearLayout) findViewById(R.id.llFolder);
		
		list_backup = (LinearLayout) findViewById(R.id.list_backup);
		list_tvPath = (LinearLayout) findViewById(R.id.list_tvPath);
		list_folderPath = (LinearLayout) findViewById(R.id.list_folderPath);
		
		switch_eject_dev = (ToggleButton) findViewById(R.id.switch_eject_dev);
	}
	

	
	private void init()
	{
		// Global must be the application class for this cast to succeed.
		global = (Global) getApplicationContext();
		tools = global.getTools(); 
	}
	
	/**
	 * Spinner index 0, 1 and 2 map to these patterns in this order; getPushAsyncTask restores a
	 * selection by index, and setApplyAsyncTask sends the selected text.
	 */
	String[] formatListY = new String[] {"yyyy-MM-DD-hhmm", "MM-DD-yyyy-hhmm", "DD-MM-yyyy-hhmm"};
	
	String localDir;
	String pre_localDir;
	/**
	 * Stays empty when the activity starts without extras; with extras but no "localDir" key,
	 * Bundle.getString returns null.
	 */
	String bundle_pre_localDir = "";
	
	
	private void setDatas()
	{
		// Every edit to the folder-name field passes through inputFilter.
		etFolder.setFilters(new InputFilter[] { inputFilter });
		
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			bundle_pre_localDir = bundle.getString("localDir");
		}
		tvFolder.setText(getString(R.string.NEW_FOLDER) + ":");
		// The folder row stays hidden until the save-as-directory mode is chosen.
		llFolder.setVisibility(View.GONE);
		ArrayAdapter<String> folderAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, formatListY);
		folderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sprFolder.setAdapter(folderAdapter);
		
        // Cancels an unfinished earlier check so only one check runs before the new one starts.
        if(checkPushTask != null && checkPushTask.getStatus() != AsyncTask.Status.FINISHED)
            checkPushTask.cancel(true);
		checkPushTask = new checkPushAsyncTask();
		checkPushTask.execute();
	}
	
	
	private void setListeners()
	{
		// The three transfer buttons use click listeners, and each one unchecks the other two by
		// hand, so only user clicks run this logic; setChecked calls from code do not.
		rbTrans1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(rbTrans1.isChecked())
				{
					rbTrans1.setChecked(true);
					rbTrans2.setChecked(false);
					rbTrans3.setChecked(false);
					
					list_backup.setVisibility(View.VISIBLE);
					list_tvPath.setVisibility(View.VISIBLE);
					list_folderPath.setVisibility(View.VISIBLE);
					
					transfer_mode = "externaltolocal";
				}
			}
		});
		rbTrans2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(rbTrans2.isChecked())
				{
					rbTrans1.setChecked(false);
					rbTrans3.setChecked(false);
					selTrans = Define.transMode.NAS_TO_USB;
					global.otb_Setting_transRadio = 2;
					checkChangeSetting = true;
					
					list_backup.setVisibility(View.VISIBLE);
					list_tvPath.setVisibility(View.VISIBLE);
					list_folderPath.setVisibility(View.VISIBLE);
					
					transfer_mode = "localtoexternal";
				}
			}
		});
		rbTrans3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(rbTrans3.isChecked())
				{
					rbTrans1.setChecked(false);
					rbTrans2.setChecked(false);
					selTrans = Define.transMode.DISABLE;
					global.otb_Setting_transRadio = 3;
					checkChangeSetting = true;
					
					// INVISIBLE hides the path and backup rows but keeps their space, so the
					// layout doesn't shift.
					list_backup.setVisibility(View.INVISIBLE);
					list_tvPath.setVisibility(View.INVISIBLE);
					list_folderPath.setVisibility(View.INVISIBLE);
					
					transfer_mode = "disable";
					
				}
			}
		});
		
		// Backup buttons use checked-change listeners, so they also fire when code calls
		// setChecked (goCopy, getPushAsyncTask). For example, with transfer_mode
		// "localtoexternal", checking this button stores "copy" in item_n2e.
		rbBackup1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){ 
	         @Override 
	         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { 
					if(isChecked)
					{
						rbBackup2.setChecked(false);
						rbBackup3.setChecked(false);
						selBackup = Define.backupMode.COPY;
						llFolder.setVisibility(View.GONE);
						global.otb_Setting_backUpRadio = 1;
						checkChangeSetting = true;
						
						//為點下backup mode設定
						if (transfer_mode.equalsIgnoreCase("externaltolocal")) {
							item_e2n.setBackupMode("copy");
						} else if (transfer_mode.equalsIgnoreCase("localtoexternal")) {
							item_n2e.setBackupMode("copy");
						}
					}
	         } 
 });
		
		rbBackup2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){ 
	         @Override 
	         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { 
					if(isChecked)
					{
						rbBackup1.setChecked(false);
						rbBackup3.setChecked(false);
						selBackup = Define.backupMode.SYNC;
						llFolder.setVisibility(View.GONE);
						global.otb_Setting_backUpRadio = 2;
						checkChangeSetting = true;
						
						//為點下backup mode設定
						if (transfer_mode.equalsIgnoreCase("externaltolocal")) {
							item_e2n.setBackupMode("sync");
						} else if (transfer_mode.equalsIgnoreCase("localtoexternal")) {
							item_n2e.setBackupMode("sync");
						}
					}
	         } 
 });
		
		rbBackup3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){ 
	         @Override 
	         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { 
					if(isChecked)
					{
						rbBackup1.setChecked(false);
						rbBackup2.setChecked(false);
						selBackup = Define.backupMode.SAVE;
						// Only the save mode shows the folder row, where the user sets a name and
						// a date format.
						llFolder.setVisibility(View.VISIBLE);
						global.otb_Setting_backUpRadio = 3;
						checkChangeSetting = true;
						
						//為點下backup mode設定
						if (transfer_mode.equalsIgnoreCase("externaltolocal")) {
							item_e2n.setBackupMode("save as a directory");
						} else if (transfer_mode.equalsIgnoreCase("localtoexternal")) {
							item_n2e.setBackupMode("save as a directory");
						}
					}
	         } 
 });
		
	}
	
	
	/**
	 * Checking the button through setChecked runs its checked-change listener, which clears the
	 * other backup buttons and records the mode.
	 */
	public void goCopy(View v)
	{
		rbBackup1.setChecked(true);
	}
	
	public void goSync(View v)
	{
		rbBackup2.setChecked(true);
	}
	
	public void goSave(View v)
	{
		rbBackup3.setChecked(true);
	}
	
	
	/**
	 * Closes the screen without sending anything; the back key and the home menu item also end up
	 * here.
	 */
	public void goBack(android.view.View v)
	{
		finish();
	}
	
	/**
	 * Unlike the rbTrans3 click listener, this leaves transfer_mode, global.otb_Setting_transRadio
	 * and checkChangeSetting as they are.
	 */
	public void goDisable(View v)
	{
		rbTrans1.setChecked(false);
		rbTrans2.setChecked(false);
		rbTrans3.setChecked(true);
		selTrans = Define.transMode.DISABLE;
		
		list_backup.setVisibility(View.INVISIBLE);
		list_tvPath.setVisibility(View.INVISIBLE);
		list_folderPath.setVisibility(View.INVISIBLE);
	}
	
	public void goDone(View v)
	{

		// The disabled mode is applied at once. Any other mode needs a chosen folder, so a path
		// still showing "--" gets a toast and nothing is sent.
		if(rbTrans3.isChecked() == true)
		{
			if(setApplyTask != null && setApplyTask.getStatus() != AsyncTask.Status.FINISHED)
				setApplyTask.cancel(true);
			setApplyTask = new setApplyAsyncTask();
			setApplyTask.execute();
		}		
		else
		{
			if(!tvPath.getText().toString().equalsIgnoreCase("--"))
			{
				if(setApplyTask != null && setApplyTask.getStatus() != AsyncTask.Status.FINISHED)
					setApplyTask.cancel(true);
				setApplyTask = new setApplyAsyncTask();
				setApplyTask.execute();
			}
			else
			{
				Toast.makeText(this, getString(R.string.PLEASE_SELECT_FOLDER), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Opens the folder picker with request code 1234 and an empty current_node; the picked path
	 * comes back through onActivityResult.
	 */
	public void goFolderPath(View v)
	{
		Intent it = new Intent();
		it.putExtra("current_node", "");
		it.setClass(this, TouchShareFolderPathActivity.class);
		startActivityForResult(it, 1234);
		//設定從 右 到 左 淡入淡出
		overridePendingTransition(R.anim.activity_shift_left_hide, R.anim.activity_shift_left);
	}
	/**
	 * Shows the backup and path rows but leaves list_folderPath and transfer_mode as they are,
	 * unlike the rbTrans2 click listener.
	 */
	public void goNasToUsb(View v)
	{
		selTrans = Define.transMode.NAS_TO_USB;
		rbTrans1.setChecked(false);
		rbTrans2.setChecked(true);
		rbTrans3.setChecked(false);
		list_backup.setVisibility(View.VISIBLE);
		list_tvPath.setVisibility(View.VISIBLE);
	}
	public void goUsbToNas(View v)
	{
		selTrans = Define.transMode.USB_TO_NAS;
		rbTrans1.setChecked(true);
		rbTrans2.setChecked(false);
		rbTrans3.setChecked(false);
		list_backup.setVisibility(View.VISIBLE);
		list_tvPath.setVisibility(View.VISIBLE);
	}
	
	//=============== Menu Setting ====================
	/**
	 * Initiate the contents of the Activity's standard options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.menu_done, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The options-menu home and done items take the same path as the on-screen back and done
		// buttons.
		switch (item.getItemId()) {
		case android.R.id.home:
			goBack(null);
			break;
		case R.id.menu_done:
			goDone(null);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	//===============================================
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_touch_settings);
		setTitle(R.string.SETTINGS);
		init();
		findViews();
		setListeners();
		setDatas();
		
		item_n2e = new Item_NasToExternal();
		item_e2n = new Item_ExternalToNas();
	}
	
	@Override
	protected void onDestroy()
	{

	    // Cancels any task still running and closes the dialog, so no callback updates views or
	    // shows a dialog on a destroyed activity.
	    if(checkPushTask != null && checkPushTask.getStatus() != AsyncTask.Status.FINISHED)
	        checkPushTask.cancel(true);
	    if(getPushTask != null && getPushTask.getStatus() != AsyncTask.Status.FINISHED)
	        getPushTask.cancel(true);
	    if(setApplyTask != null && setApplyTask.getStatus() != AsyncTask.Status.FINISHED)
	        setApplyTask.cancel(true);
	    if(loading != null && loading.isShowing())
	        loading.dismiss();

		super.onDestroy();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Returns false for every key, including back, which is handled by calling goBack.
		if(keyCode == KeyEvent.KEYCODE_BACK)
			goBack(null);
		return false;
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent it) 
	{
		super.onActivityResult(requestCode, resultCode, it);
		// Accepts the picker's answer only when the result code is 1234 and data came back; the
		// request code is not checked.
		if(it != null && resultCode == 1234)
		{
			tvPath.setText(it.getStringExtra("path"));
		}
	}
	
	/**
	 * filter folder name available
	 */
	InputFilter inputFilter = new InputFilter() {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// Returning "" drops the inserted text when tools.isFolderNameValid rejects it;
			// returning null keeps the input as typed.
			for (int i = start; i < end; i++) {
				if (!tools.isFolderNameValid(source.toString())) {
					return "";
				}
			}
			return null;
		}
	};
	
	

	/**
	 * First step of loading: a success of "true" starts getPushAsyncTask, and any other value
	 * shows the server error for check_pushbk_dir.
	 */
	public class checkPushAsyncTask extends Helper_CGI.checkPush
	{
		public checkPushAsyncTask()
		{
			super(TouchSettingsActivity.this);
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			// The dialog closes before the next task starts, because getPushAsyncTask shows no
			// dialog of its own.
			if(loading != null && loading.isShowing())
				loading.dismiss();
			if(getOk)
			{
				try
				{
					JSONObject json = new JSONObject(result);
					String success = json.getString("success");
					if(success.equalsIgnoreCase("true"))
					{
						if(getPushTask != null && getPushTask.getStatus() != AsyncTask.Status.FINISHED)
							getPushTask.cancel(true);
						getPushTask = new getPushAsyncTask();
						getPushTask.execute();
					}
					else
					{
						loading.dismiss();
						tools.showErrorMsgInfo(Define.actErrorType.check_pushbk_dir, json);
					}	
				}
				catch (JSONException e)
				{
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			}else
			{
				// When getOk is false, a non-null result is shown as the message and a null result
				// shows the timeout text.
				if(result != null)
					tools.showInfo(result, false);
				else
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
			}
		}

		@Override
		protected void onPreExecute()
		{
			// The indeterminate dialog stays up until onPostExecute dismisses it.
			loading = ProgressDialog.show(TouchSettingsActivity.this, "", getString(R.string.LOADING), true);
			super.onPreExecute();
		}
		
	}
	
	/**
	 * Plain holder for the "localtoexternal" entry of the server's data array.
	 */
	private class Item_NasToExternal 
	{
		String backup_mode, folder_path, folder_format;
		
		public void setBackupMode(String pbackup_mode) 
		{
			backup_mode = pbackup_mode;
		}
		
		public String getBackupMode() 
		{
			return backup_mode;
		}
		
		public void setFolderPath(String pfolder_path)
		{
			folder_path = pfolder_path;
		}
		
		public String getFolderPath() 
		{
			return folder_path;
		}
		
		public void setFolderFormat(String pfolder_format) 
		{
			folder_format = pfolder_format;
		}
		
		public String getFolderFormat() 
		{
			return folder_format;
		}
	}
		
	/**
	 * Plain holder for every data entry whose way is not "localtoexternal".
	 */
	private class Item_ExternalToNas 
	{
		String backup_mode, folder_path, folder_format;

		public void setBackupMode(String pbackup_mode) 
		{
			backup_mode = pbackup_mode;
		}
		
		public String getBackupMode() 
		{
			return backup_mode;
		}
		
		public void setFolderPath(String pfolder_path)
		{
			folder_path = pfolder_path;
		}
		
		public String getFolderPath() 
		{
			return folder_path;
		}
		
		public void setFolderFormat(String pfolder_format) 
		{
			folder_format = pfolder_format;
		}
		
		public String getFolderFormat() 
		{
			return folder_format;
		}
	}
	
	public class getPushAsyncTask extends Helper_CGI.getPush
	{
		public getPushAsyncTask()
		{
			super(TouchSettingsActivity.this);
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			// Setting a new adapter resets the spinner to index 0 before the stored format is
			// restored below.
			ArrayAdapter<String> mSpinnerAdapter = new ArrayAdapter<String>(
					TouchSettingsActivity.this, R.layout.spinner_item, formatListY);

			mSpinnerAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sprFolder.setAdapter(mSpinnerAdapter);
			
			if(getOk)
			{
				try
				{
					JSONObject json = new JSONObject(result);
					String success = json.getString("success");
					if(success.equalsIgnoreCase("true"))
					{
						// Assign transfer_mode before the rbBackup setChecked calls below, because
						// their check listeners store the backup mode in the item of its direction.
						transfer_mode = json.getString("transfer mode");
						switch_eject_dev.setChecked(json.getBoolean("eject_dev_after_backup"));
						
						new JSONArray();
						
						
						// Each entry is sorted by its "way" value. If two entries share a
						// direction, the later one overwrites the earlier.
						JSONArray jArray = json.getJSONArray("data");
						for (int i = 0; i < jArray.length(); i++)
						{
							JSONObject array_obj = jArray.getJSONObject(i);
							
							if (array_obj.getString("way").equalsIgnoreCase("localtoexternal")) {
								item_n2e.setBackupMode(array_obj.getString("backup way"));
								item_n2e.setFolderPath(array_obj.getString("local directories"));
								item_n2e.setFolderFormat(array_obj.getString("folder format"));
								
							} else {
								item_e2n.setBackupMode(array_obj.getString("backup way"));
								item_e2n.setFolderPath(array_obj.getString("local directories"));
								item_e2n.setFolderFormat(array_obj.getString("folder format"));
							}
						}
						
						// The direction named by "transfer mode" picks which item fills the path
						// and backup buttons; any other value is shown as disabled, and its rows
						// are GONE instead of INVISIBLE.
						if (transfer_mode.equalsIgnoreCase("externaltolocal")) {
							tvPath.setText(item_e2n.getFolderPath());
							
							list_backup.setVisibility(View.VISIBLE);
							list_folderPath.setVisibility(View.VISIBLE);
							list_tvPath.setVisibility(View.VISIBLE);
							
							// These calls run no transfer listener, because those listeners only
							// react to clicks.
							rbTrans1.setChecked(true);
							rbTrans2.setChecked(false);
							rbTrans3.setChecked(false);
							
							
							// "sync" and "copy" are matched without regard to case; any other mode
							// counts as save-as-directory. Checking rbBackup3 runs its listener,
							// which writes "save as a directory" into the item and shows the
							// folder row.
							if (item_e2n.getBackupMode().equalsIgnoreCase("sync")) {
								rbBackup1.setChecked(false);
								rbBackup2.setChecked(true);
								rbBackup3.setChecked(false);
								
								
							} else if (item_e2n.getBackupMode().equalsIgnoreCase("copy")) {
								rbBackup1.setChecked(true);
								rbBackup2.setChecked(false);
								rbBackup3.setChecked(false);
								
							} else {
								// The name field gets a fixed default instead of a name taken from
								// the response.
								etFolder.setText("VELVEZA");
								rbBackup1.setChecked(false);
								rbBackup2.setChecked(false);
								rbBackup3.setChecked(true);
								
								// Matched with contains, so a format such as
								// "name@MM-DD-yyyy-hhmm" fails the first test and selects index 1;
								// anything matching neither pattern selects index 2.
								if (item_e2n.getFolderFormat().contains("yyyy-MM-DD-hhmm")) {
									sprFolder.setSelection(0);
								} else if (item_e2n.getFolderFormat().contains("MM-DD-yyyy-hhmm")) {
									sprFolder.setSelection(1);
								} else {
									sprFolder.setSelection(2);
								}
								
								
							}
							
						} else if (transfer_mode.equalsIgnoreCase("localtoexternal")) {
							tvPath.setText(item_n2e.getFolderPath());
							
							list_backup.setVisibility(View.VISIBLE);
							list_folderPath.setVisibility(View.VISIBLE);
							list_tvPath.setVisibility(View.VISIBLE);
							
							rbTrans1.setChecked(false);
							rbTrans2.setChecked(true);
							rbTrans3.setChecked(false);
							
							if (item_n2e.getBackupMode().equalsIgnoreCase("sync")) {
								rbBackup1.setChecked(false);
								rbBackup2.setChecked(true);
								rbBackup3.setChecked(false);
								
							} else if (item_n2e.getBackupMode().equalsIgnoreCase("copy")) {
								rbBackup1.setChecked(true);
								rbBackup2.setChecked(false);
								rbBackup3.setChecked(false);
								
							} else {
								etFolder.setText("VELVEZA");
								
								rbBackup1.setChecked(false);
								rbBackup2.setChecked(false);
								rbBackup3.setChecked(true);
								
								if (item_n2e.getFolderFormat().contains("yyyy-MM-DD-hhmm")) {
									sprFolder.setSelection(0);
								} else if (item_n2e.getFolderFormat().contains("MM-DD-yyyy-hhmm")) {
									sprFolder.setSelection(1);
								} else {
									sprFolder.setSelection(2);
								}
							}
							
						}
						else
						{
							rbTrans1.setChecked(false);
							rbTrans2.setChecked(false);
							rbTrans3.setChecked(true);
							
							list_backup.setVisibility(View.GONE);
							list_folderPath.setVisibility(View.GONE);
							list_tvPath.setVisibility(View.GONE);
						}
					}
					else
					{
						// Reached when the response parsed but success was not "true"; result is
						// non-null here, so the error details come from the JSON.
						if(result != null)
							tools.showErrorMsgInfo(Define.actErrorType.get_pushbackup_sets, json);
						else
							tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
					}
				}
				catch (JSONException e)
				{
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			}else
			{
				if(result != null)
					tools.showInfo(result, false);
				else
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
			}
		}
		
	}
	

	
	/**
	 * All parameters are read from the widgets when the task is constructed in goDone, so changes
	 * made while it runs are not sent.
	 */
	public class setApplyAsyncTask extends Helper_CGI.setApplyBackupSetting
	{
		public setApplyAsyncTask()
		{
			super(TouchSettingsActivity.this);
            Map<String,String> params = new HashMap<String, String>();
            params.put("act", Define.actType.edit_pushbackup_sets.name());
            params.put("sid", User.sid);
            // Sent as the literal strings "true" or "false", taken from the toggle's state.
            params.put("eject_dev_after_backup", switch_eject_dev.isChecked() ? "true" : "false");
            
			if(rbTrans1.isChecked() == true)
			{
				params.put("transfer_mode", "externaltolocal");
				params.put("nas_folders", tvPath.getText().toString());
			}
			else if(rbTrans2.isChecked() == true)
			{
				params.put("transfer_mode", "localtoexternal");
				params.put("nas_folders", tvPath.getText().toString());
			}
			else 
			{
				// Any state other than the two direction buttons is sent as "off", still with the
				// current path text.
				params.put("transfer_mode", "off");
				params.put("nas_folders", tvPath.getText().toString());
			}

			// Copy and sync send the folder format stored for the chosen direction, and item_e2n
			// when neither direction is checked; the value is whatever getPushAsyncTask loaded.
			if(rbBackup1.isChecked() == true)
			{
				params.put("backup_mode", "copy");
				if (rbTrans1.isChecked()) {
					params.put("folder_fmt", item_e2n.getFolderFormat());
				} else if (rbTrans2.isChecked()) {
					params.put("folder_fmt", item_n2e.getFolderFormat());
				} else {
					params.put("folder_fmt", item_e2n.getFolderFormat());
				}
			}
			else if(rbBackup2.isChecked() == true)
			{
				params.put("backup_mode", "sync");
				if (rbTrans1.isChecked()) {
					params.put("folder_fmt", item_e2n.getFolderFormat());
				} else if (rbTrans2.isChecked()) {
					params.put("folder_fmt", item_n2e.getFolderFormat());
				} else {
					params.put("folder_fmt", item_e2n.getFolderFormat());
				}
				
			}
			else
			{
				params.put("backup_mode", "save as a directory");
				
				
				// Save mode sends "name@pattern". A blank name becomes the fixed default, so "
				// Photos " with spinner index 1 gives "Photos@MM-DD-yyyy-hhmm".
				if (etFolder.getText().toString().trim().equalsIgnoreCase("")) {
					params.put("folder_fmt", "VELVEZA@" + sprFolder.getSelectedItem().toString());
				} else {
					params.put("folder_fmt", etFolder.getText().toString().trim() + "@" + sprFolder.getSelectedItem().toString());
				}
				
			}
            
			// Hands the finished parameters to the base class for the request.
			setMap(params);
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			if(loading != null && loading.isShowing())
				loading.dismiss();
			if(getOk)
			{
				try
				{
					JSONObject json = new JSONObject(result);
					String success = json.getString("success");
					if(success.equalsIgnoreCase("true"))
					{

						// After a successful save, the selection fields in Global are cleared and
						// result code 1234 tells the caller the settings changed.
						global.selBackupMode = null;
						global.selTransMode = null;
						global.selBackupTimeFormat = "";
						global.selBackupFolder = "";
						Intent i = new Intent();
						TouchSettingsActivity.this.setResult(1234, i);
						finish();	

					}
					else
						tools.showErrorMsgInfo(Define.actErrorType.edit_pushbackup_sets, json);
				}
				catch (JSONException e)
				{
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			}else
			{
				if(result != null)
					tools.showInfo(result, false);
				else
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
			}
		}
		
		@Override
		protected void onPreExecute()
		{
			// Same shared dialog as the check task, but with the applying text; onPostExecute
			// dismisses it.
			loading = ProgressDialog.show(TouchSettingsActivity.this, "", getString(R.string.APPLYING), true);
			super.onPreExecute();
		}
	}
	

	
}
