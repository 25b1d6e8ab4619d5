/*
 * Shows the connection log as a pull-to-refresh list fetched page by page from the web server's
 * log.cgi API. setDatas restarts from offset 0 with an empty list and loadData asks for the page
 * after start. Both run getConnectLogAsyncTask after cancelling any unfinished run, so only one
 * request is live. The task appends parsed entries to itemList, records the server's total in
 * listCount and only then advances start. Reloads come from a pull, from a "refresh" broadcast for
 * tab 2 or from creating the view; further pages load when the list stops at the bottom while
 * fewer than listCount entries are held.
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

import as.arc.aicontrol.adapter.log.ConnectLogItemAdapter;
import as.arc.aicontrol.item.log.ConnectLogItem;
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

public class ConnectLogFragment extends BaseLogFragment {
	private final static String TAG = ConnectLogFragment.class.getSimpleName();

	ProgressDialog loading;

	View foot;

	PullToRefreshListView lvItemList;
	
	private boolean shouldRefresh = true;
	private boolean shouldLoadData = true;
	private boolean isLoadingData = false;
	/**
	 * Total entry count from the last successful reply; it stays 0 until then, which keeps a
	 * bottom-of-list load from being flagged before the first page arrives.
	 */
	private int listCount = 0;

	/**
	 * Only one task is kept here; each new page request cancels the previous one if unfinished and
	 * replaces it.
	 */
	getConnectLogAsyncTask getConnectLogTask;

	ArrayList<ConnectLogItem> itemList = new ArrayList<ConnectLogItem>();

	/**
	 * Offset of the last page loaded: 0, 100, 200 and so on.
	 */
	private int start = 0;
	
	BroadcastReceiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_log, container, false);
		findViews(view);
		setListeners();
		setDatas();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// the receiver of the last resume is replaced, not left registered beside the new one
		if (receiver != null) getActivity().unregisterReceiver(receiver);
		
		// Matches the action BaseLog broadcasts from its refresh menu item.
		IntentFilter filter = new IntentFilter("refresh");
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// the connection log is the third tab
				if (intent.getIntExtra("position", 0) == 2)
					setDatas();
			}
		};
		Tools.registerLocalReceiver(getActivity(), receiver, filter);
	}

	@Override
	public void onDestroy() {
		// Cancelling first keeps a late reply from touching the list and dialog once the fragment
		// is gone, since AsyncTask does not call onPostExecute for a cancelled task.
		clearAllTask();

		if (loading != null)
			loading.dismiss();

		// Unregistering throws if the receiver is not registered, so a failure is only logged.
		try {
			getActivity().unregisterReceiver(receiver);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

		super.onDestroy();
	}

	private void clearAllTask() {
		if (getConnectLogTask != null)
			if (getConnectLogTask.getStatus() != AsyncTask.Status.FINISHED)
				getConnectLogTask.cancel(true);
	}

	private void findViews(View view) {
		lvItemList = ((PullToRefreshListView) view
				.findViewById(R.id.lvItemList));
		foot = LayoutInflater.from(getActivity()).inflate(R.layout.foot, null,
				false);
	}

	private void setListeners() {
		lvItemList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						setDatas();
					}

				});

		// onScroll decides on every movement whether the bottom has been reached; the load itself
		// waits until the list comes to rest in onScrollStateChanged.
		lvItemList.getRefreshableView().setOnScrollListener(
				new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							if (shouldRefresh == true) {
							}
							if (shouldLoadData == true && isLoadingData == false) {
								loadData();
							}
						}

					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						// Both flags are cleared on every callback and set again only for the
						// current position, so neither outlives the position that set it.
						shouldLoadData = false;
						shouldRefresh = false;
						if (firstVisibleItem == 0) {
							shouldRefresh = true;
						} else if (firstVisibleItem + visibleItemCount == totalItemCount) {
							 // at the bottom: fetch the next page while entries remain
							 if(itemList.size()<listCount) {
	                                shouldLoadData = true;
	                             }
							 else {
								 // Everything the server reported is already held, e.g. 250
								 // entries of a total of 250, so the footer is hidden and no load
								 // is flagged.
								 if (foot != null) {
									 foot.setVisibility(View.GONE);
										Log.d(TAG, "setOnScrollListener removeFooterView");
									}
								shouldRefresh = false;
								
							 }
						}
					}
				});
	}

	private void setDatas() {
		if (foot != null) {
	}
			// While a dialog is still showing, the request under it is left to finish, so repeated
			// pulls or broadcasts do not start overlapping reloads. Otherwise the list is emptied,
			// start reset to 0 and a fresh adapter set before page 0 is requested.
			if (loading == null || loading.isShowing() == false) {
				start = 0;
				itemList.clear();
				ConnectLogItemAdapter adapter = new ConnectLogItemAdapter(getActivity(), itemList);
				lvItemList.setAdapter(adapter);

				loading = ProgressDialog.show(getActivity(), "", getString(R.string.LOADING), true);

				if (getConnectLogTask != null)
					if (getConnectLogTask.getStatus() != AsyncTask.Status.FINISHED)
						getConnectLogTask.cancel(true);

				getConnectLogTask = new getConnectLogAsyncTask();
				getConnectLogTask.execute(String.valueOf(start));
			}		 
	}
	
	private void loadData(){
		
		 // The step must equal the "limit" sent in the request. For example, the third page asks
		 // for start 200.
		 // The offset advances only once that page has arrived.
		 int next = start + Define.DATALIMIT;

		loading = ProgressDialog.show(getActivity(), "", getString(R.string.LOADING), true);
		
    // Cancelling an unfinished task keeps two pages from being appended out of order.
    if(getConnectLogTask != null)
			if( getConnectLogTask.getStatus() != AsyncTask.Status.FINISHED )
getConnectLogTask.cancel(true);
		
		getConnectLogTask = new getConnectLogAsyncTask();
		getConnectLogTask.execute(String.valueOf(next));
	}

	class getConnectLogAsyncTask extends AsyncTask<String, Integer, String> {

		protected boolean getOk = false;

		/**
		 * onPostExecute copies this into start only after a successful page, so a failed request
		 * leaves start unchanged and the next bottom scroll asks for the same offset again.
		 */
		private int pageStart = 0;

		@Override
		protected String doInBackground(String... params) {
			Log.i(TAG, "getConnectLogAsyncTask");

			String start = params[0];
			// The argument always comes from String.valueOf of an int, so parseInt gets a valid
			// number.
			pageStart = Integer.parseInt(start);
			String uriAPI = WebServer.getIpUrl()+ "/portal/apis/information/log.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);
			
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", "log-list");
			valueMap.put("type", "2");
			valueMap.put("start", start);
			valueMap.put("limit", String.valueOf(Define.DATALIMIT));
			valueMap.put("sid", User.sid);
			
			// Only the response text is read from the map; getOk is then set from whether any text
			// came back, not from the map's own flag.
			String result = (String) cgi_return_result(getActivity(), uriAPI, valueMap, getOk).get("result");
			
			if(result != null)
				getOk = true;
			else
				getOk = false;
				
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:" + getOk);
			
			String json = result;

			if (getOk) {
				try {
					JSONObject jObject = new JSONObject(json);
					Log.i(TAG, "success:" + jObject.getString("success"));
					// success is compared as text in any case; any other value sends the whole
					// reply to showErrorMsgInfo.
					if (jObject.getString("success").equalsIgnoreCase("true")) {
						JSONArray items = jObject.getJSONArray("list");
						

						for (int i = 0; i < items.length(); i++) {
							// Each entry is parsed on its own, so a missing key or a non-numeric
							// level reports the error and skips only that entry.
							try {
								JSONObject item = (JSONObject) items.opt(i);

								ConnectLogItem log = new ConnectLogItem();
								
								log.setUid(item.getString("uid"));
								log.setType(Integer.valueOf(item
										.getString("level")));
								log.setDate(item.getString("time"));
								log.setAccount(item.getString("user"));
								log.setInfo(item.getString("action"));
								log.setIp(item.getString("from"));
								
								itemList.add(log);
							} catch (Exception e) {
								tools.showInfo(e.getMessage(), false);
							}
						}

						start = pageStart;
						String total = jObject.getString("total");
						// listCount drives the bottom-of-list check in onScroll; e.g. a total of
						// 250 lets another page load while fewer than 250 entries are held.
						listCount = Integer.valueOf(total);
						
						if (foot != null) {
						}

						lvItemList.onRefreshComplete();

						// A new adapter over the same itemList is set after each page, which
						// returns the list to its top; setSelection then moves to row start + 1,
						// e.g. row 101 after the page at offset 100.
						ConnectLogItemAdapter adapter = new ConnectLogItemAdapter(
								getActivity(), itemList);
						lvItemList.getRefreshableView().setAdapter(
								adapter);
						lvItemList.getRefreshableView().setSelection(start + 1);

						loading.dismiss();
					} else {
						loading.dismiss();
						tools.showErrorMsgInfo(Define.actErrorType.get_con_log, jObject); 
					}

				} catch (JSONException e) {
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}

			} else {
				// On failure the reply text, if any, is shown as the message; with no text at all
				// the timeout message is used.
				loading.dismiss();
				if (result != null) {
					tools.showInfo(result, false);
				} else {
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				}
			}
		}

	}
}
