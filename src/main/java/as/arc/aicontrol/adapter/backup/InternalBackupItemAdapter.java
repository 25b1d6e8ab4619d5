/*
 * Binds a list of internal backup jobs to list rows. Each job supplies its own status hint, icon
 * and colour resources, plus optional progress as done and total counts. The numeric status code
 * parsed from the status text drives the taps. Code 4 makes the icon broadcast an ABORT request on
 * "action_internal" and any other code START. Codes 1 and 3 make a row tap fetch the job's error
 * text from the server on a background task instead of opening the detail screen. One loading
 * dialog and one task reference are shared by all rows, and a new tap cancels an unfinished
 * earlier task.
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
import as.arc.aicontrol.fun.backup.InternalInfoActivity;
import as.arc.aicontrol.item.backup.InternalBackupItem;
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

public class InternalBackupItemAdapter extends BaseAdapter {
    private final static String TAG = InternalBackupItemAdapter.class.getSimpleName();
    /**
     * Loading dialog of the current error request; package-private and shared by all rows.
     */
    ProgressDialog loading;
    /**
     * Latest error request; replaced on each qualifying row tap.
     */
    getLogAsyncTask getLogTask;
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<InternalBackupItem> items;
    private Global global;
    private Tools tools;

    /**
     * With a null context, inflater and tools stay unset and getCount reports zero rows, so
     * getView is never asked for one.
     */
    public InternalBackupItemAdapter(Context ct,
                                     ArrayList<InternalBackupItem> items) {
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
        return context == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Keeps the given list reference rather than a copy, then redraws.
     */
    public void setItems(ArrayList<InternalBackupItem> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        // Child views are looked up only for a new row; recycled rows reuse the holder in their
        // tag, so each branch below resets every view it touches.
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

        final InternalBackupItem item = items.get(position);
        holder.name.setText(item.getName());
        // A missing last or next time shows "--"; otherwise the formatted date and time are joined
        // by a space.
        holder.lastDate.setText(item.getLastTime() == null ? "--" : item.getLastTime().getFormatedDate() + " " + item.getLastTime().getFormatedTime());
        holder.nextDate.setText(item.getNextTime() == null ? "--" : item.getNextTime().getFormatedDate() + " " + item.getNextTime().getFormatedTime());

        // Present progress means the status text gets a percentage and the progress bar replaces
        // the gray line. Missing counts default to done 0 and total 1, which gives 0%.
        InternalBackupItem.Progress itemProgress = item.getProgress();
        if (itemProgress != null) {
            long tmpDone = 0;
            long tmpTotal = 1;
            if (itemProgress.getDone() != null) {
                // Counts arrive as text and are parsed here; a non-numeric value throws
                // NumberFormatException out of getView.
                tmpDone = Long.parseLong(itemProgress.getDone());
            }
            if (itemProgress.getTotal() != null) {
                tmpTotal = Long.parseLong(itemProgress.getTotal());
                // avoid division by zero
                if (tmpTotal == 0) {
                    // A reported total of zero is treated as 1, so the division below never
                    // divides by zero.
                    tmpTotal = 1;
                }
            }
            // Multiplying before the integer division keeps precision: done 1 of total 3 gives
            // 100*1/3 = 33, where 1/3*100 would give 0.
            Long mPercent = 100 * tmpDone / tmpTotal;
            // getStatusHint is a string resource id; here it is resolved to text, while the else
            // branch passes the id straight to setText.
            String progressStatus = context.getResources().getString(item.getStatusHint());
            holder.status.setText(progressStatus + "(" + mPercent + "%)");
            holder.progressBackingUp.setVisibility(View.VISIBLE);
            holder.lineGray.setVisibility(View.GONE);
        } else {
            holder.status.setText(item.getStatusHint());
            holder.progressBackingUp.setVisibility(View.GONE);
            holder.lineGray.setVisibility(View.VISIBLE);

        }

        String status = item.getStatus();
        // The status must be an integer string, or parsing throws here.
        final int intStatus = Integer.parseInt(status);
        holder.img.setImageResource(item.getResourceIcon());

        // intStatus is captured when the row is bound, so the chosen action reflects the status at
        // the last getView, not at click time. The job's id and name travel with the action.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // status 4: running, so the button aborts; otherwise it starts
                Intent intent = new Intent("action_internal");
                intent.putExtra("type", "internal");
                intent.putExtra("id", item.getId());
                intent.putExtra("showName", item.getName());
                if (intStatus == 4) {
                    intent.putExtra("backupAction", BundleKey.backupAct.ABORT.name());
                } else {
                    intent.putExtra("backupAction", BundleKey.backupAct.START.name());
                }
                context.sendBroadcast(intent);
            }
        });
        // The colour resource is chosen by the item itself rather than by the status code here.
        holder.status.setTextColor(ContextCompat.getColor(context, item.getResourceColor()));
        // Codes 1 and 3 route the row tap to the error request; every other code opens
        // InternalInfoActivity with the job id under "id".
        boolean findex = (intStatus == 1 || intStatus == 3) ? true : false;
        boolean canShowLog = false;
        if (findex) {
            canShowLog = true;
        }
        if (!canShowLog) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, InternalInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", item.getId());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });

        } else {
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // An unfinished earlier request is cancelled first, so the task field always
                    // refers to the latest tap.
                    if (getLogTask != null && getLogTask.getStatus() != AsyncTask.Status.FINISHED)
                        getLogTask.cancel(true);
                    getLogTask = new getLogAsyncTask();
                    getLogTask.execute(item.getId());
                }
            });
        }
        return convertView;
    }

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

    /**
     * Posts act=error with the job id under "ids" and the session id to the internal backup
     * endpoint, then shows the server's message in a dialog. getOk carries the outcome from
     * doInBackground to onPostExecute.
     */
    class getLogAsyncTask extends AsyncTask<String, Integer, String> {
        boolean getOk = false;

        @Override
        protected void onPreExecute() {
            loading = ProgressDialog.show(context, "", context.getResources()
                    .getString(R.string.LOADING), true);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            Log.i(TAG, "getLogAsyncTask");

            String mId = params[0];

            String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/internalbackup.cgi";
            Log.d(TAG, "uriAPI:" + uriAPI);
            String result;
            Map<String, String> valueMap = new HashMap<String, String>();

            valueMap.put("act", Define.actType.error.name());
            valueMap.put("ids", mId);
            valueMap.put("sid", User.sid);
            try {
                // The helper's result is handled three ways. "network-error" becomes the localised
                // network message. Null leaves getOk false and is later reported as a timeout.
                // Anything else is parsed as JSON.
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

                // If the exception carries no message, result is null and onPostExecute reports a
                // timeout.
                result = e.getMessage();
                e.printStackTrace();
            }

            Log.i(TAG, "result:" + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "getOk:" + getOk);
            // The dialog is dismissed once, before any outcome is shown. The null and isShowing
            // checks keep this from failing when no dialog exists or it is already closed.
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }
            if (getOk) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    Log.i(TAG, "success:" + jObject.getString("success"));
                    String errorMsg;
                    // Both outcomes go to the same dialog: "msg" when success is "true" in any
                    // letter case, "error_msg" otherwise. A missing key falls to the catch and
                    // shows the parser's message.
                    if (jObject.getString("success").equalsIgnoreCase("true")) {// 请求接口调用成功
                        errorMsg = jObject.getString("msg");
                    } else {
                        errorMsg = jObject.getString("error_msg");
                    }
                    showLogDialog(errorMsg);
                } catch (JSONException e) {
                    tools.showInfo(e.getMessage(), false);
                    e.printStackTrace();
                }
            } else {
                if (result != null) {//执行出错
                    tools.showInfo(result, false);
                } else {
                    tools.showInfo(context.getResources().getString(R.string.TIMEOUT_INFO), false);//请求超时
                }
            }
        }


        /**
         * Alert with the message and one button whose listener does nothing, so pressing it only
         * closes the dialog.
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

}
