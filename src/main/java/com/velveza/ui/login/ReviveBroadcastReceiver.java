/*
 * Marks the login tool to revive the session on each broadcast, then re-runs a general login
 * without a dialog for the server last stored in ParamHolder.selServer. That field must already be
 * set in the same process. The app name is picked from the package name as in AccountChooser.
 */
package com.velveza.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velveza.library.login.Define;
import com.velveza.library.login.LoginTool;

public class ReviveBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LoginTool mLoginTool = new LoginTool(context);
		mLoginTool.setReviveSession(true);
		// Packages not matched below keep the empty app name, as the first package does.
		String appName = "";
		if(context.getPackageName().equalsIgnoreCase("as.arc.nasmaster"))
			appName = "";
		if(context.getPackageName().equalsIgnoreCase("aiphoto.init"))
			appName = "photo-gallery";
		if(context.getPackageName().equalsIgnoreCase("com.velveza.aidownload"))
			appName = "download-center";
		if(context.getPackageName().equalsIgnoreCase("aimusics.main"))
			appName = "SoundsGood";
		mLoginTool.runLoginTaskWithoutDialog(context, Define.loginAct.GENERAL, ParamHolder.selServer, false, null, appName, "0");
	}
}
