/*
 * Shows the details of one online user session, picked by index from the list the online fragment
 * holds, and lets the user step or swipe to the neighbouring entries or act on the shown session.
 * For each shown entry, setDatas copies the entry's fields into the activity, opens the shared
 * loading dialog and starts a host-name request. The disconnect, disable and block actions each
 * run their own AsyncTask, and each task's onPostExecute closes that same dialog and then reports
 * an error, finishes with a result code, or opens the block-add screen. Blocking is done in two
 * steps: the block-enable state is read first, and if blocking is off, a confirmation dialog turns
 * it on before the same navigation happens.
 */
package as.arc.aicontrol.fun.online;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.item.online.OnlineUser;
import as.arc.aicontrol.utils.BundleKey;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.OnSwipeTouchListener;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import com.velveza.library.login.User;
import com.velveza.library.login.WebServer;

import helpers.Helper_CGI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tasks are inner (non-static) classes, so their onPostExecute methods can reach this
 * activity's views, fields and loading dialog directly.
 */
public class OnlineUserInfoActivity extends Helper_CGI {
    private static final String TAG = OnlineUserInfoActivity.class.getSimpleName();
    private Tools tools;
    private Global global;
    TextView tvIp, tvUser, tvType, tvDate, tvName;
    LinearLayout llAccess, llBlock, llDisconnect;
    ProgressDialog loading;
    /**
     * This field takes the list object that OnlineFragment.online_user_list points to when the
     * activity is created, so the list is shared with the fragment and is not a copy. All index
     * checks in setDatas and checkPosition are made against its current size.
     */
    ArrayList<OnlineUser> online_user_list = OnlineFragment.online_user_list;
    /**
     * setDatas fills these from the current entry, and the confirmation dialogs then pass them as
     * task arguments, so they always describe the entry shown last.
     */
    String access, ip, pid, sid, user, protocol;
    /**
     * Index of the shown entry in online_user_list. It starts from the "position" extra, and
     * goNext, goPrevious and checkPosition keep it between 0 and size - 1.
     */
    int position;
    RelativeLayout rluser;
    /**
     * There is one reference per kind of request, so that starting a new request of a kind can
     * cancel an earlier one that is still running, and so that onDestroy can cancel them all.
     */
    getHostNameAsyncTask getHostTask;
    getBlockEnableAsyncTask getBlockEnableTask;
    setBlockEnableAsyncTask setBlockEnableTask;
    setDisabledAsyncTask setDisabledTask;
    setDisconnectAsyncTask setDisconnectTask;
    /**
     * left and right are the previous and next arrows, which setDatas hides and disables at the
     * ends of the list.
     */
    ImageView ivRef, left, right;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home button finishes the activity the same way the back key does. Every
        // other item passes straight to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                goBack(null);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before setDatas, because setDatas uses tools to format the date.
        init();
        setContentView(R.layout.activity_online_user_info);
        setTitle(getString(R.string.ONLINE_USER));
        // The views must be looked up before setDatas writes the entry's values into them.
        findViews();
        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt returns 0 when the key is absent, so a missing extra shows the first
        // entry.
        position = bundle.getInt("position");

