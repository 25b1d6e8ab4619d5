/*
 * Edits which users may use the app held in the global temporary privilege app. On create the
 * fetch task runs; its response items become PrivilegeCheckItems shown through
 * PrivilegeEditItemAdapter. Back saves the current selections to global and closes with no result
 * set. Done saves them too: if global reports no privilege info for APP it clears the shared state
 * and closes with result 1234; otherwise the set task posts plain-user grants as a JSON object and
 * LDAP-user grants as a JSON array, and closes the same way on success. onDestroy cancels any
 * unfinished task.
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
import android.widget.ListView;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.adapter.access.PrivilegeEditItemAdapter;
import as.arc.aicontrol.item.access.PrivilegeCheckItem;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import com.velveza.library.login.User;
import com.velveza.library.login.WebServer;
import com.google.gson.Gson;

import helpers.Helper_CGI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits which users are allowed to use an app.
 */
public class PrivilegeAppEditActivity extends Helper_CGI {
	private static final String TAG = PrivilegeAppEditActivity.class
			.getSimpleName();

	/**
	 * One dialog is shared by both tasks, and each path of their onPostExecute dismisses it.
	 */
	ProgressDialog loading;
	ListView lvItemList;
	PrivilegeEditItemAdapter adapter;

	/**
	 * Held so a running task can be cancelled before it is replaced and when the activity is
	 * destroyed.
	 */
	setPrivilegeAsyncTask setPrivilegeTask;
	getPrivilegeAsyncTask getPrivilegeTask;

	private Global global;
	private Tools tools;

	// ------------------------------------------------------------------------
	// System
	// ------------------------------------------------------------------------

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.menu_done, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both menu choices fall through to the superclass after being handled.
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
		// Runs before the views and the fetch, because both tasks use global and tools.
		init();

