package helpers;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.adapter.app.AppItemAdapter;
import as.arc.aicontrol.adapter.backup.CloudBackupItemAdapter;
import as.arc.aicontrol.adapter.backup.ExternalBackupItemAdapter;
import as.arc.aicontrol.adapter.backup.FTPBackupItemAdapter;
import as.arc.aicontrol.adapter.backup.InternalBackupItemAdapter;
import as.arc.aicontrol.adapter.backup.RemoteBackupItemAdapter;
import as.arc.aicontrol.item.app.AppItem;
import as.arc.aicontrol.utils.AlertDialogManager;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import com.velveza.library.gcm.AbstractAsyncTask;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Each instance keeps the context, view and dialog from its latest initialSetting call. The task
 * fields and initialSID, initialLanguage and check_initialized are static, so every instance
 * shares them.
 */
public class CGI_Controler {

    private static final String TAG = CGI_Controler.class.getName();
    /**
     * Uses a 10 * 1000 ms (10 second) timeout.
     */
    public Map<String, Object> cgi_return_result(Context context, String uriAPI, Map<String, String> valueMap, boolean getOk) {
        return cgi_return_result(context, uriAPI, valueMap, getOk, 10 * 1000);
    }

    /**
     * Returns a map with "result" (String) and "getOk" (Boolean). The getOk argument is not read;
     * "getOk" in the map comes only from the request outcome.
     */
    public Map<String, Object> cgi_return_result(Context context, String uriAPI, Map<String, String> valueMap, boolean getOk, int timeout) {
        Map<String, Object> map = new HashMap<String, Object>();
        String result = "";
        boolean resultOk = false;
        try {
            // tools is assigned only by initialSetting with a non-null context. If it was never
            // set, the NullPointerException lands in the catch below and its message becomes
            // "result".
            result = tools.sendPostDataToInternet(context, uriAPI, valueMap, timeout);
            if (result != null) {
                // The "network-error" reply is matched case-insensitively and replaced by the
                // localized NETWORK_ERROR text, with getOk false.
                if (result.equalsIgnoreCase("network-error")) {
                    return buildResultMap(map, context.getResources().getString(R.string.NETWORK_ERROR), false);
                }
                // Any non-null reply, including an empty one, counts as success. A null reply
                // leaves result null and getOk false.
                resultOk = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception:" + e.getMessage());
            resultOk = false;
            // getMessage() may be null, so callers can get a null "result" on failure.
            result = e.getMessage();
            e.printStackTrace();
        }
        return buildResultMap(map, result, resultOk);
    }

    /**
     * Uses the context field from the last initialSetting, not a caller-supplied one.
     */
    private void showErrorMsg(String msg) {
        AlertDialogManager mAlertDialogManager = new AlertDialogManager(context);
        mAlertDialogManager.showSimpleAlertConfirmDialog(
                context, context.getString(R.string.CONFIRMATION),
                msg);
    }

    /**
     * Writes into the map it is given and returns that same map.
     */
    protected Map<String, Object> buildResultMap(Map<String, Object> map, String result, boolean getOk) {
        map.put("result", result);
        map.put("getOk", getOk);
        return map;
    }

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
        new setBlockEnableAsyncTask(valueMap).execute();
    }

    public void deleteBlock(Context context, View target_view, Map<String, String> valueMap, ProgressDialog loading) {
        initialSetting(context, target_view, loading);
        new deleteBlockAsyncTask(valueMap).execute();
    }

