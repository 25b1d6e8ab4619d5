/*
 * Shows a NAS device's network status as one scrolling list: WAN address, DNS and gateway, one
 * block per network interface, then Wi-Fi details. Data arrives through a chain of background
 * tasks (WAN, general, Wi-Fi, selected Wi-Fi), where each task's onPostExecute appends rows to the
 * shared network_list and starts the next task. The adapter is attached or refreshed only when the
 * chain ends, so rows build up in one list before being drawn. A progress dialog covers the whole
 * chain, and any failure or timeout dismisses it and stops the chain with a message.
 */
package as.arc.aicontrol.fun.sysinfo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.utils.AlertDialogManager;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.Tools;
import as.arc.aicontrol.utils.UITool;
import as.arc.nasmaster.R;

import helpers.Helper_CGI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkActivity extends Helper_CGI {
	private static final String TAG = NetworkActivity.class.getSimpleName();
	/**
	 * Application-wide object, set in init(); it supplies the tools and uiTool helpers below.
	 */
	private Global global;
	private Tools tools;
	private UITool uiTool;
	AlertDialogManager dialog;
	/**
	 * Progress dialog shared by every task in the chain; whichever step ends the chain, by success
	 * or by error, must dismiss it.
	 */
	ProgressDialog loading;


	/**
	 * One handle per chain step, kept so clearAllTask() can cancel unfinished steps on refresh, on
	 * the dialog's Cancel button, or on destroy.
	 */
	getWanAsyncTask getWanTask;
	getGeneralAsyncTask getGeneralTask;
	getSelWifiAsyncTask getSelWifiTask;
	getWifiAsyncTask getWifiTask;

	ListView list_network;
	private AdapterList mAdapter;
	/**
	 * Single list that all tasks append to, in chain order; the adapter holds this same reference,
	 * so notifyDataSetChanged() shows whatever has been appended so far.
	 */
	ArrayList<Type_Content_Item> network_list;


	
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
		    	goBack(null);
		        break;
		    case R.id.menu_refresh:
		    	// The list is emptied and the adapter notified first, so the screen empties right
		    	// away; the chain then refills the same list from the start.
		    	network_list.clear();
		
		    	if(mAdapter == null){
					mAdapter = new AdapterList(network_list);
					list_network.setAdapter(mAdapter);
				}else{
					mAdapter.setList(network_list);
				}
		    	goRefresh(null);
		    	break;
	    	default:
	        	break;
	    }
	    // The refresh case also falls through to the superclass, after the chain has been started.
	    return super.onOptionsItemSelected(item);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init() runs before any task or view work because the tasks use tools from the Global
        // instance.
        init();
        setContentView(R.layout.activity_network);
        setTitle(getString(R.string.NETWORK));
        findViews();
        setStyle();
        setListeners();
        
        // The list must exist before setDatas(), because the WAN task's constructor adds its
        // section row to it immediately.
        network_list = new ArrayList<Type_Content_Item>();
        setDatas();
	}

    @Override
    protected void onResume() {
		super.onResume();
    }
	
	@Override
    protected void onDestroy() {		    
    	// Unfinished tasks are cancelled before the activity goes away, so their results are not
    	// applied to a dead screen.
    	clearAllTask();
    	if(loading != null)
    		loading.dismiss();
		super.onDestroy();
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling the superclass; the back key instead
		// finishes the activity through goBack().
		boolean result = false;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			goBack(null);
		}
		return result;
	}
	
	private void clearAllTask(){
		if (getWanTask != null && getWanTask.getStatus() != AsyncTask.Status.FINISHED) 
			getWanTask.cancel(true);
		
		if (getGeneralTask != null && getGeneralTask.getStatus() != AsyncTask.Status.FINISHED) 
			getGeneralTask.cancel(true);
		
		if (getSelWifiTask != null && getSelWifiTask.getStatus() != AsyncTask.Status.FINISHED) 
			getSelWifiTask.cancel(true);
		
		if (getWifiTask != null && getWifiTask.getStatus() != AsyncTask.Status.FINISHED) 
			getWifiTask.cancel(true);

	}

    /**
     * Starts one full load: shows the blocking dialog, then runs the first task, whose results
     * start the rest of the chain.
     */
    private void setDatas(){
    	loading = new ProgressDialog(this);
    	loading.setMessage(getString(R.string.LOADING));
    	// Not cancelable by back or outside touch; the Cancel button below is the only way to stop
    	// a load early, and it cancels the tasks as well as closing the dialog.
    	loading.setCancelable(false);
		loading.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clearAllTask();
				dialog.dismiss();
			}
		});
    	loading.show();
    	
    	// Every pending step of the previous chain is cancelled here before the chain restarts.
    	clearAllTask();
    	getWanTask = new getWanAsyncTask(NetworkActivity.this);
    	getWanTask.execute();
    }

    private void init(){
    	global = ((Global)getApplicationContext());
    	tools = global.getTools();
    	uiTool = global.getUITool();
    }

    private void findViews(){
    	list_network = (ListView) findViewById(R.id.network_list);

		// Header and footer are inflated separately from the same layout because a single view
		// instance can only be attached to one parent.
		View header = getLayoutInflater().inflate(R.layout.list_header, null);
    	list_network.addHeaderView(header);
		View footer = getLayoutInflater().inflate(R.layout.list_header, null);
    	list_network.addFooterView(footer);
    }

    private void setStyle(){
    }

    private void setListeners() {
	}
    
	public void goBack(View v) {
		finish();
	}

	public void goRefresh(View v) {
		setDatas();
	}
	
	/**
	 * Draws each row from network_list and chooses its style from the row's type and content
	 * strings rather than from a separate kind field.
	 */
	private class AdapterList extends BaseAdapter{
		private LayoutInflater inflater;
		private ArrayList<Type_Content_Item> list;


		AdapterList(ArrayList<Type_Content_Item> list){
			this.list = list;
			inflater = LayoutInflater.from(NetworkActivity.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		
		/**
		 * Swaps in a list and redraws; the activity always passes network_list itself, so this
		 * serves as a plain refresh.
		 */
		public void setList(ArrayList<Type_Content_Item> list){
			this.list = list;
			this.notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			// Position doubles as the id, since the rows have no key of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Type_Content_Item item = list.get(position);
			ItemHolder holder = null;
			// Standard holder pattern: the three child views are looked up once per inflated row
			// and reused when Android recycles the view.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_network,null);
				holder = new ItemHolder();

				holder.text_type = (TextView) convertView.findViewById(R.id.text_left);
				holder.text_content = (TextView) convertView.findViewById(R.id.text_right);
				holder.textLayout = (RelativeLayout)convertView.findViewById(R.id.textLayout);
				
				convertView.setTag(holder);
			}else{
				holder = (ItemHolder) convertView.getTag();
			}


			holder.text_type.setText(item.getType());
			holder.text_content.setText(item.getContent());
			// Focusing and selecting the content text lets a marquee-style TextView scroll long
			// values such as IPv6 addresses, if the layout enables it.
			holder.text_content.requestFocus();
			holder.text_content.setSelected(true);

			
			// A fresh LayoutParams object is built each call because a recycled view may carry the
			// height of a different row kind; 75dp is the default.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, UITool.convertDpToPixel(75, NetworkActivity.this));
			
			// Both strings empty marks a spacer row: gray text and list background at the default
			// height.
			if(item.getContent().equalsIgnoreCase("") && item.getType().equalsIgnoreCase("")){
				holder.textLayout.setBackgroundColor(NetworkActivity.this.getResources().getColor(R.color.list_bg));
				
				//set text style
				holder.text_type.setTextColor(NetworkActivity.this.getResources().getColor(R.color.gray));

			}else{
				// Empty content with a type marks a section heading (General, Wi-Fi, or an
				// interface name), drawn shorter at 50dp in black.
				if(item.getContent().equalsIgnoreCase("")){
					holder.textLayout.setBackgroundColor(NetworkActivity.this.getResources().getColor(R.color.list_bg));
					
					//set text style
					holder.text_type.setTextColor(NetworkActivity.this.getResources().getColor(R.color.black));
					params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, UITool.convertDpToPixel(50, NetworkActivity.this));
				}else{
					
					// Data rows are grouped into rounded cards by type: WAN IP or IPv4 opens a
					// card with a top-rounded background, and default gateway, link aggregation or
					// speed closes one. For example, the General block runs WAN IP (top), DNS
					// (plain), default gateway (bottom), and each interface runs IPv4 (top), IPv6,
					// MAC (plain), link aggregation (bottom).
					if( item.getType().equalsIgnoreCase(
							NetworkActivity.this.getString(R.string.WAN_IP)) ||
						item.getType().equalsIgnoreCase(
								NetworkActivity.this.getString(R.string.IPV4)	)
					){
						holder.textLayout.setBackgroundColor(NetworkActivity.this.getResources().getColor(R.color.list_bg));
						holder.textLayout.setBackground(
								NetworkActivity.this.getResources().getDrawable(R.drawable.rounded_corners_top_list_one));
					}else if(item.getType().equalsIgnoreCase(
							NetworkActivity.this.getString(R.string.DEFAULT_GATEWAY)	) ||
							item.getType().equalsIgnoreCase(
							NetworkActivity.this.getString(R.string.LINK_AGGREGATION)) ||
							item.getType().equalsIgnoreCase(
							NetworkActivity.this.getString(R.string.SPEED)	)
					){
						holder.textLayout.setBackgroundColor(NetworkActivity.this.getResources().getColor(R.color.list_bg));
						holder.textLayout.setBackground(
								NetworkActivity.this.getResources().getDrawable(R.drawable.rounded_corners_bottom_list_one));
					}else{
						// The drawable is cleared explicitly because a recycled view may still
						// hold a rounded-corner background from a card-edge row.
						holder.textLayout.setBackground(null);
						holder.textLayout.setBackgroundColor(NetworkActivity.this.getResources().getColor(R.color.white));
					}
					
					//set text style
					holder.text_type.setTextColor(NetworkActivity.this.getResources().getColor(R.color.black));
				}
			}
			holder.textLayout.setLayoutParams(params);
			return convertView;
		}

		class ItemHolder {
			TextView text_type;
			TextView text_content;
			RelativeLayout textLayout;
		}
	}

	/**
	 * One list row: type is the left label and content the right value; empty strings in either
	 * field select the heading or spacer styles in getView.
	 */
	private class Type_Content_Item{
		String type;
		public void setType(String type) {this.type = type;}
		public String getType() { return type; }
		
		String content;
		public void setContent(String content) { this.content = content;}
		public String getContent() { return content; }
	}
	
	/**
	 * First step of the chain; it fetches the WAN address and, on success, starts the general
	 * step.
	 */
	private class getWanAsyncTask extends getWan{

		getWanAsyncTask(Context ct) {
			super(ct);
	    	// The General section heading is added when the task is built, before any request, so
	    	// it is always the first row after a reset.
	    	Type_Content_Item item_general = new Type_Content_Item();
			item_general.setType(NetworkActivity.this.getString(R.string.GENERAL));
			item_general.setContent("");
			network_list.add(item_general);
		}
		
		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:" + getOk);
			if(getOk){
				try {
					// A literal "null" body while getOk is true is treated as a timeout and ends
					// the chain.
					if(result.equalsIgnoreCase("null")){
						loading.dismiss();
						tools.showInfo(NetworkActivity.this.getString(R.string.TIMEOUT_INFO), false);
					}else{
						JSONObject jObject = new JSONObject(result);
						Log.i(TAG, "success:" + jObject.getString("success"));
						if(jObject.getString("success").equalsIgnoreCase("true")){
							String wan = jObject.getString("wanip");

							Type_Content_Item item = new Type_Content_Item();
							item.setType(NetworkActivity.this.getString(R.string.WAN_IP));
							// An empty WAN address is shown as the DEFAULT_VALUE placeholder;
							// every field below follows the same rule.
							if(!wan.equals(""))
								item.setContent(wan);
							else
								item.setContent(NetworkActivity.this.getString(R.string.DEFAULT_VALUE));
							network_list.add(item);
							
							// The next step starts only if this task was not cancelled, and any
							// unfinished previous general task is cancelled first so only one
							// instance runs.
							if (!isCancelled()) {
								if (getGeneralTask != null && getGeneralTask.getStatus() != AsyncTask.Status.FINISHED) 
									getGeneralTask.cancel(true);
								getGeneralTask = new getGeneralAsyncTask(NetworkActivity.this);
								getGeneralTask.execute();
							}
						}else{
							// A response without success "true" ends the chain; the error details
							// are passed on from the JSON object as received.
							loading.dismiss();
							tools.showErrorMsgInfo(Define.actErrorType.wan, jObject);
						}
					}

				} catch (JSONException e) {
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			}else{
				loading.dismiss();
				if(result!=null)
					tools.showInfo(result, false);
				else
					tools.showInfo(NetworkActivity.this.getString(R.string.TIMEOUT_INFO), false);
			}
		}
	}
	
	/**
	 * Second step; it adds the DNS and gateway rows plus one block per interface, then starts the
	 * Wi-Fi step.
	 */
	private class getGeneralAsyncTask extends getGeneral{

		getGeneralAsyncTask(Context ct) {
			super(ct);
		}
		
		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:" + getOk);
			if(getOk){
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:" + jObject.getString("success"));
					if(jObject.getString("success").equalsIgnoreCase("true")){

						String dns = jObject.getString("dns");
						String dns2 = jObject.getString("dns2");
						String gw = jObject.getString("gw");
						String gwip = jObject.getString("gwip");
						
						Type_Content_Item item_dns = new Type_Content_Item();
						item_dns.setType(NetworkActivity.this.getString(R.string.DNS_SERVER));
						if(!dns.equals("")){
							if(!dns2.equals("")){
								item_dns.setContent(dns+", "+dns2);
							}else{
								item_dns.setContent(dns);
							}
						}else{
							item_dns.setContent(NetworkActivity.this.getString(R.string.DEFAULT_VALUE));
						}
						network_list.add(item_dns);
						
						Type_Content_Item item_gateway = new Type_Content_Item();
						item_gateway.setType(NetworkActivity.this.getString(R.string.DEFAULT_GATEWAY));
						if(!gwip.equals("")){
							String defGateway = gwip+"(" +
												gw.toUpperCase()+
												")";
							item_gateway.setContent(defGateway);
						}else{
							item_gateway.setContent(NetworkActivity.this.getString(R.string.DEFAULT_VALUE));
						}
						network_list.add(item_gateway);
						
						// A missing "netif" array throws JSONException and ends the chain through
						// the catch below, before the Wi-Fi step starts.
						JSONArray items = jObject.getJSONArray("netif");
						for(int i=0;i<items.length();i++){
							// Each interface has its own try: all five fields are read before any
							// row is added, so an entry missing a key or not being an object shows
							// a message and skips that whole interface while the loop continues.
							try {
								JSONObject item = (JSONObject) items.opt(i);

								String lanName = item.getString("name");
								String ipv4 = item.getString("ipv4");
								String ipv6 = item.getString("ipv6");
								String mac = item.getString("mac");
								String laggmode = item.getString("laggmode");
								
								Type_Content_Item item_null = new Type_Content_Item();
								item_null.setType("");
								item_null.setContent("");
								
								Type_Content_Item item_name = new Type_Content_Item();
								item_name.setContent("");
								// The interface name becomes a heading row (empty content) in
								// upper case, so it gets the 50dp heading style.
								if(!lanName.equals(""))
									item_name.setType(lanName.toUpperCase());
								else
									item_name.setType(NetworkActivity.this.getString(R.string.DEFAULT_VALUE));
								network_list.add(item_name);
								
								Type_Content_Item item_ipv4 = new Type_Content_Item();
								item_ipv4.setType(NetworkActivity.this.getString(R.string.IPV4));
								if(!ipv4.equals(""))
									item_ipv4.setContent(ipv4);
								else
									item_ipv4.setContent(NetworkActivity.this.getString(R.string.DEFAULT_VALUE));
								network_list.add(item_ipv4);
								
								Type_Content_Item item_ipv6 = new Type_Content_Item();
								item_ipv6.setType(NetworkActivity.this.getString(R.string.IPV6));
								if(!ipv6.equals(""))
									item_ipv6.setContent(ipv6);
								else
									item_ipv6.setContent(NetworkActivity.this.getString(R.string.DEFAULT_VALUE));
								network_list.add(item_ipv6);
								
								Type_Content_Item item_mac = new Type_Content_Item();
								item_mac.setType(NetworkActivity.this.getString(R.string.MAC));
								if(!mac.equals(""))
									item_mac.setContent(mac);
								else
									item_mac.setContent(NetworkActivity.this.getString(R.string.DEFAULT_VALUE));
								network_list.add(item_mac);
								
								Type_Content_Item item_laggmode = new Type_Content_Item();
								item_laggmode.setType(NetworkActivity.this.getString(R.string.LINK_AGGREGATION));
								if(!laggmode.equals(""))
									item_laggmode.setContent(laggmode);
								else
									item_laggmode.setContent(NetworkActivity.this.getString(R.string.DEFAULT_VALUE));
								network_list.add(item_laggmode);
								
							} catch (Exception e) {
								tools.showInfo(e.getMessage(), false);
							}
						}
						
						//wifi info
						if (!isCancelled()) {
							if (getWifiTask != null && getWifiTask.getStatus() != AsyncTask.Status.FINISHED) 
								getWifiTask.cancel(true);
							getWifiTask = new getWifiAsyncTask(NetworkActivity.this);
							getWifiTask.execute();
						}
					}else{
						loading.dismiss();
						tools.showErrorMsgInfo(Define.actErrorType.get_host_name, jObject);
					}
				} catch (JSONException e) {
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			}else{
				loading.dismiss();
				if(result!=null)
					tools.showInfo(result, false);
				else
					tools.showInfo(NetworkActivity.this.getString(R.string.TIMEOUT_INFO), false);
			}
		}
	}
	
	/**
	 * Third step; it finds the connected network's SSID and either starts the selected-Wi-Fi step
	 * or finishes the chain itself.
	 */
	private class getWifiAsyncTask extends getWifi{

		getWifiAsyncTask(Context ct) {
			super(ct);
			// The Wi-Fi heading row is added at construction, so it sits right after the last
			// interface block.
			Type_Content_Item item_null = new Type_Content_Item();
			item_null.setType("");
			item_null.setContent("");
			
			Type_Content_Item item_wifi = new Type_Content_Item();
			item_wifi.setType(NetworkActivity.this.getString(R.string.WIFI));
			item_wifi.setContent("");
			network_list.add(item_wifi);
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The dialog closes as soon as this step returns, even when the selected-Wi-Fi step
			// still follows.
			loading.dismiss();
			Log.i(TAG, "getOk:" + getOk);
			if(getOk){
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:" + jObject.getString("success"));
					if(jObject.getString("success").equalsIgnoreCase("true")){
						
						JSONArray items = jObject.getJSONArray("datas");
						
						boolean find = false;
						String ssid = null;
						// Takes the first entry whose status equals the name of
						// Define.wifiStatus.COMPLETED and whose priority is the string "5"; later
						// matches are ignored.
						for(int i = 0; i < items.length(); i++){
							JSONObject item = (JSONObject)items.opt(i);
							String status = item.getString("status");
							String proirity = item.getString("priority");

							if(status.equals(Define.wifiStatus.COMPLETED.name()) && proirity.equals("5")){
								ssid = item.getString("ssid");
								find = true;
								break;
							}
						}
						
						Type_Content_Item item = new Type_Content_Item();
						item.setType(NetworkActivity.this.getString(R.string.SSID));
						// The SSID row is added after the next task is started, but that task's
						// results are applied later on the main thread, so the SSID row still
						// comes before its IPv4, MAC and speed rows.
						if(find){
							item.setContent(ssid);
							
							//sel wifi info
							if (!isCancelled()) {
								if (getSelWifiTask != null && getSelWifiTask.getStatus() != AsyncTask.Status.FINISHED) 
									getSelWifiTask.cancel(true);
								getSelWifiTask = new getSelWifiAsyncTask(NetworkActivity.this);
								getSelWifiTask.execute();
							}
						}else
							item.setContent(NetworkActivity.this.getString(R.string.DEFAULT_VALUE));

						network_list.add(item);

						// no follow-up task will refresh the list when no Wi-Fi is connected
						if(!find){
							if(mAdapter == null){
								mAdapter = new AdapterList(network_list);
								list_network.setAdapter(mAdapter);
							}else{
								mAdapter.setList(network_list);
							}
						}
					}else{
						// When the Wi-Fi query does not report success, the chain still finishes
						// normally: placeholder IPv4, MAC and speed rows are added and the list is
						// shown without an error message.
						Type_Content_Item _item_ipv4 = new Type_Content_Item();
						_item_ipv4.setType(NetworkActivity.this.getString(R.string.IPV4));
						_item_ipv4.setContent(NetworkActivity.this.getString(R.string.DEFAULT_VALUE));
						network_list.add(_item_ipv4);

						Type_Content_Item _item_mac = new Type_Content_Item();
						_item_mac.setType(NetworkActivity.this.getString(R.string.MAC));
						_item_mac.setContent(NetworkActivity.this.getString(R.string.DEFAULT_VALUE));
						network_list.add(_item_mac);

						Type_Content_Item _item_speed = new Type_Content_Item();
						_item_speed.setType(NetworkActivity.this.getString(R.string.SPEED));
						_item_speed.setContent(NetworkActivity.this.getString(R.string.DEFAULT_VALUE));
						network_list.add(_item_speed);
						
						
						if(mAdapter == null){
							mAdapter = new AdapterList(network_list);
							list_network.setAdapter(mAdapter);
						}else{
							mAdapter.setList(network_list);
						}
						loading.dismiss();
					}

				} catch (JSONException e) {
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			}else{
				loading.dismiss();
				if(result!=null)
					tools.showInfo(result, false);
				else
					tools.showInfo(NetworkActivity.this.getString(R.string.TIMEOUT_INFO), false);
			}
		}
	}
	
	/**
	 * Last step; it adds IPv4, MAC and speed for the connected Wi-Fi network and shows the
	 * finished list.
	 */
	private class getSelWifiAsyncTask extends getSelWifi{

		getSelWifiAsyncTask(Context ct) {
			super(ct);
		}
		
		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:" + getOk);
			if(getOk){
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:" + jObject.getString("success"));
					if(jObject.getString("success").equalsIgnoreCase("true")){
						String link = jObject.getString("Link");
						String real_ip = jObject.getString("RealIP");
						String mac = jObject.getString("HWaddr");
						String real_speed = jObject.getString("RealSpeed");
						// Only Link "yes" uses the reported values; any other value gives
						// placeholder rows for all three fields.
						if(link.equalsIgnoreCase("yes")){
							Type_Content_Item item_ipv4 = new Type_Content_Item();
							item_ipv4.setType(NetworkActivity.this.getString(R.string.IPV4));
							if(!real_ip.equals(""))
								item_ipv4.setContent(real_ip);
							else
								item_ipv4.setContent(NetworkActivity.this.getString(R.string.DEFAULT_VALUE));
							network_list.add(item_ipv4);

							Type_Content_Item item_mac = new Type_Content_Item();
							item_mac.setType(NetworkActivity.this.getString(R.string.MAC));
							if(!mac.equals(""))
								item_mac.setContent(mac);
							else
								item_mac.setContent(NetworkActivity.this.getString(R.string.DEFAULT_VALUE));
							network_list.add(item_mac);

							Type_Content_Item item_speed = new Type_Content_Item();
							item_speed.setType(NetworkActivity.this.getString(R.string.SPEED));
							// Speed gets a unit suffix, e.g. RealSpeed "72" shows as "72 Mb/s".
							if(!real_speed.equals(""))
								item_speed.setContent(real_speed+" Mb/s");
							else
								item_speed.setContent(NetworkActivity.this.getString(R.string.DEFAULT_VALUE));
							network_list.add(item_speed);
							
							
							if(mAdapter == null){
								mAdapter = new AdapterList(network_list);
								list_network.setAdapter(mAdapter);
							}else{
								mAdapter.setList(network_list);
							}
						}else{
							Type_Content_Item item_ipv4 = new Type_Content_Item();
							item_ipv4.setType(NetworkActivity.this.getString(R.string.IPV4));
							item_ipv4.setContent(NetworkActivity.this.getString(R.string.DEFAULT_VALUE));
							network_list.add(item_ipv4);

							Type_Content_Item item_mac = new Type_Content_Item();
							item_mac.setType(NetworkActivity.this.getString(R.string.MAC));
							item_mac.setContent(NetworkActivity.this.getString(R.string.DEFAULT_VALUE));
							network_list.add(item_mac);

							Type_Content_Item item_speed = new Type_Content_Item();
							item_speed.setType(NetworkActivity.this.getString(R.string.SPEED));
							item_speed.setContent(NetworkActivity.this.getString(R.string.DEFAULT_VALUE));
							network_list.add(item_speed);
							
							loading.dismiss();
							if(mAdapter == null){
								mAdapter = new AdapterList(network_list);
								list_network.setAdapter(mAdapter);
							}else{
								mAdapter.setList(network_list);
							}
						}
					}else{
						// On a failed response, rows gathered so far are still shown, up to the
						// SSID row, before the error message appears.
						if(mAdapter == null){
							mAdapter = new AdapterList(network_list);
							list_network.setAdapter(mAdapter);
						}else{
							mAdapter.setList(network_list);
						}
						loading.dismiss();
						tools.showErrorMsgInfo(Define.actErrorType.get_wifi_info, jObject);
					}
				} catch (JSONException e) {
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			}else{
				loading.dismiss();
				if(result!=null)
					tools.showInfo(result, false);
				else
					tools.showInfo(NetworkActivity.this.getString(R.string.TIMEOUT_INFO), false);
			}
		}
	}
}
