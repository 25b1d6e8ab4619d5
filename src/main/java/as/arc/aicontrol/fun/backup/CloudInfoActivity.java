/*
 * Shows the details and live progress of one cloud backup task, named by the "taskName" intent
 * extra, and reloads them every 5 seconds. onCreate builds the screen and calls setDatas, which
 * shows a loading dialog and posts a Runnable. That Runnable cancels any unfinished info task,
 * starts a new getInfoAsyncTask and reposts itself. When the info response carries a pid that is
 * neither empty nor "-1", the info task starts a getProgressAsyncTask with that pid, which fills
 * in speed, size, file name and percent. The doRun flag remembers that progress was being fetched,
 * so the percent can be set to 100% once the pid goes away.
 */
package as.arc.aicontrol.fun.backup;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import helpers.Helper_CGI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudInfoActivity extends Helper_CGI {

    private static final String TAG = CloudInfoActivity.class.getSimpleName();

    private Global global;
    private Tools tools;
    /**
     * Each of these holds the most recently launched task, so it can be cancelled before it is
     * replaced and again in onDestroy.
     */
    getInfoAsyncTask getInfoTask;
    getProgressAsyncTask getProgressTask;
    ProgressDialog loading;
    /**
     * Set in setStyle, passed as the only argument to every info task, and shown as the task name
     * on screen.
     */
    String taskName;
    TextView tvTaskName, tvMode, tvSource, tvDest, tvSpeed, tvTotalSize, tvFileName, tvTotalProgress;
    LinearLayout mBackingUpDetailLayout;
    private Handler handler = new Handler();
    Runnable refreshTask;
    /**
     * Becomes true once a valid pid has started a progress fetch, and goes back to false when a
     * later response has no valid pid.
     */
    boolean doRun = false;
    /**
     * Starts empty, so no progress fetch can happen before the first info response; afterwards it
     * keeps the pid of the last item parsed.
     */
    String pid = "";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = new MenuInflater(this);
        menuInflater.inflate(R.menu.menu_refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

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
        // The order matters: findViews needs the layout set first, and setStyle must run before
        // setDatas because it sets taskName, which the first refresh sends to the info task.
        init();
		setContentView(R.layout.activity_cloud_backup_info);
        setTitle(getString(R.string.INFORMATION));
        findViews();
        setStyle();
        setDatas();
	}
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        // Cancelled AsyncTasks get onCancelled instead of onPostExecute, so no pending response
        // touches the views after the activity is gone.
        clearAllTask();
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        try{
            // Removing the Runnable ends the 5-second loop; otherwise it would keep reposting
            // itself and launching tasks after destruction.
            handler.removeCallbacks(refreshTask);
        }
        catch (Exception ex){
            Log.e(TAG, ex.getMessage());
        }
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            goBack(null);
        }
        return result;
    }
    private void clearAllTask() {
        if (getInfoTask != null && getInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
            getInfoTask.cancel(true);
        }
        if (getProgressTask != null && getProgressTask.getStatus() != AsyncTask.Status.FINISHED) {
            getProgressTask.cancel(true);
        }
    }
    private void init() {
        global = (Global)getApplicationContext();
        tools = global.getTools();
    }
    private void findViews() {
        tvTaskName = (TextView) findViewById(R.id.tvTaskName);
        tvMode = (TextView) findViewById(R.id.tvMode);
        tvSource = (TextView) findViewById(R.id.tvSource);
        tvDest = (TextView) findViewById(R.id.tvDest);
        tvSpeed = (TextView) findViewById(R.id.tvSpeed);
        tvTotalSize = (TextView) findViewById(R.id.tvTotalSize);
        tvFileName = (TextView) findViewById(R.id.tvFileName);
        tvTotalProgress = (TextView) findViewById(R.id.tvTotalProgress);
        mBackingUpDetailLayout = (LinearLayout) findViewById(R.id.backing_up_detail_layout);
    }
    private void setStyle() {
        tvSpeed.setText(getString(R.string.DEFAULT_VALUE));
        tvTotalSize.setText(getString(R.string.DEFAULT_VALUE));
        tvFileName.setText(getString(R.string.DEFAULT_VALUE));
        tvTotalProgress.setText(getString(R.string.DEFAULT_VALUE));
        // The launching intent must carry extras, because getExtras() returning null would throw
        // here.
        taskName = getIntent().getExtras().getString("taskName");
    }
    private void setDatas() {
        // Every call shows a new dialog; the info or progress response handlers dismiss it.
        loading = ProgressDialog.show(this, "", getString(R.string.LOADING), true);
        // Stop the previous refresh loop before starting a new one
        handler.removeCallbacks(refreshTask);
        // reload the task info every 5 seconds
        refreshTask = new Runnable() {

            @Override
            public void run() {
                if (getInfoTask != null && getInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
                    getInfoTask.cancel(true);
                }
                getInfoTask = new getInfoAsyncTask();
                getInfoTask.execute(taskName);
                // The next tick is scheduled 5000 ms after launch, not after completion, so a
                // response slower than that is cancelled by the next tick.
                handler.postDelayed(refreshTask, 5000);
            }
        };
        // The first load runs at once instead of waiting 5 seconds.
        handler.post(refreshTask);
    }

    public void goBack(View v) {
        finish();
    }
    public void goRefresh(View v) {
        // This restarts the loop: setDatas drops the pending Runnable and posts a fresh one that
        // runs immediately.
        setDatas();
    }
    private class getProgressAsyncTask extends getProgress {

        getProgressAsyncTask()
        {
            super(CloudInfoActivity.this);
        }
        @Override
        protected void onPostExecute(String result)
        {
            Log.i(TAG, "getOk:" + getOk);
            // getOk is set by the base task. When it is false, result holds either an error text,
            // which is shown, or null, which is reported as a timeout.
            if(getOk)
            {
                try {
                    JSONObject jObject = new JSONObject(result);
                    Log.i(TAG, "success:" + jObject.getString("success"));
                    if (jObject.getString("success").equalsIgnoreCase("true")) {
                        String speed = jObject.getString("transmitting_rate");

                        String size = jObject.getString("total_size");

                        // The detail block is shown only when state is exactly "running"; this
                        // check is case-sensitive, unlike the "success" check.
                        if(jObject.getString("state").equals("running"))
                        {
                            mBackingUpDetailLayout.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            mBackingUpDetailLayout.setVisibility(View.GONE);
                        }

                        // The rate is shown as received, with " KB/s" appended; total_size is
                        // parsed as a float and formatted by tools.getUnitSize.
                        tvSpeed.setText(speed + " KB/s");
                        Log.i(TAG, "size:" + size);
                        tvTotalSize.setText(tools.getUnitSize(Float.parseFloat(size)));
                        tvFileName.setText(jObject.getString("file_name"));
                        tvTotalProgress.setText(jObject.getString("percent"));
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                    }
                    else {
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                        tools.showErrorMsgInfo(Define.actErrorType.get_amzs3_task_progress, jObject);
                    }
                } catch (JSONException e) {
                    if (loading != null && loading.isShowing()) {
                        loading.dismiss();
                    }
                    tools.showInfo(e.getMessage(), false);
                    e.printStackTrace();
                }
            }else
            {
                if (loading != null && loading.isShowing()) {
                    loading.dismiss();
                }
                if(result!=null)
                {
                    tools.showInfo(result, false);
                }else
                {
                    tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
                }
            }
        }

    }

    private class getInfoAsyncTask extends getCloudInfo {

        getInfoAsyncTask()
        {
            super(CloudInfoActivity.this);
        }

        /**
         * Turns the "|||" and "///" separators into newlines so several paths show one per line;
         * for example "a|||b///c" becomes "a\nb\nc".
         */
        private String getPathList(String value)
        {
            String temp = value;
            if(temp.indexOf("|||")!=-1)
            {
                temp = temp.replace("|||", "\n");
            }

            if(temp.indexOf("///")!=-1)
            {
                temp = temp.replaceAll("///", "\n");
            }
            return temp;
        }
        @Override
        protected void onPostExecute(String result)
        {
            Log.i(TAG, "getOk:" + getOk);
            if(getOk)
            {
                try {
                    JSONObject jObject = new JSONObject(result);
                    Log.i(TAG, "success:" + jObject.getString("success"));
                    if (jObject.getString("success").equalsIgnoreCase("true")) {
                        JSONArray items = jObject.getJSONArray("data");
                        Log.i(TAG, "items.length():" + items.length());
                        // Every item writes to the same views and to pid, so the last item wins;
                        // an item that fails to parse shows its error and the loop goes on.
                        for(int i = 0; i < items.length(); i++)
                        {
                            try {
                                JSONObject item = (JSONObject)items.opt(i);
                                tvTaskName.setText(taskName);
                                String backupWay = item.getString("backup_way");
                                tvMode.setText(backupWay);
                                // For "upload" the source is local_dir and the destination is
                                // remote_dir; any other backup_way swaps them.
                                if (backupWay.equalsIgnoreCase("upload")) {
                                    String source = item.getString("local_dir");
                                    tvSource.setText(getPathList(source));
                                    String dest = item.getString("remote_dir");
                                    tvDest.setText(getPathList(dest));
                                } else {
                                    String source = item.getString("remote_dir");
                                    tvSource.setText(getPathList(source));
                                    String dest = item.getString("local_dir");
                                    tvDest.setText(getPathList(dest));
                                }
                                pid = item.getString("pid");
                                Log.i(TAG, "for pid:" + pid);
                            }catch (Exception ex)
                            {
                                Log.i(TAG, "exception:" + ex.getMessage());
                                tools.showInfo(ex.getMessage(), false);
                            }

                        }
                        Log.i(TAG, "pid:" + pid);
                        // With a valid pid the loading dialog stays up, because the progress
                        // response is the one that dismisses it.
                        if (!pid.isEmpty() && !pid.equals("-1")) {
                            if (!doRun) {
                                doRun = true;
                            }
                            // Only one progress request is kept in flight; an older unfinished one
                            // is cancelled before the new one starts.
                            if (getProgressTask != null && getProgressTask.getStatus() != AsyncTask.Status.FINISHED) {
                                getProgressTask.cancel(true);
                            }
                            getProgressTask = new getProgressAsyncTask();
                            getProgressTask.execute(pid);
                        }
                        else
                        {
                            // The percent is forced to "100%" only on the change from a valid pid
                            // to none, because doRun is cleared right after.
                            if (doRun) {
                                tvTotalProgress.setText("100%");
                                doRun = false;
                            }

                            if (loading != null && loading.isShowing()) {
                                loading.dismiss();
                            }
                        }
                    }
                    else {
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                        tools.showErrorMsgInfo(Define.actErrorType.get_cloud_task_info, jObject);
                    }
                } catch (JSONException e) {
                    if (loading != null && loading.isShowing()) {
                        loading.dismiss();
                    }
                    tools.showInfo(e.getMessage(), false);
                    e.printStackTrace();
                }
            }else
            {
                if (loading != null && loading.isShowing()) {
                    loading.dismiss();
                }
                if(result!=null)
                {
                    tools.showInfo(result, false);
                }else
                {
                    tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
                }
            }
        }
    }
}
