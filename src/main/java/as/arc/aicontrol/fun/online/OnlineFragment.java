/*
 * Fragment that shows the online-user list in a pull-to-refresh list view. Creating the view finds
 * the list, starts a load and hooks up pull-to-refresh. A pull or a matching local broadcast
 * starts another load. Each load resets the shared static list, shows a progress dialog and passes
 * a request map with the session id, the list view and the dialog to the inherited cgi helper.
 * Destroying the fragment dismisses the dialog and unregisters the receiver.
 */
package as.arc.aicontrol.fun.online;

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

import as.arc.aicontrol.item.online.OnlineUser;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import com.velveza.library.login.User;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OnlineFragment extends BaseOnlineUserFragment {
	private static final String TAG = OnlineFragment.class.getSimpleName();
	
	 PullToRefreshListView lvOnlineList;
	 /**
	  * Static, so it is shared by every instance; each load empties the old list and assigns a new
	  * empty one, so anything still holding the old reference sees it cleared.
	  */
	 public static ArrayList<OnlineUser> online_user_list;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.fragment_online, container, false);
		findViews(view);
		// Must follow findViews, because the load passes lvOnlineList to the request.
		setDatas();
		setListener();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered on the first resume only: onDestroy unregisters just this one receiver.
		if (receiver != null) {
			return;
		}
		
		// Reload the list when the broadcast targets this page (position 0)
		receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
            	// A broadcast without a "position" extra defaults to 0 and so also reloads.
            	int type = intent.getIntExtra("position", 0);
                if (type == 0) setDatas();
            }
        };

        Tools.registerLocalReceiver(getActivity(), receiver, filter);
	}

	@Override
	public void onDestroy() {
		if(loading != null) {
			loading.dismiss();
		}
		// Errors are only logged, so super.onDestroy still runs.
		try {
			getActivity().unregisterReceiver(receiver);
		}
		catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		super.onDestroy();
	}
	
	private void findViews(View view) {
		lvOnlineList = (PullToRefreshListView) view.findViewById(R.id.lvOnlineList);
	}
	
	private void setDatas() {
		if(online_user_list != null && online_user_list.size() != 0) {
			online_user_list.clear();
		}
		online_user_list = new ArrayList<OnlineUser>();
		
		// While a dialog is showing, no second request starts, though the list above has already
		// been reset.
		if(loading == null || !loading.isShowing()) {
			loading = ProgressDialog.show(getActivity(), "", getString(R.string.LOADING), true);
	        Map<String, String> valueMap = new HashMap<String, String>();
	        valueMap.put("act", Define.actType.list.name());
	        valueMap.put("ascend", "0");
	        valueMap.put("sort", "0");
	        valueMap.put("start", "0");
	        valueMap.put("limit", "-1");
	        valueMap.put("sid", User.sid);
		
			cgi.getOnlineUser(getActivity(), lvOnlineList, valueMap, loading);
		}
	}
	
	private void setListener() {
		// Each pull calls the same setDatas used at creation and on broadcasts.
		lvOnlineList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				setDatas();
			}
		});
	}


}
