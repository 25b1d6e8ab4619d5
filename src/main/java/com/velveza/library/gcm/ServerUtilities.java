/*
 * Sends registration, unregistration, clear and message requests to the app server by HTTP POST,
 * and keeps the local registration record and GCMRegistrar's registered-on-server flag in step.
 * register retries with exponential backoff, while unregister and clearRegister try only once.
 * Each request reads its map from ValueMap and its URL from CommonUtilities. All of them go
 * through post, which packs the map into one JSON string sent as a form field named json.
 */
package com.velveza.library.gcm;

import android.content.Context;
import android.util.Log;

import com.velveza.library.login.User;
import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public final class ServerUtilities
{
    private static final int MAX_ATTEMPTS = 5;
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    private static final Random random = new Random();

    /**
     * @param regId The GCM regId to register.
     */
    public static void register(final Context context, final String regId)
    {
        Log.i("AndroidHive GCM", "registering device (regId = " + regId + ")");

        String serverUrl = CommonUtilities.REG_URL;

        // The first wait is 2000 ms plus a random 0–999 ms, and it doubles after each failed
        // attempt. Starting from 2500, the waits are 2500, 5000, 10000 and 20000 ms, and no wait
        // follows the fifth failure.
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);

        for (int i = 1; i <= MAX_ATTEMPTS; i++)
        {
            Log.d("AndroidHive GCM", "Attempt #" + i + " to register");
            try
            {
                // The host's id is saved locally on every attempt, before the post, so it stays
                // stored even if every post fails.
                GCMFuns gcmFuns = new GCMFuns(context);
                gcmFuns.saveGcmData(User.getHostId(), regId);

                post(serverUrl, ValueMap.getRegMap());
                // Reached only when post returns without throwing; post throws on a non-200
                // status.
                GCMRegistrar.setRegisteredOnServer(context, true);

                return;
            }
            catch (Exception e)
            {
                Log.e("AndroidHive GCM", "Failed to register on attempt " + i + ":" + e);
                if (i == MAX_ATTEMPTS)
                {
                    break;
                }
                try
                {
                    Log.d("AndroidHive GCM", "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                }
                catch (InterruptedException e1)
                {
                    Log.d("AndroidHive GCM", "Thread interrupted: abort remaining retries!");
                    // Restores the interrupt flag so the caller can still see it, then returns
                    // without marking the device as registered on the server.
                    Thread.currentThread().interrupt();
                    return;
                }
                backoff *= 2;
            }
        }
    }

    /**
     * Unregister this account/device pair within the server.
     */
    public static void unregister(final Context context, final String regId)
    {
        Log.e("AndroidHive GCM", "unregistering device (regId = " + regId + ")");

        String serverUrl = CommonUtilities.REMOVE_URL;
        try
        {
            // The local record is removed before the post. Any exception, including one for a
            // non-200 reply, is caught here with nothing done, and that also skips clearing
            // GCMRegistrar's registered-on-server flag.
            GCMFuns gcmFuns = new GCMFuns(context);
            gcmFuns.removeGcmData(User.getHostId());

            post(serverUrl, ValueMap.getUnRegMap());
            GCMRegistrar.setRegisteredOnServer(context, false);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Posts the clear map once. A failure is only printed, and GCMRegistrar's flag is not touched
     * either way.
     */
    public static void clearRegister()
    {
        String serverUrl = CommonUtilities.CLEAR_URL;
        try
        {
            post(serverUrl, ValueMap.getClearMap());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new client and connection manager for each call and shuts the manager down in
     * finally, whether the request succeeds or throws. Every failure is logged and rethrown, so
     * the callers decide whether to retry.
     */
    public static void post(String endpoint, Map<String, String> params) throws Exception
    {
        Log.d("AndroidHive GCM", "post endpoint:" + endpoint);

        ClientConnectionManager cm = null;
        try
        {
            // The same 30 seconds applies both to connecting and to waiting for data on the
            // socket.
            int timeout = 30000; /*milliseconds*/
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
            HttpConnectionParams.setSoTimeout(httpParams, timeout);
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", new PlainSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
            DefaultHttpClient HttpClient = new DefaultHttpClient(cm, httpParams);

            HttpPost httpRequest = new HttpPost(endpoint);
            List<NameValuePair> param_post = new ArrayList<NameValuePair>();
            String strKey;
            String strValue;
            String strKeyValue = "";
            // Each pair becomes "key":"value", in the map's iteration order. A null map, key or
            // value throws NullPointerException, which reaches the outer catch.
            for (Map.Entry<String, String> entry : params.entrySet())
            {
                strKey = entry.getKey().toString();
                strValue = entry.getValue().toString();

                Log.i("AndroidHive GCM", "key=" + strKey + ", value=" + strValue);
                strKeyValue += "\"" + strKey + "\":" + "\"" + strValue + "\",";
            }

            // drop the trailing comma
            strKeyValue = strKeyValue.substring(0, strKeyValue.length() - 1);
            // An empty map leaves strKeyValue empty, so the substring above throws before anything
            // is sent.
            Log.d("AndroidHive GCM", "tmpParams:" + strKeyValue);
            // For a map holding DeviceToken=abc and appid=3, the request body is the form field
            // json={"DeviceToken":"abc","appid":"3"}, URL-encoded as UTF-8.
            String strJson = "{" + strKeyValue + "}";
            Log.d("AndroidHive GCM", "json:" + strJson);
            param_post.add(new BasicNameValuePair("json", strJson));
            try
            {
                httpRequest.setEntity(new UrlEncodedFormEntity(param_post, HTTP.UTF_8));
                HttpResponse httpResponse = HttpClient.execute(httpRequest);
                Log.d("AndroidHive GCM", "httpResponse statusCode: " + httpResponse.getStatusLine().getStatusCode());
                // Only a 200 reply has its body read, and only to log it; other statuses throw.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                {
                    String strResult = EntityUtils.toString(httpResponse.getEntity());
                    Log.d("AndroidHive GCM", "strResult:" + strResult);

                }
                else
                {
                    throw new IOException("Unexpected status: " + httpResponse.getStatusLine().getStatusCode());
                }
            }
            catch (ClientProtocolException e)
            {
                Log.d("AndroidHive GCM", "Exception:" + e.getMessage());
                e.printStackTrace();
                throw e;
            }
            catch (IOException e)
            {
                Log.d("AndroidHive GCM", "Exception:" + e.getMessage());
                e.printStackTrace();
                throw e;
            }
            catch (Exception e)
            {
                Log.d("AndroidHive GCM", "Exception:" + e.getMessage());
                e.printStackTrace();
                throw e;
            }

        }
        catch (Exception e)
        {
            // The inner handlers already log and rethrow, so a failure from the request itself is
            // logged twice before it reaches the caller.
            Log.d("AndroidHive GCM", "Exception:" + e.getMessage());
            e.printStackTrace();
            throw e;
        }
        finally
        {
            if (cm != null)
            {
                cm.shutdown();
            }
        }
    }
}
