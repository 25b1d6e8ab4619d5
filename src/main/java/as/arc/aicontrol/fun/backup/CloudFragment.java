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

/**
 * Cloud (S3) backup list tab. It checks the cloud backup service and loads the list, polls it
 * every 3 s while shown, and starts or stops a job on an "action_cloud" broadcast.
 */
public class CloudFragment extends BaseBackupRestoreFragment
{
	private final static String TAG = CloudFragment.class.getSimpleName();
	private boolean doPolling;
	private Handler mPollingHandler;
	private Runnable mPollingRun;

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
		lvItemList = (PullToRefreshListView) view.findViewById(R.id.lvItemList);
		isViewShown = true;
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser)
		{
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
			if (isViewShown)
			{
				try
				{
					getActivity().unregisterReceiver(mReceiver);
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
		IntentFilter intentFilter = new IntentFilter("action_cloud");
		mReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if (intent.getStringExtra("type").equalsIgnoreCase("cloud"))
				{
					String showName = intent.getStringExtra("showName");
					loading = ProgressDialog.show(getActivity(), "", getString(R.string.APPLYING),
							true);
					Map<String, String> valueMap = new HashMap<String, String>();
					valueMap.put("sid", User.sid);
					if (intent.getStringExtra("backupAction").equals(BundleKey.backupAct.START.name()))
					{
						valueMap.put("act", Define.actType.exe_amzs3.name());
						valueMap.put("task_name", showName);
						cgi.runCloud(getActivity(), lvItemList, valueMap, loading);
					}
					else
					{
						valueMap.put("act", Define.actType.stop_amzs3.name());
						valueMap.put("pid", intent.getStringExtra("pid") + "-" + showName);
						cgi.stopCloud(getActivity(), lvItemList, valueMap, loading);
					}
				}
			}
		};
		Tools.registerLocalReceiver(getActivity(), mReceiver, intentFilter);

		this.receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if (intent.getIntExtra("position", 0) == 4)
					setData(false);
			}
		};
		Tools.registerLocalReceiver(getActivity(), this.receiver, filter);
	}

	@Override
	public void onResume()
	{
		if (BaseBackupRestore.CURRENT_TAB == 4)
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
			getActivity().unregisterReceiver(receiver);
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
		}
		super.onDestroy();
	}

	/**
	 * checkCloud asks amzs3.cgi whether cloud backup can be used, and on success loads the list.
	 */
	private void setData(boolean isPolling)
	{
		if (!isPolling && (loading == null || !loading.isShowing()))
		{
			loading = ProgressDialog.show(getActivity(), "", getString(R.string.LOADING), true);
		}
		Map<String, String> valueMap = new HashMap<String, String>();
		valueMap.put("act", Define.actType.check.name());
		valueMap.put("sid", User.sid);
		cgi.checkCloud(getActivity(), lvItemList, valueMap, loading, isPolling);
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
			mPollingHandler.removeCallbacks(mPollingRun);
			mPollingHandler.postDelayed(mPollingRun, 3000L);
		}
	}
}
