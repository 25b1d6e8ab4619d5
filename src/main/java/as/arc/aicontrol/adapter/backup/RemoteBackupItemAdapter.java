/*
 * Binds a list of remote backup tasks to rows that show the task name, last and next run dates,
 * and a colored status label. The status is matched by case-sensitive substring ("Backing up",
 * "Error", "Aborted", "Finished"), tested in that order. That same order picks the row icon, the
 * progress bar, the text color and the action sent when the icon is tapped. Tapping the icon
 * broadcasts an "action_remote" intent asking to abort or start the task. Tapping the row opens
 * RemoteInfoActivity, or, when the status contains "error" in any casing, fetches the task log in
 * the background and shows it in a dialog. One log task field and one loading dialog are shared by
 * every row.
 */
package as.arc.aicontrol.adapter.backup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.fun.backup.RemoteInfoActivity;
import as.arc.aicontrol.item.backup.RemoteBackupItem;
import as.arc.aicontrol.utils.BundleKey;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import com.velveza.library.login.User;
import com.velveza.library.login.WebServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteBackupItemAdapter extends BaseAdapter {
    private final static String TAG = RemoteBackupItemAdapter.class.getSimpleName();
    //--context
    private Context context;
    //--layout
    private LayoutInflater inflater;
    //--data
    private ArrayList<RemoteBackupItem> items;
    //--class
    private Global global;
    /**
     * Used both to send the log request and to show error or info messages after it.
     */
    private Tools tools;
    //===async====
    private getLogAsyncTask getLogTask;
    /**
     * Shown in onPreExecute and dismissed in each branch of onPostExecute.
     */
    private ProgressDialog loading;

    /**
     * With a null context, the context, global, tools and inflater fields stay null and getCount
     * reports 0. The items reference is stored either way.
     */
    public RemoteBackupItemAdapter(Context context, final ArrayList<RemoteBackupItem> items) {
        if (context != null) {
            this.context = context;
            global = (Global) context.getApplicationContext();
            tools = global.getTools();
            this.inflater = LayoutInflater.from(context);
        }
        this.items = items;
    }

    @Override
    public int getCount() {
        return (context == null) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Keeps the given list reference rather than copying it, then calls notifyDataSetChanged so
     * the list rebinds its rows.
     */
    public void setItems(final ArrayList<RemoteBackupItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        Log.i(TAG, "getView");
        ItemHolder holder;
        // A new row is inflated once and its child views are looked up once and cached as the
        // row's tag. A recycled row reuses that holder, so every field below must be reset on each
        // bind.
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = inflater.inflate(R.layout.backup_item_neo, null);
            //----
            holder.content = convertView.findViewById(R.id.item_layout);
            holder.img = convertView.findViewById(R.id.item_img);
            holder.name = convertView.findViewById(R.id.item_name);
            holder.lastDate = convertView.findViewById(R.id.item_last_date);
            holder.nextDate = convertView.findViewById(R.id.item_next_date);
            holder.status = convertView.findViewById(R.id.item_status);

            holder.lineGray = convertView.findViewById(R.id.line_gray);
            holder.progressBackingUp = convertView.findViewById(R.id.progress_backing_up);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        final RemoteBackupItem item = items.get(position);
        holder.name.setText(item.getTaskName());
        holder.lastDate.setText(item.getLastActDate());
        holder.nextDate.setText(item.getNextActDate());

        Log.i(TAG, "status:" + item.getStatus());
        //--status--
        String backupString;
        // Only a running backup shows the pause icon and progress bar and hides the gray line.
        // Every other branch shows the start icon and the gray line. A status matching none of the
        // substrings shows "--".
        if (item.getStatus().contains("Backing up")) {
            backupString = context.getString(R.string.STATUS_BACKINGUP);
            holder.img.setImageResource(R.drawable.item_pause);
            holder.progressBackingUp.setVisibility(View.VISIBLE);
            holder.lineGray.setVisibility(View.GONE);
        } else if (item.getStatus().contains("Error")) {
            backupString = context.getString(R.string.STATUS_FAILED);
            holder.img.setImageResource(R.drawable.item_start);
            holder.progressBackingUp.setVisibility(View.GONE);
            holder.lineGray.setVisibility(View.VISIBLE);
        } else if (item.getStatus().contains("Aborted")) {
            backupString = context.getString(R.string.STATUS_ABORTED);
            holder.img.setImageResource(R.drawable.item_start);
            holder.progressBackingUp.setVisibility(View.GONE);
            holder.lineGray.setVisibility(View.VISIBLE);
        } else if (item.getStatus().contains("Finished")) {
            backupString = context.getString(R.string.STATUS_FINISHED);
            holder.img.setImageResource(R.drawable.item_start);
            holder.progressBackingUp.setVisibility(View.GONE);
            holder.lineGray.setVisibility(View.VISIBLE);
        } else {
            backupString = "--";
            holder.img.setImageResource(R.drawable.item_start);
            holder.progressBackingUp.setVisibility(View.GONE);
            holder.lineGray.setVisibility(View.VISIBLE);
        }
        //--percent--
        String percent = "";
        // Only a null percent skips the suffix. For example, status "Backing up" with percent
        // "45%" gives the backing-up string followed by "(45%)".
        if (item.getPercent() != null) {
            percent = "(" + item.getPercent() + ")";
        }
        backupString = backupString + percent;
        holder.status.setText(backupString);

        // Set again on every bind so a recycled row's icon acts on the item currently shown.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The broadcast carries the type, pid, display name and requested action. ABORT is
                // requested only when the status contains "Backing up". Error, Aborted, Finished
                // and unknown statuses all request START.
                final Intent it = new Intent("action_remote");
                it.putExtra("type", "remote");
                it.putExtra("pid", item.getPid());
                it.putExtra("showName", item.getTaskName());

                if (item.getStatus().contains("Backing up")) {
                    it.putExtra("backupAction", BundleKey.backupAct.ABORT.name());
                } else if (item.getStatus().contains("Error")) {
                    it.putExtra("backupAction", BundleKey.backupAct.START.name());
                } else if (item.getStatus().contains("Aborted")) {
                    it.putExtra("backupAction", BundleKey.backupAct.START.name());
                } else {
                    it.putExtra("backupAction", BundleKey.backupAct.START.name());
                }
                context.sendBroadcast(it);
            }
        });

        boolean canShowLog = false;
        // Lowercasing makes this check wider than the case-sensitive "Error" branch above. A
        // status "ERROR" shows "--" with the default color, yet still opens the log on tap.
        boolean findex = item.getStatus().toLowerCase().contains("error");
        if (findex) {
            canShowLog = true;
        }
        setStatusTextColor(item.getStatus(), holder.status);

        // The row listener is replaced on each bind, so a recycled row never keeps the click
        // action of the item it showed before.
        if (!canShowLog) {//goto info
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, RemoteInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("taskName", item.getTaskName());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        } else {//show error-log
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling an unfinished earlier request keeps its onPostExecute from
                    // running, so only the newest log result reaches the dialog.
                    if (getLogTask != null && getLogTask.getStatus() != AsyncTask.Status.FINISHED) {
                        getLogTask.cancel(true);
                    }
                    getLogTask = new getLogAsyncTask();
                    getLogTask.execute(item.getTaskName());
                }
            });
        }
        return convertView;
    }

    /**
     * The child views of one row, cached in the row's tag by getView.
     */
    public class ItemHolder {
        RelativeLayout content;
        ImageView img;
        TextView name;
        TextView lastDate;
        TextView nextDate;
        TextView status;
        //- dividedLine -
        LinearLayout lineGray;
        ProgressBar progressBackingUp;
    }

    /**
     * Uses the same substring order as getView. An unrecognized status gets the same color as
     * "Aborted".
     */
    private void setStatusTextColor(final String status, final TextView statusText) {
        if (status.contains("Backing up")) {
            statusText.setTextColor(ContextCompat.getColor(context, R.color.status_backingup));
        } else if (status.contains("Error")) {
            statusText.setTextColor(ContextCompat.getColor(context, R.color.status_error));
        } else if (status.contains("Aborted")) {
            statusText.setTextColor(ContextCompat.getColor(context, R.color.status_abort));
        } else if (status.contains("Finished")) {
            statusText.setTextColor(ContextCompat.getColor(context, R.color.status_finish));
        } else {
            statusText.setTextColor(ContextCompat.getColor(context, R.color.status_abort));
        }
    }

    //================================================================
    //--background task for get task log
    private class getLogAsyncTask extends AsyncTask<String, Integer, String> {
        /**
         * Written in doInBackground on the worker thread and read in onPostExecute. AsyncTask runs
         * these in that order.
         */
        boolean getOk = false;

        @Override
        protected void onPreExecute() {
            // Indeterminate dialog with an empty title, shown on the UI thread before the request
            // starts.
            loading = ProgressDialog.show(context, "", context.getResources().getString(R.string.LOADING), true);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            Log.i(TAG, "getLogAsyncTask");
            String taskName = params[0];
            String result = null;

            String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/rsyncclient.cgi";
            Log.d(TAG, "uriAPI:" + uriAPI);

            // Form fields of the POST request: the log action, the task name and the session id
            // held by User.
            Map<String, String> valueMap = new HashMap<>();
            valueMap.put("act", Define.actType.get_task_log.name());
            valueMap.put("task_name", taskName);
            valueMap.put("sid", User.sid);

            try {
                result = tools.sendPostDataToInternet(context, uriAPI, valueMap);
                if (result != null) {
                    // The helper reports a connection failure as the literal "network-error". That
                    // text is swapped for the localized network error message and returned early
                    // with getOk false, so it is shown as a message rather than parsed as JSON.
                    if (result.equalsIgnoreCase("network-error")) {
                        getOk = false;
                        result = context.getResources().getString(R.string.NETWORK_ERROR);
                        return result;
                    } else {
                        getOk = true;
                    }
                } else {
                    // A null response leaves result null, which onPostExecute turns into the
                    // timeout message.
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
            // A usable reply is JSON whose "success" field equals "true" in any casing. Its "text"
            // field is then shown as the log. Any other value passes the whole object to the error
            // handler. A reply that is not JSON, or lacks these fields, raises JSONException and
            // its message is shown.
            if (getOk) {
                try {
                    final JSONObject jObject = new JSONObject(result);
                    Log.i(TAG, "success:" + jObject.getString("success"));
                    if (jObject.getString("success").equalsIgnoreCase("true")) {
                        String text = jObject.getString("text");
                        showLogDialog(text);
                        loading.dismiss();
                    } else {
                        loading.dismiss();
                        tools.showErrorMsgInfo(Define.actErrorType.get_task_log, jObject);
                    }
                } catch (JSONException e) {
                    loading.dismiss();
                    tools.showInfo(e.getMessage(), false);
                    e.printStackTrace();
                }
            } else { //request failed
                loading.dismiss();
                if (result != null) {
                    tools.showInfo(result, false);
                } else {
                    tools.showInfo(context.getResources().getString(R.string.TIMEOUT_INFO), false);
                }
            }
        }

        /**
         * The single OK button has an empty listener. Pressing it only closes the dialog, because
         * AlertDialog buttons dismiss it by default.
         */
        private void showLogDialog(final String info) {
            String sure = context.getResources().getString(R.string.OK);
            AlertDialog.Builder showinf = new AlertDialog.Builder(context);
            showinf.setIcon(android.R.drawable.ic_dialog_alert);
            showinf.setTitle(R.string.INFORMATION);
            showinf.setMessage(info);
            showinf.setNegativeButton(sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            showinf.show();
        }
    }
}
