/*
 * Shared string keys for intent extras and broadcast actions used by the login screens, plus one
 * result code.
 */
package com.velveza.ui.login;

public class DefineLogin {

	public static String LOGIN_TYPE 	    =  "login_type";
	public static String LOGIN_TYPE_HOST    = "login_type_host";
	public static String LOGIN_TYPE_CLOUD   =  "login_type_cloud";
	public static String EDITMODE 			= "editmode";
	public static String NEW_ACCOUNT		= "new_account";

	//ACTION
	public static String ACTION_SERVER_LIST 	         = "action_server_list";
	public static String ACTION_CONFIRM_DELETE     		 = "action_confirm_delete";
	public static String ACTION_DELETE         			 = "action_delete";
	/**
	 * AccountChooser sends this as the "action" extra of an ACTION_SERVER_LIST broadcast after a
	 * confirmed account delete.
	 */
	public static String ACTION_CONFIRM_DELETE_ACCOUNT 	 = "action_confirm_delete_account";
	
	public static int RESULT_CODE_EDIT_SERVER = 1001;
}
