/*
 * Shows the settings and live progress of one remote backup task, named by the taskName intent
 * extra, and refreshes them every five seconds while the screen exists. A Runnable posted on a
 * Handler starts a chain of three background requests. The task info request fills the mode,
 * address, user and folder views, then starts the task list request. That request finds this
 * task's pid and status, and a pid other than "-1" starts the progress request for elapsed time,
 * remaining time, current file and total percent. Each step starts the next only on success, the
 * shared loading dialog is dismissed on any failure or when the chain ends, and onDestroy cancels
 * all three tasks and stops the loop.
 */
package as.arc.aicontrol.fun.backup;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import helpers.Helper_CGI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteInfoActivity extends Helper_CGI {
    private static final String TAG = RemoteInfoActivity.class.getSimpleName();
    /**
     * Filled by findViews; the time, file and progress views get a placeholder in setStyle until
     * the first progress response arrives.
     */
    TextView tvTaskName, tvMode, tvAddress, tvUser, tvSource, tvDest, tvTimeElapsed, tvTimeRemain, tvFileName, tvTotalProgress;
    View foot;
    ListView lvItemList;
    private Global global;
    private Tools tools;
    /**
     * taskName comes from the intent in onCreate; pid is overwritten by each task list response
     * that contains a matching entry, and otherwise keeps its earlier value.
     */
    String fromActivity, taskName, pid;
    ProgressDialog loading;
    /**
     * One slot per request kind, each holding the latest instance so it can be cancelled before a
     * replacement starts and when the activity is destroyed.
     */
    getRemoteAsyncTask getRemoteTask;
    getInfoAsyncTask getInfoTask;
    getProgressAsyncTask getProgressTask;
    LinearLayout mBackingUpDetailLayout;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, the main
     * thread, so refreshTask runs there and can start AsyncTasks and touch views.
     */
    private Handler handler = new Handler();
    Runnable refreshTask;
    /**
     * True once a poll has seen an active pid, so the first later poll without one can show the
     * task as finished at 100%.
     */
    boolean doRun = false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = new MenuInflater(this);
        // Adds the refresh item that onOptionsItemSelected routes to goRefresh.
        menuInflater.inflate(R.menu.menu_refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items still fall through to the superclass call below.
        switch (item.getItemId()) {
            case android.R.id.home:
                goBack(null);
                break;
            case R.id.menu_refresh:
                goRefresh(null);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs first so that tools and global are ready before any callback can use them.
        init();
        setContentView(R.layout.activity_remote_backup_info);
        // The launching intent must carry extras; getExtras() returns null when there are none,
        // and this line would then throw.
        taskName = getIntent().getExtras().getString("taskName");
        setTitle(getString(R.string.INFORMATION));
        findViews();
        setStyle();
        // Runs last because its callbacks write into the views that findViews looked up.
        setDatas();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancelled AsyncTasks get onCancelled instead of onPostExecute, so no late response
        // writes to this activity's views.
        clearAllTask();
        if (loading != null) {
            if (loading.isShowing()) {
                loading.dismiss();
            }
        }
        try {
            // Without this the Runnable would keep reposting itself and starting requests after
            // the screen is gone.
            handler.removeCallbacks(refreshTask);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        super.onDestroy();
    }

    /**
     * Only tasks that have not finished are cancelled; a null slot means that request was never
     * started.
     */
    private void clearAllTask() {
        if (getRemoteTask != null) {
            if (getRemoteTask.getStatus() != AsyncTask.Status.FINISHED) {
                getRemoteTask.cancel(true);
            }
        }
        if (getInfoTask != null) {
            if (getInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
                getInfoTask.cancel(true);
            }
        }
        if (getProgressTask != null) {
            if (getProgressTask.getStatus() != AsyncTask.Status.FINISHED) {
                getProgressTask.cancel(true);
            }
        }
    }

    private void init() {
        global = (Global) getApplicationContext();
        tools = global.getTools();
    }

    private void findViews() {
        tvTaskName = (TextView) findViewById(R.id.tvTaskName);
        tvMode = (TextView) findViewById(R.id.tvMode);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvUser = (TextView) findViewById(R.id.tvUser);
        tvSource = (TextView) findViewById(R.id.tvSource);
        tvDest = (TextView) findViewById(R.id.tvDest);
        tvTimeElapsed = (TextView) findViewById(R.id.tvTimeElapsed);
        tvTimeRemain = (TextView) findViewById(R.id.tvTimeRemain);
        tvFileName = (TextView) findViewById(R.id.tvFileName);
        tvTotalProgress = (TextView) findViewById(R.id.tvTotalProgress);
        mBackingUpDetailLayout = (LinearLayout) findViewById(R.id.backing_up_detail_layout);

        lvItemList = (ListView) findViewById(R.id.lvItemList);
    }

    private void setStyle() {
        tvTimeElapsed.setText(getString(R.string.DEFAULT_VALUE));
        tvTimeRemain.setText(getString(R.string.DEFAULT_VALUE));
        tvFileName.setText(getString(R.string.DEFAULT_VALUE));
        tvTotalProgress.setText(getString(R.string.DEFAULT_VALUE));
    }

    private void setDatas() {
        // The dialog is indeterminate and stays up until a callback ends the chain, either by
        // failing or by completing it.
        loading = ProgressDialog.show(this, "", getString(R.string.LOADING), true);
        // Stop the previous refresh loop before starting a new one
        handler.removeCallbacks(refreshTask);
        refreshTask = new Runnable() {
            public void run() {
                // A stale info request still running is cancelled so that its response cannot
                // overwrite the newer one.
                if (getInfoTask != null) {
                    if (getInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
                        getInfoTask.cancel(true);
                    }
                }
                getInfoTask = new getInfoAsyncTask();
                getInfoTask.execute(new String[]{taskName});
                // Reposts 5000 ms after launching, not after the chain completes, so a request
                // still running at the next tick is cancelled. For example, a request sent at t=0
                // that needs 7 s is cancelled at t=5 and its response is never shown.
                handler.postDelayed(refreshTask, 5000);
            }
        };
        // The first fetch runs at once, and the loading dialog shown above stays up until one of
        // the task callbacks dismisses it.
        handler.post(refreshTask);
    }

    private class getInfoAsyncTask extends getInfo {
        /**
         * Paired by index: each marker in regular has its replacement at the same index in
         * replaceValue, and both are passed to tools.replaceAllValueUseArray for the folder
         * strings.
         */
        String[] regular = new String[]{"|||", "///"};
        String[] replaceValue = new String[]{"\n", "\n"};

        getInfoAsyncTask() {
            super(RemoteInfoActivity.this);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "getOk:" + getOk);
            // When getOk is false, result is shown as an error text instead of being parsed, and
            // the chain stops.
            if (getOk) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    Log.i(TAG, "success:" + jObject.getString("success"));
                    String success = jObject.getString("success");

                    // Compared without case, so "True" or "TRUE" also counts as success.
                    if (success.equalsIgnoreCase("true")) {
                        JSONArray items = jObject.getJSONArray("data");
                        // Every item writes to the same views, so with several items the last one
                        // is what stays shown. An empty array changes nothing here but still
                        // starts the task list request.
                        for (int i = 0; i < items.length(); i++) {
                            try {
                                // A non-object entry makes the cast or a later getString throw;
                                // the inner catch shows the message and the loop moves on.
                                JSONObject item = (JSONObject) items.opt(i);

                                tvTaskName.setText(item.getString("task_name"));
                                String mode;
                                String server_type = item.getString("server_type");
                                String net_type = item.getString("net_type");
                                Log.i(TAG, "server_type:" + server_type);
                                Log.i(TAG, "net_type:" + net_type);
                                String source, dest;
                                // The mode is chosen from two exact string checks. server_type
                                // "VELVEZA NAS" selects the VELVEZA labels, and any other value
                                // selects the rsync labels. net_type equal to the local enum name
                                // selects the local labels, and anything else selects the remote
                                // ones. For example, "VELVEZA NAS" with a non-local net_type gives
                                // ANOTHER_VELVEZA.
                                if (server_type.equals("VELVEZA NAS")) {
                                    //ADM
                                    if (net_type.equals(Define.netType.local.name())) {
                                        //LOCAL
                                        mode = getString(R.string.LOCAL_VELVEZA);
                                        // In local mode, source reads local_folder and dest reads
                                        // dest_folder; an empty string shows the placeholder
                                        // instead.
                                        source = item.getString("local_folder");
                                        if (source.equals("")) {
                                            tvSource.setText(getString(R.string.DEFAULT_VALUE));
                                        } else {
                                            tvSource.setText(tools.replaceAllValueUseArray(source, regular, replaceValue));
                                        }
                                        dest = item.getString("dest_folder");
                                        if (dest.equals("")) {
                                            tvDest.setText(getString(R.string.DEFAULT_VALUE));
                                        } else {
                                            tvDest.setText(tools.replaceAllValueUseArray(dest, regular, replaceValue));
                                        }
                                    } else {
                                        //NET
                                        mode = getString(R.string.ANOTHER_VELVEZA);
                                        // In the non-local mode the two JSON fields swap roles:
                                        // dest_folder is shown as the source and local_folder as
                                        // the destination.
                                        source = item.getString("dest_folder");
                                        if (source.equals("")) {
                                            tvSource.setText(getString(R.string.DEFAULT_VALUE));
                                        } else {
                                            tvSource.setText(tools.replaceAllValueUseArray(source, regular, replaceValue));
                                        }
                                        dest = item.getString("local_folder");
                                        if (dest.equals("")) {
                                            tvDest.setText(getString(R.string.DEFAULT_VALUE));
                                        } else {
                                            tvDest.setText(tools.replaceAllValueUseArray(dest, regular, replaceValue));
                                        }
                                    }
                                } else {
                                    //RSYNC
                                    if (net_type.equals(Define.netType.local.name())) {
                                        //LOCAL
                                        mode = getString(R.string.LOCAL_RSYNC);
                                        // Same field mapping as the local VELVEZA branch, with
                                        // only the mode label differing.
                                        source = item.getString("local_folder");
                                        if (source.equals("")) {
                                            tvSource.setText(getString(R.string.DEFAULT_VALUE));
                                        } else {
                                            tvSource.setText(tools.replaceAllValueUseArray(source, regular, replaceValue));
                                        }
                                        dest = item.getString("dest_folder");
                                        if (dest.equals("")) {
                                            tvDest.setText(getString(R.string.DEFAULT_VALUE));
                                        } else {
                                            tvDest.setText(tools.replaceAllValueUseArray(dest, regular, replaceValue));
                                        }
                                    } else {
                                        //NET
                                        mode = getString(R.string.ANOTHER_RSYNC);
                                        // Same swapped mapping as the non-local VELVEZA branch.
                                        source = item.getString("dest_folder");
                                        if (source.equals("")) {
                                            tvSource.setText(getString(R.string.DEFAULT_VALUE));
                                        } else {
                                            tvSource.setText(tools.replaceAllValueUseArray(source, regular, replaceValue));
                                        }
                                        dest = item.getString("local_folder");
                                        if (dest.equals("")) {
                                            tvDest.setText(getString(R.string.DEFAULT_VALUE));
                                        } else {
                                            tvDest.setText(tools.replaceAllValueUseArray(dest, regular, replaceValue));
                                        }
                                    }
                                }
                                // mode is assigned in all four branches, so it is always set here.
                                tvMode.setText(mode);

                                // A missing key makes getString throw. The rest of this item is
                                // then skipped, and the views already set keep their new values.
                                String address = item.getString("server_ip");
                                if (address.equals("")) {
                                    tvAddress.setText(getString(R.string.DEFAULT_VALUE));
                                } else {
                                    tvAddress.setText(address);
                                }
                                String user = item.getString("rsync_user");
                                if (user.equals("")) {
                                    tvUser.setText(getString(R.string.DEFAULT_VALUE));
                                } else {
                                    tvUser.setText(user);
                                }
                            } catch (Exception e) {
                                // A failure in one item neither stops the loop nor prevents the
                                // task list request below.
                                tools.showInfo(e.getMessage(), false);
                            }
                        }
                        // The task list is requested only after a successful info response, and
                        // the loading dialog stays up for it.
                        if (getRemoteTask != null) {
                            if (getRemoteTask.getStatus() != AsyncTask.Status.FINISHED) {
                                getRemoteTask.cancel(true);
                            }
                        }
                        getRemoteTask = new getRemoteAsyncTask();
                        getRemoteTask.execute();
                    } else {
                        // A response with success other than "true" ends the chain here, so the
                        // dialog is closed before the error is shown.
                        if (loading != null) {
                            if (loading.isShowing()) {
                                loading.dismiss();
                            }
                        }
                        tools.showErrorMsgInfo(Define.actErrorType.get_a_task_info, jObject);
                    }
                } catch (JSONException e) {
                    // Reached when the body is not valid JSON or lacks success or data; the
                    // per-item catch does not cover these.
                    if (loading != null) {
                        if (loading.isShowing()) {
                            loading.dismiss();
                        }
                    }
                    tools.showInfo(e.getMessage(), false);
                    e.printStackTrace();
                }
            } else {
                if (loading != null) {
                    if (loading.isShowing()) {
                        loading.dismiss();
                    }
                }
                // A null result is reported as a timeout, and a non-null one is shown as it is.
                if (result != null) {
                    tools.showInfo(result, false);
                } else {
                    tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
                }
            }
        }
    }

    /**
     * Fetches the whole task list with no arguments and picks out the entry whose task_name equals
     * taskName.
     */
    private class getRemoteAsyncTask extends getRemote {

        getRemoteAsyncTask() {
            super(RemoteInfoActivity.this);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "getOk:" + getOk);
            if (getOk) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    Log.i(TAG, "success:" + jObject.getString("success"));
                    if (jObject.getString("success").equalsIgnoreCase("true")) {
                        JSONArray items = jObject.getJSONArray("data");
                        for (int i = 0; i < items.length(); i++) {
                            try {
                                JSONObject item = (JSONObject) items.opt(i);
                                String checkName = item.getString("task_name");
                                // Matching uses the exact name, and the loop stops at the first
                                // match.
                                if (checkName.equals(taskName)) {
                                    pid = item.getString("pid");
                                    // The detail layout is visible only when the status is exactly
                                    // "Backing up"; any other status hides it.
                                    if (item.getString("status").equals("Backing up")) {
                                        mBackingUpDetailLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        mBackingUpDetailLayout.setVisibility(View.GONE);
                                    }
                                    break;
                                }
                            } catch (Exception e) {
                                tools.showInfo(e.getMessage(), false);
                            }
                        }
                        // A pid of null means no entry has ever matched. "-1" means the matched
                        // task has no running process, so no progress request is sent.
                        if (pid != null && !pid.equals("-1")) {
                            // Marks that a run was seen, so the later transition to no pid can
                            // show completion.
                            if (!doRun) {
                                doRun = true;
                            }
                            if (getProgressTask != null) {
                                if (getProgressTask.getStatus() != AsyncTask.Status.FINISHED) {
                                    getProgressTask.cancel(true);
                                }
                            }
                            getProgressTask = new getProgressAsyncTask();
                            getProgressTask.execute(new String[]{pid});
                        } else {
                            // For example, a poll with pid "1234" sets doRun; a later poll with
                            // pid "-1" writes "100%" and clears doRun; further polls leave the
                            // text alone.
                            if (doRun) {
                                tvTotalProgress.setText("100%");
                                doRun = false;
                            }
                            // The chain ends here without a progress request, so the dialog is
                            // closed now.
                            if (loading != null) {
                                if (loading.isShowing()) {
                                    loading.dismiss();
                                }
                            }
                        }
                    } else {
                        if (loading != null) {
                            if (loading.isShowing()) {
                                loading.dismiss();
                            }
                        }
                        tools.showErrorMsgInfo(Define.actErrorType.get_task_list, jObject);
                    }
                } catch (JSONException e) {
                    if (loading != null) {
                        if (loading.isShowing()) {
                            loading.dismiss();
                        }
                    }
                    tools.showInfo(e.getMessage(), false);
                    e.printStackTrace();
                }
            } else {
                if (loading != null) {
                    if (loading.isShowing()) {
                        loading.dismiss();
                    }
                }
                if (result != null) {
                    tools.showInfo(result, false);
                } else {
                    tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
                }
            }
        }
    }

    /**
     * Runs with the pid found by the task list request and fills the time, file and total progress
     * views.
     */
    private class getProgressAsyncTask extends getRemoteProgress {

        getProgressAsyncTask() {
            super(RemoteInfoActivity.this);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "getOk:" + getOk);
            if (getOk) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    Log.i(TAG, "success:" + jObject.getString("success"));
                    if (jObject.getString("success").equalsIgnoreCase("true")) {
                        String elapsedTime = jObject.getString("elapsed_time");
                        String remainingTime = jObject.getString("remaining_time");
                        // Both time strings pass through tools.getTime before display.
                        tvTimeElapsed.setText(tools.getTime(elapsedTime));
                        tvTimeRemain.setText(tools.getTime(remainingTime));
                        tvFileName.setText(jObject.getString("file"));
                        // total_progress is shown as received with a percent sign appended, so
                        // "42" becomes "42%".
                        tvTotalProgress.setText(jObject.getString("total_progress") + "%");
                        // A successful progress response is the normal end of the chain, so the
                        // loading dialog is closed here.
                        if (loading != null) {
                            if (loading.isShowing()) {
                                loading.dismiss();
                            }
                        }
                    } else {
                        if (loading != null) {
                            if (loading.isShowing()) {
                                loading.dismiss();
                            }
                        }
                        // Unlike the task list failure, an error here does not change doRun, so
                        // the next poll can still show completion.
                        tools.showErrorMsgInfo(Define.actErrorType.get_a_task_progress, jObject);
                    }
                } catch (JSONException e) {
                    if (loading != null) {
                        if (loading.isShowing()) {
                            loading.dismiss();
                        }
                    }
                    tools.showInfo(e.getMessage(), false);
                    e.printStackTrace();
                }
            } else {
                if (loading != null) {
                    if (loading.isShowing()) {
                        loading.dismiss();
                    }
                }
                // As in the other tasks, a null result is reported as a timeout.
                if (result != null) {
                    tools.showInfo(result, false);
                } else {
                    tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
                }
            }
        }
    }

    /**
     * The View argument is not read; the menu handler passes null.
     */
    public void goBack(View v) {
        finish();
    }

    public void goRefresh(View v) {
        // Shows a new loading dialog and restarts the refresh loop with an immediate fetch,
        // dropping any pending tick of the old Runnable.
        setDatas();
    }
}
