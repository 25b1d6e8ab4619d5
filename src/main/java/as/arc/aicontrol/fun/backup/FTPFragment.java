/*
 * Lists FTP backup tasks in a pull-to-refresh list inside a tabbed backup screen and keeps the
 * list current by polling every three seconds while this tab is visible. Loading, starting and
 * stopping go through the inherited cgi object, which gets the list view and the shared loading
 * dialog. When the tab becomes visible, the fragment loads data, attaches the refresh listener,
 * registers two broadcast receivers and starts polling. When it becomes hidden, it unregisters the
 * receivers and stops polling, and onDestroy removes the pending poll and the receivers.
 */
package as.arc.aicontrol.fun.backup;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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

public class FTPFragment extends BaseBackupRestoreFragment
{
	private final static String TAG = FTPFragment.class.getSimpleName();
	/**
	 * Checked by doDataPolling before each reschedule; clearing it stops the loop, though one poll
	 * already posted can still run setData once.
	 */
	private boolean doPolling;
	private Handler mPollingHandler;
	private Runnable mPollingRun;

	// 最後可見才設置塞入的
	boolean isViewShown;
	ProgressDialog loading;
	PullToRefreshListView lvItemList;
	private BroadcastReceiver mReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_backup, container, false);
		mPollingHandler = new Handler();
		mPollingRun = new Runnable()
		{
			public void run()
			{
				setData(true);
				doDataPolling();
			}
		};
		findViews(view);
		// Marks that the view exists, so setUserVisibleHint calls made before onCreateView skip
		// the setup that needs lvItemList.
		isViewShown = true;
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser)
		{
			Log.v(TAG, "is VisibleToUser");
			if (isViewShown)
			{
				setData(false);
				setListener();
				setReceiver();
				doPolling = true;
				doDataPolling();
			}
		}
		else
		{
			Log.v(TAG, "is not VisibleToUser");
			// 是否有執行到onCreateView
			if (isViewShown)
			{
				try
				{
					getActivity().unregisterReceiver(mReceiver);
					// 反註冊
					getActivity().unregisterReceiver(receiver);
				}
				catch (Exception e)
				{
					Log.e(TAG, e.getMessage());
				}

			}
			doPolling = false;
		}
	}

	private void setReceiver()
	{
		IntentFilter intentFilter = new IntentFilter("action_ftp");
		mReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				String pid = intent.getStringExtra("pid");
				String backupAct = intent.getStringExtra("backupAction");
				// Only broadcasts of type ftp are handled; backupAction START sends run 1 for the
				// pid, and any other action sends run 0 through stopFtp, both with act backup_now.
				if (intent.getStringExtra("type").equalsIgnoreCase("ftp"))
				{
					loading = ProgressDialog.show(getActivity(), "", getString(R.string.APPLYING),
							true);
					if (backupAct.equals(BundleKey.backupAct.START.name()))
					{
						Map<String, String> valueMap = new HashMap<String, String>();
						valueMap.put("act", Define.actType.backup_now.name());
						valueMap.put("id", pid);
						valueMap.put("run", "1");
						valueMap.put("sid", User.sid);
						cgi.runFtp(getActivity(), lvItemList, valueMap, loading);
					}
					else
					{
						Map<String, String> valueMap = new HashMap<String, String>();
						valueMap.put("act", Define.actType.backup_now.name());
						valueMap.put("id", pid);
						valueMap.put("run", "0");
						valueMap.put("sid", User.sid);
						cgi.stopFtp(getActivity(), lvItemList, valueMap, loading);
					}
				}
			}
		};
		registerAppReceiver(mReceiver, intentFilter);

		this.receiver = new BroadcastReceiver()
		{

			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Reloads only when the position extra is 1; a missing extra defaults to 0 and is
				// ignored.
				if (intent.getIntExtra("position", 0) == 1)
					setData(false);
			}
		};
		registerAppReceiver(this.receiver, filter);

	}

	private void registerAppReceiver(BroadcastReceiver br, IntentFilter intentFilter)
	{
		// From API 33 on, the receiver is registered as not exported; older versions instead
		// require senders to hold the Tools.LOCAL_BROADCAST permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			getActivity().registerReceiver(br, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		else
			getActivity().registerReceiver(br, intentFilter, Tools.LOCAL_BROADCAST, null);
	}

	@Override
	public void onResume()
	{
		// Polling resumes only when the shared tab index is 1.
		if (BaseBackupRestore.CURRENT_TAB == 1)
		{
			doPolling = true;
			doDataPolling();
		}
		super.onResume();
	}

	@Override
	public void onPause()
	{
		doPolling = false;
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		if (mPollingHandler != null)
			mPollingHandler.removeCallbacks(mPollingRun);
		if (loading != null)
			loading.dismiss();

		try
		{
			getActivity().unregisterReceiver(mReceiver);
			// 反註冊
			getActivity().unregisterReceiver(receiver);
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
		}

		super.onDestroy();
	}

	private void findViews(View view)
	{
		lvItemList = (PullToRefreshListView) view.findViewById(R.id.lvItemList);
	}

	private void setData(boolean isPolling)
	{
		// Polling refreshes run without a dialog; a user or visibility load opens one only if none
		// is showing, so repeated loads reuse the open dialog.
		if (!isPolling && (loading == null || !loading.isShowing()))
		{
			loading = ProgressDialog.show(getActivity(), "", getString(R.string.LOADING), true);
		}
		Map<String, String> valueMap = new HashMap<String, String>();
		valueMap.put("act", Define.actType.list.name());
		valueMap.put("sid", User.sid);

		cgi.getFtp(getActivity(), lvItemList, valueMap, loading, isPolling);
	}

	private void setListener()
	{
		lvItemList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				setData(false);
			}
		});
	}

	private void doDataPolling()
	{
		if (doPolling && getActivity() != null && !getActivity().isFinishing())
		{
			// Removing the pending run first keeps at most one poll scheduled, even when onResume
			// and setUserVisibleHint both start polling.
			mPollingHandler.removeCallbacks(mPollingRun);
			mPollingHandler.postDelayed(mPollingRun, 3000L);
		}
	}

}
