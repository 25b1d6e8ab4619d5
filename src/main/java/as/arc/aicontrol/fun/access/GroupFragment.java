/*
 * Lists the access control groups returned for the search text and lets the user add groups or
 * delete checked ones. Broadcasts carrying position 1 drive it: the receiver made in setRegister
 * reloads the list, opens the add screen, or switches delete mode on or off. That receiver is
 * created when the fragment becomes visible after its view exists, and unregistered when it is
 * hidden or destroyed. In delete mode the adapter shows checkboxes; the delete button gathers the
 * checked names, asks for confirmation, and TaskDeleteUser sends them to group.cgi, then reloads
 * the list.
 */
package as.arc.aicontrol.fun.access;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import as.arc.aicontrol.adapter.access.GroupItemAdapter;
import as.arc.aicontrol.item.access.GroupItem;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import com.velveza.library.gcm.AbstractAsyncTask;
import com.velveza.library.login.User;
import com.velveza.library.login.WebServer;
import com.velveza.ui.widgets.CustomFloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Group fragment <br>
 * Lists the access control groups and lets them be added or deleted.
 */
public class GroupFragment extends BaseAccessFragment {
	private static final String TAG = GroupFragment.class.getSimpleName();
	/**
	 * List-load progress dialog; setDatas skips a new request while it is showing, and onDestroy
	 * dismisses it.
	 */
	ProgressDialog loading;
	EditText etSearch;
	ListView lvItemList;
	View foot;
	/**
	 * Used to post the runnable that shows both floating buttons; showHideFab recreates it if it
	 * is null.
	 */
	Handler mRootHandler;
	/**
	 * Rebuilt on every setRegister call, so only the latest instance is known to the unregister
	 * calls.
	 */
	BroadcastReceiver receiver;
	/**
	 * Set true only at the end of onCreateView, so setUserVisibleHint leaves the receiver alone
	 * until the views and list exist.
	 */
	boolean isViewShown = false;
	private CustomFloatingActionButton mFabAction;
	private CustomFloatingActionButton mFabCancel;
	LinearLayout mLayoutSearch;
	/**
	 * The search key on the keyboard broadcasts position 1 with refresh -1, which this fragment's
	 * receiver turns into setDatas, reloading with the new search text. The listener returns true
	 * for every action id, so each editor action is consumed.
	 */
	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				Intent intent = new Intent("action");
				intent.putExtra("position", 1);
				intent.putExtra("refresh", -1);
				getActivity().sendBroadcast(intent);
			}
			return true;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Views are found before setDatas runs because the request reads etSearch and fills
		// lvItemList.
		View view = inflater.inflate(R.layout.fragment_group, container, false);
		// 由於 Fragment 沒有 findViewById，所以使用 view.findViewById
		mRootHandler = new Handler();
		findViews(view);
		getActivity().setTitle(R.string.GROUPS);
		setDatas();
		isViewShown = true;
		setFABListener();
		return view;
	}

	/**
	 * Registers a new receiver each time the page comes into view and unregisters it when it
	 * leaves view; an unregister failure is logged and ignored.
	 */
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) { // 是否在使用者視野中
			Log.v(TAG, "is VisibleToUser");
			if (isViewShown) {
				setRegister();

			}
		} else { // 不為使用者所見
			Log.v(TAG, "is not VisibleToUser");
			if (isViewShown) {
				try {
					getActivity().unregisterReceiver(receiver);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}
		}
	}

	public void setRegister() {
		// Routing, checked only for position 1: refresh -1 reloads the list; otherwise an "act"
		// extra with delete true enters delete mode and without delete true leaves it; no "act"
		// extra opens the add screen. For example position 1, refresh 0 and no "act" gives goAdd.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getIntExtra("position", 0) == 1) {
					if (intent.getIntExtra("refresh", 0) == -1) {
						setDatas();
					} else {
						if (intent.getExtras().containsKey("act")) {
							if (intent.getBooleanExtra("delete", false)) {
								goDelete(null);
							} else {
								goCancel(null);
							}
						} else {
							goAdd(null);
						}
					}
				}
			}
		};
		Tools.registerLocalReceiver(getActivity(), receiver, filter);
	}

	// -------------------------

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroy() {
		// Dismisses any list dialog first so it does not outlive the activity, then unregisters
		// the receiver, printing any failure.
		if (loading != null)
			loading.dismiss();
		try {
			getActivity().unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * The delete button starts disabled; goDelete later hands it to the adapter.
	 */
	private void findViews(View view) {
		mLayoutSearch = (LinearLayout) view.findViewById(R.id.layout_search);
		etSearch = (EditText) view.findViewById(R.id.etSearch);
		etSearch.setOnEditorActionListener(onEditorActionListener);

		lvItemList = (ListView) view.findViewById(R.id.lvItemList);

		foot = LayoutInflater.from(getActivity()).inflate(R.layout.foot, null);

		mFabAction = (CustomFloatingActionButton) view.findViewById(R.id.fab);
		mFabCancel = (CustomFloatingActionButton) view
				.findViewById(R.id.fab_cancel);
		mFabAction.setIcon(R.drawable.ic_delete);
		mFabCancel.setIcon(R.drawable.cancel);
		mFabAction.setEnabled(false);
	}

	/**
	 * Does nothing while a list load is still showing its dialog, so repeated triggers cannot
	 * stack requests. Otherwise it sends the trimmed search text as the key, sorted by NAME
	 * ascending from page 1, start 0, and passes the dialog to the request.
	 */
	private void setDatas() {
		if (loading != null && loading.isShowing()) {
		} else {
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", Define.actType.list.name());
			valueMap.put("domain", "0");
			valueMap.put("key", etSearch.getText().toString().trim());
			valueMap.put("sort", "NAME");
			valueMap.put("ascend", "1");
			valueMap.put("page", "1");
			valueMap.put("start", "0");
			valueMap.put("limit", "-1");
			valueMap.put("sid", User.sid);

			loading = ProgressDialog.show(getActivity(), "",
					getActivity().getString(R.string.LOADING));
			cgi.getAccessGroup(getActivity(), lvItemList, valueMap, loading);
		}
	}

	public void goAdd(View v) {
		// Clears the shared temporary group before the add screen opens, so that screen gets no
		// group from an earlier edit.
		global.setTmpGroup(null);
		Intent intent = new Intent();
		intent.setClass(getActivity(), GroupAddGenActivity.class);
		startActivityForResult(intent, 1234);
	}

	public void goDelete(View v) {
		// Passing false shows the buttons and hides the search bar; the adapter is cast from the
		// list, so a list must already be loaded.
		showHideFab(false);
		GroupItemAdapter adapter = (GroupItemAdapter) lvItemList.getAdapter();
		adapter.setEditMode(true);
		adapter.setFab(mFabAction);
	}

	public void goCancel(View v) {
		showHideFab(true);
		GroupItemAdapter adapter = (GroupItemAdapter) lvItemList.getAdapter();
		adapter.setEditMode(false);
	}

	/**
	 * True hides the buttons and shows the search bar; false hides the search bar and posts the
	 * button show to the handler.
	 */
	protected void showHideFab(boolean isHiding) {
		mLayoutSearch.setVisibility(isHiding ? View.VISIBLE : View.GONE);
		if (isHiding) {
			hideFab();
		} else {
			Runnable run = new Runnable() {
				public void run() {
					mFabAction.setVisibility(View.VISIBLE);
					mFabAction.show();
					mFabCancel.setVisibility(View.VISIBLE);
					mFabCancel.show();
				}
			};
			if (mRootHandler == null)
				mRootHandler = new Handler();
			else
				mRootHandler.removeCallbacks(run);
			mRootHandler.post(run);
		}
	}

	/**
	 * Resets the delete button's colour and disables it, so every new delete mode starts with it
	 * disabled.
	 */
	private void hideFab() {
		mFabAction.hide();
		mFabCancel.hide();
		mFabAction.setColorNormal(getActivity().getResources().getColor(
				R.color.fab_action_press));
		mFabAction.setEnabled(false);
	}

	// Both floating action buttons share one click handler.
	private void setFABListener() {
		View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fabAction(v.getId());
			}
		};
		mFabAction.setOnClickListener(mOnClickListener);
		mFabCancel.setOnClickListener(mOnClickListener);
	}

	private void fabAction(int id) {
		GroupItemAdapter adapter = (GroupItemAdapter) lvItemList.getAdapter();
		switch (id) {
		case R.id.fab:
			// Joins the names of checked groups with colons: with a, b, c and only a and c checked
			// it gives "a:c"; with none checked it stays empty.
			String mNameList = "";
			ArrayList<GroupItem> groups = adapter.getList();
			for (int i = 0; i < groups.size(); i++) {
				if (groups.get(i).isCheck()) {
					if (mNameList.equalsIgnoreCase("")) {
						mNameList = groups.get(i).getName();
					} else {
						mNameList += ":" + groups.get(i).getName();
					}
				}
			}
			showWarnDialog(mNameList);
			break;
		// Cancel is handed to the host activity, which is cast to BaseAccess.
		case R.id.fab_cancel:
			((BaseAccess) getActivity()).goCancel(null);
			break;
		}
	}

	/**
	 * Only the Yes button starts the delete task; Cancel just closes the dialog.
	 */
	private void showWarnDialog(String groupNames) {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
		mBuilder.setTitle(getActivity().getString(R.string.CONFIRMATION));
		mBuilder.setMessage(getActivity().getString(R.string.DELETE_WARN_GROUP));
		mBuilder.setNegativeButton(R.string.CANCEL, null);
		mBuilder.setPositiveButton(R.string.YES,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new TaskDeleteUser(groupNames).execute();
					}
				});
		mBuilder.create().show();

	}

	/**
	 * Shows its own progress dialog while the colon-joined names are sent with act delete and the
	 * session id.
	 */
	private class TaskDeleteUser extends
			AbstractAsyncTask<Void, Void, String> {

		ProgressDialog mDialog;
		String mNameList = "";

		public TaskDeleteUser(String mNameList) {
			super();
			this.mNameList = mNameList;
		}

		@Override
		protected String doInBackground(Void... params) {
			// Passed by value, so the call cannot change this local.
			boolean getOk = false;

			String uriAPI = WebServer.getIpUrl() + "/portal/apis/accessControl/group.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);

			Map<String, String> valueMap = new HashMap<String, String>();

			valueMap.put("act", Define.actType.delete.name());

			valueMap.put("name_list", mNameList);

			valueMap.put("sid", User.sid);

			// String.valueOf turns a missing result into the text "null"; onPostExecute never
			// reads the result.
			String result_data = String.valueOf(cgi.cgi_return_result(
					getActivity(), uriAPI, valueMap, getOk).get("result"));
			return result_data;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = ProgressDialog.show(getActivity(), "",
					getActivity().getString(R.string.LOADING));
		}

		@Override
		protected void onPostExecute(String result) {
			// Whatever the server answered, it closes the dialog, leaves delete mode and reloads
			// the list.
			super.onPostExecute(result);
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			showHideFab(true);
			setDatas();
		}
	}
}
