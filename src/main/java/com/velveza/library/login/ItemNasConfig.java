/*
 * Collects what a NAS reported about itself as column-name to value pairs for one server-list row.
 * Each setter puts one value under its column key, and calling it again replaces the earlier
 * value. LoginTool.saveServerListDB copies every key into the row before its own fixed columns and
 * stores a null value as an empty string.
 */
package com.velveza.library.login;

import android.content.ContentValues;

/**
 * What the NAS told about itself at sign-in, handed to LoginTool.saveServerListDB to keep with the
 * server row. Each setter fills the row's column of that name.
 */
public class ItemNasConfig {
	/**
	 * Package-private so that LoginTool can read it directly, and LoginTool.save can fill it.
	 */
	final ContentValues values = new ContentValues();

	public void setConfig_account(String value) {
		// saveServerListDB later puts its own account argument under the same key, so that
		// argument replaces this value.
		values.put(ServerListDB.ACCOUNT, value);
	}

	public void setConfig_hostid(String value) {
		// saveServerListDB fills MAC from macAddr only when this key is absent, so a value set
		// here is the one saved.
		values.put(ServerListDB.MAC, value);
	}

	public void setConfig_isadministrators(String value) {
		values.put("isadministrators", value);
	}

	public void setConfig_isAdminGroup(String value) {
		// The key is all lower case, unlike the method name.
		values.put("isadmingroup", value);
	}

	public void setConfig_osbit(String value) {
		values.put("osbit", value);
	}

	public void setConfig_chassis(String value) {
		values.put("chassis", value);
	}

	public void setConfig_haslcm(String value) {
		values.put("haslcm", value);
	}

	public void setConfig_hasotbakup(String value) {
		values.put("hasotbakup", value);
	}

	public void setConfig_model(String value) {
		values.put("model", value);
	}

	public void setConfig_serial(String value) {
		values.put("serial", value);
	}

	public void setConfig_platform(String value) {
		values.put("platform", value);
	}

	public void setConfig_lanport(String value) {
		values.put("lanport", value);
	}

	public void setConfig_sataport(String value) {
		values.put("sataport", value);
	}

	public void setConfig_satabay(String value) {
		values.put("satabay", value);
	}

	public void setConfig_isfromlocal(String value) {
		values.put("isfromlocal", value);
	}

	public void setConfig_islocal(String value) {
		values.put("islocal", value);
	}

	public void setConfig_canhotplug(String value) {
		values.put("canhotplug", value);
	}

	public void setConfig_cansuspend(String value) {
		values.put("cansuspend", value);
	}

	public void setConfig_haslaststate(String value) {
		values.put("haslaststate", value);
	}

	public void setConfig_hasmyarchive(String value) {
		values.put("hasmyarchive", value);
	}

	public void setConfig_version(String value) {
		values.put("version", value);
	}

	public void setConfig_wow(String value) {
		values.put("wow", value);
	}

	public void setConfig_port_http(String value) {
		values.put("port_http", value);
	}

	public void setConfig_port_https(String value) {
		values.put("port_https", value);
	}
}
