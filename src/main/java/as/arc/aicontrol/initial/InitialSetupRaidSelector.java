/*
 * Lets the user pick a RAID level from options that depend on how many disks
 * InitialConfig.disk_list holds, and hands the choice back to the caller under "raid_result". On
 * creation the adapter is built and the row matching the "raid_mode" extra is preselected. While
 * resumed, a local receiver listens for "polling_disks" responses, refreshes the list when the
 * disk list changed, and requests the next poll through cgi_ctrl, so polling repeats until onPause
 * unregisters the receiver. Back and home both finish with the adapter's current choice.
 */
package as.arc.aicontrol.initial;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import as.arc.aicontrol.BaseActivity;
import as.arc.aicontrol.utils.AlertDialogManager;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import helpers.CGI_Controler;

public class InitialSetupRaidSelector extends BaseActivity {
	private LayoutInflater inflater;
	ListView listView;

	AlertDialogManager dialogManager;
	CGI_Controler cgi_ctrl;
	private ProgressDialog loading;
	private BroadcastReceiver mReceiver;
	private RaidAdapter mRaidAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_initial_setup_raid_selector);
        init();
        findViews();
		setViews();
		setTitle(R.string.INITIAL_DISK_RAID_LEVEL);
	}

	private void goBack() {
		Intent intent = new Intent();
		// Both back and the home button end here with RESULT_OK, so the caller receives a level
		// however the screen is left.
		intent.putExtra("raid_result", mRaidAdapter.getRaid());
		setResult(Activity.RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.activity_shift_right, R.anim.activity_shift_right_hide);
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			goBack();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setReceiver();
		pollingDiskList(cgi_ctrl);
	}

	@Override
	protected void onPause() {
		try {
			// A failed unregister is only printed, so super.onPause still runs.
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

    private void init(){
		dialogManager = new AlertDialogManager(this);
		cgi_ctrl = new CGI_Controler(this);
		cgi_ctrl.initialSetting(this, null, loading);
    }

	private void findViews(){
		listView = (ListView) findViewById(R.id.listView);
	}

	private void setViews(){
		mRaidAdapter = new RaidAdapter();
		listView.setAdapter(mRaidAdapter);

		// The caller must pass extras. The match ignores case, so with three disks "raid 5" checks
		// index 4. A missing or unlisted mode leaves the default index 0.
		String raid_mode = getIntent().getExtras().getString("raid_mode");
		String[] mDefaultArray = mRaidAdapter.getList();
		if (mDefaultArray != null) {
			for (int i = 0; i < mDefaultArray.length; i++) {
				if (raid_mode != null
						&& raid_mode.equalsIgnoreCase(mDefaultArray[i])) {
					mRaidAdapter.setCheck(i);
					break;
				}
			}
		}

	}

	private void setReceiver(){
		IntentFilter filter = new IntentFilter("get_disks");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getStringExtra("action");
				// Every broadcast on the "get_disks" filter is expected to carry an "action"
				// extra, since it is dereferenced without a null check.
				if(action.equalsIgnoreCase("polling_disks")){
					boolean isListChanged = intent.getBooleanExtra("isListChanged", false);
			        Log.v("=========","===========================================================================  polling_disks response : " + isListChanged);
					if(isListChanged){
						mRaidAdapter.notifyDataSetChanged();
					}
			        // The next poll is requested whether or not the list changed, which keeps the
			        // polling loop running while the receiver is registered.
			        pollingDiskList(cgi_ctrl);
				}
			}
		};
		Tools.registerLocalReceiver(this, mReceiver, filter);

	}


	private class RaidAdapter extends BaseAdapter {
		/**
		 * Index into the current level list; 0 is "Single", the first entry of every list.
		 */
		int mCheckPos = 0;

		public RaidAdapter() {
			// Sets the activity's inflater field, which getView relies on to inflate new rows.
			inflater = LayoutInflater.from(InitialSetupRaidSelector.this);
		}

		public void setCheck(int position) {
			mCheckPos = position;
			notifyDataSetChanged();
		}

		public String[] getList() {
			if (InitialConfig.disk_list == null) {
				return null;
			}
			// The list is rebuilt from the disk count on every call, so notifyDataSetChanged after
			// a poll shows the options for the new count.
			return getRaidList(InitialConfig.disk_list.size());
		}

		@Override
		public int getCount() {
			return getList() == null ? 0 : getList().length;
		}

		@Override
		public String getItem(int position) {
			return getList() == null ? null : getList()[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Falls back to "Single" when there is no disk list or the checked position is no longer
		 * offered, so a result is always returned.
		 */
		public String getRaid() {
			String[] list = getList();
			return list == null || mCheckPos >= list.length ? "Single" : list[mCheckPos];
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ItemHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_raid, null);
				holder = new ItemHolder();
				holder.mRadioText = (TextView) convertView.findViewById(R.id.text_raid);
				holder.mRadioButton = (RadioButton) convertView.findViewById(R.id.radio_raid);
				holder.mContent = (RelativeLayout) convertView.findViewById(R.id.layout_content);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			holder.mRadioText.setText(getItem(position));
			holder.mRadioButton.setChecked(position == mCheckPos);
			// The listener is set on every bind, so a recycled row checks its current position,
			// not the one it was first inflated for.
			holder.mContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCheck(position);
				}
			});
			return convertView;
		}

		private String[] getRaidList(int disk_count) {
			final String[] levelsFor4Disks = { "Single", "JBOD", "RAID 0", "RAID 1", "RAID 5", "RAID 6", "RAID 10" };
			final String[] levelsFor3Disks = { "Single", "JBOD", "RAID 0", "RAID 1", "RAID 5" };
			final String[] levelsFor2Disks = { "Single", "JBOD", "RAID 0", "RAID 1" };
			final String[] levelsFor1Disk = { "Single" };
			// The thresholds fall through from the largest count. With 3 disks, 3 > 3 fails and 3
			// > 2 holds, giving five levels. With 0 or 1 disk only "Single" is offered.
			return (disk_count > 3 ? levelsFor4Disks : (disk_count > 2 ? levelsFor3Disks : ((disk_count > 1 ? levelsFor2Disks : levelsFor1Disk))));
		}

		class ItemHolder {
			RadioButton mRadioButton;
			TextView mRadioText;
			RelativeLayout mContent;
		}

	}

}
