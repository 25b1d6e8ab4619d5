package helpers;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import as.arc.aicontrol.adapter.backup.RemoteBackupItemAdapter;
import as.arc.aicontrol.adapter.online.BlockItemAdapter;
import as.arc.aicontrol.adapter.online.OnlineUserItemAdapter;
import as.arc.aicontrol.fun.online.OnlineFragment;
import as.arc.aicontrol.item.backup.RemoteBackupItem;
import as.arc.aicontrol.item.online.Block;
import as.arc.aicontrol.item.online.OnlineUser;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;
import com.velveza.library.login.VelvezaX509TrustManager;
import com.velveza.library.login.User;
import com.velveza.library.login.WebServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
    This class is used to control CGI communicate.
 */

public class CGI_Controler {
    private static final String TAG = CGI_Controler.class.getName();
    private Context context;
    private Tools tools;
    private View target_view;
    private ProgressDialog loading;
    private RemoteBackupItemAdapter mRemoteBackupAdapter;


    class deleteBlockAsyncTask extends AsyncTask<String, Integer, String> {
        Map<String, String> valueMap;
        protected boolean getOk=false;

        public deleteBlockAsyncTask(Map<String, String> valueMap) {
            this.valueMap = valueMap;
        }

        @Override
        protected String doInBackground(String... params) {
            Log.i(TAG, "deleteBlockAsyncTask");

            String uriAPI = WebServer.getIpUrl() + "/portal/apis/settings/ipblock.cgi";
            Log.d(TAG, "uriAPI:" + uriAPI);

            String result = String.valueOf(cgi_return_result(context, uriAPI, valueMap, getOk).get("result"));

            if(result != null)
            {
                getOk=true;
            }
            else
                getOk=false;
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "getOk:" + getOk);
            if(getOk)
            {
                try {
                    JSONObject jObject = new JSONObject(result);
                    Log.i(TAG, "success:" + jObject.getString("success"));

                    if (jObject.getString("success").equalsIgnoreCase("true"))
                    {
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                        // update the block list
                        Intent intent = new Intent("refresh");
                        intent.putExtra("position", 1);
                        context.sendBroadcast(intent);
                    }
                    else {
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                        tools.showErrorMsgInfo(Define.actErrorType.del_block, jObject);
                    }

                } catch (JSONException e) {
                    if (loading != null && loading.isShowing()) {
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

    class setBlockEnableAsyncTask extends AsyncTask<Void, Integer, String> {
        Map<String, String> valueMap;
        protected boolean getOk=false;

        public setBlockEnableAsyncTask(Map<String, String> valueMap) {
            this.valueMap = valueMap;
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.i(TAG, "setBlockEnableAsyncTask");
            String uriAPI = WebServer.getIpUrl() + "/portal/apis/settings/ipblock.cgi";
            Log.d(TAG, "uriAPI:" + uriAPI);
            String result = String.valueOf(cgi_return_result(context, uriAPI, valueMap, getOk).get("result"));
            if(result != null)
            {
                getOk=true;
            }
            else
                getOk=false;
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "getOk:" + getOk);
            if(getOk)
            {
                try {
                    JSONObject jObject = new JSONObject(result);
                    Log.i(TAG, "success:" + jObject.getString("success"));

                    if (jObject.getString("success").equalsIgnoreCase("true")) {
                        Map<String, String> valueMap = new HashMap<>();
                        valueMap.put("act", Define.actType.list.name());
                        valueMap.put("ascend", "1");
                        valueMap.put("start", "0");
                        valueMap.put("limit", "");
                        valueMap.put("key", "");
                        valueMap.put("sort", "ip");
                        valueMap.put("sid", User.sid);
                        getBlock(context, target_view, valueMap, loading);
                    }
                    else {
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                        tools.showErrorMsgInfo(Define.actErrorType.set_block_enable, jObject);
                    }

                } catch (JSONException e) {
                    if (loading != null && loading.isShowing()) {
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

    class getBlockAsyncTask extends AsyncTask<Void, Integer, String> {
        Map<String, String> valueMap;
        protected boolean getOk=false;

        public getBlockAsyncTask(Map<String, String> valueMap) {
            this.valueMap = valueMap;
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.i(TAG, "getBlockAsyncTask");
            String uriAPI = WebServer.getIpUrl() + "/portal/apis/settings/ipblock.cgi";
            Log.d(TAG, "uriAPI:" + uriAPI);
            String result = String.valueOf(cgi_return_result(context, uriAPI, valueMap, getOk).get("result"));
            if(result != null)
            {
                getOk=true;
            }
            else
                getOk=false;
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "getOk:" + getOk);
            if(getOk)
            {
                try {
                    JSONObject jObject = new JSONObject(result);
                    Log.i(TAG, "success:" + jObject.getString("success"));

                    if (jObject.getString("success").equalsIgnoreCase("true")) {
                        ArrayList<Block> blockList = new ArrayList<>();
                        JSONArray items = jObject.getJSONArray("iplist");
                        for (int i = 0; i < items.length(); i++) {
                            try {
                                JSONObject item = (JSONObject) items.opt(i);
                                Block block = new Block();
                                block.setIp(item.getString("ip"));
                                block.setBlocktime(item.getString("blocktime"));
                                block.setRemaintime(item.getString("remaintime"));

                                blockList.add(block);
                            } catch (Exception e) {
                                tools.showInfo(e.getMessage(), false);
                            }
                        }

                        BlockItemAdapter adapter = new BlockItemAdapter(context, blockList);
                        ((ListView) target_view).setAdapter(adapter);

                        if(loading != null && loading.isShowing()){
                            loading.dismiss();
                        }
                    }
                    else {
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                        tools.showErrorMsgInfo(Define.actErrorType.get_block_list, jObject);
                    }

                } catch (JSONException e) {
                    if (loading != null && loading.isShowing()) {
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

    class getBlockEnableAsyncTask extends AsyncTask<Void, Integer, String> {
        Map<String, String> valueMap;
        protected boolean getOk=false;

        public getBlockEnableAsyncTask(Map<String, String> valueMap) {
            this.valueMap = valueMap;
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.i(TAG, "getBlockEnableAsyncTask");
            String uriAPI = WebServer.getIpUrl() + "/portal/apis/settings/ipblock.cgi";
            Log.d(TAG, "uriAPI:" + uriAPI);
            String result = String.valueOf(cgi_return_result(context, uriAPI, valueMap, getOk).get("result"));
            if(result != null)
            {
                getOk=true;
            }
            else
                getOk=false;
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "getOk:" + getOk);
            if(getOk)
            {
                try {
                    JSONObject jObject = new JSONObject(result);
                    Log.i(TAG, "success:" + jObject.getString("success"));

                    if (jObject.getString("success").equalsIgnoreCase("true")) {
                        String enable = jObject.getString("enable");
                        if (enable.equalsIgnoreCase("true")) {
                            Map<String, String> valueMap = new HashMap<>();
                            valueMap.put("act", Define.actType.list.name());
                            valueMap.put("ascend", "1");
                            valueMap.put("start", "0");
                            valueMap.put("limit", "");
                            valueMap.put("key", "");
                            valueMap.put("sort", "ip");
                            valueMap.put("sid", User.sid);
                            getBlock(context, target_view, valueMap, loading);
                        }
                        else {
                            if (loading != null && loading.isShowing()) {
                                loading.dismiss();
                            }
                            showConfirmEnableDialog();
                        }
                    }
                    else {
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                        tools.showErrorMsgInfo(Define.actErrorType.get_block_enable, jObject);
                    }
                } catch (JSONException e) {
                    if (loading != null && loading.isShowing()) {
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

        private void showConfirmEnableDialog() {
            new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.NETWORK_DEFENDER)
                    .setMessage(R.string.NOTE_NETWORK_DEFENDER)
                    .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loading = ProgressDialog.show(context, "", context.getString(R.string.APPLYING), true);

                            Map<String, String> valueMap = new HashMap<>();
                            valueMap.put("act", Define.actType.set_enable.name());
                            valueMap.put("enable", "1");
                            valueMap.put("sid", User.sid);
                            setBlock(context, target_view, valueMap, loading);
                        }

                    })
                    .setNegativeButton(R.string.NO, null)
                    .show();
        }
    }

    class getOnlineUserAsyncTask extends AsyncTask<Void, Integer, String> {
        Map<String, String> map;
        protected boolean getOk=false;

        public getOnlineUserAsyncTask(Map<String, String> map) {
            this.map = map;
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.i(TAG, "getSysInfoAsyncTask");
            String uriAPI = WebServer.getIpUrl() + "/portal/apis/information/onlineuser.cgi";
            Log.d(TAG, "uriAPI:" + uriAPI);
            String result = String.valueOf(cgi_return_result(context, uriAPI, map, getOk).get("result"));
            if(result != null)
            {
                getOk=true;
            }
            else
                getOk=false;
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "getOk:" + getOk);
            if(getOk)
            {
                try {
                    JSONObject jObject = new JSONObject(result);
                    Log.i(TAG, "success:" + jObject.getString("success"));

                    if (jObject.getString("success").equalsIgnoreCase("true")) {
                        ArrayList<OnlineUser> onlineList = new ArrayList<>();
                        JSONArray items = jObject.getJSONArray("datas");
                        for (int i = 0; i < items.length(); i++) {
                            try {
                                JSONObject item = (JSONObject) items.opt(i);
                                OnlineUser user = new OnlineUser();
                                user.setTime(item.getString("time"));
                                user.setUser(item.getString("user"));
                                user.setProtocol(item.getString("protocol"));
                                user.setPid(item.getString("pid"));
                                user.setSid(item.getString("sid"));
                                user.setAccess_resource(item.getString("access_resource"));
                                user.setFrom(item.getString("from"));
                                user.setIsSameIp(item.optInt("same_ip"));
                                onlineList.add(user);
                            } catch (Exception e) {
                                tools.showInfo(e.getMessage(), false);
                            }
                        }

                        ((PullToRefreshListView) target_view).onRefreshComplete();

                        OnlineFragment.online_user_list = onlineList;
                        OnlineUserItemAdapter adapter = new OnlineUserItemAdapter(context, onlineList);
                        ((PullToRefreshListView) target_view).getRefreshableView().setAdapter(adapter);

                        if(loading != null && loading.isShowing()){
                            loading.dismiss();
                        }
                    }
                    else {
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                        tools.showErrorMsgInfo(Define.actErrorType.get_online_list, jObject);
                    }

                } catch (JSONException e) {
                    if (loading != null && loading.isShowing()) {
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

    private class getRemoteAsyncTask extends AsyncTask<Void, JSONObject, ArrayList<RemoteBackupItem>> {
        Map<String, String> valueMap;
        protected boolean getOk=false;

        getRemoteAsyncTask( Map<String, String> valueMap){
            this.valueMap = valueMap;
        }

        @Override
        protected ArrayList<RemoteBackupItem> doInBackground(Void... params) {
            Log.i(TAG, "getRemoteAsyncTask");
            String uriAPI = WebServer.getIpUrl() + "/portal/apis/backupRestore/rsyncclient.cgi";
            Log.d(TAG, "uriAPI:" + uriAPI);
            String result = String.valueOf(cgi_return_result(context, uriAPI, valueMap, getOk).get("result"));
            if (result != null) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    Log.i(TAG, "success:" + jObject.getString("success"));
                    if(jObject.getString("success").equalsIgnoreCase("true"))
                    {
                        ArrayList<RemoteBackupItem> itemList = new ArrayList<RemoteBackupItem>();
                        JSONArray items = jObject.getJSONArray("data");
                        for (int i = 0; i < items.length(); i++)
                        {
                            try {
                                JSONObject item = (JSONObject) items.opt(i);

                                RemoteBackupItem backup = new RemoteBackupItem();
                                backup.setTaskName(item.getString("task_name"));
                                backup.setLastActDate(item.getString("last_active_date"));
                                backup.setLastActDateSecs(item.getString("last_active_date_in_second"));
                                backup.setNextActDate(item.getString("next_active_date"));
                                backup.setNextActDateSecs(item.getString("next_active_date_in_second"));
                                backup.setStatus(item.getString("status"));
                                backup.setPid(item.getString("pid"));

                                if(item.toString().contains("percent"))
                                {
                                    backup.setPercent(item.getString("percent"));
                                }

                                itemList.add(backup);

                            } catch (Exception e) {
                                Log.e(TAG, (e.getMessage() != null) ? e.getMessage() : e.toString());
                            }
                        }
                        return itemList;
                    }
                    else
                    {
                        this.publishProgress(jObject);
                    }

                } catch (JSONException e) {
                    Log.e(TAG, (e.getMessage() != null) ? e.getMessage() : e.toString());
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(JSONObject... values) {
            tools.showErrorMsgInfo(Define.actErrorType.get_task_list, values[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<RemoteBackupItem> itemList) {
            if(loading != null && loading.isShowing()){
                loading.dismiss();
            }

            if(itemList != null)
            {
                //refresh remote backup list from CGI call
                ((PullToRefreshListView) target_view).onRefreshComplete();

                if(mRemoteBackupAdapter==null)
                {
                    mRemoteBackupAdapter = new RemoteBackupItemAdapter(context,itemList);
                    ((PullToRefreshListView) target_view).setAdapter(mRemoteBackupAdapter);
                }
                else
                    mRemoteBackupAdapter.setItems(itemList);
            }
            else
            {
                errorHandler(null);
            }
        }
    }
    public class SSLSocketFactoryEx extends SSLSocketFactory{

        SSLContext sslContext = SSLContext.getInstance("TLS");

        public SSLSocketFactoryEx(KeyStore truststore)
                throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            TrustManager tm = new VelvezaX509TrustManager(null);

            sslContext.init(null, new TrustManager[] { tm }, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port,
                                   boolean autoClose) throws IOException, UnknownHostException {
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }


}
