/*
 * Lets the user pick which disks go into the RAID mode passed in the "raid_mode" intent extra
 * during initial setup. The disks live in the shared static InitialConfig.disk_list; the adapter
 * reads that list directly, and each tap toggles a disk's checked flag. On every resume a local
 * receiver for "get_disks" broadcasts is registered and pollingDiskList is started; a
 * "refresh_disks" broadcast dismisses the loading dialog, may pre-check one disk, and redraws the
 * list. Back or home runs checkDiskAvailable, and the screen finishes with RESULT_OK only when the
 * checked count suits the mode.
 */
package as.arc.aicontrol.initial;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import as.arc.aicontrol.BaseActivity;
import as.arc.aicontrol.utils.AlertDialogManager;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import com.velveza.library.login.LoginTool;

import helpers.CGI_Controler;

public class InitialSetupDiskSelector extends BaseActivity {
	
	ListView listView;
	TextView raid_hint;
	CGI_Controler cgi_ctrl;
	private LayoutInflater inflater;
	private BroadcastReceiver mReceiver;
	AlertDialogManager dialogManager;
	private ProgressDialog loading;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_initial_setup_disk_selector);
		
		init();
		findViews();
		setViews();
		
		setTitle(R.string.INITIAL_DISK_SELECT);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.menu_refresh, menu);

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
			case android.R.id.home:
				goBack();
				
				break;
			// The refresh entry comes from menu_refresh, inflated in onCreateOptionsMenu.
			case R.id.menu_refresh:
				goRefresh();
				
				break;
		}	
		// Both handled items still fall through to the superclass handler after their own action.
		return super.onOptionsItemSelected(item);
	}

	private void goBack() {
		// The static flag is set before validation, so it stays set even when the selection is
		// rejected and the screen stays open.
		InitialSetupDisk.resume_select_disk = true;
		if(checkDiskAvailable()){
			setResult(Activity.RESULT_OK,new Intent());
			finish();
			overridePendingTransition(R.anim.activity_shift_right, R.anim.activity_shift_right_hide);
		}
	}
	
	@Override
	public void onBackPressed(){
		goBack();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// A new receiver instance is created and registered on each resume, replacing the
		// reference unregistered in onPause.
		setReceiver();
		pollingDiskList(cgi_ctrl);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		
		// Failures are printed and ignored, so a receiver already removed in onPause does not stop
		// onDestroy.
		try{
			unregisterReceiver(mReceiver);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		try{
			unregisterReceiver(mReceiver);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void init(){
		dialogManager = new AlertDialogManager(this);
		cgi_ctrl = new CGI_Controler(this);
		// loading is still null here, because only goRefresh assigns it.
		cgi_ctrl.initialSetting(this, null, loading);
	}
	
	private void findViews(){
		listView = (ListView) findViewById(R.id.listView);
		raid_hint = (TextView) findViewById(R.id.raid_hint);
	}
	
	private void setViews(){
		setRaidHintText();
		
		final DiskAdapter adapter = new DiskAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// When InitialConfig.didinit equals this flag, one disk is locked and taps on it
				// are ignored. On 3.0.0.A000 or later the flag is "0" and the locked disk is the
				// one whose DID is "0". Otherwise the flag is "1" and the locked disk is the one
				// in slot "1". For example, with version 3.x and didinit "0", tapping a disk with
				// DID "0" does nothing, while any other disk toggles.
				String mFlagBindFirstDisk = "1";
		    	if(LoginTool.isValidAdmVersion("3.0.0.A000", InitialConfig.version)){
		    		// OSVer >= 3.0.0.A000
		    		mFlagBindFirstDisk = "0";
		    	}
		    				
		    	if(InitialConfig.didinit.equalsIgnoreCase(mFlagBindFirstDisk)){
		    		if(mFlagBindFirstDisk.equalsIgnoreCase("0")){
		    			if(!adapter.getItem(position).getDID().equalsIgnoreCase("0")){
		    				adapter.setCheck(position);
		    			}
		    		}else{
		    			if(!adapter.getItem(position).getSlot().equalsIgnoreCase("1")){
		    				adapter.setCheck(position);
		    			}
		    		}
		    	}else{
		    		adapter.setCheck(position);
		    	}
			}
	    });	
	}
	
	/**
	 * Counts checked disks in InitialConfig.disk_list and tests the count against the mode. Single
	 * and RAID 1 need exactly 1 and 2. JBOD and RAID 0 need at least 2, RAID 5 at least 3, RAID 6
	 * at least 4. RAID 10 needs an even count of 4 or more: 6 passes, while 5 (odd) and 2 (under
	 * 4) fail. An unrecognised mode passes, and a missing extra returns false without a dialog.
	 */
	private boolean checkDiskAvailable(){
		boolean result;
		int count=0;	 	
		for(int i=0; i< InitialConfig.disk_list.size();i++){
			if(InitialConfig.disk_list.get(i).getChecked()){
				count++;
			}
		}
		
		String raid_mode = getIntent().getExtras().getString("raid_mode");
		if(raid_mode != null){
			int msg_id = -1;
			
			if(raid_mode.equalsIgnoreCase("Single")){
				if(count != 1)msg_id = R.string.INITIAL_DISK_RAID_SINGLE_ERROR;
			}else if(raid_mode.equalsIgnoreCase("JBOD")){
				if(count < 2)msg_id = R.string.INITIAL_DISK_RAID_JBOD_ERROR;
			}else if(raid_mode.equalsIgnoreCase("RAID 0")){
				if(count < 2)msg_id = R.string.INITIAL_DISK_RAID_RAID0_ERROR;
			}else if(raid_mode.equalsIgnoreCase("RAID 1")){
				if(count != 2)msg_id = R.string.INITIAL_DISK_RAID_RAID1_ERROR;
			}else if(raid_mode.equalsIgnoreCase("RAID 5")){
				if(count < 3)msg_id = R.string.INITIAL_DISK_RAID_RAID5_ERROR;
			}else if(raid_mode.equalsIgnoreCase("RAID 6")){
				if(count < 4)msg_id = R.string.INITIAL_DISK_RAID_RAID6_ERROR;
			}else if(raid_mode.equalsIgnoreCase("RAID 10")){
				if(count < 4 || count%2 ==  1)msg_id = R.string.INITIAL_DISK_RAID_RAID10_ERROR;
			}
			
			// On failure the alert explains the rule and the user stays on this screen.
			if(msg_id != -1){
				dialogManager.showAlertDialog(this, getString(R.string.CONFIRMATION), getString(msg_id), null);
				result = false;
			}else{
				result = true;
			}	
		}else{
			result = false;
		}
		
		return result;
    }
	
	private void setReceiver(){
		// Only intents with action "get_disks" reach the receiver; the "action" string extra then
		// picks the branch.
		IntentFilter filter = new IntentFilter("get_disks");		
		
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getStringExtra("action");
				if(action.equalsIgnoreCase("polling_disks")){
					boolean isListChanged = intent.getBooleanExtra("isListChanged", false);
					pollingDiskList(cgi_ctrl);
				}
				if(action.equalsIgnoreCase("refresh_disks")){
					// loading is non-null only after goRefresh, so polling-driven refreshes skip
					// the dismissal.
					if(loading != null && loading.isShowing() ){
						loading.dismiss();
					}
					
					String mFlagBindFirstDisk = "1";
			    	if(LoginTool.isValidAdmVersion("3.0.0.A000", InitialConfig.version)){
			    		// OSVer >= 3.0.0.A000
			    		mFlagBindFirstDisk = "0";
			    	}
			    	
			    	// Uses the same version flag as the click handler to pre-check a disk. On
			    	// newer versions the slot "1" disk is checked, otherwise the DID "1" disk.
			    	// Checking is only set, never cleared, so repeated refreshes are idempotent.
			    	if(InitialConfig.didinit.equalsIgnoreCase(mFlagBindFirstDisk)){
			    		for(int i=0;i<InitialConfig.disk_list.size();i++){
							Item_Disk mDisk = InitialConfig.disk_list.get(i);
							if(mFlagBindFirstDisk.equalsIgnoreCase("0")){
								if(mDisk.getSlot().equalsIgnoreCase("1")){
									mDisk.setChecked(true);
								}
							}else{
								if(mDisk.getDID().equalsIgnoreCase("1")){
									mDisk.setChecked(true);
								}
							}
						}
			    	}
					
					((DiskAdapter)listView.getAdapter()).notifyDataSetChanged();
				}
			}
		};
		Tools.registerLocalReceiver(this, mReceiver, filter);
	}
	
	/**
	 * Sums each row's measured height plus one divider between each pair of rows. For example, 3
	 * rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		DiskAdapter listAdapter = (DiskAdapter) listView.getAdapter();
	    if (listAdapter == null) {
	        // pre-condition
	        return;
	    }

	    int totalHeight = 0;
	    for (int i = 0; i < listAdapter.getCount(); i++) {
	        // Each row is inflated fresh with a null convertView so its measured height is
	        // independent of recycled views.
	        View listItem = listAdapter.getView(i, null, listView);
	        listItem.measure(0, 0);
	        totalHeight += listItem.getMeasuredHeight();
	    }

	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	    listView.setLayoutParams(params);
	}
	
	private void goRefresh(){
		// The dialog stays up until a "refresh_disks" broadcast reaches the receiver.
		loading = ProgressDialog.show(this, "", getString(R.string.LOADING));
		
		// The true argument is passed with a base URL built from InitialConfig.ip and port.
		cgi_ctrl.goGetInitialDiskList("http://" + InitialConfig.ip + ":" + InitialConfig.port, true);
	}
	
	private void setRaidHintText(){
		String raid_mode = getIntent().getExtras().getString("raid_mode");
		if(raid_mode != null){
			// An unrecognised mode falls back to the Single hint text.
			int msg_id = R.string.INITIAL_DISK_RAID_SINGLE;
			
			if(raid_mode.equalsIgnoreCase("Single")){
				msg_id = R.string.INITIAL_DISK_RAID_SINGLE;
			}else if(raid_mode.equalsIgnoreCase("JBOD")){
				msg_id = R.string.INITIAL_DISK_RAID_JBOD;
			}else if(raid_mode.equalsIgnoreCase("RAID 0")){
				msg_id = R.string.INITIAL_DISK_RAID_RAID0;
			}else if(raid_mode.equalsIgnoreCase("RAID 1")){
				msg_id = R.string.INITIAL_DISK_RAID_RAID1;
			}else if(raid_mode.equalsIgnoreCase("RAID 5")){
				msg_id = R.string.INITIAL_DISK_RAID_RAID5;
			}else if(raid_mode.equalsIgnoreCase("RAID 6")){
				msg_id = R.string.INITIAL_DISK_RAID_RAID6;
			}else if(raid_mode.equalsIgnoreCase("RAID 10")){
				msg_id = R.string.INITIAL_DISK_RAID_RAID10;
			}
			
			raid_hint.setText(msg_id);
		}
	}
	/**
	 * Holds no data of its own; every call reads InitialConfig.disk_list, so changes from the
	 * receiver appear once notifyDataSetChanged runs. The constructor fills the activity's
	 * inflater field used by getView.
	 */
	private class DiskAdapter extends BaseAdapter{	
	    DiskAdapter(){
	        inflater = LayoutInflater.from(InitialSetupDiskSelector.this);
	    }
	    
	    /**
	     * Flips the checked flag in the shared list and redraws the rows.
	     */
	    public void setCheck(int position){
	    	getItem(position).setChecked(!getItem(position).getChecked());
	    	notifyDataSetChanged();
	    }
	    
		@Override
	    public int getCount() {
	        return InitialConfig.disk_list.size();
	    }
	    
		@Override
	    public Item_Disk getItem(int position) {
	        return InitialConfig.disk_list.get(position);
	    }

		@Override
	    public long getItemId(int position) {
	        // Row ids are simply positions, so they change if the list is reordered.
	        return (long) position;
	    }
		 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	    	ItemHolder holder = null;
	    	
	        // Rows are recycled. The holder caches child views in the row's tag, so findViewById
	        // runs only when a row is first inflated.
	        if (convertView == null) {                          
	           convertView = inflater.inflate(R.layout.adapter_initial_disk_item, null);
	           holder = new ItemHolder();
	           
	           holder.disk_did = (TextView)convertView.findViewById(R.id.disk_did);
	           holder.model = (TextView)convertView.findViewById(R.id.disk_model);
	           holder.capacity = (TextView)convertView.findViewById(R.id.disk_capacity);
	           // This checkbox id is taken from the com.orbweb.m2m R class rather than the app's
	           // own R.
	           holder.checkbox =  (ImageView)convertView.findViewById(com.orbweb.m2m.R.id.checkbox);
	           
	           convertView.setTag(holder);
	        }else{ 
	        	holder = (ItemHolder) convertView.getTag();
	        }
	        // The view named disk_did shows the slot value.
	        holder.disk_did.setText(InitialConfig.disk_list.get(position).getSlot());
	        holder.model.setText(InitialConfig.disk_list.get(position).getModel());
	        holder.capacity.setText(InitialConfig.disk_list.get(position).getCapacity());
	        
	        // GONE also removes the checkbox's layout space, so unchecked rows have no
	        // placeholder.
	        if(InitialConfig.disk_list.get(position).getChecked()){
	        	holder.checkbox.setVisibility(View.VISIBLE);
	        }else{
	        	holder.checkbox.setVisibility(View.GONE);
	        }
	        
	        return convertView;
	    }
	    /**
	     * Plain holder for one row's child views, stored as the row's tag.
	     */
	    class ItemHolder {
	      public TextView disk_did; 
	      public TextView model; 
	      public TextView capacity; 
	      public ImageView checkbox;
	    }
	}
}
