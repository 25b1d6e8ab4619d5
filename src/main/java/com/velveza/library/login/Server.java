/*
 * Holds one saved NAS account as Java-serializable fields: the address and sign-in fields, plus a
 * map of the NAS details named by ServerListDB.CONFIG. Each detail getter reads that map through
 * getConfig, so a detail never stored comes back as "". Plain fields are returned exactly as last
 * set. Only code in this package can fill the detail map or the mac field.
 */
package com.velveza.library.login;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One saved NAS account: where to reach the NAS and how to sign in, plus what the NAS told about
 * itself at the last sign-in (model, version, ports, features). A row of ServerListDB.
 */
public class Server implements Serializable {
	/**
	 * Fixed, so adding members does not change the stream id; changing it makes Server objects
	 * serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The stored login type; a new Server starts as HOSTIP.
	 */
	public enum LOGINTYPE {
		AUTO, CLOUD, HOSTIP
	}

	/** The NAS's host id (its MAC address): the key shared by all accounts of one NAS. */
	public String macAddr = "";
	/** "1" signs in to this NAS automatically at launch. */
	public String notifySwitch = "0";

	/**
	 * Every text field starts as "" rather than null, and forceSSL is the text "false" rather than
	 * a boolean.
	 */
	private String name = "", account = "", password = "", show = "", serverName = "", descri = "",
			wanIp = "", mac = "", cloudId = "", ddns = "", port = "", forceSSL = "false", passport = "";
	/**
	 * Empty rather than null, so a new Server can be looped over at once; the setters below store
	 * whatever they get, null included.
	 */
	private String[] macArray = new String[0], ipArray = new String[0];
	private LOGINTYPE loginType = LOGINTYPE.HOSTIP;
	/** When the row was saved last (milliseconds). */
	long lastModifyStamp;
	/** The ServerListDB.CONFIG columns. */
	private final HashMap<String, String> config = new HashMap<String, String>();

	/**
	 * A null value is stored as "", so a stored null and a missing column read back the same.
	 */
	void setConfig(String column, String value) {
		config.put(column, value == null ? "" : value);
	}

	/**
	 * For example, getModel() before any setConfig("model", ...) returns "", never null.
	 */
	String getConfig(String column) {
		String value = config.get(column);
		return value == null ? "" : value;
	}

	/**
	 * Package-private, unlike the public setters, so only code in this package changes mac; mac is
	 * a separate field from the public macAddr.
	 */
	void setMac(String value) {
		mac = value;
	}

	public String getAccount() { return account; }
	/**
	 * Detail getters read lower-case keys that do not always match the method name: getWowEnable
	 * reads "wow" and getPortHttp reads "port_http".
	 */
	public String getCanhotplug() { return getConfig("canhotplug"); }
	public String getCansuspend() { return getConfig("cansuspend"); }
	public String getChassis() { return getConfig("chassis"); }
	public String getCloudId() { return cloudId; }
	public String getDDNS() { return ddns; }
	public String getDescri() { return descri; }
	public String getForceSSL() { return forceSSL; }
	public String getHaslaststate() { return getConfig("haslaststate"); }
	public String getHaslcm() { return getConfig("haslcm"); }
	public String getHasmyarchive() { return getConfig("hasmyarchive"); }
	public String getHasotbakup() { return getConfig("hasotbakup"); }
	public String getIsAdminGroup() { return getConfig("isadmingroup"); }
	public String getIsadministrators() { return getConfig("isadministrators"); }
	public String getIsfromlocal() { return getConfig("isfromlocal"); }
	public String getIslocal() { return getConfig("islocal"); }
	public String getLanport() { return getConfig("lanport"); }
	public String getMac() { return mac; }
	public String getMacAddr() { return macAddr; }
	public String getModel() { return getConfig("model"); }
	public String getName() { return name; }
	public String getNotifySwitch() { return notifySwitch; }
	public String getOsbit() { return getConfig("osbit"); }
	public String getPassport() { return passport; }
	public String getPassword() { return password; }
	public String getPlatform() { return getConfig("platform"); }
	public String getPort() { return port; }
	public String getPortHttp() { return getConfig("port_http"); }
	public String getPortHttps() { return getConfig("port_https"); }
	public String getSatabay() { return getConfig("satabay"); }
	public String getSataport() { return getConfig("sataport"); }
	public String getSerial() { return getConfig("serial"); }
	public String getServerName() { return serverName; }
	public String getShow() { return show; }
	public String getVersion() { return getConfig("version"); }
	public String getWanIp() { return wanIp; }
	public String getWowEnable() { return getConfig("wow"); }
	public String[] getIpArray() { return ipArray; }
	public String[] getMacArray() { return macArray; }
	public LOGINTYPE getLoginType() { return loginType; }

	/**
	 * These store the value unchecked, so after setAccount(null) getAccount returns null, unlike
	 * the detail getters.
	 */
	public void setAccount(String value) { account = value; }
	public void setCloudId(String value) { cloudId = value; }
	public void setDDNS(String value) { ddns = value; }
	public void setDescri(String value) { descri = value; }
	public void setForceSSL(String value) { forceSSL = value; }
	public void setMacAddr(String value) { macAddr = value; }
	public void setName(String value) { name = value; }
	public void setNotifySwitch(String value) { notifySwitch = value; }
	public void setPassport(String value) { passport = value; }
	public void setPassword(String value) { password = value; }
	public void setPort(String value) { port = value; }
	public void setServerName(String value) { serverName = value; }
	public void setShow(String value) { show = value; }
	public void setWanIp(String value) { wanIp = value; }
	public void setIpArray(String[] value) { ipArray = value; }
	public void setMacArray(String[] value) { macArray = value; }
	public void setLoginType(LOGINTYPE value) { loginType = value; }
}
