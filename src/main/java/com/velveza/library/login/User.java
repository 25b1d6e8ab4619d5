package com.velveza.library.login;

/**
 * The signed-in session, process-wide: LoginTool fills it on each successful sign-in and
 * doLogout clears the sid.
 */
public class User {
	public static String sid;
	/** The address the session was opened on (host name or IP, without the port). */
	public static String host;
	public static String account;
	/** As typed by the user (not encoded). */
	public static String password;
	/** The NAS's host id, its MAC address: the key of its rows in the server list. */
	public static String hostId;
	public static String model;
	static String serverName;

	public static String getHostId() {
		return hostId;
	}

	public static String getServerName() {
		return serverName;
	}
}