        setDatas();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unfinished tasks are cancelled here so that their onPostExecute, which touches views and
        // the dialog, does not run on a destroyed activity.
        clearAllTask();
        // Closing the dialog here keeps a progress window from outliving the activity. This also
        // covers success paths that call finish without dismissing it.
        if (loading != null)
            loading.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Boolean isBack = false;
        // Back is handled by goBack, which finishes the activity. isBack stays false, so false is
        // returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack(null);
        }
        return isBack;
    }

    private void findViews() {
        tvIp = (TextView) findViewById(R.id.tvIp);
        tvUser = (TextView) findViewById(R.id.tvUser);
        tvType = (TextView) findViewById(R.id.tvType);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvName = (TextView) findViewById(R.id.tvName);
        llAccess = (LinearLayout) findViewById(R.id.llAccess);
        llBlock = (LinearLayout) findViewById(R.id.llBlock);
        llDisconnect = (LinearLayout) findViewById(R.id.llDisconnect);
        rluser = (RelativeLayout) findViewById(R.id.rluser);
        ivRef = (ImageView) findViewById(R.id.imageView2);
        left = (ImageView) findViewById(R.id.left);
        right = (ImageView) findViewById(R.id.right);
    }

    /**
     * Maps the numeric protocol code to a display name. For example, "5" gives "SAMBA", "9" gives
     * an empty string, and a non-numeric value gives null.
     */
    private String protolFormat(String str) {
        String string = null;
        try {
            // A non-numeric string throws here, the catch swallows the exception, and string keeps
            // its initial null.
            int num = Integer.valueOf(str);
            string = "";
            switch (num) {
                case 0:
                    string = "AFP";
                    break;
                case 1:
                    string = "FTP";
                    break;
                case 2:
                    string = "HTTP/HTTPS";
                    break;
                case 3:
                    string = "ISCSI";
                    break;
                case 4:
                    string = "RSYNC";
                    break;
                case 5:
                    string = "SAMBA";
                    break;
                case 6:
                    string = "SSH";
                    break;
                case 7:
                    string = "WebDAV";
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }

        return string;
    }

    private void setDatas() {
        // This throws IndexOutOfBoundsException if position is outside the list, for example when
        // the list shrank after the activity opened.
        OnlineUser item = online_user_list.get(position);
        // At index 0 there is no previous entry, so the left arrow is hidden and disabled. With a
        // single entry, both arrows end up hidden.
        if (position == 0) {
            left.setVisibility(View.INVISIBLE);
            left.setEnabled(false);
        } else {
            left.setVisibility(View.VISIBLE);
            left.setEnabled(true);
        }
        // At size - 1, the right arrow is hidden. For a list of 3, that happens at index 2.
        if (position == online_user_list.size() - 1) {
            right.setVisibility(View.INVISIBLE);
            right.setEnabled(false);
        } else {
            right.setVisibility(View.VISIBLE);
            right.setEnabled(true);
        }
        ip = item.getFrom();
        user = item.getUser();
        String type = protolFormat(item.getProtocol());
        // item.getTime() is passed to tools.millisecondsStrToDate with the unit argument "s".
        String date = tools.millisecondsStrToDate(item.getTime(), "s");
        tvIp.setText(ip);
        tvUser.setText(user);
        tvType.setText(type);
        tvDate.setText(date);
        pid = item.getPid();
        sid = item.getSid();
        // The raw protocol code is kept, not the display name, because the disconnect request
        // sends this field.
        protocol = item.getProtocol();
        access = item.getAccess_resource();
        // This dialog is dismissed in getHostNameAsyncTask.onPostExecute on every branch that is
        // reached.
        loading = ProgressDialog.show(this, "", getString(R.string.LOADING), true);
        // An unfinished host-name request for an earlier entry is cancelled, so its result cannot
        // overwrite tvName for the entry now shown.
        if (getHostTask != null) {
            if (getHostTask.getStatus() != AsyncTask.Status.FINISHED)
                getHostTask.cancel(true);
        }
        getHostTask = new getHostNameAsyncTask(this);
        getHostTask.execute();

        // When getIsSameIp() is 1, both the block and disconnect rows are hidden. Otherwise both
        // are shown.
        llBlock.setVisibility(item.getIsSameIp() == 1 ? View.GONE : View.VISIBLE);
        llDisconnect.setVisibility(item.getIsSameIp() == 1 ? View.GONE : View.VISIBLE);

        // The access row is hidden when the session's user equals the logged-in account, "admin"
        // or "anonymous", compared without regard to case. It is shown for any other user.
        if (user.equalsIgnoreCase(User.account)) {
            llAccess.setVisibility(View.GONE);
        } else if (user.equalsIgnoreCase("admin")) {
            llAccess.setVisibility(View.GONE);
        } else if (user.equalsIgnoreCase("anonymous")) {
            llAccess.setVisibility(View.GONE);
        } else {
            llAccess.setVisibility(View.VISIBLE);
        }
    }

    //Task
    private void clearAllTask() {
        // Each task is cancelled only while its status is not FINISHED. AsyncTask does not call
        // onPostExecute for a cancelled task.
        if (getHostTask != null) {
            if (getHostTask.getStatus() != AsyncTask.Status.FINISHED)
                getHostTask.cancel(true);
        }
        if (setDisconnectTask != null) {
            if (setDisconnectTask.getStatus() != AsyncTask.Status.FINISHED)
                setDisconnectTask.cancel(true);
        }
        if (setDisabledTask != null) {
            if (setDisabledTask.getStatus() != AsyncTask.Status.FINISHED)
                setDisabledTask.cancel(true);
        }
        if (getBlockEnableTask != null) {
            if (getBlockEnableTask.getStatus() != AsyncTask.Status.FINISHED)
                getBlockEnableTask.cancel(true);
        }
        if (setBlockEnableTask != null) {
            if (setBlockEnableTask.getStatus() != AsyncTask.Status.FINISHED)
                setBlockEnableTask.cancel(true);
        }
    }

    private void init() {
        // The shared Tools instance comes from the Global application object.
        global = (Global) getApplicationContext();
        tools = global.getTools();
    }

    public void goBack(View v) {
        finish();
    }

    public void goDisconnect(View v) {
        showConfirmDisconnectDialog();
    }

    public void goDisabled(View v) {
        showConfirmDisabledDialog();
    }

    public void goBlockAdd(View v) {
        // This starts the first step of the block flow, a read of whether IP blocking is enabled.
        // Any earlier unfinished read is cancelled first.
        if (getBlockEnableTask != null) {
            if (getBlockEnableTask.getStatus() != AsyncTask.Status.FINISHED)
                getBlockEnableTask.cancel(true);
        }
        getBlockEnableTask = new getBlockEnableAsyncTask();
        getBlockEnableTask.execute();
    }

    /**
     * Asks before turning on blocking. Yes shows an "applying" dialog and starts
     * setBlockEnableAsyncTask. No only closes the dialog.
     */
    private void showConfirmEnableDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.NETWORK_DEFENDER)
                .setMessage(R.string.NOTE_NETWORK_DEFENDER)
                .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The loading field is replaced with this new dialog, and
                        // setBlockEnableAsyncTask.onPostExecute dismisses it on its failure paths.
                        loading = ProgressDialog.show(OnlineUserInfoActivity.this, "", getString(R.string.APPLYING), true);
                        if (setBlockEnableTask != null) {
                            if (setBlockEnableTask.getStatus() != AsyncTask.Status.FINISHED)
                                setBlockEnableTask.cancel(true);
                        }
                        setBlockEnableTask = new setBlockEnableAsyncTask(OnlineUserInfoActivity.this);
                        setBlockEnableTask.execute();
                    }
                })
                .setNegativeButton(R.string.NO, null)
                .show();
    }

    /**
     * After confirmation, this disconnects the shown session, using the identifiers that setDatas
     * copied.
     */
    private void showConfirmDisconnectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.CONFIRMATION)
                .setMessage(R.string.DISCONNECT_MSG)
                .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loading = ProgressDialog.show(OnlineUserInfoActivity.this, "", getString(R.string.LOADING), true);
                        if (setDisconnectTask != null) {
                            if (setDisconnectTask.getStatus() != AsyncTask.Status.FINISHED)
                                setDisconnectTask.cancel(true);
                        }
                        setDisconnectTask = new setDisconnectAsyncTask(OnlineUserInfoActivity.this);
                        // The arguments go to the task in the order pid, sid, protocol, access.
                        setDisconnectTask.execute(pid, sid, protocol, access);
                    }
                })
                .setNegativeButton(R.string.NO, null)
                .show();
    }

    /**
     * After confirmation, this disables the shown session's user account.
     */
    private void showConfirmDisabledDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.CONFIRMATION)
                .setMessage(R.string.DISABLED_MSG)
                .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loading = ProgressDialog.show(OnlineUserInfoActivity.this, "", getString(R.string.LOADING), true);
                        if (setDisabledTask != null) {
                            if (setDisabledTask.getStatus() != AsyncTask.Status.FINISHED)
                                setDisabledTask.cancel(true);
                        }
                        setDisabledTask = new setDisabledAsyncTask(OnlineUserInfoActivity.this);
                        // Only the user name of the shown entry is passed.
                        setDisabledTask.execute(user);
                    }
                })
                .setNegativeButton(R.string.NO, null)
                .show();
    }

    /**
     * The index is moved first, and checkPosition then either shows the new entry or undoes the
     * move.
     */
    public void goNext(View v) {
        position++;
        checkPosition(position, true);
    }

    public void goPrevious(View v) {
        position--;
        checkPosition(position, false);
    }

    /**
     * setDatas is reached only when the new index is inside the list, so moving past either end
     * reloads nothing and the index steps back to the end entry.
     */
    private void checkPosition(int position, boolean goNext) {
        // For example, with 3 entries and position 2, goNext makes position 3. That equals the
        // size, so this.position goes back to 2 and nothing is reloaded.
        if (goNext) {
            if (position == online_user_list.size()) {
                this.position--;
            } else {
                setDatas();
            }
        } else {
            if (position == -1)
                this.position++;
            else
                setDatas();
        }
    }

    private void setListener() {
        // Swiping right shows the previous entry and swiping left shows the next one, the same as
        // the arrows.
        rluser.setOnTouchListener(new OnSwipeTouchListener(this) {
                                      public void onSwipeRight() {
                                          goPrevious(null);
                                      }

                                      public void onSwipeLeft() {
                                          goNext(null);
                                      }

                                      public boolean onTouch(View v, MotionEvent event) {
                                          // Every touch on the row goes to the listener's
                                          // gestureDetector, and its return value decides whether
                                          // the event is consumed.
                                          return gestureDetector.onTouchEvent(event);
                                      }
                                  }
        );
    }

    /**
     * This is the first step of blocking: it asks the device whether IP blocking is enabled.
     * Depending on the reply, it then opens the block-add screen or asks to enable blocking.
     */
    class getBlockEnableAsyncTask extends AsyncTask<Void, Integer, String> {
        /**
         * This flag is written by doInBackground and read by onPostExecute. It is true only when a
         * non-null reply other than "network-error" came back.
         */
        boolean getOk = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.i(TAG, "getBlockEnableAsyncTask");
            String result = null;
            // Posts act set to the get_enable action name and the logged-in User.sid to
            // ipblock.cgi under the address that WebServer.getIpUrl() returns.
            String uriAPI = WebServer.getIpUrl() + "/portal/apis/settings/ipblock.cgi";
            Log.d(TAG, "uriAPI:" + uriAPI);
            Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act", Define.actType.get_enable.name());
            valueMap.put("sid", User.sid);
            try {
                result = tools.sendPostDataToInternet(OnlineUserInfoActivity.this, uriAPI, valueMap);
                if (result != null) {
                    // The "network-error" marker is replaced with the localized network-error
                    // text, which onPostExecute then shows as the message.
                    if (result.equalsIgnoreCase("network-error")) {
                        getOk = false;
                        result = getResources().getString(R.string.NETWORK_ERROR);
                        return result;
                    } else
                        getOk = true;
                } else {
                    // A null reply keeps result null, so onPostExecute shows the timeout message.
                    getOk = false;
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception:" + e.getMessage());
                getOk = false;
                // On an exception, the exception's message becomes the text shown to the user.
                result = e.getMessage();
                e.printStackTrace();
            }
            Log.i(TAG, "result:" + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "getOk:" + getOk);
            if (getOk) {
                try {
                    // getString throws JSONException if "success" or "enable" is missing, and the
                    // catch below shows that message.
                    JSONObject jObject = new JSONObject(result);
                    Log.i(TAG, "success:" + jObject.getString("success"));
                    if (jObject.getString("success").equalsIgnoreCase("true")) {
                        String enable = jObject.getString("enable");
                        // Blocking is already on: the shown IP is stored in global.blockIp for the
                        // block-add screen, and this activity finishes. The loading dialog is left
                        // open for onDestroy to close.
                        if (enable.equalsIgnoreCase("true")) {
                            global.blockIp = ip;
                            Intent intent = new Intent();
                            intent.setClass(OnlineUserInfoActivity.this, BlockAddActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("fromActivity", BundleKey.onlineFromAct.ONLINE_USER.name());
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                        } else {
                            // Blocking is off: the dialog is closed before the confirmation is
                            // shown, so that a second progress dialog does not stack on it.
                            loading.dismiss();
                            showConfirmEnableDialog();
                        }
                    } else {
                        loading.dismiss();
                        tools.showErrorMsgInfo(Define.actErrorType.get_block_enable, jObject);
                    }
                } catch (JSONException e) {
                    loading.dismiss();
                    tools.showInfo(e.getMessage(), false);
                    e.printStackTrace();
                }
            } else {
                loading.dismiss();
                if (result != null) {
                    tools.showInfo(result, false);
                } else {
                    tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
                }
            }
        }
    }

    /**
     * This is the second step of blocking, reached only from the confirmation dialog. On success
     * it does the same navigation as the enabled branch of getBlockEnableAsyncTask. getOk is
     * inherited from setBlockEnable.
     */
    class setBlockEnableAsyncTask extends setBlockEnable {

        public setBlockEnableAsyncTask(Context ct) {
            super(ct);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "getOk:" + getOk);
            // When getOk is false, result holds an error text, or null, which is reported as a
            // timeout.
            if (getOk) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    Log.i(TAG, "success:" + jObject.getString("success"));
                    if (jObject.getString("success").equalsIgnoreCase("true")) {
                        global.blockIp = ip;
                        Intent intent = new Intent();
                        intent.setClass(OnlineUserInfoActivity.this, BlockAddActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("fromActivity", BundleKey.onlineFromAct.ONLINE_USER.name());
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    } else {
                        loading.dismiss();
                        tools.showErrorMsgInfo(Define.actErrorType.set_block_enable, jObject);
                    }
                } catch (JSONException e) {
                    loading.dismiss();
                    tools.showInfo(e.getMessage(), false);
                    e.printStackTrace();
                }
            } else {
                loading.dismiss();
                if (result != null) {
                    tools.showInfo(result, false);
                } else {
                    tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
                }
            }
        }
    }

    /**
     * Handles the reply to the disable request started from showConfirmDisabledDialog.
     */
    class setDisabledAsyncTask extends setDisabled {

        public setDisabledAsyncTask(Context ct) {
            super(ct);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "getOk:" + getOk);
            if (getOk) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    Log.i(TAG, "success:" + jObject.getString("success"));
                    if (jObject.getString("success").equalsIgnoreCase("true")) {
                        loading.dismiss();
                        Intent intent = new Intent();
                        // A successful disable returns Define.BLOCK_IP to the calling activity and
                        // finishes. The disconnect task uses the same code.
                        setResult(Define.BLOCK_IP, intent);
                        finish();
                    } else {
                        loading.dismiss();
                        tools.showErrorMsgInfo(Define.actErrorType.disable_online, jObject);
                    }
                } catch (JSONException e) {
                    loading.dismiss();
                    tools.showInfo(e.getMessage(), false);
                    e.printStackTrace();
                }
            } else {
                loading.dismiss();
                if (result != null) {
                    tools.showInfo(result, false);
                } else {
                    tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
                }
            }
        }
    }

    /**
     * Handles the reply to the disconnect request started from showConfirmDisconnectDialog.
     */
    class setDisconnectAsyncTask extends setDisconnect {

        public setDisconnectAsyncTask(Context ct) {
            super(ct);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "getOk:" + getOk);
            if (getOk) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    Log.i(TAG, "success:" + jObject.getString("success"));
                    if (jObject.getString("success").equalsIgnoreCase("true")) {
                        loading.dismiss();
                        Intent intent = new Intent();
                        // A successful disconnect also reports Define.BLOCK_IP to the caller, so
                        // the caller cannot tell it apart from a disable by result code alone.
                        setResult(Define.BLOCK_IP, intent);
                        finish();
                    } else {
                        loading.dismiss();
                        tools.showErrorMsgInfo(Define.actErrorType.disconnect_online, jObject);
                    }
                } catch (JSONException e) {
                    loading.dismiss();
                    tools.showInfo(e.getMessage(), false);
                    e.printStackTrace();
                }
            } else {
                loading.dismiss();
                if (result != null) {
                    tools.showInfo(result, false);
                } else {
                    tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
                }
            }
        }
    }

    /**
     * Fills tvName for the entry shown by setDatas. Each branch closes the loading dialog that
     * setDatas opened.
     */
    class getHostNameAsyncTask extends getHostName {

        public getHostNameAsyncTask(Context ct) {
            super(ct);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "getOk:" + getOk);
            if (getOk) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    Log.i(TAG, "success:" + jObject.getString("success"));
                    if (jObject.getString("success").equalsIgnoreCase("true")) {
                        // The host name is read from the "Hostname" key, and if that key is
                        // missing, the JSONException branch below reports it.
                        String hostName = jObject.getString("Hostname");
                        tvName.setText(hostName);
                        loading.dismiss();
                    } else {
                        loading.dismiss();
                        tools.showErrorMsgInfo(Define.actErrorType.get_host_name, jObject);
                    }
                } catch (JSONException e) {
                    loading.dismiss();
                    tools.showInfo(e.getMessage(), false);
                    e.printStackTrace();
                }
            } else {
                loading.dismiss();
                if (result != null) {
                    tools.showInfo(result, false);
                } else {
                    tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
                }
            }
        }
    }
}
