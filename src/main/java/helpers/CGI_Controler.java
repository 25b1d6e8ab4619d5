/*
 * Wraps the NAS web CGI API for the app. Each public entry method stores the caller's context,
 * target view and progress dialog through initialSetting, then starts a nested AsyncTask. The task
 * posts form fields through cgi_return_result on a background thread and, back on the UI thread,
 * turns the JSON reply into list adapters, broadcasts, dialogs or activity launches. Most tasks
 * address a logged-in device through WebServer.getIpUrl() and User.sid, while the setup tasks use
 * InitialConfig.ip and port with the static initialSID. Several flows chain tasks or poll through
 * Handler.postDelayed: firmware update then progress queries, initialization then progress
 * queries, list-disk then query-info, and NAS start checks then SID renewal.
 */
package helpers;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.MainActivity;
import as.arc.aicontrol.adapter.access.GroupItemAdapter;
import as.arc.aicontrol.adapter.access.PrivilegeAppItemAdapter;
import as.arc.aicontrol.adapter.access.PrivilegeUserItemAdapter;
import as.arc.aicontrol.adapter.access.UserItemAdapter;
import as.arc.aicontrol.adapter.app.AppItemAdapter;
import as.arc.aicontrol.adapter.backup.CloudBackupItemAdapter;
import as.arc.aicontrol.adapter.backup.ExternalBackupItemAdapter;
import as.arc.aicontrol.adapter.backup.FTPBackupItemAdapter;
import as.arc.aicontrol.adapter.backup.InternalBackupItemAdapter;
import as.arc.aicontrol.adapter.backup.RemoteBackupItemAdapter;
import as.arc.aicontrol.adapter.monitor.ProcessItemAdapter;
import as.arc.aicontrol.adapter.online.BlockItemAdapter;
import as.arc.aicontrol.adapter.online.OnlineUserItemAdapter;
import as.arc.aicontrol.fun.online.OnlineFragment;
import as.arc.aicontrol.initial.InitialConfig;
import as.arc.aicontrol.initial.InitialFirmwareUpdateBeforeInitial;
import as.arc.aicontrol.initial.InitialReady;
import as.arc.aicontrol.initial.InitialSetupTime;
import as.arc.aicontrol.initial.InitialStart;
import as.arc.aicontrol.initial.InitialWaySelector;
import as.arc.aicontrol.initial.Item_Disk;
import as.arc.aicontrol.initial.Item_Lan;
import as.arc.aicontrol.item.access.GroupItem;
import as.arc.aicontrol.item.access.PrivilegeAppItem;
import as.arc.aicontrol.item.access.PrivilegeUserItem;
import as.arc.aicontrol.item.access.UserItem;
import as.arc.aicontrol.item.app.AppItem;
import as.arc.aicontrol.item.backup.CloudBackupItem;
import as.arc.aicontrol.item.backup.ExternalBackupItem;
import as.arc.aicontrol.item.backup.FTPBackupItem;
import as.arc.aicontrol.item.backup.InternalBackupItem;
import as.arc.aicontrol.item.backup.RemoteBackupItem;
import as.arc.aicontrol.item.monitor.ProcessItem;
import as.arc.aicontrol.item.online.Block;
import as.arc.aicontrol.item.online.OnlineUser;
import as.arc.aicontrol.utils.AlertDialogManager;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.SerializableMap;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velveza.library.gcm.AbstractAsyncTask;
import as.arc.aicontrol.utils.BundleKey;
import com.velveza.library.login.LoginTool;
import com.velveza.library.login.User;
import com.velveza.library.login.VelvezaX509TrustManager;
import com.velveza.library.login.WebServer;
import com.velveza.ui.TypeApp;
import com.velveza.ui.login.ServerInfo;
import com.velveza.ui.login.ServerList;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor sets only context. global and tools are filled only when initialSetting gets a
 * non-null context, and every task that posts through cgi_return_result or reports through tools
 * needs them. Methods such as checkRegId, signIn or tryLogin skip initialSetting, so the instance
 * must already have been through it once.
 */
public class CGI_Controler {

    private static final String TAG = CGI_Controler.class.getName();
    /**
     * Convenience overload with a 10 000 ms timeout (10 * 1000). Neither overload reads the getOk
     * argument; the outcome comes back only through the "getOk" entry of the returned map, so
     * tasks pass their own still-false flag and set it afterwards.
     */
    public Map<String, Object> cgi_return_result(Context context, String uriAPI, Map<String, String> valueMap, boolean getOk) {
        return cgi_return_result(context, uriAPI, valueMap, getOk, 10 * 1000);
    }

