/*
 * Application subclass holding process-wide state that activities reach through
 * getApplicationContext. It keeps helper objects (Tools, UITool, AsyncImageFileLoader), the
 * selected server and server lists, login flags, and scratch objects for handing access-control
 * items from one screen to the next. onCreate turns on the passcode lock for API 11 and above with
 * two activities exempt, builds the helpers and starts the shared ImageLoader. registerGCM and
 * unRegisterGCM attach and detach a receiver that turns DISPLAY_MESSAGE_ACTION broadcasts into
 * user notifications through tools. getTmpPrivilegeCheckItemListInfo turns the privilege check
 * list into a JSON-style object string.
 */
package as.arc.aicontrol;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import as.arc.aicontrol.adapter.FunItemAdapter;
import as.arc.aicontrol.com.Favorite;
import as.arc.aicontrol.item.access.GroupAccessItem;
import as.arc.aicontrol.item.access.GroupItem;
import as.arc.aicontrol.item.access.GroupObject;
import as.arc.aicontrol.item.access.PrivilegeAppItem;
import as.arc.aicontrol.item.access.PrivilegeCheckItem;
import as.arc.aicontrol.item.access.PrivilegeUserItem;
import as.arc.aicontrol.item.access.ShareRightItem;
import as.arc.aicontrol.item.access.UserItem;
import as.arc.aicontrol.item.access.UserObject;
import as.arc.aicontrol.item.notify.NotifyItem;
import as.arc.aicontrol.item.online.OnlineUser;
import as.arc.aicontrol.utils.AsyncImageFileLoader;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.Tools;
import as.arc.aicontrol.utils.UITool;
import as.arc.nasmaster.R;

import com.velveza.library.gcm.CommonUtilities;
import com.velveza.library.login.Server;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;

import org.wordpress.passcodelock.AppLockManager;

public class Global extends Application {
    private static final String TAG = Global.class.getSimpleName();
    /**
     * Created in onCreate and replaced again by GCMActivity.init; the receiver below uses
     * whichever instance is current.
     */
    Tools tools;
    AsyncImageFileLoader asyncImageFileLoader;
    UITool uiTool;
    
    public int otb_Setting_backUpRadio;
    public int otb_Setting_transRadio;
    public Boolean otb_Setting_firstShow;
    
    public String macAddr;
    public String ip;
    public String blockIp;
    public String currentServer;

    /**
     * Assigned by GCMActivity when an incoming host identifier matches a stored server.
     */
    public Server selServer;
    public Favorite favorite = new Favorite();
    public ArrayList<Server> serverList = new ArrayList<Server>();
    public ArrayList<Server> loginList = new ArrayList<Server>();
    public Define.favoriteShowType favoriteType = Define.favoriteShowType.SHOW;
    public FunItemAdapter appAdapter;
    public String mAppSearchType = "list-installed";
    
    public ArrayList<NotifyItem> notifyList = new ArrayList<NotifyItem>();
    
    public int [] folderData;
    public String modelVersion = "";
    
    private GroupItem groupItem;
    private ShareRightItem tempRight;
    private UserObject tmpUser;
    private GroupObject tmpGroup;
    private UserItem userItem;
    private PrivilegeAppItem tempPriApp;
    private PrivilegeUserItem tempPriUser;
    //For privilege check item
    private ArrayList<PrivilegeCheckItem> tmpPrivilegeCheckItemList = new ArrayList<PrivilegeCheckItem>();
    public int notifyCount = 0;
    public boolean isLogin = false;

    Runnable runContinueLoginTask;
    
    public OnlineUser tmpOnlineUser;
    
    @Override
    public void onCreate() {
        super.onCreate();

        // AppLockManager is only used from API level 11, so older devices run without the passcode
        // lock.
        if(Build.VERSION.SDK_INT >= 11){
            AppLockManager.getInstance().enableDefaultAppLockIfAvailable(this);
            // These activity names are exempt from the lock, so the welcome screen and the
            // notification entry screen open without asking for the passcode.
            String[] disableLockOnActs = {"WelcomeActivity","GCMActivity"};
            AppLockManager.getInstance().getCurrentAppLock().setDisabledActivities(disableLockOnActs);
        }
        setTools(new Tools(this));
        setUITool(new UITool(this));
        setAsyncImageFileLoader(new AsyncImageFileLoader(this));
        // Sets up the ImageLoader singleton that getImageLoader returns; the configuration is also
        // kept in the static config field.
        initImageLoader(getApplicationContext());

    }
    
