/*
 * Binds a list of FTP backup jobs to list rows, showing each job's name, last and next run time,
 * and a status taken from keywords in its status text. That status sets the row's text, colour,
 * icon and progress bar. It also sets what the two tap targets do. Tapping the icon broadcasts an
 * "action_ftp" intent that asks to abort a running job or start any other. Tapping the row either
 * opens a detail screen or, for error states, posts a log request to the server on a background
 * task and shows the returned text in a dialog. The adapter keeps a reference to only the latest
 * log task, and one loading dialog field is shared by all rows.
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
import as.arc.aicontrol.fun.backup.FTPInfoActivity;
import as.arc.aicontrol.item.backup.FTPBackupItem;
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

public class FTPBackupItemAdapter extends BaseAdapter {
    private final static String TAG = FTPBackupItemAdapter.class.getSimpleName();
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<FTPBackupItem> items;
    private Global global;
    private Tools tools;
    /**
     * Latest log request started by a row tap; a new tap cancels it if it has not finished and
     * then replaces it.
     */
    private getLogAsyncTask getLogTask;
    /**
     * Loading dialog of the current log request, shown in onPreExecute and dismissed in
     * onPostExecute; each new task overwrites this field.
     */
    private ProgressDialog loading;

    /**
     * With a null context, inflater, global and tools stay null. getCount then reports zero rows,
     * so the list never asks getView, which needs them, for a row.
     */
    public FTPBackupItemAdapter(Context ct,
                                ArrayList<FTPBackupItem> items) {
        if (ct != null) {
            this.context = ct;
            inflater = LayoutInflater.from(ct);
            global = (Global) ct.getApplicationContext();
            tools = global.getTools();
        }
        this.items = items;
    }

    @Override
    public int getCount() {
        // Reads items.size(), so the list must not be null once a context is set.
        return context == null ? 0 : items.size();
    }

    /**
     * Keeps the given list reference rather than a copy, then asks attached views to redraw.
     */
    public void setItems(ArrayList<FTPBackupItem> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids follow list order, not the jobs themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        // Child views are looked up only for a newly inflated row; recycled rows reuse the
        // ItemHolder kept in their tag. Because of that, every branch below must set the status,
        // icon, progress bar and line, or values from the previous row would remain.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.backup_item_neo, null);
            holder = new ItemHolder();
            holder.content = (RelativeLayout) convertView
                    .findViewById(R.id.item_layout);
            holder.img = (ImageView) convertView
                    .findViewById(R.id.item_img);
            holder.name = (TextView) convertView
                    .findViewById(R.id.item_name);

            holder.lastDate = (TextView) convertView
                    .findViewById(R.id.item_last_date);
            holder.nextDate = (TextView) convertView
                    .findViewById(R.id.item_next_date);
            holder.status = (TextView) convertView
                    .findViewById(R.id.item_status);
            holder.lineGray = (LinearLayout) convertView
                    .findViewById(R.id.line_gray);
            holder.progressBackingUp = (ProgressBar) convertView
                    .findViewById(R.id.progress_backing_up);
            convertView.setTag(holder);

        } else
            holder = (ItemHolder) convertView.getTag();

        final FTPBackupItem item = items.get(position);
        holder.name.setText(item.getJobName());
        holder.lastDate.setText(item.getLastBackupTime());
        holder.nextDate.setText(item.getNextBackupTime());

        // Keywords are tested in this order, so a text holding both "Backing up" and "Error"
        // counts as backing up. The click listener and setStatusTextColor test them in the same
        // order.
        if (item.getStatus().contains("Backing up")) {
            // the status ends with the progress percentage
            String percent = item.getStatus().substring(item.getStatus().lastIndexOf(" "));
            // For a status of "Backing up 45%" the substring starts at the last space, so percent
            // is " 45%" and the row shows the localised backing-up text followed by "( 45%)".
            String backupString = context.getString(R.string.STATUS_BACKINGUP);
            holder.status.setText(backupString + "(" + percent + ")");
            // A running job shows the pause icon and the progress bar in place of the gray line;
            // every other branch shows the start icon and the line.
            holder.img.setImageResource(R.drawable.item_pause);
            holder.progressBackingUp.setVisibility(View.VISIBLE);
            holder.lineGray.setVisibility(View.GONE);
        } else if (item.getStatus().contains("Error")) {
            holder.status.setText(R.string.STATUS_FAILED);
            holder.img.setImageResource(R.drawable.item_start);
            holder.progressBackingUp.setVisibility(View.GONE);
            holder.lineGray.setVisibility(View.VISIBLE);
        } else if (item.getStatus().contains("Aborted")) {
            holder.status.setText(R.string.STATUS_ABORTED);
            holder.img.setImageResource(R.drawable.item_start);
            holder.progressBackingUp.setVisibility(View.GONE);
            holder.lineGray.setVisibility(View.VISIBLE);
        } else if (item.getStatus().contains("Finished")) {
            holder.status.setText(R.string.STATUS_FINISHED);
            holder.img.setImageResource(R.drawable.item_start);
            holder.progressBackingUp.setVisibility(View.GONE);
            holder.lineGray.setVisibility(View.VISIBLE);
        } else {
            holder.status.setText("--");
            holder.img.setImageResource(R.drawable.item_start);
            holder.progressBackingUp.setVisibility(View.GONE);
            holder.lineGray.setVisibility(View.VISIBLE);

        }

        // The status is read again inside onClick, so the action follows the item's status at
        // click time. Only "Backing up" asks for ABORT and every other status asks for START;
        // whoever receives the broadcast carries out the action.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("action_ftp");
                intent.putExtra("type", "ftp");
                intent.putExtra("pid", item.getPid());
                if(item.getStatus().contains("Backing up")){
                    intent.putExtra("backupAction", BundleKey.backupAct.ABORT.name());
                }else if (item.getStatus().contains("Error")){
                    intent.putExtra("backupAction", BundleKey.backupAct.START.name());
                }else if (item.getStatus().contains("Aborted")){
                    intent.putExtra("backupAction", BundleKey.backupAct.START.name());
                }else{
                    intent.putExtra("backupAction", BundleKey.backupAct.START.name());
                }
                context.sendBroadcast(intent);
            }
        });

        String status = item.getStatus();
        setStatusTextColor(status, holder.status);
        // Unlike the branches above, this test lowercases the status, so "error" in any letter
        // case sends the row tap to the log request instead of the detail screen.
        boolean findex = status.toLowerCase().contains("error") ? true : false;
        boolean canShowLog = false;
        if (findex) {
            canShowLog = true;
        }
        if (!canShowLog) {
            // Opens FTPInfoActivity with the job's pid under the key "id".
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, FTPInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", item.getPid());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });

        } else {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An unfinished earlier request is cancelled, so the shared task field only
                    // ever holds the latest tap's task.
                    if (getLogTask != null && getLogTask.getStatus() != AsyncTask.Status.FINISHED)
                        getLogTask.cancel(true);
                    getLogTask = new getLogAsyncTask();
                    getLogTask.execute(item.getPid());
                }
            });

        }
        return convertView;
    }

    /**
     * Uses the same keyword order as getView; a status that matches nothing gets the aborted
     * colour.
     */
    private void setStatusTextColor(String status, TextView textView) {
        if (status.contains("Backing up")) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.status_backingup));
        } else if (status.contains("Error")) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.status_error));
        } else if (status.contains("Aborted")) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.status_abort));
        } else if (status.contains("Finished")) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.status_finish));
        } else {
            textView.setTextColor(ContextCompat.getColor(context, R.color.status_abort));
        }
    }

    /**
     * Posts act=log with the job id and the session id to the FTP backup endpoint and shows the
     * returned content in a dialog. getOk is set in doInBackground and read in onPostExecute to
     * decide whether result is a JSON body to parse or a plain message to show.
     */
    private class getLogAsyncTask extends AsyncTask<String, Integer, String> {
        boolean getOk = false;

        @Override
        protected void onPreExecute() {
            // Indeterminate dialog with an empty title, stored in the adapter's shared loading
            // field.
            loading = ProgressDialog.show(context, "", context.getResources()
                    .getString(R.string.LOADING), true);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            Log.i(TAG, "getLogAsyncTask");

            String value = params[0];
            String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/ftpbackup.cgi";
            Log.d(TAG, "uriAPI:" + uriAPI);
            String result;
            Map<String, String> valueMap = new HashMap<String, String>();

            valueMap.put("act", Define.actType.log.name());
            valueMap.put("id", value);
            valueMap.put("sid", User.sid);
            try {
                // The helper's result is handled three ways. The text "network-error" becomes the
                // localised network message. Null leaves getOk false and is later reported as a
                // timeout. Anything else is treated as a JSON body.
                result = tools.sendPostDataToInternet(context, uriAPI, valueMap);
                if (result != null) {
                    if (result.equalsIgnoreCase("network-error")) {//网络出错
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

                // If the exception carries no message, result is null here and onPostExecute
                // reports a timeout.
                result = e.getMessage();
                e.printStackTrace();
            }

            Log.i(TAG, "result:" + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "getOk:" + getOk);
            // Every path dismisses the loading dialog: after showing the log on success, and
            // before showing the error otherwise.
            if (getOk) {
                try {
                    // The body must hold a "success" field. "true" in any letter case shows the
                    // "content" field, and any other value goes to the shared error display with
                    // the task-log error type. A missing key or a non-JSON body lands in the catch
                    // and shows the parser's message.
                    JSONObject jObject = new JSONObject(result);
                    Log.i(TAG, "success:" + jObject.getString("success"));
                    if (jObject.getString("success").equalsIgnoreCase("true")) {// 请求接口调用成功
                        String text = jObject.getString("content");
                        showLogDialog(text);
                        loading.dismiss();
                    } else {//接口请求失败
                        loading.dismiss();
                        tools.showErrorMsgInfo(Define.actErrorType.get_task_log, jObject);
                    }
                } catch (JSONException e) {
                    loading.dismiss();
                    tools.showInfo(e.getMessage(), false);
                    e.printStackTrace();
                }
            } else {
                loading.dismiss();
                if (result != null) {//执行出错
                    tools.showInfo(result, false);
                } else {
                    tools.showInfo(context.getResources().getString(R.string.TIMEOUT_INFO), false);//请求超时
                }
            }
        }


        /**
         * Alert with the log text and a single button whose listener does nothing, so pressing it
         * only closes the dialog.
         */
        private void showLogDialog(String msg) {
            String info = context.getResources().getString(R.string.OK);//OK
            android.app.AlertDialog.Builder showinf = new AlertDialog.Builder(context);
            showinf.setIcon(android.R.drawable.ic_dialog_alert);

            showinf.setTitle(R.string.INFORMATION);
            showinf.setMessage(msg);

            showinf.setNegativeButton(info, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            showinf.show();
        }
    }

    /**
     * Child views of one row, kept in the row's tag so recycled rows skip findViewById.
     */
    public class ItemHolder {
        TextView status;
        ImageView img;
        TextView name;
        RelativeLayout content;
        TextView lastDate;
        TextView nextDate;
        LinearLayout lineGray;
        ProgressBar progressBackingUp;
    }

}
