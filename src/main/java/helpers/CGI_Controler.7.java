package helpers;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import as.arc.aicontrol.initial.InitialConfig;
import as.arc.aicontrol.initial.Item_Disk;
import as.arc.aicontrol.utils.AlertDialogManager;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;
import com.velveza.library.login.BundleKey;
import com.velveza.ui.login.ServerInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Nested AsyncTasks that fetch the initial disk list and the initial SID from
 * the device's CGI endpoints, and that parse the responses into disk items.
 */
public class CGI_Controler {
	private static final String TAG = CGI_Controler.class.getName();
	private Tools tools;
	
	private Context context;
	/**
	 * This field is shared by all nested tasks, so any task may dismiss a dialog that another task
	 * showed.
	 */
	private ProgressDialog loading;
	
	class getInitialSID extends AsyncTask<String , String , String>
	{
		String _url;
		AlertDialogManager dialogManager ;
		
		public getInitialSID(String url,ProgressDialog _loading)
		{
			_url = "http://"+url;
			// This assigns the outer shared field, so onPreExecute and onPostExecute act on the
			// dialog passed in here.
			loading = _loading ;
			dialogManager = new AlertDialogManager(context);
		}
		
		@Override
		protected String doInBackground(String... params) 
		{
			String _status = null;
			
			HttpGet get = new HttpGet(_url);
			get.setHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));
			get.setHeader("Connection" , "keep-alive");
			
            try 
            {
            	HttpParams httpParameters = new BasicHttpParams();
        		// 300000 ms is five minutes, and it applies both to connecting and to each socket
        		// read.
        		int timeoutConnection = 300000;
        		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        		int timeoutSocket = 300000;
        		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        		
        		HttpClient client = new DefaultHttpClient(httpParameters);
        		
            	HttpResponse response = client.execute(get);
                HttpEntity resEntity = response.getEntity ();
                
                String result = EntityUtils.toString(resEntity);
                
                String _language;
                
                if(result.contains("STATUS"))
                {
                	// The offset 9 skips the six letters of "STATUS" and the three characters
                	// after them. Quotes are stripped, and the value ends at the next ";". If no
                	// ";" follows, substring throws StringIndexOutOfBoundsException, which neither
                	// catch block handles.
                	int startIndex = result.indexOf("STATUS") + 9;
                	_status = result.substring(startIndex).replace("'", "");
                	_status = _status.substring(0,_status.indexOf(";"));
                	// The offset 17 is the 14 letters of "ACCEPTLANGUAGE" plus three characters.
                	// The language value is cut at its own ";" the same way the status is.
                	_language = result.substring(result.indexOf("ACCEPTLANGUAGE") + 17);
                	setInitialLanguage(_language.substring(0,_language.indexOf(";")).replace("'", ""));
                }
                else if(result.contains("status"))
                {
                	// This is the lowercase variant of the reply. The offsets match the uppercase
                	// keys: 6+3 for "status" and 14+3 for "acceptLanguage".
                	int startIndex = result.indexOf("status") + 9;
                	_status = result.substring(startIndex).replace("'", "");
                	_status = _status.substring(0,_status.indexOf(";"));
                	_language = result.substring(result.indexOf("acceptLanguage") + 17);
                	setInitialLanguage(_language.substring(0,_language.indexOf(";")).replace("'", ""));
                }
                
                // This check runs after status parsing. A reply with no SID at all overrides
                // whatever status was read with OLD_DATA_EXISTED.
                if(result.contains("sid") || result.contains("SID"))
                {
                	// This takes the text from 6 characters past "SID" up to "INITED" and strips
                	// the quotes. The substring on the next line keeps everything before the last
                	// ";".
                	String _sid = result.substring(result.indexOf("SID") + 6 , result.indexOf("INITED")).replace("'", "");
                	setInitialSID(_sid.substring(0,_sid.lastIndexOf(";")));
                }
                else
                {
                	_status = "OLD_DATA_EXISTED";
                }
			}
            catch (ClientProtocolException e) 
            {
            	e.printStackTrace();
				_status = null;
			}
            catch (IOException e) 
            {
				e.printStackTrace();
				_status = null;
			}
			
