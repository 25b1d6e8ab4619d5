package helpers;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.adapter.access.UserItemAdapter;
import as.arc.aicontrol.adapter.backup.CloudBackupItemAdapter;
import as.arc.aicontrol.item.access.UserItem;
import as.arc.aicontrol.item.backup.CloudBackupItem;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.Tools;
import com.velveza.library.login.User;
import com.velveza.library.login.WebServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the NAS CGI calls for users and for cloud, internal and external backups off the UI thread.
 * Each task posts its valueMap to one endpoint and shows the outcome in target_view. The shared
 * loading dialog, target_view and context are read by every callback, so they must be set before a
 * task runs.
 */
public class CGI_Controler {

	private static final String TAG = CGI_Controler.class.getName();
	private Global global;
	private ProgressDialog loading;
	private CloudBackupItemAdapter mCloudBackupAdapter;
	private View target_view;
	private Tools tools;
	private Context context;
	
	
	/**
	 * get User AsyncTask
	 */
	class getUserAsyncTask extends AsyncTask<String, Integer, String>{
		Map<String, String> valueMap;
		protected boolean getOk = false;
		
		public getUserAsyncTask(Map<String, String> valueMap){
			this.valueMap = valueMap;			
		}

		@Override
		protected String doInBackground(String... params) {			
			Log.i(TAG, "getUserAsyncTask");
			String uriAPI;
			uriAPI = WebServer.getIpUrl() + "/portal/apis/accessControl/user.cgi";
			Log.d(TAG,"uriAPI:" + uriAPI);		         
	        // The response text is taken from the "result" entry of the map that cgi_return_result
	        // returns. doInBackground only fetches it; all JSON parsing and view changes happen in
	        // onPostExecute on the UI thread.
	        String result = String.valueOf(cgi_return_result(context,uriAPI,valueMap,getOk).get("result"));
	        
	        if( result == null){
				getOk = false;
			}else{
				getOk = true;
			}
			return result;
		}
		
