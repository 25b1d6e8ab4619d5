/*
 * Shows a list of processes sorted by CPU use, requested through the inherited cgi object. The
 * view is inflated at once, but data is fetched only when the page becomes visible with an empty
 * list, or when a broadcast names page position 3. Becoming visible builds and registers a fresh
 * receiver; becoming hidden dismisses any loading dialog and unregisters it.
 */
package as.arc.aicontrol.fun.monitor;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import com.velveza.library.login.User;

import java.util.HashMap;
import java.util.Map;

public class ProcessFragment extends BaseMonitorFragment {

    private static final String TAG = ProcessFragment.class.getSimpleName();
    ListView lvItemList;

    ProgressDialog loading;
    // isView show
    boolean isShownView = false;
    /////////////////////////////////////////////////////////////////////////
    // override
    /////////////////////////////////////////////////////////////////////////
    public ProcessFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_process, container, false);
        findViews(view);
        // Marks that lvItemList exists; setUserVisibleHint calls that arrive before this do
        // nothing.
        isShownView = true;
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if(isShownView) {
                setRegister();
                // A new receiver is built just before each registration, so the field holds the
                // most recently registered one.
                Tools.registerLocalReceiver(getActivity(), receiver, filter);
                // An empty list triggers the first load; later loads come only from the position-3
                // broadcast.
                if (lvItemList.getCount() == 0) {
                    getDatas();
                }
            }
        } else {
            if(isShownView) {
                if (loading != null && loading.isShowing()) loading.dismiss();

                try {
                    // A failing unregister, for example when no receiver was registered, only
                    // prints the stack trace.
                    getActivity().unregisterReceiver(receiver);
                } catch (Exception e) {
                    e.printStackTrace();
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

    // 重新設定 Broadcast receiver
    private void setRegister() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int position = intent.getIntExtra("position", 0);
                // A missing extra reads as 0 and is ignored here, so only an explicit position 3
                // reloads the list.
                if (position == 3) {
                    getDatas();
                }
            }
        };
    }

    private void findViews(View view) {
        lvItemList = (ListView) view.findViewById(R.id.lvItemList);
    }

    /////////////////////////////////////////////////////////////////////////
    // Private Methods
    /////////////////////////////////////////////////////////////////////////
    private void getDatas() {
        // show progress
        loading =  ProgressDialog.show(getActivity(), "", getString(R.string.LOADING), true);

        // Asks for the list action sorted by cpu with ascend "0" plus the session id, and hands
        // these, the list view and the indeterminate loading dialog to cgi.getProcessAsyncTask.
        // Unlike MonitorFragment, a new dialog is shown even if one is already up.
        Map<String, String> valueMap = new HashMap<>();
        valueMap.put("act", Define.actType.list.name());
        valueMap.put("sort", "cpu");
        valueMap.put("ascend", "0");
        // 從 Global variable 帶入 sid
        valueMap.put("sid", User.sid);
        // 執行CGI結果到 cgi
        cgi.getProcessAsyncTask(getActivity(), lvItemList, valueMap, loading);
    }
}