			return _status;
		}
		
		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			
			// Show ProgressDialog.
			if(!InitialConfig.fw_downloaded)
			{
				loading = ProgressDialog.show(context, 
						"", 
						context.getString(R.string.LOADING)
						);
			}
			else if(loading == null || (loading != null && !loading.isShowing()))
			{
				loading = ProgressDialog.show(context, 
						"", 
						context.getString(R.string.INITIALIZING_SYSTEM_RESTARTING)
						);
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Intent intent = new Intent("dialog_action");
			
			if(result == null)
			{
				intent.putExtra("action", "retry");
				context.sendBroadcast(intent);
			}
			else
			{
				// This branch starts ServerInfo for auto login with fixed HTTP 8000 and HTTPS 8001
				// ports and then finishes the current screen. The context must therefore be an
				// Activity here.
				if(result.equalsIgnoreCase("OLD_DATA_EXISTED"))
				{
					Intent intent_login = new Intent();
			        intent_login.setClass(context, ServerInfo.class);
			        Bundle bundle = new Bundle();
			        bundle.putString("loginType", BundleKey.loginType.AUTO.name());
			        bundle.putString("ip", InitialConfig.ip);
			        bundle.putString("port", InitialConfig.port);
			        bundle.putString("name", InitialConfig.server_name);
			        bundle.putString("showName", InitialConfig.ip);
			        bundle.putString("actionType", BundleKey.actionType.AUTO.name());
			        bundle.putString("httpsenabled", "no");
			        bundle.putString("httpenabled", "yes");
			        bundle.putString("httpport", "8000");
			        bundle.putString("httpsport", "8001");
			        bundle.putInt("login_type", 2);
			        intent_login.putExtras(bundle);
			        ((Activity)context).startActivity(intent_login);
			        
			        ((Activity)context).finish();
				}
				
				if(result.equalsIgnoreCase("uninitialized"))
				{
					intent.putExtra("action", "getDisksInfo");
					context.sendBroadcast(intent);
					
				}
				else if(result.equalsIgnoreCase("nosysimage"))
				{
					if(loading != null && loading.isShowing())
					{
						// Cancel ProgressDialog.
						loading.dismiss();
					}
					// The download_firmware action is added only while the firmware has not been
					// downloaded or the second flag is unset. Once fw_downloaded_second is true,
					// later "nosysimage" results send the broadcast with no action extra.
					if(!InitialConfig.fw_downloaded || !InitialConfig.fw_downloaded_second)
					{
						InitialConfig.fw_downloaded_second = true;
						intent.putExtra("action", "download_firmware");
					}
					context.sendBroadcast(intent);
				}
				else if(result.equalsIgnoreCase("installing"))
				{
					if(loading != null && loading.isShowing())
					{
						// Cancel ProgressDialog.
						loading.dismiss();
					}
					
					// The receiver is told to start its progress display before polling begins.
					Intent _intent = new Intent("firmware_update");
					_intent.putExtra("action", "start_progress");
					context.sendBroadcast(_intent);
					
					queryFirmwareUpdateProgress();
				}
				else if(result.equalsIgnoreCase("slotempty"))
				{
					if(loading != null && loading.isShowing())
					{
						// Cancel ProgressDialog.
						loading.dismiss();
					}
					dialogManager.showSimpleAlertConfirmDialog(
							context, 
							context.getString(R.string.CONFIRMATION),
							context.getString(R.string.INITIAL_EMPTY_SLOT_ERROR)
							);
				}
				else if(result.equalsIgnoreCase("nosysdisk"))
				{
					if(loading != null && loading.isShowing())
					{
						// Cancel ProgressDialog.
						loading.dismiss();
					}
					dialogManager.showSimpleAlertConfirmDialog(
							context, 
							context.getString(R.string.CONFIRMATION),
							context.getString(R.string.INITIAL_ENSURE_SLOT_ONE_ERROR)
							);
				}
				else
				{
					if(loading != null && loading.isShowing())
					{
						// Cancel ProgressDialog.
						loading.dismiss();
					}
					dialogManager.showSimpleAlertConfirmDialog(
							context, 
							context.getString(R.string.CONFIRMATION),
							result
							);
				}
			}
		}
	}
	
	public class getInitialInfo extends AsyncTask<String , String , String>
	{
		String sid;
		String url;
		boolean refresh = false;
		boolean getOk = true;
		Context mContext;
		
		public getInitialInfo(Context context, String sid, String _url, boolean _refresh)
		{
			this.sid = sid;
			this.url = _url;
			this.refresh = _refresh;
			this.mContext = context;
		}
		
		/**
		 * This constructor uses the outer class context in place of a passed-in one.
		 */
		public getInitialInfo(String sid, String _url, boolean _refresh)
		{
			this.sid = sid;
			this.url = _url;
			this.refresh = _refresh;
			this.mContext = context;
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			String uriAPI = url + "/initial/initial.cgi";
			Map<String, String> valueMap = new HashMap<String, String>();
			
			valueMap.put("act", "list-disk");
			valueMap.put("sid", sid);
			
			// The request is given a 60000 ms (one minute) timeout.
			String result = String.valueOf(cgi_return_result(mContext, uriAPI, valueMap, getOk, 60000).get("result"));
			if(result == null)
			{
				getOk = false;
			}
			else 
			{
				getOk = true;
			}
			
			return result;
		}
		
		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if(getOk)
			{
				try 
				{
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG, "success:" + jObject.getString("success"));

					if(jObject.getString("success").equalsIgnoreCase("true"))
					{
						try 
						{
							JSONArray jarray = jObject.getJSONArray("disks");
							
							boolean isFoundFirstBay = false;
							// The shared list is replaced before the empty check. An empty "disks"
							// array therefore leaves InitialConfig.disk_list empty, and an alert
							// is shown.
							InitialConfig.disk_list = new ArrayList<Item_Disk>();
							if(jarray.length() == 0)
							{
								if(loading != null && loading.isShowing())
								{
									loading.dismiss();
								}
								
								AlertDialogManager dialogManager = new AlertDialogManager(mContext);
								dialogManager.showAlertDialog(mContext, 
										mContext.getString(R.string.CONFIRMATION), 
										mContext.getString(R.string.INITIAL_EMPTY_SLOT_ERROR), 
										null);
							}
							else
							{
								long capacity = 0;
								String defaultDisks = "";
								for(int i = 0;i < jarray.length();i++)
								{
									JSONObject item = jarray.getJSONObject(i);
									
									Item_Disk disk_item = new Item_Disk();
									
									// When a disk has no slot, its did is used as the slot.
									// isFoundFirstBay becomes true if any disk sits in slot 1, or
									// has did 1 when no slot is given.
									if(item.isNull("slot"))
									{
										disk_item.setSlot(String.valueOf(item.optInt("did")));
										if(item.getInt("did") == 1)
										{
											isFoundFirstBay = true;
										}
									}
									else
									{
										disk_item.setSlot(String.valueOf(item.optInt("slot")));
										if(item.getInt("slot") == 1)
										{
											isFoundFirstBay = true;
										}
									}
									disk_item.setDID(String.valueOf(item.getInt("did")));
									disk_item.setModel(String.valueOf(item.getString("model")));
									disk_item.setCapacity(tools.getUnitSize(item.getLong("capacity")));
									disk_item.setChecked(false);
									disk_item.setCapacityByte(String.valueOf(item.getLong("capacity")));
									
									InitialConfig.disk_list.add(disk_item);
									// Capacity is summed in raw bytes. For example, two
									// 2000000000000-byte disks give 4000000000000, which fits
									// easily in a long.
									capacity += item.getLong("capacity");
									
									// This builds a comma-joined did list. For example, disks with
									// did 1, 2 and 4 give "1,2,4".
									if(defaultDisks.equalsIgnoreCase(""))
									{
										defaultDisks = String.valueOf(item.getInt("did"));
									}
									else
									{
										defaultDisks = defaultDisks + "," + String.valueOf(item.getInt("did"));
									}
								}
								
								InitialConfig.setDisk(defaultDisks);
								InitialConfig.setDiskCount(String.valueOf(jarray.length()));
								InitialConfig.setDiskCapaccity(String.valueOf(capacity));
								
								// A refresh only tells listeners to reload. The first load goes on
								// to getInitialQueryInfo with the first-bay result.
								if(refresh)
								{
									Intent intent = new Intent("get_disks");
									intent.putExtra("action", "refresh_disks");
									
									mContext.sendBroadcast(intent);
								}
								else
								{
									new getInitialQueryInfo(sid, url , isFoundFirstBay).execute();
								}
							}	
						} 
						catch (Exception e) 
						{
							if(loading != null && loading.isShowing())
							{
								loading.dismiss();
							}
							e.printStackTrace();
						}
					}
					else
					{
						if(loading != null && loading.isShowing())
						{
							loading.dismiss();
						}
					}
					
				} 
				catch (JSONException e) 
				{
					if(loading != null && loading.isShowing())
					{
						loading.dismiss();
					}
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			}
			else
			{
				errorHandler(result);
			}
		}
	}
	
	public class TaskGetInitialDiskList extends AsyncTask<String , String , String>
	{
		String sid;
		String url;
		boolean getOk = true;
		boolean isListChanged = false;
		Context mContext;
		
		public TaskGetInitialDiskList(Context context , String sid, String _url)
		{
			this.sid = sid;
			this.url = _url;
			this.mContext = context;
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			String uriAPI = url + "/initial/initial.cgi";
			Map<String, String> valueMap = new HashMap<String, String>();
			
			valueMap.put("act", "list-disk");
			valueMap.put("sid", sid);
			
			String result = String.valueOf(cgi_return_result(mContext, uriAPI, valueMap, getOk).get("result"));
			if(result == null)
			{
				getOk = false;
			}
			else 
			{
				getOk = true;
			}
			
			// Parsing, updating the shared list and the 3 s pause all run on the background
			// thread. onPostExecute broadcasts only after they finish.
			handleResult(result);
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// A cancelled poll sends nothing, so listeners do not schedule another round.
			if (!isCancelled()) {
				Intent intent = new Intent("get_disks");
				intent.putExtra("action", "polling_disks");
				intent.putExtra("isListChanged", isListChanged);

				mContext.sendBroadcast(intent);
			}
		}
		
		private void handleResult(String result) {
			
			if (getOk) {
				try {
					JSONObject jObject = new JSONObject(result);
					String success = jObject.getString("success");
					if (success.equalsIgnoreCase("true")) {
						JSONArray jarray = jObject.getJSONArray("disks");
						long capacity = 0;
						ArrayList<Item_Disk> mList = new ArrayList<Item_Disk>();
						
						if (jarray.length() != 0) {
							for (int i = 0; i < jarray.length(); i++) {
								JSONObject item = jarray.getJSONObject(i);
								
								Item_Disk disk_item = new Item_Disk();
								
								if(item.isNull("slot"))
								{
									disk_item.setSlot(String.valueOf(item.optInt("did")));
									if(item.getInt("did") == 1)
									{
									}
								}
								else
								{
									disk_item.setSlot(String.valueOf(item.optInt("slot")));
									if(item.getInt("slot") == 1)
									{
									}
								}
								disk_item.setDID(String.valueOf(item.getInt("did")));
								disk_item.setModel(String.valueOf(item.getString("model")));
								disk_item.setCapacity(tools.getUnitSize(item.getLong("capacity")));
								disk_item.setChecked(false);
								disk_item.setCapacityByte(String.valueOf(item.getLong("capacity")));
								
								mList.add(disk_item);
								capacity += item.getLong("capacity");
							}
							
							// When no list exists yet, isListChanged stays false, so nothing is
							// copied and the broadcast reports no change.
							if (InitialConfig.disk_list != null) {
								// The lists count as unchanged only if they have the same length
								// and each position matches on capacity bytes, DID, model and
								// slot, compared ignoring case. Any reordering counts as a change.
								if (mList.size() == InitialConfig.disk_list.size()) {
									for (int j = 0; j < InitialConfig.disk_list
											.size(); j++) {
										Item_Disk mDiskNew = mList.get(j);
										Item_Disk mDiskOld = InitialConfig.disk_list.get(j);
										boolean isSameObj = false;
										
										if (mDiskNew.getCapacityByte().equalsIgnoreCase(
												mDiskOld.getCapacityByte())
												&& mDiskNew.getDID()
												.equalsIgnoreCase(
														mDiskOld.getDID())
												&& mDiskNew.getModel()
												.equalsIgnoreCase(
														mDiskOld.getModel())
												&& mDiskNew.getSlot()
												.equalsIgnoreCase(
														mDiskOld.getSlot())) {
											
											isSameObj = true;
										}
										if (!isSameObj) {
											isListChanged = true;
											break;
										}
									}
								} else {
									isListChanged = true;
								}
							}
							
							// The list is cleared and refilled in place rather than replaced, so
							// holders of the same list object see the new contents.
							if (isListChanged) {
								InitialConfig.disk_list.clear();
								for (int k = 0; k < mList.size(); k++) {
									InitialConfig.disk_list.add(mList.get(k));
								}
							}
							// This pause spaces out successive polls by 3000 ms. It is skipped
							// when the reply holds no disks or reports failure.
							Thread.sleep(3000);
						}
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				} 
				catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