	    protected void onPostExecute(String result) {	    	
	    	Log.i(TAG,"getOk:" + getOk);
	    	if(getOk){
	    		try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG,"success:" + jObject.getString("success"));
					if(jObject.getString("success").equalsIgnoreCase("true")) {
						ArrayList<UserItem> itemList = new ArrayList<UserItem>();
						JSONArray items = jObject.getJSONArray("datas");
						// The name list is cleared before the loop, so afterwards it holds only
						// the names from this response.
						global.exitsNameList.clear();
						for( int i = 0 ; i < items.length() ; i++ ){
							try {
								// Each item is read inside its own try. If any field is missing,
								// getString throws before the add calls, so that user is left out
								// of both exitsNameList and itemList. A message is shown for each
								// bad item and the loop continues with the rest.
								JSONObject item = (JSONObject) items.opt(i);	
								UserItem user = new UserItem();
								user.setUid(item.getString("uid"));
								user.setGid(item.getString("primary_gid"));
								user.setName(item.getString("name"));
								user.setGroup(item.getString("group"));
								user.setDescription(item.getString("description"));
								user.setStatus(item.getString("status"));
								user.setEmail(item.getString("email"));
								
								global.exitsNameList.add(user.getName());
								itemList.add(user);
							}catch (Exception e) {
								tools.showInfo(e.getMessage(), false);
							}
						}
						// A new adapter replaces the old one on every call. target_view must be a
						// ListView here, or the cast throws.
						UserItemAdapter adapter = new UserItemAdapter(context, itemList);
						((ListView)target_view).setAdapter(adapter);
						if(loading != null){
							if(loading.isShowing()){
								loading.dismiss();
							}
						}		
						
					}else{	
						if(loading != null){
							if(loading.isShowing()){
								loading.dismiss();
							}
						}														
						tools.showErrorMsgInfo(Define.actErrorType.user_list,jObject);
					}
				} catch (JSONException e) {
					if(loading != null){
						if(loading.isShowing()){
							loading.dismiss();
						}
					}					
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}  			    		
	    	}else{
	    		errorHandler(result);
	    	}
	    }
	}


	private class stopCloudAsyncTask extends AsyncTask<String, Integer, String> {
	    Map<String, String> valueMap;
	    protected boolean getOk = false;
	    
	    stopCloudAsyncTask(Map<String, String> valueMap){
	        this.valueMap = valueMap;
	    }
	    @Override
	    protected String doInBackground(String... params) {            
	        Log.i(TAG, "stopAsyncTask");
	        String uriAPI;
	        uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/amzs3.cgi";
	        Log.d(TAG,"uriAPI:" + uriAPI);                     
	        String result = String.valueOf(cgi_return_result(context,uriAPI,valueMap,getOk).get("result"));
	        
	        if( result == null){
	            getOk = false;
	        }else{
	            getOk = true;
	        }
	        return result;
	    }

	    protected void onPostExecute(String result) {           
	        Log.i(TAG,"getOk:" + getOk);
	        if(getOk){  
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG,"success:" + jObject.getString("success"));
					if(jObject.getString("success").equalsIgnoreCase("true")) {
						//after "stop_amzs3",we have to "Refresh" it.
						Map<String, String> valueMap = new HashMap<String, String>();
				        // The refresh receives the same loading dialog, which is not dismissed on
				        // this branch. It stays up until the list task started by getCloud
				        // finishes.
				        valueMap.put("act", Define.actType.get_list.name());
				        valueMap.put("sid", User.sid);
				        getCloud(context,target_view,valueMap,loading);
					}else{
						if(loading != null){
							if(loading.isShowing()){
								loading.dismiss();
							}
						}
						tools.showErrorMsgInfo(Define.actErrorType.stop_amzs3,jObject);
						
					}
				} catch (JSONException e) {
					if(loading != null){
						if(loading.isShowing()){
							loading.dismiss();
						}
					}
					Log.e(TAG,e.getMessage() != null ? e.getMessage() : e.toString());
					
				}                       
	        }else{
	            errorHandler(result);
	        }
	    }
	}

	private class runCloudAsyncTask extends AsyncTask<String, Integer, String> {
	    Map<String, String> valueMap;
	    protected boolean getOk = false;
	    
	    runCloudAsyncTask(Map<String, String> valueMap){
	        this.valueMap = valueMap;
	    }
	    @Override
	    protected String doInBackground(String... params) {            
	        Log.i(TAG, "runAsyncTask");
	        String uriAPI;
	        uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/amzs3.cgi";
	        Log.d(TAG,"uriAPI:" + uriAPI);                     
	        String result = String.valueOf(cgi_return_result(context,uriAPI,valueMap,getOk).get("result"));
	        
	        if( result == null){
	            getOk = false;
	        }else{
	            getOk = true;
	        }
	        return result;
	    }

	    protected void onPostExecute(String result) {
	        Log.i(TAG,"getOk:" + getOk);
	        if(getOk){
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG,"success:" + jObject.getString("success"));
					if(jObject.getString("success").equalsIgnoreCase("true")) {
						Map<String, String> valueMap = new HashMap<String, String>();
				        valueMap.put("act", Define.actType.get_list.name());
				        valueMap.put("sid", User.sid);
				        // As in the stop task, a successful run triggers a list refresh that
				        // reuses the still-showing dialog.
				        getCloud(context,target_view,valueMap,loading);
					}else{
						if(loading != null){
							if(loading.isShowing()){
								loading.dismiss();
							}
						}
						tools.showErrorMsgInfo(Define.actErrorType.exe_amzs3,jObject);
					}
				} catch (JSONException e) {
					if(loading != null){
						if(loading.isShowing()){
							loading.dismiss();
						}
					}
					Log.e(TAG,e.getMessage() != null ? e.getMessage() : e.toString());
				}                   
	        }else{
	        	errorHandler(result);
	        }
	    }
	}

	//-------------   Cloud Backup   ----------------------------		
	private class getCloudAsyncTask extends AsyncTask<Void, JSONObject, ArrayList<CloudBackupItem>>{
		Map<String, String> valueMap;
		protected boolean getOk = false;
		
		getCloudAsyncTask(Map<String, String> valueMap){
			this.valueMap = valueMap;			
		}

		@Override
		protected ArrayList<CloudBackupItem> doInBackground(Void... params) {			
			Log.i(TAG, "getCloudAsyncTask");
			String uriAPI;
				uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/amzs3.cgi";
				Log.d(TAG,"uriAPI:" + uriAPI);		         
		        String result = String.valueOf(cgi_return_result(context,uriAPI,valueMap,getOk).get("result"));
		        
		        if( result != null){
					try {
						JSONObject jObject = new JSONObject(result); 
						Log.i(TAG,"success:" + jObject.getString("success"));
						if(jObject.getString("success").equalsIgnoreCase("true")) {
							ArrayList<CloudBackupItem> itemList = new ArrayList<CloudBackupItem>();
							// The cloud list uses the key "data", whereas user.cgi uses "datas".
							JSONArray items = jObject.getJSONArray("data");
							
							for( int i = 0 ; i < items.length() ; i++ ){
								try {
									JSONObject item = (JSONObject) items.opt(i);
									CloudBackupItem backup = new CloudBackupItem();
									backup.setPid(item.getString("pid"));
									backup.setJobName(item.getString("name"));
									// These two keys contain a space, exactly as the server sends
									// them. Each has a matching "_in_second" field that is stored
									// separately.
									backup.setLastBackupTime(item.getString("last date"));
									backup.setSecLastBackupTime(item.getString("last_date_in_second"));
									backup.setNextBackupTime(item.getString("next date"));
									backup.setSecNextBackupTime(item.getString("next_date_in_second"));
									backup.setStatus(item.getString("status"));
									
									// "percent" is present only for some jobs. It is read only
									// when the item's JSON text contains that word; otherwise it
									// stays unset.
									if(item.toString().contains("percent")){
										backup.setPercent(item.getString("percent"));
									}									
									itemList.add(backup);
								}catch (Exception e) {
									Log.e(TAG,e.getMessage() != null ? e.getMessage() : e.toString());
								}
							}
							return itemList;
							
						}else{	
							// The error message cannot be shown from the background thread. The
							// response is published to onProgressUpdate, and the method then falls
							// through to return null.
							publishProgress(jObject);
						}
					} catch (JSONException e) {
						Log.e(TAG, e.getMessage() != null ? e.getMessage() : e.toString());
					}  			    		
		        }else{	        	
		        	return null;
		        }
	        return null;	        
		}			
		
		@Override
		protected void onProgressUpdate(JSONObject... values) {
			// values[0] is the failed response object passed to publishProgress.
			tools.showErrorMsgInfo(Define.actErrorType.get_cloud_list,values[0]);
		}
		
	    protected void onPostExecute(ArrayList<CloudBackupItem> itemList) {		    	
			// The dialog is dismissed on every outcome, success or failure, before the list is
			// updated.
			if(loading != null){
				if(loading.isShowing()){
					loading.dismiss();
				}
			}	    
			
			if( itemList != null ){							
				((PullToRefreshListView)target_view).onRefreshComplete();         
				// The adapter is created and attached only once. Later refreshes only swap its
				// items, so the view keeps the same adapter.
				if(mCloudBackupAdapter == null) {
					mCloudBackupAdapter = new CloudBackupItemAdapter(context, itemList);				
					((PullToRefreshListView)target_view).setAdapter(mCloudBackupAdapter);
				} else {				
					mCloudBackupAdapter.setItems(itemList);
				}			        

			}else{
				errorHandler(null);
			}		    	
	    }
	}


	
	/**
	 * check Cloud task AsyncTask
	 */
	private class checkCloudAsyncTask extends AsyncTask<Void, JSONObject, String>{
		Map<String, String> valueMap;
		protected boolean getOk = false;
		
		checkCloudAsyncTask(Map<String, String> valueMap){
			this.valueMap = valueMap;			
		}

		@Override
		protected String doInBackground(Void... params) {			
			Log.i(TAG, "checkCloudAsyncTask");
			String uriAPI;
			uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/amzs3.cgi";
			Log.d(TAG,"uriAPI:" + uriAPI);		         
	        String result = String.valueOf(cgi_return_result(context,uriAPI,valueMap,getOk).get("result"));
	        
	        if( result != null){
				try {
					JSONObject jObject = new JSONObject(result); 
					Log.i(TAG,"success:" + jObject.getString("success"));
					if(jObject.getString("success").equalsIgnoreCase("true")) {
						// Success is returned as the string "true", which onPostExecute compares
						// case-insensitively.
						return jObject.getString("success");
						
					}else{	
						publishProgress(jObject);
					}
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage() != null ? e.getMessage() : e.toString());
				}  			    		
	        }else{
	        	return result;
	        }
	        // When the success flag is not "true", or the JSON is unreadable, the raw response
	        // text is returned here. onPostExecute then does nothing beyond dismissing the dialog,
	        // because any server message was already shown through onProgressUpdate.
	        return result;	        
		}			
		
		@Override
		protected void onProgressUpdate(JSONObject... values) {
			tools.showErrorMsgInfo(Define.actErrorType.get_cloud_list,values[0]);
		}
		
	    protected void onPostExecute(String result) {		    	
			if(loading != null){
				if(loading.isShowing()){
					loading.dismiss();
				}
			}
			
			// Only a null result counts as a failure here. Only "true" triggers a refresh of the
			// cloud list.
			if( result == null ){							
				errorHandler(null);
			}else if(result.equalsIgnoreCase("true")){
				Map<String, String> valueMap = new HashMap<String, String>();
		        valueMap.put("act", Define.actType.get_list.name());
		        valueMap.put("sid", User.sid);
		        getCloud(context,target_view,valueMap,loading);
			}
	    }
	}

	//-------------   InternalBackup   ----------------------------	
	
	/**
	 * Stop InternalBackup AsyncTask
	 */
	private class TaskStopInternalBackup extends AsyncTask<String, Integer, String>{
		Map<String, String> valueMap;
		protected boolean getOk = false;
		
		TaskStopInternalBackup(Map<String, String> valueMap){
			this.valueMap = valueMap;			
		}

		@Override
		protected String doInBackground(String... params) {			
			Log.i(TAG, "stopAsyncTask");
			String uriAPI;
			uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/internalbackup.cgi";
			Log.d(TAG,"uriAPI:" + uriAPI);		         
	        // These internal-backup tasks do not set getOk. onPostExecute checks the returned text
	        // directly.
	        return String.valueOf(cgi_return_result(context,uriAPI,valueMap,getOk).get("result"));
	        
		}
		
	    protected void onPostExecute(String result) {			    
			if(result != null){
				try {					
					JSONObject jObject = new JSONObject(result);					
					Log.i(TAG,"success:" + jObject.getString("success"));
					if(jObject.getString("success").equalsIgnoreCase("true")) {
						Map<String, String> valueMap = new HashMap<String, String>();
				        // The internal-backup list is requested with act "list". The cloud list
				        // uses get_list and the external list uses get_extbk_task_list.
				        valueMap.put("act", Define.actType.list.name());
				        valueMap.put("sid", User.sid);
				        getInternal(context,target_view,valueMap,loading,false);
						
					}else{
						if(loading != null){
							if(loading.isShowing()){
								loading.dismiss();
							}
						}
					}
				} catch (JSONException e) {
					if(loading != null){
						if(loading.isShowing()){
							loading.dismiss();
						}
					}
					Log.e(TAG, e.getMessage() != null ? e.getMessage() : e.toString());
				}  
	    		
	    	}else{
	    		errorHandler(null);
	    	}
	    }
	}
	
	/**
	 * Start InternalBackup AsyncTask
	 */
	private class TaskStartInternalBackup extends AsyncTask<String, Integer, String>{
		Map<String, String> valueMap;
		protected boolean getOk = false;
		
		TaskStartInternalBackup(Map<String, String> valueMap){
			this.valueMap = valueMap;			
		}

		@Override
		protected String doInBackground(String... params) {			
			Log.i(TAG, "runAsyncTask");
			String uriAPI;
			uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/internalbackup.cgi";
			Log.d(TAG,"uriAPI:" + uriAPI);		         
	        return String.valueOf(cgi_return_result(context,uriAPI,valueMap,getOk).get("result"));
	        
		}
		
	    protected void onPostExecute(String result) {
			if(result != null){
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG,"success:" + jObject.getString("success"));
					if(jObject.getString("success").equalsIgnoreCase("true")) {
						Map<String, String> valueMap = new HashMap<String, String>();
				        valueMap.put("act", Define.actType.list.name());
				        valueMap.put("sid", User.sid);
				        getInternal(context,target_view,valueMap,loading,false);
						
					}else{
						if(loading != null){
							if(loading.isShowing()){
								loading.dismiss();
							}
						}
					}
				} catch (JSONException e) {
					if(loading != null){
						if(loading.isShowing()){
							loading.dismiss();
						}
					}
					Log.e(TAG,e.getMessage() != null ? e.getMessage() : e.toString());
					
				} 

	    		
	    	}else{
	    		errorHandler(null);
	    	}
	    }
	}
	
	//-------------   External Backup   ----------------------------
	/**
	 * Stop ExternalBackup AsyncTask
	 */
	private class stopExternalAsyncTask extends AsyncTask<String, Integer, String>{
		Map<String, String> valueMap;
		protected boolean getOk = false;
		
		stopExternalAsyncTask(Map<String, String> valueMap){
			this.valueMap = valueMap;			
		}

		@Override
		protected String doInBackground(String... params) {			
			Log.i(TAG, "stopAsyncTask");
			String uriAPI;
			uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/extbackup.cgi";
			Log.d(TAG,"uriAPI:" + uriAPI);		         
	        String result = String.valueOf(cgi_return_result(context,uriAPI,valueMap,getOk).get("result"));
	        
	        if( result == null){
				getOk = false;
			}else{
				getOk = true;
			}
			return result;
		}
		
	    protected void onPostExecute(String result) {
	    	Log.i(TAG,"getOk:" + getOk);
	    	if(getOk){
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG,"success:" + jObject.getString("success"));
					if(jObject.getString("success").equalsIgnoreCase("true")) {
						Map<String, String> valueMap = new HashMap<String, String>();
				        // After a successful stop, the external task list is reloaded. The loading
				        // dialog is handed on so it stays visible until that reload finishes.
				        valueMap.put("act", Define.actType.get_extbk_task_list.name());
				        valueMap.put("sid", User.sid);
				        getExternal(context,target_view,valueMap,loading,false);
						
					}else{
						if(loading != null){
							if(loading.isShowing()){
								loading.dismiss();
							}
						}
						// On failure, the dialog is dismissed first and then the server's error is
						// shown with the stop_extbk_task type.
						tools.showErrorMsgInfo(Define.actErrorType.stop_extbk_task,jObject);
						
					}
				} catch (JSONException e) {
					if(loading != null){
						if(loading.isShowing()){
							loading.dismiss();
						}
					}
					Log.e(TAG, e.getMessage() != null ? e.getMessage() : e.toString());
				}  
	    		
	    	}else{
	    		errorHandler(result);
	    	}
	    }
	}
	
	/**
	 * Run ExternalBackup task AsyncTask
	 */
	private class runExternalAsyncTask extends AsyncTask<String, Integer, String>{
		Map<String, String> valueMap;
		protected boolean getOk = false;
		
		runExternalAsyncTask(Map<String, String> valueMap){
			this.valueMap = valueMap;			
		}

		@Override
		protected String doInBackground(String... params) {			
			Log.i(TAG, "runAsyncTask");
			String uriAPI;
			uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/extbackup.cgi";
			Log.d(TAG,"uriAPI:" + uriAPI);		         
	        String result = String.valueOf(cgi_return_result(context,uriAPI,valueMap,getOk).get("result"));
	        
	        if( result == null){
				getOk = false;
			}else{
				getOk = true;
			}
			return result;
		}
		
	    protected void onPostExecute(String result) {
	    	Log.i(TAG,"getOk:" + getOk);
	    	if(getOk){
				try {
					JSONObject jObject = new JSONObject(result);
					Log.i(TAG,"success:" + jObject.getString("success"));
					if(jObject.getString("success").equalsIgnoreCase("true")) {
						Map<String, String> valueMap = new HashMap<String, String>();
				        // The run result is also followed by a reload of the external task list
				        // through the same dialog.
				        valueMap.put("act", Define.actType.get_extbk_task_list.name());
				        valueMap.put("sid", User.sid);
				        getExternal(context,target_view,valueMap,loading,false);
						
					}else{
						if(loading != null){
							if(loading.isShowing()){
								loading.dismiss();
							}
						}
						// Run failures are reported with the executing_extbk_task type so they
						// show apart from stop failures.
						tools.showErrorMsgInfo(Define.actErrorType.executing_extbk_task,jObject);
						
					}
				} catch (JSONException e) {
					if(loading != null){
						if(loading.isShowing()){
							loading.dismiss();
						}
					}
					Log.e(TAG,e.getMessage() != null ? e.getMessage() : e.toString());
					
				}  
	    		
	    	}else{
	    		errorHandler(result);
	    	}
	    }
	}		
}
