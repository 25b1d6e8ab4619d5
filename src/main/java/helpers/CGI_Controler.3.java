package helpers;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import as.arc.aicontrol.initial.InitialConfig;
import as.arc.aicontrol.initial.InitialFirmwareUpdateBeforeInitial;
import as.arc.aicontrol.initial.InitialWaySelector;
import as.arc.aicontrol.utils.AlertDialogManager;
import as.arc.nasmaster.R;

import com.velveza.library.gcm.AbstractAsyncTask;
import com.velveza.library.login.LoginTool;
import com.velveza.library.login.User;
import com.velveza.library.login.WebServer;

import java.io.IOException;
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
import org.json.JSONException;
import org.json.JSONObject;

public class CGI_Controler {
    private Context context;
    private ProgressDialog loading;
    boolean mCheckNasStartOnceTimeout = false;
    public class TaskCheckNasStart extends AbstractAsyncTask<Void, Void, String> {
        boolean success = false;
        Context context;
        public TaskCheckNasStart( Context context){
            this.context = context;
        }

        @Override
        protected String doInBackground( Void... params ) {
            String uriAPI = "http://" + InitialConfig.ip + ":" + InitialConfig.port + "/initial/initial.cgi";
            Map<String, String> valueMap = new HashMap<String, String>();
            Map<String, Object> resultMap;
            resultMap = CGI_Controler.this.cgi_return_result(context, uriAPI, valueMap, success );
            String result = String.valueOf( resultMap.get( "result" ) );
            Log.v("=====================", "result : " + resultMap.get( "result" ));
            success =  (Boolean) resultMap.get("getOk");
            Log.v("=====================", "success start : " + success);
            if (result.contains("8888")){
            	success = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute( String result ) {
            super.onPostExecute( result );
            if(!mCheckNasStartOnceTimeout && result.contains("8888")){
            	mCheckNasStartOnceTimeout = true;
            }
            if( (success == true) && mCheckNasStartOnceTimeout ) {
                new TaskRenewInitialSID( InitialConfig.ip+":"+InitialConfig.port+"/initial").execute();
            } else {
                new TaskCheckNasStart( context ).execute();
            }

        }
    }

    public class TaskCheckFWliveStatus extends AbstractAsyncTask<Void, Void, String> {
        boolean getOk = false;
        Context context;
        AlertDialogManager mAlertDialogManager;
        String mCurentVersion = "";
        public TaskCheckFWliveStatus(Context context) {
            this.context = context;
            mAlertDialogManager = new AlertDialogManager(context);
        }


        @Override
        protected String doInBackground( Void... params ) {
            String uriAPI = "http://" + InitialConfig.ip + ":" + InitialConfig.port + "/initial/firmwarestatus.cgi";
            Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put( "act", "get" );
            valueMap.put( "sid", getInitialSID() );
            valueMap.put( "tab", "fwlive_status" );
            Map<String, Object> resultMap = CGI_Controler.this.cgi_return_result( context, uriAPI, valueMap, getOk , 60000);
            String result = String.valueOf( resultMap.get( "result" ) );
            String r = null;

            if( result == null ){
                r = null;
            }else{
                try{
                    JSONObject j = new JSONObject(result);

                    boolean success = j.getBoolean("success");
                    if(success == true) {
                        mCurentVersion = j.getString( "version" );
                        if( result.contains("new_version") == true ) {
                            getOk = true;
                            r = j.getString( "new_version" );
                        }else{
                            getOk = false;
                            r = mCurentVersion;
                        }
                    }else{
                        getOk = false;
                    }

                } catch (JSONException e){
                    e.printStackTrace();
                    r = null;
                }
            }
            return r;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading = ProgressDialog.show(context, "", context.getString(R.string.FW_UPDATE_CHECK));
        }

        @Override
        protected void onPostExecute( String result ) {
            super.onPostExecute( result );
            if (loading != null && loading.isShowing()){
                loading.dismiss();
            }
            if( result == null ){
            }else{
            	if (mCurentVersion == result){
            		Intent intent = new Intent();
                    intent.setClass(context, InitialWaySelector.class);
            		context.startActivity(intent);
            		((Activity)context).overridePendingTransition( R.anim.activity_shift_left_hide, R.anim.activity_shift_left );
            	}else{
	            	boolean isAdm = LoginTool.isValidAdmVersion(mCurentVersion, result);
	            	if(isAdm && LoginTool.isValidAdmVersion("2.5.2.RDP1", mCurentVersion)) {
		                AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
		                mBuilder.setTitle(R.string.CONFIRMATION);
		                mBuilder.setMessage(context.getString(R.string.INITIAL_NEW_FIRMWARE_DETECTED)+ " " + context.getString(R.string.INITIAL_ENVIRONMENT_HINT));
		                mBuilder.setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
			                    intent.setClass(context, InitialWaySelector.class);
			            		context.startActivity(intent);
			            		((Activity)context).overridePendingTransition( R.anim.activity_shift_left_hide, R.anim.activity_shift_left );
							}
						});
		                mBuilder.setPositiveButton( R.string.YES, new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                    	Intent intent = new Intent();
		                        intent.setClass(context, InitialFirmwareUpdateBeforeInitial.class);
		                        intent.putExtra("version", mCurentVersion);
		                        context.startActivity(intent);
		                        ((Activity)context).overridePendingTransition( R.anim.activity_shift_left_hide, R.anim.activity_shift_left );
		                    }
		                } ); 
		
		                AlertDialog mDialog = mBuilder.create();
		                mDialog.setCancelable(false);
		                mDialog.show();
	            	}else{
	            		Intent intent = new Intent();
	                    intent.setClass(context, InitialWaySelector.class);
	            		context.startActivity(intent);
	            		((Activity)context).overridePendingTransition( R.anim.activity_shift_left_hide, R.anim.activity_shift_left );
	            	}
            	}
            }
        }
    }

    private class TaskRenewInitialSID extends AsyncTask<String, String, String> {
        String _url;
        public TaskRenewInitialSID(String url) {
            _url = "http://" + url;
        }

        @Override
        protected String doInBackground(String... params) {
            String _status = null;
            HttpGet httpget = new HttpGet(_url);
            httpget.setHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));
            httpget.setHeader("Connection", "keep-alive");
            try {
                HttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = 300000;//milliseconds
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = 300000;//milliseconds
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);

                HttpResponse response = httpclient.execute(httpget);
                HttpEntity resEntity = response.getEntity();
                String result = EntityUtils.toString(resEntity);
                String _language = null;
                if (result.contains("STATUS")) {
                    _status = result.substring(result.indexOf("STATUS") + 9).replace("'", "");
                    _status = _status.substring(0, _status.indexOf(";"));
                    _language = result.substring(result.indexOf("ACCEPTLANGUAGE") + 17);
                    setInitialLanguage(_language.substring(0, _language.indexOf(";")).replace("'", ""));
                } else if (result.contains("status")) {
                    _status = result.substring(result.indexOf("status") + 9).replace("'", "");
                    _status = _status.substring(0, _status.indexOf(";"));
                    _language = result.substring(result.indexOf("acceptLanguage") + 17);
                    setInitialLanguage(_language.substring(0, _language.indexOf(";")).replace("'", ""));
                }
                if (result.contains("sid") || result.contains("SID")) {
                    String _sid = result.substring(result.indexOf("SID") + 6, result.indexOf("INITED")).replace("'", "");
                    setInitialSID(_sid.substring(0, _sid.lastIndexOf(";")));
                } else {
                    _status = "OLD_DATA_EXISTED";
                }
            } catch (ClientProtocolException e) {
            	e.printStackTrace();
                _status = null;
            } catch (IOException e) {
            	e.printStackTrace();
                _status = null;
            }
            return _status;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Intent intent = new Intent();
            intent.setClass(context, InitialWaySelector.class);
            context.startActivity(intent);
            ((Activity)context).overridePendingTransition( R.anim.activity_shift_left_hide, R.anim.activity_shift_left );
            ((Activity)context).finish();
        }
    }
    
    
    // AppCentral

	class getVelvezaIdAsyncTask extends AsyncTask<String, String, String> {
		boolean getOk = false;
		String id = "";
		String pw = "";

		@Override
		protected String doInBackground(String... params) {
			String uriAPI = WebServer.getIpUrl()+"/portal/apis/register.cgi";
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", "get-velveza-id");
			valueMap.put("sid", User.sid);
			Map<String, Object> resultMap = CGI_Controler.this.cgi_return_result(context, uriAPI, valueMap, getOk );
			String result = String.valueOf( resultMap.get( "result" ) );
			try{
                JSONObject j = new JSONObject(result);
                if (j.getBoolean("success")==true){
                	id = j.getString("email");
                	pw = j.getString("passwd");
                }

            	Intent intent = new Intent("register");
				intent.setPackage(context.getPackageName());
				intent.putExtra("action", "get_velveza_id");
				intent.putExtra("id", id);
				intent.putExtra("pw", pw);
				context.sendBroadcast(intent);
            } catch (JSONException e){
                e.printStackTrace();
            }

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = ProgressDialog.show(context, "", context.getString(R.string.LOADING));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (loading != null && loading.isShowing()){
				loading.dismiss();
			}
		}
	}
	
	class signOutAsyncTask extends AsyncTask<Void, Void, Void> {
		boolean getOk = false;
		String id = "";
		String pw = "";

		@Override
		protected Void doInBackground(Void... params) {
			String uriAPI = WebServer.getIpUrl()+"/portal/apis/register.cgi";
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", "sign-out");
			valueMap.put("sid", User.sid);
			Map<String, Object> resultMap = CGI_Controler.this.cgi_return_result(context, uriAPI, valueMap, getOk );
			String result = String.valueOf( resultMap.get( "result" ) );
			try{
                JSONObject j = new JSONObject(result);
                if (j.getBoolean("success")==true){
                	Intent intent = new Intent("register");
					intent.putExtra("action", "sign_out_complete");
					context.sendBroadcast(intent);
                }else{
                	showErrorMsg( j.getString("error_msg") );
                }

            } catch (JSONException e){
                e.printStackTrace();
            }

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = ProgressDialog.show(context, "", context.getString(R.string.LOADING));
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (loading != null && loading.isShowing()){
				loading.dismiss();
			}
		}
	}
	
	
	class checkAppCentralAgreedAsyncTask extends AsyncTask<String, String, String>{
    	boolean getOk = false, agreed = false;
    	@Override
		protected String doInBackground( String... params ) {
    		String uriAPI = WebServer.getIpUrl()+"/portal/apis/params.cgi";
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", "get");
			valueMap.put("sid", User.sid);
			Map<String, Object> resultMap = cgi_return_result(context, uriAPI, valueMap, getOk );
			String result = String.valueOf( resultMap.get( "result" ) );
			try{
	            JSONObject j = new JSONObject(result);
	            getOk = j.getBoolean("success");
	            if (getOk == true){
	            	if(result.contains("appCentral_agreed")){
	            		agreed = j.getString("appCentral_agreed").equalsIgnoreCase("1") ? true : false;
	            	}else{
	            		agreed = false;
	            	}
	            }else{
	            	getOk = false;
	            }

	        } catch (JSONException e){
	            e.printStackTrace();
	        }
    		
			return null;
		}

		@Override
		protected void onPostExecute( String result ) {
			super.onPostExecute( result );
			if(getOk){
				new updateAppList(agreed).executeOnExecutor( AbstractAsyncTask.getFIFO_Executor() );
				Intent intent = new Intent("app_action");
				intent.putExtra("action", "appCentral_agreed");
				intent.putExtra("agreed", agreed);
				context.sendBroadcast(intent);
			}
			else{
				Intent intent = new Intent("app_action");
				intent.putExtra("action", "appCentral_error");
				context.sendBroadcast(intent);
				errorHandler(result);
			}

		}
    }
	
	class updateAppList extends AbstractAsyncTask<String, String, String>{
    	boolean getOk = false, agreed = false;
    	public updateAppList(boolean agreed){
    		super();
    		this.agreed = agreed;
    	}
    	@Override
		protected String doInBackground( String... params ) {
    		String uriAPI = WebServer.getIpUrl()+"/portal/apis/appCentral/appcentral.cgi";
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", "repo-update");
			valueMap.put("sid", User.sid);
			Map<String, Object> resultMap = CGI_Controler.this.cgi_return_result(context, uriAPI, valueMap, getOk );
			String result = String.valueOf( resultMap.get( "result" ) );
			try{
	            JSONObject j = new JSONObject(result);
	            getOk = j.getBoolean("success");
            	if (getOk == false){
	            	getOk = false;
	            }

	        } catch (JSONException e){
	            e.printStackTrace();
	        }
    		
			return null;
		}

		@Override
		protected void onPostExecute( String result ) {
			super.onPostExecute( result );
			if(getOk){
				Intent intent = new Intent("app_action");
				intent.putExtra("action", "appCentral_agreed");
				intent.putExtra("agreed", agreed);
				context.sendBroadcast(intent);
			}
		}
    }
	
	class setAppCentralAgreedAsyncTask extends AsyncTask<String, String, String>{
    	boolean getOk = false, agreed = false;
    	@Override
		protected String doInBackground( String... params ) {
    		String uriAPI = WebServer.getIpUrl()+"/portal/apis/params.cgi";
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", "set");
			valueMap.put("sid", User.sid);
			valueMap.put("appCentral_agreed", "1");
			Map<String, Object> resultMap = cgi_return_result(context, uriAPI, valueMap, getOk );
			String result = String.valueOf( resultMap.get( "result" ) );
			try{
	            JSONObject j = new JSONObject(result);
	            getOk = j.getBoolean("success");
	        } catch (JSONException e){
	            e.printStackTrace();
	        }
			if (result == null){
				getOk = false;
			}else{
				getOk = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute( String result ) {
			super.onPostExecute( result );
			if(getOk){
				Intent intent = new Intent("app_action");
				intent.putExtra("action", "appCentral_agreed_set");
				context.sendBroadcast(intent);
			}
			else{
				Intent intent = new Intent("app_action");
				intent.putExtra("action", "appCentral_error");
				context.sendBroadcast(intent);
				errorHandler(result);
			}

		}
    }
}
