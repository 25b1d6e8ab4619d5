package as.arc.aicontrol.fun.access;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import com.velveza.library.login.User;

import java.util.HashMap;
import java.util.Map;

/**
 * App privileges page (tab 2 of BaseAccess): the apps with the users allowed to use them. A row
 * opens PrivilegeAppInfoActivity from the activity, which reloads this list on a 1234 result.
 */
public class PrivilegeFragment extends BaseAccessFragment {
	ListView lvItemList;
	ProgressDialog loading;
	BroadcastReceiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_privilege, container, false);
		lvItemList = (ListView) view.findViewById(R.id.lvItemList);
		setDatas();
		// Only "refresh" -1 for position 2 concerns this page; it has nothing to add or delete.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getIntExtra("position", 0) == 2 && intent.getIntExtra("refresh", 0) == -1) {
					setDatas();
				}
			}
		};
		Tools.registerLocalReceiver(getActivity(), receiver, filter);
		return view;
	}

	/**
	 * The user pages change grants too, so the list is read again whenever the page shows.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && lvItemList != null) {
			setDatas();
		}
	}

	@Override
	public void onDestroy() {
		if (loading != null)
			loading.dismiss();
		try {
			getActivity().unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private void setDatas() {
		if (loading == null || !loading.isShowing()) {
			loading = ProgressDialog.show(getActivity(), "", getString(R.string.LOADING), true);
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", "get-all-apps");
			valueMap.put("keyword", "");
			valueMap.put("page", "1");
			valueMap.put("start", "0");
			valueMap.put("limit", "-1");
			valueMap.put("sid", User.sid);
			cgi.getAccessPrivilegeApp(getActivity(), lvItemList, valueMap, loading);
		}
	}
}
