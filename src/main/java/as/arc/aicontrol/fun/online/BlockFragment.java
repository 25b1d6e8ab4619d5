package as.arc.aicontrol.fun.online;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import as.arc.aicontrol.item.online.Block;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import com.velveza.library.login.User;

import java.util.HashMap;
import java.util.Map;

/**
 * The blocked IP list (tab 1 of BaseOnlineUser). Loading first checks that IP blocking is on (and
 * offers to turn it on); a row's delete request from BlockItemAdapter is confirmed here and the
 * list reloads after the address is unblocked.
 */
public class BlockFragment extends BaseOnlineUserFragment {
	private static final String TAG = BlockFragment.class.getSimpleName();

	ListView lvBlockList;
	BroadcastReceiver deleteReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_block, container, false);
		lvBlockList = (ListView) view.findViewById(R.id.lvBlockList);
		if (getUserVisibleHint()) setDatas();
		setReceivers();
		return view;
	}

	/**
	 * The pager makes this page before it shows: the list loads (and may ask to turn IP blocking
	 * on) when the page shows.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && lvBlockList != null && lvBlockList.getAdapter() == null) setDatas();
	}

	@Override
	public void onDestroyView() {
		if (loading != null) {
			loading.dismiss();
		}
		try {
			getActivity().unregisterReceiver(receiver);
			getActivity().unregisterReceiver(deleteReceiver);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		super.onDestroyView();
	}

	private void setDatas() {
		if (loading == null || !loading.isShowing()) {
			loading = ProgressDialog.show(getActivity(), "", getString(R.string.LOADING), true);
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", Define.actType.get_enable.name());
			valueMap.put("sid", User.sid);
			cgi.getBlockEnable(getActivity(), lvBlockList, valueMap, loading);
		}
	}

	/**
	 * Registered while the view lives, not only while the page shows, so a block added from
	 * BlockAddActivity reloads this list too.
	 */
	private void setReceivers() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getIntExtra("position", 0) == 1) setDatas();
			}
		};
		Tools.registerLocalReceiver(getActivity(), receiver, filter);

		deleteReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getIntExtra(Define.ACT_SHOW, Define.DEFAULT) == Define.CONFIRM_DELETE) {
					confirmDelete(intent.getIntExtra("favorite_index", -1));
				}
			}
		};
		Tools.registerLocalReceiver(getActivity(), deleteReceiver, new IntentFilter(Define.INTENT_FILTER));
	}

	private void confirmDelete(int index) {
		if (lvBlockList.getAdapter() == null || index < 0 || index >= lvBlockList.getAdapter().getCount()) {
			return;
		}
		final Block block = (Block) lvBlockList.getAdapter().getItem(index);
		new AlertDialog.Builder(getActivity())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.CONFIRMATION)
				.setMessage(getString(R.string.BLOCK_DELETE_CONFIRM, block.getIp()))
				.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loading = ProgressDialog.show(getActivity(), "", getString(R.string.APPLYING), true);
						Map<String, String> valueMap = new HashMap<String, String>();
						valueMap.put("act", Define.actType.delete.name());
						valueMap.put("ips", block.getIp());
						valueMap.put("sid", User.sid);
						cgi.deleteBlock(getActivity(), lvBlockList, valueMap, loading);
					}
				})
				.setNegativeButton(R.string.NO, null)
				.show();
	}
}
