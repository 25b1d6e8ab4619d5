package as.arc.aicontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import as.arc.aicontrol.initial.InitialStart;

import com.velveza.ui.TypeApp;
import com.velveza.ui.login.ServerList;

/**
 * The launcher: opens the server list as a cold start from the app icon, then closes.
 */
public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent();
        intent.setClass(this, ServerList.class);
        intent.putExtra("from_launcher", true);
        intent.putExtra("gcm", false);
        intent.putExtra("type_app", TypeApp.APP_AIMASTER);
        intent.putExtra("class", "as.arc.aicontrol.MainActivity");
        intent.putExtra("mInitialTargetClass", InitialStart.class);
        startActivity(intent);
        finish();
    }
}