    public static ImageLoaderConfiguration config;
    public static void initImageLoader(Context context) {  
        config = ImageLoaderConfiguration.createDefault(context);
        ImageLoader.getInstance().init(config);
    }
    
    public ImageLoader getImageLoader(){
        return ImageLoader.getInstance();
    }
    
    /**
     * Package-private; GCMActivity sets it to true right before it opens ServerList.
     */
    boolean fromGCM = false;
    /**
     * Built during Application construction, so it is bound to the main thread's looper.
     */
    private Handler handler = new Handler();
    public void registerGCM(){
        Tools.registerLocalReceiver(this, mHandleMessageReceiver, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));
    }
    
    public void unRegisterGCM(){
        try
        {
        // Context.unregisterReceiver throws IllegalArgumentException when the receiver is not
        // registered; the catch logs that case instead of crashing.
        unregisterReceiver(mHandleMessageReceiver);
        }catch(Exception e){
            Log.e(TAG, e.getMessage());
        }
    }
    
    private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Reads the "message" extra and shows it as a notification with the notify
                    // icon through the shared Tools.
                    String newMessage = intent.getExtras().getString("message");
                    Log.d(TAG, "broadcast, receive:"+newMessage);
                    tools.notifyUser(newMessage, R.drawable.icon_notify, true);
                }
    };
    
    private void enableHttpResponseCache() {
        long httpCacheSize = 10 * 1024 * 1024; // 10 MiB
        try {
          File httpCacheDir = new File(getCacheDir(), "http");
          // Reflection looks up HttpResponseCache at run time and installs a cache under the app
          // cache directory's "http" folder; where the class or method is missing, the exception
          // is caught and logged.
          Class.forName("android.net.http.HttpResponseCache")
              .getMethod("install", File.class, long.class)
              .invoke(null, httpCacheDir, httpCacheSize);
        } catch (Exception httpResponseCacheNotAvailable) {
            Log.e("===>",httpResponseCacheNotAvailable.getMessage(),httpResponseCacheNotAvailable);
        }
      }
    
    
    public Tools getTools() {
        return tools;
    }

    public void setTools(Tools tools) {
        this.tools = tools;
    }

    public UITool getUITool() {
        return uiTool;
    }

    public void setUITool(UITool uiTool) {
        this.uiTool = uiTool;
    }

    public void init(){
    }

    public String selDirPath = "";
    public String setFolderPath = "";
    public Define.transMode selTransMode = null; 
    public Define.backupMode selBackupMode = null;
    public String selBackupFolder = "";
    public String selBackupTimeFormat = "";
    
    public ArrayList<GroupAccessItem> groupAccList = new ArrayList<GroupAccessItem>();

    public UserObject getTmpUser() {
        return tmpUser;
    }

    public void setTmpUser(UserObject tmpUser) {
        this.tmpUser = tmpUser;
    }

    public ShareRightItem getTempRight() {
        return tempRight;
    }

    public void setTempRight(ShareRightItem tempRight) {
        this.tempRight = tempRight;
    }

    public UserItem getUserItem() {
        return userItem;
    }

    public void setUserItem(UserItem userItem) {
        this.userItem = userItem;
    }
    
    public GroupObject getTmpGroup() {
        return tmpGroup;
    }

    public void setTmpGroup(GroupObject tmpGroup) {
        this.tmpGroup = tmpGroup;
    }

    public GroupItem getGroupItem() {
        return groupItem;
    }

    public void setGroupItem(GroupItem groupItem) {
        this.groupItem = groupItem;
    }

    public PrivilegeAppItem getTempPriApp() {
        return tempPriApp;
    }

    public void setTempPriApp(PrivilegeAppItem tempPriApp) {
        this.tempPriApp = tempPriApp;
    }

    public PrivilegeUserItem getTempPriUser() {
        return tempPriUser;
    }

    public void setTempPriUser(PrivilegeUserItem tempPriUser) {
        this.tempPriUser = tempPriUser;
    }

    public ArrayList<String> exitsNameList = new ArrayList<String>();
    public ArrayList<String> exitsGroupNameList = new ArrayList<String>();

    public ArrayList<PrivilegeCheckItem> getTmpPrivilegeCheckItemList() {
        return tmpPrivilegeCheckItemList;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show up
     * here; each entry's name and selection are logged.
     */
    public void setTmpPrivilegeCheckItemList(
            ArrayList<PrivilegeCheckItem> tmpPrivilegeCheckItemList) {
        Log.i(TAG, "setTmpPrivilegeCheckItemList");
        this.tmpPrivilegeCheckItemList = tmpPrivilegeCheckItemList;
        for(int i =0; i< this.tmpPrivilegeCheckItemList .size();i++){
            PrivilegeCheckItem tmp = this.tmpPrivilegeCheckItemList.get(i);
            Log.i(TAG, "name:"+tmp.getName());
            Log.i(TAG, "check:"+tmp.isSelected());
        }
    }

    /**
     * Builds an object string from the check list. For USER, keys come from getApp and membership
     * is tested against tempPriUser.getAppGrant(); otherwise keys come from getName and membership
     * is tested against tempPriApp.getUserGrant(). Whichever of the two matches the type must be
     * set. A granted entry is written whatever its state; one that is not granted is written only
     * when selected. Example: granted "x" unselected and ungranted "y" selected give
     * {"x":false,"y":true}, while an ungranted unselected entry is dropped.
     */
    public String getTmpPrivilegeCheckItemListInfo(Define.privilegeFrom type){
        //"{"name":false,"name2":false}"
        String info= "";
        String result = "";
        for(int i =0; i< this.tmpPrivilegeCheckItemList .size();i++){
            PrivilegeCheckItem tmp = this.tmpPrivilegeCheckItemList.get(i);
            if(type==Define.privilegeFrom.USER){
                Log.i(TAG, "type user");
                Log.i(TAG, "appGrant:"+tempPriUser.getAppGrant());
                if(tempPriUser.getAppGrant().indexOf(tmp .getName())!=-1){
                    info += "\""+tmp.getApp()+"\":"+tmp.isSelected()+",";
                }else{
                    if(tmp.isSelected()){
                        info += "\""+tmp.getApp()+"\":"+tmp.isSelected()+",";   
                    }
                }
            }else{
                Log.i(TAG, "type app");
                if(tempPriApp.getUserGrant().indexOf(tmp.getName())!=-1){
                    info += "\""+tmp.getName()+"\":"+tmp.isSelected()+",";
                }else{
                    if(tmp.isSelected()){
                        info += "\""+tmp.getName()+"\":"+tmp.isSelected()+",";
                    }
                }
            }
            
        }
        Log.i(TAG, "info:"+info);
        // Removes the trailing comma and wraps the pairs in braces; when no entry qualified, the
        // method returns an empty string instead of "{}".
        if(info.length()!=0){
            info = info.substring(0, info.length()-1);
            result = "{"+info+"}";
        }
        Log.i(TAG, "info:"+info);
        return result;
        
    }
    
    public boolean auto = false;
    public boolean back_to_original = false;
    /**
     * Reads the same public isLogin field that callers may also set directly.
     */
    public boolean isLogin(){
        return isLogin;
    }
    
    public void setLogin(boolean login){
        isLogin = login;
    }
    
    
    public void setCurrentServer(String server)
    {
        currentServer = server;
    }


    /**
     * Returns the loader created in onCreate.
     */
    public AsyncImageFileLoader getAsyncImageFileLoader(){
        return asyncImageFileLoader;
    }
    public void setAsyncImageFileLoader(AsyncImageFileLoader asyncImageFileLoader){
        this.asyncImageFileLoader = asyncImageFileLoader;
        
    }
    
    public String networkStatus;
   
}
