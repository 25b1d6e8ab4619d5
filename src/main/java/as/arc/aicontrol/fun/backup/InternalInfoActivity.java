/*
 * Shows the details and live progress of one internal backup task, whose id arrives as the "id"
 * intent extra. On create, setDatas shows a loading dialog and starts TaskGetInternalInfo. Its
 * background step first fetches the task list and checks whether this task is running (status 4).
 * Its post step then fills the detail views, starts TaskGetInternalProgress if the task is
 * running, and re-runs itself every 3 seconds. The progress task re-runs itself every second while
 * the server reports no error code. Both chains share the handler and the two task fields, and
 * onDestroy cancels the tasks and drops the handler to stop them.
 */
package as.arc.aicontrol.fun.backup;

import android.app.ProgressDialog;
import android.content.Context;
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
import as.arc.aicontrol.item.backup.InternalBackupDetailItem;
import as.arc.aicontrol.item.backup.InternalBackupItem;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import com.velveza.library.login.User;
import com.velveza.library.login.WebServer;

import helpers.Helper_CGI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InternalInfoActivity extends Helper_CGI {

    private static final String TAG = InternalInfoActivity.class.getSimpleName();

    /**
     * Posts the 3-second and 1-second re-poll runnables. onDestroy empties it and sets it to null,
     * so the post steps check for null before scheduling.
     */
    private Handler handler = new Handler();
    private LinearLayout mLayoutProgress;
    private ProgressDialog loading;
    private TextView tvTaskName;
    private TextView tvSchedule;
    private TextView tvSource;
    private TextView tvDest;
    private TextView tvTimeElapsed;
    private TextView tvTimeRemain;
    private TextView tvStatus;
    private TextView tvTotalProgress;
    private TextView tvFileName;

    private Tools tools;
    private Global global;

    /**
     * Always holds the newest info task. Each posted runnable compares itself with this field, so
     * replacing it ends the older chain.
     */
    private TaskGetInternalInfo mTaskGetInternalInfo;
    private TaskGetInternalProgress mTaskGetInternalProgress;

    /**
     * The task id from the launching intent, set in setStyle before setDatas first runs. Both
     * tasks are executed with it.
     */
    private String mId;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.menu_refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                goBack(null);
                break;
            case R.id.menu_refresh:
                goRefresh(null);
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs before setContentView because it only needs the application context, not the
        // views.
        init();
        setContentView(R.layout.activity_internal_backup_info);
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
        // Cancelling first means an in-flight post step sees isCancelled and schedules nothing
        // more.
        clearAllTask();
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        // Drops any pending re-poll runnables. Setting the field to null also stops post steps
        // that are still to run from posting new ones.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack(null);
        }
        return result;
    }

    /**
     * Cancels each task that exists and has not finished. A task that is still pending or running
     * is cancelled with interruption.
     */
    private void clearAllTask() {
        if (mTaskGetInternalInfo != null
                && mTaskGetInternalInfo.getStatus() != AsyncTask.Status.FINISHED) {
            mTaskGetInternalInfo.cancel(true);
        }
        if (mTaskGetInternalProgress != null
                && mTaskGetInternalProgress.getStatus() != AsyncTask.Status.FINISHED) {
            mTaskGetInternalProgress.cancel(true);
        }
    }

    private void init() {
        global = (Global) getApplicationContext();
        tools = global.getTools();
    }

    private void findViews() {
        tvFileName = (TextView) findViewById(R.id.tvFileName);
        tvTotalProgress = (TextView) findViewById(R.id.tvTotalProgress);

        tvTaskName = (TextView) findViewById(R.id.tvTaskName);
        tvSchedule = (TextView) findViewById(R.id.tvSchedule);
        tvSource = (TextView) findViewById(R.id.tvSource);
        tvDest = (TextView) findViewById(R.id.tvDest);

        tvTimeElapsed = (TextView) findViewById(R.id.tvTimeElapsed);
        tvTimeRemain = (TextView) findViewById(R.id.tvTimeRemain);
        tvStatus = (TextView) findViewById(R.id.tvStatus);

        mLayoutProgress = (LinearLayout) findViewById(R.id.layout_progress);
    }

    private void setStyle() {
        tvFileName.setText(getString(R.string.DEFAULT_VALUE));
        tvTotalProgress.setText(getString(R.string.DEFAULT_VALUE));

        // Reads the task id here, so setDatas, which runs after setStyle in onCreate, has it. This
        // throws if the intent carries no extras.
        mId = getIntent().getExtras().getString("id");
    }

    /**
     * Also serves Refresh. It cancels an unfinished info task and replaces the field, so the
     * replaced chain's runnable fails its identity check and stops.
     */
    private void setDatas() {
        loading = ProgressDialog.show(this, "", getString(R.string.LOADING), true);
        if (mTaskGetInternalInfo != null
                && mTaskGetInternalInfo.getStatus() != AsyncTask.Status.FINISHED) {
            mTaskGetInternalInfo.cancel(true);
        }
        mTaskGetInternalInfo = new TaskGetInternalInfo();
        mTaskGetInternalInfo.execute(mId);
    }

    public void goBack(View v) {
        this.finish();
    }

    public void goRefresh(View v) {
        setDatas();
    }

    /**
     * Polls the task list and the task detail. mTaskStatus and isGetProgressActivate carry results
     * from the background step to the post step.
     */
    class TaskGetInternalInfo extends Helper_CGI.TaskGetInternalInfo {
        /**
         * A string resource id for the status hint. It stays -1 when the id is not found in the
         * list.
         */
        int mTaskStatus = -1;
        boolean isGetProgressActivate = false;

        public TaskGetInternalInfo() {
            super(InternalInfoActivity.this);
        }

        @Override
        protected String doInBackground(String... params) {

            // The list request goes to the internal backup endpoint with act=list and the session
            // id.
            String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/internalbackup.cgi";
            Log.d(TAG, "uriAPI:" + uriAPI);
            Map<String, String> valueMap = new HashMap<>();
            valueMap.put("act", Define.actType.list.name());
            valueMap.put("sid", User.sid);

            // Takes the "result" entry of the CGI response as text. getOk is passed along so the
            // helper can record success.
            String mListResult = String.valueOf(InternalInfoActivity.this
                    .cgi_return_result(InternalInfoActivity.this, uriAPI, valueMap, getOk)
                    .get("result"));

            // Runs on the background thread, before the detail request in super.doInBackground, so
            // the post step sees both results.
            isGetProgressActivate = checkListResult(mListResult, params[0]);

            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }

            // -1 means the task was not found in the list, so there is no status text
            if (mTaskStatus != -1) {
                // mTaskStatus is an int, so setText treats it as a string resource id, not as
                // literal text.
                tvStatus.setText(mTaskStatus);
            }

            Log.i(TAG, "getOk:" + getOk);

            if (getOk) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    Log.i(TAG, "success:" + jObject.getString("success"));
                    String success = jObject.getString("success");
                    String mFormatTime = jObject.optString("DateFormat");
                    String mFormatDate = jObject.optString("TimeFormat");

                    // Any value of success other than "true" (compared ignoring case) leaves the
                    // views unchanged and schedules no further poll.
                    if (success.equalsIgnoreCase("true")) {
                        JSONObject mTaskObj = jObject.optJSONObject("task");

                        InternalBackupDetailItem mInternalBackupDetailItem
                                = new InternalBackupDetailItem();
                        // The DateFormat value goes into mFormatTime and the TimeFormat value into
                        // mFormatDate. They are passed in that order.
                        mInternalBackupDetailItem = mInternalBackupDetailItem.init(
                                InternalInfoActivity.this,
                                mFormatDate, mFormatTime, mTaskObj);

                        tvTaskName.setText(mInternalBackupDetailItem.getName());
                        tvDest.setText(mInternalBackupDetailItem.getDestination());

                        if (mInternalBackupDetailItem.getSchedule() != null) {
                            String mType = getString(mInternalBackupDetailItem.getSchedule().getType());
                            String mTime = getString(R.string.SCHEDULE_TIME) + " : "
                                    + mInternalBackupDetailItem.getSchedule().getTime();
                            String mPeriod = getString(R.string.SCHEDULE_INTERVAL) + " : "
                                    + mInternalBackupDetailItem.getSchedule().getPeriod();

                            // Builds, for example, "<type>, <time label> : <time>, <interval
                            // label> : <period>". The interval part is dropped when the period is
                            // null.
                            String mTimeText = mType + ", "
                                    + mTime
                                    + (mInternalBackupDetailItem.getSchedule().getPeriod() != null
                                        ? (", " + mPeriod)
                                        : "");
                            tvSchedule.setText(mTimeText);

                        }

                        // Joins all source files, then all source folders, one per line. Either
                        // array may be null. If nothing is collected, "--" is shown.
                        String mSources = "";
                        if (mInternalBackupDetailItem.getSourceFiles() != null) {
                            for (int i = 0; i < mInternalBackupDetailItem.getSourceFiles().length;
                                 i++) {
                                if (mSources.equalsIgnoreCase("")) {
                                    mSources = mInternalBackupDetailItem.getSourceFiles()[i];
                                } else {
                                    mSources += "\n"
                                            + mInternalBackupDetailItem.getSourceFiles()[i];
                                }
                            }
                        }
                        if (mInternalBackupDetailItem.getSourceFolders() != null) {
                            for (int i = 0; i < mInternalBackupDetailItem.getSourceFolders().length;
                                 i++) {
                                if (mSources.equalsIgnoreCase("")) {
                                    mSources = mInternalBackupDetailItem.getSourceFolders()[i];
                                } else {
                                    mSources += "\n"
                                            + mInternalBackupDetailItem.getSourceFolders()[i];
                                }
                            }
                        }
                        tvSource.setText(mSources.equalsIgnoreCase("") ? "--" : mSources);

                        // A cancelled task neither shows the progress area, nor starts a progress
                        // task, nor schedules another info poll.
                        if (!isCancelled()) {
                            if (mLayoutProgress.getVisibility() == View.GONE
                                    && isGetProgressActivate) {
                                mLayoutProgress.setVisibility(View.VISIBLE);
                            }
                            // Starts a progress task only while the task runs and no progress task
                            // is RUNNING. This avoids parallel progress polls when the 3-second
                            // and 1-second chains overlap.
                            if (isGetProgressActivate
                                    && (mTaskGetInternalProgress == null
                                    || mTaskGetInternalProgress.getStatus()
                                    != Status.RUNNING)) {
                                mTaskGetInternalProgress = new TaskGetInternalProgress(
                                        InternalInfoActivity.this);
                                mTaskGetInternalProgress.execute(mId);
                            }

                            if (handler != null) {
                                // Re-polls the info every 3 seconds while this task is the current
                                // one and the response succeeds. A failure, a JSON error or
                                // cancellation ends the chain.
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        // a Refresh started a newer chain: this one ends
                                        if (!isCancelled() && mTaskGetInternalInfo == TaskGetInternalInfo.this) {
                                            mTaskGetInternalInfo = new TaskGetInternalInfo();
                                            mTaskGetInternalInfo.execute(mId);
                                        }
                                    }
                                }, 3000);
                            }
                        }

                    }
                } catch (JSONException e) {
                    tools.showInfo(e.getMessage(), false);
                    e.printStackTrace();
                }
            } else {
                if (result != null) {
                    tools.showInfo(result, false);
                } else {
                    tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
                }
            }
        }

        /**
         * Looks for the task whose id equals the given id, ignoring case, records its status hint
         * and returns true only if its status parses to 4. A JSON error or no match returns false,
         * and mTaskStatus keeps its last value.
         */
        private boolean checkListResult(String result, String id) {
            try {
                JSONObject jObject = new JSONObject(result);
                Log.i(TAG, "success:" + jObject.getString("success"));
                String success = jObject.getString("success");

                String mDateFormat = jObject.optString("DateFormat");
                String mTimeFormat = jObject.optString("TimeFormat");
                if (success.equalsIgnoreCase("true")) {
                    JSONArray items = jObject.getJSONArray("tasks");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = (JSONObject) items.opt(i);
                        InternalBackupItem mInternalBackupItem = new InternalBackupItem();
                        // InternalBackupItem.init receives the TimeFormat and DateFormat values in
                        // that order. Each list item is parsed into a fresh object.
                        mInternalBackupItem = mInternalBackupItem.init(mTimeFormat, mDateFormat, item);
                        if (id.equalsIgnoreCase(mInternalBackupItem.getId())) {
                            mTaskStatus = mInternalBackupItem.getStatusHint();
                            // status 4: the task is running
                            if (Integer.parseInt(mInternalBackupItem.getStatus()) == 4) {
                                return true;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Polls the transfer progress of the running task. Its chain continues only while the response
     * succeeds and has an empty error code.
     */
    class TaskGetInternalProgress extends Helper_CGI.TaskGetInternalProgress {
        public TaskGetInternalProgress(Context ct) {
            super(ct);
        }


        @Override
        protected void onPostExecute(String result) {

            // The info task's dialog may still be showing when the first progress result arrives,
            // so it is dismissed here too.
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }
            Log.i(TAG, "getOk:" + getOk);
            if (getOk) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    Log.i(TAG, "success:" + jObject.getString("success"));
                    if (jObject.getString("success").equalsIgnoreCase("true")) {
                        InternalBackupDetailItem mInternalBackupDetailItem
                                = new InternalBackupDetailItem();
                        InternalBackupDetailItem.Progresses mProgresses
                                = mInternalBackupDetailItem.init(InternalInfoActivity.this,
                                "0", "0", jObject).getProgress();
                        if (mProgresses != null) {
                            // A non-empty error code ends the 1-second chain. Only error code 5005
                            // fills the views with the completed state, and any other code leaves
                            // them as they were.
                            if (!mProgresses.getErrorCode().equalsIgnoreCase("")) {
                                if (mProgresses.getErrorCode().equalsIgnoreCase("5005")) {
                                    tvTotalProgress.setText("100 %");
                                    tvFileName.setText("--");
                                    tvTimeElapsed.setText("--");
                                    tvTimeRemain.setText("0 " + getString(R.string.SECONDS));
                                    tvStatus.setText(getString(R.string.STATUS_FINISHED));
                                }
                            } else {
                                // Multiplies in long before dividing. For example, done 250 and
                                // total 1000 give 25. A total of 0 is treated as 1, which avoids
                                // division by zero.
                                int mPercent = (int) ((mProgresses.getDone() * 100L)
                                        / Math.max(1L, mProgresses.getTotal()));
                                tvTotalProgress.setText(mPercent + " %");

                                // The same percentage for the current file. The path follows on a
                                // new line.
                                int mFilePercent = (int) (mProgresses.getFile().getDone() * 100L
                                        / Math.max(1L, mProgresses.getFile().getTotal()));
                                tvFileName.setText(mFilePercent + " %\n" + mProgresses.getFile()
                                        .getPath());

                                int mElapsedTime = (int) mProgresses.getRunningSecond();
                                int mRemainTime = calculateRemainTime(mProgresses, mElapsedTime);
                                tvTimeElapsed.setText(tools.getTime(
                                        String.valueOf((int) mProgresses.getRunningSecond())));
                                // A remaining time of 0 means unknown and is shown as "--" instead
                                // of a formatted zero.
                                tvTimeRemain.setText(mRemainTime == 0 ? "--" : tools.getTime(
                                        String.valueOf(mRemainTime)));

                                if (handler != null) {
                                    // Re-polls progress each second while this task is still the
                                    // one in mTaskGetInternalProgress and has not been cancelled.
                                    handler.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            // the info poll started a newer chain: this one ends
                                            if (!isCancelled() && mTaskGetInternalProgress == TaskGetInternalProgress.this) {
                                                mTaskGetInternalProgress
                                                        = new TaskGetInternalProgress(
                                                        InternalInfoActivity.this);
                                                mTaskGetInternalProgress.execute(mId);
                                            }
                                        }
                                    }, 1000);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    tools.showInfo(e.getMessage(), false);
                    e.printStackTrace();
                }
            } else {
                if (result != null) {
                    tools.showInfo(result, false);
                } else {
                    tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
                }
            }
        }

        /**
         * Estimates the remaining seconds from the average rate so far. For example, done 600,
         * total 1000 and 60 seconds elapsed give a rate of 10, so 400 / 10 = 40. It returns 0 when
         * no time has elapsed, or when done is below the elapsed seconds so the integer rate is 0.
         */
        private int calculateRemainTime(
                InternalBackupDetailItem.Progresses mProgresses, int mElapsedTime) {
            int remainTime = 0;
            if (mElapsedTime == 0) {
                remainTime = 0;
            } else {
                long mTotal = mProgresses.getTotal();
                long mDone = mProgresses.getDone();
                long mSpeed = mDone / mElapsedTime;
                // no measurable speed yet, remaining time unknown
                if (mSpeed != 0) {
                    remainTime = (int) ((mTotal - mDone) / mSpeed);
                }
            }

            return remainTime;
        }
    }
}
