/*
 * Shows the device's access-control users in a list and lets the user search, add and delete
 * several at once. Broadcasts that carry position 0 reach the receiver set up in setRegister,
 * which reloads the list, opens the add screen, or switches delete mode on or off. setDatas sends
 * a list request through cgi with the search text. In delete mode the adapter is in edit mode, and
 * the floating delete button opens a confirmation dialog. That dialog starts TaskDeleteUser, which
 * reloads the list or, if the signed-in account was deleted, restarts at the server list.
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

import as.arc.aicontrol.adapter.access.UserItemAdapter;
import as.arc.aicontrol.initial.InitialStart;
import as.arc.aicontrol.item.access.UserItem;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import com.velveza.library.gcm.AbstractAsyncTask;
import com.velveza.library.login.User;
import com.velveza.library.login.WebServer;
import com.velveza.ui.TypeApp;
import com.velveza.ui.login.ServerList;
import com.velveza.ui.widgets.CustomFloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class UserFragment extends BaseAccessFragment {
    private static final String TAG = UserFragment.class.getSimpleName();
    BroadcastReceiver receiver;
    LinearLayout mLayoutSearch;
    EditText etSearch;
    ListView lvItemList;
    ProgressDialog loading;
    View foot;
    private CustomFloatingActionButton mFabAction, mFabCancel;
    Handler mRootHandler;
    boolean isViewShown = false;
    /**
     * On the keyboard's search action, sends the same "action" broadcast (position 0, refresh -1)
     * that the receiver turns into setDatas, so the list reloads with the current search text. It
     * returns true for every action id, so the editor action is always consumed.
     */
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Intent intent = new Intent("action");
                intent.putExtra("position", 0);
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
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        mRootHandler = new Handler();
        findViews(view);
        setDatas();
        // The flag is set only after the views are found, so setUserVisibleHint, which can run
        // before onCreateView, touches the receiver only once the view exists.
        isViewShown = true;
        setRegister();
        getActivity().setTitle(R.string.USERS);
        setFABListener();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Log.v(TAG, "is VisibleToUser");
            if (isViewShown) {
                setRegister();
            }

        } else {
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
        // Dispatch rule: a missing "position" extra counts as 0. refresh -1 reloads; otherwise an
        // "act" key means delete mode, on when "delete" is true and off when it is false; anything
        // else opens the add screen. Example: position 0 plus act plus delete=true calls goDelete.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra("position", 0) == 0) {

                    if (intent.getIntExtra("refresh", 0) == -1) {
                        setDatas();
                    } else if (intent.getExtras().containsKey("act")) {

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
        };
        Tools.registerLocalReceiver(getActivity(), receiver, filter); // Receiver 取得被通知的Broadcast事件，並透過registerReceiver添加 BroadcastReceiver訂閱的事件種類
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The progress dialog is dismissed before the fragment goes away so its window is not
        // leaked.
        if (loading != null)
            loading.dismiss();
        try {

            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void findViews(View view) {
        mLayoutSearch = (LinearLayout) view.findViewById(R.id.layout_search);
        etSearch = (EditText) view.findViewById(R.id.etSearch);
        etSearch.setOnEditorActionListener(onEditorActionListener);
        lvItemList = (ListView) view.findViewById(R.id.lvItemList);
        foot = LayoutInflater.from(getActivity()).inflate(R.layout.foot, null);

        mFabAction = (CustomFloatingActionButton) view.findViewById(R.id.fab);
        mFabCancel = (CustomFloatingActionButton) view
                .findViewById(R.id.fab_cancel);
        // The delete button starts disabled; goDelete hands it to the adapter through setFab.
        mFabAction.setIcon(R.drawable.ic_delete);
        mFabCancel.setIcon(R.drawable.cancel);
        mFabAction.setEnabled(false);
    }

    private void setDatas() {
        // Only one list request runs at a time: while the loading dialog is showing, later
        // triggers are dropped. The request asks for the whole list (start 0, limit -1, page 1),
        // sorted by NAME ascending, filtered by the trimmed search text, with the session id from
        // User.
        if (loading == null || !loading.isShowing()) {
            loading = ProgressDialog.show(getActivity(), "", getString(R.string.LOADING), true);
            Map<String, String> valueMap = new HashMap<>();
            valueMap.put("act", Define.actType.list.name());
            valueMap.put("domain", "0");
            valueMap.put("key", etSearch.getText().toString().trim());
            valueMap.put("sort", "NAME");
            valueMap.put("ascend", "1");
            valueMap.put("page", "1");
            valueMap.put("start", "0");
            valueMap.put("limit", "-1");
            valueMap.put("sid", User.sid);
            // The call gets both the list view and the dialog it was shown with.
            cgi.getAccessUser(getActivity(), lvItemList, valueMap, loading);
        }
    }

    public void goAdd(View v) {
        // Clears any temporary user held in global before the add screen opens, then starts it
        // with request code 1234.
        global.setTmpUser(null);
        Intent intent = new Intent();
        intent.setClass(getActivity(), UserAddGenActivity.class);
        startActivityForResult(intent, 1234);
    }

    public void goDelete(View v) {
        showHideFab(false);
        // Needs the list to already hold a UserItemAdapter, which means a load must have filled
        // it; otherwise the cast or the call fails.
        UserItemAdapter adapter = (UserItemAdapter) lvItemList.getAdapter();
        adapter.setEditMode(true);
        adapter.setFab(mFabAction);
    }

    public void goCancel(View v) {
        showHideFab(true);
        UserItemAdapter adapter = (UserItemAdapter) lvItemList.getAdapter();
        adapter.setEditMode(false);
    }

    /**
     * isHiding true means normal mode: the search bar shows and both buttons hide. false means
     * edit mode: the search bar goes and both buttons are shown later through the handler, after
     * the current message has been handled.
     */
    protected void showHideFab(boolean isHiding) {
        mLayoutSearch.setVisibility(isHiding ? View.VISIBLE : View.GONE);
        if (isHiding)
            hideFab();
        else {
            Runnable run = new Runnable() {

                @Override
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

    private void hideFab() {
        mFabAction.hide();
        mFabCancel.hide();
        // Resets the delete button's colour and disables it, so each new edit session starts with
        // delete inactive.
        mFabAction.setColorNormal(getActivity().getResources().getColor(R.color.fab_action_press));
        mFabAction.setEnabled(false);
    }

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
        UserItemAdapter adapter = (UserItemAdapter) lvItemList.getAdapter();
        switch (id) {
            // Joins the names of the checked items with ':', for example checked alice and bob
            // give "alice:bob", then asks for confirmation.
            case R.id.fab:
                ArrayList<String> mUserList = new ArrayList<String>();
                String mNameList = "";
                ArrayList<UserItem> mList = adapter.getList();
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).isCheck()) {
                        if (mNameList.equalsIgnoreCase(""))
                            mNameList = mList.get(i).getName();
                        else
                            mNameList = mNameList + ":" + mList.get(i).getName();
                    }
                }
                showWarnDialog(mNameList);
                break;
            case R.id.fab_cancel:
                ((BaseAccess)getActivity()).goCancel(null);
                break;
        }
    }

    private void showWarnDialog(final String mUsers) {
        // The commas are only for the message; the colon-joined string is what the task sends as
        // name_list.
        final String msg = mUsers.replace(":", ", ");
        // Make dialog
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        // Set title, message, listener
        mBuilder.setTitle(getActivity().getString(R.string.CONFIRMATION));
        mBuilder.setMessage(getActivity().getString(R.string.DELETE_WARN_USER, msg));
        mBuilder.setNegativeButton(R.string.CANCEL, null);
        mBuilder.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                new TaskDeleteUser(mUsers).execute();
            }
        });
        mBuilder.create().show();
    }

    /**
     * Sends one delete request for all selected names off the main thread, with a progress dialog
     * shown between onPreExecute and onPostExecute.
     */
    private class TaskDeleteUser extends AbstractAsyncTask<Void, Void, String> {
        ProgressDialog mDialog;
        String mNameList = "";

        public TaskDeleteUser(String mNameList) {
            this.mNameList = mNameList;
        }

        @Override
        protected String doInBackground(Void... params) {
            boolean getOk = false;
            String uriAPI = WebServer.getIpUrl() + "/portal/apis/accessControl/user.cgi";
            Log.d(TAG, "uriAPI:" + uriAPI);
            Map<String, String> valueMap = new HashMap<>();
            valueMap.put("act", Define.actType.delete.name());
            valueMap.put("name_list", mNameList);
            valueMap.put("sid", User.sid);
            // String.valueOf turns a missing "result" entry into the text "null" instead of
            // throwing.
            String result = String.valueOf(cgi.cgi_return_result(getActivity(), uriAPI, valueMap, getOk).get("result"));
            return result;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = ProgressDialog.show(getActivity(), "",
                    getActivity().getString(R.string.LOADING));
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (mDialog != null) {
                if (mDialog.isShowing())
                    mDialog.dismiss();
            }
            // Leaves edit mode before deciding where to go next.
            showHideFab(true);
            // Matching is exact and case-sensitive on each colon-separated name. Example:
            // "alice:bob" with account "bob" deletes the signed-in user, so the task is cleared
            // and the server list opens again with the app type and target classes it needs; the
            // current activity is finished.
            if (Arrays.asList(mNameList.split(":")).contains(User.account)) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ServerList.class);
                intent.putExtra("from_launcher", true);
                intent.putExtra("gcm", false);
                intent.putExtra("type_app", TypeApp.APP_AIMASTER);
                intent.putExtra("class", "as.arc.aicontrol.MainActivity");
                intent.putExtra("mInitialTargetClass", InitialStart.class);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getActivity().startActivity(intent);
                getActivity().finish();
            } else {

                // If the signed-in account survived, the list is simply reloaded.
                setDatas();
            }

        }
    }
}
