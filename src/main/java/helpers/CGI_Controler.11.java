package helpers;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import as.arc.aicontrol.adapter.backup.ExternalBackupItemAdapter;
import as.arc.aicontrol.adapter.backup.FTPBackupItemAdapter;
import as.arc.aicontrol.adapter.backup.InternalBackupItemAdapter;
import as.arc.aicontrol.item.backup.ExternalBackupItem;
import as.arc.aicontrol.item.backup.FTPBackupItem;
import as.arc.aicontrol.item.backup.InternalBackupItem;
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
 * Runs the backup CGI calls off the UI thread. All tasks share the target view, the loading dialog
 * and the per-type adapters held here. Each list task writes its result into the matching adapter
 * field.
 */
public class CGI_Controler {
	private static final String TAG = CGI_Controler.class.getName();

	private View target_view;
	private ProgressDialog loading;
	private Context context;
	
	private Tools tools;
	
	/**
	 * Each adapter is created on the first successful load and attached to target_view once. Later
	 * loads only swap its items, so the list keeps the same adapter.
	 */
	private InternalBackupItemAdapter mInternalBackupAdapter;
	private ExternalBackupItemAdapter mExternalBackupAdapter;
	private FTPBackupItemAdapter mFtpBackupAdapter;


	

	/**
	 * Loads the external backup job list from extbackup.cgi into target_view.
	 */
	private class getExternalAsyncTask extends AsyncTask<Void, JSONObject, ArrayList<ExternalBackupItem>> {
		protected boolean getOk = false;
		Map<String,String> valueMap;
		getExternalAsyncTask (Map<String,String> map){
			this.valueMap = map;
		}

		@Override
		protected ArrayList<ExternalBackupItem> doInBackground(Void... params) {
			Log.i(TAG,"getExternalAsyncTask");

			String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/extbackup.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);

			// The request parameters come entirely from the caller's map. This task adds nothing
			// to them.
			String result = String.valueOf(cgi_return_result(context,uriAPI,this.valueMap, getOk).get("result"));

