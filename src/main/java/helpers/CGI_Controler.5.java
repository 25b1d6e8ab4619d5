package helpers;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import as.arc.aicontrol.initial.InitialConfig;
import as.arc.aicontrol.initial.InitialReady;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;
import com.velveza.library.login.LoginTool;
import com.velveza.library.login.User;
import com.velveza.library.login.WebServer;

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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nested async tasks that talk to the device's CGI endpoints for language info,
 * registration, password reset mail, registration ID checks and firmware
 * update progress.
 */
public class CGI_Controler {
	private static boolean check_initialized = false;
	private Context context;
	
	private int mContinueStatus;
	
	private ProgressDialog loading;
	
	private Tools tools;
	
	private boolean isUpdateComplete = false;
	
	ArrayList<String> countries_list;
	ArrayList<String> used_list;
	
	int default_country;
	
	class getLangInfoAsyncTask extends AsyncTask<String, String, String>{
		JSONObject mJsonObject;
		boolean getOk = false;
		boolean getRegInfo = false;
		String mail;
		
		public getLangInfoAsyncTask(boolean getgetRegInfo, String mail) {
			super();
			getRegInfo = getgetRegInfo;
			this.mail = mail;
			countries_list = new ArrayList<String>();
			used_list = new ArrayList<String>();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String uriAPI = "";
			
			// check initial config 
			if(check_initialized)
				uriAPI = WebServer.getIpUrl() + "/portal/apis/register.cgi";
			else
				uriAPI = "http://" + InitialConfig.ip + ":" + InitialConfig.port +"/portal/apis/register.cgi";
			
			CGI_Controler.setInitialLanguage(Locale.getDefault().toString().replace("_", "-"));
			
			Map<String, String> valueMap = new HashMap<String, String>();
			
			valueMap.put("act", "get-lang-info");
			valueMap.put("sid", CGI_Controler.getInitialSID() != null ? CGI_Controler.getInitialSID() : User.sid);
			valueMap.put("language", CGI_Controler.getInitialLanguage());
			
			String result = String.valueOf(cgi_return_result(context, uriAPI, valueMap, getOk).get("result"));
			
			try {
				JSONObject json = new JSONObject(result);
				mJsonObject = json;
				
				boolean success = json.getBoolean("success");
				
				if(success) {
					getOk = true;
					
					default_country = json.getInt("default-country");
					JSONArray array_country = json.getJSONArray("country");
					JSONArray array_used = json.getJSONArray("used");
					
					for(int i=0;i<array_country.length();i++) {
						JSONObject obj = array_country.getJSONObject(i);
						countries_list.add(obj.getString(String.valueOf(i+1)));
					}
					
					for(int i=0;i<array_used.length();i++) {
						JSONObject obj = array_used.getJSONObject(i);
						used_list.add(obj.getString(String.valueOf(i+1)));
					}
				}
				else
					getOk = false;
				
				if(loading != null && loading.isShowing()) {
					if(!getRegInfo)
						loading.dismiss();
				}
				
			} catch (JSONException e) {
				if(loading != null && loading.isShowing())
					loading.dismiss();
				e.printStackTrace();
			}			
			
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if(getOk == false) {
				tools.showErrorMsgInfo(Define.actErrorType.login, mJsonObject);
			}
			
			if(!getRegInfo) {
				Intent intent = new Intent("register");
				intent.putExtra("action", "get_lang_info");
				
				context.sendBroadcast(intent);
			}
			else
				getRegInfo(mail);
		}
	}
	
	class registerAsyncTask extends AsyncTask<String, String, String>{
		String mail;
		String pwd;
		String name_first;
		String name_last;
		String country;
		String news_sub;
		String used_id;
		boolean getOk = false;
		boolean initialized = false;
		String error_msg;
		
		String language_tag;
		
		public registerAsyncTask(String mail, String pwd, String name_first,
				String name_last, String country, String news_sub,
				String used_id, boolean initialized) {
			super();
			this.mail = mail;
			this.pwd = pwd;
			this.name_first = name_first;
			this.name_last = name_last;
			this.country = country;
			this.news_sub = news_sub;
			this.used_id = used_id;
			this.initialized = initialized;
		}

