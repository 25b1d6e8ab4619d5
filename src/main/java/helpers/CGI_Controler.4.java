package helpers;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.MainActivity;
import as.arc.aicontrol.initial.InitialConfig;
import as.arc.aicontrol.initial.InitialReady;
import as.arc.aicontrol.utils.AlertDialogManager;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.SerializableMap;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import com.velveza.library.gcm.AbstractAsyncTask;
import com.velveza.library.login.VelvezaX509TrustManager;
import com.velveza.library.login.LoginTool;
import com.velveza.library.login.User;
import com.velveza.library.login.WebServer;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the portal's CGI endpoints for login, initial setup status,
 * firmware checks, sign-in and registration info.
 */
public class CGI_Controler {
	private static final String TAG = CGI_Controler.class.getName();
	private Tools tools;
	private Context context;
	int default_country;
	private ProgressDialog loading;
	private Global global;
	boolean restart = false;
	private static boolean check_initialized = false;
	
	public class SSLSocketFactoryEx extends SSLSocketFactory {
	    SSLContext sslContext = SSLContext.getInstance("TLS");
	 
	    public SSLSocketFactoryEx(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
	        super(truststore);
	        TrustManager tm = new VelvezaX509TrustManager(null);
	        sslContext.init(null, new TrustManager[] { tm }, null);
	    }
	 
	    @Override
	    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
	        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	    }
	 