    /**
     * Runs synchronously, so callers invoke it from doInBackground. The result map takes one of
     * four shapes. A body string gives result=body, getOk=true. A null from the transport gives
     * result=null, getOk=false. The literal "network-error" gives the localized NETWORK_ERROR text
     * with getOk=false. An exception gives its message, possibly null, with getOk=false. Tasks
     * that wrap the result in String.valueOf see the text "null" instead of null.
     */
    public Map<String, Object> cgi_return_result(Context context, String uriAPI, Map<String, String> valueMap, boolean getOk, int timeout) {
        Map<String, Object> map = new HashMap<String, Object>();
        String result = "";
        boolean resultOk = false;
        try {
            // tools comes from initialSetting; while it is still null the NullPointerException is
            // caught below and reported as a failed call rather than escaping the task.
            result = tools.sendPostDataToInternet(context, uriAPI, valueMap, timeout);
            if (result != null) {
                // The transport signals a connection failure with this literal text rather than
                // null or an exception. It is matched without regard to case and replaced by a
                // user-facing message, so callers can display result directly.
                if (result.equalsIgnoreCase("network-error")) {
                    return buildResultMap(map, context.getResources().getString(R.string.NETWORK_ERROR), false);
                }
                resultOk = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception:" + e.getMessage());
            resultOk = false;
            result = e.getMessage();
            e.printStackTrace();
        }
        return buildResultMap(map, result, resultOk);
    }

    /**
     * Uses the context field, not a parameter, so the dialog opens on whatever context the last
     * initialSetting or the constructor stored. A null msg is handed to the dialog helper
     * unchanged.
     */
    private void showErrorMsg(String msg) {
        AlertDialogManager mAlertDialogManager = new AlertDialogManager(context);
        mAlertDialogManager.showSimpleAlertConfirmDialog(
                context, context.getString(R.string.CONFIRMATION),
                msg);
    }

    /**
     * Fills the caller's map in place and returns the same map. Readers fetch "result" as a String
     * and "getOk" as a Boolean, so renaming a key here means changing every task that reads it.
     */
    protected Map<String, Object> buildResultMap(Map<String, Object> map, String result, boolean getOk) {
        map.put("result", result);
        map.put("getOk", getOk);
        return map;
    }

    /**
     * The short entry methods from here to getAppToggleAsyncTask share one pattern: store context,
     * view and dialog on the instance, then start a fresh task. The tasks read those fields when
     * they run, so starting a second operation before the first finishes makes the first task draw
     * into the second caller's view and dismiss its dialog.
     */
    public void getOnlineUser(Context context, View target_view, Map<String, String> valueMap, ProgressDialog loading) {
        initialSetting(context, target_view, loading);
        new getOnlineUserAsyncTask(valueMap).execute();
    }

    public void getBlockEnable(Context context, View target_view, Map<String, String> valueMap, ProgressDialog loading) {
        initialSetting(context, target_view, loading);
        new getBlockEnableAsyncTask(valueMap).execute();
    }

    public void getBlock(Context context, View target_view, Map<String, String> valueMap, ProgressDialog loading) {
        initialSetting(context, target_view, loading);
        new getBlockAsyncTask(valueMap).execute();
    }

    public void setBlock(Context context, View target_view, Map<String, String> valueMap, ProgressDialog loading) {
        initialSetting(context, target_view, loading);
        // Enabling runs through setBlockEnableAsyncTask. On success it chains getBlock, which
        // reloads the list into the same view and dismisses the same dialog.
        new setBlockEnableAsyncTask(valueMap).execute();
    }

    public void deleteBlock(Context context, View target_view, Map<String, String> valueMap, ProgressDialog loading) {
        initialSetting(context, target_view, loading);
        new deleteBlockAsyncTask(valueMap).execute();
    }

    /**
     * There are three cases. On the first call ever, the static field is null and a task starts. A
     * polling call starts a new task only after the previous one FINISHED. A user-driven call
     * cancels a running task and always starts a new one. The field is static, so this state is
     * shared by every CGI_Controler instance and by cancelBackupPollingTask.
     */
    public void getRemote(Context context, View target_view, Map<String, String> valueMap, ProgressDialog loading, boolean mIsPolling) {
        initialSetting(context, target_view, loading);
        if (mGetRemoteTask == null) {
            mGetRemoteTask = new getRemoteAsyncTask(valueMap);
            mGetRemoteTask.execute();
        } else if (mIsPolling) {
            // Polling ticks never stack. If the previous task is PENDING or RUNNING, this tick
            // does nothing, so a slow reply simply delays the next refresh.
            if (mGetRemoteTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                mGetRemoteTask = new getRemoteAsyncTask(valueMap);
                mGetRemoteTask.execute();
            }
        } else {
            // An explicit refresh takes priority over a fetch in flight. A RUNNING task is
            // cancelled with interruption, and AsyncTask then calls onCancelled instead of
            // onPostExecute, so it leaves the list and dialog alone. A PENDING task is not
            // cancelled; it is only dropped from the field and still runs when its turn comes.
            if (mGetRemoteTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                mGetRemoteTask.cancel(true);
            }
            mGetRemoteTask = new getRemoteAsyncTask(valueMap);
            mGetRemoteTask.execute();
        }
    }

    public void runRemote(Context context, View target_view, Map<String, String> valueMap, ProgressDialog loading) {
        initialSetting(context, target_view, loading);
        new runRemoteAsyncTask(valueMap).execute();
    }

    public void stopRemote(Context context, View target_view, Map<String, String> valueMap, ProgressDialog loading) {
        initialSetting(context, target_view, loading);
        new stopRemoteAsyncTask(valueMap).execute();
    }

    /**
     * Same start, skip-while-busy and cancel-and-restart rules as getRemote, applied to the static
     * mGetFtpTask.
     */
    public void getFtp(Context context, View target_view, Map<String, String> valueMap, ProgressDialog loading, boolean mIsPolling) {
        initialSetting(context, target_view, loading);
        if (mGetFtpTask == null) {
            mGetFtpTask = new getFtpAsyncTask(valueMap);
            mGetFtpTask.execute();
        } else if (mIsPolling) {
            if (mGetFtpTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                mGetFtpTask = new getFtpAsyncTask(valueMap);
                mGetFtpTask.execute();
            }
        } else {
            if (mGetFtpTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                mGetFtpTask.cancel(true);
            }
            mGetFtpTask = new getFtpAsyncTask(valueMap);
            mGetFtpTask.execute();
        }
    }

    public void runFtp(Context context, View target_view, Map<String, String> valueMap, ProgressDialog loading) {
        initialSetting(context, target_view, loading);
        new runFtpAsyncTask(valueMap).execute();
    }

    public void stopFtp(Context context, View target_view, Map<String, String> valueMap, ProgressDialog loading) {
        initialSetting(context, target_view, loading);
        new stopFtpAsyncTask(valueMap).execute();
    }

    /**
     * Same rules as getRemote for internal backups. TaskStopInternalBackup and
     * TaskStartInternalBackup call this with mIsPolling false after a successful command, so a
     * command always forces a fresh list.
     */
    public void getInternal(Context context, View target_view, Map<String, String> valueMap, ProgressDialog loading, boolean mIsPolling) {
        initialSetting(context, target_view, loading);

        if (mGetInternalTask == null) {
            mGetInternalTask = new TaskGetInternalAsyncTask(valueMap);
            mGetInternalTask.execute();
        } else if (mIsPolling) {
            if (mGetInternalTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                mGetInternalTask = new TaskGetInternalAsyncTask(valueMap);
                mGetInternalTask.execute();
            }
        } else {
            if (mGetInternalTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                mGetInternalTask.cancel(true);
            }

            mGetInternalTask = new TaskGetInternalAsyncTask(valueMap);
            mGetInternalTask.execute();
        }
    }

    public void runInternal(Context context, View target_view, Map<String, String> valueMap, ProgressDialog loading) {
        initialSetting(context, target_view, loading);
        new TaskStartInternalBackup(valueMap).execute();
    }

    public void stopInternal(Context context, View target_view, Map<String, String> valueMap, ProgressDialog loading) {
        initialSetting(context, target_view, loading);
        new TaskStopInternalBackup(valueMap).execute();
    }

    /**
     * Same rules as getRemote for external backups; the run and stop tasks re-enter here with
     * mIsPolling false.
     */
    public void getExternal(Context context, View target_view, Map<String, String> valueMap, ProgressDialog loading, boolean mIsPolling) {
        initialSetting(context, target_view, loading);

        if (mGetExternalTask == null) {
            mGetExternalTask = new getExternalAsyncTask(valueMap);
            mGetExternalTask.execute();
        } else if (mIsPolling) {
            if (mGetExternalTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                mGetExternalTask = new getExternalAsyncTask(valueMap);
                mGetExternalTask.execute();
            }
        } else {
            if (mGetExternalTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                mGetExternalTask.cancel(true);
            }

            mGetExternalTask = new getExternalAsyncTask(valueMap);
            mGetExternalTask.execute();
        }
    }

    public void runExternal(Context context, View target_view, Map<String, String> valueMap, ProgressDialog loading) {
        initialSetting(context, target_view, loading);
        new runExternalAsyncTask(valueMap).execute();
    }

    public void stopExternal(Context context, View target_view, Map<String, String> valueMap, ProgressDialog loading) {
        initialSetting(context, target_view, loading);
        new stopExternalAsyncTask(valueMap).execute();
    }

    /**
     * Same rules as getRemote, but the tracked task only checks the cloud service. When it reports
     * success it calls getCloud, which starts an untracked list fetch.
     */
    public void checkCloud(Context context, View target_view, Map<String, String> valueMap, ProgressDialog loading, boolean mIsPolling) {
        initialSetting(context, target_view, loading);

        if (mCheckCloudTask == null) {
            mCheckCloudTask = new checkCloudAsyncTask(valueMap);
            mCheckCloudTask.execute();
        } else if (mIsPolling) {
            if (mCheckCloudTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                mCheckCloudTask = new checkCloudAsyncTask(valueMap);
                mCheckCloudTask.execute();
            }
        } else {
            if (mCheckCloudTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                mCheckCloudTask.cancel(true);
            }

            mCheckCloudTask = new checkCloudAsyncTask(valueMap);
            mCheckCloudTask.execute();
        }
    }

    /**
     * Called only from the cloud tasks after a successful check, run or stop. getCloudAsyncTask is
     * not kept in a static field, so, unlike the check task, a new one starts on every call.
     */
    private void getCloud(Context context, View target_view, Map<String, String> valueMap, ProgressDialog loading) {
        initialSetting(context, target_view, loading);
        new getCloudAsyncTask(valueMap).execute();
    }

    public void runCloud(Context context, View target_view, Map<String, String> valueMap, ProgressDialog loading) {
        initialSetting(context, target_view, loading);
        new runCloudAsyncTask(valueMap).execute();
    }

    public void stopCloud(Context context, View target_view, Map<String, String> valueMap, ProgressDialog loading) {
        initialSetting(context, target_view, loading);
        new stopCloudAsyncTask(valueMap).execute();
    }

    public void getAccessUser(Context context, View target_view, Map<String, String> valueMap, ProgressDialog loading) {
        initialSetting(context, target_view, loading);
        new getUserAsyncTask(valueMap).execute();
    }

    public void getAccessGroup(Context context, View target_view, Map<String, String> valueMap, ProgressDialog loading) {
        initialSetting(context, target_view, loading);
        new getGroupAsyncTask(valueMap).execute();
    }

    public void getAccessPrivilegeApp(Context context, View target_view, Map<String, String> valueMap, ProgressDialog loading) {
        initialSetting(context, target_view, loading);
        new getPrivilegeAsyncTask(valueMap).execute();
    }

    public void getProcessAsyncTask(Context context, View target_view, Map<String, String> valueMap, ProgressDialog loading) {
        initialSetting(context, target_view, loading);
        new getProcessAsyncTask(valueMap).execute();
    }

    /**
     * Passes null as the target view, so TaskRemoveApp works only with the dialog and broadcasts.
     * It is started with an explicit executor instead of execute().
     */
    public void removeAppTask(Context context, ProgressDialog loading, String mPackage, String mRemoveSettings) {
        initialSetting(context, null, loading);
        new TaskRemoveApp(mPackage, mRemoveSettings).executeOnExecutor(AbstractAsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void getRemoveAppAsyncTask(Context context, ProgressDialog loading, String app_name, boolean force_mode) {
        initialSetting(context, null, loading);
        new goRemoveAppAsyncTask(app_name, force_mode)
                .execute();
    }

    public void getInstallAppAsyncTask(Context context, ProgressDialog loading, String app_id, String license, boolean force) {
        initialSetting(context, null, loading);
        new goInstallAppAsyncTask(app_id, license, force)
                .execute();
    }

    /**
     * Adds mChangeSetting, which the task sends as change-settings only when it is neither null
     * nor empty.
     */
    public void getInstallAppAsyncTask(Context context, ProgressDialog loading, String app_id, String license, boolean force, String mChangeSetting) {
        initialSetting(context, null, loading);
        new goInstallAppAsyncTask(app_id, license, force, mChangeSetting)
                .execute();
    }
	
	/**
	 * Returns the started task so the caller can cancel it later. need_login is passed through as
	 * the task's forceMode, which makes onPostExecute build a new adapter instead of refreshing
	 * the current one.
	 */
	public AsyncTask<Void, Integer, String> getAppAsyncTask(
			Context context, ProgressDialog loading, String menu_action,
			String search_keyword, String search_category,
			PullToRefreshGridView app_list, ListView app_category,
			AppItemAdapter app_adapter, boolean need_login,
			ArrayList<AppItem> app_item_list) {
		initialSetting(context, null, loading);
		// Cancels any previous app-list fetch that has not FINISHED, both PENDING and RUNNING. A
		// cancelled AsyncTask skips onPostExecute, so only the newest request clears and refills
		// the shared item list.
		if (mGoGetAppAsyncTask != null
				&& mGoGetAppAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGoGetAppAsyncTask.cancel(true);
		}
		mGoGetAppAsyncTask = new goGetAppAsyncTask(menu_action,
				search_keyword, search_category, app_list, app_category,
				app_adapter, need_login, app_item_list);
		mGoGetAppAsyncTask.execute();
		return mGoGetAppAsyncTask;
	}

    /**
     * The task shows its own LOADING dialog in onPreExecute, replacing the dialog passed here in
     * the shared field.
     */
    public void getUpdateAllAppAsyncTask(Context context, ProgressDialog loading) {
        initialSetting(context, null, loading);
        new goUpdateAllAsyncTask()
                .execute();
    }

    /**
     * open_app becomes the enable flag and update_mode the force flag, matching
     * appSwitchAsyncTask's constructor order (name, enable, forceMode).
     */
    public void getAppToggleAsyncTask(Context context, ProgressDialog loading, String app_id, boolean open_app, boolean update_mode) {
        initialSetting(context, null, loading);
        new appSwitchAsyncTask(app_id, open_app, update_mode).execute();
    }


    /**
     * nas_ip is host and port without a scheme; getInitialSID adds the http scheme itself. Its
     * constructor stores the given dialog in the shared loading field.
     */
    public void goGetInitialSID(String nas_ip, ProgressDialog loading) {
        new getInitialSID(nas_ip, loading).execute();
    }

    /**
     * Uses the static SID from an earlier getInitialSID or TaskRenewInitialSID run. getInitialInfo
     * appends the CGI path directly to nas_ip, so here the string must already carry its scheme.
     * mIsPolling becomes the task's refresh flag: true broadcasts refresh_disks, false chains the
     * query-info request.
     */
    public void goGetInitialDiskList(String nas_ip, boolean mIsPolling) {
        new getInitialInfo(getInitialSID(), nas_ip, mIsPolling).execute();
    }

    /**
     * Same URL rule as goGetInitialDiskList. Each run waits 3 s in the background after a
     * non-empty reply before broadcasting whether the disk list changed.
     */
    public void pollingDiskList(Context context, String nas_ip) {
        new TaskGetInitialDiskList(context, getInitialSID(), nas_ip).execute();
    }

    /**
     * Sends the full custom-setup form from buildInitialMap. On success, progress polling starts
     * one second later; on failure the user is sent back to the server list.
     */
    public void startInitialization() {
        new startInitializationAsyncTask().execute();
    }

    /**
     * Runs one round of initialization progress. The task schedules the next round one second
     * later while the reply has error_code 0 and success true.
     */
    public void queryProgressInitialization() {
        new queryProgressInitializationAsyncTask().execute();
    }


    /**
     * Stores mContinueStatus for the new-API update task, which picks cancel, uploaded-image or
     * live-update from it, and for the new progress task's error branch. The parsed version stays
     * in mCurrentADMVersion so queryFirmwareUpdateProgress picks the matching progress API.
     */
    public void updateFirmWare(String currentAdm, int continueStatus) {
        mContinueStatus = continueStatus;
        // ADM versions below 2.5.2 use the old firmware update API
        mCurrentADMVersion = Integer.parseInt(currentAdm.replace(".", "").substring(0, 3));
        if (mCurrentADMVersion < 252) {
            new updateFirmWareAsyncTaskOld().execute();
        } else {
            new updateFirmWareAsyncTask().execute();
        }
    }

    /**
     * Relies on mCurrentADMVersion from updateFirmWare on this instance. Its default 0 is below
     * 252, so an instance that never ran updateFirmWare uses the old progress API; getInitialSID's
     * "installing" branch relies on that.
     */
    public void queryFirmwareUpdateProgress() {
        if (mCurrentADMVersion < 252) {
            new queryFirmwareUpdateProgressAsyncTaskOld().execute();
        } else {
            new queryFirmwareUpdateProgressAsyncTask().execute();
        }
    }


    /**
     * check_initialized is static. Setting it here switches every later register, sign-in and
     * firmware task on any instance between the portal URL with User.sid and the InitialConfig
     * address.
     */
    public void checkRegId(String reg_id, boolean mInitialized) {
        check_initialized = mInitialized;
        new checkRegIdAsyncTask(reg_id)
                 .execute();
    }

    /**
     * Normally reached from checkRegIdAsyncTask once the address is known to exist. That task
     * leaves its LOADING dialog open for this one to dismiss.
     */
    public void sendResetMail(String reg_id) {
        new sendResetMailAsyncTask(reg_id)
                 .execute();
    }

    /**
     * Leaves the task's language tag null. The register task sends the tag only when the ADM
     * version check passes, and in that case it sends the null.
     */
    public void register(String email, String passwd, String first_name,
                         String last_name, String selected_nationality, String receive_news, String device_name, ProgressDialog loading, boolean mInitialized) {
        this.loading = loading;
        check_initialized = mInitialized;
        new registerAsyncTask(email, passwd, first_name,
                last_name, selected_nationality, receive_news, device_name, mInitialized)
                .execute();
    }

    /**
     * Same as the overload above, plus the language tag sent to ADM 3.1.0 and later.
     */
    public void register(String email, String passwd, String first_name,
                         String last_name, String selected_nationality, String receive_news, String device_name, ProgressDialog loading, boolean mInitialized, String mLanguage) {
        this.loading = loading;
        check_initialized = mInitialized;
        new registerAsyncTask(email, passwd, first_name,
                last_name, selected_nationality, receive_news, device_name, mInitialized, mLanguage)
                .execute();
    }


    /**
     * With mGetLang true, the language task keeps the dialog open and chains getRegInfo(email)
     * after it finishes, instead of broadcasting get_lang_info.
     */
    public void getLangInfo(boolean mGetLang, String email, ProgressDialog loading, boolean mInitialized) {
        this.loading = loading;
        check_initialized = mInitialized;
        new getLangInfoAsyncTask(mGetLang, email).execute();
    }

    public void getRegInfo(String email) {
        new getRegInfoAsyncTask(email).execute();
    }

    /**
     * Sends the sign-in with the initial SID when one is set, otherwise User.sid; on success it
     * opens InitialReady.
     */
    public void signIn(String reg_id, String passwd, boolean mInitialized) {
        check_initialized = mInitialized;
        new signInAsyncTask(reg_id, passwd, mInitialized)
                 .execute();
    }

    /**
     * no_show suppresses the "up to date" and error dialogs. With no_show true, a dialog appears
     * only when a new version exists and the reply's liveupdate_enable was 1.
     */
    public void checkAdmUpdate(boolean no_show) {
        new checkAdmUpdateAsyncTask(no_show).executeOnExecutor(AbstractAsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reads the setup status page of InitialConfig.ip and port, then broadcasts, toasts or
     * finishes the activity depending on the status.
     */
    public void checkInitialStatus() {
        new checkInitialStatusAsyncTask().execute();
    }

    /**
     * Starts the login-probe loop. It repeats every 3 s until a failed request has been followed
     * by an error_code reply, then logs in again through LoginTool.
     */
    public void tryLogin() {
        new tryLoginAsyncTask()
                .execute();
    }

    /**
     * Asks the NAS for stored account credentials and broadcasts them under "register" with action
     * get_velveza_id.
     */
    public void getVelvezaId() {
        new getVelvezaIdAsyncTask()
                .execute();
    }

    public void signOut() {
        new signOutAsyncTask().execute();
    }


    /**
     * Reads the AppCentral agreement flag. On success it refreshes the repository list and
     * broadcasts the flag; on failure it broadcasts appCentral_error.
     */
    public void checkAppCentralAgreed() {
        new checkAppCentralAgreedAsyncTask()
                .execute();
    }

    public void setAppCentralAgreed() {
        new setAppCentralAgreedAsyncTask().execute();
    }

    /**
     * Sleep is two requests. The first records the gateway interface's MAC and IPv4 in Global; the
     * second, chained from it, asks the NAS to suspend. The SLEEPING dialog spans both.
     */
    public void mainSleep() {
        new getSysInfoAsyncTask().execute();
    }

    public void mainRestart() {
        new restartAsyncTask().execute();
    }

    public void mainShutdown() {
        new shutDownAsyncTask().execute();
    }


    /**
     * Static, so every instance and the static helpers share it. Register-related tasks send it
     * instead of User.sid whenever it is non-null, so it stays in effect until replaced.
     */
    static String initialSID;
    /**
     * Changed only by setInitialLanguage. A tag it does not recognise leaves the previous value,
     * starting from en-US.
     */
    static String initialLanguage = "en-US";
    /**
     * The five list-fetch tasks that polling may start are kept statically so getRemote, getFtp,
     * getInternal, getExternal, checkCloud and cancelBackupPollingTask can see a task started from
     * any instance.
     */
    private static checkCloudAsyncTask mCheckCloudTask;
    private static getExternalAsyncTask mGetExternalTask;
    private static getFtpAsyncTask mGetFtpTask;
    private static TaskGetInternalAsyncTask mGetInternalTask;
    private static getRemoteAsyncTask mGetRemoteTask;
    /**
     * Replaced by each initialSetting call. Tasks read it when their callbacks run, not when they
     * are created, so a later call changes the context an older task uses.
     */
    private Context context;
    /**
     * Cast by the tasks that draw into it: to ListView for users, groups, privileges, processes
     * and blocks, and to PullToRefreshListView for backups and online users. The caller must pass
     * the matching type.
     */
    private View target_view;
    private Global global;
    private Tools tools;
    /**
     * This field is shared by all nested tasks, so any task may dismiss a dialog that another task
     * showed.
     * <p>
     * One dialog field is shared by every task. A task that shows the dialog replaces the
     * reference, so a later dismiss closes only the newest one.
     */
    private ProgressDialog loading;
    /**
     * Static switch between portal mode (true: WebServer URL and User.sid) and setup mode (false:
     * InitialConfig ip and port, initial SID).
     */
    private static boolean check_initialized = false;
    /**
     * Filled by getLangInfoAsyncTask and read back through getDefaultCountry; the older reg-info
     * reply also overwrites it.
     */
    int default_country;
    /**
     * Recreated in getLangInfoAsyncTask's constructor and filled in its background step. Until
     * that task finishes, getCountries returns a partly filled or empty list.
     */
    ArrayList<String> countries_list;
    ArrayList<String> used_list;
    AppItemAdapter app_adapter;
    /**
     * Each backup adapter is created on the first successful list and afterwards only receives
     * setItems. It stays attached to the view that was the target at that time.
     */
    private CloudBackupItemAdapter mCloudBackupAdapter;
    private ExternalBackupItemAdapter mExternalBackupAdapter;
    private FTPBackupItemAdapter mFtpBackupAdapter;
    private InternalBackupItemAdapter mInternalBackupAdapter;
    private RemoteBackupItemAdapter mRemoteBackupAdapter;
    /**
     * The latest app-list task; getAppAsyncTask cancels it when it is still unfinished before
     * starting another.
     */
    goGetAppAsyncTask mGoGetAppAsyncTask;
    /**
     * 0, 1 or any other value choose cancel_update, update_with_uploaded_image or
     * update_via_liveupdate. Value 2 also makes a failed progress reply end with an error
     * broadcast.
     */
    private int mContinueStatus;
    private int mCurrentADMVersion = 0;
    int count = 0;
    int timeout_count = 0;
    /**
     * Set true by the new progress task when it reports completion. Its queued re-query checks the
     * flag first, and updateFirmWareAsyncTask clears it before polling starts.
     */
    private boolean isUpdateComplete = false;
    int preType = 1;
    /**
     * Set by tryLoginAsyncTask when a probe gets no response at all; after that, the next
     * error_code reply triggers a fresh login. It is never cleared, so it persists for the
     * instance's lifetime.
     */
    boolean restart = false;
    /**
     * Latches true the first time a NAS start check returns text containing 8888. SID renewal
     * waits until this is set and a later check succeeds.
     */
    boolean mCheckNasStartOnceTimeout = false;

    public CGI_Controler(Context context) {
        this.context = context;
    }

    /**
     * A null context keeps the previous global and tools, but target_view and loading are always
     * overwritten, even with null.
     */
    public void initialSetting(Context context, View target_view, ProgressDialog loading) {
        Log.i(TAG, "initialSetting");
        this.context = context;
        this.target_view = target_view;
        this.loading = loading;
        if (context != null) {
            this.global = (Global) context.getApplicationContext();
            this.tools = global.getTools();
        }
    }

    public void setLoadingDialog(ProgressDialog loading) {

        this.loading = loading;
    }

    /**
     * Dismisses the shared dialog if it is showing, then shows the given text through tools. A
     * null result becomes the localized TIMEOUT_INFO, which is shown only when context is set.
     * Tasks pass null when they have no message, so those failures read as timeouts.
     */
    public void errorHandler(String result) {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        if (result != null) {
            tools.showInfo(result, false);
        } else {
            if (context != null) {
                tools.showInfo(context.getString(R.string.TIMEOUT_INFO), false);
            }
        }
    }

    /**
     * Returns the adapter goGetAppAsyncTask last bound. That task calls notifyDataSetChanged on it
     * when it reuses the grid, so it must be backed by the same item list.
     */
    public AppItemAdapter getAppAdapter() {
        return app_adapter;
    }

    public void setAppAdapter(AppItemAdapter app_adapter) {
        this.app_adapter = app_adapter;
    }

    // Maps a device language tag to the language code the NAS expects
    public static void setInitialLanguage(String language) {
        String lowerLanguage = language.toLowerCase();
        String admLang;
        if (lowerLanguage.contains("-")) {
            admLang = lowerLanguage.substring(0, lowerLanguage.indexOf("-"));
        } else {
            admLang = lowerLanguage;
        }
        // Any Chinese tag without "cn" anywhere in it, such as "zh-tw" or "zh-hant", maps to
        // zh-TW. The checks are independent ifs, but at most one can match because admLang equals
        // a single code.
        if (admLang.equalsIgnoreCase("zh")) {
            if (lowerLanguage.contains("cn")) {
                initialLanguage = "zh-CN";
            } else {
                initialLanguage = "zh-TW";
            }
        }
        if (admLang.equalsIgnoreCase("de")) {
            initialLanguage = "de-DE";
        }
        if (admLang.equalsIgnoreCase("ja")) {
            initialLanguage = "ja-JP";
        }
        if (admLang.equalsIgnoreCase("it")) {
            initialLanguage = "it-IT";
        }
        if (admLang.equalsIgnoreCase("fr")) {
            initialLanguage = "fr-FR";
        }
        if (admLang.equalsIgnoreCase("nl")) {
            initialLanguage = "nl-NL";
        }
        if (admLang.equalsIgnoreCase("ru")) {
            initialLanguage = "ru-RU";
        }
        if (admLang.equalsIgnoreCase("ko")) {
            initialLanguage = "ko-KR";
        }
        if (admLang.equalsIgnoreCase("pl")) {
            initialLanguage = "pl";
        }
        if (admLang.equalsIgnoreCase("cs")) {
            initialLanguage = "cs";
        }
        if (admLang.equalsIgnoreCase("da")) {
            initialLanguage = "da";
        }
        if (admLang.equalsIgnoreCase("no")) {
            initialLanguage = "no";
        }
        if (admLang.equalsIgnoreCase("fi")) {
            initialLanguage = "fi";
        }
        if (admLang.equalsIgnoreCase("sv")) {
            initialLanguage = "sv";
        }
        if (admLang.equalsIgnoreCase("es")) {
            initialLanguage = "es";
        }
        if (admLang.equalsIgnoreCase("tr")) {
            initialLanguage = "tr";
        }
        if (admLang.equalsIgnoreCase("pt")) {
            initialLanguage = "pt";
        }
        if (admLang.equalsIgnoreCase("en")) {
            initialLanguage = "en-US";
        }
    }

    public static String getInitialLanguage() {
        return initialLanguage;
    }

    /**
     * Static and shared: setting it here changes the sid that every later setup and register task
     * sends.
     */
    public static void setInitialSID(String sid) {
        initialSID = sid;
    }

    public static String getInitialSID() {
        return initialSID;
    }

	/**
	 * Builds the custom-setup request from the static InitialConfig values. It picks one LAN entry
	 * by index, and that entry's number (its name without "Lan") suffixes the per-interface keys.
	 * Bonding sends bond* keys for that one interface. Without bonding it sends either a single
	 * ip1 set or one set per configured LAN.
	 */
	private Map<String, String> buildInitialMap() {
		Map<String, String> valueMap = new HashMap<String, String>();
		valueMap.put("act", "custom-setup");
		valueMap.put("sid", getInitialSID());
		valueMap.put("level", InitialConfig.level);
		valueMap.put("disks", InitialConfig.disk);
		valueMap.put("password", InitialConfig.password);
		valueMap.put("language", getInitialLanguage());
		valueMap.put("timezone", InitialConfig.timezone);
		valueMap.put("dateformat", InitialConfig.dateformat);
		valueMap.put("timeformat", InitialConfig.timeformat);
		valueMap.put("datetime", InitialConfig.time);
		valueMap.put("isntpon", InitialConfig.isntpon);
		valueMap.put("ntps", InitialConfig.ntps);
		valueMap.put("ntpsync", InitialConfig.ntpsync);
		valueMap.put("hostname", InitialConfig.server_name);
		valueMap.put("dns1", InitialConfig.primary_dns);
		valueMap.put("dns2", InitialConfig.secondary_dns);

		// Starts at 1, not 0. When nothing in the loop matches, the second LAN entry is used, so
		// lan_list then needs at least two entries.
		int ip_index = 1;
		for (int i = 0; i < InitialConfig.lan_list.size(); i++) {
			// With network_interface set, the last index i for which "Lan"+(i+1) is a prefix wins.
			// Example: two entries and network_interface "Lan1": i=0 matches, i=1 does not, so
			// index 0 is used.
			if(InitialConfig.network_interface != null) {
				if(InitialConfig.network_interface.startsWith("Lan" + (i + 1)))
					ip_index = i;
			}
			else {
				// Without network_interface, the last entry with a non-empty IP wins. With two
				// entries where only the second has an IP, index 1 is used.
				if(InitialConfig.lan_list.get(i).getIp().equalsIgnoreCase(""))
					;
				else
					ip_index = i;
			}
		}

		// The key suffix is the entry name with "Lan" removed, so an entry named "Lan2" produces
		// islaggon2 and laggtype2.
		valueMap.put("islaggon" + InitialConfig.lan_list.get(ip_index).getName().replace("Lan", ""),
				InitialConfig.islaggon);
		valueMap.put("laggtype" + InitialConfig.lan_list.get(ip_index).getName().replace("Lan", ""),
				InitialConfig.laggtype);

		// Bonding is on only for the exact text "yes", ignoring case; then slaves carries
		// network_interface as given.
		if (InitialConfig.islaggon.equalsIgnoreCase("yes")) {
			valueMap.put("slaves" + InitialConfig.lan_list.get(ip_index).getName().replace("Lan", ""),
					InitialConfig.network_interface);
			// When the reached address equals param_ip, the bond reuses the chosen entry's own ip,
			// mask and gateway. Otherwise the separately entered param_ip, mask and gateway are
			// sent. isbonddhcp goes out in both cases.
			if (InitialConfig.ip.equalsIgnoreCase(InitialConfig.param_ip)) {
				valueMap.put("bondip" + InitialConfig.lan_list.get(ip_index).getName().replace("Lan", ""),
						InitialConfig.lan_list.get(ip_index).getIp());
				valueMap.put("bondmask" + InitialConfig.lan_list.get(ip_index).getName().replace("Lan", ""),
						InitialConfig.lan_list.get(ip_index).getMask());
				valueMap.put("bondgateway" + InitialConfig.lan_list.get(ip_index).getName().replace("Lan", ""),
						InitialConfig.lan_list.get(ip_index).getGateway());
				valueMap.put("isbonddhcp" + InitialConfig.lan_list.get(ip_index).getName().replace("Lan", ""),
						InitialConfig.isbonddhcp);
			} else {
				valueMap.put("bondip" + InitialConfig.lan_list.get(ip_index).getName().replace("Lan", ""),
						InitialConfig.param_ip);
				valueMap.put("bondmask" + InitialConfig.lan_list.get(ip_index).getName().replace("Lan", ""),
						InitialConfig.mask);
				valueMap.put("bondgateway" + InitialConfig.lan_list.get(ip_index).getName().replace("Lan", ""),
						InitialConfig.gateway);
				valueMap.put("isbonddhcp" + InitialConfig.lan_list.get(ip_index).getName().replace("Lan", ""),
						InitialConfig.isbonddhcp);
			}
		} else {
			// Without bonding, a non-null param_ip that differs from the reached address is always
			// sent for interface 1, with isbonddhcp as its DHCP flag, whatever interface was
			// chosen.
			if (InitialConfig.param_ip != null && !InitialConfig.ip.equalsIgnoreCase(InitialConfig.param_ip)) {
				valueMap.put("ip1", InitialConfig.param_ip);
				valueMap.put("mask1", InitialConfig.mask);
				valueMap.put("gateway1", InitialConfig.gateway);
				valueMap.put("isdhcp1", InitialConfig.isbonddhcp);
			} else {
				// Otherwise every LAN entry with a non-empty IP keeps its own settings, each under
				// its own number; entries with an empty IP are left out of the request.
				for (int i = 0; i < InitialConfig.lan_list.size(); i++) {
					if(InitialConfig.lan_list.get(i).getIp().equalsIgnoreCase(""))
						;
					else {
						valueMap.put("ip" + InitialConfig.lan_list.get(i).getName().replace("Lan", ""),
								InitialConfig.lan_list.get(i).getIp());
						valueMap.put("mask" + InitialConfig.lan_list.get(i).getName().replace("Lan", ""),
								InitialConfig.lan_list.get(i).getMask());
						valueMap.put("gateway" + InitialConfig.lan_list.get(i).getName().replace("Lan", ""),
								InitialConfig.lan_list.get(i).getGateway());
						valueMap.put("isdhcp" + InitialConfig.lan_list.get(i).getName().replace("Lan", ""),
								InitialConfig.isbonddhcp);
					}
				}
			}
		}

		return valueMap;
	}

	/**
	 * Filled by getLangInfoAsyncTask in list order; entry i came from the object keyed by i+1 in
	 * the reply.
	 */
	public ArrayList<String> getCountries() {
		return countries_list;
	}

	public ArrayList<String> getUsedPlaces() {
		return used_list;
	}

	public int getDefaultCountry() {
		return default_country;
	}

	public void setCheckInitialized(boolean _check_initialized) {
		check_initialized = _check_initialized;
	}

	/**
	 * Blocks the calling thread for up to 5 s and is only called from doInBackground. A successful
	 * connect() counts as reachable; nothing is read from the connection.
	 */
	private boolean testConnection(String url) {
		boolean bConnected = false;

		try {
			// Example: "nas.local" becomes the http URL of nas.local on port 8000. A host:port
			// string has a colon but no scheme, so new URL throws MalformedURLException and the
			// method returns false.
			if(url.contains(":") == false) // if url doesn't contain port, default is 8000
				url = "http://"+url+":8000";

			HttpURLConnection myConnection = (HttpURLConnection) new URL(url).openConnection();
			// For https it installs the process-wide socket factory from trustAllHosts, then opens
			// a second connection on the same URL with a hostname verifier that accepts any name,
			// and uses it in place of the first.
			if(url.contains("https")){
				CGI_Controler.trustAllHosts();
				URL mUrl = new URL(url);
				HttpsURLConnection https = (HttpsURLConnection) mUrl.openConnection();
				https.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
				myConnection = https;
			}
			myConnection.setConnectTimeout(5000);
			myConnection.connect();
			bConnected = true;

		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return bConnected;
	}

	public void checkNasStart(Context context) {
		new TaskCheckNasStart(context).execute();
	}

	/**
	 * Replaces the default SSL socket factory for every later HttpsURLConnection in the process
	 * that does not set its own. If the trust manager cannot be built, trustAllCerts stays null,
	 * and SSLContext.init with null trust managers uses the platform defaults.
	 */
	@SuppressLint("TrulyRandom")
	public static final void trustAllHosts() {
		TrustManager[] trustAllCerts = null;
		try {
			trustAllCerts = new TrustManager[] {new VelvezaX509TrustManager(null) };
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (KeyStoreException e1) {
			e1.printStackTrace();
		}
		// Install the trust manager as the default for HTTPS connections
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trustAllCerts, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static, so it can be called without an instance. Only RUNNING tasks are cancelled; AsyncTask
	 * then calls onCancelled instead of onPostExecute, so they do not touch lists or dialogs of a
	 * screen being left. The references stay in place, so the next get call still sees them.
	 */
	public static void cancelBackupPollingTask() {
		if (mGetRemoteTask != null && mGetRemoteTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			mGetRemoteTask.cancel(true);
		}
		if (mGetFtpTask != null && mGetFtpTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			mGetFtpTask.cancel(true);
		}
		if (mGetInternalTask != null && mGetInternalTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			mGetInternalTask.cancel(true);
		}
		if (mGetExternalTask != null && mGetExternalTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			mGetExternalTask.cancel(true);
		}
		if (mCheckCloudTask != null && mCheckCloudTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			mCheckCloudTask.cancel(true);
		}
	}
	
	/**
	 * Shows SHUTTING_DOWN, posts the shutdown act to admin.cgi with User.sid, and on success opens
	 * ServerList and finishes the current activity. context must therefore be an Activity. It
	 * calls tools directly rather than cgi_return_result and keeps its own getOk.
	 */
	public class shutDownAsyncTask extends AsyncTask<Void, Integer, String> {
		boolean getOk = false;

		@Override
		protected String doInBackground(Void... params) {
			Log.i(TAG, "shutDownAsyncTask");
			String result = "";

			String uriAPI = WebServer.getIpUrl() + "/portal/apis/admin.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);

			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", Define.actType.shutdown.name());
			valueMap.put("sid", User.sid);

			try {
				result = tools.sendPostDataToInternet(context, uriAPI, valueMap);
				// Three outcomes. The network-error literal returns the localized message at once;
				// a null reply leaves result null, which errorHandler turns into TIMEOUT_INFO; any
				// other text is parsed as JSON in onPostExecute.
				if (result != null) {
					if (result.equalsIgnoreCase("network-error")) {
						getOk = false;
						result = context.getResources().getString(R.string.NETWORK_ERROR);
						return result;
					} else {
						getOk = true;
					}
				} else {
					getOk = false;
				}
			} catch (Exception e) {
				getOk = false;
				result = e.getMessage();
				e.printStackTrace();
			}

			Log.i(TAG, "result:" + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// onPreExecute assigned the dialog, so this dismiss needs no null check unless another
			// task replaced the shared field in the meantime.
			loading.dismiss();
			if (getOk) {
				try {
					JSONObject jObject = new JSONObject(result);

					Log.i(TAG, "success:" + jObject.getString("success"));

					// Android's getString converts any value to text, so both a JSON boolean true
					// and the string "true" pass this comparison.
					if (jObject.getString("success").equalsIgnoreCase("true")) {
						// The extras tell ServerList which app type and main activity to resume
						// after a new login. The same block appears in restartAsyncTask and
						// sleepAsyncTask.
						Intent intent = new Intent();
						intent.setClass(context, ServerList.class);
						intent.putExtra("from_launcher", false);
						intent.putExtra("gcm", false);
						intent.putExtra("type_app", TypeApp.APP_AIMASTER);
						intent.putExtra("class", "as.arc.aicontrol.MainActivity");
						intent.putExtra("mInitialTargetClass", InitialStart.class);
						context.startActivity(intent);
						((Activity) context).finish();
					} else {
						tools.showErrorMsgInfo(Define.actErrorType.shutdown, jObject);
					}
				} catch (JSONException e) {
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			} else {
				errorHandler(result);
			}
		}

		@Override
		protected void onPreExecute() {
			loading = ProgressDialog.show(context, "",
					context.getString(R.string.SHUTTING_DOWN));
			super.onPreExecute();
		}
	}
	
	/**
	 * Started only from getSysInfoAsyncTask, whose SLEEPING dialog is still open. This task shows
	 * no dialog of its own, so each exit path must dismiss it.
	 */
	public class sleepAsyncTask extends AsyncTask<Void, Integer, String> {
		boolean getOk = false;

		@Override
		protected String doInBackground(Void... params) {
			Log.i(TAG, "sleepAsyncTask");
			String result = "";

			String uriAPI = WebServer.getIpUrl() + "/portal/apis/admin.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);

			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", Define.actType.suspend.name());
			valueMap.put("sid", User.sid);

			try {
				result = tools.sendPostDataToInternet(context, uriAPI, valueMap);
				if (result != null) {
					if (result.equalsIgnoreCase("network-error")) {
						getOk = false;
						result = context.getResources().getString(R.string.NETWORK_ERROR);
						return result;
					} else {
						getOk = true;
					}
				} else {
					getOk = false;
				}
			} catch (Exception e) {
				getOk = false;
				result = e.getMessage();
				e.printStackTrace();
			}

			Log.i(TAG, "result:" + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (getOk) {
				try {
					JSONObject jObject = new JSONObject(result);

					Log.i(TAG, "success:" + jObject.getString("success"));

					if (jObject.getString("success").equalsIgnoreCase("true")) {
						// Give the NAS time to suspend before returning to the server list
						Handler handler = new Handler();
				        // The Handler is created in onPostExecute on the UI thread, so the
				        // runnable runs there. It keeps context and the shared dialog reachable
				        // until the delay ends.
				        handler.postDelayed(new Runnable() {

				            @Override
				            public void run() {
				            	loading.dismiss();
				                Intent intent = new Intent();
								intent.setClass(context, ServerList.class);
								intent.putExtra("from_launcher", false);
								intent.putExtra("gcm", false);
								intent.putExtra("type_app", TypeApp.APP_AIMASTER);
								intent.putExtra("class", "as.arc.aicontrol.MainActivity");
								intent.putExtra("mInitialTargetClass", InitialStart.class);
								context.startActivity(intent);
								((Activity) context).finish();
				            }
				        }, 8000);
					} else {
						// Failure paths dismiss here directly because onPreExecute in this task
						// shows nothing.
						loading.dismiss();
						tools.showErrorMsgInfo(Define.actErrorType.suspend, jObject);
					}
				} catch (JSONException e) {
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			} else {
				// errorHandler dismisses the dialog left by getSysInfoAsyncTask and shows the
				// message or the timeout text.
				errorHandler(result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	
	/**
	 * Same flow as shutDownAsyncTask with the restart act, the RESTARTING dialog and the restart
	 * error type.
	 */
	public class restartAsyncTask extends AsyncTask<Void, Integer, String> {
		boolean getOk = false;

		@Override
		protected String doInBackground(Void... params) {
			Log.i(TAG, "restartAsyncTask");
			String result = "";

			String uriAPI = WebServer.getIpUrl() + "/portal/apis/admin.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);

			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", Define.actType.restart.name());
			valueMap.put("sid", User.sid);

			try {
				result = tools.sendPostDataToInternet(context, uriAPI, valueMap);
				if (result != null) {
					if (result.equalsIgnoreCase("network-error")) {
						getOk = false;
						result = context.getResources().getString(R.string.NETWORK_ERROR);
						return result;
					} else {
						getOk = true;
					}
				} else {
					getOk = false;
				}
			} catch (Exception e) {
				getOk = false;
				result = e.getMessage();
				e.printStackTrace();
			}

			Log.i(TAG, "result:" + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			loading.dismiss();
			if (getOk) {
				try {
					JSONObject jObject = new JSONObject(result);

					Log.i(TAG, "success:" + jObject.getString("success"));

					if (jObject.getString("success").equalsIgnoreCase("true")) {
						Intent intent = new Intent();
						intent.setClass(context, ServerList.class);
						intent.putExtra("from_launcher", false);
						intent.putExtra("gcm", false);
						intent.putExtra("type_app", TypeApp.APP_AIMASTER);
						intent.putExtra("class", "as.arc.aicontrol.MainActivity");
						intent.putExtra("mInitialTargetClass", InitialStart.class);
						context.startActivity(intent);
						((Activity) context).finish();
					} else {
						tools.showErrorMsgInfo(Define.actErrorType.restart, jObject);
					}
				} catch (JSONException e) {
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			} else {
				errorHandler(result);
			}
		}

		@Override
		protected void onPreExecute() {
			loading = ProgressDialog.show(context, "",
					context.getString(R.string.RESTARTING));
			super.onPreExecute();
		}
	}
	
	/**
	 * The first step of mainSleep. It reads the network section of sysinfo, finds the interface
	 * whose name equals the reported gateway name, and stores that interface's MAC and IPv4 in
	 * Global before starting the sleep request.
	 */
	class getSysInfoAsyncTask extends AsyncTask<Void, Integer, String> {
		boolean getOk = false;

		@Override
		protected String doInBackground(Void... params) {
			Log.i(TAG, "getSysInfoAsyncTask");
			String result = "";

			String uriAPI = WebServer.getIpUrl() + "/portal/apis/information/sysinfo.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);

			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", Define.actType.net.name());
			valueMap.put("sid", User.sid);

			try {
				result = tools.sendPostDataToInternet(context, uriAPI, valueMap);
				if (result != null) {
					if (result.equalsIgnoreCase("network-error")) {
						getOk = false;
						result = context.getResources().getString(R.string.NETWORK_ERROR);
						return result;
					} else {
						getOk = true;
					}
				} else {
					getOk = false;
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception:" + e.getMessage());
				getOk = false;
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
					JSONObject jObject = new JSONObject(result);

					Log.i(TAG, "success:" + jObject.getString("success"));

					if (jObject.getString("success").equalsIgnoreCase("true")) {
						String server = jObject.getString("server");
						String gw = jObject.getString("gw");
						String macAddr = "";
						String ip = "";
						Log.i(TAG, "server:" + server);
						Log.i(TAG, "gw:" + gw);
						JSONArray items = jObject.getJSONArray("netif");
						// Example: gw "eth0" and netif entries named eth1 then eth0 stop at the
						// second entry. With no match, empty strings are stored. A malformed entry
						// shows a message and the loop continues.
						for (int index = 0; index < items.length(); index++) {
							try {
								JSONObject item = (JSONObject) items.opt(index);
								String check = item.getString("name");
								Log.i(TAG, "check:" + check);

								if (check.equalsIgnoreCase(gw)) {
									macAddr = item.getString("mac");
									ip = item.getString("ipv4");
									break;
								}
							} catch (Exception e) {
								tools.showInfo(e.getMessage(), false);
							}
						}
						Log.i(TAG, "macAddr:" + macAddr);
						Log.i(TAG, "ip:" + ip);
						global.macAddr = macAddr;
						global.ip = ip;
						// On success the SLEEPING dialog is left open; sleepAsyncTask dismisses it
						// after its delay or on failure.
						new sleepAsyncTask().execute();
					} else {
						loading.dismiss();
						tools.showErrorMsgInfo(Define.actErrorType.get_sys_info, jObject);
					}
				} catch (JSONException e) {
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			} else {
				errorHandler(result);
			}
		}

		@Override
		protected void onPreExecute() {
			loading = ProgressDialog.show(context, "",
					context.getString(R.string.SLEEPING));
			super.onPreExecute();
		}
	}

    /**
     * Polls the setup page until the NAS is back. The first round starts from checkNasStart, and
     * each round starts the next from onPostExecute until a success follows an 8888 reply. Its own
     * context field shadows the outer one for the request, while tools still comes from the outer
     * instance.
     */
    public class TaskCheckNasStart extends AbstractAsyncTask<Void, Void, String> {
        boolean success = false;
        Context context;
        public TaskCheckNasStart( Context context){
            this.context = context;
        }

        @Override
        protected String doInBackground( Void... params ) {
            String uriAPI = "http://" + InitialConfig.ip + ":" + InitialConfig.port + "/initial/initial.cgi";
            Map<String, String> valueMap = new HashMap<String, String>();
            Map<String, Object> resultMap;
            // Sends an empty form: no act and no sid. Only reachability and the reply text matter
            // here.
            resultMap = CGI_Controler.this.cgi_return_result(context, uriAPI, valueMap, success );
            // String.valueOf makes a null result into the text "null", so the contains checks
            // below cannot throw.
            String result = String.valueOf( resultMap.get( "result" ) );
            Log.v("=====================", "result : " + resultMap.get( "result" ));
            success =  (Boolean) resultMap.get("getOk");
            Log.v("=====================", "success start : " + success);
            // A reply containing 8888 counts as not ready for this round, even if the request
            // itself succeeded.
            if (result.contains("8888")){
            	success = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute( String result ) {
            super.onPostExecute( result );
            // Latches on the first 8888 reply and never resets, so later rounds only need a plain
            // success.
            if(!mCheckNasStartOnceTimeout && result.contains("8888")){
            	mCheckNasStartOnceTimeout = true;
            }
            // Trace: round 1 succeeds but nothing is latched, so it retries; round 2 returns 8888,
            // which sets the latch and makes success false, so it retries; round 3 succeeds, so
            // the SID is renewed. A NAS that never returns 8888 is polled indefinitely.
            if( (success == true) && mCheckNasStartOnceTimeout ) {
                // TaskRenewInitialSID adds the http scheme itself, so only host, port and path are
                // passed.
                new TaskRenewInitialSID( InitialConfig.ip+":"+InitialConfig.port+"/initial").execute();
            } else {
                // The next round starts immediately. The only pause between rounds is the request
                // time, at most the 10 s default timeout.
                new TaskCheckNasStart( context ).execute();
            }

        }
    }

    /**
     * Checks for newer firmware before setup, with a 60 s timeout. doInBackground returns the new
     * version if the reply has one, the current version if not, and null on failure or unparseable
     * text. onPostExecute either opens InitialWaySelector directly or asks whether to update
     * first.
     */
    public class TaskCheckFWliveStatus extends AbstractAsyncTask<Void, Void, String> {
        boolean getOk = false;
        Context context;
        AlertDialogManager mAlertDialogManager;
        String mCurentVersion = "";
        public TaskCheckFWliveStatus(Context context) {
            this.context = context;
            mAlertDialogManager = new AlertDialogManager(context);
        }


        @Override
        protected String doInBackground( Void... params ) {
            String uriAPI = "http://" + InitialConfig.ip + ":" + InitialConfig.port + "/initial/firmwarestatus.cgi";
            Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put( "act", "get" );
            valueMap.put( "sid", getInitialSID() );
            valueMap.put( "tab", "fwlive_status" );
            Map<String, Object> resultMap = CGI_Controler.this.cgi_return_result( context, uriAPI, valueMap, getOk , 60000);
            String result = String.valueOf( resultMap.get( "result" ) );
            String r = null;

            if( result == null ){
                r = null;
            }else{
                try{
                    JSONObject j = new JSONObject(result);

                    boolean success = j.getBoolean("success");
                    if(success == true) {
                        mCurentVersion = j.getString( "version" );
                        // The presence test is on the raw reply text rather than on the JSON keys.
                        if( result.contains("new_version") == true ) {
                            getOk = true;
                            r = j.getString( "new_version" );
                        }else{
                            getOk = false;
                            r = mCurentVersion;
                        }
                    }else{
                        getOk = false;
                    }

                } catch (JSONException e){
                    e.printStackTrace();
                    r = null;
                }
            }
            return r;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the shared dialog, so the task that started this one no longer holds the
            // dialog being shown.
            loading = ProgressDialog.show(context, "", context.getString(R.string.FW_UPDATE_CHECK));
        }

        @Override
        protected void onPostExecute( String result ) {
            super.onPostExecute( result );
            if (loading != null && loading.isShowing()){
                loading.dismiss();
            }
            // With no version information the dialog is dismissed and nothing opens; the user
            // stays on the current screen.
            if( result == null ){
            }else{
            	if (mCurentVersion == result){
            		Intent intent = new Intent();
                    intent.setClass(context, InitialWaySelector.class);
            		context.startActivity(intent);
            		((Activity)context).overridePendingTransition( R.anim.activity_shift_left_hide, R.anim.activity_shift_left );
            	}else{
	            	// The question is asked only when isValidAdmVersion accepts both pairs:
	            	// current against reported, and 2.5.2.RDP1 against current. Otherwise setup
	            	// continues straight to InitialWaySelector.
	            	boolean isAdm = LoginTool.isValidAdmVersion(mCurentVersion, result);
	            	if(isAdm && LoginTool.isValidAdmVersion("2.5.2.RDP1", mCurentVersion)) {
		                AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
		                mBuilder.setTitle(R.string.CONFIRMATION);
		                mBuilder.setMessage(context.getString(R.string.INITIAL_NEW_FIRMWARE_DETECTED)+ " " + context.getString(R.string.INITIAL_ENVIRONMENT_HINT));
		                mBuilder.setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
			                    intent.setClass(context, InitialWaySelector.class);
			            		context.startActivity(intent);
			            		((Activity)context).overridePendingTransition( R.anim.activity_shift_left_hide, R.anim.activity_shift_left );
							}
						});
		                mBuilder.setPositiveButton( R.string.YES, new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                    	Intent intent = new Intent();
		                        intent.setClass(context, InitialFirmwareUpdateBeforeInitial.class);
		                        intent.putExtra("version", mCurentVersion);
		                        context.startActivity(intent);
		                        ((Activity)context).overridePendingTransition( R.anim.activity_shift_left_hide, R.anim.activity_shift_left );
		                    }
		                } ); 
		
		                AlertDialog mDialog = mBuilder.create();
		                // Not cancelable, so the user has to choose YES or NO and one of the two
		                // activities always starts.
		                mDialog.setCancelable(false);
		                mDialog.show();
	            	}else{
	            		Intent intent = new Intent();
	                    intent.setClass(context, InitialWaySelector.class);
	            		context.startActivity(intent);
	            		((Activity)context).overridePendingTransition( R.anim.activity_shift_left_hide, R.anim.activity_shift_left );
	            	}
            	}
            }
        }
    }

    /**
     * Fetches the setup page again with 300 s timeouts to refresh the static SID and language
     * after the NAS restarted. It opens InitialWaySelector and finishes the current activity
     * whatever the page said, so context must be an Activity.
     */
    private class TaskRenewInitialSID extends AsyncTask<String, String, String> {
        String _url;
        public TaskRenewInitialSID(String url) {
            _url = "http://" + url;
        }

        @Override
        protected String doInBackground(String... params) {
            String _status = null;
            HttpGet httpget = new HttpGet(_url);
            httpget.setHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));
            httpget.setHeader("Connection", "keep-alive");
            try {
                HttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = 300000;//milliseconds
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = 300000;//milliseconds
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);

                HttpResponse response = httpclient.execute(httpget);
                HttpEntity resEntity = response.getEntity();
                String result = EntityUtils.toString(resEntity);
                String _language = null;
                if (result.contains("STATUS")) {
                    // The value starts 9 characters after the key, 3 past its end. A body with
                    // STATUS = 'uninitialized'; yields the quote at that offset; quotes are
                    // removed and the text is cut at the first ';', leaving uninitialized. The
                    // language uses the same scheme with a 17-character offset on the 14-letter
                    // key.
                    _status = result.substring(result.indexOf("STATUS") + 9).replace("'", "");
                    _status = _status.substring(0, _status.indexOf(";"));
                    _language = result.substring(result.indexOf("ACCEPTLANGUAGE") + 17);
                    setInitialLanguage(_language.substring(0, _language.indexOf(";")).replace("'", ""));
                } else if (result.contains("status")) {
                    _status = result.substring(result.indexOf("status") + 9).replace("'", "");
                    _status = _status.substring(0, _status.indexOf(";"));
                    _language = result.substring(result.indexOf("acceptLanguage") + 17);
                    setInitialLanguage(_language.substring(0, _language.indexOf(";")).replace("'", ""));
                }
                if (result.contains("SID") && result.contains("INITED")) {
                    // Takes the text from 6 characters after SID up to INITED, removes quotes and
                    // cuts at the last ';'. For SID = 'abc'; followed by INITED, this gives abc.
                    String _sid = result.substring(result.indexOf("SID") + 6, result.indexOf("INITED")).replace("'", "");
                    setInitialSID(_sid.substring(0, _sid.lastIndexOf(";")));
                } else {
                    // The returned status, including OLD_DATA_EXISTED and null, is not examined by
                    // onPostExecute below, which navigates in every case.
                    _status = "OLD_DATA_EXISTED";
                }
            } catch (ClientProtocolException e) {
            	e.printStackTrace();
                _status = null;
            } catch (IOException e) {
            	e.printStackTrace();
                _status = null;
            }
            return _status;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Intent intent = new Intent();
            intent.setClass(context, InitialWaySelector.class);
            context.startActivity(intent);
            ((Activity)context).overridePendingTransition( R.anim.activity_shift_left_hide, R.anim.activity_shift_left );
            ((Activity)context).finish();
        }
    }
    
    
    // AppCentral

	class getVelvezaIdAsyncTask extends AsyncTask<String, String, String> {
		boolean getOk = false;
		String id = "";
		String pw = "";

		/**
		 * Posts get-velveza-id and broadcasts the reply from the background thread, which
		 * sendBroadcast allows. id and pw stay empty strings when success is false. An unparseable
		 * reply sends no broadcast, so receivers then get nothing.
		 */
		@Override
		protected String doInBackground(String... params) {
			String uriAPI = WebServer.getIpUrl()+"/portal/apis/register.cgi";
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", "get-velveza-id");
			valueMap.put("sid", User.sid);
			Map<String, Object> resultMap = CGI_Controler.this.cgi_return_result(context, uriAPI, valueMap, getOk );
			String result = String.valueOf( resultMap.get( "result" ) );
			try{
                JSONObject j = new JSONObject(result);
                if (j.getBoolean("success")==true){
                	id = j.getString("email");
                	pw = j.getString("passwd");
                }

            	// Limited to this app's package, so only its own receivers get the credentials.
            	Intent intent = new Intent("register");
				intent.setPackage(context.getPackageName());
				intent.putExtra("action", "get_velveza_id");
				intent.putExtra("id", id);
				intent.putExtra("pw", pw);
				context.sendBroadcast(intent);
            } catch (JSONException e){
                e.printStackTrace();
            }

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = ProgressDialog.show(context, "", context.getString(R.string.LOADING));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (loading != null && loading.isShowing()){
				loading.dismiss();
			}
		}
	}
	
	/**
	 * Posts sign-out. Success broadcasts sign_out_complete; failure keeps error_msg for
	 * onPostExecute to show. An unparseable reply leaves errorMsg null, and nothing is shown
	 * beyond dismissing the dialog.
	 */
	class signOutAsyncTask extends AsyncTask<Void, Void, Void> {
		boolean getOk = false;
		String errorMsg;
		String id = "";
		String pw = "";

		@Override
		protected Void doInBackground(Void... params) {
			String uriAPI = WebServer.getIpUrl()+"/portal/apis/register.cgi";
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", "sign-out");
			valueMap.put("sid", User.sid);
			Map<String, Object> resultMap = CGI_Controler.this.cgi_return_result(context, uriAPI, valueMap, getOk );
			String result = String.valueOf( resultMap.get( "result" ) );
			try{
                JSONObject j = new JSONObject(result);
                if (j.getBoolean("success")==true){
                	Intent intent = new Intent("register");
					intent.putExtra("action", "sign_out_complete");
					context.sendBroadcast(intent);
                }else{
                	errorMsg = j.getString("error_msg");
                }

            } catch (JSONException e){
                e.printStackTrace();
            }

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = ProgressDialog.show(context, "", context.getString(R.string.LOADING));
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (loading != null && loading.isShowing()){
				loading.dismiss();
			}
			if (errorMsg != null) {
				showErrorMsg(errorMsg);
			}
		}
	}
	
	
	class checkAppCentralAgreedAsyncTask extends AsyncTask<String, String, String>{
    	boolean getOk = false, agreed = false;
    	/**
    	 * Posts a params get and sets agreed only when appCentral_agreed reads "1"; getString
    	 * turns a numeric 1 into "1" too. An absent key means not agreed.
    	 */
    	@Override
		protected String doInBackground( String... params ) {
    		String uriAPI = WebServer.getIpUrl()+"/portal/apis/params.cgi";
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", "get");
			valueMap.put("sid", User.sid);
			Map<String, Object> resultMap = cgi_return_result(context, uriAPI, valueMap, getOk );
			String result = String.valueOf( resultMap.get( "result" ) );
			try{
	            JSONObject j = new JSONObject(result);
	            getOk = j.getBoolean("success");
	            if (getOk == true){
	            	// The key test is on the raw reply text, and the value is then read through
	            	// the parsed JSON.
	            	if(result.contains("appCentral_agreed")){
	            		agreed = j.getString("appCentral_agreed").equalsIgnoreCase("1") ? true : false;
	            	}else{
	            		agreed = false;
	            	}
	            }else{
	            	getOk = false;
	            }

	        } catch (JSONException e){
	            e.printStackTrace();
	        }
    		
			return null;
		}

		@Override
		protected void onPostExecute( String result ) {
			super.onPostExecute( result );
			if(getOk){
				// updateAppList broadcasts appCentral_agreed again when its repo-update succeeds,
				// so receivers may get this action twice.
				new updateAppList(agreed).executeOnExecutor( AbstractAsyncTask.getFIFO_Executor() );
				Intent intent = new Intent("app_action");
				intent.putExtra("action", "appCentral_agreed");
				intent.putExtra("agreed", agreed);
				context.sendBroadcast(intent);
			}
			else{
				Intent intent = new Intent("app_action");
				intent.putExtra("action", "appCentral_error");
				context.sendBroadcast(intent);
				// doInBackground always returns null, so this call shows the TIMEOUT_INFO text
				// whatever went wrong.
				errorHandler(result);
			}

		}
    }
	
	/**
	 * Runs repo-update on AbstractAsyncTask's FIFO executor. It broadcasts only when success is
	 * true; any failure is silent.
	 */
	class updateAppList extends AbstractAsyncTask<String, String, String>{
    	boolean getOk = false, agreed = false;
    	public updateAppList(boolean agreed){
    		super();
    		this.agreed = agreed;
    	}
    	@Override
		protected String doInBackground( String... params ) {
    		String uriAPI = WebServer.getIpUrl()+"/portal/apis/appCentral/appcentral.cgi";
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", "repo-update");
			valueMap.put("sid", User.sid);
			Map<String, Object> resultMap = CGI_Controler.this.cgi_return_result(context, uriAPI, valueMap, getOk );
			String result = String.valueOf( resultMap.get( "result" ) );
			try{
	            JSONObject j = new JSONObject(result);
	            getOk = j.getBoolean("success");
            	if (getOk == false){
	            	getOk = false;
	            }

	        } catch (JSONException e){
	            e.printStackTrace();
	        }
    		
			return null;
		}

		@Override
		protected void onPostExecute( String result ) {
			super.onPostExecute( result );
			if(getOk){
				Intent intent = new Intent("app_action");
				intent.putExtra("action", "appCentral_agreed");
				intent.putExtra("agreed", agreed);
				context.sendBroadcast(intent);
			}
		}
    }
	
	/**
	 * Stores appCentral_agreed=1. On success it broadcasts appCentral_agreed_set; otherwise it
	 * broadcasts appCentral_error and shows the timeout text, since the result passed on is always
	 * null.
	 */
	class setAppCentralAgreedAsyncTask extends AsyncTask<String, String, String>{
    	boolean getOk = false, agreed = false;
    	@Override
		protected String doInBackground( String... params ) {
    		String uriAPI = WebServer.getIpUrl()+"/portal/apis/params.cgi";
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", "set");
			valueMap.put("sid", User.sid);
			valueMap.put("appCentral_agreed", "1");
			Map<String, Object> resultMap = cgi_return_result(context, uriAPI, valueMap, getOk );
			String result = String.valueOf( resultMap.get( "result" ) );
			try{
	            JSONObject j = new JSONObject(result);
	            getOk = j.getBoolean("success");
	        } catch (JSONException e){
	            e.printStackTrace();
	        }
			if (result == null){
				getOk = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute( String result ) {
			super.onPostExecute( result );
			if(getOk){
				Intent intent = new Intent("app_action");
				intent.putExtra("action", "appCentral_agreed_set");
				context.sendBroadcast(intent);
			}
			else{
				Intent intent = new Intent("app_action");
				intent.putExtra("action", "appCentral_error");
				context.sendBroadcast(intent);
				errorHandler(result);
			}

		}
    }

	/*
	 * Talks to the portal's CGI endpoints for login, initial setup status,
	 * firmware checks, sign-in and registration info.
	 */

	public class SSLSocketFactoryEx extends SSLSocketFactory {
	    /**
	     * The Apache superclass receives the empty trust store, but both createSocket overrides
	     * build sockets from this separate TLS context. The context is initialised with a
	     * VelvezaX509TrustManager, so that manager decides which certificates connections through
	     * this factory accept. As an inner class, it needs an outer instance to be constructed.
	     */
	    SSLContext sslContext = SSLContext.getInstance("TLS");
	 
	    public SSLSocketFactoryEx(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
	        super(truststore);
	        TrustManager tm = new VelvezaX509TrustManager(null);
	        sslContext.init(null, new TrustManager[] { tm }, null);
	    }
	 
	    /**
	     * Used when TLS is layered over an already open socket; the host and port are passed
	     * through unchanged.
	     */
	    @Override
	    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
	        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	    }
	 
	    @Override
	    public Socket createSocket() throws IOException {
	        return sslContext.getSocketFactory().createSocket();
	    }
	}
	
	// Polls the login endpoint and retries until the NAS answers, then logs in again.
	class tryLoginAsyncTask extends AsyncTask<String, String, String> {
		/**
		 * 1 means keep probing, 2 means the last probe got no response, 3 means log in now. It is
		 * a field of each task, so every retry starts again at 1.
		 */
		int login_status = 1;
		String _url;
		
		public tryLoginAsyncTask() {
			Log.i(TAG, "tryLoginAsyncTask");
			_url = WebServer.getIpUrl() + "/portal/apis/login.cgi";
		}
		
		/**
		 * Issues a plain GET with 10 s timeouts through a client that registers the custom SSL
		 * factory for https and plain sockets for http. The connection manager is shut down in
		 * finally, so each probe uses a fresh client.
		 */
		@Override
		protected String doInBackground(String... params) {
			HttpGet get = new HttpGet(_url);
			get.setHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));
			get.setHeader("Connection", "keep-alive");
			String result;
			ThreadSafeClientConnManager multiThreadedConnectionManager = null;
			
			try {
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
				HttpConnectionParams.setSoTimeout(httpParams, 10000);
				HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
				
				KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
				trustStore.load(null, null);
				SSLSocketFactory sslSocketFactory = new SSLSocketFactoryEx(trustStore);
				sslSocketFactory.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
				
				SchemeRegistry registry = new SchemeRegistry();
				registry.register(new Scheme("http", new PlainSocketFactory(), 80));
				registry.register(new Scheme("https", sslSocketFactory, 443));
				
				multiThreadedConnectionManager = new ThreadSafeClientConnManager(
						httpParams, registry);
				
				DefaultHttpClient HttpClient = new DefaultHttpClient(multiThreadedConnectionManager, httpParams);
				
				HttpResponse response = HttpClient.execute(get);
				HttpEntity resEntity = response.getEntity();
				result = EntityUtils.toString(resEntity);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = null;
			} catch (IOException e) {
				e.printStackTrace();
				result = null;
			} catch (KeyManagementException e) {
				e.printStackTrace();
				result = null;
			} catch (UnrecoverableKeyException e) {
				e.printStackTrace();
				result = null;
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				result = null;
			} catch (KeyStoreException e) {
				e.printStackTrace();
				result = null;
			} catch (CertificateException e) {
				e.printStackTrace();
				result = null;
			} finally {
				if (multiThreadedConnectionManager != null)
					multiThreadedConnectionManager.shutdown();
			}
			return result;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		/**
		 * Trace: a probe returns error_code, so it retries in 3 s; the next probe gets no
		 * response, which sets restart and retries; the next returns error_code with restart set,
		 * so status 3 logs in. A reply with no error_code leaves status 1 and stops the loop
		 * without logging in.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			Runnable run = new Runnable() {
				@Override
				public void run() {
					// A finished AsyncTask cannot run again, so each retry goes through tryLogin
					// and creates a new task.
					tryLogin();
				}
			};
			
			Handler handler = new Handler();
			
			if (result == null) {
				restart = true;
				login_status = 2;
				handler.postDelayed(run, 3000L);
			} else if (result.contains("error_code")) {
				if (restart) {
					login_status = 3;
				} else {
					login_status = 1;
					handler.postDelayed(run, 3000L);
				}
			}
			
			Log.v(TAG, "login_status : " + login_status);
			
			if (login_status == 3) {
				if (loading != null && loading.isShowing())
					loading.dismiss();
				
				Class<MainActivity> targetClass = MainActivity.class;
				
				LoginTool loginTool = new LoginTool(context);
				// Uses global.selServer, which initialSetting must have loaded, and MainActivity
				// as the screen to open after login.
				loginTool.parallelLogin(context, global.selServer, targetClass, "", "0");
			}
		}
	}
	
	/**
	 * Reads the setup status from the InitialConfig address with 300 s timeouts. It broadcasts
	 * initial_start for uninitialized and initializing, toasts nosysimage and installing, and
	 * finishes the activity with a toast for slotempty and any other text. A null status only
	 * dismisses the dialog.
	 */
	class checkInitialStatusAsyncTask extends AsyncTask<String, String, String> {
		String _url;
		
		public checkInitialStatusAsyncTask() {
			Log.i(TAG, "checkInitialStatusAsyncTask");
			_url = "http://" + InitialConfig.ip + ":" + InitialConfig.port + "/initial";
		}
		
		@Override
		protected String doInBackground(String... params) {
			String _status = null;
			HttpGet get = new HttpGet(_url);
			get.setHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));
			get.setHeader("Connection", "keep-alive");
			
			try {
					HttpParams httpParameters = new BasicHttpParams();
					// Set the timeout in milliseconds until a connection is
					// established.
					int timeoutConnection = 300000;
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							timeoutConnection);
					// Set the default socket timeout (SO_TIMEOUT)
					// in milliseconds which is the timeout for waiting for data.
					int timeoutSocket = 300000;
					HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				 
					HttpClient client = new DefaultHttpClient(httpParameters);
					HttpResponse response = client.execute(get);
					HttpEntity resEntity = response.getEntity();
					String result = EntityUtils.toString(resEntity);
					
					if (result.contains("STATUS")) {
						// The offset rule is the one TaskRenewInitialSID uses: value 9 characters
						// after the key, quotes removed, cut at the first ';'.
						_status = result.substring(result.indexOf("STATUS") + 9);
						_status = _status.replace("'", "");
						_status = _status.substring(0, _status.indexOf(";"));
					}
					else if(result.contains("status")){
						_status = result.substring(result.indexOf("status") + 9);
						_status = _status.replace("'", "");
						_status = _status.substring(0, _status.indexOf(";"));
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					_status = null;
				} catch (IOException e) {
					e.printStackTrace();
					_status = null;
				}
			
			return _status;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = ProgressDialog.show(context, "", context.getString(R.string.LOADING));
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if (loading != null && loading.isShowing())
				loading.dismiss();
			
			Intent intent = new Intent("initializing");
			
			if (result != null) {
				if (result.equalsIgnoreCase("uninitialized")) {
					intent.putExtra("action", "initial_start");
					intent.putExtra("status", result);
					context.sendBroadcast(intent);
				} else if (result.equalsIgnoreCase("nosysimage")) {
					Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
				} else if (result.equalsIgnoreCase("installing")) {
					Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
				} else if (result.equalsIgnoreCase("initializing")) {
					intent.putExtra("action", "initial_start");
					intent.putExtra("status", result);
					context.sendBroadcast(intent);
				} else if (result.equalsIgnoreCase("slotempty")) {
					Toast.makeText(
							context,
							context.getString(R.string.INITIAL_EMPTY_SLOT_ERROR),
							Toast.LENGTH_SHORT).show();
					((Activity)context).finish();
				} else {
					Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
					((Activity)context).finish();
				}
			}
			
		}
		
	}
	
	/**
	 * Runs on AbstractAsyncTask's thread-pool executor. doInBackground returns the new version
	 * text, the localized "up to date" text, or null for a failed or unparseable reply.
	 * mCurentVersion is set only when a new version exists.
	 */
	private class checkAdmUpdateAsyncTask extends AbstractAsyncTask<String, String, String> {
		boolean getOk = false;
		boolean no_need_unavailable = false;
		String mCurentVersion = "";
		boolean isShowingUpdateDialog = true;
		
		checkAdmUpdateAsyncTask(boolean no_need_unavailable) {
			this.no_need_unavailable = no_need_unavailable;
		}

		@Override
		protected String doInBackground(String... params) {
			String uriAPI = WebServer.getIpUrl() + "/portal/apis/settings/firmwarestatus.cgi";
			Map<String, String> valueMap = new HashMap<String, String>();
			
			valueMap.put("act", "get");
			valueMap.put("sid", User.sid);
			valueMap.put("tab", "fwlive_status");
			
			String result = String.valueOf(cgi_return_result(context, uriAPI, valueMap, getOk).get("result"));
			JSONObject json = null;
			
			try {
				json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				
				if(success) {
					// optInt yields 0 when the key is missing, so an absent liveupdate_enable
					// counts as disabled.
					isShowingUpdateDialog = (json.optInt("liveupdate_enable")==1);
					if(result.contains("new_version")) {
						getOk = true;
						mCurentVersion = json.getString("version");
						return json.getString("new_version");
					} else {
						getOk = false;
						return context.getString(R.string.FW_UPDATE_UP_TO_DATE);
					}
				} else {
					getOk = false;
					return null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if(loading != null && loading.isShowing())
				loading.dismiss();
			
			// Decision table. no_show false: with a new version the update dialog opens, otherwise
			// the message or the timeout text is shown. no_show true: the update dialog opens only
			// for a new version with live update enabled, and nothing appears otherwise.
			if(isShowingUpdateDialog || !no_need_unavailable) {
				AlertDialogManager dialogManager = new AlertDialogManager(context);
				if (getOk) {
					dialogManager.showUpdateDialog(mCurentVersion);
				} else {
					if(!no_need_unavailable) {
						if(result != null) {
							dialogManager.showSimpleAlertConfirmDialog(context, context.getString(R.string.CONFIRMATION), result);
						} else {
							if(loading != null && loading.isShowing())
								loading.dismiss();
							tools.showInfo(context.getString(R.string.TIMEOUT_INFO), false);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Posts sign-in to the portal or setup address chosen by check_initialized, preferring the
	 * initial SID. Success opens InitialReady with the initialized flag; failure shows either the
	 * server error through tools or error_msg.
	 */
	class signInAsyncTask extends AsyncTask<String, String, String> {
		String mail;
		String pwd;
		boolean initialized;
		boolean getOk = false;
		int error_code = -1;
		String error_msg;
		JSONObject json;
				
		public signInAsyncTask(String mail, String pwd, boolean initialized) {
			this.mail = mail;
			this.pwd = pwd;
			this.initialized = initialized;
		}
		
		@Override
		protected String doInBackground(String... params) {
			String uriAPI;
			if(check_initialized) {
				uriAPI = WebServer.getIpUrl() + "/portal/apis/register.cgi";
			} else {
				uriAPI = "http://" + InitialConfig.ip + ":" + InitialConfig.port + "/portal/apis/register.cgi";
			}
			
			Map<String, String> valueMap = new HashMap<String, String>();
			
			valueMap.put("act", "sign-in");
			valueMap.put("sid", (getInitialSID()!=null)?getInitialSID():User.sid);
			valueMap.put("email", mail);
			valueMap.put("passwd", pwd);
			
			String result = String.valueOf(cgi_return_result(context, uriAPI, valueMap, getOk).get("result"));
			
			try {
				json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				
				if(success) {
					getOk = true;
					return null;
				} else {
					// A success:false reply without error_code throws here, leaving error_code at
					// -1 and error_msg null.
					error_code = json.getInt("error_code");
					error_msg = json.getString("error_msg");
					getOk = false;
					return null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if(loading != null && loading.isShowing())
				loading.dismiss();
			
			if(getOk) {
				Intent intent = new Intent();
				intent.setClass(context, InitialReady.class);
				intent.putExtra("initialized", initialized);
				context.startActivity(intent);
			} else {
				// error_code stays -1 when the reply was unparseable or lacked error_code, and
				// then showErrorMsg gets error_msg, which may be null. A reply with an error_code
				// goes to showErrorMsgInfo with the parsed JSON.
				if(error_code == -1) {
					showErrorMsg(error_msg);
				} else {
					tools.showErrorMsgInfo(Define.actErrorType.login, json);
				}
			}
		}
	}
	
	/**
	 * Fetches registration details. It uses the setup address only when not yet initialized and an
	 * email is given, and builds the request and parses the reply differently for ADM before and
	 * after 3.1.0, taking the version from InitialConfig or WebServer to match the address.
	 */
	class getRegInfoAsyncTask extends AsyncTask<String, String, String> {
		boolean getOk = false;
		String name_first;
		String name_last;
		boolean news_subscribe;
		
		boolean isValid310 = true;
		String mail;
		Map<String, String> resultMap;
		
		String error_msg;
						
		public getRegInfoAsyncTask(String mail) {
			this.mail = mail;
		}
		
		@Override
		protected String doInBackground(String... params) {
			String uriAPI;
			String version;
			if(!check_initialized && mail != null) {
				uriAPI = "http://" + InitialConfig.ip + ":" + InitialConfig.port + "/portal/apis/register.cgi";
				version = InitialConfig.version;
			} else {
				uriAPI = WebServer.getIpUrl() + "/portal/apis/register.cgi";
				version = WebServer.version;
			}
			
			// Refreshes the static language from the device locale before the request, so older
			// firmware receives the current language.
			setInitialLanguage(Locale.getDefault().toString().replace("_", "-"));
			
			Map<String, String> valueMap = new HashMap<String, String>();
			
			valueMap.put("act", "get-reg-info");
			valueMap.put("sid", (getInitialSID()!=null)?getInitialSID():User.sid);
			
			// Firmware that fails the 3.1.0.r000 check needs email, encrypted password and
			// language in the request, and replies with only four fields, read in the older branch
			// below.
			if(!LoginTool.isValidAdmVersion("3.1.0.r000", version)) {
				isValid310 = false;				
				valueMap.put("email", mail);
				valueMap.put("passwd", InitialConfig.encrypted_password);
				valueMap.put("language", getInitialLanguage());
			}
			
			String result = String.valueOf(cgi_return_result(context, uriAPI, valueMap, getOk).get("result"));
			JSONObject json = null;
			
			try {
				json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				
				if(success) {
					getOk = true;
					if(isValid310) {
						resultMap = buildResultMap(json);
					} else {
						default_country = json.getInt("country");
						name_first = json.getString("first-name");
						name_last = json.getString("last-name");
						news_subscribe = json.getBoolean("news-subscribe");
					}
				} else {
					error_msg = json.getString("error_msg");
					getOk = false;
				}
				
				if(loading != null && loading.isShowing()) {
					loading.dismiss();
				}
				
				return null;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		/**
		 * Every key is present in the result with a default of "" or "false", and every value is
		 * text, so receivers never see a missing key or a JSON boolean.
		 */
		private Map<String, String> buildResultMap(JSONObject json) {
			Map<String, String> resultMap = new HashMap<String, String>();
			// add values to map
			resultMap.put("login", json.optString("login", "false"));
			resultMap.put("user-id", json.optString("user-id", ""));
			resultMap.put("email", json.optString("email", ""));
			resultMap.put("first-name", json.optString("first-name", ""));
			resultMap.put("last-name", json.optString("last-name", ""));
			resultMap.put("country", json.optString("country", ""));
			resultMap.put("news-subscribe", json.optString("news-subscribe", "false"));
			resultMap.put("reg-time", json.optString("reg-time", ""));
			resultMap.put("active", json.optString("active", "false"));
			resultMap.put("used-id", json.optString("used-id", ""));
			resultMap.put("language", json.optString("language", ""));
			return resultMap;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reuses a dialog that is already showing, for example the one left open by
			// getLangInfoAsyncTask when it chains into this task.
			if(loading == null || (loading != null && !loading.isShowing()))
				loading = ProgressDialog.show(context, "", context.getString(R.string.LOADING));
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if(loading != null && loading.isShowing())
				loading.dismiss();
			
			// The extras differ by firmware. For 3.1.0 and later news_subscribe is the text "true"
			// or "false" and the whole map travels as a SerializableMap; for older firmware
			// news_subscribe is a boolean extra. Receivers must read the matching type.
			if(getOk) {
				Intent intent = new Intent("register");
				intent.putExtra("action", "get_reg_info");
				if(isValid310) {
					intent.putExtra("name_first", resultMap.get("first-name"));
					intent.putExtra("name_last", resultMap.get("last-name"));
					intent.putExtra("news_subscribe", resultMap.get("news-subscribe"));
					intent.putExtra("login", resultMap.get("login"));
					intent.putExtra("email", resultMap.get("email"));
					Bundle bundle=new Bundle();
					SerializableMap map = new SerializableMap();
					map.setMap(resultMap);
					bundle.putSerializable("map", map);
					intent.putExtras(bundle);
				} else {
					intent.putExtra("name_first", name_first);
					intent.putExtra("name_last", name_last);
					intent.putExtra("news_subscribe", news_subscribe);
				}
				context.sendBroadcast(intent);
			} else {
				// error_msg is null when the reply could not be parsed or lacked error_msg.
				showErrorMsg(error_msg);
			}
		}
	}

	/*
	 * Nested async tasks that talk to the device's CGI endpoints for language info,
	 * registration, password reset mail, registration ID checks and firmware
	 * update progress.
	 */

	class getLangInfoAsyncTask extends AsyncTask<String, String, String>{
		/**
		 * Keeps the parsed reply so onPostExecute can pass it to the error display; it is null
		 * when the reply was not JSON.
		 */
		JSONObject mJsonObject;
		boolean getOk = false;
		boolean getRegInfo = false;
		String mail;
		
		/**
		 * Replaces countries_list and used_list on the outer instance at construction, on the
		 * caller's thread, so getters return the new, still-empty lists until the background step
		 * fills them.
		 */
		public getLangInfoAsyncTask(boolean getgetRegInfo, String mail) {
			super();
			getRegInfo = getgetRegInfo;
			this.mail = mail;
			countries_list = new ArrayList<String>();
			used_list = new ArrayList<String>();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String uriAPI = "";
			
			// check initial config 
			if(check_initialized)
				uriAPI = WebServer.getIpUrl() + "/portal/apis/register.cgi";
			else
				uriAPI = "http://" + InitialConfig.ip + ":" + InitialConfig.port +"/portal/apis/register.cgi";
			
			CGI_Controler.setInitialLanguage(Locale.getDefault().toString().replace("_", "-"));
			
			Map<String, String> valueMap = new HashMap<String, String>();
			
			valueMap.put("act", "get-lang-info");
			valueMap.put("sid", CGI_Controler.getInitialSID() != null ? CGI_Controler.getInitialSID() : User.sid);
			valueMap.put("language", CGI_Controler.getInitialLanguage());
			
			String result = String.valueOf(cgi_return_result(context, uriAPI, valueMap, getOk).get("result"));
			
			try {
				JSONObject json = new JSONObject(result);
				mJsonObject = json;
				
				boolean success = json.getBoolean("success");
				
				if(success) {
					getOk = true;
					
					default_country = json.getInt("default-country");
					JSONArray array_country = json.getJSONArray("country");
					JSONArray array_used = json.getJSONArray("used");
					
					// Each array element is an object keyed by its 1-based position. For country
					// [{"1":"A"},{"2":"B"}] the list becomes [A, B]; an element keyed differently
					// throws and stops the parsing.
					for(int i=0;i<array_country.length();i++) {
						JSONObject obj = array_country.getJSONObject(i);
						countries_list.add(obj.getString(String.valueOf(i+1)));
					}
					
					for(int i=0;i<array_used.length();i++) {
						JSONObject obj = array_used.getJSONObject(i);
						used_list.add(obj.getString(String.valueOf(i+1)));
					}
				}
				else
					getOk = false;
				
				// When reg info is chained, the dialog stays up for getRegInfoAsyncTask, which
				// reuses it.
				if(loading != null && loading.isShowing()) {
					if(!getRegInfo)
						loading.dismiss();
				}
				
			} catch (JSONException e) {
				if(loading != null && loading.isShowing())
					loading.dismiss();
				e.printStackTrace();
			}			
			
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Runs on failure with mJsonObject, which is null when the reply was not JSON. The
			// broadcast or chaining below still happens whether or not the lookup succeeded.
			if(getOk == false) {
				tools.showErrorMsgInfo(Define.actErrorType.login, mJsonObject);
			}
			
			if(!getRegInfo) {
				Intent intent = new Intent("register");
				intent.putExtra("action", "get_lang_info");
				
				context.sendBroadcast(intent);
			}
			else
				getRegInfo(mail);
		}
	}
	
	/**
	 * Posts user-registration with the account fields and, for ADM 3.1.0 and later, the language
	 * tag. Success means both success and register are true, and then InitialReady opens with the
	 * initialized flag.
	 */
	class registerAsyncTask extends AsyncTask<String, String, String>{
		String mail;
		String pwd;
		String name_first;
		String name_last;
		String country;
		String news_sub;
		String used_id;
		boolean getOk = false;
		boolean initialized = false;
		String error_msg;
		
		String language_tag;
		
		public registerAsyncTask(String mail, String pwd, String name_first,
				String name_last, String country, String news_sub,
				String used_id, boolean initialized) {
			super();
			this.mail = mail;
			this.pwd = pwd;
			this.name_first = name_first;
			this.name_last = name_last;
			this.country = country;
			this.news_sub = news_sub;
			this.used_id = used_id;
			this.initialized = initialized;
		}

		public registerAsyncTask(String mail, String pwd, String name_first,
				String name_last, String country, String news_sub,
				String used_id, boolean initialized, String language_tag) {
			super();
			this.mail = mail;
			this.pwd = pwd;
			this.name_first = name_first;
			this.name_last = name_last;
			this.country = country;
			this.news_sub = news_sub;
			this.used_id = used_id;
			this.initialized = initialized;
			this.language_tag = language_tag;
		}

		@Override
		protected String doInBackground(String... arg0) {
			String uriAPI = "";
			
			// check initial config 
			if(check_initialized)
				uriAPI = WebServer.getIpUrl() + "/portal/apis/register.cgi";
			else
				uriAPI = "http://" + InitialConfig.ip + ":" + InitialConfig.port +"/portal/apis/register.cgi";
			
			Map<String, String> valueMap = new HashMap<String, String>();
			
			valueMap.put("act", "user-registration");
			valueMap.put("sid", CGI_Controler.getInitialSID() != null ? CGI_Controler.getInitialSID() : User.sid);
			
			valueMap.put("email", mail);
			valueMap.put("passwd", pwd);
			valueMap.put("first-name", name_first);
			valueMap.put("last-name", name_last);
			valueMap.put("country", country);
			valueMap.put("news-subscribe", news_sub);
			valueMap.put("used-id", used_id);

			// the language tag is only sent to ADM versions that support it
			if(check_initialized) {
				if(LoginTool.isValidAdmVersion("3.1.0.r000", WebServer.version))
					valueMap.put("language", language_tag);
			}
			else {
				if(LoginTool.isValidAdmVersion("3.1.0.r000", InitialConfig.version))
					valueMap.put("language", language_tag);
			}
			
			String result = String.valueOf(cgi_return_result(context, uriAPI, valueMap, getOk).get("result"));
			
			try {
				JSONObject json = new JSONObject(result);
				
				boolean success = json.getBoolean("success");
				
				if(success) {
					// success true with register false ends as a failure with error_msg still
					// null, so showErrorMsg receives null.
					getOk = json.getBoolean("register");
				}
				else {
					getOk = false;
					error_msg = json.getString("error_msg");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if(loading != null && loading.isShowing()) {
				loading.dismiss();
			}
			
			if(getOk == true) {
				// go register ready 
	    		Intent intent = new Intent();
	    		intent.setClass(context, InitialReady.class);
	    		intent.putExtra("initialized", initialized);
	    		
				context.startActivity(intent);
			}
			else {
				showErrorMsg(error_msg);
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Register ID
	class checkRegIdAsyncTask extends AsyncTask<String, String, String>{
		/**
		 * Checks whether an account exists for the email before a reset mail is sent. If it
		 * exists, the dialog stays open and sendResetMail continues; otherwise, and on any
		 * failure, it broadcasts send_mail with success false.
		 */
		String mail;
		boolean getOk = false;
		
		public checkRegIdAsyncTask(String mail) {
			super();
			this.mail = mail;
		}

		@Override
		protected String doInBackground(String... arg0) {
			String uriAPI = "";
			
			// check initial config 
			if(check_initialized)
				uriAPI = WebServer.getIpUrl() + "/portal/apis/register.cgi";
			else
				uriAPI = "http://" + InitialConfig.ip + ":" + InitialConfig.port +"/portal/apis/register.cgi";
			
			Map<String, String> valueMap = new HashMap<String, String>();
			
			valueMap.put("act", "check-reg-id");
			valueMap.put("sid", CGI_Controler.getInitialSID() != null ? CGI_Controler.getInitialSID() : User.sid);
			valueMap.put("email", mail);
			
			String result = String.valueOf(cgi_return_result(context, uriAPI, valueMap, getOk).get("result"));
			
			try {
				JSONObject json = new JSONObject(result);
				
				boolean success = json.getBoolean("success");
				
				if(success) {
					if(json.getBoolean("exist")) {
						getOk = true;
					}
					else {
						getOk = false;
					}
				}
				else {
					getOk = false;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			loading = ProgressDialog.show(context, "", context.getString(R.string.LOADING));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if(getOk == true) {
				sendResetMail(mail);
			}
			else {
				if(loading != null && loading.isShowing())
					loading.dismiss();
				
				Intent intent = new Intent("dialog_action");
				intent.putExtra("action", "send_mail");
				intent.putExtra("success", false);
				
				context.sendBroadcast(intent);
			}
		}
	}
	
	// send reset mail
	class sendResetMailAsyncTask extends AsyncTask<String, String, String>{
		/**
		 * Posts forgot-pwd for the email and broadcasts send_mail with the result as a boolean
		 * success extra; any failure, including unparseable text, reports false.
		 */
		String mail;
		boolean getOk = false;
		
		public sendResetMailAsyncTask(String mail) {
			super();
			this.mail = mail;
		}
		
		@Override
		protected String doInBackground(String... arg0) {
			String uriAPI = "";
			
			// check initial config 
			if(check_initialized)
				uriAPI = WebServer.getIpUrl() + "/portal/apis/register.cgi";
			else
				uriAPI = "http://" + InitialConfig.ip + ":" + InitialConfig.port +"/portal/apis/register.cgi";
			
			Map<String, String> valueMap = new HashMap<String, String>();
			
			valueMap.put("act", "forgot-pwd");
			valueMap.put("sid", CGI_Controler.getInitialSID() != null ? CGI_Controler.getInitialSID() : User.sid);
			valueMap.put("email", mail);
			
			String result = String.valueOf(cgi_return_result(context, uriAPI, valueMap, getOk).get("result"));
			
			try {
				JSONObject json = new JSONObject(result);
				
				boolean success = json.getBoolean("success");
				
				if(success) {
					getOk = true;
				}
				else {
					getOk = false;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}			
			
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if(loading != null && loading.isShowing())
				loading.dismiss();
			
			Intent intent = new Intent("dialog_action");
			intent.putExtra("action", "send_mail");
			
			if(getOk) {
				intent.putExtra("success", true);
			}
			else {
				intent.putExtra("success", false);
			}
			
			context.sendBroadcast(intent);
		}		
	}
	
	// firmware update progress (older status API)
	class queryFirmwareUpdateProgressAsyncTaskOld extends AsyncTask<String, String, Integer>{
		/**
		 * Starts true and turns false only on a success:false reply; exceptions leave it true, so
		 * a broken reply keeps polling. type 1 at the end yields download_complete, any other type
		 * update_complete.
		 */
		boolean getOk = true;
		int type = 1;
		
		@Override
		protected Integer doInBackground(String... params) {
			int rate = 0;
			
			// Portal mode posts through cgi_return_result with User.sid. Setup mode sends the same
			// fields as a GET query string to the setup address with the initial SID, using a
			// default client with no timeouts set here.
			if(check_initialized) {
				String uriAPI = WebServer.getIpUrl() + "/portal/apis/settings/firmwarestatus.cgi";
				
				Map<String, String> valueMap = new HashMap<String, String>();
				
				valueMap.put("act", "get");
				valueMap.put("sid", User.sid);
				valueMap.put("tab", "fwupdate_status");
				
				String result = String.valueOf(cgi_return_result(context, uriAPI, valueMap, getOk).get("result"));
				
				try {
					JSONObject json = new JSONObject(result);
					
					boolean success = json.getBoolean("success");
					
					if(success) {
						rate = json.getInt("progress");
						type = json.getInt("type");
					
						Intent intent = new Intent("firmware_update");
						intent.putExtra("action", "progress_update");
						intent.putExtra("rate", rate);
						context.sendBroadcast(intent);
						
						// Marks the firmware as downloaded when the raw reply text contains
						// "process".
						if(result.contains("process"))
							InitialConfig.fw_downloaded = true;
					}
					else {
						getOk = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}				
				
			}
			else {
				String uriAPI = "http://" + InitialConfig.ip + ":" + InitialConfig.port +"/initial/firmwarestatus.cgi";
				String _url = uriAPI + "?act=get&sid=" + CGI_Controler.getInitialSID() + "&tab=fwupdate_status";
				HttpClient client = new DefaultHttpClient();
				
				HttpGet get = new HttpGet(_url);
				get.setHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));
				
				try {
			    	HttpResponse response = client.execute(get);
			    	
			        HttpEntity resEntity = response.getEntity();
			        
			        String result = EntityUtils.toString(resEntity);
			        
			        JSONObject json = new JSONObject(result);
			        
			        boolean success = json.getBoolean("success");
			        if(success) {				        
				        rate = json.getInt("progress");
				        type = json.getInt("type");
				        		        
				        Intent intent = new Intent("firmware_update");
						intent.putExtra("action", "progress_update");
						intent.putExtra("rate", rate);
						context.sendBroadcast(intent);
				        
			        }
			        else
			        	getOk = false;
			        
			    } catch (ClientProtocolException e) {
			    	e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// The client is created per round, so its connection manager is shut down
					// every time.
					client.getConnectionManager().shutdown();
				}
			}

			return rate;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			Handler handler = new Handler();
			Runnable run = new Runnable() {
				
				@Override
				public void run() {
					queryFirmwareUpdateProgress();
				}
			};
			
			// Portal mode finishes at a rate of 100 or more, or on a success:false reply;
			// otherwise it queries again after 1 s. Example: rates 40, 80, 100 give two re-queries
			// and then a completion broadcast.
			if(check_initialized) {
				if(result >= 100 || !getOk) {
					Intent intent = new Intent("firmware_update");
					
					if(type == 1) 
						intent.putExtra("action", "download_complete");
					else
						intent.putExtra("action", "update_complete");
					
					context.sendBroadcast(intent);
				}
				else
					handler.postDelayed(run, 1000);
			}
			else {
				// Setup mode ends only on an exact rate of 90 or a failed reply. A reply of 95 is
				// not 90, so polling continues.
				if(result == 90 || !getOk) {
					InitialConfig.fw_downloaded = true;
					
					Intent intent = new Intent("firmware_update");
					intent.putExtra("action", "update_complete");
					context.sendBroadcast(intent);
				}
				else
					handler.postDelayed(run, 1000);
			}
		}
	}
	
	// firmware update progress
	private class queryFirmwareUpdateProgressAsyncTask extends AsyncTask<String, String, Integer>{
		/**
		 * Returns the update phase instead of a rate. Phase 6 sets getOk false, which the post
		 * step treats as complete. The error code is read only when success is false.
		 */
		boolean getOk = true;
		int mPhase = 1;
		boolean success = false;
		int mErrorCode = 0;
		
		@Override
		protected Integer doInBackground(String... params) {
			int rate = 0;
			
			if(check_initialized) {
				String uriAPI = WebServer.getIpUrl() + "/portal/apis/settings/firmwarestatus.cgi";
					
				Map<String, String> valueMap = new HashMap<String, String>();
				
				valueMap.put("act", "get_updating_status");
				valueMap.put("sid", User.sid);
				
				String result = String.valueOf(cgi_return_result(context, uriAPI, valueMap, getOk).get("result"));
				
				try {
					JSONObject json = new JSONObject(result);
					
					success = json.getBoolean("success");
					
					if(!success) {
						mErrorCode = json.getInt("error_code");
					}
					
					// A missing phase throws before anything is broadcast, and the task returns
					// the current mPhase, 1 on a first failure, so polling continues.
					mPhase = json.getInt("phase");
					if(mPhase == 6) getOk = false;
					if(result.contains("progress")) {
						rate = json.getInt("progress");
						
						Intent intent = new Intent("firmware_update");
						intent.putExtra("action", "progress_update");
						intent.putExtra("rate", rate);
						intent.putExtra("phase", mPhase);
						context.sendBroadcast(intent);
						
						if(mPhase >= 2)
							InitialConfig.fw_downloaded = true;
					} else {
						// A reply without progress returns its phase right away, without a
						// broadcast or marking the download.
						return mPhase;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}			
			}
			else {
				String uriAPI = "http://" + InitialConfig.ip + ":" + InitialConfig.port +"/initial/firmwarestatus.cgi";
				String _url = uriAPI + "?act=get_updating_status&sid=" + CGI_Controler.getInitialSID();
				HttpClient client = new DefaultHttpClient();
				
				HttpGet get = new HttpGet(_url);
				get.setHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));
				
				try {
			    	HttpResponse response = client.execute(get);
			    	
			        HttpEntity resEntity = response.getEntity();
			        
			        String result = EntityUtils.toString(resEntity);
			        
			        JSONObject json = new JSONObject(result);
				
					success = json.getBoolean("success");
					
					if(!success) {
						mErrorCode = json.getInt("error_code");
					}
					
					mPhase = json.getInt("phase");
					if(mPhase == 6) getOk = false;
					if(result.contains("progress")) {
						rate = json.getInt("progress");
						
						Intent intent = new Intent("firmware_update");
						intent.putExtra("action", "progress_update");
						intent.putExtra("rate", rate);
						intent.putExtra("phase", mPhase);
						context.sendBroadcast(intent);
						
						if(mPhase >= 2)
							InitialConfig.fw_downloaded = true;
					} else {
						return mPhase;
					}
			    } catch (Exception e) {
			    	e.printStackTrace();
				} finally {
					client.getConnectionManager().shutdown();
				}
			}

			return mPhase;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			// Only a failed reply with mContinueStatus 2 stops polling with an error broadcast
			// carrying mErrorCode. Failed replies under other statuses fall through to the normal
			// phase rules.
			if(!success && mContinueStatus == 2) {
				Intent intent = new Intent("firmware_update");
				intent.putExtra("action", "error");
				intent.putExtra("code", mErrorCode);
				context.sendBroadcast(intent);
			} else {
				Handler handler = new Handler();
				final Runnable run = new Runnable() {

					@Override
					public void run() {
						// Checks isUpdateComplete when the delay ends, so a completion seen in the
						// meantime stops this pending query.
						if(isUpdateComplete == false) queryFirmwareUpdateProgress();
					}
				};
				
				handler.removeCallbacks(run);
				
				if(check_initialized) {
					// Portal mode: phase 0 stops polling without any broadcast. Phase 6 or above,
					// or a failed reply, broadcasts completion. Otherwise the next round is
					// queued, and phases above 2 broadcast download_complete on every round.
					// Trace: phases 1, 2, 3, 6 give re-queries with one download_complete, then
					// update_complete.
					if(result != 0) {
						if(result >= 6  || !getOk) {
							isUpdateComplete = true;
							Intent intent = new Intent("firmware_update");
							intent.putExtra("action", "update_complete");
							context.sendBroadcast(intent);
						} else {
							handler.postDelayed(run, 1000);
							if(result > 2) {
								Intent intent = new Intent("firmware_update");
								intent.putExtra("action", "download_complete");
								context.sendBroadcast(intent);
							}
						}
					}
				}
				else {
					// Setup mode ignores phase 0 and also marks the firmware downloaded when the
					// update completes.
					if(result >= 6 || !getOk) {
						isUpdateComplete = true;
						InitialConfig.fw_downloaded = true;
						
						Intent intent = new Intent("firmware_update");
						intent.putExtra("action", "update_complete");
						context.sendBroadcast(intent);
					} else {
						handler.postDelayed(run, 1000);
					}
				}
			}
		}
	}

    /**
     * Polls the setup progress once a second. It broadcasts rate and step data while the reply has
     * error_code 0, shows a troubleshooting dialog for most error codes, and broadcasts
     * initial_complete otherwise.
     */
    class queryProgressInitializationAsyncTask extends AsyncTask<String, String, String> {
        boolean getOk = true;
        String error_msg = "";
        int rate = 0;

        public queryProgressInitializationAsyncTask() {
        }

        @Override
        protected String doInBackground(String... params) {
            String uriAPI = "";
            Map<String, String> valueMap;
            int error_code = -1;


            // When a new address was configured, the old one is probed first and the new one used
            // if the probe fails. testConnection adds port 8000 to a bare host, so the probe does
            // not use InitialConfig.port.
            if (InitialConfig.param_ip != null) {
                if (testConnection(InitialConfig.ip)) {
                    uriAPI = "http://" + InitialConfig.ip + ":" + InitialConfig.port + "/initial/initial.cgi";
                } else {
                    uriAPI = "http://" + InitialConfig.param_ip + ":" + InitialConfig.port + "/initial/initial.cgi";
                }
            } else {
                uriAPI = "http://" + InitialConfig.ip + ":" + InitialConfig.port + "/initial/initial.cgi";
            }
            valueMap = new HashMap<String, String>();
            valueMap.put("act", "query-progress");
            valueMap.put("sid", getInitialSID());

            Map<String, Object> result_return = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result = String.valueOf(result_return.get("result"));
            // Every value defaults to 1, so a reply without a progress array still broadcasts step
            // 1 of type 1.
            int complete_type = 1, complete_step = 1, progressing_type = 1, progressing_step = 1;

            try {
                JSONObject json = new JSONObject(result);
                // Read before success, so a reply without error_code throws at once. error_code
                // then stays -1, getOk stays true and rate stays 0, and the post step shows the
                // dialog with an empty message.
                error_code = json.getInt("error_code");
                Boolean success = json.getBoolean("success");
                if (success) {
                    getOk = true;
                    rate = json.getInt("rate");
                    JSONArray jarray = json.getJSONArray("progress");
                    // Element 0 is the completed stage; every later element overwrites the
                    // in-progress pair, so with three elements the third one wins.
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject obj = jarray.getJSONObject(i);
                        if (i == 0) {
                            complete_type = obj.getInt("type");
                            complete_step = obj.getInt("step");
                        } else {
                            progressing_type = obj.getInt("type");
                            progressing_step = obj.getInt("step");
                        }
                    }

                    Intent intent = new Intent("initializing");
                    intent.putExtra("action", "progress_update");
                    intent.putExtra("rate", rate);
                    intent.putExtra("complete_type", complete_type);
                    intent.putExtra("progressing_type", progressing_type);
                    intent.putExtra("complete_step", complete_step);
                    // The step extra uses this exact key text, and receivers must read the same
                    // spelling.
                    intent.putExtra("progressing_stpe", progressing_step);

                    context.sendBroadcast(intent);

                } else {
                    error_msg = json.getString("error_msg");
                    getOk = false;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return String.valueOf(error_code);
        }

        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            Handler handler = new Handler();
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    queryProgressInitialization();
                }
            };

            // Decision: code 0 with success polls again. Any other code with a rate other than
            // 100, except 5008, shows the dialog. A rate of 100 or code 5008 broadcasts
            // completion. Example: code 0 with success false and a rate of 40 shows the dialog
            // with the server's error_msg.
            if (Integer.parseInt(result) == 0 && getOk) {
                handler.postDelayed(run, 1000);
            } else if (rate != 100 && Integer.parseInt(result) != 5008) {
                String mTitle = context.getResources().getString(R.string.CONFIRMATION);
                handler.removeCallbacks(run);
                // 5000 replaces the message with SESSION_TIMEOUT. The four grouped codes replace
                // title and message with the three troubleshooting steps. Any other code keeps the
                // server's error_msg, which is empty when the reply carried none.
                switch (Integer.parseInt(result)) {
                    case 5000:
                        error_msg = context.getResources().getString(R.string.SESSION_TIMEOUT);
                        break;
                    case 5005:
                    case 5021:
                    case 5023:
                    case 5401:
                        mTitle = context.getResources().getString(R.string.UNKNOWN_ERROR);
                        error_msg = context.getResources().getString(R.string.TROUBLE_SHOOTING_STEPS) + " :\n\n";
                        error_msg = error_msg + "1. " + context.getResources().getString(R.string.REMOVE_HDD_RESTART) + "\n\n";
                        error_msg = error_msg + "2. " + context.getResources().getString(R.string.RESTART_RESINSERT_HDD) + "\n\n";
                        error_msg = error_msg + "3. " + context.getResources().getString(R.string.REINITIALIZE);
                        break;
                    default:
                        break;
                }
                AlertDialogManager alert = new AlertDialogManager(context);
                alert.showSimpleConfirmDialog(mTitle,
                        error_msg,
                        "initializing",
                        "initial_error",
                        context.getString(R.string.OK),
                        "");

            } else {
                handler.removeCallbacks(run);
                Intent intent = new Intent("initializing");
                intent.putExtra("action", "initial_complete");
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * Starts the update through the pre-2.5.2 API with a GET carrying act=set and tab=fwupdate.
     * The reply body is read and discarded, and getOk is never changed from true, so progress
     * polling always starts one second later.
     */
    class updateFirmWareAsyncTaskOld extends AsyncTask<String, String, String> {
        boolean getOk = true;

        @Override
        protected String doInBackground(String... params) {

            String _url = "";
            String uriAPI;
            String _sid;

            if (check_initialized) {
                uriAPI = WebServer.getIpUrl() + "/portal/apis/settings/firmwareupdate.cgi";
                _sid = User.sid;
            } else {
                uriAPI = "http://" + InitialConfig.ip + ":" + InitialConfig.port + "/initial/firmwareupdate.cgi";
                _sid = getInitialSID();
            }

            _url = uriAPI
                    + "?" + "act"
                    + "=" + "set"
                    + "&" + "sid"
                    + "=" + _sid
                    + "&" + "tab"
                    + "=" + "fwupdate";

            // 30 s for both connecting and reading, with the same TLS setup as tryLoginAsyncTask.
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
            HttpConnectionParams.setSoTimeout(httpParams, 30000);
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            DefaultHttpClient HttpClient;
            try {

                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                trustStore.load(null, null);

                SSLSocketFactory sslSocketFactory = new SSLSocketFactoryEx(trustStore);
                sslSocketFactory.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

                SchemeRegistry registry = new SchemeRegistry();
                registry.register(new Scheme("http", new PlainSocketFactory(), 80));
                registry.register(new Scheme("https", sslSocketFactory, 443));

                ThreadSafeClientConnManager multiThreadedConnectionManager = new ThreadSafeClientConnManager(httpParams, registry);

                HttpClient = new DefaultHttpClient(multiThreadedConnectionManager, httpParams);

                HttpGet get = new HttpGet(_url);
                get.setHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));
                HttpResponse getResponse = HttpClient.execute(get);
                HttpEntity getResponseEntity = getResponse.getEntity();
                EntityUtils.toString(getResponseEntity);

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (UnrecoverableKeyException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            if (getOk) {
                Handler handler = new Handler();
                Runnable run = new Runnable() {
                    public void run() {
                        Intent intent = new Intent("firmware_update");
                        intent.putExtra("action", "start_progress");
                        context.sendBroadcast(intent);
                        queryFirmwareUpdateProgress();
                    }
                };
                handler.postDelayed(run, 1000);
            }
        }
    }

    /**
     * Starts, or cancels, the update through the 2.5.2 and later API. As in the old task the reply
     * is discarded and getOk stays true, so polling always starts, even after cancel_update.
     */
    private class updateFirmWareAsyncTask extends AsyncTask<String, String, String> {
        boolean getOk = true;

        @Override
        protected String doInBackground(String... params) {

            String _url = "";
            String uriAPI;
            String _sid;

            if (check_initialized) {
                uriAPI = WebServer.getIpUrl() + "/portal/apis/settings/firmwareupdate.cgi";
                _sid = User.sid;
            } else {
                uriAPI = "http://" + InitialConfig.ip + ":" + InitialConfig.port + "/initial/firmwareupdate.cgi";
                _sid = getInitialSID();
            }

            // Trace: mContinueStatus 0 gives act=cancel_update, 1 gives
            // update_with_uploaded_image, and 2 or any other value gives update_via_liveupdate,
            // each followed by the sid.
            switch (mContinueStatus) {
                case 0:
                    _url = uriAPI
                            + "?" + "act"
                            + "=" + "cancel_update"
                            + "&" + "sid"
                            + "=" + _sid;
                    break;
                case 1:
                    _url = uriAPI
                            + "?" + "act"
                            + "=" + "update_with_uploaded_image"
                            + "&" + "sid"
                            + "=" + _sid;
                    break;
                default:
                    _url = uriAPI
                            + "?" + "act"
                            + "=" + "update_via_liveupdate"
                            + "&" + "sid"
                            + "=" + _sid;
                    break;
            }

            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
            HttpConnectionParams.setSoTimeout(httpParams, 30000);
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            DefaultHttpClient HttpClient;
            try {

                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                trustStore.load(null, null);

                SSLSocketFactory sslSocketFactory = new SSLSocketFactoryEx(trustStore);
                sslSocketFactory.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

                SchemeRegistry registry = new SchemeRegistry();
                registry.register(new Scheme("http", new PlainSocketFactory(), 80));
                registry.register(new Scheme("https", sslSocketFactory, 443));

                ThreadSafeClientConnManager multiThreadedConnectionManager = new ThreadSafeClientConnManager(httpParams, registry);

                HttpClient = new DefaultHttpClient(multiThreadedConnectionManager, httpParams);

                HttpGet get = new HttpGet(_url);
                get.setHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));
                HttpResponse getResponse = HttpClient.execute(get);
                HttpEntity getResponseEntity = getResponse.getEntity();
                EntityUtils.toString(getResponseEntity);

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (UnrecoverableKeyException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            if (getOk) {
                Handler handler = new Handler();
                Runnable run = new Runnable() {
                    public void run() {
                        Intent intent = new Intent("firmware_update");
                        intent.putExtra("action", "start_progress");
                        context.sendBroadcast(intent);
                        // Cleared before the first query so an earlier completed run does not stop
                        // the new polling.
                        isUpdateComplete = false;
                        queryFirmwareUpdateProgress();
                    }
                };
                handler.postDelayed(run, 1000);
            }
        }
    }

    /**
     * Posts the custom-setup form from buildInitialMap. On success, after one second, it
     * broadcasts start_progress and begins progress polling. On failure it opens ServerList with
     * from_launcher true and finishes the activity; the error code returned is not examined.
     */
    class startInitializationAsyncTask extends AsyncTask<String, String, String> {
        boolean getOk = false;

        @Override
        protected String doInBackground(String... params) {
            String uriAPI = "";
            Map<String, String> valueMap;
            int error_code = -1;

            uriAPI = "http://" + InitialConfig.ip + ":" + InitialConfig.port + "/initial/initial.cgi";
            valueMap = buildInitialMap();
            Map<String, Object> result_return = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result = String.valueOf(result_return.get("result"));

            try {
                JSONObject json = new JSONObject(result);
                Boolean success = json.getBoolean("success");
                if (success) {
                    getOk = true;
                } else {
                    getOk = false;
                    error_code = json.getInt("error_code");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return String.valueOf(error_code);
        }

        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            Handler handler = new Handler();

            if (getOk) {
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("initializing");
                        intent.putExtra("action", "start_progress");
                        context.sendBroadcast(intent);
                        queryProgressInitialization();
                    }
                };
                handler.postDelayed(run, 1000);
            } else {
                Intent intent = new Intent();
                intent.setClass(context, ServerList.class);
                intent.putExtra("from_launcher", true);
                intent.putExtra("gcm", false);
                intent.putExtra("type_app", TypeApp.APP_AIMASTER);
                intent.putExtra("class", "as.arc.aicontrol.MainActivity");
                intent.putExtra("mInitialTargetClass", InitialStart.class);
                context.startActivity(intent);
                ((Activity) context).finish();
            }
        }
    }

    /**
     * Requests query-info and copies the reply into the static InitialConfig fields, rebuilding
     * lan_list. The post step then either binds the first disk and continues setup, or runs the
     * firmware check for some models. A JSONException partway through leaves the fields read
     * before it updated.
     */
    class getInitialQueryInfo extends AsyncTask<String, String, String> {
        boolean getOk = false;
        boolean isFoundFirstBay = false;
        String sid;
        String url;

        public getInitialQueryInfo(String sid, String _url) {
            this.sid = sid;
            url = _url;
        }

        public getInitialQueryInfo(String sid, String _url, boolean _isFoundFirstBay) {
            this.sid = sid;
            url = _url;
            isFoundFirstBay = _isFoundFirstBay;
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> valueMap;

            String uriAPI = url + "/initial/initial.cgi";
            valueMap = new HashMap<String, String>();
            valueMap.put("act", "query-info");
            valueMap.put("sid", sid);

            Map<String, Object> result_return = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result = (String) result_return.get("result");

            if (result == null) {
                getOk = false;
            } else {
                getOk = true;
            }
            if (getOk) {
                try {
                    JSONObject json = new JSONObject(result);
                    Boolean success = json.getBoolean("success");

                    if (success) {
                        //Update initial info.
                        InitialConfig.version = json.getString("version");
                        InitialConfig.model = json.getString("model");
                        InitialConfig.serial = json.getString("serial");
                        InitialConfig.hostid = json.getString("hostid");
                        InitialConfig.series = json.getString("series");
                        InitialConfig.satabay = json.getString("satabay");
                        InitialConfig.chassis = json.getString("chassis");
                        InitialConfig.maxfssize = json.getString("maxfssize");
                        InitialConfig.didinit = json.getString("didinit");
                        InitialConfig.initrate = json.getString("initrate");
                        InitialConfig.timeformat = json.getString("timeformat");
                        InitialConfig.dateformat = json.getString("dateformat");
                        // Called after the date and time formats are stored and from the
                        // background thread; it reads whatever InitialConfig holds at that moment.
                        InitialSetupTime.setTimeZone();
                        InitialConfig.isntpon = json.getString("isntpon");
                        InitialConfig.ntps = json.getString("ntps");
                        InitialConfig.ntpsync = json.getString("ntpsync");
                        InitialConfig.hostname = json.getString("hostname");
                        InitialConfig.lanport = json.getString("lanport");

                        JSONArray jArray = json.getJSONArray("laninfo");
                        InitialConfig.lan_list = new ArrayList<>();
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jObject = jArray.getJSONObject(i);

                            Item_Lan item = new Item_Lan();
                            item.name = jObject.getString("name");
                            item.linked = jObject.getString("linked");
                            item.speed = jObject.getString("speed");
                            item.ip = jObject.getString("ip");
                            item.mask = jObject.getString("mask");
                            item.gateway = jObject.getString("gateway");
                            item.dns1 = jObject.getString("dns1");
                            item.dns2 = jObject.getString("dns2");
                            InitialConfig.lan_list.add(item);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }

            // From ADM 3.0.0.A000 on, the uninitialized flag value is "0" instead of "1"
            String mFlagBindFirstDisk = "1";
            if (LoginTool.isValidAdmVersion("3.0.0.A000", InitialConfig.version)) {
                mFlagBindFirstDisk = "0";
            }
            // The uninitialized flag requires a slot-1 disk. When getInitialInfo found one, the
            // first entry of disk_list in reply order is marked checked and setup continues;
            // otherwise an alert names slot 1.
            if (InitialConfig.didinit.equalsIgnoreCase(mFlagBindFirstDisk)) {
                if (isFoundFirstBay) {
                    InitialConfig.disk_list.get(0).setChecked(true);
                    Intent intent = new Intent();
                    intent.setClass(context, InitialWaySelector.class);
                    context.startActivity(intent);
                } else {
                    AlertDialogManager alert = new AlertDialogManager(context);
                    alert.showAlertDialog(context, context.getString(R.string.CONFIRMATION), context.getString(R.string.INITIAL_CHECK_HDD_ERROR, "1"), null);
                }
            } else {
                // Both replaces remove every occurrence. Example: "AS-31X" becomes "31X" and
                // starts with 31, so the firmware check runs; "AS-1X" becomes "1X" and goes
                // straight to InitialWaySelector.
                String model = InitialConfig.model.replace("AS-", "").replace("AS", "");
                if (model.startsWith("5") || model.startsWith("6") || model.startsWith("7") || model.startsWith("31") || model.startsWith("32")) {
                    new TaskCheckFWliveStatus(context).execute();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(context, InitialWaySelector.class);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.activity_shift_left_hide, R.anim.activity_shift_left);
                }
            }
        }

    }

	/*
	 * Nested AsyncTasks that fetch the initial disk list and the initial SID from
	 * the device's CGI endpoints, and that parse the responses into disk items.
	 */

	class getInitialSID extends AsyncTask<String , String , String>
	{
		/**
		 * Holds the setup page URL with the http scheme already added by the constructor.
		 */
		String _url;
		AlertDialogManager dialogManager ;
		
		/**
		 * Stores the caller's dialog in the shared loading field at construction. onPreExecute may
		 * replace it, and the post step and later tasks dismiss whatever the field then holds.
		 */
		public getInitialSID(String url,ProgressDialog _loading)
		{
			_url = "http://"+url;
			loading = _loading ;
			dialogManager = new AlertDialogManager(context);
		}
		
		@Override
		protected String doInBackground(String... params) 
		{
			String _status = null;
			
			HttpGet get = new HttpGet(_url);
			get.setHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));
			get.setHeader("Connection" , "keep-alive");
			
            try 
            {
            	HttpParams httpParameters = new BasicHttpParams();
        		int timeoutConnection = 300000;
        		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        		int timeoutSocket = 300000;
        		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        		
        		HttpClient client = new DefaultHttpClient(httpParameters);
        		
            	HttpResponse response = client.execute(get);
                HttpEntity resEntity = response.getEntity ();
                
                String result = EntityUtils.toString(resEntity);
                
                String _language;
                
                if(result.contains("STATUS"))
                {
                	// Same offset scheme as TaskRenewInitialSID: 9 characters past the start of
                	// STATUS lands on the opening quote of a value written as STATUS = 'x';, and
                	// the text is then cut at the first ';'.
                	int startIndex = result.indexOf("STATUS") + 9;
                	_status = result.substring(startIndex).replace("'", "");
                	_status = _status.substring(0,_status.indexOf(";"));
                	_language = result.substring(result.indexOf("ACCEPTLANGUAGE") + 17);
                	setInitialLanguage(_language.substring(0,_language.indexOf(";")).replace("'", ""));
                }
                else if(result.contains("status"))
                {
                	int startIndex = result.indexOf("status") + 9;
                	_status = result.substring(startIndex).replace("'", "");
                	_status = _status.substring(0,_status.indexOf(";"));
                	_language = result.substring(result.indexOf("acceptLanguage") + 17);
                	setInitialLanguage(_language.substring(0,_language.indexOf(";")).replace("'", ""));
                }
                
                // This check runs after status parsing. A reply without both SID and INITED
                // overrides whatever status was read with OLD_DATA_EXISTED.
                if(result.contains("SID") && result.contains("INITED"))
                {
                	String _sid = result.substring(result.indexOf("SID") + 6 , result.indexOf("INITED")).replace("'", "");
                	setInitialSID(_sid.substring(0,_sid.lastIndexOf(";")));
                }
                else
                {
                	_status = "OLD_DATA_EXISTED";
                }
			}
            catch (ClientProtocolException e) 
            {
            	e.printStackTrace();
				_status = null;
			}
            catch (IOException e) 
            {
				e.printStackTrace();
				_status = null;
			}
			
			return _status;
		}
		
		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			
			// Show ProgressDialog.
			if(!InitialConfig.fw_downloaded)
			{
				// Before any firmware download a new LOADING dialog is always shown, even over the
				// caller's. After a download, the restarting text is shown only when no dialog is
				// already up.
				loading = ProgressDialog.show(context, 
						"", 
						context.getString(R.string.LOADING)
						);
			}
			else if(loading == null || (loading != null && !loading.isShowing()))
			{
				loading = ProgressDialog.show(context, 
						"", 
						context.getString(R.string.INITIALIZING_SYSTEM_RESTARTING)
						);
			}
		}
		
		/**
		 * Dispatches on the status text. null broadcasts retry. OLD_DATA_EXISTED opens ServerInfo
		 * for an automatic login. uninitialized broadcasts getDisksInfo and keeps the dialog.
		 * nosysimage and installing drive the firmware flow. slotempty and nosysdisk show fixed
		 * alerts, and any other text is shown as is.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Intent intent = new Intent("dialog_action");
			
			if(result == null)
			{
				intent.putExtra("action", "retry");
				context.sendBroadcast(intent);
			}
			else
			{
				if(result.equalsIgnoreCase("OLD_DATA_EXISTED"))
				{
					Intent intent_login = new Intent();
			        intent_login.setClass(context, ServerInfo.class);
			        Bundle bundle = new Bundle();
			        // The login defaults are HTTP only, with ports 8000 and 8001 and login_type 2,
			        // regardless of what InitialConfig holds beyond ip, port and name.
			        bundle.putString("loginType", BundleKey.loginType.AUTO.name());
			        bundle.putString("ip", InitialConfig.ip);
			        bundle.putString("port", InitialConfig.port);
			        bundle.putString("name", InitialConfig.server_name);
			        bundle.putString("showName", InitialConfig.ip);
			        bundle.putString("actionType", BundleKey.actionType.AUTO.name());
			        bundle.putString("httpsenabled", "no");
			        bundle.putString("httpenabled", "yes");
			        bundle.putString("httpport", "8000");
			        bundle.putString("httpsport", "8001");
			        bundle.putInt("login_type", 2);
			        intent_login.putExtras(bundle);
			        ((Activity)context).startActivity(intent_login);
			        
			        ((Activity)context).finish();
				}
				
				else if(result.equalsIgnoreCase("uninitialized"))
				{
					intent.putExtra("action", "getDisksInfo");
					context.sendBroadcast(intent);
					
				}
				else if(result.equalsIgnoreCase("nosysimage"))
				{
					if(loading != null && loading.isShowing())
					{
						// Cancel ProgressDialog.
						loading.dismiss();
					}
					// Trace of (fw_downloaded, fw_downloaded_second): (false, false) and (false,
					// true) both ask for a download, (true, false) asks once more and sets the
					// second flag, and (true, true) sends the broadcast without an action extra.
					if(!InitialConfig.fw_downloaded || !InitialConfig.fw_downloaded_second)
					{
						InitialConfig.fw_downloaded_second = true;
						intent.putExtra("action", "download_firmware");
					}
					context.sendBroadcast(intent);
				}
				else if(result.equalsIgnoreCase("installing"))
				{
					if(loading != null && loading.isShowing())
					{
						// Cancel ProgressDialog.
						loading.dismiss();
					}
					
					Intent _intent = new Intent("firmware_update");
					_intent.putExtra("action", "start_progress");
					context.sendBroadcast(_intent);
					
					// Uses mCurrentADMVersion, which stays 0 unless updateFirmWare ran on this
					// instance, so this path polls through the old progress API.
					queryFirmwareUpdateProgress();
				}
				else if(result.equalsIgnoreCase("slotempty"))
				{
					if(loading != null && loading.isShowing())
					{
						// Cancel ProgressDialog.
						loading.dismiss();
					}
					dialogManager.showSimpleAlertConfirmDialog(
							context, 
							context.getString(R.string.CONFIRMATION),
							context.getString(R.string.INITIAL_EMPTY_SLOT_ERROR)
							);
				}
				else if(result.equalsIgnoreCase("nosysdisk"))
				{
					if(loading != null && loading.isShowing())
					{
						// Cancel ProgressDialog.
						loading.dismiss();
					}
					dialogManager.showSimpleAlertConfirmDialog(
							context, 
							context.getString(R.string.CONFIRMATION),
							context.getString(R.string.INITIAL_ENSURE_SLOT_ONE_ERROR)
							);
				}
				else
				{
					if(loading != null && loading.isShowing())
					{
						// Cancel ProgressDialog.
						loading.dismiss();
					}
					dialogManager.showSimpleAlertConfirmDialog(
							context, 
							context.getString(R.string.CONFIRMATION),
							result
							);
				}
			}
		}
	}
	
	/**
	 * Requests list-disk with a 60 s timeout and rebuilds InitialConfig.disk_list, the default
	 * disk string, the count and the total capacity. It then either broadcasts refresh_disks or
	 * chains getInitialQueryInfo with whether a slot-1 disk was seen.
	 */
	public class getInitialInfo extends AsyncTask<String , String , String>
	{
		String sid;
		String url;
		boolean refresh = false;
		boolean getOk = true;
		Context mContext;
		
		public getInitialInfo(Context context, String sid, String _url, boolean _refresh)
		{
			this.sid = sid;
			this.url = _url;
			this.refresh = _refresh;
			this.mContext = context;
		}
		
		public getInitialInfo(String sid, String _url, boolean _refresh)
		{
			this.sid = sid;
			this.url = _url;
			this.refresh = _refresh;
			// Takes the outer context field at construction time, so a later initialSetting does
			// not change the context this task uses.
			this.mContext = context;
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			String uriAPI = url + "/initial/initial.cgi";
			Map<String, String> valueMap = new HashMap<String, String>();
			
			valueMap.put("act", "list-disk");
			valueMap.put("sid", sid);
			
			String result = (String) cgi_return_result(mContext, uriAPI, valueMap, getOk, 60000).get("result");
			if(result == null)
			{
				getOk = false;
			}
			else 
			{
				getOk = true;
			}
			
			return result;
		}
		
		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if(getOk)
			{
				try 
				{
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:" + jObject.getString("success"));

					if(jObject.getString("success").equalsIgnoreCase("true"))
					{
						try 
						{
							JSONArray jarray = jObject.getJSONArray("disks");
							
							boolean isFoundFirstBay = false;
							InitialConfig.disk_list = new ArrayList<Item_Disk>();
							// An empty disk array leaves disk_list empty and shows the empty-slot
							// alert; no query-info request follows.
							if(jarray.length() == 0)
							{
								if(loading != null && loading.isShowing())
								{
									loading.dismiss();
								}
								
								AlertDialogManager dialogManager = new AlertDialogManager(mContext);
								dialogManager.showAlertDialog(mContext, 
										mContext.getString(R.string.CONFIRMATION), 
										mContext.getString(R.string.INITIAL_EMPTY_SLOT_ERROR), 
										null);
							}
							else
							{
								long capacity = 0;
								String defaultDisks = "";
								for(int i = 0;i < jarray.length();i++)
								{
									JSONObject item = jarray.getJSONObject(i);
									
									Item_Disk disk_item = new Item_Disk();
									
									// isNull is true both for a missing slot key and for a JSON
									// null, so such disks fall back to their did as the slot
									// number.
									if(item.isNull("slot"))
									{
										disk_item.setSlot(String.valueOf(item.optInt("did")));
										if(item.getInt("did") == 1)
										{
											isFoundFirstBay = true;
										}
									}
									else
									{
										disk_item.setSlot(String.valueOf(item.optInt("slot")));
										if(item.getInt("slot") == 1)
										{
											isFoundFirstBay = true;
										}
									}
									disk_item.setDID(String.valueOf(item.getInt("did")));
									disk_item.setModel(String.valueOf(item.getString("model")));
									disk_item.setCapacity(tools.getUnitSize(item.getLong("capacity")));
									disk_item.setChecked(false);
									disk_item.setCapacityByte(String.valueOf(item.getLong("capacity")));
									
									InitialConfig.disk_list.add(disk_item);
									capacity += item.getLong("capacity");
									
									// Builds a comma-joined did list: dids 1, 2 and 4 give
									// "1,2,4". Count becomes "3", and capacity is the byte sum as
									// text.
									if(defaultDisks.equalsIgnoreCase(""))
									{
										defaultDisks = String.valueOf(item.getInt("did"));
									}
									else
									{
										defaultDisks = defaultDisks + "," + String.valueOf(item.getInt("did"));
									}
								}
								
								InitialConfig.setDisk(defaultDisks);
								InitialConfig.setDiskCount(String.valueOf(jarray.length()));
								InitialConfig.setDiskCapaccity(String.valueOf(capacity));
								
								// Refresh calls only announce the new list. First-time calls
								// continue into query-info, whose post step needs isFoundFirstBay.
								if(refresh)
								{
									Intent intent = new Intent("get_disks");
									intent.putExtra("action", "refresh_disks");
									
									mContext.sendBroadcast(intent);
								}
								else
								{
									new getInitialQueryInfo(sid, url , isFoundFirstBay).execute();
								}
							}	
						} 
						catch (Exception e) 
						{
							if(loading != null && loading.isShowing())
							{
								loading.dismiss();
							}
							e.printStackTrace();
						}
					}
					else
					{
						if(loading != null && loading.isShowing())
						{
							loading.dismiss();
						}
					}
					
				} 
				catch (JSONException e) 
				{
					if(loading != null && loading.isShowing())
					{
						loading.dismiss();
					}
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			}
			else
			{
				errorHandler(result);
			}
		}
	}
	
	/**
	 * Polls list-disk and decides in the background whether the disk set differs from
	 * InitialConfig.disk_list, then broadcasts polling_disks with that flag unless cancelled. The
	 * background step waits 3 s after each non-empty reply.
	 */
	public class TaskGetInitialDiskList extends AsyncTask<String , String , String>
	{
		String sid;
		String url;
		boolean getOk = true;
		boolean isListChanged = false;
		Context mContext;
		
		public TaskGetInitialDiskList(Context context , String sid, String _url)
		{
			this.sid = sid;
			this.url = _url;
			this.mContext = context;
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			String uriAPI = url + "/initial/initial.cgi";
			Map<String, String> valueMap = new HashMap<String, String>();
			
			valueMap.put("act", "list-disk");
			valueMap.put("sid", sid);
			
			String result = (String) cgi_return_result(mContext, uriAPI, valueMap, getOk).get("result");
			if(result == null)
			{
				getOk = false;
			}
			else 
			{
				getOk = true;
			}
			
			// Parsing, comparing and sleeping all happen on the background thread, so
			// onPostExecute only reports.
			handleResult(result);
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if (!isCancelled()) {
				Intent intent = new Intent("get_disks");
				intent.putExtra("action", "polling_disks");
				intent.putExtra("isListChanged", isListChanged);

				mContext.sendBroadcast(intent);
			}
		}
		
		private void handleResult(String result) {
			
			if (getOk) {
				try {
					JSONObject jObject = new JSONObject(result);
					String success = jObject.getString("success");
					if (success.equalsIgnoreCase("true")) {
						JSONArray jarray = jObject.getJSONArray("disks");
						long capacity = 0;
						ArrayList<Item_Disk> mList = new ArrayList<Item_Disk>();
						
						if (jarray.length() != 0) {
							for (int i = 0; i < jarray.length(); i++) {
								JSONObject item = jarray.getJSONObject(i);
								
								Item_Disk disk_item = new Item_Disk();
								
								if(item.isNull("slot"))
								{
									disk_item.setSlot(String.valueOf(item.optInt("did")));
									if(item.getInt("did") == 1)
									{
									}
								}
								else
								{
									disk_item.setSlot(String.valueOf(item.optInt("slot")));
									if(item.getInt("slot") == 1)
									{
									}
								}
								disk_item.setDID(String.valueOf(item.getInt("did")));
								disk_item.setModel(String.valueOf(item.getString("model")));
								disk_item.setCapacity(tools.getUnitSize(item.getLong("capacity")));
								disk_item.setChecked(false);
								disk_item.setCapacityByte(String.valueOf(item.getLong("capacity")));
								
								mList.add(disk_item);
								capacity += item.getLong("capacity");
							}
							
							// With no stored list, isListChanged stays false and nothing is
							// stored. An empty reply array also skips the compare and the sleep.
							if (InitialConfig.disk_list != null) {
								// Comparison is position by position on capacity bytes, did, model
								// and slot, ignoring case. A different length, or the same disks
								// in another order, counts as changed. Example: old [d1, d2] and
								// new [d1, d3] differ at index 1.
								if (mList.size() == InitialConfig.disk_list.size()) {
									for (int j = 0; j < InitialConfig.disk_list
											.size(); j++) {
										Item_Disk mDiskNew = mList.get(j);
										Item_Disk mDiskOld = InitialConfig.disk_list.get(j);
										boolean isSameObj = false;
										
										if (mDiskNew.getCapacityByte().equalsIgnoreCase(
												mDiskOld.getCapacityByte())
												&& mDiskNew.getDID()
												.equalsIgnoreCase(
														mDiskOld.getDID())
												&& mDiskNew.getModel()
												.equalsIgnoreCase(
														mDiskOld.getModel())
												&& mDiskNew.getSlot()
												.equalsIgnoreCase(
														mDiskOld.getSlot())) {
											
											isSameObj = true;
										}
										if (!isSameObj) {
											isListChanged = true;
											break;
										}
									}
								} else {
									isListChanged = true;
								}
							}
							
							// The stored list is cleared and refilled in place, so code that holds
							// the same list object sees the new disks.
							if (isListChanged) {
								InitialConfig.disk_list.clear();
								for (int k = 0; k < mList.size(); k++) {
									InitialConfig.disk_list.add(mList.get(k));
								}
							}
							// Delays the polling_disks broadcast by 3 s after each non-empty
							// reply. An interrupt, for example from cancel(true), ends the wait
							// early and is only logged.
							Thread.sleep(3000);
						}
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				} 
				catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Fetches AppCentral lists into the caller's itemList and binds them to the grid or the
	 * category list. It sends the action as given, adds category for list-all and the device
	 * language for list-category.
	 */
	class goGetAppAsyncTask extends AsyncTask<Void, Integer, String>{

		boolean getOk = false;

		String action;
		String keyword;
		String category;
		PullToRefreshGridView itemListView;
		ListView categoryListView;
		AppItemAdapter adapter;
		boolean forceMode;
		ArrayList<AppItem> itemList;
		MenuItem updateItem;


		/**
		 * forceMode comes from getAppAsyncTask's need_login flag; true forces a new adapter
		 * instead of notifying the current one.
		 */
		public goGetAppAsyncTask(String action, String keyword, String category, PullToRefreshGridView itemListView, ListView categoryListView, AppItemAdapter adapter, boolean forceMode, ArrayList<AppItem> itemList) {
			this.action = action;
			this.keyword = keyword;
			this.category = category;
			this.itemListView = itemListView;
			this.categoryListView = categoryListView;
			this.adapter = adapter;
			this.forceMode = forceMode;
			this.itemList = itemList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			Log.i(TAG, "goGetAppAsyncTask");
			String uriAPI = WebServer.getIpUrl()+"/portal/apis/appCentral/appcentral.cgi";

			Log.d(TAG, "uriAPI:"+uriAPI);

			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", this.action);
			valueMap.put("sid", User.sid);
			valueMap.put("keyword", this.keyword);

			if (this.action.equalsIgnoreCase("list-all")){
				valueMap.put("category", this.category);
			}

			if (this.action.equalsIgnoreCase("list-category")){
				setInitialLanguage( Locale.getDefault().toString().replace("_", "-") );
				valueMap.put("language", getInitialLanguage());
			}

			Map<String, Object> map = cgi_return_result(context, uriAPI, valueMap, getOk);
			String result = (String) map.get("result");
			if (result == null) {
				getOk = false;
			}else{
				getOk = true;
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:"+getOk);
			if (getOk){
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:"+jObject.getString("success"));
					String success = jObject.getString("success");

					if (itemListView != null){
						itemListView.onRefreshComplete();
					}

					if (success.equalsIgnoreCase("true")){
						// Clears the caller's list, which the current adapter also uses, before
						// refilling it; the parsed items replace the old ones in the same list
						// object.
						itemList.clear();
						// The test is on raw text; getInt then requires an "update" key, and text
						// that matches without the key goes to the JSONException handler, which
						// shows the exception message.
						if (result.contains("update")){
							Intent intent = new Intent("app_action");
							intent.putExtra("action", "update_count");
							intent.putExtra("mUpdates", jObject.getInt("update"));
							context.sendBroadcast(intent);
						}

						JSONArray items = jObject.getJSONArray("items");

						// An empty update list hides the update-all item, unbinds the grid,
						// broadcasts removeTask, shows the all-up-to-date dialog and returns
						// before any rebinding.
						if (action.equalsIgnoreCase("list-update")){
							if (items.length() == 0){
								Intent intent = new Intent("app_action");
								intent.putExtra("action", "updateAllItem_visibility");
								intent.putExtra("updateAllItem_visibility", false);
								context.sendBroadcast(intent);

								if (loading != null && loading.isShowing()) {
									loading.dismiss();
								}

								itemListView.getRefreshableView().setAdapter(null);

								Intent intent2 = new Intent("app_action");
								intent2.putExtra("action", "removeTask");
								context.sendBroadcast(intent2);

								AlertDialogManager dialogManager = new AlertDialogManager();
								dialogManager.showAlertDialog(context, context.getString(R.string.CONFIRMATION), context.getString(R.string.APP_ALL_UP_TO_DATE), null);

								return;
							}else{
								Intent intent = new Intent("app_action");
								intent.putExtra("action", "updateAllItem_visibility");
								intent.putExtra("updateAllItem_visibility", true);
								context.sendBroadcast(intent);
							}
						}

						for (int i = 0; i < items.length(); i++) {
							try {
								JSONObject item = (JSONObject) items.opt(i);
								AppItem app = new AppItem();
								// Category entries carry only id, icon and name. Other lists also
								// need package, version, status, progress and enabled, where
								// status and progress must be integer text; an entry that fails
								// shows a message and is skipped.
								if (!action.equalsIgnoreCase("list-category")){
									app.setPkg(item.getString("package"));
									app.setVersion(item.getString("version"));
									app.setStatus(Integer.parseInt(item.getString("status")));
									app.setProgress(Integer.parseInt(item.getString("progress")));
									app.setEnable(Boolean.parseBoolean(item.getString("enabled")));
								}

								app.setId(item.getString("id"));
								app.setIcon(item.getString("icon"));
								app.setName(item.getString("name"));

								if (action.equalsIgnoreCase("list-category")){
									// Only in category lists is this one fixed name replaced by
									// the other name written here, compared without regard to
									// case.
									if (app.getName().equalsIgnoreCase("VELVEZA Portal")){
										app.setName("HDMI Portal");
									}
								}
								itemList.add(app);
							} catch (Exception e) {
								tools.showInfo(e.getMessage(), false);
							}
						}

						if (loading != null && loading.isShowing()) {
							loading.dismiss();
						}
						itemListView.onRefreshComplete();

						// The first visible position is remembered before rebinding and restored
						// by setSelection at the end, keeping the scroll place across refreshes.
						int index = itemListView.getRefreshableView().getFirstVisiblePosition();
						// A grid that already shows items and no force flag only notifies the
						// adapter from getAppAdapter, which must be backed by itemList. Otherwise
						// a new adapter is built for the grid or the category list and recorded
						// with setAppAdapter.
						if (itemListView.getRefreshableView().getCount() > 0 && !forceMode){
							getAppAdapter().notifyDataSetChanged();
						}else{
							forceMode = false;

							if (!action.equalsIgnoreCase("list-category")){
								if (action.equalsIgnoreCase("list-installed")){
									// An empty installed list broadcasts installed_null and
									// returns without binding or restoring the position.
									if (itemList.size() == 0){
										Intent intent = new Intent("app_action");
										intent.putExtra("action", "installed_null");
										context.sendBroadcast(intent);
										return;
									}
									itemListView.setVisibility(View.VISIBLE);
									categoryListView.setVisibility(View.GONE);
									adapter = new AppItemAdapter(context, itemList, itemListView, null, action);
									itemListView.getRefreshableView().setAdapter(adapter);
								}else{
									itemListView.setVisibility(View.VISIBLE);
									categoryListView.setVisibility(View.GONE);
									adapter = new AppItemAdapter(context, itemList, itemListView, null, action);
									itemListView.getRefreshableView().setAdapter(adapter);
								}
							}else{
								itemListView.setVisibility(View.GONE);
								categoryListView.setVisibility(View.VISIBLE);
								adapter = new AppItemAdapter(context, itemList, null, categoryListView, action);
								categoryListView.setAdapter(adapter);

							}

							setAppAdapter(adapter);
						}
						itemListView.getRefreshableView().setSelection(index);
						// Non-category lists broadcast postRun with a 5000 ms delay value after
						// every successful load.
						if (!action.equalsIgnoreCase("list-category")){
							Intent intent = new Intent("app_action");
							intent.putExtra("action", "postRun");
							intent.putExtra("delayTime", 5000);
							context.sendBroadcast(intent);
						}
					}else{
						if (loading != null && loading.isShowing()) {
							loading.dismiss();
						}
						tools.showErrorMsgInfo(Define.actErrorType.get_apk_installed_list, jObject);
					}
				} catch (JSONException e) {
					if (loading != null && loading.isShowing()) {
						loading.dismiss();
					}
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			}
			else{
				errorHandler(result);
			}
		}//end of onPostExecute
	}//end of goGetAppAsyncTask

	/**
	 * Posts update-all with its own non-dismissable LOADING dialog. Success broadcasts refresh; a
	 * success:false reply only dismisses the dialog, with no message.
	 */
	class goUpdateAllAsyncTask extends AsyncTask<Void, Integer, String>{

		boolean getOk = false;

		@Override
		protected void onPreExecute() {
			loading = ProgressDialog.show(context, "", context.getString(R.string.LOADING), true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			Log.i(TAG, "goUpdateAllAsyncTask");
			String uriAPI = WebServer.getIpUrl()+"/portal/apis/appCentral/appcentral.cgi";
			Log.d(TAG, "uriAPI:"+uriAPI);

			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", "update-all");
			valueMap.put("sid", User.sid);

			Map<String, Object> map = cgi_return_result(context, uriAPI, valueMap, getOk);
			String result = (String) map.get("result");
			if (result == null){
				getOk = false;
			}else{
				getOk = true;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:"+getOk);
			if (getOk){
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:"+jObject.getString("success"));
					String success = jObject.getString("success");
					loading.dismiss();

					if (success.equalsIgnoreCase("true")){
						Intent intent = new Intent("app_action");
						intent.putExtra("action", "refresh");
						context.sendBroadcast(intent);
					}
				} catch (JSONException e) {
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			}else{
				errorHandler(result);
			}
		}
	}//end of goUpdateAllAsyncTask

	/**
	 * Checks the first page of running AppCentral sessions (page 1, limit 8, start 0). While any
	 * item is listed, it re-runs every 3 s; when the list is empty it dismisses the dialog and
	 * broadcasts postRun with a 0 delay.
	 */
	class appListSessionAsyncTask extends AsyncTask<String, String, String>{

		boolean getOk = false;

		@Override
		protected String doInBackground(String... params) {
			Log.i(TAG, "appListSessionAsyncTask");
			String uriAPI = WebServer.getIpUrl()+"/portal/apis/appCentral/appcentral.cgi";
			Log.d(TAG, "uriAPI:"+uriAPI);

			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", "list-session");
			valueMap.put("sid", User.sid);
			valueMap.put("page", "1");
			valueMap.put("limit", "8");
			valueMap.put("start", "0");
			Map<String, Object> map = cgi_return_result(context, uriAPI, valueMap, getOk);
			String result = String.valueOf(map.get("result"));

			try {
				JSONObject jObject = new JSONObject(result);
				JSONArray items = jObject.getJSONArray("items");
				// A reply that is not JSON or lacks items leaves getOk false, which is treated
				// like a busy list, so polling continues.
				if (items.length() > 0){
					getOk = false;
				}else{
					getOk = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!getOk){
				// sessions still running: poll again later
				Handler handler = new Handler();
				Runnable run = new Runnable() {
					public void run() {
						new appListSessionAsyncTask().execute();
					}
				};
				handler.postDelayed(run, 3000);
			}else{
				if (loading != null && loading.isShowing()) {
					loading.dismiss();
				}
				Intent intent = new Intent("app_action");
				intent.putExtra("action", "postRun");
				intent.putExtra("delayTime", 0);
				context.sendBroadcast(intent);
			}
		}

	}

	/**
	 * Enables or disables an app with an optional force flag. Success starts session polling.
	 * Failure returns the server error_code so the post step can ask for a forced retry, report a
	 * busy app, or show the error.
	 */
	class appSwitchAsyncTask extends AsyncTask<String, Integer, Integer>{

		boolean getOk = false;
		String name;
		JSONObject json;
		boolean forceMode = false;
		String items = "";
		boolean enable;

		public appSwitchAsyncTask(String name, boolean enable, boolean forceMode) {
			this.forceMode = forceMode;
			this.enable = enable;
			this.name = name;
		}

		@Override
		protected Integer doInBackground(String... params) {
			Log.i(TAG, "appSwitchAsyncTask");
			String uriAPI = WebServer.getIpUrl()+"/portal/apis/appCentral/appcentral.cgi";
			Log.d(TAG, "uriAPI:"+uriAPI);

			Map<String, String> valueMap = new HashMap<String, String>();
			if (enable){
				valueMap.put("act", "enable");
			}else{
				valueMap.put("act", "disable");
			}
			valueMap.put("name", name);
			valueMap.put("sid", User.sid);
			valueMap.put("force", ""+forceMode);
			Map<String, Object> map = cgi_return_result(context, uriAPI, valueMap, getOk);
			String result = String.valueOf(map.get("result"));

			try {
				json = new JSONObject(result);
				JSONArray jarray = null;
				// The items key is found in the raw text; the collected names become a numbered
				// block, so ["A", "B"] becomes "1. A\n2. B\n" for the dialog.
				if (result.contains("items")){
					jarray = json .getJSONArray("items");
				}

				if (!json.getBoolean("success")){
					getOk = false;
					if (jarray != null){
						for(int i =  0 ; i < jarray.length(); i++){
							items += (i+1) +". "+jarray.getString(i)+"\n";
						}

						Log.v(TAG, items);
					}
					// A failed reply without error_code throws here and returns null, which leads
					// to the generic error branch.
					return json.getInt("error_code");
				}else{
					getOk = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (getOk){
				new appListSessionAsyncTask().execute();
			}else{

				// 6009 after an enable and 6010 after a disable ask the user with the collected
				// item names. OK retries the same action with force true; Cancel broadcasts
				// postRun with 0 delay.
				if (result != null && result == 6009){
					new AlertDialog.Builder(context)
					.setIcon(R.drawable.type_warning)
					.setTitle(context.getString(R.string.CONFIRMATION))
					.setMessage(context.getString(R.string.ENABLE_APP_CONFIRM, name, "\n\n"+items+"\n"))
					.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							new appSwitchAsyncTask(name, true, true).execute();
						}
					})
					.setNegativeButton(context.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent("app_action");
							intent.putExtra("action", "postRun");
							intent.putExtra("delayTime", 0);
							context.sendBroadcast(intent);
						}
					})
					.show();

				}else if (result != null && result == 6010){
					new AlertDialog.Builder(context)
					.setIcon(R.drawable.type_warning)
					.setTitle(context.getString(R.string.CONFIRMATION))
					.setMessage(context.getString(R.string.DISABLE_APP_CONFIRM, name, "\n\n"+items+"\n"))
					.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							new appSwitchAsyncTask(name, false, true).execute();
						}
					})
					.setNegativeButton(context.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent("app_action");
							intent.putExtra("action", "postRun");
							intent.putExtra("delayTime", 0);
							context.sendBroadcast(intent);
						}
					})
					.show();
				}else if (result != null && result == 5023){
					if (loading != null && loading.isShowing()) {
						loading.dismiss();
					}
					new AlertDialog.Builder(context)
					.setIcon(R.drawable.type_warning)
					.setTitle(context.getString(R.string.CONFIRMATION))
					.setMessage(context.getString(R.string.APP_IS_BUSY))
					.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							loading.dismiss();
						}
					})
					.show();
				}else{
					if (loading != null && loading.isShowing()) {
						loading.dismiss();
					}
					Intent intent = new Intent("app_action");
					intent.putExtra("action", "postRun");
					intent.putExtra("delayTime", 0);
					context.sendBroadcast(intent);
					tools.showErrorMsgInfo(Define.actErrorType.app_control, json);
				}
			}
		}
	}


	/**
	 * InstallApp AsyncTask
	 */
	class goInstallAppAsyncTask extends AsyncTask<Void, Integer, String> {
		/**
		 * Sent as "true" or "false" text in the force field.
		 */
		boolean getOk = false;
		boolean force = false;
		/**
		 * Sent as change-settings only when neither null nor empty, which keeps the older
		 * constructors' requests unchanged.
		 */
		String mChangeSetting = "";
		String license, id;

		public goInstallAppAsyncTask(String id, String license) {
			this.id = id;
			this.license = license;
		}

		public goInstallAppAsyncTask(String id, String license, boolean force) {
			this.id = id;
			this.license = license;
			this.force = force;
		}

		public goInstallAppAsyncTask(String id, String license, boolean force, String changeSetting) {
			this.id = id;
			this.license = license;
			this.force = force;
			this.mChangeSetting = changeSetting;
		}

		@Override
		protected void onPreExecute() {
			loading = ProgressDialog.show(context, "", context.getString(R.string.LOADING), true);
			super.onPreExecute();
		}

		/**
		 * Every install request sends agreelicense and agreeinfo as true; the server's license
		 * list only comes back in a failure reply, which the post step turns into a confirmation
		 * broadcast.
		 */
		@Override
		protected String doInBackground(Void... arg0) {
			Log.i(TAG, "goInstallAppAsyncTask");

			String uriAPI = WebServer.getIpUrl() + "/portal/apis/appCentral/appcentral.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);

			Map<String, String> valueMap = new HashMap<>();
			valueMap.put("act", "install");
			valueMap.put("sid", User.sid);
			valueMap.put("id", id);
			valueMap.put("agreelicense", "true");
			valueMap.put("force", force + "");
			valueMap.put("agreeinfo", "true");
			if (mChangeSetting != null && !mChangeSetting.equalsIgnoreCase("")) {
				valueMap.put("change-settings", mChangeSetting);
			}
			license = "false";

			String result = null;
			Map<String, Object> mapResult = cgi_return_result(context, uriAPI, valueMap, getOk);
			result = (String) mapResult.get("result");
			if (result == null) {
				getOk = false;
			} else {
				getOk = true;
			}

			return result;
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
						// Success

						Intent intent = new Intent("app_action");
						intent.putExtra("action", "refresh");
						context.sendBroadcast(intent);
					} else {
						// Error
						loading.dismiss();
						// Failures are matched on the raw text in order: license terms, a
						// login-status message, then a beta-app confirmation. Any other failure
						// only dismisses the dialog. A reply whose license value is not an array
						// ends in the JSONException handler.
						if (result.contains("license")) {
							String jarray_items = "";
							JSONArray jarray = jObject.getJSONArray("license");
							if (jarray != null) {
								for (int i = 0; i < jarray.length(); i++) {
									JSONObject json = jarray.getJSONObject(i);
									// Each license entry becomes "n. name : license" on its own
									// line; two entries give "1. A : x\n2. B : y\n".
									jarray_items += (i + 1) + ". " + json.getString("name") + " : " + json.getString("license") + "\n";
								}
							}

							// Broadcast the license list so the user can accept it
							Intent intent = new Intent("app_action");
			    			intent.putExtra("action", "install");
			    			intent.putExtra("msg", jarray_items);
			    			intent.putExtra("id", id);
			    			context.sendBroadcast(intent);
						} else if (result.contains("Incorrect login status")) {
							// Asks the NAS for stored credentials and broadcasts them, so a
							// receiver can sign in again before the install is retried.
							getVelvezaId();
						} else if (result.contains("Need confirm to install beta app")) {
							// Broadcast a request to confirm installing a beta app
		    				Intent intent = new Intent("app_action");
		    				intent.putExtra("action", "beta_app_confirm");
		    				intent.putExtra("id", id);
		    				context.sendBroadcast(intent);
						}
					}
				} catch (JSONException e) {
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			} else {
				// Connect error
				errorHandler(result);
			}
		}
	}

	/**
	 * RemoveApp
	 */
	class goRemoveAppAsyncTask extends AsyncTask<Void, Integer, String> {
		/**
		 * Sends remove with the force flag as text. Success broadcasts refresh. Error 6010
		 * broadcasts a forced-removal confirmation that lists the dependent items; other failures
		 * only dismiss the dialog.
		 */
		boolean getOk = false;
		boolean forceMode = false;
		String name;

		public goRemoveAppAsyncTask(String name, boolean force) {
			this.name = name;
			this.forceMode = force;
		}

		@Override
		protected void onPreExecute() {
			loading = ProgressDialog.show(context, "", context.getString(R.string.LOADING), true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			Log.i(TAG, "goRemoveAppAsyncTask");

			String uriAPI = WebServer.getIpUrl() + "/portal/apis/appCentral/appcentral.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);

			Map<String, String> valueMap = new HashMap<>();
			valueMap.put("act", "remove");
			valueMap.put("sid", User.sid);
			valueMap.put("name", name);
			valueMap.put("force", forceMode + "");

			String result = null;
			Map<String, Object> mapResult = cgi_return_result(context, uriAPI, valueMap, getOk);
			result = (String) mapResult.get("result");
			if (result == null) {
				getOk = false;
			} else {
				getOk = true;
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:" + getOk);
			forceMode = false;

			if (getOk) {
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:" + jObject.getString("success"));
		            if (jObject.getString("success").equalsIgnoreCase("true")) {
						loading.dismiss();
						// Success

						Intent intent = new Intent("app_action");
						intent.putExtra("action", "refresh");
						context.sendBroadcast(intent);
					} else {
						// Error
						loading.dismiss();

						String jarray_items = "";
						// A failed reply without error_code throws here and shows the exception
						// message instead.
						if (jObject.getInt("error_code") == 6010) {
							JSONArray jarray = jObject.getJSONArray("items");
							if (jarray != null) {
								for (int i = 0; i < jarray.length(); i++) {
									jarray_items += (i + 1) + ". " + jarray.getString(i) + "\n";
								}
							}

							// Broadcast a request to confirm a forced removal
		    				Intent intent = new Intent("app_action");
		    				intent.putExtra("action", "remove");
		    				intent.putExtra("msg", context.getString(R.string.UNINSTAL_APP_CONFIRM, name, "\n\n" + jarray_items + "\n"));
		    				intent.putExtra("forceMode", true);
		    				intent.putExtra("name", name);
		    				context.sendBroadcast(intent);
						}
					}
				} catch (JSONException e) {
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			} else {
				// Connect error
				errorHandler(result);
			}
		}
	}

    /**
     * Forced removal that also sends the caller's settings choice as remove-settings-obj. Success
     * broadcasts refresh; a success:false reply goes to errorHandler with the raw reply text as
     * the message.
     */
    private class TaskRemoveApp extends AbstractAsyncTask<Void, Void, String> {
        private boolean getOk;
        private String mPackage;
        private String mRemoveSettings;

        public TaskRemoveApp(String name, String settings) {
            mPackage = name;
            mRemoveSettings = settings;
        }

        @Override
        protected String doInBackground(Void... params) {
            String uriAPI = WebServer.getIpUrl() + "/portal/apis/appCentral/appcentral.cgi";
            Log.d(TAG, "uriAPI:" + uriAPI);

            Map<String, String> valueMap = new HashMap<>();
            valueMap.put("act", "remove");
            valueMap.put("sid", User.sid);
            valueMap.put("name", mPackage);
            valueMap.put("force", "true");
            valueMap.put("remove-settings-obj", mRemoveSettings);

            // String.valueOf turns a failed call into "null", which fails JSON parsing and shows
            // the parse message instead of the timeout text.
            return String.valueOf(cgi_return_result(context, uriAPI, valueMap, getOk).get("result"));
        }

        @Override
        protected void onPostExecute(String result) {

            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }

            if (result != null) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    Log.i(TAG, "success:" + jObject.getString("success"));
                    if (jObject.getString("success").equalsIgnoreCase("true")) {
                        loading.dismiss();
                        // Success

                        Intent intent = new Intent("app_action");
                        intent.putExtra("action", "refresh");
                        context.sendBroadcast(intent);
                    } else {
                        // Error
                        errorHandler(result);
                    }
                } catch (JSONException e) {
                    tools.showInfo(e.getMessage(), false);
                    e.printStackTrace();
                }
            }
        }
    }

	/**
	 * 取得process list
	 */
	protected class getProcessAsyncTask extends AsyncTask<Void, Integer, String> {

		/**
		 * Lists processes into the ListView in target_view and reports failures through tools.
		 */
		protected boolean getOk = false;
		Map<String, String> valueMap;

		public getProcessAsyncTask(Map<String, String> valueMap) {
			this.valueMap = valueMap;
		}

		@Override
		protected String doInBackground(Void... arg0) {
			Log.i(TAG, "getProcessAsyncTask");

			String uriAPI = WebServer.getIpUrl() + "/portal/apis/activityMonitor/process.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);

			// The request always lists processes sorted by cpu, with User.sid.
			Map<String, String> valueMap = new HashMap<>();
			valueMap.put("act", Define.actType.list.name());
			valueMap.put("sort", "cpu");
			valueMap.put("ascend", "0"); // 0-->descend; 1-->ascend
			valueMap.put("sid", User.sid);

			String result = null;
			Map<String, Object> mapResult = cgi_return_result(context, uriAPI, valueMap, getOk);
			result = (String) mapResult.get("result");
			if (result == null) {
				getOk = false;
			} else {
				getOk = true;
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:" + getOk);
				if (getOk) {

					try {
						JSONObject jObject = new JSONObject(result);

			            Log.i(TAG, "success:" + jObject.getString("success"));
			            if (jObject.getString("success").equalsIgnoreCase("true")) {
							ArrayList<ProcessItem> itemList = new ArrayList<>();
							ProcessItem _processitem = null;
			            	JSONObject _item;
			            	JSONArray items = jObject.getJSONArray("datas");
							// Each entry of datas becomes a ProcessItem, with the cpu value stored
							// as its process text; a malformed entry shows a message and is
							// skipped.
							for (int i = 0; i<items.length(); i++) {
								try{
									_item = (JSONObject) items.opt(i);
									_processitem = new ProcessItem();

									_processitem.setPid(_item.getString("pid"));
									_processitem.setName(_item.getString("name"));
									_processitem.setProcess(_item.getString("cpu"));
									_processitem.setMemory(_item.getString("memory"));
									_processitem.setState(_item.getInt("state"));

									Log.i(TAG, "process:" + _processitem.getProcess());
									itemList.add(_processitem);
								} catch(Exception e) {
									tools.showInfo(e.getMessage(), false);
								}
							}

							// add into listview
							ProcessItemAdapter adapter = new ProcessItemAdapter(context, itemList);
							((ListView) target_view).setAdapter(adapter);

							if (loading != null && loading.isShowing())
								loading.dismiss();
							} else {
								if (loading != null && loading.isShowing()) {
									loading.dismiss();
								}

								// get process list error
								tools.showErrorMsgInfo(Define.actErrorType.get_process_list, jObject);
							}
					} catch (JSONException e) {
						if (loading != null && loading.isShowing())
							loading.dismiss();

						tools.showInfo(e.getMessage(), false);
						e.printStackTrace();
					}
				} else {
					// Connect error
					errorHandler(result);
				}

		}
	}

	/**
	 * 取得privilegeAppItem / privilegeUserItems
	 */
	class getPrivilegeAsyncTask extends AsyncTask<String, Integer, String> {
		/**
		 * The caller's form, whose act value picks the reply shape: get-all-apps yields app items
		 * with grants, any other act yields user items. act must be present, or every item fails
		 * with a message.
		 */
		Map<String, String> valueMap;
		protected boolean getOk = false;

		public getPrivilegeAsyncTask(Map<String, String> valueMap) {
			this.valueMap = valueMap;
		}

		@Override
		protected String doInBackground(String... arg0) {
			Log.i(TAG, "getPrivilegeAsyncTask");

			String uriAPI = WebServer.getIpUrl() + "/portal/apis/appCentral/privilege.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);

			String result = null;
			Map<String, Object> mapResult = cgi_return_result(context, uriAPI, valueMap, getOk);
			result = (String) mapResult.get("result");
			if (result == null) {
				getOk = false;
			} else {
				getOk = true;
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:" + getOk);
			if (getOk) {

				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:" + jObject.getString("success"));
					if (jObject.getString("success").equalsIgnoreCase("true")) {
						ArrayList<PrivilegeAppItem> itemList_PrivilegeAppItem = new ArrayList<>();
						ArrayList<PrivilegeUserItem> itemList_PrivilegeUserItem = new ArrayList<>();
						PrivilegeAppItem _privilegeappitem = null;
						PrivilegeUserItem _privilegeuseritem = null;
						JSONObject _item;
						// The adapter is rebuilt and set after each parsed item, so the list view
						// ends bound to the full list once the loop finishes.
						JSONArray items = jObject.getJSONArray("items");
						for (int i = 0; i<items.length(); i++) {
							try{
								_item = (JSONObject) items.opt(i);
								if (valueMap.get("act").equalsIgnoreCase("get-all-apps")) {
									/* Merge ldap-user-grant & user-grant */
									JSONArray aryLdap = _item.optJSONArray("ldap-user-grant");
									String ldapUsers = "";
									if (aryLdap != null)
									{
										JSONObject ldapObj = aryLdap.optJSONObject(0);
										if (ldapObj != null)
										{
											JSONArray ary = ldapObj.optJSONArray("users");
											if (ary != null)
											{
												for (int j = 0; j < ary.length(); j++)
												{
													ldapUsers = ldapUsers + (ldapUsers.equalsIgnoreCase("") ? "" : ",") + ary.optString(j);
												}
											}
										}
									}
									String grantUsers = _item.optString("user-grant");
									if (!ldapUsers.equalsIgnoreCase(""))
									{
										grantUsers = grantUsers + (grantUsers.equalsIgnoreCase("") ? "" : ",") + ldapUsers;
									}

									_privilegeappitem = new PrivilegeAppItem();

									_privilegeappitem.setTag(_item.getString("tag"));
									_privilegeappitem.setName(_item.getString("name"));
									_privilegeappitem.setStatus(_item.getString("status"));
									_privilegeappitem.setUserGrant(grantUsers);

									itemList_PrivilegeAppItem.add(_privilegeappitem);

									// add into listview
									PrivilegeAppItemAdapter adapter = new PrivilegeAppItemAdapter(context, itemList_PrivilegeAppItem);
									((ListView) target_view).setAdapter(adapter);
								} else {

										JSONObject ldapObj = _item.optJSONObject("ldap");
										_privilegeuseritem = new PrivilegeUserItem();
										// The LDAP id is set only when the item has an ldap
										// object; otherwise the item keeps its default.
										if (ldapObj != null) _privilegeuseritem.setLdapID(ldapObj.optString("id"));
										_privilegeuseritem.setUser(_item.getString("user"));
										_privilegeuseritem.setAppGrant(_item.getString("app-grant"));
										itemList_PrivilegeUserItem.add(_privilegeuseritem);

										// add into listview
										PrivilegeUserItemAdapter adapter = new PrivilegeUserItemAdapter(context, itemList_PrivilegeUserItem);
										((ListView) target_view).setAdapter(adapter);
								}


							} catch(Exception e) {
								tools.showInfo(e.getMessage(), false);
							}
						}

						if (loading != null && loading.isShowing())
							loading.dismiss();
					} else {
						if (loading != null && loading.isShowing()) {
							loading.dismiss();
						}

						// get privilege list error
						tools.showErrorMsgInfo(Define.actErrorType.privilege_list, jObject);
					}
				} catch (JSONException e) {
					if (loading != null && loading.isShowing())
						loading.dismiss();

					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			} else {
				// Connect error
				errorHandler(result);
			}
		}
	}

	/**
	 * Lists groups into the ListView in target_view. It also rebuilds global.exitsGroupNameList
	 * from the returned names, so the list keeps its previous content whenever a load fails before
	 * parsing.
	 */
	class getGroupAsyncTask extends AsyncTask<String, Integer, String> {
		Map<String, String> valueMap;
		protected boolean getOk = false;

		public getGroupAsyncTask(Map<String, String> valueMap) {
			this.valueMap = valueMap;
		}

		@Override
		protected String doInBackground(String... arg0) {
			Log.i(TAG, "getGroupAsyncTask");

			String uriAPI = WebServer.getIpUrl() + "/portal/apis/accessControl/group.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);

			String result = null;
			Map<String, Object> mapResult = cgi_return_result(context, uriAPI, valueMap, getOk);
			result = (String) mapResult.get("result");
			if (result == null) {
				getOk = false;
			} else {
				getOk = true;
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:" + getOk);
			if (getOk) {

				try {
					JSONObject jObject = new JSONObject(result);
						Log.i(TAG, "success:" + jObject.getString("success"));
		            if (jObject.getString("success").equalsIgnoreCase("true")) {
							ArrayList<GroupItem> itemList = new ArrayList<>();
							GroupItem _groupitem = null;
			            	JSONObject _item;
			            	JSONArray items = jObject.getJSONArray("datas");
			            	// Cleared only after a successful reply, so the names always match the
			            	// last successful load.
			            	global.exitsGroupNameList.clear();
							for (int i = 0; i<items.length(); i++) {
								try{
									_item = (JSONObject) items.opt(i);
									_groupitem = new GroupItem();

									_groupitem.setGid(_item.getString("gid"));
									_groupitem.setName(_item.getString("name"));
									_groupitem.setDescription(_item.getString("description"));

									global.exitsGroupNameList.add(_groupitem.getName());
									itemList.add(_groupitem);
								} catch(Exception e) {
									tools.showInfo(e.getMessage(), false);
								}
							}

							// add into listview
							GroupItemAdapter adapter = new GroupItemAdapter(context, itemList);
							((ListView) target_view).setAdapter(adapter);

							if (loading != null && loading.isShowing())
								loading.dismiss();
						} else {
							if (loading != null && loading.isShowing()) {
								loading.dismiss();
							}

							// get group list error
							tools.showErrorMsgInfo(Define.actErrorType.group_list, jObject);
						}
				} catch (JSONException e) {
					if (loading != null && loading.isShowing())
						loading.dismiss();

					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}

			} else {
				// Connect error
				errorHandler(result);
			}
		}
	}


	/**
	 * get User AsyncTask
	 */
	class getUserAsyncTask extends AsyncTask<String, Integer, String>{
		/**
		 * Lists users into the ListView in target_view and rebuilds global.exitsNameList from the
		 * returned names.
		 */
		Map<String, String> valueMap;
		protected boolean getOk = false;
		
		public getUserAsyncTask(Map<String, String> valueMap){
			this.valueMap = valueMap;			
		}

		@Override
		protected String doInBackground(String... params) {			
			Log.i(TAG, "getUserAsyncTask");
			String uriAPI;
			uriAPI = WebServer.getIpUrl() + "/portal/apis/accessControl/user.cgi";
			Log.d(TAG,"uriAPI:" + uriAPI);		         
	        String result = (String) cgi_return_result(context,uriAPI,valueMap,getOk).get("result");
	        
	        if( result == null){
				getOk = false;
			}else{
				getOk = true;
			}
			return result;
		}
		
	    protected void onPostExecute(String result) {	    	
	    	Log.i(TAG,"getOk:" + getOk);
	    	if(getOk){
	    		try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG,"success:" + jObject.getString("success"));
					if(jObject.getString("success").equalsIgnoreCase("true")) {
						ArrayList<UserItem> itemList = new ArrayList<UserItem>();
						JSONArray items = jObject.getJSONArray("datas");
						// Cleared only after a successful reply; an entry that fails to parse is
						// left out of both lists.
						global.exitsNameList.clear();
						for( int i = 0 ; i < items.length() ; i++ ){
							try {
								JSONObject item = (JSONObject) items.opt(i);	
								UserItem user = new UserItem();
								user.setUid(item.getString("uid"));
								user.setGid(item.getString("primary_gid"));
								user.setName(item.getString("name"));
								user.setGroup(item.getString("group"));
								user.setDescription(item.getString("description"));
								user.setStatus(item.getString("status"));
								user.setEmail(item.getString("email"));
								
								global.exitsNameList.add(user.getName());
								itemList.add(user);
							}catch (Exception e) {
								tools.showInfo(e.getMessage(), false);
							}
						}
						UserItemAdapter adapter = new UserItemAdapter(context, itemList);
						((ListView)target_view).setAdapter(adapter);
						if(loading != null){
							if(loading.isShowing()){
								loading.dismiss();
							}
						}		
						
					}else{	
						if(loading != null){
							if(loading.isShowing()){
								loading.dismiss();
							}
						}														
						tools.showErrorMsgInfo(Define.actErrorType.user_list,jObject);
					}
				} catch (JSONException e) {
					if(loading != null){
						if(loading.isShowing()){
							loading.dismiss();
						}
					}					
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}  			    		
	    	}else{
	    		errorHandler(result);
	    	}
	    }
	}


	/**
	 * Posts the caller's stop form to the cloud backup CGI. On success it reloads the job list
	 * through getCloud with the same view and dialog; a failure reply dismisses the dialog and
	 * shows the error.
	 */
	private class stopCloudAsyncTask extends AsyncTask<String, Integer, String> {
	    Map<String, String> valueMap;
	    protected boolean getOk = false;
	    
	    stopCloudAsyncTask(Map<String, String> valueMap){
	        this.valueMap = valueMap;
	    }
	    @Override
	    protected String doInBackground(String... params) {            
	        Log.i(TAG, "stopAsyncTask");
	        String uriAPI;
	        uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/amzs3.cgi";
	        Log.d(TAG,"uriAPI:" + uriAPI);                     
	        String result = (String) cgi_return_result(context,uriAPI,valueMap,getOk).get("result");
	        
	        if( result == null){
	            getOk = false;
	        }else{
	            getOk = true;
	        }
	        return result;
	    }

	    protected void onPostExecute(String result) {           
	        Log.i(TAG,"getOk:" + getOk);
	        if(getOk){  
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG,"success:" + jObject.getString("success"));
					if(jObject.getString("success").equalsIgnoreCase("true")) {
						//after "stop_amzs3",we have to "Refresh" it.
						Map<String, String> valueMap = new HashMap<String, String>();
				        valueMap.put("act", Define.actType.get_list.name());
				        valueMap.put("sid", User.sid);
				        // Passes the current dialog on, so it stays up until getCloudAsyncTask
				        // finishes the reload.
				        getCloud(context,target_view,valueMap,loading);
					}else{
						if(loading != null){
							if(loading.isShowing()){
								loading.dismiss();
							}
						}
						tools.showErrorMsgInfo(Define.actErrorType.stop_amzs3,jObject);
						
					}
				} catch (JSONException e) {
					if(loading != null){
						if(loading.isShowing()){
							loading.dismiss();
						}
					}
					Log.e(TAG,e.getMessage() != null ? e.getMessage() : e.toString());
					
				}                       
	        }else{
	            errorHandler(result);
	        }
	    }
	}

	/**
	 * Same flow as stopCloudAsyncTask for starting a job, reporting failures with the exe_amzs3
	 * error type.
	 */
	private class runCloudAsyncTask extends AsyncTask<String, Integer, String> {
	    Map<String, String> valueMap;
	    protected boolean getOk = false;
	    
	    runCloudAsyncTask(Map<String, String> valueMap){
	        this.valueMap = valueMap;
	    }
	    @Override
	    protected String doInBackground(String... params) {            
	        Log.i(TAG, "runAsyncTask");
	        String uriAPI;
	        uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/amzs3.cgi";
	        Log.d(TAG,"uriAPI:" + uriAPI);                     
	        String result = (String) cgi_return_result(context,uriAPI,valueMap,getOk).get("result");
	        
	        if( result == null){
	            getOk = false;
	        }else{
	            getOk = true;
	        }
	        return result;
	    }

	    protected void onPostExecute(String result) {
	        Log.i(TAG,"getOk:" + getOk);
	        if(getOk){
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG,"success:" + jObject.getString("success"));
					if(jObject.getString("success").equalsIgnoreCase("true")) {
						Map<String, String> valueMap = new HashMap<String, String>();
				        valueMap.put("act", Define.actType.get_list.name());
				        valueMap.put("sid", User.sid);
				        getCloud(context,target_view,valueMap,loading);
					}else{
						if(loading != null){
							if(loading.isShowing()){
								loading.dismiss();
							}
						}
						tools.showErrorMsgInfo(Define.actErrorType.exe_amzs3,jObject);
					}
				} catch (JSONException e) {
					if(loading != null){
						if(loading.isShowing()){
							loading.dismiss();
						}
					}
					Log.e(TAG,e.getMessage() != null ? e.getMessage() : e.toString());
				}                   
	        }else{
	        	errorHandler(result);
	        }
	    }
	}

	//-------------   Cloud Backup   ----------------------------		
	private class getCloudAsyncTask extends AsyncTask<Void, JSONObject, ArrayList<CloudBackupItem>>{
		/**
		 * Returns the parsed job list, or null on any failure. A success:false reply is first
		 * shown through onProgressUpdate on the UI thread, and the null then adds the timeout text
		 * in onPostExecute.
		 */
		Map<String, String> valueMap;
		protected boolean getOk = false;
		
		getCloudAsyncTask(Map<String, String> valueMap){
			this.valueMap = valueMap;			
		}

		@Override
		protected ArrayList<CloudBackupItem> doInBackground(Void... params) {			
			Log.i(TAG, "getCloudAsyncTask");
			String uriAPI;
				uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/amzs3.cgi";
				Log.d(TAG,"uriAPI:" + uriAPI);		         
		        String result = (String) cgi_return_result(context,uriAPI,valueMap,getOk).get("result");
		        
		        if( result != null){
					try {
						JSONObject jObject = new JSONObject(result); 
						Log.i(TAG,"success:" + jObject.getString("success"));
						if(jObject.getString("success").equalsIgnoreCase("true")) {
							ArrayList<CloudBackupItem> itemList = new ArrayList<CloudBackupItem>();
							JSONArray items = jObject.getJSONArray("data");
							
							for( int i = 0 ; i < items.length() ; i++ ){
								try {
									JSONObject item = (JSONObject) items.opt(i);
									CloudBackupItem backup = new CloudBackupItem();
									backup.setPid(item.getString("pid"));
									backup.setJobName(item.getString("name"));
									// These reply keys contain spaces and must be matched exactly;
									// an item missing any of them is logged and skipped.
									backup.setLastBackupTime(item.getString("last date"));
									backup.setSecLastBackupTime(item.getString("last_date_in_second"));
									backup.setNextBackupTime(item.getString("next date"));
									backup.setSecNextBackupTime(item.getString("next_date_in_second"));
									backup.setStatus(item.getString("status"));
									
									// percent is read only when the item's JSON text contains
									// "percent".
									if(item.toString().contains("percent")){
										backup.setPercent(item.getString("percent"));
									}									
									itemList.add(backup);
								}catch (Exception e) {
									Log.e(TAG,e.getMessage() != null ? e.getMessage() : e.toString());
								}
							}
							return itemList;
							
						}else{	
							publishProgress(jObject);
						}
					} catch (JSONException e) {
						Log.e(TAG, e.getMessage() != null ? e.getMessage() : e.toString());
					}  			    		
		        }else{	        	
		        	return null;
		        }
	        return null;	        
		}			
		
		@Override
		protected void onProgressUpdate(JSONObject... values) {
			tools.showErrorMsgInfo(Define.actErrorType.get_cloud_list,values[0]);
		}
		
	    protected void onPostExecute(ArrayList<CloudBackupItem> itemList) {		    	
			if(loading != null){
				if(loading.isShowing()){
					loading.dismiss();
				}
			}	    
			
			// The adapter is created once per instance; later loads only replace its items, so it
			// stays bound to the first list view it was set on.
			if( itemList != null ){							
				((PullToRefreshListView)target_view).onRefreshComplete();         
				if(mCloudBackupAdapter == null) {
					mCloudBackupAdapter = new CloudBackupItemAdapter(context, itemList);				
					((PullToRefreshListView)target_view).setAdapter(mCloudBackupAdapter);
				} else {				
					mCloudBackupAdapter.setItems(itemList);
				}			        

			}else{
				errorHandler(null);
			}		    	
	    }
	}


	
	/**
	 * check Cloud task AsyncTask
	 */
	private class checkCloudAsyncTask extends AsyncTask<Void, JSONObject, String>{
		/**
		 * Checks the cloud service with the caller's form. It returns "true" on success, which
		 * triggers a list reload, and the raw reply text otherwise. A success:false reply shows
		 * its error through onProgressUpdate and then ends with nothing more.
		 */
		Map<String, String> valueMap;
		protected boolean getOk = false;
		
		checkCloudAsyncTask(Map<String, String> valueMap){
			this.valueMap = valueMap;			
		}

		@Override
		protected String doInBackground(Void... params) {			
			Log.i(TAG, "checkCloudAsyncTask");
			String uriAPI;
			uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/amzs3.cgi";
			Log.d(TAG,"uriAPI:" + uriAPI);		         
	        String result = (String) cgi_return_result(context,uriAPI,valueMap,getOk).get("result");
	        
	        if( result != null){
				try {
					JSONObject jObject = new JSONObject(result); 
					Log.i(TAG,"success:" + jObject.getString("success"));
					if(jObject.getString("success").equalsIgnoreCase("true")) {
						return jObject.getString("success");
						
					}else{	
						publishProgress(jObject);
					}
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage() != null ? e.getMessage() : e.toString());
				}  			    		
	        }else{
	        	return result;
	        }
	        return result;	        
		}			
		
		@Override
		protected void onProgressUpdate(JSONObject... values) {
			tools.showErrorMsgInfo(Define.actErrorType.get_cloud_list,values[0]);
		}
		
	    protected void onPostExecute(String result) {		    	
			if(loading != null){
				if(loading.isShowing()){
					loading.dismiss();
				}
			}
			
			// A null result means no reply at all and shows the timeout text; non-JSON text is
			// neither null nor "true", so it only dismisses the dialog.
			if( result == null ){							
				errorHandler(null);
			}else if(result.equalsIgnoreCase("true")){
				Map<String, String> valueMap = new HashMap<String, String>();
		        valueMap.put("act", Define.actType.get_list.name());
		        valueMap.put("sid", User.sid);
		        getCloud(context,target_view,valueMap,loading);
			}
	    }
	}

	//-------------   InternalBackup   ----------------------------	
	
	/**
	 * Stop InternalBackup AsyncTask
	 */
	private class TaskStopInternalBackup extends AsyncTask<String, Integer, String>{
		/**
		 * Posts the caller's stop form for an internal backup. Success forces a fresh list through
		 * getInternal, cancelling a running fetch. A success:false reply only dismisses the dialog
		 * without a message, and no reply shows the timeout text.
		 */
		Map<String, String> valueMap;
		protected boolean getOk = false;
		
		TaskStopInternalBackup(Map<String, String> valueMap){
			this.valueMap = valueMap;			
		}

		@Override
		protected String doInBackground(String... params) {			
			Log.i(TAG, "stopAsyncTask");
			String uriAPI;
			uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/internalbackup.cgi";
			Log.d(TAG,"uriAPI:" + uriAPI);		         
	        return (String) cgi_return_result(context,uriAPI,valueMap,getOk).get("result");
	        
		}
		
	    protected void onPostExecute(String result) {			    
			if(result != null){
				try {					
					JSONObject jObject = new JSONObject(result);					
					Log.i(TAG,"success:" + jObject.getString("success"));
					if(jObject.getString("success").equalsIgnoreCase("true")) {
						Map<String, String> valueMap = new HashMap<String, String>();
				        valueMap.put("act", Define.actType.list.name());
				        valueMap.put("sid", User.sid);
				        getInternal(context,target_view,valueMap,loading,false);
						
					}else{
						if(loading != null){
							if(loading.isShowing()){
								loading.dismiss();
							}
						}
					}
				} catch (JSONException e) {
					if(loading != null){
						if(loading.isShowing()){
							loading.dismiss();
						}
					}
					Log.e(TAG, e.getMessage() != null ? e.getMessage() : e.toString());
				}  
	    		
	    	}else{
	    		errorHandler(null);
	    	}
	    }
	}
	
	/**
	 * Start InternalBackup AsyncTask
	 */
	private class TaskStartInternalBackup extends AsyncTask<String, Integer, String>{
		/**
		 * Same flow as TaskStopInternalBackup for starting a job.
		 */
		Map<String, String> valueMap;
		protected boolean getOk = false;
		
		TaskStartInternalBackup(Map<String, String> valueMap){
			this.valueMap = valueMap;			
		}

		@Override
		protected String doInBackground(String... params) {			
			Log.i(TAG, "runAsyncTask");
			String uriAPI;
			uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/internalbackup.cgi";
			Log.d(TAG,"uriAPI:" + uriAPI);		         
	        return (String) cgi_return_result(context,uriAPI,valueMap,getOk).get("result");
	        
		}
		
	    protected void onPostExecute(String result) {
			if(result != null){
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG,"success:" + jObject.getString("success"));
					if(jObject.getString("success").equalsIgnoreCase("true")) {
						Map<String, String> valueMap = new HashMap<String, String>();
				        valueMap.put("act", Define.actType.list.name());
				        valueMap.put("sid", User.sid);
				        getInternal(context,target_view,valueMap,loading,false);
						
					}else{
						if(loading != null){
							if(loading.isShowing()){
								loading.dismiss();
							}
						}
					}
				} catch (JSONException e) {
					if(loading != null){
						if(loading.isShowing()){
							loading.dismiss();
						}
					}
					Log.e(TAG,e.getMessage() != null ? e.getMessage() : e.toString());
					
				} 

	    		
	    	}else{
	    		errorHandler(null);
	    	}
	    }
	}
	
	//-------------   External Backup   ----------------------------
	/**
	 * Stop ExternalBackup AsyncTask
	 */
	private class stopExternalAsyncTask extends AsyncTask<String, Integer, String>{
		/**
		 * Posts the caller's stop form for an external backup. Success forces a fresh task list
		 * through getExternal; a failure reply shows the error with the stop_extbk_task type.
		 */
		Map<String, String> valueMap;
		protected boolean getOk = false;
		
		stopExternalAsyncTask(Map<String, String> valueMap){
			this.valueMap = valueMap;			
		}

		@Override
		protected String doInBackground(String... params) {			
			Log.i(TAG, "stopAsyncTask");
			String uriAPI;
			uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/extbackup.cgi";
			Log.d(TAG,"uriAPI:" + uriAPI);		         
	        String result = (String) cgi_return_result(context,uriAPI,valueMap,getOk).get("result");
	        
	        if( result == null){
				getOk = false;
			}else{
				getOk = true;
			}
			return result;
		}
		
	    protected void onPostExecute(String result) {
	    	Log.i(TAG,"getOk:" + getOk);
	    	if(getOk){
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG,"success:" + jObject.getString("success"));
					if(jObject.getString("success").equalsIgnoreCase("true")) {
						Map<String, String> valueMap = new HashMap<String, String>();
				        valueMap.put("act", Define.actType.get_extbk_task_list.name());
				        valueMap.put("sid", User.sid);
				        getExternal(context,target_view,valueMap,loading,false);
						
					}else{
						if(loading != null){
							if(loading.isShowing()){
								loading.dismiss();
							}
						}
						tools.showErrorMsgInfo(Define.actErrorType.stop_extbk_task,jObject);
						
					}
				} catch (JSONException e) {
					if(loading != null){
						if(loading.isShowing()){
							loading.dismiss();
						}
					}
					Log.e(TAG, e.getMessage() != null ? e.getMessage() : e.toString());
				}  
	    		
	    	}else{
	    		errorHandler(result);
	    	}
	    }
	}
	
	/**
	 * Run ExternalBackup task AsyncTask
	 */
	private class runExternalAsyncTask extends AsyncTask<String, Integer, String>{
		/**
		 * Same flow as stopExternalAsyncTask for starting a job, reporting with the
		 * executing_extbk_task type.
		 */
		Map<String, String> valueMap;
		protected boolean getOk = false;
		
		runExternalAsyncTask(Map<String, String> valueMap){
			this.valueMap = valueMap;			
		}

		@Override
		protected String doInBackground(String... params) {			
			Log.i(TAG, "runAsyncTask");
			String uriAPI;
			uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/extbackup.cgi";
			Log.d(TAG,"uriAPI:" + uriAPI);		         
	        String result = (String) cgi_return_result(context,uriAPI,valueMap,getOk).get("result");
	        
	        if( result == null){
				getOk = false;
			}else{
				getOk = true;
			}
			return result;
		}
		
	    protected void onPostExecute(String result) {
	    	Log.i(TAG,"getOk:" + getOk);
	    	if(getOk){
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG,"success:" + jObject.getString("success"));
					if(jObject.getString("success").equalsIgnoreCase("true")) {
						Map<String, String> valueMap = new HashMap<String, String>();
				        valueMap.put("act", Define.actType.get_extbk_task_list.name());
				        valueMap.put("sid", User.sid);
				        getExternal(context,target_view,valueMap,loading,false);
						
					}else{
						if(loading != null){
							if(loading.isShowing()){
								loading.dismiss();
							}
						}
						tools.showErrorMsgInfo(Define.actErrorType.executing_extbk_task,jObject);
						
					}
				} catch (JSONException e) {
					if(loading != null){
						if(loading.isShowing()){
							loading.dismiss();
						}
					}
					Log.e(TAG,e.getMessage() != null ? e.getMessage() : e.toString());
					
				}  
	    		
	    	}else{
	    		errorHandler(result);
	    	}
	    }
	}		


	/**
	 * Fetches external backup jobs, using the caller's form, into PullToRefreshListView items. It
	 * returns null on failure, after showing any server error, so onPostExecute also shows the
	 * timeout text.
	 */
	private class getExternalAsyncTask extends AsyncTask<Void, JSONObject, ArrayList<ExternalBackupItem>> {
		protected boolean getOk = false;
		Map<String,String> valueMap;
		getExternalAsyncTask (Map<String,String> map){
			this.valueMap = map;
		}

		@Override
		protected ArrayList<ExternalBackupItem> doInBackground(Void... params) {
			Log.i(TAG,"getExternalAsyncTask");

			String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/extbackup.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);

			String result = (String) cgi_return_result(context,uriAPI,this.valueMap, getOk).get("result");

			if (result != null) {

				try {
					JSONObject jObject = new JSONObject(result);					

					Log.i(TAG, "success:" + jObject.getString("success"));
					String success = jObject.getString("success");
				
					if (success.equalsIgnoreCase("true")) {
						ArrayList<ExternalBackupItem> itemList = new ArrayList<ExternalBackupItem>();
						JSONArray items = jObject.getJSONArray("data");						
						for (int i = 0; i < items.length(); i++) {
							try {
								JSONObject item = (JSONObject) items.opt(i);
								ExternalBackupItem backup = new ExternalBackupItem();

								backup.setPid(item.getString("pid"));
								backup.setJobName(item.getString("name"));
								// The date keys contain spaces; the second-based variants are kept
								// alongside the display text.
								backup.setLastBackupTime(item.getString("last backup date"));
								backup.setSecLastBackupTime(item
										.getString("last_backup_date_in_second"));
								backup.setNextBackupTime(item.getString("next backup date"));
								backup.setSecNextBackupTime(
										item.getString("next_backup_date_in_second"));
								backup.setStatus(item.getString("status"));
								
								if(item.toString().contains("percent")){
									backup.setPercent(item.getString("percent"));
								}
								
								itemList.add(backup);
							} catch (Exception e) {
								
								Log.e(TAG, e.getMessage() != null ? e.getMessage() : e.toString());
							}
						}	
						return itemList;
					} else {
						publishProgress(jObject);
					}
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage() != null ? e.getMessage() : e.toString());;
				}
			} 
			return null;
		}
		
		@Override
		protected void onProgressUpdate(JSONObject... values) {
			tools.showErrorMsgInfo(Define.actErrorType.get_extbk_task_list, values[0]);
		}
			
		@Override
    	protected void onPostExecute(ArrayList<ExternalBackupItem> itemList) {
			
        	if(loading != null && loading.isShowing()){
        		loading.dismiss();      		
        	}
        	
		  	if(itemList != null){
   			
				((PullToRefreshListView)target_view).onRefreshComplete();
				
				if (mExternalBackupAdapter == null) {
					mExternalBackupAdapter = new ExternalBackupItemAdapter(context, itemList);
					((PullToRefreshListView)target_view).setAdapter(mExternalBackupAdapter);
				} else {
					mExternalBackupAdapter.setItems(itemList);
				}
           
            }else{
            	errorHandler(null);
            } 
		 }
	 }
	
	/**
	 * Fetches internal backup tasks. The reply's DateFormat and TimeFormat, "" when absent, are
	 * passed to InternalBackupItem.init, whose returned object replaces the fresh one.
	 */
	private class TaskGetInternalAsyncTask extends AsyncTask<Void, JSONObject, ArrayList<InternalBackupItem>> {
		protected boolean getOk = false;
		Map<String,String> valueMap;
		
		TaskGetInternalAsyncTask(Map<String,String> map){
			this.valueMap = map;
		}

		@Override
		protected ArrayList<InternalBackupItem> doInBackground(Void... params) {
			Log.i(TAG,"TaskGetInternalAsyncTask");

			String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/internalbackup.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);

			String result = (String) cgi_return_result(context,uriAPI,this.valueMap, getOk).get("result");

			if (result != null) {

				try {
					JSONObject jObject = new JSONObject(result);					

					Log.i(TAG, "success:" + jObject.getString("success"));
					String success = jObject.getString("success");
					String mDateFormat = jObject.optString("DateFormat");
					String mTimeFormat = jObject.optString("TimeFormat");
				
					if (success.equalsIgnoreCase("true")) {
						ArrayList<InternalBackupItem> itemList = new ArrayList<InternalBackupItem>();
						JSONArray items = jObject.getJSONArray("tasks");						
						for (int i = 0; i < items.length(); i++) {
							try {
								JSONObject item = (JSONObject) items.opt(i);
								InternalBackupItem mInternalBackupItem = new InternalBackupItem();
								mInternalBackupItem = mInternalBackupItem.init(mTimeFormat, mDateFormat, item);
								itemList.add(mInternalBackupItem);
								
							} catch (Exception e) {
								
								Log.e(TAG, e.getMessage() != null ? e.getMessage() : e.toString());
							}
						}	
						return itemList;
					} else {
						publishProgress(jObject);
					}
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage() != null ? e.getMessage() : e.toString());;
				}
			} 
			return null;
		}
		
		@Override
		protected void onProgressUpdate(JSONObject... values) {
			// Server failures here are shown with the get_extbk_task_list error type.
			tools.showErrorMsgInfo(Define.actErrorType.get_extbk_task_list, values[0]);
		}
			
		@Override
    	protected void onPostExecute(ArrayList<InternalBackupItem> itemList) {
			
        	if(loading != null && loading.isShowing()){
        		loading.dismiss();      		
        	}
        	
		  	if(itemList != null){
   			
				((PullToRefreshListView)target_view).onRefreshComplete();
				
				if (mInternalBackupAdapter == null) {
					mInternalBackupAdapter = new InternalBackupItemAdapter(context, itemList);
					((PullToRefreshListView)target_view).setAdapter(mInternalBackupAdapter);
				} else {
					mInternalBackupAdapter.setItems(itemList);
				}
           
            }else{
            	errorHandler(null);
            } 
		 }
	 }
	
	
	/**
	 * Posts the caller's stop form to the FTP backup CGI. Success forces a fresh list through
	 * getFtp with the list act; failures show the backup_now error type.
	 */
	private class stopFtpAsyncTask extends AsyncTask<String,Integer,String>  {
		protected boolean getOk = false;
		Map<String,String> valueMap;
		
		stopFtpAsyncTask(Map<String,String> map){
			this.valueMap = map;
		}
		
	    @Override
	    protected String doInBackground(String... params) {

			Log.i(TAG,"stopFTPAsyncTask");
			
			String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/ftpbackup.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);
			
			String result = (String) cgi_return_result(context,uriAPI,this.valueMap, getOk).get("result");
			
			if(result == null) {
				getOk = false;
			} else {
					getOk = true;
			}
			
			return result;
	    	
	    }

	    @Override
	    protected void onPostExecute(String result) {
	    	Log.i(TAG,"getOk:"+getOk);
	    	
	    	if(getOk){
	    		try{
	    			JSONObject jObject = new JSONObject(result);

	    			Log.i(TAG,"success:"+ jObject.getString("success"));
	    			String success = jObject.getString("success");

	    			if(success.equalsIgnoreCase("true")){
	    				// Reload the FTP backup list
	    				Map<String,String> valueMap = new HashMap<String,String>();
	    				valueMap.put("act", Define.actType.list.name());
	    				valueMap.put("sid",User.sid);
	    				getFtp(context,target_view,valueMap,loading,false);

	    			}else{
	    				if(loading != null && loading.isShowing()){
	    					loading.dismiss(); 	    					
	    				} 	

	    				tools.showErrorMsgInfo(Define.actErrorType.backup_now,jObject);
	    			} 
	    		}catch (JSONException e){
	    			if(loading != null && loading.isShowing()){
	    				loading.dismiss();       		
	    			}

	    			Log.e(TAG,e.getMessage()!=null?e.getMessage():e.toString());	    		
	    		}

	    	}else{
	    		errorHandler(result);
	    	} 

	    }
	}
	
	/**
	 * Same flow as stopFtpAsyncTask for starting a job.
	 */
	private class runFtpAsyncTask extends AsyncTask<String,Integer,String>  {
		protected boolean getOk = false;
		Map<String,String> valueMap;
			
		runFtpAsyncTask(Map<String,String> map){
			this.valueMap = map;
		}
		
	    @Override
	    protected String doInBackground(String... params) {

			Log.i(TAG,"runFTPAsyncTask");
			
			String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/ftpbackup.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);
			
			String result = (String) cgi_return_result(context,uriAPI,this.valueMap, getOk).get("result");
			
			if(result == null) {
				getOk = false;
			} else {
					getOk = true;
			}
			
			return result;
	    	
	    }

	    @Override
	    protected void onPostExecute(String result) {
	    	Log.i(TAG,"getOk:"+getOk);
	    	
	    	if(getOk){
	    		try{
	    			JSONObject jObject = new JSONObject(result);

	    			Log.i(TAG,"success:"+ jObject.getString("success"));
	    			String success = jObject.getString("success");

	    			if(success.equalsIgnoreCase("true")){
	    				// Reload the FTP backup list
	    				Map<String,String> valueMap = new HashMap<String,String>();
	    				valueMap.put("act", Define.actType.list.name());
	    				valueMap.put("sid",User.sid);
	    				getFtp(context,target_view,valueMap,loading,false);

	    			}else{
	    				if(loading != null && loading.isShowing()){
	    					loading.dismiss(); 	    					
	    				} 	

	    				tools.showErrorMsgInfo(Define.actErrorType.backup_now,jObject);
	    			} 
	    		}catch (JSONException e){
	    			if(loading != null && loading.isShowing()){
	    				loading.dismiss();       		
	    			}

	    			Log.e(TAG,e.getMessage()!=null?e.getMessage():e.toString());	    		
	    		}

	    	}else{
	    		errorHandler(result);
	    	} 

	    }
	}
	
	/**
	 * Fetches FTP backup jobs. This reply uses a content array and capitalised keys such as ID and
	 * JobName, unlike the other backup lists.
	 */
	private class getFtpAsyncTask extends AsyncTask<Void,JSONObject,ArrayList<FTPBackupItem>> {
		protected boolean getOk = false;
		Map<String,String> valueMap;
	
		getFtpAsyncTask(Map<String,String> map){
			this.valueMap = map;
		}
	
		@Override
		protected ArrayList<FTPBackupItem> doInBackground(Void...arg0) {

			Log.i(TAG,"getFTPAsyncTask");

			String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/ftpbackup.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);

			String result = (String) cgi_return_result(context,uriAPI,this.valueMap, getOk).get("result");

			if (result != null) {

				try {
					JSONObject jObject = new JSONObject(result);					

					Log.i(TAG, "success:" + jObject.getString("success"));
					String success = jObject.getString("success");
				
					if (success.equalsIgnoreCase("true")) {
						ArrayList<FTPBackupItem> itemList = new ArrayList<FTPBackupItem>();
						JSONArray items = jObject.getJSONArray("content");						
						for (int i = 0; i < items.length(); i++) {
							try {
								JSONObject item = (JSONObject) items.opt(i);
								FTPBackupItem backup = new FTPBackupItem();

								backup.setPid(item.getString("ID"));
								backup.setJobName(item.getString("JobName"));
								backup.setLastBackupTime(item.getString("LastBackupTime"));
								backup.setSecLastBackupTime(item.getString("SecLastBackupTime"));
								backup.setNextBackupTime(item.getString("NextBackupTime"));
								backup.setSecNextBackupTime(item.getString("SecNextBackupTime"));
								backup.setStatus(item.getString("Status"));
							
								itemList.add(backup);
							} catch (Exception e) {
								
								Log.e(TAG, e.getMessage() != null ? e.getMessage() : e.toString());
							}
						}	
						return itemList;
					} else {
						publishProgress(jObject);
					}
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage() != null ? e.getMessage() : e.toString());;
				}
			} 
			return null;
		}
		
		@Override
		protected void onProgressUpdate(JSONObject... values) {
			tools.showErrorMsgInfo(Define.actErrorType.get_ftp_list, values[0]);
		}
			
		@Override
    	protected void onPostExecute(ArrayList<FTPBackupItem> itemList) {
			
        	if(loading != null && loading.isShowing()){
        		loading.dismiss();      		
        	}
        	
		  	if(itemList != null){
   			
				((PullToRefreshListView)target_view).onRefreshComplete();
				
				if (mFtpBackupAdapter == null) {
					mFtpBackupAdapter = new FTPBackupItemAdapter(context, itemList);
					((PullToRefreshListView)target_view).setAdapter(mFtpBackupAdapter);
				} else {
					mFtpBackupAdapter.setItems(itemList);
				}
           
            }else{
            	errorHandler(null);
            } 
		 }
	 }

	/**
	 * Posts the caller's stop form to the rsync client CGI. Success forces a fresh list through
	 * getRemote with the task-list act; failures show the stop_a_task error type.
	 */
	private class stopRemoteAsyncTask extends AsyncTask<String,Integer,String>  {
		protected boolean getOk = false;
		Map<String,String> valueMap;
		
		stopRemoteAsyncTask(Map<String,String> valueMap){
			this.valueMap = valueMap;
		}
		
	    @Override
	    protected String doInBackground(String... params) {

			Log.i(TAG,"stopRemote");
			
			String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/rsyncclient.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);
			
			String result = (String) cgi_return_result(context,uriAPI,this.valueMap, getOk).get("result");
			
			if(result == null) {
				getOk = false;
			} else {
					getOk = true;
			}
			
			return result;
	    	
	    }

	    @Override
	    protected void onPostExecute(String result) {
	    	Log.i(TAG,"getOk:"+getOk);
	    	
	    	if(getOk){
	    		try{
	    			JSONObject jObject = new JSONObject(result);

	    			Log.i(TAG,"success:"+ jObject.getString("success"));
	    			String success = jObject.getString("success");

	    			if(success.equalsIgnoreCase("true")){
	    				// Reload the remote backup task list
	    				Map<String,String> valueMap = new HashMap<String,String>();
	    				valueMap.put("act", Define.actType.get_task_list.name() );
	    				valueMap.put("sid",User.sid);
	    				getRemote(context,target_view,valueMap,loading,false);

	    			}else{
	    				if(loading != null && loading.isShowing()){
	    					loading.dismiss(); 	    					
	    				} 	
	    				
	    				tools.showErrorMsgInfo(Define.actErrorType.stop_a_task,jObject);
	    			} 
	    		}catch (JSONException e){
	    			if(loading != null && loading.isShowing()){
	    				loading.dismiss();       		
	    			}

	    			Log.e(TAG,e.getMessage()!=null?e.getMessage():e.toString());	    		
	    		}

	    	}else{
	    		errorHandler(result);
	    	} 

	    }
	}
	
	/**
	 * Same flow as stopRemoteAsyncTask for starting a task, reporting with the execute_a_task
	 * type.
	 */
	private class runRemoteAsyncTask extends AsyncTask<String,Integer,String>  {
		protected boolean getOk = false;
		Map<String,String> valueMap;
		
		runRemoteAsyncTask(Map<String,String> valueMap){
			this.valueMap = valueMap;
		}
		
	    @Override
	    protected String doInBackground(String... params) {

			Log.i(TAG,"runRemote");
			
			String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/rsyncclient.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);
			
			String result = (String) cgi_return_result(context,uriAPI,this.valueMap, getOk).get("result");
			
			if(result == null) {
				getOk = false;
			} else {
					getOk = true;
			}
			
			return result;
	    	
	    }

	    @Override
	    protected void onPostExecute(String result) {
	    	Log.i(TAG,"getOk:"+getOk);
	    	
	    	if(getOk){
	    		try{
	    			JSONObject jObject = new JSONObject(result);

	    			Log.i(TAG,"success:"+ jObject.getString("success"));
	    			String success = jObject.getString("success");

	    			if(success.equalsIgnoreCase("true")){
	    				// Reload the remote backup task list
	    				Map<String,String> valueMap = new HashMap<String,String>();
	    				valueMap.put("act", Define.actType.get_task_list.name() );
	    				valueMap.put("sid",User.sid);
	    				getRemote(context,target_view,valueMap,loading,false);

	    			}else{
	    				if(loading != null && loading.isShowing()){
	    					loading.dismiss(); 	    					
	    				} 	
	    				
	    				tools.showErrorMsgInfo(Define.actErrorType.execute_a_task,jObject);
	    			} 
	    		}catch (JSONException e){
	    			if(loading != null && loading.isShowing()){
	    				loading.dismiss();       		
	    			}

	    			Log.e(TAG,e.getMessage()!=null?e.getMessage():e.toString());	    		
	    		}

	    	}else{
	    		errorHandler(result);
	    	} 

	    }
	}

    /*
        This class is used to control CGI communicate.
     */

    class deleteBlockAsyncTask extends AsyncTask<String, Integer, String> {
        /**
         * Posts the caller's delete form to the IP block CGI. Success dismisses the dialog and
         * broadcasts refresh with position 1; a failure reply shows the del_block error.
         */
        Map<String, String> valueMap;
        protected boolean getOk=false;

        public deleteBlockAsyncTask(Map<String, String> valueMap) {
            this.valueMap = valueMap;
        }

        @Override
        protected String doInBackground(String... params) {
            Log.i(TAG, "deleteBlockAsyncTask");

            String uriAPI = WebServer.getIpUrl() + "/portal/apis/settings/ipblock.cgi";
            Log.d(TAG, "uriAPI:" + uriAPI);

            String result = (String) cgi_return_result(context, uriAPI, valueMap, getOk).get("result");

            if(result != null)
            {
                getOk=true;
            }
            else
                getOk=false;
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "getOk:" + getOk);
            if(getOk)
            {
                try {
                    JSONObject jObject = new JSONObject(result);
                    Log.i(TAG, "success:" + jObject.getString("success"));

                    if (jObject.getString("success").equalsIgnoreCase("true"))
                    {
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                        // update the block list
                        Intent intent = new Intent("refresh");
                        intent.putExtra("position", 1);
                        context.sendBroadcast(intent);
                    }
                    else {
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                        tools.showErrorMsgInfo(Define.actErrorType.del_block, jObject);
                    }

                } catch (JSONException e) {
                    if (loading != null && loading.isShowing()) {
                        loading.dismiss();
                    }
                    tools.showInfo(e.getMessage(), false);
                    e.printStackTrace();
                }
            }
            else
            {
                errorHandler(result);
            }
        }
    }

    /**
     * Posts the caller's form to change the block setting. On success it reloads the list through
     * getBlock, keeping the dialog until that load ends.
     */
    class setBlockEnableAsyncTask extends AsyncTask<Void, Integer, String> {
        Map<String, String> valueMap;
        protected boolean getOk=false;

        public setBlockEnableAsyncTask(Map<String, String> valueMap) {
            this.valueMap = valueMap;
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.i(TAG, "setBlockEnableAsyncTask");
            String uriAPI = WebServer.getIpUrl() + "/portal/apis/settings/ipblock.cgi";
            Log.d(TAG, "uriAPI:" + uriAPI);
            String result = (String) cgi_return_result(context, uriAPI, valueMap, getOk).get("result");
            if(result != null)
            {
                getOk=true;
            }
            else
                getOk=false;
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "getOk:" + getOk);
            if(getOk)
            {
                try {
                    JSONObject jObject = new JSONObject(result);
                    Log.i(TAG, "success:" + jObject.getString("success"));

                    if (jObject.getString("success").equalsIgnoreCase("true")) {
                        // The reload asks for every entry: ascending by ip from start 0, with an
                        // empty limit and key.
                        Map<String, String> valueMap = new HashMap<>();
                        valueMap.put("act", Define.actType.list.name());
                        valueMap.put("ascend", "1");
                        valueMap.put("start", "0");
                        valueMap.put("limit", "");
                        valueMap.put("key", "");
                        valueMap.put("sort", "ip");
                        valueMap.put("sid", User.sid);
                        getBlock(context, target_view, valueMap, loading);
                    }
                    else {
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                        tools.showErrorMsgInfo(Define.actErrorType.set_block_enable, jObject);
                    }

                } catch (JSONException e) {
                    if (loading != null && loading.isShowing()) {
                        loading.dismiss();
                    }
                    tools.showInfo(e.getMessage(), false);
                    e.printStackTrace();
                }
            }
            else
            {
                errorHandler(result);
            }
        }
    }

    /**
     * Fetches the blocked addresses into the ListView in target_view; each iplist entry needs ip,
     * blocktime and remaintime, or it is reported and skipped.
     */
    class getBlockAsyncTask extends AsyncTask<Void, Integer, String> {
        Map<String, String> valueMap;
        protected boolean getOk=false;

        public getBlockAsyncTask(Map<String, String> valueMap) {
            this.valueMap = valueMap;
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.i(TAG, "getBlockAsyncTask");
            String uriAPI = WebServer.getIpUrl() + "/portal/apis/settings/ipblock.cgi";
            Log.d(TAG, "uriAPI:" + uriAPI);
            String result = (String) cgi_return_result(context, uriAPI, valueMap, getOk).get("result");
            if(result != null)
            {
                getOk=true;
            }
            else
                getOk=false;
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "getOk:" + getOk);
            if(getOk)
            {
                try {
                    JSONObject jObject = new JSONObject(result);
                    Log.i(TAG, "success:" + jObject.getString("success"));

                    if (jObject.getString("success").equalsIgnoreCase("true")) {
                        ArrayList<Block> blockList = new ArrayList<>();
                        JSONArray items = jObject.getJSONArray("iplist");
                        for (int i = 0; i < items.length(); i++) {
                            try {
                                JSONObject item = (JSONObject) items.opt(i);
                                Block block = new Block();
                                block.setIp(item.getString("ip"));
                                block.setBlocktime(item.getString("blocktime"));
                                block.setRemaintime(item.getString("remaintime"));

                                blockList.add(block);
                            } catch (Exception e) {
                                tools.showInfo(e.getMessage(), false);
                            }
                        }

                        BlockItemAdapter adapter = new BlockItemAdapter(context, blockList);
                        ((ListView) target_view).setAdapter(adapter);

                        if(loading != null && loading.isShowing()){
                            loading.dismiss();
                        }
                    }
                    else {
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                        tools.showErrorMsgInfo(Define.actErrorType.get_block_list, jObject);
                    }

                } catch (JSONException e) {
                    if (loading != null && loading.isShowing()) {
                        loading.dismiss();
                    }
                    tools.showInfo(e.getMessage(), false);
                    e.printStackTrace();
                }
            }
            else
            {
                errorHandler(result);
            }


        }
    }

