/*
 * Shows the groups fetched from the server as a checklist and writes the chosen groups back to the
 * shared temporary user held by Global. onCreate loads that user, then setDatas starts
 * getGroupAsyncTask behind a progress dialog. When the task finishes, onPostExecute builds the
 * adapter and pre-ticks each group whose gid is listed in the user's edit gids. goBack reads the
 * ticks from the adapter and stores the list and an administrators flag on the user. It then
 * finishes with RESULT_OK, but it refuses to leave while no group is ticked.
 */
package as.arc.aicontrol.fun.access;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.adapter.access.GroupCheckItemAdapter;
import as.arc.aicontrol.item.access.GroupCheckItem;
import as.arc.aicontrol.item.access.UserObject;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.Tools;
import as.arc.aicontrol.utils.UITool;
import as.arc.nasmaster.R;

import helpers.Helper_CGI;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserEditGroupActivity extends Helper_CGI {
	private static final String TAG = UserEditGroupActivity.class.getSimpleName();

	private Global global;
	private Tools tools;
	private UITool uiTool;
	UserObject user;
	
	ProgressDialog loading;
	ListView lvItemList;

	getGroupAsyncTask getGroupTask;
	GroupCheckItemAdapter adapter;
	TextView tvNote;
	String UID;



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			goBack(null);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setDatas starts the task, because onPostExecute reads
		// user.getUserEditGids() and uses tools.
		init();

		setContentView(R.layout.activity_user_edit_group);
		setTitle(R.string.MEMBERS);

		findViews();
		setStyle();
		setDatas();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// A cancelled AsyncTask skips onPostExecute, so a late reply cannot touch the views or the
		// dialog after the activity is destroyed.
		clearAllTask();
		if (loading != null)
			loading.dismiss();

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Super is never called, so the default back handling does not run. Back only leaves
		// through goBack, which can refuse to finish.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack(null);
		}

		return result;
	}

	private void clearAllTask() {
	
		if ((getGroupTask != null) && (getGroupTask.getStatus() != AsyncTask.Status.FINISHED))
			getGroupTask.cancel(true);
	}

	private void init() {
		global = (Global) getApplicationContext();
		tools = global.getTools();
		user = global.getTmpUser();
		uiTool = global.getUITool();
	}

	private void findViews() {
		tvNote = (TextView) findViewById(R.id.tvNote);
		lvItemList = (ListView) findViewById(R.id.lvItemList);
	}

	private void setStyle() {
		tvNote.setText(getString(R.string.PLEASE_SELECT_GROUP_TO_USER) + ":");
	}

	private void setDatas() {
		Bundle bundle = this.getIntent().getExtras();
		// The launching intent must carry extras; if the bundle is null, this line throws.
		UID = bundle.getString("UID");
		Log.d(TAG, UID);
		
		// Every branch of onPostExecute dismisses this dialog. A cancelled task reaches none of
		// them, and onDestroy dismisses it instead.
		loading = ProgressDialog.show(this, "", getString(R.string.LOADING), true);
		if ((getGroupTask != null) && (getGroupTask.getStatus() != AsyncTask.Status.FINISHED)) {
			getGroupTask.cancel(true);
		}
		getGroupTask = new getGroupAsyncTask();
		getGroupTask.execute("");
	}
	

	public void goBack(View v) {
		// A null adapter means the list was never built, because loading is still running or
		// failed. The activity finishes without setting a result, so the caller gets the default
		// RESULT_CANCELED.
		if (adapter == null) {
			this.finish();
			return;
		}
		boolean checkRun = false;
		boolean isAdminGroup = false;
		// For example, with ticked gids Define.ADMINISTRATORS_GID and another gid, checkRun and
		// isAdminGroup both become true. With nothing ticked, checkRun stays false and the toast
		// is shown instead.
		for (int i = 0; i < adapter.getCount(); i++) {
			GroupCheckItem item = (GroupCheckItem) adapter.getItem(i);
			Log.i(TAG, "item check:" + item.isSelected());
			Log.i(TAG, "item check gid:" + item.getGid());
			if (item.isSelected() == true) {
				checkRun = true;
				if(item.getGid().equals(Define.ADMINISTRATORS_GID)) {
					isAdminGroup = true;
				}
			}
		}
		Log.i(TAG, "is adminGrop:" + isAdminGroup);
		Log.i(TAG, "checkRun:" + checkRun);

		if(checkRun) {
			// The stored list holds every group, ticked and unticked, each keeping its selected
			// flag.
			user.setGroupCheckItemList(adapter.getItems());
			user.setAdminGroup(isAdminGroup);
			global.setTmpUser(user);
			this.setResult(RESULT_OK);
			this.finish();
		}
		else {
			Toast.makeText(this, getString(R.string.PLEASE_SELECT_ONE_GROUP), Toast.LENGTH_LONG).show();
		}
	}

	class getGroupAsyncTask extends Helper_CGI.getGroup {

		public getGroupAsyncTask() {
			super(UserEditGroupActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:" + getOk);
			// When getOk is false, result holds an error text to show, or null, which is reported
			// as a timeout.
			if (getOk == true) {
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:" + jObject.getString("success"));
					if (jObject.getString("success").equalsIgnoreCase("true")) {
						ArrayList<GroupCheckItem> itemList = new ArrayList<GroupCheckItem>();
						JSONArray items = jObject.getJSONArray("datas");
						for (int i = 0; i < items.length(); i++) {
							try {
								// Each item has its own try, so a malformed entry shows a message
								// and is skipped while the rest still load.
								JSONObject item = (JSONObject) items.opt(i);

								GroupCheckItem group = new GroupCheckItem();

								String gid = item.getString("gid");
								group.setGid(gid);
								group.setName(item.getString("name"));
								group.setDescription(item.getString("description"));

								// The check matches whole comma-separated tokens. With check
								// "100,101", gid "101" is selected and gid "10" is not, and a
								// token " 101" with a space would not match either.
								String check = user.getUserEditGids();
								Log.i(TAG, "check:" + check);
								Log.i(TAG, "gid:" + gid);
								// Preselects a group when its gid is one of the user's edit gids.
								if(Arrays.asList(check.split(",")).contains(gid)) {
									Log.i(TAG, "gid set selected true");
									group.setSelected(true);
								}
								else {
									Log.i(TAG, "gid set selected false");
									group.setSelected(false);
								}
								itemList.add(group);
							} catch (Exception e) {
								tools.showInfo(e.getMessage(), false);
							}
						}

						// The adapter is created only on a successful reply. On any failure it
						// stays null, so goBack simply finishes.
						adapter = new GroupCheckItemAdapter(UserEditGroupActivity.this, itemList, UID);
						lvItemList.setAdapter(adapter);
						loading.dismiss();
					}
					else {
						loading.dismiss();
						tools.showErrorMsgInfo(Define.actErrorType.group_list, jObject);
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
				}
				else
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
			}
		}
	}
}
