/*
 * Wraps the GCM push workflow: it checks that the device can use Google push, then registers,
 * unregisters, clears or sends through the app server on background tasks. The constructor stores
 * the app id, device type and project id in static fields and sets all three ValueMap key names to
 * "DeviceToken". Callers then fill the request maps through the set…Map methods before calling
 * onRegister, onSendMessage, onRemove or onClear. Each action builds an AbstractAsyncTask that
 * writes the stored registration id into ValueMap and calls ServerUtilities, and keeps that task
 * in workTask until it finishes.
 */
package com.velveza.library.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.velveza.library.login.User;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GCMTools
{
    private final String TAG = "GCMTools";

    public static String GCM_FILTER = "gcm_filter";
    public static String GCM_ACTION = "gcm_action";
    public static String GCM_REGISTERED = "gcm_register";
    public static String GCM_PROJECTID = "gcm_projectid";
    public static String GCM_APPID = "gcm_appid";

    public static int DEVICE_TYPE = 2;

    private boolean enable = false;

    private Context activity;

    private GCMFuns gcmFuns;

    public static GCMTools gcmTools;

    public static int APPID;

    ArrayList<GCMData> gcmList = new ArrayList<GCMData>();

    AbstractAsyncTask<Void, Void, Void> workTask;



    /**
     * Returns the one shared instance. The arguments are used only on the first call, while
     * gcmTools is null, and are ignored after that.
     */
    public static GCMTools getInstance(Context act, AbstractAsyncTask<Void, Void, Void> workTask, int appid, int device_type, String PROJECT_ID)
    {
        if(gcmTools == null)
            gcmTools = new GCMTools(act, workTask, appid, device_type, PROJECT_ID);
        return gcmTools;
    }

    /**
     * The constructor is public, so extra instances can be built. Each construction overwrites the
     * static APPID, DEVICE_TYPE and project id, and resets every key name to "DeviceToken",
     * replacing any values set earlier through the setters.
     */
    public GCMTools(Context act, AbstractAsyncTask<Void, Void, Void> workTask, int appid,  int device_type ,String PROJECT_ID)
    {
        this.activity = act;
        this.APPID = appid;
        this.DEVICE_TYPE = device_type;
        this.workTask = workTask;
        this.gcmFuns = new GCMFuns(activity);
        this.setProjectId(PROJECT_ID);
        this.setRegKeyName("DeviceToken");
        this.setUnRegKeyName("DeviceToken");
        this.setClearKeyName("DeviceToken");
    }

    /**
     * The id goes into a static field of CommonUtilities, so every instance shares it, and
     * onRegister passes it to GCMRegistrar.register.
     */
    public void setProjectId(String project_id){
        CommonUtilities.PROJECT_ID = project_id;
    }

    /**
     * Scans every installed package for the Google services framework name, logging each one, and
     * stops at the first match. An empty package list gives false.
     */
    public boolean doesContainGsfPackage(Context context) {
        boolean flag = false;
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> list = pm.getInstalledPackages(0);

        for (PackageInfo pi : list) {
            Log.d(TAG, "doesContainGsfPackage packageName: " + pi.packageName);
            if(pi.packageName.equals("com.google.android.gsf")){
                flag = true;
                break;
            }
        }

        return flag;

    }

    /**
     * Sets and returns enable. It is true only when some activity answers a market search link and
     * the Google services framework package is also installed. The package scan runs only after
     * the market test passes, and the loop only logs the packages that matched.
     */
    public boolean checkEnable()
    {
        //check Google Market version
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://search?q=foo"));
        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> list =  pm.queryIntentActivities(intent, 0);
        Log.d(TAG, "list size:" + list.size());
        for (int i=0; i<list.size(); i++)
        {
            ResolveInfo infoItem =  list.get(i);
            String packageName = infoItem.activityInfo.packageName;
            Log.d(TAG, "packageName: " + packageName);
        }
        if(list.size() != 0)
        {
            enable = true;
        }
        else
            enable = false;

        if(enable == true)
            enable = doesContainGsfPackage(activity);

        return enable;
    }

    public void setRegMap(Map<String, String> map)
    {
        ValueMap.setRegMap(map);
    }

    public void setRegKeyName(String name)
    {
        ValueMap.setRegKeyName(name);
    }

    public void onRegister()
    {
        Log.i(TAG, "========================= GCM onRegister ===========================");

        checkEnable();

        if(enable == true)
        {
            GCMRegistrar.checkDevice(activity);
            GCMRegistrar.checkManifest(activity);
            final Context context = activity;
            final String hostId = User.getHostId();
            final String regId = gcmFuns.getRegId(hostId);
            Log.d(TAG, "onRegister regId:" + regId);
            Log.d(TAG, "onRegister hostId:" + hostId);
            // An empty stored id means this host has no registration yet. GCMRegistrar.register
            // then asks Google for one asynchronously, and nothing is posted to the server on this
            // path.
            if (regId.equals(""))
            {
                GCMRegistrar.register(activity, CommonUtilities.PROJECT_ID);
            }
            else
            {
                // With a stored id, the id is first written into the registration map under the
                // reg key name, because ServerUtilities.register posts exactly that map.
                workTask = new AbstractAsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params)
                    {
                        ValueMap.addRegIdInMap(ValueMap.type.REG, ValueMap.getRegKeyName(), regId);
                        ServerUtilities.register(context, regId);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // Releases the finished task. The field holds only the most recently
                        // started task, so an older task that finishes after a newer one has
                        // started clears the newer reference.
                        workTask = null;
                    }

                };

                workTask.executeOnExecutor(AbstractAsyncTask.getFIFO_Executor());
            }
        }
    }

    public void setSendMap(Map<String,String> map)
    {
        ValueMap.setSendMap(map);
    }

    /**
     * Posts the send map as it stands. Unlike the other actions it adds no registration id, so the
     * caller must fill the map beforehand. Any exception from the post is printed and dropped.
     */
    public void onSendMessage()
    {
        Log.i(TAG, "onSendMessage");
        checkEnable();

        if(enable == true)
        {
            workTask = new AbstractAsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {

                    try
                    {
                        ServerUtilities.post(CommonUtilities.SEND_MESSAGE_URL, ValueMap.getSendMap());
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    workTask = null;
                }
            };
            workTask.executeOnExecutor(AbstractAsyncTask.getFIFO_Executor());
        }
    }

    public void setUnRegMap(Map<String, String> map)
    {
        ValueMap.setUnRegMap(map);
    }

    public void setUnRegKeyName(String name)
    {
        ValueMap.setUnRegKeyName(name);
    }

    public void setClearMap(Map<String, String> map)
    {
        ValueMap.setClearMap(map);
    }

    public void setClearKeyName(String name)
    {
        ValueMap.setClearKeyName(name);
    }

    public void onRemove()
    {
        Log.i(TAG, "====================== GCM onRemove =============================");

        checkEnable();
        Log.i(TAG, "enable:" + enable);
        if(enable == true)
        {
            final Context context = activity;
            final String hostId = User.getHostId();
            // The id is read on the calling thread before the task starts. addRegIdInMap falls
            // through from UNREG, so the id lands in both the unregister and clear maps under the
            // unregister key name.
            final String regId = gcmFuns.getRegId(hostId);
            workTask = new AbstractAsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {

                    ValueMap.addRegIdInMap(ValueMap.type.UNREG, ValueMap.getUnRegKeyName(), regId);
                    ServerUtilities.unregister(context, regId);

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    workTask = null;
                }
            };
            workTask.executeOnExecutor(AbstractAsyncTask.getFIFO_Executor());
        }
    }

    /**
     * Unlike the other actions, this one runs without calling checkEnable.
     */
    public void onClear()
    {
        Log.i(TAG, "====================== GCM onClear =============================");

        final Context context = activity;
        final String hostId = User.getHostId();
        final String regId = gcmFuns.getRegId(hostId);
        workTask = new AbstractAsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                // Passing UNREG with the clear key name puts the id into both the unregister and
                // clear maps under that name. With the constructor's settings, both key names are
                // "DeviceToken".
                ValueMap.addRegIdInMap(ValueMap.type.UNREG, ValueMap.getClearKeyName(), regId);
                ServerUtilities.clearRegister();

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                workTask = null;
            }
        };
        workTask.executeOnExecutor(AbstractAsyncTask.getFIFO_Executor());
    }


}
