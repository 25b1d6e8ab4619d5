package com.velveza.library.login;

/**
 * Where the signed-in NAS answers: base URL "http(s)://host:port" and port, with its firmware
 * version. Set by LoginTool on sign-in.
 */
public class WebServer {
	private static String ipUrl;
	private static String ipPort;
	public static String version;

	public static String getIpUrl() {
		return ipUrl;
	}

	public static String getIpPort() {
		return ipPort;
	}

	static void setIpUrl(String value) {
		ipUrl = value;
	}

	static void setIpPort(String value) {
		ipPort = value;
	}
}
