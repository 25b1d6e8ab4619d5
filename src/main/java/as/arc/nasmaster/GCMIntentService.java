/*
 * Receives Google Cloud Messaging callbacks. Registration and unregistration store a parameter map
 * and the registration ID in ValueMap, then hand the ID to ServerUtilities; errors and
 * deleted-message counts are only logged and shown through CommonUtilities.displayMessage. Each
 * incoming message is shown, appended to the "checkMsg" preference, and turned into a notification
 * only when its HostId matches a stored server's MAC address and the same text is not already in
 * that preference. A Handler clears the preference one minute later. That preference is the state
 * shared between onMessage and the timer.
 */
package as.arc.nasmaster;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import as.arc.aicontrol.GCMActivity;
import as.arc.aicontrol.Global;

import com.velveza.library.gcm.CommonUtilities;
import com.velveza.library.gcm.GCMTools;
import com.velveza.library.gcm.ServerUtilities;
import com.velveza.library.gcm.ValueMap;
import com.velveza.library.login.LoginTool;
import com.velveza.library.login.Server;
import com.velveza.library.login.User;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GCMIntentService extends GCMBaseIntentService {
	
    private static final String TAG = "GCMIntentService";
    /**
     * Created with the service and tied to the Looper of the thread that constructs it; it runs
     * the delayed clear posted by onMessage.
     */
    Handler myHandler = new Handler();
    // Clears the remembered messages so that duplicates are only suppressed for a short time
 	private Runnable runTimerStop = new Runnable() {

		@Override
		public void run() {
				SharedPreferences checkMsg = GCMIntentService.this.getSharedPreferences("checkMsg", Context.MODE_PRIVATE);
				SharedPreferences.Editor preEdt = checkMsg.edit();
				preEdt.putString("message", "");
				preEdt.commit();
				
			// Removes any other queued runs of this clear, so the first one to fire wipes the
			// store and the rest are dropped; e.g. posts at 0 s and 30 s give a single clear at 60
			// s.
			myHandler.removeCallbacks(runTimerStop);
		}
	};
    public GCMIntentService() {
        // Passes the project ID to the base service, which uses it as the sender ID when
        // registering with GCM.
        super(CommonUtilities.PROJECT_ID);
       
    }
    
    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        
        Log.i(TAG, "=== GCM REGISTER ===");
        CommonUtilities.displayMessage(context, "Your device registred with GCM");
       
		String model = Build.MODEL;
		
		/**
		 * Register PUSH
		 */
		Map<String, String> params=new HashMap<String, String>();
		// These values are put into ValueMap before ServerUtilities.register is called.
		params.put("AppId", String.valueOf(GCMTools.APPID));
		params.put("DeviceType", "2");
		params.put("HostId", User.getHostId());
		params.put("DeviceName",model);
		
		ValueMap.setRegMap(params);
		
		ValueMap.addRegIdInMap(ValueMap.type.REG, ValueMap.getRegKeyName(), registrationId);
		
        ServerUtilities.register(context, registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
        CommonUtilities.displayMessage(context, getString(R.string.gcm_unregistered));
        
        Map<String, String> params=new HashMap<String, String>();
		// Unregistration sends only AppId and HostId, with no device type or name.
		params.put("AppId", "10");
		params.put("HostId", User.getHostId());
		
		ValueMap.setUnRegMap(params);
		
		ValueMap.addRegIdInMap(ValueMap.type.UNREG, ValueMap.getUnRegKeyName(), registrationId);
		
        ServerUtilities.unregister(context, registrationId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "Received message");
        
        Log.i(TAG, "receive bundle:"+intent.getExtras());   
           
        // Any exception ends handling and is logged, and the one-minute clear is still scheduled.
        // An example is a null HostId with a non-empty server list.
        try{
        	String hostId = intent.getExtras().getString("HostId");
        	String message = intent.getExtras().getString("price");
        	
	        CommonUtilities.displayMessage(context, message);
	        
	        SharedPreferences checkMsg = context.getSharedPreferences("checkMsg", Context.MODE_PRIVATE);
	        
	        // The stored string is a list of messages, each preceded by "_,_". Starting empty, "A"
	        // is stored as "_,_A" and notifies, because "_,_" does not contain "_,_A_,_". A second
	        // "A" sees old "_,_A"; "_,_A_,_" contains it, so it is suppressed.
	        String oldMessage = checkMsg.getString("message", "");
	        
			SharedPreferences.Editor preEdt = checkMsg.edit();
			// The new message is written before the duplicate check, but the check below uses
			// oldMessage, so a message never matches its own new entry.
			preEdt.putString("message", oldMessage+"_,_"+message);
			preEdt.commit();
	        
	        LoginTool loginTool = new LoginTool(context);
			ArrayList<Server> list = loginTool.readTable();
			
			boolean isFound = false;
			
			// With no stored servers isFound stays false, so no notification is raised, although
			// the message is still displayed and recorded.
			if(list.size() != 0)
			{
				for(int i=0;i<list.size();i++)
				{
					Server server = list.get(i);
					// Matching is case-insensitive against the server's MAC address, and the first
					// match stops the loop.
					if(hostId.equalsIgnoreCase(server.getMacAddr()))
					{
						isFound = true;
						break;
					}
				}
			}
			else
			{
				isFound = false;
			}
			
			// Only a message equal to an earlier stored one is treated as a duplicate.
			if(isFound && !(oldMessage+"_,_").contains("_,_"+message+"_,_"))
			{
				// An empty HostId falls back to the two-argument version, which shows the whole
				// message under the app name with no host extras.
				if(hostId.length() != 0)
					generateNotification(context, message, hostId);
				else
					generateNotification(context, message);
			}
			
			// Every message posts a clear, but the clear cancels any later queued ones, so the
			// store is wiped one minute after the first message since the previous clear.
			myHandler.postDelayed(runTimerStop, 1*60*1000);
        }catch(Exception e){
        	Log.e(TAG, "Failed to handle message", e);
        	myHandler.postDelayed(runTimerStop, 1*60*1000);
        }
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
        String message = getString(R.string.gcm_deleted, total);
        CommonUtilities.displayMessage(context, message);
        Log.i(TAG, "Received messages:" +message);       
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
        CommonUtilities.displayMessage(context, getString(R.string.gcm_error,errorId));
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.i(TAG, "Received recoverable error: " + errorId);
        CommonUtilities.displayMessage(context,
                getString(R.string.gcm_recoverable_error,errorId));
        // Returns the base class's decision on whether to retry after this error.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Issues a notification to inform the user that server has sent a message.
     */
    @SuppressWarnings("deprecation")
	private static void generateNotification(Context context, String message) {
        int icon = R.mipmap.launch;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon, message, when);
        Log.i(TAG, "notify message:" +message);
        String title = context.getString(R.string.app_name);
        Intent notificationIntent = new Intent(context, GCMActivity.class);
        // set intent so it does not start a new activity
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A fixed request code of 0 is used here because this intent carries no extras.
        PendingIntent intent =
                PendingIntent.getActivity(context, 0, notificationIntent, 0);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        if (true) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }


        // The notification ID is the current time in whole seconds, so a second notification
        // posted within the same second replaces the first.
        int rId = (int) (System.currentTimeMillis() /1000);
        
        Notification.Builder mBuilder = new Notification.Builder(context);
        mBuilder.setContentTitle(title).setContentText(message).setSmallIcon(R.mipmap.launch).setContentIntent(intent);
        
        Notification mNotification = mBuilder.build();
         
        notificationManager.notify(rId, mNotification);

    }
    
    @SuppressWarnings("deprecation")
	private static void generateNotification(Context context, String message, String hostId) {
        int icon = R.mipmap.launch;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon, message, when);
        
        String title = "";
        String dataString = "";
        
        // Splits at the first "]". For "[NAS] disk full", indexOf gives 4, so the title is "[NAS]"
        // and the text is "disk full". With no "]", the title is empty and the text drops the
        // first character.
        title = message.substring(0, message.indexOf("]")+1);
        // Math.min keeps the start index within the string. For "[NAS]" alone the start would be
        // 6, is clamped to 5, and the result is "".
        dataString = message.substring(Math.min(message.indexOf("]")+2, message.length()));
        
        Intent notificationIntent = new Intent(context, GCMActivity.class);
        
        notificationIntent.putExtra("HOSTID", hostId);
        
        Global global = (Global) context.getApplicationContext();
        // The "Fatorite" preference is read through Global's tools and passed on unchanged as the
        // JSON extra.
        String json = global.getTools().getSharePreferences("Fatorite");
        
        Log.i(TAG, "json:" +json);
        
        notificationIntent.putExtra("JSON", json);
        
        // set intent so it does not start a new activity
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent =
                PendingIntent.getActivity(context, (int)(System.currentTimeMillis() /1000), notificationIntent, 0);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        if (true) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }


        int rId = (int) (System.currentTimeMillis() /1000);
        
        // Notifications can be switched off per host
        SharedPreferences notifyOnMac = context.getSharedPreferences("notifyonmac", Context.MODE_PRIVATE);
       
        
        // Hosts with no entry read as 0 and are notified. Any nonzero value stored under the host
        // ID suppresses the notification.
        if(notifyOnMac.getInt(hostId, 0) == 0)
        {
        	// The default of -1 only affects the logged value. At this point the stored value is 0
        	// or absent.
        	Log.e(TAG, "notifyOnMac : " + hostId + ", " + notifyOnMac.getInt(hostId, -1));
        	Notification.Builder mBuilder = new Notification.Builder(context);
        	mBuilder.setContentTitle(title).setContentText(dataString).setSmallIcon(R.mipmap.launch).setContentIntent(intent);
        
        	Notification mNotification = mBuilder.build();
        
        	notificationManager.notify(rId, mNotification);
        }

    }
    
	/**
	 * Builds a high-priority notification with the compat builder, grouped under "aimaster". It
	 * uses the same title and text split and the same extras as generateNotification.
	 */
	private static void buildNotification(Context context, String message, String hostId) {
		int icon = R.mipmap.launch;
        long when = System.currentTimeMillis();
    	
    	NotificationManagerCompat notificationManager;
        notificationManager = NotificationManagerCompat.from(context);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        
        String title = "";
        String dataString = "";
        
        title = message.substring(0, message.indexOf("]")+1);
        dataString = message.substring(message.indexOf("]")+2);
        
        Intent notificationIntent = new Intent(context, GCMActivity.class);
        
        notificationIntent.putExtra("HOSTID", hostId);
        
        Global global = (Global) context.getApplicationContext();
        String json = global.getTools().getSharePreferences("Fatorite");
        
        Log.i(TAG, "json:" +json);
        
        notificationIntent.putExtra("JSON", json);
        
        // set intent so it does not start a new activity
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent =
                PendingIntent.getActivity(context, (int)(System.currentTimeMillis() /1000), notificationIntent, 0);

		mBuilder
		        .setSmallIcon(icon)
		        .setContentTitle(title)
		        .setContentText(dataString)
		        .setAutoCancel(false)
		        .setGroup("aimaster")
		        .setWhen(when)
		        .setPriority(NotificationCompat.PRIORITY_HIGH)
		        .setContentIntent(intent)
		        .setStyle(
        				new NotificationCompat.InboxStyle());
        
		Notification mNotification = mBuilder.build();
		
		// It always posts under ID 0, so each call replaces the notification from the previous
		// call.
		notificationManager.notify(0, mNotification);

    }
}
