/*
 * Keeps the upload server's addresses, port, name, description, version and session cookies in
 * static fields, so every caller in the process reads and writes one shared copy through the
 * paired setters and getters. Nothing here synchronizes access or checks values, so each getter
 * returns whatever the last setter stored, or null before any set.
 */
package com.velveza.library.login.upload;

import org.apache.http.cookie.Cookie;

public class UploadWebServer {
	private static String ipUrl;
	private static String ipUploadUrl;
	public static Cookie cookie = null;
	public static Cookie upload_cookie = null;
	public static String php_ssid;
	public static String version;
	public static String ipPort;
	public static String wanIp;
	public static String serverName;
	public static String description;

	public static void setPhpSSID(String value) {
		php_ssid = value;
	}

	public static String getPhpSSID() {
		return php_ssid;
	}

	public static Cookie getCookie() {
		return cookie;
	}

	public static String getVersion() {
		return version.replace(".", "").substring(0, 3);
	}

	public static void setVersion(String value) {
		version = value;
	}

	public static void setCookie(Cookie value) {
		cookie = value;
	}

	public static void setUploadCookie(Cookie value) {
		upload_cookie = value;
	}
	public static String getUploadIpUrl() {
		return ipUploadUrl;
	}

	public static String getIpUrl() {
		return ipUrl;
	}

	public static void setUploadIpUrl(String value) {
		ipUploadUrl = value;
	}

	public static void setIpUrl(String value) {
		ipUrl = value;
	}

	public static String getIpPort() {
		return ipPort;
	}

	public static void setIpPort(String value) {
		ipPort = value;
	}

	public static String getWanIp() {
		return wanIp;
	}

	public static void setWanIp(String value) {
		wanIp = value;
	}
	
	public static String getServerName() {
		return serverName;
	}
	
	public static void setServerName(String value) {
		serverName = value;		
	}	
	
	public static String getDescription() {
		return description;
	}

	public static void setDescription(String value) {
		description = value;		
	}	
	
}
