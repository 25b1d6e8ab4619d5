package helpers;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.adapter.access.GroupItemAdapter;
import as.arc.aicontrol.adapter.access.PrivilegeAppItemAdapter;
import as.arc.aicontrol.adapter.access.PrivilegeUserItemAdapter;
import as.arc.aicontrol.adapter.monitor.ProcessItemAdapter;
import as.arc.aicontrol.item.access.GroupItem;
import as.arc.aicontrol.item.access.PrivilegeAppItem;
import as.arc.aicontrol.item.access.PrivilegeUserItem;
import as.arc.aicontrol.item.monitor.ProcessItem;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import com.velveza.library.gcm.AbstractAsyncTask;
import com.velveza.library.login.User;
import com.velveza.library.login.WebServer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the app-central, process, privilege and group CGI calls in AsyncTasks. Each task builds a
 * parameter map with the session id and posts it through cgi_return_result. On the UI thread it
 * then either fills target_view, which must be a ListView, or broadcasts an "app_action" intent.
 */
public class CGI_Controler {

	private static final String TAG = CGI_Controler.class.getName();

    /**
     * One dialog field is shared by every task. A task that shows the dialog replaces the
     * reference, so a later dismiss closes only the newest one.
     */
    private ProgressDialog loading;
	private Context context;
	private View target_view;
	private Global global;
    private Tools tools;

	/**
	 * InstallApp AsyncTask
	 */
	class goInstallAppAsyncTask extends AsyncTask<Void, Integer, String> {
		boolean getOk = false;
		boolean force = false;
		String mChangeSetting = "";
		String license, id;

		public goInstallAppAsyncTask(String id, String license) {
			this.id = id;
			this.license = license;
		}

		public goInstallAppAsyncTask(String id, String license, boolean force) {
			this.id = id;
			this.license = license;
			this.force = force;
		}

		public goInstallAppAsyncTask(String id, String license, boolean force, String changeSetting) {
			this.id = id;
			this.license = license;
			this.force = force;
			this.mChangeSetting = changeSetting;
		}

