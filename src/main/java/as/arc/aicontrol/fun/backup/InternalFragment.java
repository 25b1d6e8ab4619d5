/*
 * Lists the internal backup jobs in a pull-to-refresh list and keeps the list current while its
 * tab is shown. onCreateView inflates the layout and builds a runnable that reloads without a
 * dialog and then reschedules itself three seconds later for as long as doPolling stays true. When
 * the fragment becomes visible, it loads with a dialog, attaches pull-to-refresh, registers two
 * receivers and starts polling. One receiver runs or aborts a job on request, and the other
 * reloads when tab position 2 is selected. All requests go through the inherited cgi helper, which
 * receives the list view and the loading dialog.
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

public class InternalFragment extends BaseBackupRestoreFragment {

	private static final String TAG = InternalFragment.class.getSimpleName();
	
	private ProgressDialog		loading;
	
	private PullToRefreshListView	lvItemList;
	
	private BroadcastReceiver 		mReceiver;
	
	private Handler							mPollingHandler;
	private Runnable						mPollingRun;
	
	/**
	 * Checked by doDataPolling before each reschedule; clearing it lets an already posted run fire
	 * once more and then ends the loop.
	 */
	private boolean doPolling;
	/**
	 * setUserVisibleHint can be called before onCreateView; this guard keeps it from touching the
	 * list or the handler before they exist.
	 */
	private boolean isViewShown;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_backup, container, false);
		
		mPollingHandler = new Handler();
		mPollingRun = new Runnable() {

			@Override
			public void run() {
				// Polling reload, so no loading dialog is shown.
				setData(true);
				doDataPolling();
			}

		};
		
		findViews(view);
		
		isViewShown = true;
		
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		if (isVisibleToUser) {
			if (isViewShown) {
				setData(false);
				setListener();
				setReceiver();
				doPolling = true;
				doDataPolling();
			}
		} else {
			if (isViewShown) {
				try {
					// Unregistration failures are logged and otherwise ignored.
					getActivity().unregisterReceiver(mReceiver);
					getActivity().unregisterReceiver(receiver);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}
			doPolling = false;
		}
	}
	
	private void setReceiver(){
		
		IntentFilter intentFilter = new IntentFilter("action_internal");
		mReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				String id = intent.getStringExtra("id");
				String backupAct = intent.getStringExtra("backupAction");
				// Broadcasts on "action_internal" are acted on only when their type is "internal".
				if(intent.getStringExtra("type").equalsIgnoreCase("internal")){
					loading = ProgressDialog.show(getActivity(), "", getString(R.string.APPLYING), true);
					
					Map<String, String> valueMap = new HashMap<String, String>();
					valueMap.put("ids", id);
					valueMap.put("sid", User.sid);
					// START sends act "run" through runInternal; any other action sends "abort"
					// through stopInternal, each for the single id in "ids".
					if (backupAct.equals(BundleKey.backupAct.START.name())) {
						valueMap.put("act", Define.actType.run.name());
						cgi.runInternal(getActivity(), lvItemList, valueMap, loading);
					} else {
						valueMap.put("act", Define.actType.abort.name());
						cgi.stopInternal(getActivity(), lvItemList, valueMap, loading);
					}
				}
			}
		};
		Tools.registerLocalReceiver(getActivity(), mReceiver, intentFilter);
		
		receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// Reloads only for position 2, the index onResume compares with CURRENT_TAB; a
				// broadcast without the extra reads 0 and is ignored.
				if (intent.getIntExtra("position", 0) == 2) {
					setData(false);
				}
			}
		};
		Tools.registerLocalReceiver(getActivity(), receiver, filter);
	}
	
	@Override
	public void onResume() {
		// Polling restarts on resume only if this fragment's tab is the current one.
		if (BaseBackupRestore.CURRENT_TAB == 2) {
			doPolling = true;
			doDataPolling();
		}
		super.onResume();
	}
	
	@Override
	public void onPause() {
		doPolling = false;
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// Drops any queued poll so the runnable no longer fires after destruction.
		if(mPollingHandler != null)
			mPollingHandler.removeCallbacks(mPollingRun);
		if(loading != null)
			loading.dismiss();
		try{
			getActivity().unregisterReceiver(mReceiver);
			getActivity().unregisterReceiver(receiver);
		}catch(Exception e){
			Log.e(TAG, e.getMessage());
		}
		super.onDestroy();
	}
	
	private void findViews(View view){
		lvItemList = (PullToRefreshListView)view.findViewById(R.id.lvItemList);
	}

	private void setData(Boolean isPolling) {
		// A dialog is shown only for non-polling loads, and a second one is not opened while one
		// is already showing.
		if(!isPolling && (loading == null || !loading.isShowing()))
			loading = ProgressDialog.show(getActivity(), "", getString(R.string.LOADING), true);

		Map<String, String> valueMap = new HashMap<String, String>();
		valueMap.put("act", Define.actType.list.name());
		valueMap.put("sid", User.sid);
		// The job fields requested from the server, as a comma-separated list.
		valueMap.put("properties", "name,last_time,next_time,status,fail_code,progress");
		cgi.getInternal(getActivity(), lvItemList, valueMap, loading, isPolling);
	}
	
	private void setListener() {
		lvItemList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				setData(false);
			}
		});
	}
	
	private void doDataPolling() {
		// Polling is scheduled only while the flag is set and the fragment is still attached to an
		// activity that is not finishing.
		if (doPolling && getActivity() != null && !getActivity().isFinishing()) {
			// Removing before posting leaves one pending run, so starts from visibility, resume
			// and each run itself do not stack parallel loops.
			mPollingHandler.removeCallbacks(mPollingRun);
			mPollingHandler.postDelayed(mPollingRun, 3000);
		}
	}
	
}
