/*
 * Started service that sets up push registration each time it is started, and it cannot be bound.
 * It picks an app id from the package name, which the Intent's GCM_APPID extra can override, and
 * builds a GCMTools with the shared static workTask. When checkEnable passes, it registers with a
 * parameter map of app id, device type, host id and device model. In both cases it then broadcasts
 * GCM_REGISTERED, and it returns START_NOT_STICKY so the system does not restart it after a kill.
 */
package com.velveza.library.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.velveza.library.login.User;

import java.util.HashMap;
import java.util.Map;

public class GCMRegisterService extends Service {

    public static final String ACTION = "com.velveza.library.gcm.GCMRegisterService";

    public static AbstractAsyncTask<Void, Void, Void> workTask;

    private static final int APPID_AIDOWNLOAD = 3;
    private static final int APPID_AIMASTER = 10;

    private GCMTools gcmTools;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every package other than the aidownload one ends up with APPID_AIMASTER; the nasmaster
        // branch sets the same value as the default.
        int appId = APPID_AIMASTER;
        if (getPackageName().equalsIgnoreCase("com.velveza.aidownload")) {
            appId = APPID_AIDOWNLOAD;
        } else if (getPackageName().equalsIgnoreCase("as.arc.nasmaster")) {
            appId = APPID_AIMASTER;
        }
        gcmTools = new GCMTools(this, workTask, intent.getIntExtra(GCMTools.GCM_APPID, appId),
                2, CommonUtilities.PROJECT_ID);
        boolean isEnable = gcmTools.checkEnable();
        if (isEnable) {
            String model = Build.MODEL;
            Map<String, String> params = new HashMap<>();
            // The app id sent here is read from GCMTools.APPID, not from the local appId.
            params.put("AppId", String.valueOf(GCMTools.APPID));
            params.put("DeviceType", String.valueOf(GCMTools.DEVICE_TYPE));
            params.put("HostId", User.getHostId());
            params.put("DeviceName", model);
            gcmTools.setRegMap(params);
            gcmTools.onRegister();
        }
        // Sent whether or not registration was attempted, so listeners for GCM_FILTER hear back in
        // both cases.
        Intent gcm_intent = new Intent(GCMTools.GCM_FILTER);
        gcm_intent.putExtra(GCMTools.GCM_ACTION, GCMTools.GCM_REGISTERED);
        sendBroadcast(gcm_intent);
        return START_NOT_STICKY;
    }
}
