/*
 * Fetches the device's system details in a background task and shows them as a pull-to-refresh
 * list, with taps leading to temperature and network screens. onCreate pulls shared helpers from
 * the Global application object, then setDatas shows a progress dialog and starts a
 * getSysInfoAsyncTask; the refresh menu item and the pull gesture both rerun setDatas. When the
 * task finishes, onPostExecute parses the JSON reply into a new info_list of ItemInfo rows and
 * keeps sys_temp and cpu_temp for the temperature screen. It then installs a fresh InfoAdapter,
 * whose row clicks call goTemperature or goNetwork.
 */
package as.arc.aicontrol.fun.sysinfo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.utils.AlertDialogManager;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.Tools;
import as.arc.aicontrol.utils.UITool;
import as.arc.nasmaster.R;

import com.velveza.library.login.LoginTool;
import com.velveza.library.login.WebServer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import helpers.Helper_CGI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class InformationActivity extends Helper_CGI {
	private static final String TAG = InformationActivity.class.getSimpleName();
	PullToRefreshListView listview;
	ArrayList<ItemInfo> info_list;
	AlertDialogManager dialog;
	ProgressDialog loading;
	getSysInfoAsyncTask getSysInfoTask;
	private Global global;
	private Tools tools;
	private UITool uiTool;
	String sys_temp;
	String cpu_temp;
	/**
	 * One list row: type holds the label shown on the left and detail holds its value or a
	 * placeholder word.
	 */
	private class ItemInfo{
		 String type;
		 String detail;

		 ItemInfo(){
		 }

		 public void setType(String selMode) {
			 type = selMode;
		 }

		 public void setDetail(String detail) {
			 this.detail = detail;
		 }

		 public String getType() {
			 return type;
		 }

		 public String getDetail() {
			 return detail;
		 }
	 }
	/**
	 * Appends to info_list, so info_list must already be allocated; onPostExecute creates it
	 * before any call, and the order of calls is the order rows appear.
	 */
	private void buildInfoList(String title, String text){
		ItemInfo item=new ItemInfo();
    	item.setType(title);
    	item.setDetail(text);
    	info_list.add(item);
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		new MenuInflater(this).inflate(R.menu.menu_refresh, menu);
		return (super.onCreateOptionsMenu(menu));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			goHome(null);
			break;
		case R.id.menu_refresh:
			goRefresh(null);
			break;
		}

		return (super.onOptionsItemSelected(item));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setDatas because onPostExecute reads global and tools.
		init();
		setContentView(R.layout.activity_information);
		
		setTitle(getString(R.string.ABOUT_NAS));
		
		findViews();
		setStyle();
		setListeners();
		setDatas();
		setRefreshListener();
	}
	private void findViews() {
		listview=(PullToRefreshListView) findViewById(R.id.listview);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling first means AsyncTask routes completion to onCancelled instead of
		// onPostExecute, so the list code does not run against a destroyed activity; the dialog is
		// dismissed so its window is not left attached.
		clearAllTask();
		if(loading != null){
			loading.dismiss();
		}
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{            
		// Every key returns false; only BACK does anything, and it finishes the activity through
		// goHome.
		boolean result = false;
	  
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:

			goHome(null);
		    
		    
			break;            
		}

		return result;
	}
	private void clearAllTask() {
		// Passing true lets AsyncTask interrupt the background thread if it is still running.
		if(getSysInfoTask != null && getSysInfoTask.getStatus() != AsyncTask.Status.FINISHED){
			getSysInfoTask.cancel(true);
		}
		
	}
	private void setDatas() {
		loading = ProgressDialog.show(this, "", getString(R.string.LOADING), true);
		// An AsyncTask instance can run only once, so each load creates a new one; a task still
		// running is cancelled first, which leaves only the newest request to fill the list.
		if(getSysInfoTask == null || getSysInfoTask.getStatus() == AsyncTask.Status.FINISHED){
			getSysInfoTask = new getSysInfoAsyncTask(this);
			getSysInfoTask.execute();
		} else {
			getSysInfoTask.cancel(true);
			getSysInfoTask = new getSysInfoAsyncTask(this);
			getSysInfoTask.execute();
		}
	}
	
	private void setStyle() {
		
	}
	private void setListeners() {
		
	}
	private void init() {
		// Casts the application object, which only works when the manifest declares Global as the
		// application class.
		global = (Global) getApplicationContext();
		tools = global.getTools();
		uiTool = global.getUITool();
	}
	
	/**
	 * Binds info_list to list rows, recycling row views through ItemHolder objects stored as view
	 * tags.
	 */
	private class InfoAdapter extends BaseAdapter {
		ArrayList<ItemInfo> list;
	    private LayoutInflater inflater;
	    
	    InfoAdapter(ArrayList<ItemInfo> list) {
	      this.list = list;
	      inflater = LayoutInflater.from(InformationActivity.this);
	    }
	    
	    class ItemHolder {
	      ImageView icon;
	      TextView type;
	      TextView detail;
	      RelativeLayout layout;
	    }
	    
	    @Override
	    public int getCount() {
	      return list.size();
	    }

	    @Override
	    public ItemInfo getItem(int position) {
	      return list.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	      return position;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	      final ItemInfo item = getItem(position);
	      ItemHolder holder;
	      // Only a new row is inflated and looked up; a recycled row reuses the holder saved in
	      // its tag.
	      if (convertView == null) {
	        convertView = inflater.inflate(R.layout.adapter_information, null);
	        holder = new ItemHolder();
	        // The icon id comes from a different generated resource class than the other ids in
	        // this row.
	        holder.icon=(ImageView) convertView.findViewById(com.orbweb.m2m.R.id.icon);
	        holder.type=(TextView) convertView.findViewById(R.id.type);
	        holder.detail=(TextView) convertView.findViewById(R.id.detail);
	        holder.layout=(RelativeLayout) convertView.findViewById(R.id.layout);
	        convertView.setTag(holder);
	      } else {
	        holder = (ItemHolder) convertView.getTag();
	      }
	      // The placeholders "temperature" and "network" added in onPostExecute match here, so
	      // those rows show an icon instead of a text value; any other detail containing "tem"
	      // matches too.
	      if(item.getDetail().contains("tem") || item.getDetail().contains("network")){
	    	  holder.icon.setVisibility(View.VISIBLE);
	    	  holder.detail.setVisibility(View.GONE);
	      }else{
	    	  holder.icon.setVisibility(View.GONE);
	    	  holder.detail.setVisibility(View.VISIBLE);
	      }
	      holder.type.setText(item.getType());
	      holder.detail.setText(item.getDetail());
	      // Rows are styled by label: the SERVER_NAME row (added first) gets rounded top corners
	      // and the NETWORK row (added last) gets rounded bottom corners. Other rows get square
	      // corners, except a non-matching row at position 0, which gets no background.
	      if(item.getType().equalsIgnoreCase(getString(R.string.SERVER_NAME))){
	    	  holder.layout.setBackground(getResources().getDrawable(R.drawable.rounded_corners_top_list_one));
	      }else if(item.getType().equalsIgnoreCase(getString(R.string.NETWORK))){
	    	  holder.layout.setBackground(getResources().getDrawable(R.drawable.rounded_corners_bottom_list_one));
	      }else{
	    	  if(position == 0) {
	    		  holder.layout.setBackground(null);
	    	  }else {
	    		  holder.layout.setBackground(getResources().getDrawable(R.drawable.unrounded_corners_white));
	    	  }
	    		  
	      }
	      
	      // The listener is set again on every bind so a recycled view acts for its current item,
	      // which the closure captures.
	      holder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
				public void onClick(View v) {
					if(item.getType().equalsIgnoreCase(getString(R.string.SYSTEM_TEMPERATURE))){
						goTemperature(null);
					}else if(item.getType().equalsIgnoreCase(getString(R.string.NETWORK))){
						goNetwork(null);
					}
				}
			});
	      return convertView;
	    }	
	}
	
	/**
	 * Relies on the getSysInfo superclass to supply getOk and the result string passed to
	 * onPostExecute.
	 */
	class getSysInfoAsyncTask extends getSysInfo{
	  	public getSysInfoAsyncTask(Context ct)
		{
			super(ct);
		}
	  	protected void onPreExecute()
	  	{
	  		super.onPreExecute();
	  	}
	  	@Override
    	protected void onPostExecute(String result) 
    	{
			loading.dismiss();
			// A new list each time, so a refresh never appends to rows from the previous load.
			info_list= new ArrayList<ItemInfo>();
			Log.i(TAG,"getOk:"+getOk);
			if(getOk == true){
	            try
	            {
	            	JSONObject jObject = new JSONObject(result);
	            	Log.i(TAG, "success:"+jObject.getString("success"));
	            	if(jObject.getString("success").equalsIgnoreCase("true"))
				    {
	            		// Tests the raw reply text for "systemp"; when it is absent, sys_temp
	            		// becomes "--", which TemperatureActivity shows without a unit.
	            		if( result.contains("systemp") ){
		            		sys_temp = jObject.getString("systemp");
	            		}else{
		            		sys_temp = "--";	            			
	            		}
	            		// getString throws JSONException when a field is missing, which skips the
	            		// rest of the list and shows the exception message instead.
	            		cpu_temp = jObject.getString("cputemp");
				    	
				    	buildInfoList(getString(R.string.SERVER_NAME), global.selServer.getServerName());
				    	buildInfoList(getString(R.string.ADM_VERSION), jObject.getString("os"));
				    	String uptime = jObject.getString("uptime");
				    	String version = jObject.getString("os");
				    	// The raw uptime is reformatted only for versions that organizeUpTime
				    	// accepts.
				    	uptime = organizeUpTime(uptime, version);
                        buildInfoList(getString(R.string.UPTIME), uptime);
				    	buildInfoList(getString(R.string.VELVEZA_ID), jObject.getString("aid"));
				    	buildInfoList(getString(R.string.MODEL), jObject.getString("model"));
				    	buildInfoList(getString(R.string.PROCESSOR), jObject.getString("cpu"));
						float value = Float.valueOf(jObject.getString("mem"));
						// The mem value is multiplied by 1024*1024 before tools.getUnitSize
						// formats it; for example, "2048" becomes 2147483648.
						String memory = tools.getUnitSize(value *1024*1024);
				    	buildInfoList(getString(R.string.MEMORY), memory);
				    	buildInfoList(getString(R.string.SYSTEM_TEMPERATURE), "temperature");
	            		if ( Integer.parseInt( WebServer.version.substring( 0, WebServer.version.lastIndexOf(".") ).replace(".", "") ) >= 230){
	            			JSONArray fanArray = jObject.getJSONArray("fan_speed");
	            			String speed = "";
	            			// Joins speeds with "/", for example [1200, 900] gives
	            			// "1200RPM/900RPM"; an empty array leaves the value "".
	            			for(int i = 0; i < fanArray.length(); i++){
	            				if( i == 0){
	            					speed = fanArray.getInt(i) + "RPM" ;
	            				}else{
	            					speed = speed + "/" + fanArray.getInt(i) + "RPM";
	            				}
	            			}
	            			buildInfoList(getString(R.string.FAN_SPEED), speed);
	            		}else{
	            			String fanSpeed = jObject.getString("fanspeed");
	            			// When fan2speed is missing, getString throws and the catch falls back
	            			// to showing one fan.
	            			try{
	            				String fan2Speed = jObject.getString("fan2speed");
	            				buildInfoList(getString(R.string.FAN_SPEED), fanSpeed+"RPM / "+fan2Speed+"RPM");
	            			}catch(Exception e){
	            				buildInfoList(getString(R.string.FAN_SPEED), fanSpeed+"RPM");
	            			}
	            		}
				    	buildInfoList(getString(R.string.NETWORK), "network");
				    	// The ListView count is zero only before the first adapter is set, so the
				    	// header and footer are added once and not duplicated on refresh.
				    	if(listview.getRefreshableView().getCount() == 0){
							View view= getLayoutInflater().inflate(R.layout.list_header, null);
							listview.getRefreshableView().addHeaderView(view);
							View footer = getLayoutInflater().inflate(R.layout.list_header, null);
							listview.getRefreshableView().addFooterView(footer);
						}
				    	// Stops the pull-to-refresh spinner before the new adapter replaces the
				    	// old one.
				    	listview.onRefreshComplete();
				    	InfoAdapter adapter = new InfoAdapter(info_list);
				    	listview.getRefreshableView().setAdapter(adapter);
				    }
				    else
				    {
				    	loading.dismiss();
					    tools.showErrorMsgInfo(Define.actErrorType.get_sys_info, jObject);
				    }
	            }
	            catch (JSONException e)
	            {
	            	loading.dismiss();
	            	tools.showInfo(e.getMessage(), false);
	    			e.printStackTrace();
	            }
			}else{
				loading.dismiss();
				if(result != null){
					tools.showInfo(result, false);
				}
				else
				{
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				}
			}
    	}

        /**
         * Converts a count of seconds into day, hour, minute and second parts when
         * LoginTool.isValidAdmVersion accepts version against "2.7.0.RF71"; otherwise uptime is
         * returned unchanged. For example, 90061 gives day 1 with 3661 left, then hour 1 with 61
         * left, then minute 1 with 1 left, then second 1. The result is "1" DAYS, then "01" HOURS,
         * "01" MINUTES and "01" SECONDS.
         */
        private String organizeUpTime(String uptime, String version){
            if(LoginTool.isValidAdmVersion("2.7.0.RF71",version)){
                long temp = Long.parseLong(uptime);

                // Get Day
                int  day = (int) (temp / 3600 / 24);
                String dayPart = day + getString(R.string.DAYS) + " ";
                temp = (temp - (day * 60 *60 * 24));

                // Get Hour
                int hour = (int)(	temp / 3600);
                String hourPart = hour + getString(R.string.HOURS) + " ";
                temp = (temp - (hour * 3600));

                // Get Minute
                int minute = (int)( temp /60 );
                String minutePart = minute + getString(R.string.MINUTES) + " ";
                temp = (temp - (minute * 60));

                // Get Second
                int second = (int) temp;
                String secondPart = second + getString(R.string.SECONDS);

                // Leading zero units are dropped. Minutes are dropped only when both hour and
                // minute are zero, and seconds are always kept, so an uptime of 5 gives "05"
                // followed by SECONDS.
                if(day == 0 ) dayPart = "";
                if(hour == 0 ){
                    hourPart = "";
                }else if(hour/10 == 0 ){
                    hourPart = "0" + hourPart;
                }

                if    (hour == 0 && minute == 0)  minutePart = "";
                else if(minute/10 == 0 ) minutePart = "0" + minutePart;

                if(second/10 == 0) secondPart = "0" + secondPart;

                uptime = dayPart + hourPart + minutePart + secondPart;
            }

            return uptime;
        }
	}
		
	
	public void goHome(View v)
	{
		this.finish();
	}
	public void goRefresh(View v){
		setDatas();
	}
	/**
	 * Passes the temperatures kept by the last successful load; TemperatureActivity reads both
	 * extras as soon as it starts.
	 */
	public void goTemperature(View v){
		Intent intent = new Intent();
		intent.putExtra("sys_temp", sys_temp );
		intent.putExtra("cpu_temp", cpu_temp );
		intent.setClass(InformationActivity.this, TemperatureActivity.class);
		startActivity(intent);
	}
	public void goNetwork(View v){
		Intent intent = new Intent();
		intent.setClass(InformationActivity.this, NetworkActivity.class);
		startActivity(intent);
	}
	private void setRefreshListener(){
		// A pull gesture reloads the data just like the refresh menu item.
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				goRefresh(null);
			}
			
		});
	}
}
