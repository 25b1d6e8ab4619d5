/*
 * Shows a paged list of file-access log entries fetched from the device's log.cgi endpoint with
 * type 4, rendering each entry as an action label plus the source path. setDatas resets the offset
 * and list and fetches the first page; the scroll listener asks loadData for the next page once
 * the bottom is reached while fewer rows are loaded than the server's total. Pull-to-refresh and a
 * "refresh" broadcast carrying position 1 both restart from offset 0. Only one getFileLogAsyncTask
 * runs at a time, since each new request cancels an unfinished one, and its onPostExecute appends
 * rows, rebinds the adapter, commits the offset and dismisses the progress dialog that also gates
 * setDatas.
 */
package as.arc.aicontrol.fun.log;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import as.arc.aicontrol.adapter.log.FileLogItemAdapter;
import as.arc.aicontrol.item.log.FileLogItem;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import com.velveza.library.login.User;
import com.velveza.library.login.WebServer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileLogFragment extends BaseLogFragment{
	private static final String TAG = FileLogFragment.class.getSimpleName();

	// Views
	PullToRefreshListView lvItemList;

	BroadcastReceiver receiver;
	ProgressDialog loading;
	View foot;

	/**
	 * Recomputed by onScroll on every scroll callback and read by onScrollStateChanged once
	 * scrolling stops.
	 */
	private boolean shouldRefresh = true;
	private boolean shouldLoadData = true;
	private boolean isLoadingData = false;
	/**
	 * Total entry count reported by the server in the last successful response; compared with
	 * itemList.size() to decide whether another page exists.
	 */
	private int listCount = 0;
	/**
	 * Shared by the adapters and the task: setDatas is the only place it is emptied, and each
	 * successful page appends to it.
	 */
	ArrayList<FileLogItem> itemList = new ArrayList<FileLogItem>();
	// Data
	private int start = 0;

	// Task
	getFileLogAsyncTask getFileLogTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_log, container, false);

		// Views must be found before listeners are attached to them, and setDatas runs last
		// because it binds an adapter to lvItemList and starts the first fetch.
		findViews(view);
		setListeners();
		setDatas();

		return view;

	}

	@Override
	public void onResume(){
		super.onResume();
		// the receiver of the last resume is replaced, not left registered beside the new one
		if (receiver != null) getActivity().unregisterReceiver(receiver);
		IntentFilter intentfilter = new IntentFilter("refresh");
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing extra reads as 0, so a refresh broadcast without a position reaches
				// the system log fragment and is ignored here.
				int pos = intent.getIntExtra("position", 0);
				if(pos == 1){
					setDatas();
				}
			}
		};
		Tools.registerLocalReceiver(getActivity(), receiver, intentfilter);
	}

	@Override
	public void onDestroy() {
		// cancel all async http task
		clearAllTask();

		if (loading != null) {
			loading.dismiss();
		}
		// Wrapped because onDestroy may run when the receiver is null or no longer registered; the
		// exception is only logged.
		try{
			getActivity().unregisterReceiver(receiver);					
		}catch(Exception e){
			Log.e(TAG, e.getMessage());
		}
		super.onDestroy();
	}

	private void clearAllTask(){
		// A cancelled AsyncTask does not get onPostExecute, so a stale response cannot append rows
		// after the fragment is destroyed.
		if ((getFileLogTask != null) && (getFileLogTask.getStatus() != AsyncTask.Status.FINISHED)) {
			getFileLogTask.cancel(true);
		}
	}

	private void findViews(View view) {
		lvItemList = (PullToRefreshListView)view.findViewById(R.id.lvItemList);
		foot = LayoutInflater.from(getActivity()).inflate(R.layout.foot, null);
	}

	private void setListeners() {
		// set listener
		lvItemList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {				
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {			
				setDatas();				
			}
		});
		lvItemList.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Both flags are cleared first so that only the current scroll position decides
				// them; scrolling away from the top or bottom leaves both false.
				shouldLoadData = false;	
				shouldRefresh = false;	
				if (firstVisibleItem == 0) {
					shouldRefresh = true;
				}else if (firstVisibleItem + visibleItemCount == totalItemCount) {
					// check loaded item count
					if(itemList.size() < listCount){
						// For example, with a server total of 45 and 40 rows loaded, the bottom
						// triggers another page; at 45 of 45 the footer is hidden instead.
						shouldLoadData = true;
					}else{
						if (foot != null) {
							foot.setVisibility(View.GONE);
							Log.d(TAG,"setOnScrollListener removeFooterView");
						}
						shouldRefresh = false;
					}
				}
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
				// Acting only when scrolling stops means one request per gesture rather than one
				// per scroll frame.
				if(scrollState==SCROLL_STATE_IDLE){
					if(shouldRefresh){
						
					}
					if(shouldLoadData){
						if ((!isLoadingData)){
							loadData();
						}
					}
				}
			}						
		});

	}

	private void setDatas() {
		if (foot != null) {
		}
		// While the progress dialog is showing, a refresh is ignored, so a pull or broadcast
		// during a load does not start a second first-page fetch.
		if ((loading == null) || !loading.isShowing()) 
		{
			start = 0;
			itemList.clear();
			// Binding an adapter over the emptied list clears the old rows on screen right away,
			// before the new page arrives.
			FileLogItemAdapter adapter = new FileLogItemAdapter(getActivity(), itemList);
			lvItemList.setAdapter(adapter);		
			loading = ProgressDialog.show(getActivity(), "", getString(R.string.LOADING), true);
			if ((getFileLogTask != null) && (getFileLogTask.getStatus() != AsyncTask.Status.FINISHED))
				getFileLogTask.cancel(true);
			getFileLogTask = new getFileLogAsyncTask();
			getFileLogTask.execute(String.valueOf(start));
		}
	}

	private void loadData(){
		// Unlike setDatas there is no dialog check here, so this replaces the reference to any
		// dialog still showing.
		loading = ProgressDialog.show(getActivity(), "", getString(R.string.LOADING), true);
		if ((getFileLogTask != null) && (getFileLogTask.getStatus() != AsyncTask.Status.FINISHED))
			getFileLogTask.cancel(true);
		getFileLogTask = new getFileLogAsyncTask();
		// Requests the page after the current offset, e.g. offset 0 asks for DATALIMIT; start
		// itself is only advanced in onPostExecute, so a failed request leaves it unchanged and
		// the next scroll asks for the same page.
		getFileLogTask.execute(String.valueOf(start + Define.DATALIMIT));
	}

	class getFileLogAsyncTask extends AsyncTask<String, Integer, String> {

		/**
		 * Becomes true in doInBackground when a response body came back; onPostExecute uses it to
		 * choose between parsing and the timeout message.
		 */
		protected boolean getOk = false;
		protected int pageStart = 0;

		@Override
		protected String doInBackground(String... params) {	
			Log.i(TAG, "getFileLogAsyncTask");
			String start = params[0];
			// The requested offset is kept on the task so onPostExecute can commit it to start
			// only after the page has been added.
			pageStart = Integer.parseInt(start);
			String uriAPI = WebServer.getIpUrl()+"/portal/apis/information/log.cgi";				
			Log.d(TAG, "uriAPI:"+uriAPI);		
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act","log-list");
			valueMap.put("type", "4");
			valueMap.put("start", start);
			valueMap.put("limit", String.valueOf(Define.DATALIMIT));
			valueMap.put("sid", User.sid);

			// The response text comes from the "result" entry of the map that cgi_return_result
			// returns; a null there is treated as no response.
			String result = (String) cgi_return_result(
					getActivity(),
					uriAPI,
					valueMap,
					getOk)
					.get("result");

			if(result != null){
				getOk = true;
			}else{
				getOk =false;	
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:"+getOk);
			if (getOk) {				
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:"+jObject.getString("success"));
					String success = jObject.getString("success");
					// The server's success flag is compared as text, case-insensitively, so "true"
					// and "TRUE" both count.
					if(success.equalsIgnoreCase("true")){
						JSONObject sItem; 
						FileLogItem log;
						JSONArray items = jObject.getJSONArray("list");
						String uid;
						int type;
						String date;
						String user;
						String info;
						String ip;
						for(int i=0;i<items.length();i++){	          
							// Each entry is parsed in its own try: a missing key or a non-numeric
							// level or access shows a message and skips only that entry.
							try {
								sItem = (JSONObject) items.opt(i);
								log = new FileLogItem();
								uid = sItem.getString("uid");
								log.setUid(uid);
								type = Integer.valueOf(sItem.getString("level"));
								log.setType(type);
								date = sItem.getString("time");
								log.setDate(date);	
								user = sItem.getString("user");
								log.setAccount(user);
								
								String strarred = "";
								String source = "";
								String access = sItem.getString("access");
								int accessType = Integer.parseInt(access);
								// Access codes 0 to 10 map to action labels and any other value to
								// UNKNOWN; for example access "6" with source "a.txt" gives the
								// RENAME_A_FILE text followed by ":a.txt".
								switch (accessType) {
								case 0:
									strarred = getString(R.string.READ);
									break;	
								case 1:
									strarred = getString(R.string.WRITE);
									break;
								case 2:
									strarred = getString(R.string.DELETE);
									break;
								case 3:
									strarred = getString(R.string.CREATE);
									break;
								case 4:
									strarred = getString(R.string.CREATE_FOLDER);
									break;
								case 5:
									strarred = getString(R.string.DELETE_FOLDER);
									break;
								case 6:
									strarred = getString(R.string.RENAME_A_FILE);
									break;
								case 7:
									strarred = getString(R.string.RENAME_FOLDER);
									break;
								case 8:
									strarred = getString(R.string.MOVE_FILE);
									break;
								case 9:
									strarred = getString(R.string.MOVE_FOLDER);
									break;
								case 10:
									strarred = getString(R.string.COPY_FILES);
									break;
								default : 
									strarred = getString(R.string.UNKNOWN);
									break;
								}
								source = sItem.getString("source");
								info = strarred + ":" + source;
								log.setInfo(info);
								
								ip = sItem.getString("from");
								log.setIp(ip);
								itemList.add(log);
								                  
							} catch (Exception e) {
								tools.showInfo(e.getMessage(), false);
							}
						}
						String total = jObject.getString("total");
						listCount = Integer.valueOf(total);
						if (foot != null) {
							if(itemList.size()!=0){
							}
						}
						lvItemList.onRefreshComplete();
						// A new adapter is built over the whole accumulated list, so earlier pages
						// stay visible below the new one.
						FileLogItemAdapter adapter = new FileLogItemAdapter(getActivity(), itemList);
						lvItemList.getRefreshableView().setAdapter(adapter);		
						// Committing the offset here, after success, is what lets loadData compute
						// the following page from it.
						start = pageStart;
						// Scrolls to position start+1; after the first page this is position 1,
						// after a page requested at DATALIMIT it is DATALIMIT+1.
						lvItemList.getRefreshableView().setSelection(start+1);
						loading.dismiss();
					}else{
						loading.dismiss();						
						// The server reported failure, and the message is built from the response
						// using the file-log error type.
						tools.showErrorMsgInfo(Define.actErrorType.get_file_log, jObject);
					}
				} catch (JSONException e) {
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();  
				}
			} else {
				loading.dismiss();		
				if(result != null){
					tools.showInfo(result, false);
				}else{
					// A null result means no response came back, which is reported as a timeout.
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				}						
			}
		}
	}
}
