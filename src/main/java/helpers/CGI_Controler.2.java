package helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.initial.InitialConfig;
import as.arc.aicontrol.initial.InitialStart;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;
import com.velveza.library.login.VelvezaX509TrustManager;
import com.velveza.library.login.User;
import com.velveza.library.login.WebServer;
import com.velveza.ui.TypeApp;
import com.velveza.ui.login.ServerList;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CGI_Controler {

	private Context context;
	private ProgressDialog loading;
	private Global global;
	private Tools tools;
	private static boolean check_initialized = false;

	ArrayList<String> countries_list;
	ArrayList<String> used_list;
	int default_country;

	boolean restart = false;

	private Map<String, String> buildInitialMap() {
		Map<String, String> valueMap = new HashMap<String, String>();
		valueMap.put("act", "custom-setup");
		valueMap.put("sid", getInitialSID());
		valueMap.put("level", InitialConfig.level);
		valueMap.put("disks", InitialConfig.disk);
		valueMap.put("password", InitialConfig.password);
		valueMap.put("language", getInitialLanguage());
		valueMap.put("timezone", InitialConfig.timezone);
		valueMap.put("dateformat", InitialConfig.dateformat);
		valueMap.put("timeformat", InitialConfig.timeformat);
		valueMap.put("datetime", InitialConfig.time);
		valueMap.put("isntpon", InitialConfig.isntpon);
		valueMap.put("ntps", InitialConfig.ntps);
		valueMap.put("ntpsync", InitialConfig.ntpsync);
		valueMap.put("hostname", InitialConfig.server_name);
		valueMap.put("dns1", InitialConfig.primary_dns);
		valueMap.put("dns2", InitialConfig.secondary_dns);

		int ip_index = 1;
		for (int i = 0; i < InitialConfig.lan_list.size(); i++) {
			if(InitialConfig.network_interface != null) {
				if(InitialConfig.network_interface.startsWith("Lan" + (i + 1)))
					ip_index = i;
			}
			else {
				if(InitialConfig.lan_list.get(i).getIp().equalsIgnoreCase(""))
					;
				else
					ip_index = i;
			}
		}

		valueMap.put("islaggon" + InitialConfig.lan_list.get(ip_index).getName().replace("Lan", ""),
				InitialConfig.islaggon);
		valueMap.put("laggtype" + InitialConfig.lan_list.get(ip_index).getName().replace("Lan", ""),
				InitialConfig.laggtype);

		if (InitialConfig.islaggon.equalsIgnoreCase("yes")) {
			valueMap.put("slaves" + InitialConfig.lan_list.get(ip_index).getName().replace("Lan", ""),
					InitialConfig.network_interface);
			if (InitialConfig.ip.equalsIgnoreCase(InitialConfig.param_ip)) {
				valueMap.put("bondip" + InitialConfig.lan_list.get(ip_index).getName().replace("Lan", ""),
						InitialConfig.lan_list.get(ip_index).getIp());
				valueMap.put("bondmask" + InitialConfig.lan_list.get(ip_index).getName().replace("Lan", ""),
						InitialConfig.lan_list.get(ip_index).getMask());
				valueMap.put("bondgateway" + InitialConfig.lan_list.get(ip_index).getName().replace("Lan", ""),
						InitialConfig.lan_list.get(ip_index).getGateway());
				valueMap.put("isbonddhcp" + InitialConfig.lan_list.get(ip_index).getName().replace("Lan", ""),
						InitialConfig.isbonddhcp);
			} else {
				valueMap.put("bondip" + InitialConfig.lan_list.get(ip_index).getName().replace("Lan", ""),
						InitialConfig.param_ip);
				valueMap.put("bondmask" + InitialConfig.lan_list.get(ip_index).getName().replace("Lan", ""),
						InitialConfig.mask);
				valueMap.put("bondgateway" + InitialConfig.lan_list.get(ip_index).getName().replace("Lan", ""),
						InitialConfig.gateway);
				valueMap.put("isbonddhcp" + InitialConfig.lan_list.get(ip_index).getName().replace("Lan", ""),
						InitialConfig.isbonddhcp);
			}
		} else {
			if (InitialConfig.param_ip != null && !InitialConfig.ip.equalsIgnoreCase(InitialConfig.param_ip)) {
				valueMap.put("ip1", InitialConfig.param_ip);
				valueMap.put("mask1", InitialConfig.mask);
				valueMap.put("gateway1", InitialConfig.gateway);
				valueMap.put("isdhcp1", InitialConfig.isbonddhcp);
			} else {
				for (int i = 0; i < InitialConfig.lan_list.size(); i++) {
					if(InitialConfig.lan_list.get(i).getIp().equalsIgnoreCase(""))
						;
					else {
						valueMap.put("ip" + InitialConfig.lan_list.get(i).getName().replace("Lan", ""),
								InitialConfig.lan_list.get(i).getIp());
						valueMap.put("mask" + InitialConfig.lan_list.get(i).getName().replace("Lan", ""),
								InitialConfig.lan_list.get(i).getMask());
						valueMap.put("gateway" + InitialConfig.lan_list.get(i).getName().replace("Lan", ""),
								InitialConfig.lan_list.get(i).getGateway());
						valueMap.put("isdhcp" + InitialConfig.lan_list.get(i).getName().replace("Lan", ""),
								InitialConfig.isbonddhcp);
					}
				}
			}
		}

		return valueMap;
	}

	public ArrayList<String> getCountries() {
		return countries_list;
	}

	public ArrayList<String> getUsedPlaces() {
		return used_list;
	}

	public int getDefaultCountry() {
		return default_country;
	}

	public void setCheckInitialized(boolean _check_initialized) {
		check_initialized = _check_initialized;
	}

	private boolean testConnection(String url) {
		boolean bConnected = false;

		try {
			if(url.contains(":") == false) // if url doesn't contain port, default is 8000
				url = "http://"+url+":8000";

			HttpURLConnection myConnection = (HttpURLConnection) new URL(url).openConnection();
			if(url.contains("https")){
				CGI_Controler.trustAllHosts();
				URL mUrl = new URL(url);
				HttpsURLConnection https = (HttpsURLConnection) mUrl.openConnection();
				https.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
				myConnection = https;
			}
			myConnection.setConnectTimeout(5000);
			myConnection.connect();
			bConnected = true;

		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return bConnected;
	}

	public void checkNasStart(Context context) {
		new TaskCheckNasStart(context).execute();
	}

	@SuppressLint("TrulyRandom")
	public static final void trustAllHosts() {
		TrustManager[] trustAllCerts = null;
		try {
			trustAllCerts = new TrustManager[] {new VelvezaX509TrustManager(null) };
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (KeyStoreException e1) {
			e1.printStackTrace();
		}
		// Install the trust manager as the default for HTTPS connections
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trustAllCerts, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static final String TAG = CGI_Controler.class.getName();
	private static getRemoteAsyncTask mGetRemoteTask;
	private static getFtpAsyncTask mGetFtpTask;
	private static TaskGetInternalAsyncTask mGetInternalTask;
	private static getExternalAsyncTask mGetExternalTask;
	private static checkCloudAsyncTask mCheckCloudTask;

	public static void cancelBackupPollingTask() {
		if (mGetRemoteTask != null && mGetRemoteTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			mGetRemoteTask.cancel(true);
		}
		if (mGetFtpTask != null && mGetFtpTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			mGetFtpTask.cancel(true);
		}
		if (mGetInternalTask != null && mGetInternalTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			mGetInternalTask.cancel(true);
		}
		if (mGetExternalTask != null && mGetExternalTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			mGetExternalTask.cancel(true);
		}
		if (mCheckCloudTask != null && mCheckCloudTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			mCheckCloudTask.cancel(true);
		}
	}
	
	public class shutDownAsyncTask extends AsyncTask<Void, Integer, String> {
		boolean getOk = false;

		@Override
		protected String doInBackground(Void... params) {
			Log.i(TAG, "shutDownAsyncTask");
			String result = "";

			String uriAPI = WebServer.getIpUrl() + "/portal/apis/admin.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);

			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", Define.actType.shutdown.name());
			valueMap.put("sid", User.sid);

			try {
				result = tools.sendPostDataToInternet(context, uriAPI, valueMap);
				if (result != null) {
					if (result.equalsIgnoreCase("network-error")) {
						getOk = false;
						result = context.getResources().getString(R.string.NETWORK_ERROR);
						return result;
					} else {
						getOk = true;
					}
				} else {
					getOk = false;
				}
			} catch (Exception e) {
				getOk = false;
				result = e.getMessage();
				e.printStackTrace();
			}

			Log.i(TAG, "result:" + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			loading.dismiss();
			if (getOk) {
				try {
					JSONObject jObject = new JSONObject(result);

					Log.i(TAG, "success:" + jObject.getString("success"));

					if (jObject.getString("success").equalsIgnoreCase("true")) {
						Intent intent = new Intent();
						intent.setClass(context, ServerList.class);
						intent.putExtra("from_launcher", false);
						intent.putExtra("gcm", false);
						intent.putExtra("type_app", TypeApp.APP_AIMASTER);
						intent.putExtra("class", "as.arc.aicontrol.MainActivity");
						intent.putExtra("mInitialTargetClass", InitialStart.class);
						context.startActivity(intent);
						((Activity) context).finish();
					} else {
						tools.showErrorMsgInfo(Define.actErrorType.shutdown, jObject);
					}
				} catch (JSONException e) {
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			} else {
				errorHandler(result);
			}
		}

		@Override
		protected void onPreExecute() {
			loading = ProgressDialog.show(context, "",
					context.getString(R.string.SHUTTING_DOWN));
			super.onPreExecute();
		}
	}
	
	public class sleepAsyncTask extends AsyncTask<Void, Integer, String> {
		boolean getOk = false;

		@Override
		protected String doInBackground(Void... params) {
			Log.i(TAG, "sleepAsyncTask");
			String result = "";

			String uriAPI = WebServer.getIpUrl() + "/portal/apis/admin.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);

			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", Define.actType.suspend.name());
			valueMap.put("sid", User.sid);

			try {
				result = tools.sendPostDataToInternet(context, uriAPI, valueMap);
				if (result != null) {
					if (result.equalsIgnoreCase("network-error")) {
						getOk = false;
						result = context.getResources().getString(R.string.NETWORK_ERROR);
						return result;
					} else {
						getOk = true;
					}
				} else {
					getOk = false;
				}
			} catch (Exception e) {
				getOk = false;
				result = e.getMessage();
				e.printStackTrace();
			}

			Log.i(TAG, "result:" + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (getOk) {
				try {
					JSONObject jObject = new JSONObject(result);

					Log.i(TAG, "success:" + jObject.getString("success"));

					if (jObject.getString("success").equalsIgnoreCase("true")) {
						// Give the NAS time to suspend before returning to the server list
						Handler handler = new Handler();
				        handler.postDelayed(new Runnable() {

				            @Override
				            public void run() {
				            	loading.dismiss();
				                Intent intent = new Intent();
								intent.setClass(context, ServerList.class);
								intent.putExtra("from_launcher", false);
								intent.putExtra("gcm", false);
								intent.putExtra("type_app", TypeApp.APP_AIMASTER);
								intent.putExtra("class", "as.arc.aicontrol.MainActivity");
								intent.putExtra("mInitialTargetClass", InitialStart.class);
								context.startActivity(intent);
								((Activity) context).finish();
				            }
				        }, 8000);
					} else {
						loading.dismiss();
						tools.showErrorMsgInfo(Define.actErrorType.suspend, jObject);
					}
				} catch (JSONException e) {
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			} else {
				errorHandler(result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	
	public class restartAsyncTask extends AsyncTask<Void, Integer, String> {
		boolean getOk = false;

		@Override
		protected String doInBackground(Void... params) {
			Log.i(TAG, "restartAsyncTask");
			String result = "";

			String uriAPI = WebServer.getIpUrl() + "/portal/apis/admin.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);

			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", Define.actType.restart.name());
			valueMap.put("sid", User.sid);

			try {
				result = tools.sendPostDataToInternet(context, uriAPI, valueMap);
				if (result != null) {
					if (result.equalsIgnoreCase("network-error")) {
						getOk = false;
						result = context.getResources().getString(R.string.NETWORK_ERROR);
						return result;
					} else {
						getOk = true;
					}
				} else {
					getOk = false;
				}
			} catch (Exception e) {
				getOk = false;
				result = e.getMessage();
				e.printStackTrace();
			}

			Log.i(TAG, "result:" + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			loading.dismiss();
			if (getOk) {
				try {
					JSONObject jObject = new JSONObject(result);

					Log.i(TAG, "success:" + jObject.getString("success"));

					if (jObject.getString("success").equalsIgnoreCase("true")) {
						Intent intent = new Intent();
						intent.setClass(context, ServerList.class);
						intent.putExtra("from_launcher", false);
						intent.putExtra("gcm", false);
						intent.putExtra("type_app", TypeApp.APP_AIMASTER);
						intent.putExtra("class", "as.arc.aicontrol.MainActivity");
						intent.putExtra("mInitialTargetClass", InitialStart.class);
						context.startActivity(intent);
						((Activity) context).finish();
					} else {
						tools.showErrorMsgInfo(Define.actErrorType.restart, jObject);
					}
				} catch (JSONException e) {
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			} else {
				errorHandler(result);
			}
		}

		@Override
		protected void onPreExecute() {
			loading = ProgressDialog.show(context, "",
					context.getString(R.string.RESTARTING));
			super.onPreExecute();
		}
	}
	
	class getSysInfoAsyncTask extends AsyncTask<Void, Integer, String> {
		boolean getOk = false;

		@Override
		protected String doInBackground(Void... params) {
			Log.i(TAG, "getSysInfoAsyncTask");
			String result = "";

			String uriAPI = WebServer.getIpUrl() + "/portal/apis/information/sysinfo.cgi";
			Log.d(TAG, "uriAPI:" + uriAPI);

			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", Define.actType.net.name());
			valueMap.put("sid", User.sid);

			try {
				result = tools.sendPostDataToInternet(context, uriAPI, valueMap);
				if (result != null) {
					if (result.equalsIgnoreCase("network-error")) {
						getOk = false;
						result = context.getResources().getString(R.string.NETWORK_ERROR);
						return result;
					} else {
						getOk = true;
					}
				} else {
					getOk = false;
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception:" + e.getMessage());
				getOk = false;
				result = e.getMessage();
				e.printStackTrace();
			}

			Log.i(TAG, "result:" + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "getOk:" + getOk);
			if (getOk) {
				try {
					JSONObject jObject = new JSONObject(result);

					Log.i(TAG, "success:" + jObject.getString("success"));

					if (jObject.getString("success").equalsIgnoreCase("true")) {
						String server = jObject.getString("server");
						String gw = jObject.getString("gw");
						String macAddr = "";
						String ip = "";
						Log.i(TAG, "server:" + server);
						Log.i(TAG, "gw:" + gw);
						JSONArray items = jObject.getJSONArray("netif");
						for (int index = 0; index < items.length(); index++) {
							try {
								JSONObject item = (JSONObject) items.opt(index);
								String check = item.getString("name");
								Log.i(TAG, "check:" + check);

								if (check.equalsIgnoreCase(gw)) {
									macAddr = item.getString("mac");
									ip = item.getString("ipv4");
									break;
								}
							} catch (Exception e) {
								tools.showInfo(e.getMessage(), false);
							}
						}
						Log.i(TAG, "macAddr:" + macAddr);
						Log.i(TAG, "ip:" + ip);
						global.macAddr = macAddr;
						global.ip = ip;
						new sleepAsyncTask().execute();
					} else {
						loading.dismiss();
						tools.showErrorMsgInfo(Define.actErrorType.get_sys_info, jObject);
					}
				} catch (JSONException e) {
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}
			} else {
				errorHandler(result);
			}
		}

		@Override
		protected void onPreExecute() {
			loading = ProgressDialog.show(context, "",
					context.getString(R.string.SLEEPING));
			super.onPreExecute();
		}
	}
	
}
