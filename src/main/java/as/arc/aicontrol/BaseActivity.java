package as.arc.aicontrol;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import as.arc.aicontrol.initial.InitialConfig;

import com.velveza.library.PermissionHelper;
import com.velveza.library.login.LoginTool;

import helpers.CGI_Controler;

/**
 * Base of the app's screens: the action bar (with Up shown, which a screen may turn off) and the
 * saved servers. Constructible with no arguments, so Helper_CGI's tasks can be used from a
 * fragment through new Helper_CGI().
 */
public class BaseActivity extends PermissionHelper {
	protected ActionBar actionBar;
	protected LoginTool loginTool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginTool = new LoginTool(this);
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	/**
	 * Asks the NAS in setup (InitialConfig's address) for its disks once more; the answer comes
	 * as a "get_disks" broadcast with action "polling_disks".
	 */
	public void pollingDiskList(CGI_Controler cgi_ctrl) {
		cgi_ctrl.pollingDiskList(this, "http://" + InitialConfig.ip + ":" + InitialConfig.port);
	}
}