    /**
     * Reads whether blocking is enabled. When it is, the list loads with the same parameters
     * setBlockEnableAsyncTask uses. Otherwise the dialog closes and the user is asked to turn the
     * feature on.
     */
    class getBlockEnableAsyncTask extends AsyncTask<Void, Integer, String> {
        Map<String, String> valueMap;
        protected boolean getOk=false;

        public getBlockEnableAsyncTask(Map<String, String> valueMap) {
            this.valueMap = valueMap;
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.i(TAG, "getBlockEnableAsyncTask");
            String uriAPI = WebServer.getIpUrl() + "/portal/apis/settings/ipblock.cgi";
            Log.d(TAG, "uriAPI:" + uriAPI);
            String result = (String) cgi_return_result(context, uriAPI, valueMap, getOk).get("result");
            if(result != null)
            {
                getOk=true;
            }
            else
                getOk=false;
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "getOk:" + getOk);
            if(getOk)
            {
                try {
                    JSONObject jObject = new JSONObject(result);
                    Log.i(TAG, "success:" + jObject.getString("success"));

                    if (jObject.getString("success").equalsIgnoreCase("true")) {
                        String enable = jObject.getString("enable");
                        // Only the text "true", compared without regard to case, counts as
                        // enabled; any other value leads to the question.
                        if (enable.equalsIgnoreCase("true")) {
                            Map<String, String> valueMap = new HashMap<>();
                            valueMap.put("act", Define.actType.list.name());
                            valueMap.put("ascend", "1");
                            valueMap.put("start", "0");
                            valueMap.put("limit", "");
                            valueMap.put("key", "");
                            valueMap.put("sort", "ip");
                            valueMap.put("sid", User.sid);
                            getBlock(context, target_view, valueMap, loading);
                        }
                        else {
                            if (loading != null && loading.isShowing()) {
                                loading.dismiss();
                            }
                            showConfirmEnableDialog();
                        }
                    }
                    else {
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                        tools.showErrorMsgInfo(Define.actErrorType.get_block_enable, jObject);
                    }
                } catch (JSONException e) {
                    if (loading != null && loading.isShowing()) {
                        loading.dismiss();
                    }
                    tools.showInfo(e.getMessage(), false);
                    e.printStackTrace();
                }
            }
            else
            {
                errorHandler(result);
            }

        }