	    @Override
	    public Socket createSocket() throws IOException {
	        return sslContext.getSocketFactory().createSocket();
	    }
	}
	
	// Polls the login endpoint and retries until the NAS answers, then logs in again.
	class tryLoginAsyncTask extends AsyncTask<String, String, String> {
		int login_status = 1;
		String _url;
		
		public tryLoginAsyncTask() {
			Log.i(TAG, "tryLoginAsyncTask");
			_url = WebServer.getIpUrl() + "/portal/apis/login.cgi";
		}
		
		@Override
		protected String doInBackground(String... params) {
			HttpGet get = new HttpGet(_url);
			get.setHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));
			get.setHeader("Connection", "keep-alive");
			String result;
			
			try {
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
				HttpConnectionParams.setSoTimeout(httpParams, 10000);
				HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
				
				KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
				trustStore.load(null, null);
				SSLSocketFactory sslSocketFactory = new SSLSocketFactoryEx(trustStore);
				sslSocketFactory.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
				
				SchemeRegistry registry = new SchemeRegistry();
				registry.register(new Scheme("http", new PlainSocketFactory(), 80));
				registry.register(new Scheme("https", sslSocketFactory, 443));
				
				ThreadSafeClientConnManager multiThreadedConnectionManager = new ThreadSafeClientConnManager(
						httpParams, registry);
				
				DefaultHttpClient HttpClient = new DefaultHttpClient(multiThreadedConnectionManager, httpParams);
				
				HttpResponse response = HttpClient.execute(get);
				HttpEntity resEntity = response.getEntity();
				result = EntityUtils.toString(resEntity);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = null;
			} catch (IOException e) {
				e.printStackTrace();
				result = null;
			} catch (KeyManagementException e) {
				e.printStackTrace();
				result = null;
			} catch (UnrecoverableKeyException e) {
				e.printStackTrace();
				result = null;
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				result = null;
			} catch (KeyStoreException e) {
				e.printStackTrace();
				result = null;
			} catch (CertificateException e) {
				e.printStackTrace();
				result = null;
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
			
			Runnable run = new Runnable() {
				@Override
				public void run() {
					tryLogin();
				}
			};
			
			Handler handler = new Handler();
			
			if (result == null) {
				restart = true;
				login_status = 2;
				handler.postDelayed(run, 3000L);
			} else if (result.contains("error_code")) {
				if (restart) {
					login_status = 3;
				} else {
					login_status = 1;
					handler.postDelayed(run, 3000L);
				}
			}
			
			Log.v(TAG, "login_status : " + login_status);
			
			if (login_status == 3) {
				if (loading != null && loading.isShowing())
					loading.dismiss();
				
				Class<MainActivity> targetClass = MainActivity.class;
				
				LoginTool loginTool = new LoginTool(context);
				loginTool.parallelLogin(context, global.selServer, targetClass, "", "0");
			}
		}
	}
	
	class checkInitialStatusAsyncTask extends AsyncTask<String, String, String> {
		String _url;
		
		public checkInitialStatusAsyncTask() {
			Log.i(TAG, "checkInitialStatusAsyncTask");
			_url = "http://" + InitialConfig.ip + ":" + InitialConfig.port + "/initial";
		}
		
		@Override
		protected String doInBackground(String... params) {
			String _status = null;
			HttpGet get = new HttpGet(_url);
			get.setHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));
			get.setHeader("Connection", "keep-alive");
			
			try {
					HttpParams httpParameters = new BasicHttpParams();
					// Set the timeout in milliseconds until a connection is
					// established.
					int timeoutConnection = 300000;
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							timeoutConnection);
					// Set the default socket timeout (SO_TIMEOUT)
					// in milliseconds which is the timeout for waiting for data.
					int timeoutSocket = 300000;
					HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				 
					HttpClient client = new DefaultHttpClient(httpParameters);
					HttpResponse response = client.execute(get);
					HttpEntity resEntity = response.getEntity();
					String result = EntityUtils.toString(resEntity);
					
					if (result.contains("STATUS")) {
						_status = result.substring(result.indexOf("STATUS") + 9);
						_status = _status.replace("'", "");
						_status = _status.substring(0, _status.indexOf(";"));
					}
					else if(result.contains("status")){
						_status = result.substring(result.indexOf("status") + 9);
						_status = _status.replace("'", "");
						_status = _status.substring(0, _status.indexOf(";"));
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
			loading = ProgressDialog.show(context, "", context.getString(R.string.LOADING));
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if (loading != null && loading.isShowing())
				loading.dismiss();
			
			Intent intent = new Intent("initializing");
			
			if (result != null) {
				if (result.equalsIgnoreCase("uninitialized")) {
					intent.putExtra("action", "initial_start");
					intent.putExtra("status", result);
					context.sendBroadcast(intent);
				} else if (result.equalsIgnoreCase("nosysimage")) {
					Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
				} else if (result.equalsIgnoreCase("installing")) {
					Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
				} else if (result.equalsIgnoreCase("initializing")) {
					intent.putExtra("action", "initial_start");
					intent.putExtra("status", result);
					context.sendBroadcast(intent);
				} else if (result.equalsIgnoreCase("slotempty")) {
					Toast.makeText(
							context,
							context.getString(R.string.INITIAL_EMPTY_SLOT_ERROR),
							Toast.LENGTH_SHORT).show();
					((Activity)context).finish();
				} else {
					Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
					((Activity)context).finish();
				}
			}
			
		}
		
	}
	
	private class checkAdmUpdateAsyncTask extends AbstractAsyncTask<String, String, String> {
		boolean getOk = false;
		boolean no_need_unavailable = false;
		String mCurentVersion = "";
		boolean isShowingUpdateDialog = true;
		
		checkAdmUpdateAsyncTask(boolean no_need_unavailable) {
			this.no_need_unavailable = no_need_unavailable;
		}

		@Override
		protected String doInBackground(String... params) {
			String uriAPI = WebServer.getIpUrl() + "/portal/apis/settings/firmwarestatus.cgi";
			Map<String, String> valueMap = new HashMap<String, String>();
			
			valueMap.put("act", "get");
			valueMap.put("sid", User.sid);
			valueMap.put("tab", "fwlive_status");
			
			String result = String.valueOf(cgi_return_result(context, uriAPI, valueMap, getOk).get("result"));
			JSONObject json = null;
			
			try {
				json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				
				if(success) {
					isShowingUpdateDialog = (json.optInt("liveupdate_enable")==1);
					if(result.contains("new_version")) {
						getOk = true;
						mCurentVersion = json.getString("version");
						return json.getString("new_version");
					} else {
						getOk = false;
						return context.getString(R.string.FW_UPDATE_UP_TO_DATE);
					}
				} else {
					getOk = false;
					return null;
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
			
			if(isShowingUpdateDialog || !no_need_unavailable) {
				AlertDialogManager dialogManager = new AlertDialogManager(context);
				if (getOk) {
					dialogManager.showUpdateDialog(mCurentVersion);
				} else {
					if(!no_need_unavailable) {
						if(result != null) {
							dialogManager.showSimpleAlertConfirmDialog(context, context.getString(R.string.CONFIRMATION), result);
						} else {
							if(loading != null && loading.isShowing())
								loading.dismiss();
							tools.showInfo(context.getString(R.string.TIMEOUT_INFO), false);
						}
					}
				}
			}
		}
	}
	
	class signInAsyncTask extends AsyncTask<String, String, String> {
		String mail;
		String pwd;
		boolean initialized;
		boolean getOk = false;
		int error_code = -1;
		String error_msg;
		JSONObject json;
				
		public signInAsyncTask(String mail, String pwd, boolean initialized) {
			this.mail = mail;
			this.pwd = pwd;
			this.initialized = initialized;
		}
		
		@Override
		protected String doInBackground(String... params) {
			String uriAPI;
			if(check_initialized) {
				uriAPI = WebServer.getIpUrl() + "/portal/apis/register.cgi";
			} else {
				uriAPI = "http://" + InitialConfig.ip + ":" + InitialConfig.port + "/portal/apis/register.cgi";
			}
			
			Map<String, String> valueMap = new HashMap<String, String>();
			
			valueMap.put("act", "sign-in");
			valueMap.put("sid", (getInitialSID()!=null)?getInitialSID():User.sid);
			valueMap.put("email", mail);
			valueMap.put("passwd", pwd);
			
			String result = String.valueOf(cgi_return_result(context, uriAPI, valueMap, getOk).get("result"));
			
			try {
				json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				
				if(success) {
					getOk = true;
					return null;
				} else {
					error_code = json.getInt("error_code");
					error_msg = json.getString("error_msg");
					getOk = false;
					return null;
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
			
			if(getOk) {
				Intent intent = new Intent();
				intent.setClass(context, InitialReady.class);
				intent.putExtra("initialized", initialized);
				context.startActivity(intent);
			} else {
				if(error_code == -1) {
					showErrorMsg(error_msg);
				} else {
					tools.showErrorMsgInfo(Define.actErrorType.login, json);
				}
			}
		}
	}
	
	class getRegInfoAsyncTask extends AsyncTask<String, String, String> {
		boolean getOk = false;
		String name_first;
		String name_last;
		boolean news_subscribe;
		
		boolean isValid310 = true;
		String mail;
		Map<String, String> resultMap;
		
		String error_msg;
						
		public getRegInfoAsyncTask(String mail) {
			this.mail = mail;
		}
		
		@Override
		protected String doInBackground(String... params) {
			String uriAPI;
			String version;
			if(!check_initialized && mail != null) {
				uriAPI = "http://" + InitialConfig.ip + ":" + InitialConfig.port + "/portal/apis/register.cgi";
				version = InitialConfig.version;
			} else {
				uriAPI = WebServer.getIpUrl() + "/portal/apis/register.cgi";
				version = WebServer.version;
			}
			
			setInitialLanguage(Locale.getDefault().toString().replace("_", "-"));
			
			Map<String, String> valueMap = new HashMap<String, String>();
			
			valueMap.put("act", "get-reg-info");
			valueMap.put("sid", (getInitialSID()!=null)?getInitialSID():User.sid);
			
			if(!LoginTool.isValidAdmVersion("3.1.0.r000", version)) {
				isValid310 = false;				
				valueMap.put("email", mail);
				valueMap.put("passwd", InitialConfig.encrypted_password);
				valueMap.put("language", getInitialLanguage());
			}
			
			String result = String.valueOf(cgi_return_result(context, uriAPI, valueMap, getOk).get("result"));
			JSONObject json = null;
			
			try {
				json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				
				if(success) {
					getOk = true;
					if(isValid310) {
						resultMap = buildResultMap(json);
					} else {
						default_country = json.getInt("country");
						name_first = json.getString("first-name");
						name_last = json.getString("last-name");
						news_subscribe = json.getBoolean("news-subscribe");
					}
				} else {
					error_msg = json.getString("error_msg");
					getOk = false;
				}
				
				if(loading != null && loading.isShowing()) {
					loading.dismiss();
				}
				
				return null;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		private Map<String, String> buildResultMap(JSONObject json) {
			Map<String, String> resultMap = new HashMap<String, String>();
			// add values to map
			resultMap.put("login", json.optString("login", "false"));
			resultMap.put("user-id", json.optString("user-id", ""));
			resultMap.put("email", json.optString("email", ""));
			resultMap.put("first-name", json.optString("first-name", ""));
			resultMap.put("last-name", json.optString("last-name", ""));
			resultMap.put("country", json.optString("country", ""));
			resultMap.put("news-subscribe", json.optString("news-subscribe", "false"));
			resultMap.put("reg-time", json.optString("reg-time", ""));
			resultMap.put("active", json.optString("active", "false"));
			resultMap.put("used-id", json.optString("used-id", ""));
			resultMap.put("language", json.optString("language", ""));
			return resultMap;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(loading == null || (loading != null && !loading.isShowing()))
				loading = ProgressDialog.show(context, "", context.getString(R.string.LOADING));
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if(loading != null && loading.isShowing())
				loading.dismiss();
			
			if(getOk) {
				Intent intent = new Intent("register");
				intent.putExtra("action", "get_reg_info");
				if(isValid310) {
					intent.putExtra("name_first", resultMap.get("first-name"));
					intent.putExtra("name_last", resultMap.get("last-name"));
					intent.putExtra("news_subscribe", resultMap.get("news-subscribe"));
					intent.putExtra("login", resultMap.get("login"));
					intent.putExtra("email", resultMap.get("email"));
					Bundle bundle=new Bundle();
					SerializableMap map = new SerializableMap();
					map.setMap(resultMap);
					bundle.putSerializable("map", map);
					intent.putExtras(bundle);
				} else {
					intent.putExtra("name_first", name_first);
					intent.putExtra("name_last", name_last);
					intent.putExtra("news_subscribe", news_subscribe);
				}
				context.sendBroadcast(intent);
			} else {
				showErrorMsg(error_msg);
			}
		}
	}
}
