package helpers;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import as.arc.aicontrol.adapter.app.AppItemAdapter;
import as.arc.aicontrol.item.app.AppItem;
import as.arc.aicontrol.utils.AlertDialogManager;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;
import com.velveza.library.login.User;
import com.velveza.library.login.WebServer;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CGI_Controler {
	private final static String TAG = CGI_Controler.class.getName();

	private Context context;

	private Tools tools = null;

	private ProgressDialog loading;

	/**
	 * Fetches one app list from the appcentral CGI for the given action. On success it refills the
	 * caller's itemList in place, then either refreshes the current adapter or builds a new one
	 * and shows it in the matching view.
	 */
	class goGetAppAsyncTask extends AsyncTask<Void, Integer, String>{

		boolean getOk = false;

		String action;
		String keyword;
		String category;
		PullToRefreshGridView itemListView;
		ListView categoryListView;
		AppItemAdapter adapter;
		boolean forceMode;
		ArrayList<AppItem> itemList;
		MenuItem updateItem;


		public goGetAppAsyncTask(String action, String keyword, String category, PullToRefreshGridView itemListView, ListView categoryListView, AppItemAdapter adapter, boolean forceMode, ArrayList<AppItem> itemList) {
			this.action = action;
			this.keyword = keyword;
			this.category = category;
			this.itemListView = itemListView;
			this.categoryListView = categoryListView;
			this.adapter = adapter;
			this.forceMode = forceMode;
			this.itemList = itemList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			Log.i(TAG, "goGetAppAsyncTask");
			String uriAPI = WebServer.getIpUrl()+"/portal/apis/appCentral/appcentral.cgi";

			Log.d(TAG, "uriAPI:"+uriAPI);

			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", this.action);
			valueMap.put("sid", User.sid);
			valueMap.put("keyword", this.keyword);

			if (this.action.equalsIgnoreCase("list-all")){
				valueMap.put("category", this.category);
			}

			if (this.action.equalsIgnoreCase("list-category")){
				// The language is sent only for list-category. The default locale with '_'
				// replaced by '-' is stored first and then read back, e.g. en_US becomes en-US.
				setInitialLanguage( Locale.getDefault().toString().replace("_", "-") );
				valueMap.put("language", getInitialLanguage());
			}

			// The request goes to the same CGI endpoint as the other tasks. Only act, sid and
			// keyword are always sent.
			Map<String, Object> map = cgi_return_result(context, uriAPI, valueMap, getOk);
			String result = String.valueOf(map.get("result"));
			if (result == null) {
				getOk = false;
			}else{
				getOk = true;
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:"+getOk);
			if (getOk){
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:"+jObject.getString("success"));
					String success = jObject.getString("success");

					if (itemListView != null){
						itemListView.onRefreshComplete();
					}

					if (success.equalsIgnoreCase("true")){
						// The shared list is emptied before parsing. A malformed item is skipped
						// with a message and the loop goes on, so the list may hold fewer entries
						// than the response.
						itemList.clear();
						if (result.contains("update")){
							Intent intent = new Intent("app_action");
							intent.putExtra("action", "update_count");
							intent.putExtra("mUpdates", jObject.getInt("update"));
							context.sendBroadcast(intent);
						}

						JSONArray items = jObject.getJSONArray("items");

						// For list-update, the item count decides whether the update-all control
						// is shown.
						if (action.equalsIgnoreCase("list-update")){
							// An empty update list clears the grid, asks the receiver to remove
							// the task and shows the up-to-date dialog. It returns before the
							// postRun broadcast, so no further refresh is asked for.
							if (items.length() == 0){
								Intent intent = new Intent("app_action");
								intent.putExtra("action", "updateAllItem_visibility");
								intent.putExtra("updateAllItem_visibility", false);
								context.sendBroadcast(intent);

								if (loading != null && loading.isShowing()) {
									loading.dismiss();
								}

								itemListView.getRefreshableView().setAdapter(null);

								Intent intent2 = new Intent("app_action");
								intent2.putExtra("action", "removeTask");
								context.sendBroadcast(intent2);

								AlertDialogManager dialogManager = new AlertDialogManager();
								dialogManager.showAlertDialog(context, context.getString(R.string.CONFIRMATION), context.getString(R.string.APP_ALL_UP_TO_DATE), null);

								return;
							}else{
								Intent intent = new Intent("app_action");
								intent.putExtra("action", "updateAllItem_visibility");
								intent.putExtra("updateAllItem_visibility", true);
								context.sendBroadcast(intent);
							}
						}

						for (int i = 0; i < items.length(); i++) {
							try {
								JSONObject item = (JSONObject) items.opt(i);
								AppItem app = new AppItem();
								// Category entries carry only id, icon and name; the other fields
								// are read only for the app lists.
								if (!action.equalsIgnoreCase("list-category")){
									app.setPkg(item.getString("package"));
									app.setVersion(item.getString("version"));
									app.setStatus(Integer.parseInt(item.getString("status")));
									app.setProgress(Integer.parseInt(item.getString("progress")));
									app.setEnable(Boolean.parseBoolean(item.getString("enabled")));
								}

								app.setId(item.getString("id"));
								app.setIcon(item.getString("icon"));
								app.setName(item.getString("name"));

								if (action.equalsIgnoreCase("list-category")){
									// One category entry is shown under a different display name.
									if (app.getName().equalsIgnoreCase("VELVEZA Portal")){
										app.setName("HDMI Portal");
									}
								}
								itemList.add(app);
							} catch (Exception e) {
								tools.showInfo(e.getMessage(), false);
							}
						}

						if (loading != null && loading.isShowing()) {
							loading.dismiss();
						}
						itemListView.onRefreshComplete();

						// Read the first visible row before any adapter change, so the same scroll
						// position can be restored at the end of this method.
						int index = itemListView.getRefreshableView().getFirstVisiblePosition();
						// Keep the current adapter only when the grid already has rows and no
						// rebuild was asked for. Otherwise build a new one and reset forceMode, so
						// later runs of this task reuse it.
						if (itemListView.getRefreshableView().getCount() > 0 && !forceMode){
							getAppAdapter().notifyDataSetChanged();
						}else{
							forceMode = false;

							if (!action.equalsIgnoreCase("list-category")){
								if (action.equalsIgnoreCase("list-installed")){
									// An empty installed list is reported by broadcast and returns
									// without setting an adapter or asking for postRun.
									if (itemList.size() == 0){
										Intent intent = new Intent("app_action");
										intent.putExtra("action", "installed_null");
										context.sendBroadcast(intent);
										return;
									}
									itemListView.setVisibility(View.VISIBLE);
									categoryListView.setVisibility(View.GONE);
									adapter = new AppItemAdapter(context, itemList, itemListView, null, action);
									itemListView.getRefreshableView().setAdapter(adapter);
								}else{
									itemListView.setVisibility(View.VISIBLE);
									categoryListView.setVisibility(View.GONE);
									adapter = new AppItemAdapter(context, itemList, itemListView, null, action);
									itemListView.getRefreshableView().setAdapter(adapter);
								}
							}else{
								itemListView.setVisibility(View.GONE);
								categoryListView.setVisibility(View.VISIBLE);
								adapter = new AppItemAdapter(context, itemList, null, categoryListView, action);
								categoryListView.setAdapter(adapter);

							}

							setAppAdapter(adapter);
						}
						// Restores the position captured before the adapter update.
						itemListView.getRefreshableView().setSelection(index);
						// Category views are not refreshed periodically. Other lists ask the
						// receiver to run postRun with delayTime 5000.
						if (!action.equalsIgnoreCase("list-category")){
							Intent intent = new Intent("app_action");
							intent.putExtra("action", "postRun");
							intent.putExtra("delayTime", 5000);
							context.sendBroadcast(intent);
						}
					}else{
						if (loading != null && loading.isShowing()) {
							loading.dismiss();
						}
						tools.showErrorMsgInfo(Define.actErrorType.get_apk_installed_list, jObject);
					}
				} catch (JSONException e) {
					if (loading != null && loading.isShowing()) {
						loading.dismiss();
					}
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			}
			else{
				errorHandler(result);
			}
		}//end of onPostExecute
	}//end of goGetAppAsyncTask

	/**
	 * Sends update-all behind a progress dialog and broadcasts refresh on success.
	 */
	class goUpdateAllAsyncTask extends AsyncTask<Void, Integer, String>{

		boolean getOk = false;

		@Override
		protected void onPreExecute() {
			// loading is assigned here, before the request, so the dismiss calls in onPostExecute
			// have a dialog to close.
			loading = ProgressDialog.show(context, "", context.getString(R.string.LOADING), true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			Log.i(TAG, "goUpdateAllAsyncTask");
			String uriAPI = WebServer.getIpUrl()+"/portal/apis/appCentral/appcentral.cgi";
			Log.d(TAG, "uriAPI:"+uriAPI);

			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", "update-all");
			valueMap.put("sid", User.sid);

			Map<String, Object> map = cgi_return_result(context, uriAPI, valueMap, getOk);
			String result = String.valueOf(map.get("result"));
			if (result == null){
				getOk = false;
			}else{
				getOk = true;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:"+getOk);
			if (getOk){
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:"+jObject.getString("success"));
					String success = jObject.getString("success");
					loading.dismiss();

					if (success.equalsIgnoreCase("true")){
						Intent intent = new Intent("app_action");
						intent.putExtra("action", "refresh");
						context.sendBroadcast(intent);
					}
				} catch (JSONException e) {
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			}else{
				errorHandler(result);
			}
		}
	}//end of goUpdateAllAsyncTask

	/**
	 * Polls list-session until it reports no items, then dismisses the progress dialog and asks
	 * for postRun with delayTime 0.
	 */
	class appListSessionAsyncTask extends AsyncTask<String, String, String>{

		boolean getOk = false;

		@Override
		protected String doInBackground(String... params) {
			Log.i(TAG, "appListSessionAsyncTask");
			String uriAPI = WebServer.getIpUrl()+"/portal/apis/appCentral/appcentral.cgi";
			Log.d(TAG, "uriAPI:"+uriAPI);

			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", "list-session");
			valueMap.put("sid", User.sid);
			valueMap.put("page", "1");
			valueMap.put("limit", "8");
			valueMap.put("start", "0");
			Map<String, Object> map = cgi_return_result(context, uriAPI, valueMap, getOk);
			String result = String.valueOf(map.get("result"));

			try {
				JSONObject jObject = new JSONObject(result);
				JSONArray items = jObject.getJSONArray("items");
				// Here getOk means "no sessions left". A non-empty list, or a response that fails
				// to parse, leaves it false, so polling goes on.
				if (items.length() > 0){
					getOk = false;
				}else{
					getOk = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!getOk){
				// sessions still running: poll again later
				Handler handler = new Handler();
				Runnable run = new Runnable() {
					public void run() {
						new appListSessionAsyncTask().execute();
					}
				};
				// Polls again after 3000 ms.
				handler.postDelayed(run, 3000);
			}else{
				if (loading != null && loading.isShowing()) {
					loading.dismiss();
				}
				Intent intent = new Intent("app_action");
				intent.putExtra("action", "postRun");
				intent.putExtra("delayTime", 0);
				context.sendBroadcast(intent);
			}
		}

	}

	/**
	 * Enables or disables the app called name. The force flag is sent as the text "true" or
	 * "false".
	 */
	class appSwitchAsyncTask extends AsyncTask<String, Integer, Integer>{

		boolean getOk = false;
		String name;
		JSONObject json;
		boolean forceMode = false;
		String items = "";
		boolean enable;

		public appSwitchAsyncTask(String name, boolean enable, boolean forceMode) {
			this.forceMode = forceMode;
			this.enable = enable;
			this.name = name;
		}

		@Override
		protected Integer doInBackground(String... params) {
			Log.i(TAG, "appSwitchAsyncTask");
			String uriAPI = WebServer.getIpUrl()+"/portal/apis/appCentral/appcentral.cgi";
			Log.d(TAG, "uriAPI:"+uriAPI);

			Map<String, String> valueMap = new HashMap<String, String>();
			if (enable){
				valueMap.put("act", "enable");
			}else{
				valueMap.put("act", "disable");
			}
			valueMap.put("name", name);
			valueMap.put("sid", User.sid);
			valueMap.put("force", ""+forceMode);
			Map<String, Object> map = cgi_return_result(context, uriAPI, valueMap, getOk);
			String result = String.valueOf(map.get("result"));

			try {
				json = new JSONObject(result);
				JSONArray jarray = null;
				if (result.contains("items")){
					jarray = json .getJSONArray("items");
				}

				if (!json.getBoolean("success")){
					getOk = false;
					if (jarray != null){
						for(int i =  0 ; i < jarray.length(); i++){
							// Builds a numbered list for the dialog text, e.g. two entries a and b
							// give "1. a\n2. b\n".
							items += (i+1) +". "+jarray.getString(i)+"\n";
						}

						Log.v(TAG, items);
					}
					// Failure returns the server's error_code. Success, or a response that fails
					// to parse, returns null.
					return json.getInt("error_code");
				}else{
					getOk = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (getOk){
				// After a successful switch, wait for the server sessions to finish before
				// refreshing.
				new appListSessionAsyncTask().execute();
			}else{

				// 6009 asks the user to confirm. OK repeats the enable with force set to true.
				// Cancel only asks for postRun with no delay.
				if (result == 6009){
					new AlertDialog.Builder(context)
					.setIcon(R.drawable.type_warning)
					.setTitle(context.getString(R.string.CONFIRMATION))
					.setMessage(context.getString(R.string.ENABLE_APP_CONFIRM, name, "\n\n"+items+"\n"))
					.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							new appSwitchAsyncTask(name, true, true).execute();
						}
					})
					.setNegativeButton(context.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent("app_action");
							intent.putExtra("action", "postRun");
							intent.putExtra("delayTime", 0);
							context.sendBroadcast(intent);
						}
					})
					.show();

				}else if (result == 6010){
					// 6010 is handled the same way for disable, with force set to true on OK.
					new AlertDialog.Builder(context)
					.setIcon(R.drawable.type_warning)
					.setTitle(context.getString(R.string.CONFIRMATION))
					.setMessage(context.getString(R.string.DISABLE_APP_CONFIRM, name, "\n\n"+items+"\n"))
					.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							new appSwitchAsyncTask(name, false, true).execute();
						}
					})
					.setNegativeButton(context.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent("app_action");
							intent.putExtra("action", "postRun");
							intent.putExtra("delayTime", 0);
							context.sendBroadcast(intent);
						}
					})
					.show();
				}else if (result == 5023){
					// 5023 shows a busy message and asks for no postRun.
					if (loading != null && loading.isShowing()) {
						loading.dismiss();
					}
					new AlertDialog.Builder(context)
					.setIcon(R.drawable.type_warning)
					.setTitle(context.getString(R.string.CONFIRMATION))
					.setMessage(context.getString(R.string.APP_IS_BUSY))
					.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							loading.dismiss();
						}
					})
					.show();
				}else{
					// For any other code, dismiss the progress dialog, ask for postRun with no
					// delay and show the server error.
					if (loading != null && loading.isShowing()) {
						loading.dismiss();
					}
					Intent intent = new Intent("app_action");
					intent.putExtra("action", "postRun");
					intent.putExtra("delayTime", 0);
					context.sendBroadcast(intent);
					tools.showErrorMsgInfo(Define.actErrorType.app_control, json);
				}
			}
		}
	}

}//end of Class
