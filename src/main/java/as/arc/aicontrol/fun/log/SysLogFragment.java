/*
 * Shows a paged list of system log entries from the same log.cgi endpoint with type 1, taking each
 * row's event text and archived flag straight from the response. Paging, refresh and task handling
 * follow the same path: setDatas restarts at offset 0, loadData asks for the next page when the
 * list bottom is reached with rows still missing, and onPostExecute appends, rebinds and commits
 * the offset. This fragment answers "refresh" broadcasts whose position is 0, which is also the
 * value read when the extra is absent.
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

import as.arc.aicontrol.adapter.log.SysLogItemAdapter;
import as.arc.aicontrol.item.log.SysLogItem;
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

public class SysLogFragment extends BaseLogFragment{
	private static final String TAG = SysLogFragment.class.getSimpleName();

	// Views
	PullToRefreshListView lvItemList;

	BroadcastReceiver receiver;
	ProgressDialog loading;
	View foot;

	private boolean shouldRefresh = true;
	private boolean shouldLoadData = true;
	private boolean isLoadingData = false;
	/**
	 * Server total from the last successful page; paging stops once itemList holds this many rows.
	 */
	private int listCount = 0;
	/**
	 * Accumulates rows across pages and is cleared only when setDatas starts over.
	 */
	ArrayList<SysLogItem> itemList = new ArrayList<SysLogItem>();
	// Data
	private int start = 0;

	// Task
	getSysLogAsyncTask getSysLogTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_log, container, false);

		findViews(view);
		setListeners();
		// setDatas needs lvItemList from findViews, so this order must be kept.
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
				int pos = intent.getIntExtra("position", 0);
				// Position 0 selects this fragment; a broadcast without the extra also lands here.
				if(pos == 0){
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
		try{
			// The receiver may be null or already unregistered, so failures are logged rather than
			// thrown.
			getActivity().unregisterReceiver(receiver);					
		}catch(Exception e){
			Log.e(TAG, e.getMessage());
		}
		super.onDestroy();
	}

	private void clearAllTask(){
		if ((getSysLogTask != null) && (getSysLogTask.getStatus() != AsyncTask.Status.FINISHED)) {
			getSysLogTask.cancel(true);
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
				// Both flags start false on each callback; reaching the top sets shouldRefresh,
				// and reaching the last row with more on the server sets shouldLoadData.
				shouldLoadData = false;	
				shouldRefresh = false;	
				if (firstVisibleItem == 0) {
					shouldRefresh = true;
				}else if (firstVisibleItem + visibleItemCount == totalItemCount) {
					// check loaded item count
					if(itemList.size() < listCount){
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
				// Work is deferred until the list is idle so a fling triggers at most one page
				// request.
				if(scrollState==SCROLL_STATE_IDLE){
					if(shouldRefresh){
						
					}
					if(shouldLoadData){
						if((!isLoadingData)){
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
		// A visible progress dialog means a load is in progress, and this restart is skipped until
		// it is dismissed.
		if ((loading == null) || !loading.isShowing()) {
			start = 0;
			itemList.clear();
			SysLogItemAdapter adapter = new SysLogItemAdapter(getActivity(), itemList);
			lvItemList.getRefreshableView().setAdapter(adapter);
						
			loading = ProgressDialog.show(getActivity(), "", getString(R.string.LOADING), true);
			// An unfinished earlier task is cancelled so its response cannot mix into the freshly
			// cleared list.
			if ((getSysLogTask != null) && (getSysLogTask.getStatus() != AsyncTask.Status.FINISHED))
				getSysLogTask.cancel(true);
			getSysLogTask = new getSysLogAsyncTask();
			getSysLogTask.execute(String.valueOf(start));
		}
	}
	
	private void loadData(){
		// Asks for the next page; the offset advances only once that page has arrived.
		loading = ProgressDialog.show(getActivity(), "", getString(R.string.LOADING), true);
		if ((getSysLogTask != null) && (getSysLogTask.getStatus() != AsyncTask.Status.FINISHED))
			getSysLogTask.cancel(true);
		getSysLogTask = new getSysLogAsyncTask();
		getSysLogTask.execute(String.valueOf(start + Define.DATALIMIT));
	}

	class getSysLogAsyncTask extends AsyncTask<String, Integer, String> {

		protected boolean getOk = false;
		protected int pageStart = 0;

		@Override
		protected String doInBackground(String... params) {	
			Log.i(TAG, "getSysLogAsyncTask");
			String start = params[0];
			// Kept so onPostExecute can set start to the offset this response belongs to.
			pageStart = Integer.parseInt(start);
			String uriAPI = WebServer.getIpUrl()+"/portal/apis/information/log.cgi";				
			Log.d(TAG, "uriAPI:"+uriAPI);		
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act","log-list");
			// Type 1 selects system entries; the file log fragment sends 4 to the same endpoint.
			valueMap.put("type", "1");
			valueMap.put("start", start);
			valueMap.put("limit", String.valueOf(Define.DATALIMIT));
			valueMap.put("sid", User.sid);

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
					if(success.equalsIgnoreCase("true")){
						JSONObject sItem;
						SysLogItem log;
						JSONArray items = jObject.getJSONArray("list");
						String uid;
						int type;
						String date;
						String user;
						String info;
						String archived;
						for(int i=0;i<items.length();i++){	          
							try {
								// A malformed entry throws inside this try and is skipped with a
								// message, while the remaining entries are still added.
								sItem = (JSONObject) items.opt(i);
								log = new SysLogItem();
								uid = sItem.getString("uid");
								log.setUid(uid);
								type = Integer.valueOf(sItem.getString("level"));
								log.setType(type);
								date = sItem.getString("time");
								log.setDate(date);	
								user = sItem.getString("user");
								log.setAccount(user);
								info = sItem.getString("event");
								log.setInfo(info);
								// The archived value is stored as the raw string from the
								// response.
								archived = sItem.getString("archived");
								log.setArchived(archived);
								itemList.add(log);	    			              	
								                  
							} catch (Exception e) {
								tools.showInfo(e.getMessage(), false);
							}
						}
						String total = jObject.getString("total");
						// For example, a total of 30 with 30 rows loaded makes the next bottom
						// scroll hide the footer rather than request more.
						listCount = Integer.valueOf(total);
						if (foot != null) {
							if(itemList.size()!=0){
							}
						}
						lvItemList.onRefreshComplete();
						SysLogItemAdapter adapter = new SysLogItemAdapter(getActivity(), itemList);
						lvItemList.getRefreshableView().setAdapter(adapter);				
						// Only a successful page moves the offset, so a failed request is retried
						// from the same offset.
						start = pageStart;
						lvItemList.getRefreshableView().setSelection(start+1);
						loading.dismiss();
					}else{
						loading.dismiss();						
						// A false success flag is shown through the system-log error type, with
						// the dialog dismissed first.
						tools.showErrorMsgInfo(Define.actErrorType.get_sys_log, jObject);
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
					// No response text at all is reported with the timeout message.
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				}						
			}
		}
	}
}
