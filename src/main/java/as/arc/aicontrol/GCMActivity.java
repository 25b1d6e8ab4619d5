/*
 * Takes a host identifier from the launching intent, finds the stored server whose MAC address
 * matches it, and hands control to ServerList. onCreate must run init, getDatas and
 * findLoginServer in that order: the lookup needs loginTool from init and hostId from getDatas. On
 * a match, the server is published through Global.selServer and ParamHolder, and ServerList opens
 * after a two-second delay with Global.fromGCM set. With no match, ServerList opens at once in a
 * cleared task. The delayed launch sits on handler, which onDestroy empties.
 */
package as.arc.aicontrol;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import as.arc.aicontrol.initial.InitialStart;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import com.velveza.library.login.LoginTool;
import com.velveza.library.login.Server;
import com.velveza.ui.TypeApp;
import com.velveza.ui.login.ParamHolder;
import com.velveza.ui.login.ServerList;

import java.util.ArrayList;

public class GCMActivity extends Activity {
    private static final String TAG = GCMActivity.class.getSimpleName();

    Global global;

    Tools tools;

    LoginTool loginTool;
    /**
     * Starts as an empty string so that the comparisons in findLoginServer have a non-null value
     * when the intent has no extras.
     */
    String hostId="";
    String json="";
    Server targetServer;
    ProgressDialog loading;
    boolean isFindServer;
    Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gcm);

        init();
        getDatas();
        findLoginServer();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Dropping the pending callbacks cancels a two-second launch that has not run yet, so a
        // destroyed activity does not later start ServerList and call finish.
        clearAllTask();
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        super.onDestroy();
    }

    private void clearAllTask() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    
    private void init(){
        global = ((Global) getApplicationContext());
        // Each creation of this activity installs a fresh Tools in Global, replacing the one
        // Global.onCreate created.
        global.setTools(new Tools(global));
        tools = global.getTools();
        loginTool = new LoginTool(GCMActivity.this);
    }
    
    private void getDatas(){
        Bundle bundle = this.getIntent().getExtras();
        if(bundle!=null){
            // This value is matched against each stored server's MAC address, ignoring case.
            hostId = bundle.getString("HOSTID");
        }
    }
    
    private void findLoginServer(){
      //找出登入的伺服器
        ArrayList<Server> servers = loginTool.readTable();
        // An empty server table, or one without this host, restarts at ServerList in a new task.
        // CLEAR_TASK leaves nothing behind it on the back stack.
        boolean isSaved = false;
        // The OR keeps isSaved true once any entry matches; an empty table leaves it false and
        // takes the first branch.
        for (Server server : servers)
            isSaved |= hostId.equalsIgnoreCase(server.getMacAddr());
        if(!isSaved)
        {
            Intent intent = new Intent();
            intent.setClass(GCMActivity.this, ServerList.class);
            intent.putExtra("from_launcher", false);
            intent.putExtra("type_app", TypeApp.APP_AIMASTER);
            intent.putExtra("class", "as.arc.aicontrol.MainActivity");
            intent.putExtra("mInitialTargetClass", InitialStart.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }else{
            // Each matching entry overwrites targetServer and posts its own delayed launch; every
            // runnable reads targetServer when it runs, so all of them see the last match.
            for(int i = 0; i < servers.size();i++){
                if(hostId.equalsIgnoreCase(servers.get(i).getMacAddr())){
                    
                    setServer(servers.get(i));
                    global.selServer = getServer();
                    if (handler == null) {
                        handler = new Handler();
                    }
                    // ParamHolder gets the same server that Global.selServer holds, so code
                    // outside this app's Global can reach it.
                    ParamHolder.setServer(global.selServer);
                    handler.postDelayed(new Runnable(){

                        @Override
                        public void run() {
                            // Set only now, just before ServerList starts, so the flag in Global
                            // marks entry through this path.
                            global.fromGCM = true;
                            Intent intent = new Intent();
                            intent.setClass(GCMActivity.this,ServerList.class);
                            intent.putExtra("class", "as.arc.aicontrol.MainActivity");
                            // This extra comes from getMac, a different accessor from the
                            // getMacAddr used for matching.
                            intent.putExtra("mac", targetServer.getMac());
                            intent.putExtra("gcm", true);
                            intent.putExtra("from_launcher", false);
                            intent.putExtra("mInitialTargetClass", InitialStart.class);
                            // No task flags are set here, unlike the no-match branch, so
                            // ServerList joins the current task and this activity removes itself.
                            startActivity(intent);
                            finish();
                        }
                       }, 2000);
                    
                }
            }
        }
    }
    
    private void setServer(Server server){
        targetServer = server;
    }
    
    private Server getServer(){
        return targetServer;
    }

}
