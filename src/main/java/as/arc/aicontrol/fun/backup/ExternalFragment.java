/*
 * Shows the list of external backup tasks in a tab and polls it every 3 seconds while the tab is
 * visible. When setUserVisibleHint reports the tab visible after the view exists, the fragment
 * loads the list with a loading dialog, sets pull-to-refresh, registers two receivers and starts
 * polling. When the tab is hidden, it unregisters the receivers and clears doPolling. Each poll
 * reloads the list without a dialog and schedules the next one, but only while doPolling is true
 * and the activity is alive. One receiver turns "action_external" broadcasts of type "external"
 * into start or stop requests through cgi; the other reloads the list when it receives position 3.
 */
package as.arc.aicontrol.fun.backup;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import as.arc.aicontrol.utils.BundleKey;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import com.velveza.library.login.User;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

public class ExternalFragment extends BaseBackupRestoreFragment {
    private static final String TAG = ExternalFragment.class.getSimpleName();

    /**
     * Controls rescheduling. Once it is cleared, a run already pending still fires, reloads once
     * and then stops at the check in doDataPolling.
     */
    private boolean doPolling;
    /**
     * setUserVisibleHint can arrive before onCreateView; this flag keeps it from touching views,
     * receivers or the handler before they exist.
     */
    boolean isViewShown;
    ProgressDialog loading;


    PullToRefreshListView lvItemList;
    private Handler mPollingHandler;
    private Runnable mPollingRun;
    private BroadcastReceiver mReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_backup, container, false);

        findViews(view);

        isViewShown=true;

        mPollingHandler = new Handler();
        mPollingRun = new Runnable() {
            @Override
            public void run() {
                // This is a quiet reload (no dialog) followed by rescheduling, which keeps the
                // loop going.
                setData(true);
                doDataPolling();
            }
        };
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser){
            Log.v(TAG, "is VisibleToUser");
            if (isViewShown) {

                setData(false);
                setListener();
                setReceiver();

                doPolling = true;
                doDataPolling();
            }
        } else {
            Log.v(TAG, "is not VisibleToUser");

            if (isViewShown) {
                try {
                    // Both receivers are removed; an exception, for example when nothing was
                    // registered, is logged and ignored.
                    getActivity().unregisterReceiver(mReceiver);
                    getActivity().unregisterReceiver(receiver);
                } catch (Exception ex) {
                    Log.e(TAG, ex.getMessage());
                }
            }

            doPolling = false;
        }

    }

    private void setReceiver() {
        IntentFilter intentFilter = new IntentFilter("action_external");
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String pid = intent.getStringExtra("pid");
                String showName = intent.getStringExtra("showName");
                String backupAction = intent.getStringExtra("backupAction");
                String type = intent.getStringExtra("type");
                // The type extra must be present, since calling equalsIgnoreCase on a null would
                // throw.
                if(type.equalsIgnoreCase("external"))
                {
                    loading = ProgressDialog.show(getActivity(), "", getString(R.string.APPLYING), true);

                    // START sends executing_extbk_task with the task name; any other action sends
                    // stop_extbk_task.
                    if(backupAction.equals(BundleKey.backupAct.START.name()))
                    {
                        Map<String, String> valueMap = new HashMap<>();
                        valueMap.put("act", Define.actType.executing_extbk_task.name());
                        valueMap.put("task_name", showName);
                        valueMap.put("sid", User.sid);
                        cgi.runExternal(getActivity(), lvItemList, valueMap, loading);
                    }
                    else
                    {
                        Map<String, String> valueMap = new HashMap<>();
                        valueMap.put("act", Define.actType.stop_extbk_task.name());
                        // The pid is sent joined to the name, e.g. pid "123" and showName "daily"
                        // give "123-daily".
                        valueMap.put("pid", pid + "-" + showName);
                        valueMap.put("sid", User.sid);
                        cgi.stopExternal(getActivity(), lvItemList, valueMap, loading);
                    }
                }
            }
        };
        Tools.registerLocalReceiver(getActivity(), mReceiver, intentFilter);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing position defaults to 0; only 3, the same value onResume compares
                // CURRENT_TAB with, triggers a reload.
                int position=intent.getIntExtra("position", 0);

                if (position==3)
                    setData(false);

            }
        };
        Tools.registerLocalReceiver(getActivity(), receiver, filter);
    }
    @Override
    public void onResume() {
        // Polling resumes only if the current tab is 3; otherwise it waits for setUserVisibleHint.
        if (BaseBackupRestore.CURRENT_TAB==3) {
            doPolling = true;
            doDataPolling();
        }

        super.onResume();
    }

    @Override
    public void onPause()
    {
        doPolling =false;
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        // Removes a pending poll so the Runnable does not fire after destruction.
        if (mPollingHandler != null) mPollingHandler.removeCallbacks(mPollingRun);
        if (loading!=null) loading.dismiss();

        try {
            getActivity().unregisterReceiver(mReceiver);
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        super.onDestroy();
    }

    private void findViews(View view) {
        lvItemList = (PullToRefreshListView)view.findViewById(R.id.lvItemList);
    }

    private void setData(boolean isPolling) {

        // Only non-polling loads show a dialog, and only when none is already showing, so repeated
        // refreshes do not stack dialogs.
        if(!isPolling&&(loading == null || !loading.isShowing()))
            loading = ProgressDialog.show(getActivity(), "", getString(R.string.LOADING), true);

        Map<String, String> valueMap = new HashMap<>();
        valueMap.put("act", Define.actType.get_extbk_task_list.name());
        valueMap.put("sid", User.sid);
        cgi.getExternal(getActivity(), lvItemList, valueMap, loading, isPolling);

    }

    private void setListener() {
        lvItemList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                setData(false);
            }
        });
    }

    private void doDataPolling(){

        if(doPolling) {
            // After the fragment is detached, getActivity() returns null, so polling stops there
            // and in a finishing activity.
            if(getActivity()==null||getActivity().isFinishing()) return;
            // Removing before posting keeps at most one poll pending, even if this is called from
            // several paths.
            mPollingHandler.removeCallbacks(mPollingRun);
            mPollingHandler.postDelayed(mPollingRun, 3000);
        }
    }

}
