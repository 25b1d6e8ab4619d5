/*
 * Shows the storage page of the monitor: it lists volumes from volume.cgi and, for each volume
 * whose id does not exceed the reported bay count, fetches a per-volume disk breakdown from
 * disk.cgi. goRefresh cancels pending tasks, resets the shared list to a single header row, shows
 * a loading dialog and starts the volume task, whose onPostExecute launches one disk task per
 * eligible volume. Each finished disk task appends an Item_Volume with its usage slices and
 * rebinds the list view. Refreshes start on first visibility and on a "refresh" broadcast whose
 * position is 2, and the receiver and tasks are torn down when the page is hidden.
 */
package as.arc.aicontrol.fun.monitor;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import as.arc.aicontrol.adapter.monitor.LegendListviewCustom;
import as.arc.aicontrol.adapter.monitor.VolumeAdapter;
import as.arc.aicontrol.item.chart.DiskData;
import as.arc.aicontrol.item.monitor.Item_Volume;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import com.velveza.library.login.User;
import com.velveza.library.login.WebServer;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import helpers.Helper_CGI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiskInfoFragment extends BaseMonitorFragment {
	// Debugging
	private static final String TAG = DiskInfoFragment.class.getSimpleName();

	getVolumeAsyncTask getVolumeTask;
	getDiskAsyncTask getDiskTask;
	/**
	 * Every disk task started since the last refresh; getDiskTask only keeps the newest, so
	 * goRefresh cancels through this list.
	 */
	ArrayList<getDiskAsyncTask> diskTasks = new ArrayList<getDiskAsyncTask>();

	LayoutInflater inflater;
	ViewGroup container;
	
	/**
	 * Created once and afterwards only cleared, so the VolumeAdapter built around it keeps seeing
	 * the same list; null means no refresh has run yet.
	 */
	ArrayList<Item_Volume> list;
	/**
	 * isViewShown stays false until onCreateView has run, so setUserVisibleHint ignores calls made
	 * before the view and listView exist.
	 */
	boolean canRefresh = false, isViewShown = false;
	ProgressDialog loading;
	
	ListView listView;
	ScrollView layout;
	LegendListviewCustom legendList;
	ListAdapter adapter;
	BroadcastReceiver mReceiver;
	
	private Helper_CGI helper_cgi;
	
	int[] colorList = { Color.rgb(117, 137, 8), Color.rgb(15, 86, 151), 
			Color.rgb(137, 14, 26), Color.rgb(227, 118, 3), 
			Color.rgb(255, 203, 38), Color.rgb(150, 15, 122),
			Color.rgb(32, 157, 139), Color.rgb(111, 104, 104),
			Color.rgb(135, 79, 14) };

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this.inflater = inflater;
		this.container = container;
        View view = inflater.inflate(R.layout.fragment_disk_info, container, false);
		findViews(view);
		init();
		isViewShown = true;
		return view;
	}
	
	private void setRegister() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int position = intent.getIntExtra("position", 0);
				// 2 is this page's index in BaseMonitor's pager, so refreshes sent for other tabs
				// are ignored.
				if (position == 2) {
					goRefresh(null);
				}
			}
		};
		Tools.registerLocalReceiver(getActivity(), receiver, filter);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming visible registers the receiver and loads data only the first time, while list
		// is still null.
		if (isVisibleToUser) {
			if (isViewShown) {
				setRegister();
				if (list == null) {
					goRefresh(null);
				}
			}
		} else {
			// On hiding, pending tasks stop, the receiver is removed and any loading dialog is
			// closed; a failed unregister is only printed.
			if (isViewShown) {
				clearAllTask();
				try {
					getActivity().unregisterReceiver(receiver);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(loading != null) {
					loading.dismiss();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A page closed while shown still has its receiver registered.
		try {
			getActivity().unregisterReceiver(receiver);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	@Override
	protected void init() {
		super.init();
		// Separate Helper_CGI used by both tasks for their cgi_return_result calls.
		helper_cgi = new Helper_CGI();
		helper_cgi.initialConstructor(getActivity());
	}

	/**
	 * Cancels only the current volume task and the newest disk task, and only if they have not
	 * finished.
	 */
	private void clearAllTask() {
		if(getDiskTask != null) {
			if (getDiskTask.getStatus()!= AsyncTask.Status.FINISHED) {
				getDiskTask.cancel(true);
			}
		}
		if(getVolumeTask != null) {
			if (getVolumeTask.getStatus()!= AsyncTask.Status.FINISHED) {
				getVolumeTask.cancel(true);
			}
		}
	}

	private void findViews(View view) {
		listView = (ListView) view.findViewById(R.id.volume_list);
	}

	public void goRefresh(View v) {
		// Cancelling before the list is cleared matters: a cancelled AsyncTask skips
		// onPostExecute, so no older result is appended to the new list.
		clearAllTask();
		for (getDiskAsyncTask task : diskTasks) {
			task.cancel(true);
		}
		diskTasks.clear();
		if(list == null) {
			list = new ArrayList<Item_Volume>();
		}
		else {
			list.clear();
		}
		
		// Row 0 is a placeholder named "header" with empty sizes; disk results are appended after
		// it.
		Item_Volume item_header = new Item_Volume();
		item_header.setName("header");
		item_header.setTotal("");
		item_header.setUsed("");
		item_header.setFree("");
		list.add(item_header);
		

		// When the list was already bound, both adapters are notified so the view drops to the
		// header row before new results arrive.
		SlideExpandableListAdapter expandAdapter = (SlideExpandableListAdapter) listView.getAdapter();
		if(expandAdapter!=null) {
			((VolumeAdapter) adapter).notifyDataSetChanged();
			((SlideExpandableListAdapter) listView.getAdapter()).notifyDataSetChanged();
		}
		// Dismissed by the first disk result, by any error path in either task, or when no disk
		// request starts.
		if (loading == null || !loading.isShowing())
			loading = ProgressDialog.show(getActivity(), "", getString(R.string.LOADING));
		
		getVolumeTask = new getVolumeAsyncTask();
		getVolumeTask.execute();
	}
	
	/**
	 * Fetches one volume's disk usage; execute takes the "new" flag, the volume id and the display
	 * name, in that order.
	 */
	class getDiskAsyncTask extends AsyncTask<String, Integer, String> {
		/**
		 * Passed in to cgi_return_result and then replaced by the reply's "getOk" value.
		 */
		protected boolean getOk = false;
		private String volume_name;
		@Override
		protected String doInBackground(String... params) {
			Log.i(TAG, "getVolumeAsyncTask");
			String strNew = params[0];
			String vid = params[1];
			volume_name = params[2];
			String uriAPI = WebServer.getIpUrl()+ "/portal/apis/activityMonitor/disk.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", Define.actType.list.name());
			valueMap.put("new", strNew);
			valueMap.put("vid", vid);
			valueMap.put("sid", User.sid);
			Map<String, Object> reply = helper_cgi.cgi_return_result(getActivity(), uriAPI, valueMap, getOk);
			String result = (String) reply.get("result");
			getOk = (Boolean) reply.get("getOk");
			Log.i(TAG, "result:"+result);
			return result;
		}

		@Override
		protected void onPostExecute(final String result) {
			Log.i(TAG, "getOk:" + getOk);
			// The dialog closes on the first disk reply of a refresh, whether it succeeds or not.
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}
			if (getOk) {
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:" + jObject.getString("success"));
					String success = jObject.getString("success");
					if (success.equalsIgnoreCase("true")) {
						String finish = jObject.getString("finish");
						// Replies whose "finish" is not "true" add nothing and show no message.
						if(finish.equalsIgnoreCase("true")) {
							double total = Double.parseDouble(jObject.getString("total"));
							double used = Double.parseDouble(jObject.getString("used"));
							// Example: total 100 and used 40 give free 60, later shown as a 60%
							// "Free" slice.
							double free = (total - used);
							
							Item_Volume item_volume = new Item_Volume();
							item_volume.setName(volume_name);
							// Values are scaled by 1024 before tools.getUnitSize formats them.
							item_volume.setTotal(tools.getUnitSize((float) (total * 1024)));
							item_volume.setUsed(tools.getUnitSize((float) (used * 1024)));
							item_volume.setFree(tools.getUnitSize((float) (free * 1024)));
			
							ArrayList<DiskData> itemList = new ArrayList<DiskData>();
							JSONArray items = jObject.getJSONArray("datas");
							for (int i = 0; i < items.length(); i++) {
								try {
									JSONObject item = (JSONObject) items.opt(i);
									DiskData data = new DiskData();
									String name = item.getString("name");
									// The server's "!Others" bucket is renamed "Others"; any other
									// name is kept.
									if(name.equals("!Others")) {
										data.setName("Others");
									}
									else {
										data.setName(item.getString("name"));
									}
									data.setUsed(item.getString("used"));
									// Percent of the volume total, e.g. used 25 of total 100 gives
									// 25; an item that fails to parse shows its error and is
									// skipped.
									data.setPercent(Double.parseDouble(item.getString("used")) / total * 100);
									itemList.add(data);
								} catch (Exception e) {
									tools.showInfo(e.getMessage(),false);
								}
							}
							// A final "Free" slice follows the server's items.
							DiskData data = new DiskData();
							data.setName("Free");
							data.setUsed(String.valueOf(free));
							data.setPercent((free / total) * 100);
							itemList.add(data);
							
							item_volume.setPartValues(itemList);
							list.add(item_volume);
			
							// The adapter wraps list, so after the first result a notify is
							// enough; the expandable wrapper is still rebuilt and set on every
							// result.
							if (adapter == null) {
								adapter = new VolumeAdapter(getActivity(),list);
							} else {
								((VolumeAdapter) adapter).notifyDataSetChanged();
							}
							SlideExpandableListAdapter expand_adapter = new SlideExpandableListAdapter(adapter, R.id.volume_frame, R.id.volume_frame_expanded);
							listView.setAdapter(expand_adapter);
						}
					} else {
						if (loading != null && loading.isShowing()) {
							loading.dismiss();
						}
						tools.showErrorMsgInfo(Define.actErrorType.get_disk_list, jObject);
					}
				} catch (JSONException e) {
					if (loading != null && loading.isShowing()) {
						loading.dismiss();
					}
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			} else {
				if (loading != null && loading.isShowing()) {
					loading.dismiss();
				}
				// A null result is treated as a timeout; otherwise the raw reply text is shown.
				if (result != null) {
					tools.showInfo(result, false);
				} else {
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				}
			}
		}
	}
	
	/**
	 * Lists the volumes and starts the disk tasks; it runs with no arguments.
	 */
	class getVolumeAsyncTask extends AsyncTask<Void, Integer, String> {
		protected boolean getOk = false;
		@Override
		protected String doInBackground(Void... params) {
			Log.i(TAG, "getVolumeAsyncTask");
			String uriAPI = WebServer.getIpUrl()+ "/portal/apis/storageManager/volume.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", Define.actType.list.name());
			valueMap.put("sid", User.sid);
			Map<String, Object> reply = helper_cgi.cgi_return_result(getActivity(), uriAPI, valueMap, getOk);
			String result = (String) reply.get("result");
			// A missing or non-Boolean "getOk" counts as failure.
			if(Boolean.TRUE.equals(reply.get("getOk"))) {
				getOk = true;
			}
			else {
				getOk = false;
			}
			Log.i(TAG, "result:"+result);
			return result;
		}

		@Override
		protected void onPostExecute(final String result) {
			Log.i(TAG, "getOk:" + getOk);
			if (getOk) {
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:" + jObject.getString("success"));
					String success = jObject.getString("success");
					if (success.equalsIgnoreCase("true")) {
						JSONArray items = jObject.getJSONArray("volumes");
						getString(R.string.VOLUME);
						// bay caps which volume ids get a disk request.
						int bay = jObject.getInt("bay");
						// Counts disk tasks started so the dialog can be closed when none start.
						int started = 0;
						// Each volume is handled in its own try, so a malformed entry or
						// non-numeric vid shows a message and the loop goes on.
						for (int i = 0; i < items.length(); i++) {
							try {
								JSONObject item = (JSONObject) items.opt(i);
								String volumeId = item.getString("vid");
								String level = item.getString("level").toUpperCase();
								// Display name, e.g. the R.string.VOLUME text followed by "2:R1"
								// for vid 2 at level "r1".
								String volume_name = getString(R.string.VOLUME) + volumeId + ":" + level;
								
								// 獲取硬碟資訊
								if(Integer.parseInt(volumeId) <= bay) {
									// With bay 4, vids 1 to 4 get a disk task and vid 5 is
									// skipped; getDiskTask is overwritten each time while
									// diskTasks keeps all of them.
									getDiskTask = new getDiskAsyncTask();
									getDiskTask.execute("1", volumeId, volume_name);
									diskTasks.add(getDiskTask);
									started++;
								}
								
							} catch (Exception e) {
								tools.showInfo(e.getMessage(),false);
							}
						}
						if (started == 0 && loading != null && loading.isShowing()) {
							loading.dismiss();
						}
			
					} else {
						if(loading != null && loading.isShowing()) {
							loading.dismiss();
						}
						// When "success" is not "true", the reply object goes to the shared
						// volume-list error display.
						tools.showErrorMsgInfo(Define.actErrorType.get_volume_list, jObject);
					}
				} catch (JSONException e) {
					if (loading != null && loading.isShowing()) {
						loading.dismiss();
					}
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			} else {
				if (loading != null && loading.isShowing()) {
					loading.dismiss();
				}
				if (result != null) {
					tools.showInfo(result, false);
				} else {
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				}
			}
		}
	}
	
}
