/*
 * A stand-in for the GCM client library's GCMRegistrar (the library is not served by Maven
 * Central), written from this app's calls. register() asks the push service stand-in at
 * SERVICE_URL for a registration id and hands the answer to the app's GCMIntentService as a
 * REGISTRATION intent; GCMBaseIntentService stores the id in SharedPreferences.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class GCMRegistrar {

    /** The push service's registration address: a setting, e.g. http://127.0.0.1:PORT/gcm/register. */
    public static String SERVICE_URL = "http://127.0.0.1:8000/gcm/register";

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";
    static final String EXTRA_ATTEMPT = "attempt";
    static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /** Throws when the device has no Google services framework to receive pushes. */
    public static void checkDevice(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gsf", 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new UnsupportedOperationException("Device does not have package com.google.android.gsf");
        }
    }

    /** Throws when the manifest lacks the C2D_MESSAGE permission or a receiver for pushes. */
    public static void checkManifest(Context context) {
        String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
        try {
            context.getPackageManager().getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
        Intent receive = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName());
        if (context.getPackageManager().queryBroadcastReceivers(receive, 0).isEmpty()) {
            throw new IllegalStateException("No receiver for action " + ACTION_RECEIVE);
        }
    }

    public static void register(Context context, String... senderIds) {
        request(context.getApplicationContext(), 1, senderIds);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
    }

    /** Asks the service for an id in the background; the answer goes to the app's service. */
    static void request(final Context context, final int attempt, final String... senderIds) {
        new Thread(() -> {
            Intent intent = new Intent(ACTION_REGISTRATION);
            intent.putExtra(EXTRA_ATTEMPT, attempt);
            try {
                JSONObject reply = new JSONObject(post(SERVICE_URL, "app=" + encode(context.getPackageName())
                        + "&sender=" + encode(String.join(",", senderIds))));
                if (reply.has(EXTRA_REGISTRATION_ID)) {
                    intent.putExtra(EXTRA_REGISTRATION_ID, reply.getString(EXTRA_REGISTRATION_ID));
                } else {
                    intent.putExtra(EXTRA_ERROR, reply.optString(EXTRA_ERROR, ERROR_SERVICE_NOT_AVAILABLE));
                }
            } catch (Exception e) {
                intent.putExtra(EXTRA_ERROR, ERROR_SERVICE_NOT_AVAILABLE);
            }
            new Handler(Looper.getMainLooper()).post(() -> deliver(context, intent));
        }).start();
    }

    /** Hands a GCM intent to the app's service, named <package>.GCMIntentService. */
    static void deliver(Context context, Intent intent) {
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        context.startService(intent);
    }

    static String getRegistrationId(Context context) {
        return prefs(context).getString(PROPERTY_REG_ID, "");
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String encode(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static String post(String url, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