        /**
         * YES shows a new APPLYING dialog and sends set_enable=1 through setBlock, which reloads
         * the list on success; NO does nothing further.
         */
        private void showConfirmEnableDialog() {
            new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.NETWORK_DEFENDER)
                    .setMessage(R.string.NOTE_NETWORK_DEFENDER)
                    .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loading = ProgressDialog.show(context, "", context.getString(R.string.APPLYING), true);

                            Map<String, String> valueMap = new HashMap<>();
                            valueMap.put("act", Define.actType.set_enable.name());
                            valueMap.put("enable", "1");
                            valueMap.put("sid", User.sid);
                            setBlock(context, target_view, valueMap, loading);
                        }

                    })
                    .setNegativeButton(R.string.NO, null)
                    .show();
        }
    }

    /**
     * Fetches online sessions into the PullToRefreshListView in target_view and also publishes the
     * list through the static OnlineFragment.online_user_list.
     */
    class getOnlineUserAsyncTask extends AsyncTask<Void, Integer, String> {
        Map<String, String> map;
        protected boolean getOk=false;

        public getOnlineUserAsyncTask(Map<String, String> map) {
            this.map = map;
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.i(TAG, "getSysInfoAsyncTask");
            String uriAPI = WebServer.getIpUrl() + "/portal/apis/information/onlineuser.cgi";
            Log.d(TAG, "uriAPI:" + uriAPI);
            String result = (String) cgi_return_result(context, uriAPI, map, getOk).get("result");
            if(result != null)
            {
                getOk=true;
            }
            else
                getOk=false;
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "getOk:" + getOk);
            if(getOk)
            {
                try {
                    JSONObject jObject = new JSONObject(result);
                    Log.i(TAG, "success:" + jObject.getString("success"));

                    if (jObject.getString("success").equalsIgnoreCase("true")) {
                        ArrayList<OnlineUser> onlineList = new ArrayList<>();
                        JSONArray items = jObject.getJSONArray("datas");
                        for (int i = 0; i < items.length(); i++) {
                            try {
                                JSONObject item = (JSONObject) items.opt(i);
                                OnlineUser user = new OnlineUser();
                                user.setTime(item.getString("time"));
                                user.setUser(item.getString("user"));
                                user.setProtocol(item.getString("protocol"));
                                user.setPid(item.getString("pid"));
                                user.setSid(item.getString("sid"));
                                user.setAccess_resource(item.getString("access_resource"));
                                user.setFrom(item.getString("from"));
                                // optInt yields 0 when same_ip is missing, so such sessions are
                                // not flagged.
                                user.setIsSameIp(item.optInt("same_ip"));
                                onlineList.add(user);
                            } catch (Exception e) {
                                tools.showInfo(e.getMessage(), false);
                            }
                        }

                        ((PullToRefreshListView) target_view).onRefreshComplete();

                        OnlineFragment.online_user_list = onlineList;
                        OnlineUserItemAdapter adapter = new OnlineUserItemAdapter(context, onlineList);
                        ((PullToRefreshListView) target_view).getRefreshableView().setAdapter(adapter);

                        if(loading != null && loading.isShowing()){
                            loading.dismiss();
                        }
                    }
                    else {
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                        tools.showErrorMsgInfo(Define.actErrorType.get_online_list, jObject);
                    }

                } catch (JSONException e) {
                    if (loading != null && loading.isShowing()) {
                        loading.dismiss();
                    }
                    tools.showInfo(e.getMessage(), false);
                    e.printStackTrace();
                }
            }
            else
            {
                errorHandler(result);
            }

        }
    }

    /**
     * Fetches rsync backup tasks with the caller's form. It returns null after showing any server
     * error, so onPostExecute then adds the timeout text.
     */
    private class getRemoteAsyncTask extends AsyncTask<Void, JSONObject, ArrayList<RemoteBackupItem>> {
        Map<String, String> valueMap;
        protected boolean getOk=false;

        getRemoteAsyncTask( Map<String, String> valueMap){
            this.valueMap = valueMap;
        }

        @Override
        protected ArrayList<RemoteBackupItem> doInBackground(Void... params) {
            Log.i(TAG, "getRemoteAsyncTask");
            String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/rsyncclient.cgi";
            Log.d(TAG, "uriAPI:" + uriAPI);
            String result = (String) cgi_return_result(context, uriAPI, valueMap, getOk).get("result");
            if (result != null) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    Log.i(TAG, "success:" + jObject.getString("success"));
                    if(jObject.getString("success").equalsIgnoreCase("true"))
                    {
                        ArrayList<RemoteBackupItem> itemList = new ArrayList<RemoteBackupItem>();
                        JSONArray items = jObject.getJSONArray("data");
                        for (int i = 0; i < items.length(); i++)
                        {
                            try {
                                JSONObject item = (JSONObject) items.opt(i);

                                RemoteBackupItem backup = new RemoteBackupItem();
                                backup.setTaskName(item.getString("task_name"));
                                backup.setLastActDate(item.getString("last_active_date"));
                                backup.setLastActDateSecs(item.getString("last_active_date_in_second"));
                                backup.setNextActDate(item.getString("next_active_date"));
                                backup.setNextActDateSecs(item.getString("next_active_date_in_second"));
                                backup.setStatus(item.getString("status"));
                                backup.setPid(item.getString("pid"));

                                // percent is read only when the item's JSON text contains that
                                // word; otherwise the item keeps its default.
                                if(item.toString().contains("percent"))
                                {
                                    backup.setPercent(item.getString("percent"));
                                }

                                itemList.add(backup);

                            } catch (Exception e) {
                                Log.e(TAG, (e.getMessage() != null) ? e.getMessage() : e.toString());
                            }
                        }
                        return itemList;
                    }
                    else
                    {
                        this.publishProgress(jObject);
                    }

                } catch (JSONException e) {
                    Log.e(TAG, (e.getMessage() != null) ? e.getMessage() : e.toString());
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(JSONObject... values) {
            tools.showErrorMsgInfo(Define.actErrorType.get_task_list, values[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<RemoteBackupItem> itemList) {
            if(loading != null && loading.isShowing()){
                loading.dismiss();
            }

            if(itemList != null)
            {
                //refresh remote backup list from CGI call
                ((PullToRefreshListView) target_view).onRefreshComplete();

                // The adapter is made once and then only updated with setItems, so later loads
                // reuse the first bound view.
                if(mRemoteBackupAdapter==null)
                {
                    mRemoteBackupAdapter = new RemoteBackupItemAdapter(context,itemList);
                    ((PullToRefreshListView) target_view).setAdapter(mRemoteBackupAdapter);
                }
                else
                    mRemoteBackupAdapter.setItems(itemList);
            }
            else
            {
                errorHandler(null);
            }
        }
    }
}
