/*
 * Shows the details of one external backup task, named by the "taskName" intent extra, and
 * refreshes them every five seconds. Each refresh runs a chain of three requests. The info request
 * fills in the mode, source and destination, then starts the list request. The list request finds
 * the task's entry by name, stores its pid and shows or hides the backing-up panel, and while the
 * pid is usable it starts the progress request, which fills in the times, file name and
 * percentage. The task fields and the loading dialog are shared along the chain, each step cancels
 * any unfinished instance of itself before starting, and onDestroy cancels all three and stops the
 * refresh loop.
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

public class ExternalInfoActivity extends Helper_CGI
{
	private final static String TAG = ExternalInfoActivity.class.getSimpleName();

	LinearLayout mBackingUpDetailLayout;
	TextView tvTaskName;
	TextView tvMode, tvSource, tvDest;
	TextView tvTimeElapsed, tvTimeRemain, tvFileName, tvTotalProgress;
	/**
	 * pid is kept between refreshes, so if a later list reply has no entry named taskName, the pid
	 * found earlier is used again.
	 */
	String taskName, pid;
	getInfoAsyncTask getInfoTask;
	getExternalAsyncTask getExternalTask;
	getProgressAsyncTask getProgressTask;
	ProgressDialog loading;
	private Global global;
	private Tools tools;
	/**
	 * The no-argument Handler is bound to the looper of the thread that builds the activity, the
	 * main thread, so refreshTask and its rescheduling run there.
	 */
	private Handler handler = new Handler();
	Runnable refreshTask;
	/**
	 * Set once a progress request has been started for a pid; when a later list reply gives no
	 * usable pid, it makes the percentage show 100% once and is then cleared.
	 */
	boolean doRun = false;

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.menu_refresh, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			goBack(null);
			break;
		case R.id.menu_refresh:
			goRefresh(null);
			break;
		}
		// Both handled items still fall through to the superclass call, and its result is
		// returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// init must run before setDatas, because the request callbacks use tools; global is the
		// application context cast to Global.
		init();
		setContentView(R.layout.activity_external_backup_info);
		setTitle(getString(R.string.INFORMATION));
		// findViews must come before setStyle, which writes default text into the views it finds.
		findViews();
		setStyle();
		setDatas();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		clearAllTask();
		if (loading != null && loading.isShowing())
			loading.dismiss();
		try
		{
			handler.removeCallbacks(refreshTask);
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
			goBack(null);
		// The back key finishes the activity through goBack, and the method returns false for
		// every key, back included.
		return result;
	}

	/**
	 * Cancels each step of the request chain that has not finished; a step that was never created
	 * or has already finished is skipped.
	 */
	private void clearAllTask()
	{
		if (getInfoTask != null && getInfoTask.getStatus() != AsyncTask.Status.FINISHED)
			getInfoTask.cancel(true);
		if (getExternalTask != null && getExternalTask.getStatus() != AsyncTask.Status.FINISHED)
			getExternalTask.cancel(true);
		if (getProgressTask != null && getProgressTask.getStatus() != AsyncTask.Status.FINISHED)
			getProgressTask.cancel(true);
	}

	private void init()
	{
		global = (Global) getApplicationContext();
		tools = global.getTools();
	}

	private void findViews()
	{
		tvTaskName = (TextView) findViewById(R.id.tvTaskName);
		tvMode = (TextView) findViewById(R.id.tvMode);
		tvSource = (TextView) findViewById(R.id.tvSource);
		tvDest = (TextView) findViewById(R.id.tvDest);
		tvTimeElapsed = (TextView) findViewById(R.id.tvTimeElapsed);
		tvTimeRemain = (TextView) findViewById(R.id.tvTimeRemain);
		tvFileName = (TextView) findViewById(R.id.tvFileName);
		tvTotalProgress = (TextView) findViewById(R.id.tvTotalProgress);
		mBackingUpDetailLayout = (LinearLayout) findViewById(R.id.backing_up_detail_layout);
	}

	private void setStyle()
	{
		tvTimeElapsed.setText(getString(R.string.DEFAULT_VALUE));
		tvTimeRemain.setText(getString(R.string.DEFAULT_VALUE));
		tvFileName.setText(getString(R.string.DEFAULT_VALUE));
		tvTotalProgress.setText(getString(R.string.DEFAULT_VALUE));
		// taskName is read here, so setStyle must run before setDatas, because the info request
		// sends this name and the list reply is matched against it.
		taskName = this.getIntent().getExtras().getString("taskName");
	}

	private void setDatas()
	{
		// Each call, including a refresh from the menu, opens a new loading dialog and stores it
		// in loading for the chain to dismiss.
		loading = ProgressDialog.show(this, "", getString(R.string.LOADING), true);
		// Stop the previous refresh loop before starting a new one
		handler.removeCallbacks(refreshTask);
		refreshTask = new Runnable()
		{
			@Override
			public void run()
			{
				// An info request still running from the previous tick is cancelled, so at most
				// one runs at a time.
				if (getInfoTask != null && getInfoTask.getStatus() != AsyncTask.Status.FINISHED)
					getInfoTask.cancel(true);
				// A new instance is created each tick because an AsyncTask can be executed only
				// once.
				getInfoTask = new getInfoAsyncTask();
				getInfoTask.execute(new String[] { taskName });
				// The next tick is scheduled right after this request starts, so ticks come five
				// seconds apart however long the chain takes.
				handler.postDelayed(refreshTask, 5000);
			}
		};
		// The first fetch runs at once, and the loading dialog stays up until a request in that
		// chain dismisses it.
		handler.post(refreshTask);
	}

	public void goBack(View v)
	{
		ExternalInfoActivity.this.finish();
	}

	public void goRefresh(View v)
	{
		setDatas();
	}

	private class getInfoAsyncTask extends getExternalInfo
	{
		/**
		 * Separators found in the folder strings; each is paired by index with a newline in
		 * replaceValue for display.
		 */
		String[] regular =
			{ "|||", "///" };
		String[] replaceValue =
			{ "\n", "\n" };

		getInfoAsyncTask()
		{
			super(ExternalInfoActivity.this);
		}

		@Override
		protected void onPostExecute(String result)
		{
			Log.i(TAG, "getOk:" + getOk);
			// getOk comes from the base request class; when it is false, result holds an error
			// text, or null on a timeout.
			if (getOk)
			{
				try
				{
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:" + jObject.getString("success"));
					if (jObject.getString("success").equalsIgnoreCase("true"))
					{
						JSONArray items = jObject.getJSONArray("data");
						// Every item writes the same views, so when data holds several items the
						// last one that parses wins.
						for (int i = 0; i < items.length(); i++)
						{
							try
							{
								JSONObject item = (JSONObject) items.opt(i);
								tvTaskName.setText(taskName);
								// For "local2dest" the local folders are the source and the
								// external folders the destination; any other mode swaps the two
								// fields.
								if (item.getString("backup mode").equalsIgnoreCase("local2dest"))
								{
									tvMode.setText(getString(R.string.NAS_TO_EXT));
									String source = item.getString("local folders");
									tvSource.setText(tools.replaceAllValueUseArray(source, regular, replaceValue));
									String dest = item.getString("external folders");
									tvDest.setText(tools.replaceAllValueUseArray(dest, regular, replaceValue));
								}
								else
								{
									tvMode.setText(getString(R.string.EXT_TO_NAS));
									String source = item.getString("external folders");
									tvSource.setText(tools.replaceAllValueUseArray(source, regular, replaceValue));
									String dest = item.getString("local folders");
									tvDest.setText(tools.replaceAllValueUseArray(dest, regular, replaceValue));
								}
							}
							catch (Exception e)
							{
								tools.showInfo(e.getMessage(), false);
							}
						}
						// The list request starts only after a successful info reply, so a failed
						// info step ends this tick's chain and dismisses the dialog.
						if (getExternalTask != null && getExternalTask.getStatus() != AsyncTask.Status.FINISHED)
							getExternalTask.cancel(true);
						getExternalTask = new getExternalAsyncTask();
						getExternalTask.execute(new Void[] {});
					}
					else
					{
						if (loading != null && loading.isShowing())
							loading.dismiss();
						tools.showErrorMsgInfo(Define.actErrorType.get_extbk_task_info, jObject);
					}
				}
				catch (JSONException e)
				{
					if (loading != null && loading.isShowing())
						loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			}
			else
			{
				if (loading != null && loading.isShowing())
					loading.dismiss();
				if (result != null)
					tools.showInfo(result, false);
				else
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
			}
		}
	}

	private class getExternalAsyncTask extends getExternalBackup
	{

		getExternalAsyncTask()
		{
			super(ExternalInfoActivity.this);
		}

		@Override
		protected void onPostExecute(String result)
		{
			Log.i(TAG, "getOk:" + getOk);
			if (getOk)
			{
				try
				{
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:" + jObject.getString("success"));
					if (jObject.getString("success").equalsIgnoreCase("true"))
					{
						JSONArray items = jObject.getJSONArray("data");
						for (int i = 0; i < items.length(); i++)
						{
							try
							{
								JSONObject item = (JSONObject) items.opt(i);
								String checkName = item.getString("name");
								// Only the first entry whose name exactly equals taskName is used;
								// the break skips the rest.
								if (checkName.equals(taskName))
								{
									pid = item.getString("pid");
									// The detail panel with the times, file name and percentage is
									// visible only while the status is exactly "Backing up".
									if (item.getString("status").equals("Backing up"))
									{
										mBackingUpDetailLayout.setVisibility(View.VISIBLE);
									}
									else
									{
										mBackingUpDetailLayout.setVisibility(View.GONE);
									}
									break;
								}
							}
							catch (Exception e)
							{
								tools.showInfo(e.getMessage(), false);
							}
						}
						// A null pid or "-1" skips the progress request.
						if (pid != null && !pid.equals("-1"))
						{

							if (!doRun)
								doRun = true;
							if (getProgressTask != null && getProgressTask.getStatus() != AsyncTask.Status.FINISHED)
								getProgressTask.cancel(true);
							getProgressTask = new getProgressAsyncTask();
							getProgressTask.execute(new String[] { pid });
						}
						else
						{
							// Example: ticks that return pid 123, 123 and then -1 start the
							// progress request twice, then set 100% once and clear doRun, so later
							// -1 ticks leave the text alone.
							if (doRun)
							{
								tvTotalProgress.setText("100%");
								doRun = false;
							}
							if (loading != null && loading.isShowing())
								loading.dismiss();
						}
						// The dialog is dismissed here even while a progress request is still
						// pending, so the first load ends when the list reply arrives.
						if (loading != null && loading.isShowing())
							loading.dismiss();
					}
					else
					{
						if (loading != null && loading.isShowing())
							loading.dismiss();
						tools.showErrorMsgInfo(Define.actErrorType.get_extbk_task_list, jObject);
					}
				}
				catch (JSONException e)
				{
					if (loading != null && loading.isShowing())
						loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			}
			else
			{
				if (loading != null && loading.isShowing())
					loading.dismiss();
				if (result != null)
					tools.showInfo(result, false);
				else
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
			}
		}
	}

	private class getProgressAsyncTask extends getExternalProgress
	{
		getProgressAsyncTask()
		{
			super(ExternalInfoActivity.this);
		}

		@Override
		protected void onPostExecute(String result)
		{
			Log.i(TAG, "getOk:" + getOk);
			if (getOk)
			{
				try
				{
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:" + jObject.getString("success"));
					if (jObject.getString("success").equalsIgnoreCase("true"))
					{

						String elapsedTime = jObject.getString("elapsed_time");
						String remainingTime = jObject.getString("remaining_time");

						// Both times arrive as strings and are formatted for display by
						// tools.getTime.
						tvTimeElapsed.setText(tools.getTime(elapsedTime));
						tvTimeRemain.setText(tools.getTime(remainingTime));

						tvFileName.setText(jObject.getString("file name"));
						// total_progress is shown as received with a percent sign appended, for
						// example 42 becomes 42%.
						tvTotalProgress.setText(jObject.getString("total_progress") + "%");
						if (loading != null && loading.isShowing())
							loading.dismiss();

					}
					else
					{
						if (loading != null && loading.isShowing())
							loading.dismiss();
						tools.showErrorMsgInfo(Define.actErrorType.get_extbk_task_progress, jObject);
					}
				}
				catch (JSONException e)
				{
					if (loading != null && loading.isShowing())
						loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			}
			else
			{
				if (loading != null && loading.isShowing())
					loading.dismiss();
				if (result != null)
					tools.showInfo(result, false);
				else
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
			}
		}
	}

}