		@Override
		protected void onPreExecute() {
			loading = ProgressDialog.show(context, "", context.getString(R.string.LOADING), true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			Log.i(TAG, "goInstallAppAsyncTask");

			String uriAPI = WebServer.getIpUrl() + "/portal/apis/appCentral/appcentral.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);

			Map<String, String> valueMap = new HashMap<>();
			valueMap.put("act", "install");
			valueMap.put("sid", User.sid);
			valueMap.put("id", id);
			// License and info agreement are always sent as true. force stays false unless a
			// constructor passes it.
			valueMap.put("agreelicense", "true");
			valueMap.put("force", force + "");
			valueMap.put("agreeinfo", "true");
			// change-settings is sent only when it is given and non-empty. The two shorter
			// constructors leave it empty.
			if (mChangeSetting != null && !mChangeSetting.equalsIgnoreCase("")) {
				valueMap.put("change-settings", mChangeSetting);
			}
			license = "false";

			String result = null;
			Map<String, Object> mapResult = cgi_return_result(context, uriAPI, valueMap, getOk);
			result = String.valueOf(mapResult.get("result"));
			if (result == null) {
				getOk = false;
			} else {
				getOk = true;
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:" + getOk);
			if (getOk) {
				try {
					JSONObject jObject = new JSONObject(result);
		            Log.i(TAG, "success:" + jObject.getString("success"));
		            // getString turns a boolean true into "true", so either a JSON boolean or a
		            // string in any case passes.
		            if (jObject.getString("success").equalsIgnoreCase("true")) {
						loading.dismiss();
						// Success

						Intent intent = new Intent("app_action");
						intent.putExtra("action", "refresh");
						context.sendBroadcast(intent);
					} else {
						// Error
						loading.dismiss();
						// This matches the raw response text, not a key. If the text mentions
						// "license" but has no "license" array, getJSONArray throws and the catch
						// below shows the message.
						if (result.contains("license")) {
							String jarray_items = "";
							JSONArray jarray = jObject.getJSONArray("license");
							if (jarray != null) {
								for (int i = 0; i < jarray.length(); i++) {
									JSONObject json = jarray.getJSONObject(i);
									// Each entry becomes a numbered line, so the first entry gives
									// "1. <name> : <license>\n".
									jarray_items += (i + 1) + ". " + json.getString("name") + " : " + json.getString("license") + "\n";
								}
							}

							// Broadcast the license list so the user can accept it
							Intent intent = new Intent("app_action");
			    			intent.putExtra("action", "install");
			    			intent.putExtra("msg", jarray_items);
			    			intent.putExtra("id", id);
			    			context.sendBroadcast(intent);
						} else if (result.contains("Incorrect login status")) {
							getVelvezaId();
						} else if (result.contains("Need confirm to install beta app")) {
							// Broadcast a request to confirm installing a beta app
		    				Intent intent = new Intent("app_action");
		    				intent.putExtra("action", "beta_app_confirm");
		    				intent.putExtra("id", id);
		    				context.sendBroadcast(intent);
						}
					}
				} catch (JSONException e) {
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			} else {
				// Connect error
				errorHandler(result);
			}
		}
	}

	/**
	 * RemoveApp
	 */
	class goRemoveAppAsyncTask extends AsyncTask<Void, Integer, String> {
		boolean getOk = false;
		boolean forceMode = false;
		String name;

		public goRemoveAppAsyncTask(String name, boolean force) {
			this.name = name;
			this.forceMode = force;
		}

		@Override
		protected void onPreExecute() {
			loading = ProgressDialog.show(context, "", context.getString(R.string.LOADING), true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			Log.i(TAG, "goRemoveAppAsyncTask");

			String uriAPI = WebServer.getIpUrl() + "/portal/apis/appCentral/appcentral.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);

			Map<String, String> valueMap = new HashMap<>();
			valueMap.put("act", "remove");
			valueMap.put("sid", User.sid);
			valueMap.put("name", name);
			valueMap.put("force", forceMode + "");

			String result = null;
			Map<String, Object> mapResult = cgi_return_result(context, uriAPI, valueMap, getOk);
			result = String.valueOf(mapResult.get("result"));
			if (result == null) {
				getOk = false;
			} else {
				getOk = true;
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:" + getOk);
			// This is cleared before the response is handled. A forced retry is requested only
			// through the broadcast below.
			forceMode = false;

			if (getOk) {
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:" + jObject.getString("success"));
		            if (jObject.getString("success").equalsIgnoreCase("true")) {
						loading.dismiss();
						// Success

						Intent intent = new Intent("app_action");
						intent.putExtra("action", "refresh");
						context.sendBroadcast(intent);
					} else {
						// Error
						loading.dismiss();

						String jarray_items = "";
						// Only error code 6010 leads to a confirmation. Any other failure just
						// closes the dialog.
						if (jObject.getInt("error_code") == 6010) {
							JSONArray jarray = jObject.getJSONArray("items");
							if (jarray != null) {
								for (int i = 0; i < jarray.length(); i++) {
									jarray_items += (i + 1) + ". " + jarray.getString(i) + "\n";
								}
							}

							// Broadcast a request to confirm a forced removal
		    				Intent intent = new Intent("app_action");
		    				intent.putExtra("action", "remove");
		    				// The message gets the app name and the numbered list wrapped in blank
		    				// lines, e.g. "\n\n1. x\n2. y\n\n".
		    				intent.putExtra("msg", context.getString(R.string.UNINSTAL_APP_CONFIRM, name, "\n\n" + jarray_items + "\n"));
		    				// The broadcast carries forceMode true and the name, which is all a
		    				// forced retry through goRemoveAppAsyncTask needs.
		    				intent.putExtra("forceMode", true);
		    				intent.putExtra("name", name);
		    				context.sendBroadcast(intent);
						}
					}
				} catch (JSONException e) {
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			} else {
				// Connect error
				errorHandler(result);
			}
		}
	}

    /**
     * This removal always forces and sends the chosen settings as remove-settings-obj.
     */
    private class TaskRemoveApp extends AbstractAsyncTask<Void, Void, String> {
        private boolean getOk;
        private String mPackage;
        private String mRemoveSettings;

        public TaskRemoveApp(String name, String settings) {
            mPackage = name;
            mRemoveSettings = settings;
        }

        @Override
        protected String doInBackground(Void... params) {
            String uriAPI = WebServer.getIpUrl() + "/portal/apis/appCentral/appcentral.cgi";
            Log.d(TAG, "uriAPI:" + uriAPI);

            Map<String, String> valueMap = new HashMap<>();
            valueMap.put("act", "remove");
            valueMap.put("sid", User.sid);
            valueMap.put("name", mPackage);
            valueMap.put("force", "true");
            valueMap.put("remove-settings-obj", mRemoveSettings);

            return String.valueOf(cgi_return_result(context, uriAPI, valueMap, getOk).get("result"));
        }

        @Override
        protected void onPostExecute(String result) {

            // This task never shows the dialog itself, so it only closes one that another task
            // left open.
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }

            if (result != null) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    Log.i(TAG, "success:" + jObject.getString("success"));
                    // On a false success, the raw JSON goes to errorHandler rather than to a
                    // message list.
                    if (jObject.getString("success").equalsIgnoreCase("true")) {
                        loading.dismiss();
                        // Success

                        Intent intent = new Intent("app_action");
                        intent.putExtra("action", "refresh");
                        context.sendBroadcast(intent);
                    } else {
                        // Error
                        errorHandler(result);
                    }
                } catch (JSONException e) {
                    tools.showInfo(e.getMessage(), false);
                    e.printStackTrace();
                }
            }
        }
    }

	/**
	 * 取得process list
	 */
	protected class getProcessAsyncTask extends AsyncTask<Void, Integer, String> {

		protected boolean getOk = false;
		Map<String, String> valueMap;

		public getProcessAsyncTask(Map<String, String> valueMap) {
			this.valueMap = valueMap;
		}

		@Override
		protected String doInBackground(Void... arg0) {
			Log.i(TAG, "getProcessAsyncTask");

			String uriAPI = WebServer.getIpUrl() + "/portal/apis/activityMonitor/process.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);

			Map<String, String> valueMap = new HashMap<>();
			valueMap.put("act", Define.actType.list.name());
			valueMap.put("sort", "cpu");
			valueMap.put("ascend", "0"); // 0-->descend; 1-->ascend
			valueMap.put("sid", User.sid);

			String result = null;
			Map<String, Object> mapResult = cgi_return_result(context, uriAPI, valueMap, getOk);
			result = String.valueOf(mapResult.get("result"));
			if (result == null) {
				getOk = false;
			} else {
				getOk = true;
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:" + getOk);
				if (getOk) {

					try {
						JSONObject jObject = new JSONObject(result);

			            Log.i(TAG, "success:" + jObject.getString("success"));
			            if (jObject.getString("success").equalsIgnoreCase("true")) {
							ArrayList<ProcessItem> itemList = new ArrayList<>();
							ProcessItem _processitem = null;
			            	JSONObject _item;
			            	JSONArray items = jObject.getJSONArray("datas");
							for (int i = 0; i<items.length(); i++) {
								try{
									// A row that is not an object, or lacks a field, throws here
									// and is caught below. That row is skipped with a message and
									// the rest still load.
									_item = (JSONObject) items.opt(i);
									_processitem = new ProcessItem();

									_processitem.setPid(_item.getString("pid"));
									_processitem.setName(_item.getString("name"));
									_processitem.setProcess(_item.getString("cpu"));
									_processitem.setMemory(_item.getString("memory"));
									// getInt also accepts a numeric string, so "state" may arrive
									// quoted.
									_processitem.setState(_item.getInt("state"));

									Log.i(TAG, "process:" + _processitem.getProcess());
									itemList.add(_processitem);
								} catch(Exception e) {
									tools.showInfo(e.getMessage(), false);
								}
							}

							// add into listview
							ProcessItemAdapter adapter = new ProcessItemAdapter(context, itemList);
							((ListView) target_view).setAdapter(adapter);

							// The dialog is closed only after the adapter is attached, also when
							// some rows were skipped.
							if (loading != null && loading.isShowing())
								loading.dismiss();
							} else {
								if (loading != null && loading.isShowing()) {
									loading.dismiss();
								}

								// get process list error
								tools.showErrorMsgInfo(Define.actErrorType.get_process_list, jObject);
							}
					} catch (JSONException e) {
						if (loading != null && loading.isShowing())
							loading.dismiss();

						tools.showInfo(e.getMessage(), false);
						e.printStackTrace();
					}
				} else {
					// Connect error
					errorHandler(result);
				}

		}
	}

	/**
	 * 取得privilegeAppItem / privilegeUserItems
	 */
	class getPrivilegeAsyncTask extends AsyncTask<String, Integer, String> {
		Map<String, String> valueMap;
		protected boolean getOk = false;

		public getPrivilegeAsyncTask(Map<String, String> valueMap) {
			this.valueMap = valueMap;
		}

		@Override
		protected String doInBackground(String... arg0) {
			Log.i(TAG, "getPrivilegeAsyncTask");

			String uriAPI = WebServer.getIpUrl() + "/portal/apis/appCentral/privilege.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);

			String result = null;
			Map<String, Object> mapResult = cgi_return_result(context, uriAPI, valueMap, getOk);
			result = String.valueOf(mapResult.get("result"));
			if (result == null) {
				getOk = false;
			} else {
				getOk = true;
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:" + getOk);
			if (getOk) {

				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:" + jObject.getString("success"));
					if (jObject.getString("success").equalsIgnoreCase("true")) {
						ArrayList<PrivilegeAppItem> itemList_PrivilegeAppItem = new ArrayList<>();
						ArrayList<PrivilegeUserItem> itemList_PrivilegeUserItem = new ArrayList<>();
						PrivilegeAppItem _privilegeappitem = null;
						PrivilegeUserItem _privilegeuseritem = null;
						JSONObject _item;
						JSONArray items = jObject.getJSONArray("items");
						for (int i = 0; i<items.length(); i++) {
							try{
								_item = (JSONObject) items.opt(i);
								// The caller's "act" decides the row type. "get-all-apps" builds
								// app rows, and any other value builds user rows. If "act" is
								// missing, this throws inside the row try, so every row is skipped
								// with a message.
								if (valueMap.get("act").equalsIgnoreCase("get-all-apps")) {
									/* Merge ldap-user-grant & user-grant */
									JSONArray aryLdap = _item.optJSONArray("ldap-user-grant");
									String ldapUsers = "";
									if (aryLdap != null)
									{
										JSONObject ldapObj = aryLdap.optJSONObject(0);
										if (ldapObj != null)
										{
											JSONArray ary = ldapObj.optJSONArray("users");
											if (ary != null)
											{
												for (int j = 0; j < ary.length(); j++)
												{
													ldapUsers = ldapUsers + (ldapUsers.equalsIgnoreCase("") ? "" : ",") + ary.optString(j);
												}
											}
										}
									}
									String grantUsers = _item.optString("user-grant");
									if (!ldapUsers.equalsIgnoreCase(""))
									{
										grantUsers = grantUsers + (grantUsers.equalsIgnoreCase("") ? "" : ",") + ldapUsers;
									}

									_privilegeappitem = new PrivilegeAppItem();

									_privilegeappitem.setTag(_item.getString("tag"));
									_privilegeappitem.setName(_item.getString("name"));
									_privilegeappitem.setStatus(_item.getString("status"));
									_privilegeappitem.setUserGrant(grantUsers);

									// Each row is added and then the adapter is rebuilt, so the
									// list is bound to every parsed row once the loop ends. A row
									// that throws is left out, and earlier rows stay shown.
									itemList_PrivilegeAppItem.add(_privilegeappitem);

									// add into listview
									PrivilegeAppItemAdapter adapter = new PrivilegeAppItemAdapter(context, itemList_PrivilegeAppItem);
									((ListView) target_view).setAdapter(adapter);
								} else {

										JSONObject ldapObj = _item.optJSONObject("ldap");
										_privilegeuseritem = new PrivilegeUserItem();
										// The LDAP id is set only when the row carries an "ldap"
										// object. Other users leave it unset.
										if (ldapObj != null) _privilegeuseritem.setLdapID(ldapObj.optString("id"));
										_privilegeuseritem.setUser(_item.getString("user"));
										_privilegeuseritem.setAppGrant(_item.getString("app-grant"));
										itemList_PrivilegeUserItem.add(_privilegeuseritem);

										// add into listview
										PrivilegeUserItemAdapter adapter = new PrivilegeUserItemAdapter(context, itemList_PrivilegeUserItem);
										((ListView) target_view).setAdapter(adapter);
								}


							} catch(Exception e) {
								tools.showInfo(e.getMessage(), false);
							}
						}

						if (loading != null && loading.isShowing())
							loading.dismiss();
					} else {
						if (loading != null && loading.isShowing()) {
							loading.dismiss();
						}

						// get privilege list error
						tools.showErrorMsgInfo(Define.actErrorType.privilege_list, jObject);
					}
				} catch (JSONException e) {
					if (loading != null && loading.isShowing())
						loading.dismiss();

					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			} else {
				// Connect error
				errorHandler(result);
			}
		}
	}

	class getGroupAsyncTask extends AsyncTask<String, Integer, String> {
		Map<String, String> valueMap;
		protected boolean getOk = false;

		public getGroupAsyncTask(Map<String, String> valueMap) {
			this.valueMap = valueMap;
		}

		@Override
		protected String doInBackground(String... arg0) {
			Log.i(TAG, "getGroupAsyncTask");

			String uriAPI = WebServer.getIpUrl() + "/portal/apis/accessControl/group.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);

			String result = null;
			Map<String, Object> mapResult = cgi_return_result(context, uriAPI, valueMap, getOk);
			result = String.valueOf(mapResult.get("result"));
			if (result == null) {
				getOk = false;
			} else {
				getOk = true;
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:" + getOk);
			if (getOk) {

				try {
					JSONObject jObject = new JSONObject(result);
						Log.i(TAG, "success:" + jObject.getString("success"));
		            if (jObject.getString("success").equalsIgnoreCase("true")) {
							ArrayList<GroupItem> itemList = new ArrayList<>();
							GroupItem _groupitem = null;
			            	JSONObject _item;
			            	JSONArray items = jObject.getJSONArray("datas");
			            	// The list is cleared before the loop so the name list holds only this
			            	// response. A name is added only after all three fields parse, so a
			            	// failing row is missing from both lists.
			            	global.exitsGroupNameList.clear();
							for (int i = 0; i<items.length(); i++) {
								try{
									_item = (JSONObject) items.opt(i);
									_groupitem = new GroupItem();

									_groupitem.setGid(_item.getString("gid"));
									_groupitem.setName(_item.getString("name"));
									_groupitem.setDescription(_item.getString("description"));

									global.exitsGroupNameList.add(_groupitem.getName());
									itemList.add(_groupitem);
								} catch(Exception e) {
									tools.showInfo(e.getMessage(), false);
								}
							}

							// add into listview
							GroupItemAdapter adapter = new GroupItemAdapter(context, itemList);
							((ListView) target_view).setAdapter(adapter);

							if (loading != null && loading.isShowing())
								loading.dismiss();
						} else {
							if (loading != null && loading.isShowing()) {
								loading.dismiss();
							}

							// get group list error
							tools.showErrorMsgInfo(Define.actErrorType.group_list, jObject);
						}
				} catch (JSONException e) {
					if (loading != null && loading.isShowing())
						loading.dismiss();

					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}

			} else {
				// Connect error
				errorHandler(result);
			}
		}
	}
}
