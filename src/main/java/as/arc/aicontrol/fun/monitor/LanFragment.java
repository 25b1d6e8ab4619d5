/*
 * Shows live receive and transmit figures for enabled wired entries and the first wifi entry,
 * refreshed by polling a CGI endpoint every five seconds while the page is visible. onCreateView
 * only builds the polling Runnable. setUserVisibleHint starts it and registers a broadcast
 * receiver, and hiding or destroying the page cancels the task, removes the Runnable and
 * unregisters the receiver. Each tick starts getLanAsyncTask, which fetches JSON in the background
 * and then, on the main thread, rebuilds the adapter list. Matching previous LanData items are
 * reused there, so their ten-sample rx and tx queues carry over, and refreshChart appends the
 * newest values to those queues.
 */
package as.arc.aicontrol.fun.monitor;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import as.arc.aicontrol.adapter.monitor.NetworkAdapter;
import as.arc.aicontrol.item.chart.LanData;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import com.velveza.library.login.User;
import com.velveza.library.login.WebServer;

import helpers.Helper_CGI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanFragment extends BaseMonitorFragment {
    private static final String TAG = LanFragment.class.getSimpleName();

    /**
     * Created in init, so it is null until onCreateView has run.
     */
    private Helper_CGI helper_cgi;
    private Handler handler  = new Handler();
    View content_view;
    ListView mListView;
    ProgressDialog loading;
    /**
     * Built by runRefresh in onCreateView. It is only posted from setUserVisibleHint.
     */
    Runnable runRefreshTask;
    /**
     * Latest fetch task. It is checked for FINISHED before a new one starts and is cancelled on
     * hide, refresh or destroy.
     */
    getLanAsyncTask getLanTask;
    NetworkAdapter mNetworkAdapter;
    /**
     * Set once the views exist. setUserVisibleHint can be called before onCreateView, while
     * mListView and runRefreshTask are still null.
     */
    boolean isShownView = false;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling first means a task still in flight gets onCancelled instead of onPostExecute,
        // so it never touches the dismantled list.
        clearAllTask();
        try {
            handler.removeCallbacks(runRefreshTask);
            // The catch covers a receiver that was never registered or is already gone, and a
            // detached activity.
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Repeats the view cleanup; the catch absorbs the failure when the receiver is already
        // unregistered.
        clearAllTask();
        try {
            handler.removeCallbacks(runRefreshTask);
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view;
        view = inflater.inflate(R.layout.fragment_lan_list, container, false);
        content_view = view;
        // init must run before any fetch, because doInBackground uses helper_cgi.
        init();
        findViews(view);
        // Only builds the Runnable here; polling begins when the page becomes visible.
        runRefresh();
        isShownView = true;
        return view;
    }

    private void findViews(View view) {
        mListView = (ListView) view.findViewById(R.id.list_view);
    }

    @Override
    protected void init() {
        super.init();
        helper_cgi = new Helper_CGI();
        helper_cgi.initialConstructor(getActivity());
    }

    private void setRegister() {
        // A new receiver is built on every visible transition and replaces the field.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra reads as 0, so only an intent carrying position 1 forces a
                // refresh.
                int pos = intent.getIntExtra("position", 0);
                if(pos ==1) {
                    goRefresh(null);
                }
            }
        };
        Tools.registerLocalReceiver(getActivity(), receiver, filter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if(isShownView) {
                setRegister();
                // The dialog shows only while the list is still hidden, that is, before any
                // response has been handled.
                if(mListView.getVisibility() == View.GONE)
                    loading = ProgressDialog.show(getActivity(), "", getString(R.string.LOADING));
                // post runs the first tick at once; the Runnable then reposts itself.
                handler.post(runRefreshTask);
            }
        } else {
            if(isShownView) {
                // When hidden, the task, the polling and the receiver are all stopped so no
                // fetches run off-screen.
                clearAllTask();
                try {
                    handler.removeCallbacks(runRefreshTask);
                    getActivity().unregisterReceiver(receiver);
                } catch (Exception e){
                    Log.e(TAG, e.getMessage());
                }
            }
        }
    }

    private void clearAllTask() {
        // cancel(true) also interrupts the background thread if it is blocked in the request.
        if(getLanTask !=null && getLanTask.getStatus() != AsyncTask.Status.FINISHED)
            getLanTask.cancel(true);
    }

    private void runRefresh() {
        // polls the network list every 5 seconds
        runRefreshTask = new Runnable() {
            @Override
            public void run() {
                if(getLanTask == null || getLanTask.getStatus() == AsyncTask.Status.FINISHED) {
                    getLanTask = new getLanAsyncTask();
                    getLanTask.execute();
                }
                // Reposting itself from inside run() keeps the poll going every 5 seconds until
                // removeCallbacks stops it. A tick is skipped while the last task has not
                // finished, so getLanTask is the only one running.
                handler.postDelayed(runRefreshTask, 5000L);
            }
        };
    }

    public void goRefresh(View v) {
        // Any pending fetch is dropped. A new one starts only when a dialog was created earlier
        // and is not showing now.
        if(getLanTask !=null && getLanTask.getStatus() != AsyncTask.Status.FINISHED)
            getLanTask.cancel(true);
        if(loading != null && !loading.isShowing()) {
            loading = ProgressDialog.show(getActivity(), "", getString(R.string.LOADING));
            getLanTask = new getLanAsyncTask();
            getLanTask.execute();
        }
    }

    /**
     * getOk carries the background outcome to onPostExecute; AsyncTask publishes the field to the
     * main thread.
     */
    class getLanAsyncTask extends AsyncTask<Void, Integer, String> {
        boolean getOk = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.i(TAG, "getLanAsyncTask");
            String uriAPI = WebServer.getIpUrl() + "/portal/apis/activityMonitor/act.cgi";
            Log.d(TAG, "uriAPI:" + uriAPI);
            Map<String, String> valueMap = new HashMap<>();
            // Asks the endpoint to list the interfaces, authenticated by the logged-in session id.
            valueMap.put("act", Define.actType.list.name());
            valueMap.put("sid", User.sid);
            // Only the map's result entry is used; a null entry counts as no response.
            Object resultObj = helper_cgi.cgi_return_result(getActivity(), uriAPI, valueMap, getOk).get("result");
            String result = resultObj != null ? String.valueOf(resultObj) : null;
            if(result != null)
                getOk = true;
            else
                getOk = false;
            Log.i(TAG, "result:" + result);
            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "getOk:" + getOk);
            if(loading != null && loading.isShowing()) {
                loading.dismiss();
            }
            // The list becomes visible whatever the outcome, so later visible transitions show no
            // dialog.
            mListView.setVisibility(View.VISIBLE);

            // A new list of the adapter's current items is kept, because the adapter is about to
            // receive a fresh list.
            ArrayList<LanData> mOldData = new ArrayList<>();
            ArrayList<LanData> mList= new ArrayList<>();
            if(mNetworkAdapter!=null) {
                ArrayList<LanData> mAdapterList = mNetworkAdapter.getList();
                for(int i=0; i<mAdapterList.size(); i++) {
                    LanData mItem = mAdapterList.get(i);
                    mOldData.add(mItem);
                }
            } else {
                // With no adapter yet, no items can be matched, so every entry in the first
                // response gets fresh queues.
                mOldData = null;
            }

            if (getOk) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    Log.i(TAG, "success:" + jObject.getString("success"));
                    String success = jObject.getString("success");
                    // Compared as text, ignoring case. Any other value goes to the error display
                    // with the whole response.
                    if (success.equalsIgnoreCase("true")) {
                        JSONArray items = jObject.getJSONArray("net");
                        int index = 0;
                        for(int i=0; i<items.length();i++) {
                            // Each entry is parsed inside its own try, so one malformed entry is
                            // reported and the rest still load.
                            try {
                                JSONObject item = (JSONObject) items.opt(i);

                                // Boolean.valueOf gives true only for the text true in any case;
                                // anything else, null included, skips the entry.
                                boolean check = Boolean.valueOf(item.getString("enable"));
                                if(check) {
                                    Log.i(TAG, "run refreshChart");
                                    LanData lan = new LanData();
                                    // Only enabled wired entries advance index, so the nth enabled
                                    // entry reuses the nth previous item when the names match and
                                    // keeps its chart history. Example: with entries [on, off, on],
                                    // the third entry takes previous item 1.
                                    if(mOldData!=null && index < mOldData.size() && mOldData.get(index)!= null
                                            && item.getString("name").equals(mOldData.get(index).getName())) {
                                        lan = mOldData.get(index);
                                    } else {
                                        initQueue(lan);
                                    }
                                    lan.setName(item.getString("name"));
                                    lan.setEnable(check);
                                    lan.setRx(item.getString("rx"));
                                    lan.setTx(item.getString("tx"));
                                    // When the fragment is detached, the item is neither charted
                                    // nor listed, but index still advances.
                                    if(getActivity()!=null) {
                                        refreshChart(lan);
                                        mList.add(lan);
                                    }
                                    index++;
                                } else {
                                    Log.i(TAG, "not run refreshChart");
                                }
                            } catch (Exception e) {
                                tools.showInfo(e.getMessage(), false);
                            }
                        }
                        // optJSONArray returns null when the key is missing, and only the first
                        // wifi element is read.
                        JSONArray items_wifi = jObject.optJSONArray("wifi");
                        if(items_wifi!=null && items_wifi.length() >0)  {
                            JSONObject mWifiObj = items_wifi.optJSONObject(0);
                            if(mWifiObj!=null) {
                                boolean check = Boolean.valueOf(mWifiObj.getString("enable"));
                                if(check) {
                                    LanData wifi = new LanData();
                                    wifi.setName(mWifiObj.getString("name"));
                                    wifi.setEnable(check);
                                    // Wifi reuses the last previous item and its queues when that
                                    // item is this wifi entry, not a position counted by index.
                                    if(mOldData!=null && !mOldData.isEmpty() && mOldData.get(mOldData.size()-1)!= null
                                            && wifi.getName().equals(mOldData.get(mOldData.size()-1).getName())) {
                                        // On reuse, the previous object replaces the new one, and
                                        // its queues then receive the new rx and tx.
                                        wifi = mOldData.get(mOldData.size()-1);
                                    } else {
                                        initQueue(wifi);
                                    }
                                    wifi.setRx(mWifiObj.getString("rx"));
                                    wifi.setTx(mWifiObj.getString("tx"));
                                    if(getActivity()!=null) {
                                        refreshChart(wifi);
                                        mList.add(wifi);
                                    }
                                }
                            }
                        }
                        // The first successful response creates and attaches the adapter; later
                        // ones swap its list.
                        if(mNetworkAdapter==null) {
                            mNetworkAdapter = new NetworkAdapter(getActivity(), mList);
                            mListView.setAdapter(mNetworkAdapter);
                        } else {
                            mNetworkAdapter.setList(mList);
                        }
                    } else {
                        // The reply said success was not true, so nothing in the list changes.
                        tools.showErrorMsgInfo(Define.actErrorType.get_cpu_list, jObject);
                    }
                } catch (JSONException e) {
                    tools.showInfo(e.getMessage(), false);
                    e.printStackTrace();
                }
            } else {
                if (result != null) {
                    tools.showInfo(result, false);
                }else {
                    tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
                }
            }

        }

            /**
             * Queues are created only when one is missing, so reused items keep their history. The
             * ten zeros give a new chart a full width of samples.
             */
            private void initQueue(LanData lan) {
                if(lan.getDownloadQueue()==null || lan.getUploadQueue()==null) {
                    lan.setDownloadQueue(new ArrayBlockingQueue<String>(10));
                    lan.setUploadQueue(new ArrayBlockingQueue<String>(10));
                    //初始化
                    for (int i = 0; i < 10; i++) {
                        lan.getDownloadQueue().add("0");
                        lan.getUploadQueue().add("0");
                    }
                }
            }
    }

    /**
     * Each queue holds at most ten values, and ArrayBlockingQueue.add throws when full, so the
     * oldest is polled first. Example: a fresh queue of ten zeros given rx 5 becomes nine zeros
     * followed by 5.
     */
    private void refreshChart(LanData lan) {
        String usage_download = String.valueOf(lan.getRx());
        if (lan.getDownloadQueue().size() == 10) {    //固定大小
            lan.getDownloadQueue().poll();
        }
        lan.getDownloadQueue().add(usage_download);

        // update upload usage of chart
        String usage_upload = String.valueOf(lan.getTx());
        if (lan.getUploadQueue().size() == 10) {    //固定大小
            lan.getUploadQueue().poll();
        }
        lan.getUploadQueue().add(usage_upload);
    }

}
