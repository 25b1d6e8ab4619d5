/*
 * Lists external-drive backup jobs and reacts to taps on them. Each row is bound in getView from
 * an ExternalBackupItem, whose status string decides the label, icon, progress bar, gray line and
 * text colour. The icon sends an "action_external" broadcast carrying the job's pid, name and a
 * START or ABORT request. A row tap opens ExternalInfoActivity for the job, except for rows whose
 * status mentions an error: those start getLogAsyncTask, which posts to the device's extbackup.cgi
 * and shows the returned error log in an alert. One getLogTask and one loading dialog field are
 * shared by all rows.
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
import as.arc.aicontrol.fun.backup.ExternalInfoActivity;
import as.arc.aicontrol.item.backup.ExternalBackupItem;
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

public class ExternalBackupItemAdapter extends BaseAdapter {
	private static final String TAG = ExternalBackupItemAdapter.class
			.getSimpleName();

	/**
	 * Left null, along with inflater, global and tools, when a null context is passed; getCount's
	 * check keeps getView from running in that case.
	 */
	private Context context;
	private LayoutInflater inflater;
	private Global global;
	private Tools tools;
	private ArrayList<ExternalBackupItem> items;
	private ProgressDialog loading;
	/**
	 * The fetch last started from any row; an error-row tap cancels it if unfinished before
	 * starting another.
	 */
	private getLogAsyncTask getLogTask;

	public ExternalBackupItemAdapter(Context ct,
			ArrayList<ExternalBackupItem> items) {
		super();
		if (ct != null) {
			this.context = ct;
			this.inflater = LayoutInflater.from(ct);
			global = (Global) ct.getApplicationContext();
			tools = global.getTools();
		}
		this.items = items;
	}

	@Override
	public int getCount() {

		// No rows without a context; with one, items must not be null.
		return (context == null ? 0 : items.size());
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * Stores the given list reference directly and notifies the view to redraw every row from it.
	 */
	public void setItems(ArrayList<ExternalBackupItem> items) {
		this.items = items;

		this.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		// Only first use of a row inflates the layout; its views are cached in an ItemHolder set
		// as the tag and read back when the row is recycled.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.backup_item_neo, null);
			holder = new ItemHolder();

			holder.content = (RelativeLayout) convertView
					.findViewById(R.id.item_layout);
			holder.img = (ImageView) convertView.findViewById(R.id.item_img);
			holder.name = (TextView) convertView.findViewById(R.id.item_name);

			holder.lastDate = (TextView) convertView
					.findViewById(R.id.item_last_date);
			holder.nextDate = (TextView) convertView
					.findViewById(R.id.item_next_date);

			holder.status = (TextView) convertView
					.findViewById(R.id.item_status);

			holder.progressBackingUp = (ProgressBar) convertView
					.findViewById(R.id.progress_backing_up);

			holder.lineGray = (LinearLayout) convertView
					.findViewById(R.id.line_gray);

			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		final ExternalBackupItem item = items.get(position);
		holder.name.setText(item.getJobName());

		holder.lastDate.setText(item.getLastBackupTime());
		holder.nextDate.setText(item.getNextBackupTime());

		String backupString;
		// Matching is case-sensitive and first match wins, so "Backing up" beats any later phrase
		// in the same status. The running branch shows the pause icon and progress bar and hides
		// the gray line. The others undo that, since convertView may come from a row that was
		// running.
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
			// Fallback for statuses without any of the four phrases, including an empty string.
			backupString = "--";
			holder.img.setImageResource(R.drawable.item_start);
			holder.progressBackingUp.setVisibility(View.GONE);
			holder.lineGray.setVisibility(View.VISIBLE);

		}

		// With a percent of "80%", the finished label becomes that label followed by "(80%)"; with
		// null, the label stands alone.
		String percent = "";
		if (item.getPercent() != null) {
			percent = "(" + item.getPercent() + ")";
		}
		backupString = backupString + percent;

		holder.status.setText(backupString);

		holder.img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 送廣播以開始或中止備份
				Intent intent = new Intent("action_external");
				intent.putExtra("type", "external");
				intent.putExtra("pid", item.getPid());
				intent.putExtra("showName", item.getJobName());

				// Only a running job is sent ABORT; every other status, including ones the display
				// checks do not know, is sent START.
				if (item.getStatus().contains("Backing up")) {
					intent.putExtra("backupAction",
							BundleKey.backupAct.ABORT.name());
				} else if (item.getStatus().contains("Error")) {
					intent.putExtra("backupAction",
							BundleKey.backupAct.START.name());
				} else if (item.getStatus().contains("Aborted")) {
					intent.putExtra("backupAction",
							BundleKey.backupAct.START.name());
				} else {
					intent.putExtra("backupAction",
							BundleKey.backupAct.START.name());
				}

				context.sendBroadcast(intent);

			}
		});

		String status = item.getStatus();
		setStatusTextColor(status, holder.status);
		boolean canShowLog = false;
		// The lowercase comparison makes this case-insensitive, unlike the display checks, so a
		// status with "ERROR" or "error" still opens the log dialog.
		if (status.toLowerCase().contains("error")) {
			canShowLog = true;
		}

		if (!canShowLog) {
			// item點一下全頁面進入externalInfo
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, ExternalInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("taskName", item.getJobName());
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
		} else {
			// item點一下叫出dialog
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Interrupts an unfinished earlier fetch; AsyncTask does not call
					// onPostExecute for a cancelled task, so only the new fetch shows a result.
					if (getLogTask != null) {
						if (getLogTask.getStatus() != AsyncTask.Status.FINISHED) {
							getLogTask.cancel(true);
						}
					}
					getLogTask = new getLogAsyncTask();
					getLogTask.execute(item.getJobName());

				}
			});
		}

		return convertView;
	}

	/**
	 * Mirrors the getView label checks in the same order; the fallback shares the aborted colour.
	 */
	private void setStatusTextColor(String status, TextView textView) {
		if (status.contains("Backing up")) {
			textView.setTextColor(ContextCompat.getColor(context,
					R.color.status_backingup));
		} else if (status.contains("Error")) {
			textView.setTextColor(ContextCompat.getColor(context,
					R.color.status_error));
		} else if (status.contains("Aborted")) {
			textView.setTextColor(ContextCompat.getColor(context,
					R.color.status_abort));
		} else if (status.contains("Finished")) {
			textView.setTextColor(ContextCompat.getColor(context,
					R.color.status_finish));
		} else {
			textView.setTextColor(ContextCompat.getColor(context,
					R.color.status_abort));
		}
	}

	/**
	 * Child views of one inflated row, kept in its tag so binding a recycled row needs no lookups.
	 */
	public class ItemHolder {
		RelativeLayout content;

		ImageView img;
		TextView name;

		TextView lastDate;
		TextView nextDate;

		TextView status;

		LinearLayout lineGray;

		ProgressBar progressBackingUp;
	}

	// 取得Error Log的dialog
	private class getLogAsyncTask extends AsyncTask<String, Integer, String> {
		/**
		 * True only when a non-null reply other than "network-error" came back, meaning
		 * onPostExecute should parse it as JSON.
		 */
		boolean getOk = false;

		@Override
		protected void onPreExecute() {

			// Shown on the UI thread before the background step; it is not cancelable, and each
			// branch of onPostExecute dismisses it.
			loading = ProgressDialog
					.show(context, "", context.getResources().getString(
							R.string.LOADING), true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			Log.i(TAG, "getLogAsyncTask");

			String taskName = params[0];

			String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/extbackup.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);

			String result = null;

			// Request fields: the external-backup log action, the job name from execute's first
			// argument, and the session id from User.
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", Define.actType.get_extbk_error_log.name());
			valueMap.put("task_name", taskName);
			valueMap.put("sid", User.sid);

			try {

				result = tools.sendPostDataToInternet(context, uriAPI, valueMap);

				if (result != null) {
					// A "network-error" reply, compared ignoring case, returns the localized
					// network message at once with getOk false.
					if (result.equalsIgnoreCase("network-error")) {

						getOk = false;
						result = context.getResources().getString(
								R.string.NETWORK_ERROR);
						return result;
					} else {

						getOk = true;
					}
				} else {
					// A null reply keeps result null, which onPostExecute reports as a timeout; an
					// exception with no message ends the same way.
					getOk = false;
				}

			} catch (Exception ex) {
				Log.e(TAG, "Exception:" + ex.getMessage());

				getOk = false;
				result = ex.getMessage();
				ex.printStackTrace();

			}

			Log.i(TAG, "result:" + result);

			return result;

		}

		@Override
		protected void onPostExecute(String result) {

			Log.i(TAG, "getOk:" + getOk);

			if (getOk) {

				JSONObject jObject;
				String text = null;

				try {
					jObject = new JSONObject(result);

					Log.i(TAG, "success:" + jObject.getString("success"));

					// Only a success value equal to "true", ignoring case, shows the log; a
					// missing field throws JSONException, and that message is shown instead.
					if (jObject.getString("success").equalsIgnoreCase("true")) {

						text = jObject.getString("text");

						this.showLogDialog(text);

						loading.dismiss();

					} else {

						loading.dismiss();

						// The parsed reply and the external log action type go to the shared error
						// helper.
						tools.showErrorMsgInfo(Define.actErrorType.get_extbk_error_log,
								jObject);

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

					tools.showInfo(context.getResources().getString(
							R.string.TIMEOUT_INFO), false);
				}
			}

		}

		/**
		 * Builds an alert with the info icon, the log text and one OK button whose empty listener
		 * leaves only its default dismissal.
		 */
		private void showLogDialog(String msg) {

			String info = context.getResources().getString(R.string.OK);
			AlertDialog.Builder showinf = new AlertDialog.Builder(context);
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
