/*
 * Lists remote backup tasks in a pull-to-refresh list and keeps it updated while the fragment is
 * the visible tab. setData sends a get_task_list request through cgi, showing a loading dialog
 * except when polling. mPollingRun reloads and then reschedules itself every 3 seconds while
 * doPolling is true. setReceiver registers two receivers. One turns "action_remote" broadcasts of
 * type "remote" into start or stop requests. The other, the receiver field registered with filter,
 * reloads the list when its position extra is 0. Visibility and lifecycle callbacks switch polling
 * and the receivers on and off.
 */
package as.arc.aicontrol.fun.backup;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import as.arc.aicontrol.MainActivity;
import as.arc.aicontrol.utils.BundleKey;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import com.velveza.library.login.User;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

public class RemoteFragment extends BaseBackupRestoreFragment {

    private static final String TAG = RemoteFragment.class.getSimpleName();

    /**
     * Created in onCreateView. The null checks in onPause and onDestroy cover calls that come
     * before the view exists.
     */
    private Handler mPollingHandler;
    private Runnable mPollingRun;
    /**
     * Gate read by doDataPolling. Clearing it stops the loop after the current run, because the
     * runnable reschedules only through doDataPolling.
     */
    private boolean doPolling;

    ProgressDialog loading;
    /**
     * Set once the view is built. Until then, visibility changes only clear doPolling and do not
     * load or register anything.
     */
    boolean isViewShown;
    PullToRefreshListView lvItemList;
    private BroadcastReceiver mReceiver;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setData(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_backup, container, false);
        findViews(view);

        mPollingHandler = new Handler();
        mPollingRun = new Runnable() {
            @Override
            public void run() {
                setData(true);
                doDataPolling();
            }
        };
        // Must be set before setUserVisibleHint can load data, since the list view exists only
        // from here on.
        isViewShown = true;

        setListener();
        setReceiver();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            Log.v(TAG, "is VisibleToUser");
            // Becoming visible reloads with a dialog, re-registers the listener and both
            // receivers, and restarts polling.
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
                    // Both receivers are unregistered together. An exception, such as for a
                    // receiver that is not registered, is only logged.
                    getActivity().unregisterReceiver(mReceiver);
                    getActivity().unregisterReceiver(receiver);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
            doPolling = false;
        }
    }

    private void setReceiver() {
        IntentFilter intentFilter = new IntentFilter("action_remote");

        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String showName = intent.getStringExtra("showName");
                String pid = intent.getStringExtra("pid");

                String backupAct = intent.getStringExtra("backupAction");

                // Only broadcasts whose type is "remote" act. A missing type extra makes this call
                // throw.
                if (intent.getStringExtra("type").equalsIgnoreCase("remote")) {
                    loading = ProgressDialog.show(getActivity(), "", getString(R.string.APPLYING), true);

                    // START runs the task by name. Any other action stops it, with pid joined to
                    // the name: pid "123" and name "daily" give "123-daily".
                    if (backupAct.equals(BundleKey.backupAct.START.name())) {
                        Map<String, String> valueMap = new HashMap<>();
                        valueMap.put("act", Define.actType.execute_a_task.name());
                        valueMap.put("task_name", showName);
                        valueMap.put("sid", User.sid);
                        cgi.runRemote(getActivity(), lvItemList, valueMap, loading);
                    } else {
                        Map<String, String> valueMap = new HashMap<>();
                        valueMap.put("act", Define.actType.stop_a_task.name());
                        valueMap.put("pid", pid + "-" + showName);
                        valueMap.put("sid", User.sid);
                        cgi.stopRemote(getActivity(), lvItemList, valueMap, loading);
                    }
                }
            }
        };

        Tools.registerLocalReceiver(getActivity(), mReceiver, intentFilter);

        // Reloads with a dialog when the broadcast's position is 0. A missing extra also counts as
        // 0.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                int position = intent.getIntExtra("position", 0);
                if (position == 0) {
                    setData(false);
                }
            }
        };

        Tools.registerLocalReceiver(getActivity(), receiver, filter);
    }

    @Override
    public void onResume() {
        // Polling resumes only when tab 0 is the current tab.
        if (BaseBackupRestore.CURRENT_TAB == 0) {
            doPolling = true;
            doDataPolling();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        doPolling = false;
        if (mPollingHandler != null) {
            mPollingHandler.removeCallbacks(mPollingRun);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mPollingHandler != null) {
            mPollingHandler.removeCallbacks(mPollingRun);
        }
        if (loading != null) {
            loading.dismiss();
        }

        try {
            getActivity().unregisterReceiver(mReceiver);
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        super.onDestroy();
    }

    private void findViews(View view) {
        lvItemList = (PullToRefreshListView) view.findViewById(R.id.lvItemList);
    }

    /**
     * Polling runs skip the dialog. Manual loads reuse a dialog that is already showing rather
     * than stacking a second one. isPolling is passed to getRemote.
     */
    private void setData(boolean isPolling) {
        if (!isPolling) {
            if (loading == null || !loading.isShowing()) {
                loading = ProgressDialog.show(getActivity(), "", getString(R.string.LOADING), true);
            }
        }

        Map<String, String> valueMap = new HashMap<>();
        valueMap.put("act", Define.actType.get_task_list.name());
        valueMap.put("sid", User.sid);
        cgi.getRemote(getActivity(), lvItemList, valueMap, loading, isPolling);
    }

    public void goHome(View v) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), MainActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

    private void setListener() {
        lvItemList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                setData(false);
            }
        });
    }

    /**
     * Removes any pending run before posting, so at most one poll is queued. It stops once the
     * activity is gone or finishing.
     */
    private void doDataPolling() {
        if (this.doPolling && getActivity() != null && !getActivity().isFinishing()) {
            mPollingHandler.removeCallbacks(mPollingRun);
            mPollingHandler.postDelayed(mPollingRun, 3000);
        }
    }
}
