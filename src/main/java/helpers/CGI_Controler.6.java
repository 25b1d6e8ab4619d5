package helpers;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import as.arc.aicontrol.initial.InitialConfig;
import as.arc.aicontrol.initial.InitialSetupTime;
import as.arc.aicontrol.initial.InitialStart;
import as.arc.aicontrol.initial.InitialWaySelector;
import as.arc.aicontrol.initial.Item_Lan;
import as.arc.aicontrol.utils.AlertDialogManager;
import as.arc.nasmaster.R;
import com.velveza.library.login.VelvezaX509TrustManager;
import com.velveza.library.login.LoginTool;
import com.velveza.library.login.User;
import com.velveza.library.login.WebServer;
import com.velveza.ui.TypeApp;
import com.velveza.ui.login.ServerList;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CGI_Controler {
    private static boolean check_initialized = false;
    private int mContinueStatus;
    private boolean isUpdateComplete = false;

    private Context context;
    private ProgressDialog loading;

    class queryProgressInitializationAsyncTask extends AsyncTask<String, String, String> {
        boolean getOk = true;
        String error_msg = "";
        int rate = 0;

        public queryProgressInitializationAsyncTask() {
        }

        @Override
        protected String doInBackground(String... params) {
            String uriAPI = "";
            Map<String, String> valueMap;
            int error_code = -1;


            if (InitialConfig.param_ip != null) {
                if (testConnection(InitialConfig.ip)) {
                    uriAPI = "http://" + InitialConfig.ip + ":" + InitialConfig.port + "/initial/initial.cgi";
                } else {
                    uriAPI = "http://" + InitialConfig.param_ip + ":" + InitialConfig.port + "/initial/initial.cgi";
                }
            } else {
                uriAPI = "http://" + InitialConfig.ip + ":" + InitialConfig.port + "/initial/initial.cgi";
            }
            valueMap = new HashMap<String, String>();
            valueMap.put("act", "query-progress");
            valueMap.put("sid", getInitialSID());

            Map<String, Object> result_return = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result = String.valueOf(result_return.get("result"));
            int complete_type = 1, complete_step = 1, progressing_type = 1, progressing_step = 1;

            try {
                JSONObject json = new JSONObject(result);
                error_code = json.getInt("error_code");
                Boolean success = json.getBoolean("success");
                if (success) {
                    getOk = true;
                    rate = json.getInt("rate");
                    JSONArray jarray = json.getJSONArray("progress");
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject obj = jarray.getJSONObject(i);
                        if (i == 0) {
                            complete_type = obj.getInt("type");
                            complete_step = obj.getInt("step");
                        } else {
                            progressing_type = obj.getInt("type");
                            progressing_step = obj.getInt("step");
                        }
                    }

                    Intent intent = new Intent("initializing");
                    intent.putExtra("action", "progress_update");
                    intent.putExtra("rate", rate);
                    intent.putExtra("complete_type", complete_type);
                    intent.putExtra("progressing_type", progressing_type);
                    intent.putExtra("complete_step", complete_step);
                    intent.putExtra("progressing_stpe", progressing_step);

                    context.sendBroadcast(intent);

                } else {
                    error_msg = json.getString("error_msg");
                    getOk = false;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return String.valueOf(error_code);
        }

        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            Handler handler = new Handler();
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    queryProgressInitialization();
                }
            };

            if (Integer.parseInt(result) == 0 && getOk) {
                handler.postDelayed(run, 1000);
            } else if (rate != 100 && Integer.parseInt(result) != 5008) {
                String mTitle = context.getResources().getString(R.string.CONFIRMATION);
                handler.removeCallbacks(run);
                switch (Integer.parseInt(result)) {
                    case 5000:
                        error_msg = context.getResources().getString(R.string.SESSION_TIMEOUT);
                        break;
                    case 5005:
                    case 5021:
                    case 5023:
                    case 5401:
                        mTitle = context.getResources().getString(R.string.UNKNOWN_ERROR);
                        error_msg = context.getResources().getString(R.string.TROUBLE_SHOOTING_STEPS) + " :\n\n";
                        error_msg = error_msg + "1. " + context.getResources().getString(R.string.REMOVE_HDD_RESTART) + "\n\n";
                        error_msg = error_msg + "2. " + context.getResources().getString(R.string.RESTART_RESINSERT_HDD) + "\n\n";
                        error_msg = error_msg + "3. " + context.getResources().getString(R.string.REINITIALIZE);
                        break;
                    default:
                        break;
                }
                AlertDialogManager alert = new AlertDialogManager(context);
                alert.showSimpleConfirmDialog(mTitle,
                        error_msg,
                        "initializing",
                        "initial_error",
                        context.getString(R.string.OK),
                        "");

            } else {
                handler.removeCallbacks(run);
                Intent intent = new Intent("initializing");
                intent.putExtra("action", "initial_complete");
                context.sendBroadcast(intent);
            }
        }
    }

    class updateFirmWareAsyncTaskOld extends AsyncTask<String, String, String> {
        boolean getOk = true;

        @Override
        protected String doInBackground(String... params) {

            String _url = "";
            String uriAPI;
            String _sid;

            if (check_initialized) {
                uriAPI = WebServer.getIpUrl() + "/portal/apis/settings/firmwareupdate.cgi";
                _sid = User.sid;
            } else {
                uriAPI = "http://" + InitialConfig.ip + ":" + InitialConfig.port + "/initial/firmwareupdate.cgi";
                _sid = getInitialSID();
            }

            _url = uriAPI
                    + "?" + "act"
                    + "=" + "set"
                    + "&" + "sid"
                    + "=" + _sid
                    + "&" + "tab"
                    + "=" + "fwupdate";

            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
            HttpConnectionParams.setSoTimeout(httpParams, 30000);
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            DefaultHttpClient HttpClient;
            try {

                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                trustStore.load(null, null);

                SSLSocketFactory sslSocketFactory = new SSLSocketFactoryEx(trustStore);
                sslSocketFactory.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

                SchemeRegistry registry = new SchemeRegistry();
                registry.register(new Scheme("http", new PlainSocketFactory(), 80));
                registry.register(new Scheme("https", sslSocketFactory, 443));

                ThreadSafeClientConnManager multiThreadedConnectionManager = new ThreadSafeClientConnManager(httpParams, registry);

                HttpClient = new DefaultHttpClient(multiThreadedConnectionManager, httpParams);

                HttpGet get = new HttpGet(_url);
                get.setHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));
                HttpResponse getResponse = HttpClient.execute(get);
                HttpEntity getResponseEntity = getResponse.getEntity();
                EntityUtils.toString(getResponseEntity);

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (UnrecoverableKeyException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            if (getOk) {
                Handler handler = new Handler();
                Runnable run = new Runnable() {
                    public void run() {
                        Intent intent = new Intent("firmware_update");
                        intent.putExtra("action", "start_progress");
                        context.sendBroadcast(intent);
                        queryFirmwareUpdateProgress();
                    }
                };
                handler.postDelayed(run, 1000);
            }
        }
    }

    private class updateFirmWareAsyncTask extends AsyncTask<String, String, String> {
        boolean getOk = true;

        @Override
        protected String doInBackground(String... params) {

            String _url = "";
            String uriAPI;
            String _sid;

            if (check_initialized) {
                uriAPI = WebServer.getIpUrl() + "/portal/apis/settings/firmwareupdate.cgi";
                _sid = User.sid;
            } else {
                uriAPI = "http://" + InitialConfig.ip + ":" + InitialConfig.port + "/initial/firmwareupdate.cgi";
                _sid = getInitialSID();
            }

            switch (mContinueStatus) {
                case 0:
                    _url = uriAPI
                            + "?" + "act"
                            + "=" + "cancel_update"
                            + "&" + "sid"
                            + "=" + _sid;
                    break;
                case 1:
                    _url = uriAPI
                            + "?" + "act"
                            + "=" + "update_with_uploaded_image"
                            + "&" + "sid"
                            + "=" + _sid;
                    break;
                default:
                    _url = uriAPI
                            + "?" + "act"
                            + "=" + "update_via_liveupdate"
                            + "&" + "sid"
                            + "=" + _sid;
                    break;
            }

            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
            HttpConnectionParams.setSoTimeout(httpParams, 30000);
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            DefaultHttpClient HttpClient;
            try {

                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                trustStore.load(null, null);

                SSLSocketFactory sslSocketFactory = new SSLSocketFactoryEx(trustStore);
                sslSocketFactory.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

                SchemeRegistry registry = new SchemeRegistry();
                registry.register(new Scheme("http", new PlainSocketFactory(), 80));
                registry.register(new Scheme("https", sslSocketFactory, 443));

                ThreadSafeClientConnManager multiThreadedConnectionManager = new ThreadSafeClientConnManager(httpParams, registry);

                HttpClient = new DefaultHttpClient(multiThreadedConnectionManager, httpParams);

                HttpGet get = new HttpGet(_url);
                get.setHeader("Accept-Language", Locale.getDefault().toString().replace("_", "-"));
                HttpResponse getResponse = HttpClient.execute(get);
                HttpEntity getResponseEntity = getResponse.getEntity();
                EntityUtils.toString(getResponseEntity);

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (UnrecoverableKeyException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            if (getOk) {
                Handler handler = new Handler();
                Runnable run = new Runnable() {
                    public void run() {
                        Intent intent = new Intent("firmware_update");
                        intent.putExtra("action", "start_progress");
                        context.sendBroadcast(intent);
                        isUpdateComplete = false;
                        queryFirmwareUpdateProgress();
                    }
                };
                handler.postDelayed(run, 1000);
            }
        }
    }

    class startInitializationAsyncTask extends AsyncTask<String, String, String> {
        boolean getOk = false;

        @Override
        protected String doInBackground(String... params) {
            String uriAPI = "";
            Map<String, String> valueMap;
            int error_code = -1;

            uriAPI = "http://" + InitialConfig.ip + ":" + InitialConfig.port + "//initial/initial.cgi";
            valueMap = new HashMap<String, String>();

            valueMap = buildInitialMap();
            Map<String, Object> result_return = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result = String.valueOf(result_return.get("result"));

            try {
                JSONObject json = new JSONObject(result);
                Boolean success = json.getBoolean("success");
                if (success) {
                    getOk = true;
                } else {
                    getOk = false;
                    error_code = json.getInt("error_code");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return String.valueOf(error_code);
        }

        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            Handler handler = new Handler();

            if (getOk) {
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("initializing");
                        intent.putExtra("action", "start_progress");
                        context.sendBroadcast(intent);
                        queryProgressInitialization();
                    }
                };
                handler.postDelayed(run, 1000);
            } else {
                Intent intent = new Intent();
                intent.setClass(context, ServerList.class);
                intent.putExtra("from_launcher", true);
                intent.putExtra("gcm", false);
                intent.putExtra("type_app", TypeApp.APP_AIMASTER);
                intent.putExtra("class", "as.arc.aicontrol.MainActivity");
                intent.putExtra("mInitialTargetClass", InitialStart.class);
                context.startActivity(intent);
                ((Activity) context).finish();
            }
        }
    }

    class getInitialQueryInfo extends AsyncTask<String, String, String> {
        boolean getOk = false;
        boolean isFoundFirstBay = false;
        String sid;
        String url;

        public getInitialQueryInfo(String sid, String _url) {
            this.sid = sid;
            url = _url;
        }

        public getInitialQueryInfo(String sid, String _url, boolean _isFoundFirstBay) {
            this.sid = sid;
            url = _url;
            isFoundFirstBay = _isFoundFirstBay;
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> valueMap;

            String uriAPI = url + "/initial/initial.cgi";
            valueMap = new HashMap<String, String>();
            valueMap.put("act", "query-info");
            valueMap.put("sid", sid);

            Map<String, Object> result_return = cgi_return_result(context, uriAPI, valueMap, getOk);
            String result = String.valueOf(result_return.get("result"));

            if (result == null) {
                getOk = false;
            } else {
                getOk = true;
            }
            if (getOk) {
                try {
                    JSONObject json = new JSONObject(result);
                    Boolean success = json.getBoolean("success");

                    if (success) {
                        //Update initial info.
                        InitialConfig.version = json.getString("version");
                        InitialConfig.model = json.getString("model");
                        InitialConfig.serial = json.getString("serial");
                        InitialConfig.hostid = json.getString("hostid");
                        InitialConfig.series = json.getString("series");
                        InitialConfig.satabay = json.getString("satabay");
                        InitialConfig.chassis = json.getString("chassis");
                        InitialConfig.maxfssize = json.getString("maxfssize");
                        InitialConfig.didinit = json.getString("didinit");
                        InitialConfig.initrate = json.getString("initrate");
                        InitialConfig.timeformat = json.getString("timeformat");
                        InitialConfig.dateformat = json.getString("dateformat");
                        InitialSetupTime.setTimeZone();
                        InitialConfig.isntpon = json.getString("isntpon");
                        InitialConfig.ntps = json.getString("ntps");
                        InitialConfig.ntpsync = json.getString("ntpsync");
                        InitialConfig.hostname = json.getString("hostname");
                        InitialConfig.lanport = json.getString("lanport");

                        JSONArray jArray = json.getJSONArray("laninfo");
                        InitialConfig.lan_list = new ArrayList<>();
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jObject = jArray.getJSONObject(i);

                            Item_Lan item = new Item_Lan();
                            item.name = jObject.getString("name");
                            item.linked = jObject.getString("linked");
                            item.speed = jObject.getString("speed");
                            item.ip = jObject.getString("ip");
                            item.mask = jObject.getString("mask");
                            item.gateway = jObject.getString("gateway");
                            item.dns1 = jObject.getString("dns1");
                            item.dns2 = jObject.getString("dns2");
                            InitialConfig.lan_list.add(item);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }

            // From ADM 3.0.0.A000 on, the uninitialized flag value is "0" instead of "1"
            String mFlagBindFirstDisk = "1";
            if (LoginTool.isValidAdmVersion("3.0.0.A000", InitialConfig.version)) {
                mFlagBindFirstDisk = "0";
            }
            if (InitialConfig.didinit.equalsIgnoreCase(mFlagBindFirstDisk)) {
                if (isFoundFirstBay) {
                    InitialConfig.disk_list.get(0).setChecked(true);
                    Intent intent = new Intent();
                    intent.setClass(context, InitialWaySelector.class);
                    context.startActivity(intent);
                } else {
                    AlertDialogManager alert = new AlertDialogManager(context);
                    alert.showAlertDialog(context, context.getString(R.string.CONFIRMATION), context.getString(R.string.INITIAL_CHECK_HDD_ERROR, "1"), null);
                }
            } else {
                String model = InitialConfig.model.replace("AS-", "").replace("AS", "");
                if (model.startsWith("5") || model.startsWith("6") || model.startsWith("7") || model.startsWith("31") || model.startsWith("32")) {
                    new TaskCheckFWliveStatus(context).execute();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(context, InitialWaySelector.class);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.activity_shift_left_hide, R.anim.activity_shift_left);
                }
            }
        }

    }

    public class SSLSocketFactoryEx extends SSLSocketFactory {

        SSLContext sslContext = SSLContext.getInstance("TLS");

        public SSLSocketFactoryEx(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            TrustManager tm = new VelvezaX509TrustManager(null);
            sslContext.init(null, new TrustManager[]{tm}, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
                UnknownHostException {
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }

    }

}