		public registerAsyncTask(String mail, String pwd, String name_first,
				String name_last, String country, String news_sub,
				String used_id, boolean initialized, String language_tag) {
			super();
			this.mail = mail;
			this.pwd = pwd;
			this.name_first = name_first;
			this.name_last = name_last;
			this.country = country;
			this.news_sub = news_sub;
			this.used_id = used_id;
			this.initialized = initialized;
			this.language_tag = language_tag;
		}

		@Override
		protected String doInBackground(String... arg0) {
			String uriAPI = "";
			
			// check initial config 
			if(check_initialized)
				uriAPI = WebServer.getIpUrl() + "/portal/apis/register.cgi";
			else
				uriAPI = "http://" + InitialConfig.ip + ":" + InitialConfig.port +"/portal/apis/register.cgi";
			
			Map<String, String> valueMap = new HashMap<String, String>();
			
			valueMap.put("act", "user-registration");
			valueMap.put("sid", CGI_Controler.getInitialSID() != null ? CGI_Controler.getInitialSID() : User.sid);
			
			valueMap.put("email", mail);
			valueMap.put("passwd", pwd);
			valueMap.put("first-name", name_first);
			valueMap.put("last-name", name_last);
			valueMap.put("country", country);
			valueMap.put("news-subscribe", news_sub);
			valueMap.put("used-id", used_id);

			// the language tag is only sent to ADM versions that support it
			if(check_initialized) {
				if(LoginTool.isValidAdmVersion("3.1.0.r000", WebServer.version))
					valueMap.put("language", language_tag);
			}
			else {
				if(LoginTool.isValidAdmVersion("3.1.0.r000", InitialConfig.version))
					valueMap.put("language", language_tag);
			}
			
			String result = String.valueOf(cgi_return_result(context, uriAPI, valueMap, getOk).get("result"));
			
			try {
				JSONObject json = new JSONObject(result);
				
				boolean success = json.getBoolean("success");
				
				if(success) {
					getOk = json.getBoolean("register");
				}
				else {
					getOk = false;
					error_msg = json.getString("error_msg");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if(loading != null && loading.isShowing()) {
				loading.dismiss();
			}
			
			if(getOk == true) {
				// go register ready 
	    		Intent intent = new Intent();
	    		intent.setClass(context, InitialReady.class);
	    		intent.putExtra("initialized", initialized);
	    		
				context.startActivity(intent);
			}
			else {
				showErrorMsg(error_msg);
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Register ID
	class checkRegIdAsyncTask extends AsyncTask<String, String, String>{
		String mail;
		boolean getOk = false;
		
		public checkRegIdAsyncTask(String mail) {
			super();
			this.mail = mail;
		}

		@Override
		protected String doInBackground(String... arg0) {
			String uriAPI = "";
			
			// check initial config 
			if(check_initialized)
				uriAPI = WebServer.getIpUrl() + "/portal/apis/register.cgi";
			else
				uriAPI = "http://" + InitialConfig.ip + ":" + InitialConfig.port +"/portal/apis/register.cgi";
			
			Map<String, String> valueMap = new HashMap<String, String>();
			
			valueMap.put("act", "check-reg-id");
			valueMap.put("sid", CGI_Controler.getInitialSID() != null ? CGI_Controler.getInitialSID() : User.sid);
			valueMap.put("email", mail);
			
			String result = String.valueOf(cgi_return_result(context, uriAPI, valueMap, getOk).get("result"));
			
			try {
				JSONObject json = new JSONObject(result);
				
				boolean success = json.getBoolean("success");
				
				if(success) {
					if(json.getBoolean("exist")) {
						getOk = true;
					}
					else {
						getOk = false;
					}
				}
				else {
					getOk = false;
				}

			} catch (JSONException e) {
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
			
			if(getOk == true) {
				sendResetMail(mail);
			}
			else {
				if(loading != null && loading.isShowing())
					loading.dismiss();
				
				Intent intent = new Intent("dialog_action");
				intent.putExtra("action", "send_mail");
				intent.putExtra("success", false);
				
				context.sendBroadcast(intent);
			}
		}
	}
	
	// send reset mail
	class sendResetMailAsyncTask extends AsyncTask<String, String, String>{
		String mail;
		boolean getOk = false;
		
		public sendResetMailAsyncTask(String mail) {
			super();
			this.mail = mail;
		}
		
		@Override
		protected String doInBackground(String... arg0) {
			String uriAPI = "";
			
			// check initial config 
			if(check_initialized)
				uriAPI = WebServer.getIpUrl() + "/portal/apis/register.cgi";
			else
				uriAPI = "http://" + InitialConfig.ip + ":" + InitialConfig.port +"/portal/apis/register.cgi";
			
			Map<String, String> valueMap = new HashMap<String, String>();
			
			valueMap.put("act", "forgot-pwd");
			valueMap.put("sid", CGI_Controler.getInitialSID() != null ? CGI_Controler.getInitialSID() : User.sid);
			valueMap.put("email", mail);
			
			String result = String.valueOf(cgi_return_result(context, uriAPI, valueMap, getOk).get("result"));
			
			try {
				JSONObject json = new JSONObject(result);
				
				boolean success = json.getBoolean("success");
				
				if(success) {
					getOk = true;
				}
				else {
					getOk = false;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}			
			
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if(loading != null && loading.isShowing())
				loading.dismiss();
			
			Intent intent = new Intent("dialog_action");
			intent.putExtra("action", "send_mail");
			
			if(getOk) {
				intent.putExtra("success", true);
			}
			else {
				intent.putExtra("success", false);
			}
			
			context.sendBroadcast(intent);
		}		
	}
	
	// firmware update progress (older status API)
	class queryFirmwareUpdateProgressAsyncTaskOld extends AsyncTask<String, String, Integer>{
		boolean getOk = true;
		int type = 1;
		
		@Override
		protected Integer doInBackground(String... params) {
			int rate = 0;
			
			if(check_initialized) {
				String uriAPI = WebServer.getIpUrl() + "/portal/apis/settings/firmwarestatus.cgi";
				
				Map<String, String> valueMap = new HashMap<String, String>();
				
				valueMap.put("act", "get");
				valueMap.put("sid", User.sid);
				valueMap.put("tab", "fwupdate_status");
				
				String result = String.valueOf(cgi_return_result(context, uriAPI, valueMap, getOk).get("result"));
				
				try {
					JSONObject json = new JSONObject(result);
					
					boolean success = json.getBoolean("success");
					
					if(success) {
						rate = json.getInt("progress");
						type = json.getInt("type");
					
						Intent intent = new Intent("firmware_update");
						intent.putExtra("action", "progress_update");
						intent.putExtra("rate", rate);
						context.sendBroadcast(intent);
						
						if(result.contains("process"))
							InitialConfig.fw_downloaded = true;
					}
					else {
						getOk = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}				
				
			}
			else {
				String uriAPI = "http://" + InitialConfig.ip + ":" + InitialConfig.port +"/initial/firmwarestatus.cgi";
				String _url = uriAPI + "?act=get&sid=" + CGI_Controler.getInitialSID() + "&tab=fwupdate_status";
				HttpClient client = new DefaultHttpClient();
				
				HttpGet get = new HttpGet(_url);
				get.setHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));
				
				try {
			    	HttpResponse response = client.execute(get);
			    	
			        HttpEntity resEntity = response.getEntity();
			        
			        String result = EntityUtils.toString(resEntity);
			        
			        JSONObject json = new JSONObject(result);
			        
			        boolean success = json.getBoolean("success");
			        if(success) {				        
				        rate = json.getInt("progress");
				        type = json.getInt("type");
				        		        
				        Intent intent = new Intent("firmware_update");
						intent.putExtra("action", "progress_update");
						intent.putExtra("rate", rate);
						context.sendBroadcast(intent);
				        
			        }
			        else
			        	getOk = false;
			        
			    } catch (ClientProtocolException e) {
			    	e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return rate;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			Handler handler = new Handler();
			Runnable run = new Runnable() {
				
				@Override
				public void run() {
					queryFirmwareUpdateProgress();
				}
			};
			
			if(check_initialized) {
				if(result >= 100 || !getOk) {
					Intent intent = new Intent("firmware_update");
					
					if(type == 1) 
						intent.putExtra("action", "download_complete");
					else
						intent.putExtra("action", "update_complete");
					
					context.sendBroadcast(intent);
				}
				else
					handler.postDelayed(run, 1000);
			}
			else {
				if(result == 90 || !getOk) {
					InitialConfig.fw_downloaded = true;
					
					Intent intent = new Intent("firmware_update");
					intent.putExtra("action", "update_complete");
					context.sendBroadcast(intent);
				}
				else
					handler.postDelayed(run, 1000);
			}
		}
	}
	
	// firmware update progress
	private class queryFirmwareUpdateProgressAsyncTask extends AsyncTask<String, String, Integer>{
		boolean getOk = true;
		int mPhase = 1;
		boolean success = false;
		int mErrorCode = 0;
		
		@Override
		protected Integer doInBackground(String... params) {
			int rate = 0;
			
			if(check_initialized) {
				String uriAPI = WebServer.getIpUrl() + "/portal/apis/settings/firmwarestatus.cgi";
					
				Map<String, String> valueMap = new HashMap<String, String>();
				
				valueMap.put("act", "get_updating_status");
				valueMap.put("sid", User.sid);
				
				String result = String.valueOf(cgi_return_result(context, uriAPI, valueMap, getOk).get("result"));
				
				try {
					JSONObject json = new JSONObject(result);
					
					success = json.getBoolean("success");
					
					if(!success) {
						mErrorCode = json.getInt("error_code");
					}
					
					mPhase = json.getInt("phase");
					if(mPhase == 6) getOk = false;
					if(result.contains("progress")) {
						rate = json.getInt("progress");
						
						Intent intent = new Intent("firmware_update");
						intent.putExtra("action", "progress_update");
						intent.putExtra("rate", rate);
						intent.putExtra("phase", mPhase);
						context.sendBroadcast(intent);
						
						if(mPhase >= 2)
							InitialConfig.fw_downloaded = true;
					} else {
						return mPhase;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}			
			}
			else {
				String uriAPI = "http://" + InitialConfig.ip + ":" + InitialConfig.port +"/initial/firmwarestatus.cgi";
				String _url = uriAPI + "?act=get_updating_status&sid=" + CGI_Controler.getInitialSID();
				HttpClient client = new DefaultHttpClient();
				
				HttpGet get = new HttpGet(_url);
				get.setHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));
				
				try {
			    	HttpResponse response = client.execute(get);
			    	
			        HttpEntity resEntity = response.getEntity();
			        
			        String result = EntityUtils.toString(resEntity);
			        
			        JSONObject json = new JSONObject(result);
				
					success = json.getBoolean("success");
					
					if(!success) {
						mErrorCode = json.getInt("error_code");
					}
					
					mPhase = json.getInt("phase");
					if(mPhase == 6) getOk = false;
					if(result.contains("progress")) {
						rate = json.getInt("progress");
						
						Intent intent = new Intent("firmware_update");
						intent.putExtra("action", "progress_update");
						intent.putExtra("rate", rate);
						intent.putExtra("phase", mPhase);
						context.sendBroadcast(intent);
						
						if(mPhase >= 2)
							InitialConfig.fw_downloaded = true;
					} else {
						return mPhase;
					}
			    } catch (Exception e) {
			    	e.printStackTrace();
				}
			}

			return mPhase;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			if(!success && mContinueStatus == 2) {
				Intent intent = new Intent("firmware_update");
				intent.putExtra("action", "error");
				intent.putExtra("code", mErrorCode);
				context.sendBroadcast(intent);
			} else {
				Handler handler = new Handler();
				final Runnable run = new Runnable() {

					@Override
					public void run() {
						if(isUpdateComplete == false) queryFirmwareUpdateProgress();
					}
				};
				
				handler.removeCallbacks(run);
				
				if(check_initialized) {
					if(result != 0) {
						if(result >= 6  || !getOk) {
							isUpdateComplete = true;
							Intent intent = new Intent("firmware_update");
							intent.putExtra("action", "update_complete");
							context.sendBroadcast(intent);
						} else {
							handler.postDelayed(run, 1000);
							if(result > 2) {
								Intent intent = new Intent("firmware_update");
								intent.putExtra("action", "download_complete");
								context.sendBroadcast(intent);
							}
						}
					}
				}
				else {
					if(result >= 6 || !getOk) {
						isUpdateComplete = true;
						InitialConfig.fw_downloaded = true;
						
						Intent intent = new Intent("firmware_update");
						intent.putExtra("action", "update_complete");
						context.sendBroadcast(intent);
					} else {
						handler.postDelayed(run, 1000);
					}
				}
			}
		}
	}
}
