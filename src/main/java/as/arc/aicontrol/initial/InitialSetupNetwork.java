/*
 * Runs the network step of the setup wizard. The user picks one LAN interface, or several when
 * bonding is on, chooses DHCP or static addressing, and the choices go into InitialConfig's static
 * fields. onCreate resets the bonding and DHCP flags, binds the views, wires the toggles, fills
 * both spinners and registers a receiver. After that, toggle, spinner and dialog callbacks keep
 * InitialConfig.network_interface and the manual address fields in step. goNext copies the
 * remaining values into InitialConfig and validates them in a fixed order. Only on success does it
 * open the disk step.
 */
package as.arc.aicontrol.initial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import as.arc.aicontrol.BaseActivity;
import as.arc.aicontrol.utils.AlertDialogManager;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import java.util.ArrayList;

public class InitialSetupNetwork extends BaseActivity {
	
	TextView network_interfaces;
	TextView network_bind;
	ToggleButton network_bind_toggle, network_auto_obtain_ip_toggle;
	LinearLayout layout_manual, layout_auto, layout_agg;
	EditText et_manual_ip, et_manual_mask, et_manual_gateway, et_manual_primary_dns, et_manual_secondary_dns, et_auto_primary_dns, et_auto_secondary_dns;
	Spinner spinner_agg_mode, spinner_network_selector;
	TextView text_agg_mode;
	AlertDialogManager dialogManager;
	BroadcastReceiver mReceiver;
	/**
	 * Scratch buffer for building a comma-separated interface list; the dialog's OK handler and
	 * setLanInterfaces reset it to "" after storing the result, so each build starts empty.
	 */
	String interfaces = "";
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	static final int INTERFACE_LIST = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_initial_setup_network);
		
		// init creates dialogManager and resets the flags before any listener exists, and
		// findViews must run before setViews and the adapters touch any widget.
		init();
		findViews();
		setViews();
		setSpinnerAdapters();
		setReceiver();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The error is only logged, so teardown continues even if unregistering fails.
		try {
			unregisterReceiver(mReceiver);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int i) {
		AlertDialog dialog = null;
		AlertDialog.Builder builder;
		switch (i) {
			case INTERFACE_LIST:
				// The activity caches a dialog built by onCreateDialog, so these arrays are built
				// once and their check state persists across later showDialog calls; every
				// interface starts checked.
				final String items[] = new String[InitialConfig.lan_list.size()];
				final boolean items_check[] = new boolean[InitialConfig.lan_list.size()];
				for (int j=0; j<InitialConfig.lan_list.size(); j++) {
					items[j] = InitialConfig.lan_list.get(j).getName();
					items_check[j] = true;
				}
				
				builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.INITIAL_NETWORK_INTERFACE)).setMultiChoiceItems(items, items_check, new DialogInterface.OnMultiChoiceClickListener() {
					// indexSelected contains the index of item (of which checkbox checked)
					@Override
					public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked) {
						// Mirror each tick into items_check so the OK handler reads the current
						// selection.
						items_check[indexSelected] = isChecked;
					}
				});
				
				// Set the action buttons
			  builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int id) {
			    	// Join the checked names in list order; for example, lan1 and lan3 checked
			    	// gives "lan1,lan3", and with none checked interfaces stays "".
			    	for (int j=0; j<items.length; j++) {
			    		if (items_check[j] == true) {
			    			if (interfaces.equalsIgnoreCase("")) {
			    				interfaces = items[j];
			    			}
			    			else {
			    				interfaces = interfaces + "," + items[j];
			    			}
			    		}
			    	}
			    	network_interfaces.setText(interfaces);
				    InitialConfig.setNetworkInterface(interfaces);
				    // Fewer than two interfaces (no comma) shows an error tagged
				    // "interface_error", and the receiver from setReceiver reopens this list when
				    // a broadcast carries that tag; the value has already been stored above.
				    if (!interfaces.contains(",")) {
				    	dialogManager.showSimpleConfirmDialog(getString(R.string.INITIAL_NETWORK_INTERFACE_ERROR), "interface_error");
				    }
				    
				    // update manual LAN info due to interface changed
				    updateLanInfoDueToInterfaceChanged();
				    // Clear the buffer so the next build starts empty.
				    interfaces = "";
			    }
			  });
			  dialog = builder.create();
				
				break;
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = new MenuInflater(this);
    inflater.inflate(R.menu.menu_null, menu);
    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			case android.R.id.home:
				goBack();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void init() {
		dialogManager = new AlertDialogManager(this);
		
		// current selected
		InitialConfig.setIsLAggOn("no");
		InitialConfig.setIsBondDhcp("yes");
	}
	
	private void findViews() {
		network_bind_toggle = (ToggleButton) findViewById(R.id.network_bind_toggle);
		network_auto_obtain_ip_toggle = (ToggleButton) findViewById(R.id.network_auto_obtain_ip_toggle);
		spinner_network_selector = (Spinner) findViewById(R.id.spinner_network_selector);
		spinner_agg_mode = (Spinner) findViewById(R.id.spinner_agg_mode);
		text_agg_mode = (TextView) findViewById(R.id.text_agg_mode);
		layout_manual = (LinearLayout) findViewById(R.id.layout_manual);
		layout_auto = (LinearLayout) findViewById(R.id.layout_auto);
		layout_agg = (LinearLayout) findViewById(R.id.layout_agg);
		network_interfaces = (TextView) findViewById(R.id.network_interfaces);
		network_bind = (TextView) findViewById(R.id.network_bind);
		et_manual_ip = (EditText) findViewById(R.id.et_manual_ip);
		et_manual_mask = (EditText) findViewById(R.id.et_manual_mask);
		et_manual_gateway = (EditText) findViewById(R.id.et_manual_gateway);
		et_manual_primary_dns = (EditText) findViewById(R.id.et_manual_primary_dns);
		et_manual_secondary_dns = (EditText) findViewById(R.id.et_manual_secondary_dns);
		et_auto_primary_dns = (EditText) findViewById(R.id.et_auto_primary_dns);
		et_auto_secondary_dns = (EditText) findViewById(R.id.et_auto_secondary_dns);
	}
	
	private void setViews() {
		// With at most one LAN there is nothing to bond, so the bond toggle is disabled and
		// dimmed, and the mode spinner is swapped for a dimmed text label.
		if (InitialConfig.lan_list.size() <= 1) {
			network_bind.setAlpha((float) 0.5);
			network_bind_toggle.setEnabled(false);
			network_bind_toggle.setAlpha((float) 0.5);
			spinner_agg_mode.setVisibility(View.GONE);
			text_agg_mode.setAlpha((float) 0.5);
			text_agg_mode.setEnabled(false);
			text_agg_mode.setVisibility(View.VISIBLE);
		}
		
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/roboto/Roboto-Light.ttf");
		network_interfaces.setOnClickListener(new View.OnClickListener() {
			@Override
		public void onClick(View v) {
		    showDialog(INTERFACE_LIST);
			}
		});
		
		// The mode spinner stays disabled until bonding is switched on.
		spinner_agg_mode.setEnabled(false);
		network_bind_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Bonding on: show the multi-interface label instead of the single-interface
				// spinner, reset the mode list to Round-Robin and preselect every interface.
				if (isChecked) {
					spinner_agg_mode.setEnabled(true);
					InitialConfig.setIsLAggOn("yes");
					spinner_network_selector.setVisibility(View.GONE);
					network_interfaces.setVisibility(View.VISIBLE);
					setAggModeAdapter();
					setLanInterfaces();
				}
				else {
					spinner_agg_mode.setEnabled(false);
					InitialConfig.setIsLAggOn("no");
					spinner_network_selector.setVisibility(View.VISIBLE);
					network_interfaces.setVisibility(View.GONE);
					
					// Bonding off: rebuilding the spinner reselects the first interface, whose
					// listener stores that single name and refills the manual fields.
					setInterfaceAdapter();
				}
			}
		});		
		
		network_auto_obtain_ip_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Shows either the auto DNS fields or the manual address fields; goNext reads this
				// toggle to choose which set to validate.
				if (isChecked) {
					InitialConfig.setIsBondDhcp("yes");
					layout_auto.setVisibility(View.VISIBLE);
					layout_manual.setVisibility(View.GONE);
				}
				else {
					InitialConfig.setIsBondDhcp("no");
					layout_auto.setVisibility(View.GONE);
					layout_manual.setVisibility(View.VISIBLE);
				}
			}
		});
	}
		
	
	private void setReceiver() {
		IntentFilter filter = new IntentFilter("dialog_action");
		mReceiver = new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context context, Intent intent) {
				// Only the "interface_error" action reopens the interface list, so after choosing
				// too few interfaces the user must pick again.
				if (intent.getStringExtra("action").equalsIgnoreCase("interface_error")) {
					showDialog(INTERFACE_LIST);
				}
		  }
		};
		Tools.registerLocalReceiver(this, mReceiver, filter);
	}
	
	@Override
	public void onBackPressed() {
		goBack();
	}
	
	private void goBack() {
		// Closes this step with the right-slide animation, for both the back key and the up
		// button.
		finish();
		overridePendingTransition(R.anim.activity_shift_right, R.anim.activity_shift_right_hide);
	}
	
	private void setLanInfo(String lan_name) {
		// The first case-insensitive name match fills the manual IP, mask and gateway; with no
		// match the fields keep their text.
		for (int i=0; i<InitialConfig.lan_list.size(); i++) {
			if (lan_name.equalsIgnoreCase(InitialConfig.lan_list.get(i).getName())) {
				et_manual_ip.setText(InitialConfig.lan_list.get(i).getIp());
				et_manual_mask.setText(InitialConfig.lan_list.get(i).getMask());
				et_manual_gateway.setText(InitialConfig.lan_list.get(i).getGateway());
				break;
			}
		}
	}
	
	private void setLanInterfaces() {
		// With an empty buffer, join every LAN name (for example "lan1,lan2,lan3"), store it and
		// clear the buffer; a non-empty buffer is shown and stored as it is.
		if (interfaces.equalsIgnoreCase("")) {
			for (int i=0; i<InitialConfig.lan_list.size(); i++) {
				if (interfaces.equalsIgnoreCase("")) {
					interfaces = InitialConfig.lan_list.get(i).getName();
				}
				else {
					interfaces = interfaces + "," + InitialConfig.lan_list.get(i).getName();
				}
			}
			network_interfaces.setText(interfaces);
			InitialConfig.setNetworkInterface(interfaces);
			interfaces = "";
		}
		else {
			network_interfaces.setText(interfaces);
			InitialConfig.setNetworkInterface(interfaces);
		}
		// Refill the manual fields from the first interface in the stored list.
		updateLanInfoDueToInterfaceChanged();
	}
	
	private void setSpinnerAdapters() {
		setInterfaceAdapter();
		setAggModeAdapter();
	}
	
	private void setAggModeAdapter() {
		// Spinner positions 0 to 6 follow this order; the position, not the label, is stored as
		// the aggregation type.
		String[] mode = {
				"Round-Robin" ,
				"Active-Backup" ,
				"XOR" , 
				"Broadcast" ,
				"802.3ad" , 
				"Adaptive Transmit Load Balancing" , 
				"Adaptive Load Balancing"};
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_textview);
		adapter.setDropDownViewResource(R.layout.spinner_textview_dropdown);
		for (int i=0; i<mode.length; i++) {
			adapter.add(mode[i]);
		}
		spinner_agg_mode.setAdapter(adapter);
		spinner_agg_mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Store the position as a string; for example, "Active-Backup" gives "1".
				InitialConfig.setLAggType(String.valueOf(position));
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Preselect Round-Robin at index 0 and also store "0" directly, so the type is set without
		// waiting for the selection listener.
		for (int i=0; i<mode.length; i++) {
			if (mode[i].equals("Round-Robin")) {
				spinner_agg_mode.setSelection(i);
				InitialConfig.setLAggType(String.valueOf(i));
			}
		}
	}
	
	private void setInterfaceAdapter() {
		ArrayList<String> list = new ArrayList<String>();
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_textview);
		adapter.setDropDownViewResource(R.layout.spinner_textview_dropdown);
		for (int i=0; i<InitialConfig.lan_list.size(); i++) {
			list.add(InitialConfig.lan_list.get(i).name);
			adapter.add(InitialConfig.lan_list.get(i).name);
		}
		spinner_network_selector.setAdapter(adapter);
		spinner_network_selector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Picking an interface fills the manual fields from it and makes it the only
				// network interface.
				setLanInfo(spinner_network_selector.getSelectedItem().toString());
				InitialConfig.setNetworkInterface(spinner_network_selector.getSelectedItem().toString());
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Selects the position whose name equals the first LAN entry, normally position 0; with an
		// empty lan_list the loop does not run.
		for (int i = 0; i<InitialConfig.lan_list.size(); i++) {
			if (list.get(i).equals(InitialConfig.lan_list.get(0).name)) {
				spinner_network_selector.setSelection(i);
			}
		}
	}
	
	private void updateLanInfoDueToInterfaceChanged() {
		String network_interface;
		// Keep only the part before the first comma, so "lan2,lan3" gives "lan2" and a bonded list
		// uses its first interface's address.
		if (InitialConfig.network_interface.contains(",")) {
			network_interface = InitialConfig.network_interface.substring(0, InitialConfig.network_interface.indexOf(","));
		}
		else {
			network_interface = InitialConfig.network_interface;
		}
		for (int i=0; i<InitialConfig.lan_list.size(); i++) {
			if (network_interface.equalsIgnoreCase(InitialConfig.lan_list.get(i).getName())) {
				et_manual_ip.setText(InitialConfig.lan_list.get(i).getIp());
				et_manual_mask.setText(InitialConfig.lan_list.get(i).getMask());
				et_manual_gateway.setText(InitialConfig.lan_list.get(i).getGateway());
				break;
			}
		}
	}
	
	public void goNext(View v) {
		// ParamIp is the current InitialConfig.ip under DHCP and the typed manual IP otherwise.
		InitialConfig.setIp(InitialConfig.ip);
		InitialConfig.setParamIp(network_auto_obtain_ip_toggle.isChecked() ? InitialConfig.ip : et_manual_ip.getText().toString());
		// Slaves always lists every LAN whatever was selected, for example "lan1,lan2".
		String slaves = "";
		for (int i=0; i<InitialConfig.lan_list.size(); i++) {
			if (i == 0) {
				slaves = InitialConfig.lan_list.get(i).getName();
			}
			else {
				slaves = slaves + "," + InitialConfig.lan_list.get(i).getName();
			}
		}
		InitialConfig.setSlaves(slaves);
		if (network_auto_obtain_ip_toggle.isChecked()) {
			String network_interface;
			if (InitialConfig.network_interface.contains(",")) {
				network_interface = InitialConfig.network_interface.substring(0, InitialConfig.network_interface.indexOf(","));
			}
			else {
				network_interface = InitialConfig.network_interface;
			}
			// Under DHCP, copy the first selected interface's IP, mask and gateway, but only when
			// that interface reports a non-empty IP.
			for (int i=0; i<InitialConfig.lan_list.size(); i++) {
				if (network_interface.equalsIgnoreCase(InitialConfig.lan_list.get(i).getName())) {
					if (!InitialConfig.lan_list.get(i).getIp().equalsIgnoreCase("")) {
						InitialConfig.setIp(InitialConfig.lan_list.get(i).getIp());
						InitialConfig.setMask(InitialConfig.lan_list.get(i).getMask());
						InitialConfig.setGateway(InitialConfig.lan_list.get(i).getGateway());
					}
					break;
				}
			}
			InitialConfig.setPrimaryDns(et_auto_primary_dns.getText().toString());
			InitialConfig.setSecondaryDns(et_auto_secondary_dns.getText().toString());
			// The auto DNS fields are optional: each is checked only when non-empty, primary
			// first, and the first failure shows an alert and stops.
			if (!et_auto_primary_dns.getText().toString().equalsIgnoreCase("") && 
					InitialSetupNetworkIpValidator.isValidIP(et_auto_primary_dns.getText().toString()) == false) {
				dialogManager.showAlertDialog(this, getString(R.string.CONFIRMATION), getString(R.string.INITIALIZING_PDNS_INVALID_ERROR), null);
			}
			else if (!et_auto_secondary_dns.getText().toString().equalsIgnoreCase("") && 
					InitialSetupNetworkIpValidator.isValidIP(et_auto_secondary_dns.getText().toString()) == false) {
				dialogManager.showAlertDialog(this, getString(R.string.CONFIRMATION), getString(R.string.INITIALIZING_SDNS_INVALID_ERROR), null);
			}
			else {
				startIntent();
			}
		}
		else {
			// Manual values are stored before validation, so a rejected entry still stays in
			// InitialConfig.
			InitialConfig.setIp(InitialConfig.ip);
			InitialConfig.setParamIp(et_manual_ip.getText().toString());
			InitialConfig.setMask(et_manual_mask.getText().toString());
			InitialConfig.setGateway(et_manual_gateway.getText().toString());
			InitialConfig.setPrimaryDns(et_manual_primary_dns.getText().toString());
			InitialConfig.setSecondaryDns(et_manual_secondary_dns.getText().toString());
			// Checks run in this order and stop at the first failure: primary DNS present, IP,
			// mask, gateway, primary DNS format, then the optional secondary DNS.
			if (et_manual_primary_dns.getText().toString().equalsIgnoreCase("")) {
				dialogManager.showAlertDialog(this, getString(R.string.CONFIRMATION), getString(R.string.INITIAL_NETWORK_DNS_REQUIRE_ERROR), null);
			}
			else if (et_manual_ip.getText().toString().equalsIgnoreCase("") ||
					InitialSetupNetworkIpValidator.isValidIP(et_manual_ip.getText().toString()) == false) {
				dialogManager.showAlertDialog(this, getString(R.string.CONFIRMATION), getString(R.string.INITIALIZING_IP_INVALID_ERROR), null);
			}
			else if (et_manual_mask.getText().toString().equalsIgnoreCase("") ||
					InitialSetupNetworkIpValidator.validateMask(et_manual_mask.getText().toString()) == false) {
				dialogManager.showAlertDialog(this, getString(R.string.CONFIRMATION), 
						getString(R.string.INITIALIZING_MASK_INVALID_ERROR, et_manual_mask.getText().toString()), null);
			}
			else if (et_manual_gateway.getText().toString().equalsIgnoreCase("") ||
					(InitialSetupNetworkIpValidator.isValidIP(et_manual_gateway.getText().toString()) && 
					InitialSetupNetworkIpValidator.isValidGateway(et_manual_ip.getText().toString(), 
							et_manual_mask.getText().toString(), 
							et_manual_gateway.getText().toString())) == false) {
				dialogManager.showAlertDialog(this, getString(R.string.CONFIRMATION), getString(R.string.INITIALIZING_GATEWAY_INVALID_ERROR), null);
			}
			else if (et_manual_primary_dns.getText().toString().equalsIgnoreCase("") ||
					InitialSetupNetworkIpValidator.isValidIP(et_manual_primary_dns.getText().toString()) == false) {
				// An empty primary DNS was already caught by the first check, so only the format
				// decides here.
				dialogManager.showAlertDialog(this, getString(R.string.CONFIRMATION), getString(R.string.INITIALIZING_PDNS_INVALID_ERROR), null);
			}
			else if (!et_manual_secondary_dns.getText().toString().equalsIgnoreCase("") &&
					InitialSetupNetworkIpValidator.isValidIP(et_manual_secondary_dns.getText().toString()) == false) {
				dialogManager.showAlertDialog(this, getString(R.string.CONFIRMATION), getString(R.string.INITIALIZING_SDNS_INVALID_ERROR), null);
			}
			else {
				startIntent();
			}
		}
	}
	
	private void startIntent() {
		// Advance to the disk step with the left-slide animation.
		Intent intent = new Intent();
		intent.setClass(this, InitialSetupDisk.class);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_shift_left_hide, R.anim.activity_shift_left);
	}	
}
