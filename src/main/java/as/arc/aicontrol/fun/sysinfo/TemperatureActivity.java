/*
 * Shows the system and CPU temperatures handed over in the launching intent's extras, together
 * with a list of per-disk temperatures fetched in the background. onCreate runs init and the
 * layout setup, then setDatas fills the two text views and starts a getDiskAsyncTask behind a
 * progress dialog; the refresh menu item reruns setDatas. onPostExecute turns the reply's disks
 * array into DiskTemperatureItem rows and sorts them. It then sets a DiskTemperatureList adapter
 * and resizes the ListView so all of its rows fit without internal scrolling.
 */
package as.arc.aicontrol.fun.sysinfo;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.Tools;
import as.arc.aicontrol.utils.UITool;
import as.arc.nasmaster.R;

import helpers.AlphanumComparator;
import helpers.Helper_CGI;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class TemperatureActivity extends Helper_CGI {
	private static final String TAG = TemperatureActivity.class.getSimpleName();
	TextView tvSysTemp;
	TextView tvCpuTemp;	
	LinearLayout llSystemp;
	ListView diskList;
	ProgressDialog loading;
	getDiskAsyncTask getDiskTask;
	private Global global;
	private Tools tools;
	private UITool uiTool;
	
	/**
	 * Computes the height from a fixed 75dp per row rather than measuring the rows, plus one
	 * divider between each pair of rows. For example, 3 rows at 150px each with 1px dividers give
	 * 450 + 2 = 452px.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		DiskTemperatureList listAdapter = (DiskTemperatureList) listView.getAdapter();
		if(listAdapter != null){

			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) {
				totalHeight += UITool.convertDpToPixel(75, TemperatureActivity.this);
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setLayoutParams(params);	
		}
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
			goBack(null);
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
		init();
		setContentView(R.layout.activity_temperature);
		setTitle(getString(R.string.TEMPERATURE));
		findViews();
		setStyle();
		setListeners();
		setDatas();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling lets AsyncTask skip onPostExecute after the views are gone, and dismissing
		// the dialog keeps its window from outliving the activity.
		clearAllTask();
		if(loading != null){
    		loading.dismiss();
    	}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{            
		// Every key returns false; only BACK acts, and it finishes the activity.
		boolean result = false;
	  
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			goBack(null);
			break;            
		}

		return result;
	}
	
	private void clearAllTask() {
		if(getDiskTask != null && getDiskTask.getStatus() != AsyncTask.Status.FINISHED){
			getDiskTask.cancel(true);
		}
	}
	
	private void init() {
		global = (Global) getApplicationContext();
		tools = global.getTools();
		uiTool = global.getUITool();
	}
	
	private void findViews() {
		diskList = (ListView) findViewById(R.id.disk_list);
		tvSysTemp = (TextView) findViewById(R.id.tvSysTemp);
		tvCpuTemp = (TextView) findViewById(R.id.tvCpuTemp);
		llSystemp = (LinearLayout) findViewById(R.id.llSystemp);
	}
	
	private void setStyle() {

	}
	
	private void setListeners() {	
		
	}
	
	private void setDatas() {
		// Requires the launching intent to carry extras with a non-null sys_temp; "--" marks an
		// unknown system temperature and is shown without the °C unit.
		String sys_temp = getIntent().getExtras().getString("sys_temp");
		String cpu_temp = getIntent().getExtras().getString("cpu_temp");
		if(sys_temp.equalsIgnoreCase("--")){
			tvSysTemp.setText(sys_temp);
		}else{
			tvSysTemp.setText(sys_temp+"°C");
		}
		tvCpuTemp.setText(cpu_temp+"°C");
		
		loading = ProgressDialog.show(this, "", getString(R.string.LOADING), true);
		// An AsyncTask runs only once, so each load builds a new one and cancels any task still
		// running, leaving only the newest reply to fill the list.
		if(getDiskTask == null || getDiskTask.getStatus() == AsyncTask.Status.FINISHED){
			getDiskTask = new getDiskAsyncTask(this);
			getDiskTask.execute();
		} else {
			getDiskTask.cancel(true);
			getDiskTask = new getDiskAsyncTask(this);
			getDiskTask.execute();
		}
	}

	public void goBack(View v)
	{
		this.finish();
	}	
	
	public void goRefresh(View v) {
		setDatas();
	}
	
	/**
	 * Binds the sorted disk rows to list views, recycling rows through ItemHolder objects stored
	 * as view tags.
	 */
	private class DiskTemperatureList extends BaseAdapter {
	    ArrayList<DiskTemperatureItem> list;
		private LayoutInflater inflater;
	    
		DiskTemperatureList(ArrayList<DiskTemperatureItem> list) {
	      this.list = list;
	      inflater = LayoutInflater.from(TemperatureActivity.this);
	    }
	    
	    @Override
	    public int getCount() {
	      return list.size();
	    }

	    @Override
	    public Object getItem(int position) {
	      return list.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	      return position;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {

	      ItemHolder holder;
	      // Only new rows are inflated; recycled rows reuse the holder in their tag.
	      if (convertView == null) {
	        convertView = inflater.inflate(R.layout.adapter_temperature, null);
	        holder = new ItemHolder();
	        holder.text_volume=(TextView) convertView.findViewById(R.id.text_left);
	        holder.text_temperature=(TextView) convertView.findViewById(R.id.text_right);
	        convertView.setTag(holder);
	      } else {
	        holder = (ItemHolder) convertView.getTag();
	      }
	      holder.text_volume.setText(list.get(position).getVolume());
	      holder.text_temperature.setText(list.get(position).getTemperature());
	
	      return convertView;
	    }	
	}
	
	public class ItemHolder {
		TextView text_temperature;
		TextView text_volume;
	}
	
	 /**
	  * One disk row, holding the label and the already formatted temperature text.
	  */
	 public static class DiskTemperatureItem{
		 String volume;
		 String temperature;
		 
		 public void setVolume(String selMode) {
			 volume = selMode;
		 }
		 public String getVolume() {
			 return volume;
		 }
		 public void setTemperature(String selMode) {
			 temperature = selMode;
		 }
		 public String getTemperature() {
			 return temperature;
		 }
	 }
	
	private class getDiskAsyncTask extends getDisk{
		
		getDiskAsyncTask(Context ct)
		{
			super(ct);
		}
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			Log.i(TAG, "getOk:" + getOk);
			if(getOk == true){
				try
				{
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:"+jObject.getString("success"));
					if(jObject.getString("success").equalsIgnoreCase("true"))
					{
						// A missing disks array or missing did or temp field throws JSONException,
						// which the catch below reports.
						JSONArray items= jObject.getJSONArray("disks");
						JSONObject item_object = new JSONObject();
						ArrayList<DiskTemperatureItem> tmpDiskTemperatureList = new  ArrayList<DiskTemperatureItem>();

						for(int i = 0 ; i < items.length(); i++){
							item_object = items.getJSONObject(i);	
							DiskTemperatureItem dtItem = new DiskTemperatureItem();
							// Builds labels like the DISK string followed by the did number, and
							// appends °C to the temp value.
							dtItem.setVolume(getString(R.string.DISK) + " " + item_object.getInt("did"));
							dtItem.setTemperature(item_object.getString("temp") + "°C");
							tmpDiskTemperatureList.add(dtItem);
						}
						// Rows are ordered with AlphanumComparator before binding rather than kept
						// in reply order.
						Collections.sort(tmpDiskTemperatureList, new AlphanumComparator());
						DiskTemperatureList adapter = new DiskTemperatureList(tmpDiskTemperatureList);
						diskList.setAdapter(adapter);
						// Sizing must follow setAdapter because setListViewHeightBasedOnChildren
						// reads the adapter's count.
						setListViewHeightBasedOnChildren(diskList);
						loading.dismiss();
					}
					else
					{
						loading.dismiss();
						// A reply whose success field is not "true" is passed to
						// tools.showErrorMsgInfo with the disk-list error type.
						tools.showErrorMsgInfo(Define.actErrorType.get_disk_list, jObject);
					}
				}
				catch (JSONException e)
				{
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}	
			}else{
				// When getOk is false, the result text is shown as the error, or a timeout message
				// when result is null.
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
	}
}