		setContentView(R.layout.activity_privilege_app_edit);
		setTitle(R.string.APP_PRIVILEGES);
		findViews();
		setDatas();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		clearAllTask();
		if (loading != null)
			loading.dismiss();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back Key
		boolean result = false;
		// Returns false for every key, back included, and does not pass keys to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack(null);
		}
		return result;
	}

	private void clearAllTask() {
		if (getPrivilegeTask != null
				&& getPrivilegeTask.getStatus() != AsyncTask.Status.FINISHED) {
			getPrivilegeTask.cancel(true);
		}
		if (setPrivilegeTask != null
				&& setPrivilegeTask.getStatus() != AsyncTask.Status.FINISHED) {
			setPrivilegeTask.cancel(true);
		}
	}

	// ------------------------------------------------------------------------
	// Init
	// ------------------------------------------------------------------------
	private void init() {
		global = (Global) getApplicationContext();
		tools = global.getTools();
	}

	private void findViews() {
		lvItemList = (ListView) findViewById(R.id.lvItemList);
	}

	private void setDatas() {
		// The dialog is shown before the task starts; getPrivilegeAsyncTask dismisses it whatever
		// the outcome.
		loading = ProgressDialog.show(this, "", getString(R.string.LOADING),
				true);
		if (getPrivilegeTask != null
				&& getPrivilegeTask.getStatus() != AsyncTask.Status.FINISHED) {
			getPrivilegeTask.cancel(true);
		}
		getPrivilegeTask = new getPrivilegeAsyncTask();
		getPrivilegeTask.execute();
	}

	// ------------------------------------------------------------------------
	// Cancel / Done : function
	// ------------------------------------------------------------------------

	public void goBack(View v) {

		// Keeps the edited selections in global even when leaving without Done; nothing is stored
		// if no list has loaded.
		if (adapter != null)
			global.setTmpPrivilegeCheckItemList(adapter.getItems());

		finish();
	}

	public void goDone(View v) {
		// Until the fetch has built the adapter there is nothing to save.
		if (adapter == null)
			return;
		global.setTmpPrivilegeCheckItemList(adapter.getItems());
		String check = global
				.getTmpPrivilegeCheckItemListInfo(Define.privilegeFrom.APP);
		// An empty or null info string means no request is needed: the shared app and list are
		// cleared and the same 1234 result is returned as after a successful save.
		if (check == null || check.length() == 0) {
			global.setTempPriApp(null);
			ArrayList<PrivilegeCheckItem> itemList = new ArrayList<PrivilegeCheckItem>();
			global.setTmpPrivilegeCheckItemList(itemList);
			loading.dismiss();
			Intent intent = new Intent();
			setResult(1234, intent);
			finish();
		} else {
			// The dialog is shown again before the set task starts, and any unfinished set task is
			// cancelled first.
			loading = ProgressDialog.show(this, "", getString(R.string.APPLYING),
					true);
			if (setPrivilegeTask != null
					&& setPrivilegeTask.getStatus() != AsyncTask.Status.FINISHED) {
				setPrivilegeTask.cancel(true);
			}
			setPrivilegeTask = new setPrivilegeAsyncTask();
			setPrivilegeTask.execute();
		}
	}

	// ------------------------------------------------------------------------
	// CGI
	// ------------------------------------------------------------------------

	public Map<String, String> getGrantInfoMap() {

		// Plain users become one object of name to selected flag, e.g. u1 selected and u2 not give
		// {"u1":true,"u2":false}. LDAP users become an array of GrantInfo JSON, e.g.
		// [{"user":"u3","allow":true,"ldap":{"id":"7"}}]. A group with no items stays an empty
		// string, without braces or brackets.
		Map<String, String> grantMap = new HashMap<String, String>();

		ArrayList<PrivilegeCheckItem> list = adapter.getItems();

		String userGrant = "";
		String ldapUserGrant = "";
		for (PrivilegeCheckItem item : list) {

			if (item.getLdap() != null) {
				ldapUserGrant = ldapUserGrant
						+ (ldapUserGrant.equalsIgnoreCase("") ? "" : ",")
						+ getGrantInfo(item);
			} else {
				userGrant = userGrant
						+ (userGrant.equalsIgnoreCase("") ? "" : ",") + "\""
						+ item.getName() + "\"" + ":"
						+ String.valueOf(item.isSelected());
			}
		}

		if (!userGrant.equalsIgnoreCase(""))
			userGrant = "{" + userGrant + "}";

		if (!ldapUserGrant.equalsIgnoreCase(""))
			ldapUserGrant = "[" + ldapUserGrant + "]";

		grantMap.put("ldapUser", ldapUserGrant);
		grantMap.put("user", userGrant);

		return grantMap;
	}

	public String getGrantInfo(PrivilegeCheckItem item) {

		// The selected flag goes through String and back to boolean in GrantInfo, so Gson writes
		// it as a JSON boolean.
		Gson gson = new Gson();
		GrantInfo grantInfo = new GrantInfo(item.getName(),
				String.valueOf(item.isSelected()), item.getLdap().getId());
		String gsonString = gson.toJson(grantInfo);
		return gsonString;
	}

	/**
	 * Gson writes this shape as user, allow and a nested ldap holding only id.
	 */
	public class GrantInfo {
		String user;
		boolean allow;
		Ldap ldap;

		public GrantInfo(String user, String allow, String ldapID) {
			super();
			this.user = user;
			this.allow = Boolean.parseBoolean(allow);
			this.ldap = new Ldap(ldapID);
		}

		class Ldap {
			String id;

			Ldap(String id) {
				this.id = id;
			}
		}
	}

	/**
	 * Posts act set-users-by-app with the app's tag, the session id and both grant strings.
	 * Success clears the shared app and list and closes with result 1234; a false success shows
	 * the server error, and a JSON parse error shows its message.
	 */
	class setPrivilegeAsyncTask extends setPrivilegeByApp {
		public setPrivilegeAsyncTask() {
			super(PrivilegeAppEditActivity.this);
		}

		@Override
		protected String doInBackground(Void... params) {
			Log.i(TAG, "setPrivilegeAsyncTask");

			String uriAPI = WebServer.getIpUrl()
					+ "/portal/apis/appCentral/privilege.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);

			Map<String, String> valueMap = new HashMap<String, String>();

			valueMap.put("act", "set-users-by-app");
			valueMap.put("sid", User.sid);
			valueMap.put("app", global.getTempPriApp().getTag());

			// getGrantInfoMap runs once per key, building both strings twice; the adapter must
			// already exist.
			valueMap.put("user-grant", getGrantInfoMap().get("user"));
			valueMap.put("ldap-user-grant", getGrantInfoMap().get("ldapUser"));

			String result_data = (String) cgi_return_result(
					PrivilegeAppEditActivity.this, uriAPI, valueMap, getOk)
					.get("result");
			// getOk is true exactly when a result came back, so in onPostExecute a false getOk
			// here means a null result and the timeout message.
			if (result_data == null)
				getOk = false;
			else
				getOk = true;

			return result_data;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:" + getOk);
			if (getOk) {
				try {
					JSONObject jObject = new JSONObject(result);

					Log.i(TAG, "success:" + jObject.getString("success"));

					if (jObject.getString("success").equalsIgnoreCase("true")) {

						global.setTempPriApp(null);
						ArrayList<PrivilegeCheckItem> itemList = new ArrayList<PrivilegeCheckItem>();
						global.setTmpPrivilegeCheckItemList(itemList);
						loading.dismiss();
						Intent intent = new Intent();
						setResult(1234, intent);
						finish();

					} else {
						loading.dismiss();

						tools.showErrorMsgInfo(Define.actErrorType.set_user_by_app,
								jObject);
					}

				} catch (JSONException e) {
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			} else {
				loading.dismiss();

				if (result != null)
					tools.showInfo(result, false);
				else
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
			}
		}
	}

	/**
	 * Only onPostExecute is replaced here; the request itself comes from getPrivilegeByApp.
	 */
	class getPrivilegeAsyncTask extends getPrivilegeByApp {
		public getPrivilegeAsyncTask() {
			super(PrivilegeAppEditActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:" + getOk);
			if (getOk) {
				try {
					JSONObject jObject = new JSONObject(result);

					Log.i(TAG, "success:" + jObject.getString("success"));
					if (jObject.getString("success").equalsIgnoreCase("true")) {

						// Each item needs "user" and "allow"; "ldap" is optional and only its id
						// is kept.
						ArrayList<PrivilegeCheckItem> itemList = new ArrayList<PrivilegeCheckItem>();
						JSONArray items = jObject.getJSONArray("items");

						for (int i = 0; i < items.length(); i++) {
							try {
								JSONObject item = (JSONObject) items.opt(i);
								JSONObject ldapObj = item.optJSONObject("ldap");
								PrivilegeCheckItem privilege = new PrivilegeCheckItem();
								privilege.setName(item.getString("user"));
								// allow sets both the stored flag and the checkbox, so the list
								// opens matching the server.
								privilege.setAllow(Boolean.parseBoolean(item
										.getString("allow")));
								privilege.setSelected(Boolean.parseBoolean(item
										.getString("allow")));
								if (ldapObj != null) {
									PrivilegeCheckItem.Ldap ldap = privilege.new Ldap();
									ldap.setId(ldapObj.optString("id"));
									privilege.setLdap(ldap);
								}
								itemList.add(privilege);
							} catch (Exception e) {
								tools.showInfo(e.getMessage(), false);
							}
						}
						// A new adapter replaces any earlier one, and goBack, goDone and
						// getGrantInfoMap read from it.
						adapter = new PrivilegeEditItemAdapter(
								PrivilegeAppEditActivity.this, itemList);
						lvItemList.setAdapter(adapter);
						loading.dismiss();

					} else {
						loading.dismiss();

						tools.showErrorMsgInfo(Define.actErrorType.get_user_by_app,
								jObject);
					}

				} catch (JSONException e) {
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			} else {
				loading.dismiss();

				if (result != null)
					tools.showInfo(result, false);
				else
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
			}
		}
	}
}