    /**
     * Shares one static task across all instances. In polling mode a new request starts only after
     * the previous one is FINISHED, so polls never stack. Otherwise a RUNNING task is cancelled
     * and a new one always starts; a PENDING one is replaced without being cancelled.
     */
    public void getRemote(Context context, View target_view, Map<String, String> valueMap, ProgressDialog loading, boolean mIsPolling) {
        initialSetting(context, target_view, loading);
        if (mGetRemoteTask == null) {
            mGetRemoteTask = new getRemoteAsyncTask(valueMap);
            mGetRemoteTask.execute();
        } else if (mIsPolling) {
            if (mGetRemoteTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                mGetRemoteTask = new getRemoteAsyncTask(valueMap);
                mGetRemoteTask.execute();
            }
        } else {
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
     * Same single-task rule as getRemote, using the static mGetFtpTask.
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
     * Same single-task rule as getRemote, using the static mGetInternalTask.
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
     * Same single-task rule as getRemote, using the static mGetExternalTask.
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
     * Same single-task rule as getRemote, using the static mCheckCloudTask.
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
     * Started with executeOnExecutor on the thread pool rather than with execute(), unlike most
     * tasks here.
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

    public void getInstallAppAsyncTask(Context context, ProgressDialog loading, String app_id, String license, boolean force, String mChangeSetting) {
        initialSetting(context, null, loading);
        new goInstallAppAsyncTask(app_id, license, force, mChangeSetting)
                .execute();
    }
	
	/**
	 * Any earlier task still PENDING or RUNNING is cancelled first, so only the latest query fills
	 * the adapter. The task is returned so the caller can cancel it too. Unlike the backup tasks,
	 * this one is held per instance.
	 */
	public AsyncTask<Void, Integer, String> getAppAsyncTask(
			Context context, ProgressDialog loading, String menu_action,
			String search_keyword, String search_category,
			PullToRefreshGridView app_list, ListView app_category,
			AppItemAdapter app_adapter, boolean need_login,
			ArrayList<AppItem> app_item_list) {
		initialSetting(context, null, loading);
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

    public void getUpdateAllAppAsyncTask(Context context, ProgressDialog loading) {
        initialSetting(context, null, loading);
        new goUpdateAllAsyncTask()
                .execute();
    }

    public void getAppToggleAsyncTask(Context context, ProgressDialog loading, String app_id, boolean open_app, boolean update_mode) {
        initialSetting(context, null, loading);
        new appSwitchAsyncTask(app_id, open_app, update_mode).execute();
    }


    /**
     * The dialog goes straight to the task and is not stored in the loading field.
     */
    public void goGetInitialSID(String nas_ip, ProgressDialog loading) {
        new getInitialSID(nas_ip, loading).execute();
    }

    /**
     * Reads the static SID, which stays null until setInitialSID has been called.
     */
    public void goGetInitialDiskList(String nas_ip, boolean mIsPolling) {
        new getInitialInfo(getInitialSID(), nas_ip, mIsPolling).execute();
    }

    public void pollingDiskList(Context context, String nas_ip) {
        new TaskGetInitialDiskList(context, getInitialSID(), nas_ip).execute();
    }

    public void startInitialization() {
        new startInitializationAsyncTask().execute();
    }

    public void queryProgressInitialization() {
        new queryProgressInitializationAsyncTask().execute();
    }


    /**
     * mContinueStatus and mCurrentADMVersion stay on this instance, and
     * queryFirmwareUpdateProgress relies on them.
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
     * Must follow updateFirmWare on the same instance. Before that, mCurrentADMVersion is 0 and
     * the old query path is used.
     */
    public void queryFirmwareUpdateProgress() {
        if (mCurrentADMVersion < 252) {
            new queryFirmwareUpdateProgressAsyncTaskOld().execute();
        } else {
            new queryFirmwareUpdateProgressAsyncTask().execute();
        }
    }


    /**
     * check_initialized is static, so this setting applies to every instance.
     */
    public void checkRegId(String reg_id, boolean mInitialized) {
        check_initialized = mInitialized;
        new checkRegIdAsyncTask(reg_id)
                 .execute();
    }

    public void sendResetMail(String reg_id) {
        new sendResetMailAsyncTask(reg_id)
                 .execute();
    }

    /**
     * Stores the dialog without initialSetting, so context and tools stay as they were.
     */
    public void register(String email, String passwd, String first_name,
                         String last_name, String selected_nationality, String receive_news, String device_name, ProgressDialog loading, boolean mInitialized) {
        this.loading = loading;
        check_initialized = mInitialized;
        new registerAsyncTask(email, passwd, first_name,
                last_name, selected_nationality, receive_news, device_name, mInitialized)
                .execute();
    }

    public void register(String email, String passwd, String first_name,
                         String last_name, String selected_nationality, String receive_news, String device_name, ProgressDialog loading, boolean mInitialized, String mLanguage) {
        this.loading = loading;
        check_initialized = mInitialized;
        new registerAsyncTask(email, passwd, first_name,
                last_name, selected_nationality, receive_news, device_name, mInitialized, mLanguage)
                .execute();
    }


    /**
     * Like register, this sets loading and the static check_initialized directly.
     */
    public void getLangInfo(boolean mGetLang, String email, ProgressDialog loading, boolean mInitialized) {
        this.loading = loading;
        check_initialized = mInitialized;
        new getLangInfoAsyncTask(mGetLang, email).execute();
    }

    public void getRegInfo(String email) {
        new getRegInfoAsyncTask(email).execute();
    }

    public void signIn(String reg_id, String passwd, boolean mInitialized) {
        check_initialized = mInitialized;
        new signInAsyncTask(reg_id, passwd, mInitialized)
                 .execute();
    }

    /**
     * Runs on the thread pool executor like removeAppTask, so it is not queued behind tasks
     * started with execute().
     */
    public void checkAdmUpdate(boolean no_show) {
        new checkAdmUpdateAsyncTask(no_show).executeOnExecutor(AbstractAsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void checkInitialStatus() {
        new checkInitialStatusAsyncTask().execute();
    }

    public void tryLogin() {
        new tryLoginAsyncTask()
                .execute();
    }

    public void getVelvezaId() {
        new getVelvezaIdAsyncTask()
                .execute();
    }

    public void signOut() {
        new signOutAsyncTask().execute();
    }


    public void checkAppCentralAgreed() {
        new checkAppCentralAgreedAsyncTask()
                .execute();
    }

    public void setAppCentralAgreed() {
        new setAppCentralAgreedAsyncTask().execute();
    }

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
     * Starts null and is set only through setInitialSID.
     */
    static String initialSID;
    /**
     * Default used until setInitialLanguage matches a known language.
     */
    static String initialLanguage = "en-US";
    private static checkCloudAsyncTask mCheckCloudTask;
    private static getExternalAsyncTask mGetExternalTask;
    private static getFtpAsyncTask mGetFtpTask;
    private static TaskGetInternalAsyncTask mGetInternalTask;
    private static getRemoteAsyncTask mGetRemoteTask;
    private Context context;
    private View target_view;
    private Global global;
    private Tools tools;
    private ProgressDialog loading;
    private static boolean check_initialized = false;
    int default_country;
    ArrayList<String> countries_list;
    ArrayList<String> used_list;
    AppItemAdapter app_adapter;
    private CloudBackupItemAdapter mCloudBackupAdapter;
    private ExternalBackupItemAdapter mExternalBackupAdapter;
    private FTPBackupItemAdapter mFtpBackupAdapter;
    private InternalBackupItemAdapter mInternalBackupAdapter;
    private RemoteBackupItemAdapter mRemoteBackupAdapter;
    goGetAppAsyncTask mGoGetAppAsyncTask;
    private int mContinueStatus;
    /**
     * 0 means updateFirmWare has not run on this instance.
     */
    private int mCurrentADMVersion = 0;
    int count = 0;
    int timeout_count = 0;
    private boolean isUpdateComplete = false;
    int preType = 1;
    boolean restart = false;
    boolean mCheckNasStartOnceTimeout = false;

    public CGI_Controler(Context context) {
        this.context = context;
    }

    /**
     * Overwrites the shared fields on every call. With a null context, global and tools keep their
     * earlier values while the context field becomes null.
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
     * Needs tools from an earlier initialSetting with a context. When result is null and context
     * is null, it only dismisses the dialog.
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

    public AppItemAdapter getAppAdapter() {
        return app_adapter;
    }

    public void setAppAdapter(AppItemAdapter app_adapter) {
        this.app_adapter = app_adapter;
    }

    // Maps a device language tag to the language code the NAS expects
    public static void setInitialLanguage(String language) {
        // Lowercasing makes the comparisons below case-insensitive. A null language throws
        // NullPointerException.
        String lowerLanguage = language.toLowerCase();
        String admLang;
        if (lowerLanguage.contains("-")) {
            // Keeps the part before the first "-". For example, "pt-BR" becomes "pt" and
            // "zh-Hans-CN" becomes "zh".
            admLang = lowerLanguage.substring(0, lowerLanguage.indexOf("-"));
        } else {
            admLang = lowerLanguage;
        }
        if (admLang.equalsIgnoreCase("zh")) {
            // Checks the whole lowercased tag, so "zh-CN" and "zh-Hans-CN" map to zh-CN, while
            // "zh-TW", "zh-HK" or plain "zh" map to zh-TW.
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
        // A language matched by none of these branches leaves initialLanguage at its previous
        // value, which is "en-US" unless set earlier.
        if (admLang.equalsIgnoreCase("en")) {
            initialLanguage = "en-US";
        }
    }

    public static String getInitialLanguage() {
        return initialLanguage;
    }

    public static void setInitialSID(String sid) {
        initialSID = sid;
    }

    /**
     * Returns null until setInitialSID has stored a value.
     */
    public static String getInitialSID() {
        return initialSID;
    }
}