			if (result != null) {

				try {
					JSONObject jObject = new JSONObject(result);					

					// A reply without "success" throws here. The outer catch then logs it and the
					// task yields null.
					Log.i(TAG, "success:" + jObject.getString("success"));
					String success = jObject.getString("success");
				
					if (success.equalsIgnoreCase("true")) {
						ArrayList<ExternalBackupItem> itemList = new ArrayList<ExternalBackupItem>();
						JSONArray items = jObject.getJSONArray("data");						
						for (int i = 0; i < items.length(); i++) {
							// Items are parsed one by one. A non-object entry or a missing field
							// fails only that item, which is logged and left out, and the rest of
							// the list still loads.
							try {
								JSONObject item = (JSONObject) items.opt(i);
								ExternalBackupItem backup = new ExternalBackupItem();

								backup.setPid(item.getString("pid"));
								backup.setJobName(item.getString("name"));
								backup.setLastBackupTime(item.getString("last backup date"));
								backup.setSecLastBackupTime(item
										.getString("last_backup_date_in_second"));
								backup.setNextBackupTime(item.getString("next backup date"));
								backup.setSecNextBackupTime(
										item.getString("next_backup_date_in_second"));
								backup.setStatus(item.getString("status"));
								
								// "percent" is optional. It is read only when that text appears in
								// the item, otherwise it stays unset.
								if(item.toString().contains("percent")){
									backup.setPercent(item.getString("percent"));
								}
								
								itemList.add(backup);
							} catch (Exception e) {
								
								Log.e(TAG, e.getMessage() != null ? e.getMessage() : e.toString());
							}
						}	
						return itemList;
					} else {
						// A reply that is not successful is passed to onProgressUpdate so the
						// server's message is shown on the UI thread. The task then falls through
						// to null, so onPostExecute also runs errorHandler.
						publishProgress(jObject);
					}
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage() != null ? e.getMessage() : e.toString());;
				}
			} 
			return null;
		}
		
		@Override
		protected void onProgressUpdate(JSONObject... values) {
			tools.showErrorMsgInfo(Define.actErrorType.get_extbk_task_list, values[0]);
		}
			
		@Override
    	protected void onPostExecute(ArrayList<ExternalBackupItem> itemList) {
			
        	// The dialog is dismissed before anything else, so it closes on both the success and
        	// the failure path.
        	if(loading != null && loading.isShowing()){
        		loading.dismiss();      		
        	}
        	
		  	// The view must be a PullToRefreshListView, or the casts below throw. The
		  	// pull-to-refresh indicator is only cleared on success.
		  	if(itemList != null){
   			
				((PullToRefreshListView)target_view).onRefreshComplete();
				
				if (mExternalBackupAdapter == null) {
					mExternalBackupAdapter = new ExternalBackupItemAdapter(context, itemList);
					((PullToRefreshListView)target_view).setAdapter(mExternalBackupAdapter);
				} else {
					mExternalBackupAdapter.setItems(itemList);
				}
           
            }else{
            	errorHandler(null);
            } 
		 }
	 }
	
	/**
	 * Loads the internal backup task list from internalbackup.cgi. It follows the same flow as the
	 * external list task.
	 */
	private class TaskGetInternalAsyncTask extends AsyncTask<Void, JSONObject, ArrayList<InternalBackupItem>> {
		protected boolean getOk = false;
		Map<String,String> valueMap;
		
		TaskGetInternalAsyncTask(Map<String,String> map){
			this.valueMap = map;
		}

		@Override
		protected ArrayList<InternalBackupItem> doInBackground(Void... params) {
			Log.i(TAG,"TaskGetInternalAsyncTask");

			String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/internalbackup.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);

			String result = String.valueOf(cgi_return_result(context,uriAPI,this.valueMap, getOk).get("result"));

			if (result != null) {

				try {
					JSONObject jObject = new JSONObject(result);					

					Log.i(TAG, "success:" + jObject.getString("success"));
					String success = jObject.getString("success");
					// DateFormat and TimeFormat are optional at the top level. They are applied to
					// every task item through init.
					String mDateFormat = jObject.optString("DateFormat");
					String mTimeFormat = jObject.optString("TimeFormat");
				
					if (success.equalsIgnoreCase("true")) {
						ArrayList<InternalBackupItem> itemList = new ArrayList<InternalBackupItem>();
						JSONArray items = jObject.getJSONArray("tasks");						
						for (int i = 0; i < items.length(); i++) {
							try {
								JSONObject item = (JSONObject) items.opt(i);
								InternalBackupItem mInternalBackupItem = new InternalBackupItem();
								// init's return value replaces the new item, so whatever init
								// returns is what gets listed.
								mInternalBackupItem = mInternalBackupItem.init(mTimeFormat, mDateFormat, item);
								itemList.add(mInternalBackupItem);
								
							} catch (Exception e) {
								
								Log.e(TAG, e.getMessage() != null ? e.getMessage() : e.toString());
							}
						}	
						return itemList;
					} else {
						publishProgress(jObject);
					}
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage() != null ? e.getMessage() : e.toString());;
				}
			} 
			return null;
		}
		
		@Override
		protected void onProgressUpdate(JSONObject... values) {
			tools.showErrorMsgInfo(Define.actErrorType.get_extbk_task_list, values[0]);
		}
			
		@Override
    	protected void onPostExecute(ArrayList<InternalBackupItem> itemList) {
			
        	if(loading != null && loading.isShowing()){
        		loading.dismiss();      		
        	}
        	
		  	if(itemList != null){
   			
				((PullToRefreshListView)target_view).onRefreshComplete();
				
				if (mInternalBackupAdapter == null) {
					mInternalBackupAdapter = new InternalBackupItemAdapter(context, itemList);
					((PullToRefreshListView)target_view).setAdapter(mInternalBackupAdapter);
				} else {
					mInternalBackupAdapter.setItems(itemList);
				}
           
            }else{
            	errorHandler(null);
            } 
		 }
	 }
	
	
	/**
	 * Sends a stop request to ftpbackup.cgi. On success it reloads the FTP list.
	 */
	private class stopFtpAsyncTask extends AsyncTask<String,Integer,String>  {
		protected boolean getOk = false;
		Map<String,String> valueMap;
		
		stopFtpAsyncTask(Map<String,String> map){
			this.valueMap = map;
		}
		
	    @Override
	    protected String doInBackground(String... params) {

			Log.i(TAG,"stopFTPAsyncTask");
			
			String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/ftpbackup.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);
			
			// getOk is written here on the worker thread and read in onPostExecute. AsyncTask
			// makes writes in doInBackground visible to onPostExecute.
			String result = String.valueOf(cgi_return_result(context,uriAPI,this.valueMap, getOk).get("result"));
			
			if(result == null) {
				getOk = false;
			} else {
					getOk = true;
			}
			
			return result;
	    	
	    }

	    @Override
	    protected void onPostExecute(String result) {
	    	Log.i(TAG,"getOk:"+getOk);
	    	
	    	// When getOk is false, the raw result goes to errorHandler instead of being parsed.
	    	if(getOk){
	    		try{
	    			JSONObject jObject = new JSONObject(result);

	    			Log.i(TAG,"success:"+ jObject.getString("success"));
	    			String success = jObject.getString("success");

	    			if(success.equalsIgnoreCase("true")){
	    				// Reload the FTP backup list
	    				Map<String,String> valueMap = new HashMap<String,String>();
	    				valueMap.put("act", Define.actType.list.name());
	    				valueMap.put("sid",User.sid);
	    				// The same loading dialog is passed on to the reload and not dismissed
	    				// here, so it stays up until the list request finishes.
	    				getFtp(context,target_view,valueMap,loading,false);

	    			}else{
	    				if(loading != null && loading.isShowing()){
	    					loading.dismiss(); 	    					
	    				} 	

	    				tools.showErrorMsgInfo(Define.actErrorType.backup_now,jObject);
	    			} 
	    		}catch (JSONException e){
	    			if(loading != null && loading.isShowing()){
	    				loading.dismiss();       		
	    			}

	    			Log.e(TAG,e.getMessage()!=null?e.getMessage():e.toString());	    		
	    		}

	    	}else{
	    		errorHandler(result);
	    	} 

	    }
	}
	
	/**
	 * Sends a run request to ftpbackup.cgi. Apart from the caller's parameters, it matches
	 * stopFtpAsyncTask, including the list reload on success.
	 */
	private class runFtpAsyncTask extends AsyncTask<String,Integer,String>  {
		protected boolean getOk = false;
		Map<String,String> valueMap;
			
		runFtpAsyncTask(Map<String,String> map){
			this.valueMap = map;
		}
		
	    @Override
	    protected String doInBackground(String... params) {

			Log.i(TAG,"runFTPAsyncTask");
			
			String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/ftpbackup.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);
			
			String result = String.valueOf(cgi_return_result(context,uriAPI,this.valueMap, getOk).get("result"));
			
			if(result == null) {
				getOk = false;
			} else {
					getOk = true;
			}
			
			return result;
	    	
	    }

	    @Override
	    protected void onPostExecute(String result) {
	    	Log.i(TAG,"getOk:"+getOk);
	    	
	    	if(getOk){
	    		try{
	    			JSONObject jObject = new JSONObject(result);

	    			Log.i(TAG,"success:"+ jObject.getString("success"));
	    			String success = jObject.getString("success");

	    			if(success.equalsIgnoreCase("true")){
	    				// Reload the FTP backup list
	    				Map<String,String> valueMap = new HashMap<String,String>();
	    				valueMap.put("act", Define.actType.list.name());
	    				valueMap.put("sid",User.sid);
	    				// The dialog stays open and is handed to the reload, as in the stop task.
	    				getFtp(context,target_view,valueMap,loading,false);

	    			}else{
	    				if(loading != null && loading.isShowing()){
	    					loading.dismiss(); 	    					
	    				} 	

	    				tools.showErrorMsgInfo(Define.actErrorType.backup_now,jObject);
	    			} 
	    		}catch (JSONException e){
	    			if(loading != null && loading.isShowing()){
	    				loading.dismiss();       		
	    			}

	    			Log.e(TAG,e.getMessage()!=null?e.getMessage():e.toString());	    		
	    		}

	    	}else{
	    		errorHandler(result);
	    	} 

	    }
	}
	
	/**
	 * Loads the FTP backup job list from ftpbackup.cgi. The reply uses "content" and capitalised
	 * keys, unlike the other list endpoints.
	 */
	private class getFtpAsyncTask extends AsyncTask<Void,JSONObject,ArrayList<FTPBackupItem>> {
		protected boolean getOk = false;
		Map<String,String> valueMap;
	
		getFtpAsyncTask(Map<String,String> map){
			this.valueMap = map;
		}
	
		@Override
		protected ArrayList<FTPBackupItem> doInBackground(Void...arg0) {

			Log.i(TAG,"getFTPAsyncTask");

			String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/ftpbackup.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);

			String result = String.valueOf(cgi_return_result(context,uriAPI,this.valueMap, getOk).get("result"));

			if (result != null) {

				try {
					JSONObject jObject = new JSONObject(result);					

					Log.i(TAG, "success:" + jObject.getString("success"));
					String success = jObject.getString("success");
				
					if (success.equalsIgnoreCase("true")) {
						ArrayList<FTPBackupItem> itemList = new ArrayList<FTPBackupItem>();
						JSONArray items = jObject.getJSONArray("content");						
						for (int i = 0; i < items.length(); i++) {
							try {
								JSONObject item = (JSONObject) items.opt(i);
								FTPBackupItem backup = new FTPBackupItem();

								// The FTP "ID" is stored as the pid, so all three item types
								// expose the same id accessor.
								backup.setPid(item.getString("ID"));
								backup.setJobName(item.getString("JobName"));
								backup.setLastBackupTime(item.getString("LastBackupTime"));
								backup.setSecLastBackupTime(item.getString("SecLastBackupTime"));
								backup.setNextBackupTime(item.getString("NextBackupTime"));
								backup.setSecNextBackupTime(item.getString("SecNextBackupTime"));
								backup.setStatus(item.getString("Status"));
							
								itemList.add(backup);
							} catch (Exception e) {
								
								Log.e(TAG, e.getMessage() != null ? e.getMessage() : e.toString());
							}
						}	
						return itemList;
					} else {
						// The server's error goes to the UI thread first, then null triggers
						// errorHandler in onPostExecute.
						publishProgress(jObject);
					}
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage() != null ? e.getMessage() : e.toString());;
				}
			} 
			return null;
		}
		
		@Override
		protected void onProgressUpdate(JSONObject... values) {
			tools.showErrorMsgInfo(Define.actErrorType.get_ftp_list, values[0]);
		}
			
		@Override
    	protected void onPostExecute(ArrayList<FTPBackupItem> itemList) {
			
        	if(loading != null && loading.isShowing()){
        		loading.dismiss();      		
        	}
        	
		  	if(itemList != null){
   			
				((PullToRefreshListView)target_view).onRefreshComplete();
				
				if (mFtpBackupAdapter == null) {
					mFtpBackupAdapter = new FTPBackupItemAdapter(context, itemList);
					((PullToRefreshListView)target_view).setAdapter(mFtpBackupAdapter);
				} else {
					mFtpBackupAdapter.setItems(itemList);
				}
           
            }else{
            	errorHandler(null);
            } 
		 }
	 }

	/**
	 * Sends a stop request to rsyncclient.cgi. On success it reloads the remote task list.
	 */
	private class stopRemoteAsyncTask extends AsyncTask<String,Integer,String>  {
		protected boolean getOk = false;
		Map<String,String> valueMap;
		
		stopRemoteAsyncTask(Map<String,String> valueMap){
			this.valueMap = valueMap;
		}
		
	    @Override
	    protected String doInBackground(String... params) {

			Log.i(TAG,"stopRemote");
			
			String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/rsyncclient.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);
			
			String result = String.valueOf(cgi_return_result(context,uriAPI,this.valueMap, getOk).get("result"));
			
			if(result == null) {
				getOk = false;
			} else {
					getOk = true;
			}
			
			return result;
	    	
	    }

	    @Override
	    protected void onPostExecute(String result) {
	    	Log.i(TAG,"getOk:"+getOk);
	    	
	    	if(getOk){
	    		try{
	    			JSONObject jObject = new JSONObject(result);

	    			Log.i(TAG,"success:"+ jObject.getString("success"));
	    			String success = jObject.getString("success");

	    			if(success.equalsIgnoreCase("true")){
	    				// Reload the remote backup task list
	    				Map<String,String> valueMap = new HashMap<String,String>();
	    				// The reload asks for the task list with the current User.sid. Nothing
	    				// from the original request map is reused.
	    				valueMap.put("act", Define.actType.get_task_list.name() );
	    				valueMap.put("sid",User.sid);
	    				getRemote(context,target_view,valueMap,loading,false);

	    			}else{
	    				if(loading != null && loading.isShowing()){
	    					loading.dismiss(); 	    					
	    				} 	
	    				
	    				// A failed stop is reported with the stop_a_task error type, so the
	    				// message matches the action.
	    				tools.showErrorMsgInfo(Define.actErrorType.stop_a_task,jObject);
	    			} 
	    		}catch (JSONException e){
	    			if(loading != null && loading.isShowing()){
	    				loading.dismiss();       		
	    			}

	    			Log.e(TAG,e.getMessage()!=null?e.getMessage():e.toString());	    		
	    		}

	    	}else{
	    		errorHandler(result);
	    	} 

	    }
	}
	
	/**
	 * Sends a run request to rsyncclient.cgi. It mirrors stopRemoteAsyncTask except for the error
	 * type.
	 */
	private class runRemoteAsyncTask extends AsyncTask<String,Integer,String>  {
		protected boolean getOk = false;
		Map<String,String> valueMap;
		
		runRemoteAsyncTask(Map<String,String> valueMap){
			this.valueMap = valueMap;
		}
		
	    @Override
	    protected String doInBackground(String... params) {

			Log.i(TAG,"runRemote");
			
			String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/rsyncclient.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);
			
			String result = String.valueOf(cgi_return_result(context,uriAPI,this.valueMap, getOk).get("result"));
			
			if(result == null) {
				getOk = false;
			} else {
					getOk = true;
			}
			
			return result;
	    	
	    }

	    @Override
	    protected void onPostExecute(String result) {
	    	Log.i(TAG,"getOk:"+getOk);
	    	
	    	if(getOk){
	    		try{
	    			JSONObject jObject = new JSONObject(result);

	    			Log.i(TAG,"success:"+ jObject.getString("success"));
	    			String success = jObject.getString("success");

	    			if(success.equalsIgnoreCase("true")){
	    				// Reload the remote backup task list
	    				Map<String,String> valueMap = new HashMap<String,String>();
	    				valueMap.put("act", Define.actType.get_task_list.name() );
	    				valueMap.put("sid",User.sid);
	    				// The dialog is handed to getRemote and left open until the list reload
	    				// completes.
	    				getRemote(context,target_view,valueMap,loading,false);

	    			}else{
	    				if(loading != null && loading.isShowing()){
	    					loading.dismiss(); 	    					
	    				} 	
	    				
	    				// A failed run is reported as execute_a_task rather than stop_a_task.
	    				tools.showErrorMsgInfo(Define.actErrorType.execute_a_task,jObject);
	    			} 
	    		}catch (JSONException e){
	    			if(loading != null && loading.isShowing()){
	    				loading.dismiss();       		
	    			}

	    			Log.e(TAG,e.getMessage()!=null?e.getMessage():e.toString());	    		
	    		}

	    	}else{
	    		errorHandler(result);
	    	} 

	    }
	}
}
