/*
 * Process-wide static slots that pass the selected server and the activity to open after login
 * between the login screens and the revive receiver. Values stay until overwritten and are shared
 * by every caller in the process.
 */
package com.velveza.ui.login;

import com.velveza.library.login.Server;

public class ParamHolder {
	public static Server selServer;
	public static Server mAiFotoSelServer;
	public static Class mTargetClass;
	
	public static void setServer(Server server){
		ParamHolder.selServer = server;
	}
	
	public static void setAiFotoServer(Server server){
		ParamHolder.mAiFotoSelServer = server;
	}
	
	public static void setTargetClass(Class mClass){
		ParamHolder.mTargetClass = mClass;
	}
}
