package as.arc.aicontrol.fun.online;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.utils.BundleKey;
import as.arc.aicontrol.utils.Define;
import as.arc.nasmaster.R;

import helpers.Helper_CGI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocks the address in Global.blockIp for the chosen time (onlineuser.cgi act=block). On success
 * the block list reloads, and the online list too when the address came from it ("fromActivity"
 * ONLINE_USER), since the NAS drops that address's connections.
 */
public class BlockAddActivity extends Helper_CGI {
	private static final String TAG = BlockAddActivity.class.getSimpleName();

	TextView tvBlockIp;
	RadioGroup rgBlockTime;
	ProgressDialog loading;
	String fromActivity;
	setBlockAsyncTask setBlockTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_block_add);
		setTitle(R.string.BLOCK_ADD_TITLE);
		fromActivity = getIntent().getStringExtra("fromActivity");
		tvBlockIp = (TextView) findViewById(R.id.tvBlockIp);
		rgBlockTime = (RadioGroup) findViewById(R.id.rgBlockTime);
		tvBlockIp.setText(((Global) getApplicationContext()).blockIp);
	}

	@Override
	protected void onDestroy() {
		if (setBlockTask != null) {
			setBlockTask.cancel(true);
		}
		if (loading != null) {
			loading.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			goBack(null);
		}
		return super.onOptionsItemSelected(item);
	}

	public void goBack(View v) {
		finish();
	}

	public void goOk(View v) {
		selectBlock time;
		switch (rgBlockTime.getCheckedRadioButtonId()) {
		case R.id.block_1day:
			time = selectBlock.one_day;
			break;
		case R.id.block_2days:
			time = selectBlock.two_days;
			break;
		case R.id.block_3days:
			time = selectBlock.three_days;
			break;
		case R.id.block_1week:
			time = selectBlock.one_week;
			break;
		case R.id.block_1month:
			time = selectBlock.one_month;
			break;
		default:
			time = selectBlock.forever;
			break;
		}
		loading = ProgressDialog.show(this, "", getString(R.string.APPLYING), true);
		setBlockTask = new setBlockAsyncTask(this);
		setBlockTask.execute(tvBlockIp.getText().toString(), time);
	}

	class setBlockAsyncTask extends setBlock {

		public setBlockAsyncTask(Context ct) {
			super(ct);
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:" + getOk);
			loading.dismiss();
			if (result == null) {
				tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				return;
			}
			try {
				JSONObject jObject = new JSONObject(result);
				if (jObject.getString("success").equalsIgnoreCase("true")) {
					Intent intent = new Intent("refresh");
					intent.putExtra("position", 1);
					sendBroadcast(intent);
					if (BundleKey.onlineFromAct.ONLINE_USER.name().equals(fromActivity)) {
						Intent online = new Intent("refresh");
						online.putExtra("position", 0);
						sendBroadcast(online);
					}
					setResult(Define.BLOCK_IP, new Intent());
					finish();
				} else {
					tools.showErrorMsgInfo(Define.actErrorType.block, jObject);
				}
			} catch (JSONException e) {
				tools.showInfo(result != null ? result : getString(R.string.TIMEOUT_INFO), false);
				e.printStackTrace();
			}
		}
	}
}
