package com.velveza.library.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import com.velveza.library.R;
import com.velveza.library.gcm.AbstractAsyncTask;
import com.velveza.ui.login.ParamHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in to a NAS and the saved server list.
 * <p>
 * Sign-in posts act=login with the account and password to login.cgi, over HTTP or, with
 * forceSSL, HTTPS (the NAS's own self-signed certificate is accepted), then reads the NAS's
 * general, DDNS, Cloud ID and Wake-on-LAN settings. On success it fills User, WebServer and the
 * config_* fields, saves the row, remembers the NAS for auto sign-in and opens the target screen.
 * A NAS whose /initial page says it is not set up leads to the setup wizard's first screen.
 */
public class LoginTool {
	private static final String TAG = LoginTool.class.getSimpleName();

	/** The maker's Cloud ID service: GET ?cloudid=ID answers {"success":true,"ip":ADDRESS}. */
	public static String CLOUD_LOOKUP_URL = "http://127.0.0.1:8000/cloudid/lookup";
	/** Milliseconds to wait for a NAS to connect, and again to answer. */
	public static int TIMEOUT = 10000;
	/** The setup wizard's first screen, for a NAS that is not set up (ServerList sets it). */
	public static Class initialTargetClass;

	/** What the signed-in NAS told about itself. */
	public static String config_account, config_hostid, config_isadministrators, config_isAdminGroup, config_osbit,
			config_chassis, config_haslcm, config_hasotbakup, config_model, config_serial, config_platform,
			config_lanport, config_sataport, config_satabay, config_isfromlocal, config_islocal, config_canhotplug,
			config_cansuspend, config_haslaststate, config_hasmyarchive, config_wow, config_version;
	/** The version of the NAS app the client works with (the ADM version for the ADM client). */
	public static String mNasAppVersion;

	/** What /initial reports for a NAS that has not been set up yet. */
	private static final List<String> NOT_SET_UP = Arrays.asList("uninitialized", "initializing", "nosysimage",
			"installing", "slotempty", "nosysdisk");
	/** Marks a password stored by ENCODE_PW; one without it is kept as typed. */
	private static final String PW_PREFIX = "{b64}";

	/** One open database for the process (per application and package). */
	private static ServerListDB sHelper;
	private static Context sHelperContext;
	private static String sHelperPackage;

	private final Context context;
	private String mPackage;
	private boolean isRevive = false;

	public LoginTool(Context context) {
		this.context = context;
		this.mPackage = context.getPackageName();
	}

	// ------------------------------------------------------------------ server list

	/** Opens (creating or upgrading) the server list of package pkg, used from then on. */
	public void importServerDatabase(String pkg) {
		mPackage = pkg;
		db();
	}

	private SQLiteDatabase db() {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		synchronized (LoginTool.class) {
			if (sHelper == null || sHelperContext != app || !sHelperPackage.equals(mPackage)) {
				if (sHelper != null) {
					sHelper.close();
				}
				sHelper = new ServerListDB(app, mPackage);
				sHelperContext = app;
				sHelperPackage = mPackage;
			}
			return sHelper.getWritableDatabase();
		}
	}

	/** Every saved row, oldest first. */
	public ArrayList<Server> readAllServerTable() {
		return query(null, null);
	}

	/** One row per NAS, in the order they were first saved: the account used last. */
	public ArrayList<Server> readTable() {
		LinkedHashMap<String, Server> hosts = new LinkedHashMap<String, Server>();
		for (Server server : readAllServerTable()) {
			Server shown = hosts.get(server.getMacAddr());
			if (shown == null || server.lastModifyStamp >= shown.lastModifyStamp) {
				hosts.put(server.getMacAddr(), server);
			}
		}
		return new ArrayList<Server>(hosts.values());
	}

	/** The saved accounts of one NAS. */
	public ArrayList<Server> readAccounts(String mac) {
		return query(ServerListDB.MAC_ADDR + " = ?", new String[] { mac == null ? "" : mac });
	}

	/** The NAS's row of the signed-in account, else its account used last; null if not saved. */
	public Server getServer(String mac) {
		Server found = null;
		for (Server server : readAccounts(mac)) {
			if (found == null || server.lastModifyStamp >= found.lastModifyStamp) {
				found = server;
			}
			if (server.getAccount().equals(User.account)) {
				return server;
			}
		}
		return found;
	}

	public void deleteServer(String mac) {
		db().delete(ServerListDB.TABLE, ServerListDB.MAC_ADDR + " = ?", new String[] { mac == null ? "" : mac });
	}

	public void deleteServer(String mac, String account) {
		db().delete(ServerListDB.TABLE, ServerListDB.MAC_ADDR + " = ? AND " + ServerListDB.ACCOUNT + " = ?",
				new String[] { mac == null ? "" : mac, account == null ? "" : account });
	}

	private ArrayList<Server> query(String where, String[] args) {
		String[] columns = new String[ServerListDB.COLUMNS.length + 1];
		columns[0] = "_id";
		System.arraycopy(ServerListDB.COLUMNS, 0, columns, 1, ServerListDB.COLUMNS.length);
		ArrayList<Server> list = new ArrayList<Server>();
		Cursor c = db().query(ServerListDB.TABLE, columns, where, args, null, null, "_id");
		while (c.moveToNext()) {
			Server server = new Server();
			server.setName(text(c, Define._name));
			server.setAccount(text(c, Define._account));
			server.setPassword(text(c, Define._password));
			server.setMacAddr(text(c, Define._macAddr));
			server.setShow(text(c, Define._show));
			server.setServerName(text(c, Define._serverName));
			server.setDescri(text(c, Define._descri));
			server.setWanIp(text(c, Define._wanIp));
			server.setMac(text(c, Define._mac));
			server.setCloudId(text(c, Define._cloudId));
			server.setDDNS(text(c, Define._ddns));
			try {
				server.setLoginType(Server.LOGINTYPE.valueOf(text(c, Define._loginType)));
			} catch (IllegalArgumentException e) {
				server.setLoginType(Server.LOGINTYPE.HOSTIP);
			}
			server.setNotifySwitch(text(c, Define._notifySwitch));
			server.setMacArray(split(text(c, Define._macArray)));
			server.setIpArray(split(text(c, Define._ipArray)));
			try {
				server.lastModifyStamp = Long.parseLong(text(c, Define._lastModifyStamp));
			} catch (NumberFormatException e) {
				server.lastModifyStamp = 0;
			}
			server.setPort(text(c, c.getColumnIndex(ServerListDB.PORT)));
			server.setForceSSL(text(c, c.getColumnIndex(ServerListDB.FORCE_SSL)));
			server.setPassport(text(c, c.getColumnIndex(ServerListDB.PASSPORT)));
			for (String column : ServerListDB.CONFIG) {
				server.setConfig(column, text(c, c.getColumnIndex(column)));
			}
			list.add(server);
		}
		c.close();
		return list;
	}

	private static String text(Cursor c, int index) {
		String value = c.getString(index);
		return value == null ? "" : value;
	}

	private static String[] split(String joined) {
		return joined.length() == 0 ? new String[0] : joined.split(",");
	}

	private static void put(ContentValues values, String column, String value) {
		values.put(column, value == null ? "" : value);
	}

	/**
	 * Saves the row of (macAddr, account): replaces it if saved already, else adds it. The first
	 * argument is the name (host) the NAS is reached at.
	 */
	public void saveServerListDB(String name, String account, String password, String loginType, String show,
			String serverName, String descri, String wanIp, String notifySwitch, String[] macArray, String[] ipArray,
			String macAddr, String cloudId, String ddns, String lastModifyStamp, String port, String forceSSL) {
		saveServerListDB(name, account, password, loginType, show, serverName, descri, wanIp, notifySwitch, macArray,
				ipArray, macAddr, cloudId, ddns, lastModifyStamp, port, forceSSL, null, null);
	}

	/** As above, with what the NAS told about itself and the passport. */
	public void saveServerListDB(String name, String account, String password, String loginType, String show,
			String serverName, String descri, String wanIp, String notifySwitch, String[] macArray, String[] ipArray,
			String macAddr, String cloudId, String ddns, String lastModifyStamp, String port, String forceSSL,
			ItemNasConfig config, String passport) {
		ContentValues values = new ContentValues();
		if (config != null) {
			for (String column : config.values.keySet()) {
				put(values, column, config.values.getAsString(column));
			}
		}
		put(values, ServerListDB.NAME, name);
		put(values, ServerListDB.ACCOUNT, account);
		put(values, ServerListDB.PASSWORD, password);
		put(values, ServerListDB.LOGIN_TYPE, loginType);
		put(values, ServerListDB.SHOW, show);
		put(values, ServerListDB.SERVER_NAME, serverName);
		put(values, ServerListDB.DESCRI, descri);
		put(values, ServerListDB.WAN_IP, wanIp);
		put(values, ServerListDB.NOTIFY_SWITCH, notifySwitch);
		put(values, ServerListDB.MAC_ARRAY, macArray == null ? "" : TextUtils.join(",", macArray));
		put(values, ServerListDB.IP_ARRAY, ipArray == null ? "" : TextUtils.join(",", ipArray));
		put(values, ServerListDB.MAC_ADDR, macAddr);
		if (!values.containsKey(ServerListDB.MAC)) {
			put(values, ServerListDB.MAC, macAddr);
		}
		put(values, ServerListDB.CLOUD_ID, cloudId);
		put(values, ServerListDB.DDNS, ddns);
		put(values, ServerListDB.LAST_MODIFY_STAMP, lastModifyStamp);
		put(values, ServerListDB.PORT, port);
		put(values, ServerListDB.FORCE_SSL, forceSSL);
		if (passport != null) {
			put(values, ServerListDB.PASSPORT, passport);
		}
		String[] key = { values.getAsString(ServerListDB.MAC_ADDR), values.getAsString(ServerListDB.ACCOUNT) };
		SQLiteDatabase db = db();
		if (db.update(ServerListDB.TABLE, values, ServerListDB.MAC_ADDR + " = ? AND " + ServerListDB.ACCOUNT + " = ?", key) == 0) {
			db.insert(ServerListDB.TABLE, null, values);
		}
	}

	private void save(Server server) {
		ItemNasConfig config = new ItemNasConfig();
		for (String column : ServerListDB.CONFIG) {
			config.values.put(column, server.getConfig(column));
		}
		config.values.put(ServerListDB.MAC, server.getMac());
		saveServerListDB(server.getName(), server.getAccount(), server.getPassword(), server.getLoginType().toString(),
				server.getShow(), server.getServerName(), server.getDescri(), server.getWanIp(), server.getNotifySwitch(),
				server.getMacArray(), server.getIpArray(), server.getMacAddr(), server.getCloudId(), server.getDDNS(),
				String.valueOf(System.currentTimeMillis()), server.getPort(), server.getForceSSL(), config,
				server.getPassport());
	}

	// ------------------------------------------------------------------ passwords

	/** The stored form of a password: reversible, DECODE_PW gives it back. */
	public String ENCODE_PW(String password) {
		if (password == null) {
			return "";
		}
		return PW_PREFIX + Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	/** The password as typed; a password stored without ENCODE_PW comes back unchanged. */
	public String DECODE_PW(String stored) {
		if (stored == null || !stored.startsWith(PW_PREFIX)) {
			return stored == null ? "" : stored;
		}
		try {
			return new String(Base64.decode(stored.substring(PW_PREFIX.length()), Base64.NO_WRAP), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return stored;
		}
	}

	// ------------------------------------------------------------------ sign in and out

	/** Marks the sign-ins of this tool as a silent renewal of the session: nothing is shown. */
	public void setReviveSession(boolean revive) {
		isRevive = revive;
	}

	/** Ends the session sid on the NAS signed in now; a null sid does nothing. */
	public void doLogout(Context context, final String sid) {
		if (sid == null) {
			return;
		}
		if (sid.equals(User.sid)) {
			User.sid = null;
		}
		final String url = WebServer.getIpUrl();
		if (url == null) {
			return;
		}
		new AbstractAsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				Map<String, String> form = new HashMap<String, String>();
				form.put(Define.ACT, Define.actType.logout.name());
				form.put(Define.SID, sid);
				return post(url + Define.LOGINCGI, form);
			}
		}.executeOnExecutor(AbstractAsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Signs in with a progress dialog (the given one, or a new one when null). With save the row is
	 * stored. appName names the NAS app the client works with ("" for ADM); stay is sent as is.
	 */
	public void runLoginTask(Context context, Define.loginAct act, ProgressDialog loading, Server server,
			boolean save, Class targetClass, String appName, String stay) {
		new LoginTask(context, act, loading, true, server, save, targetClass, appName, stay).execute();
	}

	public void runLoginTaskWithoutDialog(Context context, Define.loginAct act, Server server, boolean save,
			Class targetClass, String appName, String stay) {
		new LoginTask(context, act, null, false, server, save, targetClass, appName, stay).execute();
	}

	/** Signs in to a saved server, side by side with any other sign-in running, and saves it. */
	public void parallelLogin(Context context, Server server, Class targetClass, String appName, String stay) {
		new LoginTask(context, Define.loginAct.GENERAL, null, true, server, true, targetClass, appName, stay)
				.executeOnExecutor(AbstractAsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class LoginTask extends AbstractAsyncTask<Void, Void, Integer> {
		private static final int OK = 0, REJECTED = 1, UNREACHABLE = 2, NOT_SET_UP_YET = 3;
		private final Context context;
		private final Define.loginAct act;
		private ProgressDialog loading;
		private final boolean showDialog;
		private final Server server;
		private final boolean save;
		private final Class targetClass;
		private final String appName, stay;
		private String host, port, baseUrl, password, sid, appVersion;
		private final Map<String, String> initial = new HashMap<String, String>();

		LoginTask(Context context, Define.loginAct act, ProgressDialog loading, boolean showDialog, Server server,
				boolean save, Class targetClass, String appName, String stay) {
			this.context = context;
			this.act = act;
			this.loading = loading;
			this.showDialog = showDialog && !isRevive;
			this.server = server;
			this.save = save;
			this.targetClass = targetClass;
			this.appName = appName == null ? "" : appName;
			this.stay = stay;
		}

		@Override
		protected void onPreExecute() {
			if (showDialog && context instanceof Activity) {
				if (loading == null) {
					loading = new ProgressDialog(context);
				}
				loading.setMessage(context.getString(R.string.LOADING));
				loading.setCancelable(false);
				loading.show();
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			if (server == null) {
				return UNREACHABLE;
			}
			boolean ssl = Boolean.parseBoolean(server.getForceSSL());
			port = server.getPort().length() > 0 ? server.getPort()
					: String.valueOf(ssl ? Define.ADM_PORT_SSL : Define.ADM_PORT);
			ArrayList<String> hosts = new ArrayList<String>();
			if (server.getLoginType() == Server.LOGINTYPE.CLOUD) {
				String found = lookUpCloudId(server.getCloudId());
				if (found != null) {
					hosts.add(found);
				}
			} else {
				hosts.add(hostOf(server.getName()));
			}
			for (String ip : server.getIpArray()) {
				if (ip.length() > 0 && !hosts.contains(ip)) {
					hosts.add(ip);
				}
			}
			password = DECODE_PW(server.getPassword());
			Map<String, String> form = new HashMap<String, String>();
			form.put(Define.ACT, Define.actType.login.name());
			form.put(Define.ACCOUNT, server.getAccount());
			form.put(Define.PASSWORD, password);
			form.put(Define.STAY, stay == null ? "0" : stay);
			if (appName.length() > 0) {
				form.put(Define.APP, appName);
			}
			JSONObject reply = null;
			for (String candidate : hosts) {
				String base = (ssl ? "https://" : "http://") + candidate + ":" + port;
				String result = post(base + Define.LOGINCGI, form);
				if (result == null) {
					continue;
				}
				host = candidate;
				baseUrl = base;
				try {
					reply = new JSONObject(result);
				} catch (JSONException e) {
					reply = null;
				}
				break;
			}
			if (baseUrl == null) {
				return UNREACHABLE;
			}
			if (reply != null && reply.optBoolean("success")) {
				readNas(reply);
				if (save) {
					save(server);
				}
				return OK;
			}
			return isNotSetUp() ? NOT_SET_UP_YET : REJECTED;
		}

		/** Fills the server from the login reply and the NAS's settings. */
		private void readNas(JSONObject reply) {
			sid = reply.optString(Define.SID);
			server.setMacAddr(reply.optString("hostid", server.getMacAddr()));
			server.setMac(server.getMacAddr());
			for (String column : ServerListDB.CONFIG) {
				if (reply.has(column)) {
					server.setConfig(column, reply.optString(column));
				}
			}
			appVersion = appName.length() == 0 ? server.getVersion() : reply.optString("app_version");
			JSONObject general = ask(Define.GET_GENERAL, Define.actType.get.name());
			if (general != null) {
				server.setServerName(general.optString("hostname"));
				server.setConfig("port_http", general.optString(Define.HTTP_PORT));
				server.setConfig("port_https", general.optString(Define.HTTPS_PORT));
			}
			JSONObject ddns = ask(Define.GET_DDNS, Define.actType.get.name());
			if (ddns != null) {
				server.setDDNS(ddns.optInt("enable") == 1 ? ddns.optString("hostname") : "");
				server.setWanIp(ddns.optString("wan_ip"));
			}
			JSONObject cloud = ask(Define.GET_CLOUDID, Define.actType.get_cloud_id.name());
			if (cloud != null) {
				server.setCloudId(cloud.optString("cloud_id"));
			}
			JSONObject wow = ask(Define.GET_WOW, Define.actType.get.name());
			if (wow != null) {
				server.setConfig("wow", wow.optString("enable"));
				JSONArray lan = wow.optJSONArray("lan");
				if (lan != null) {
					String[] macs = new String[lan.length()], ips = new String[lan.length()];
					for (int i = 0; i < lan.length(); i++) {
						macs[i] = lan.optJSONObject(i).optString("mac");
						ips[i] = lan.optJSONObject(i).optString("ip");
					}
					server.setMacArray(macs);
					server.setIpArray(ips);
				}
			}
		}

		/** act on one of the NAS's settings; the reply when it succeeds, else null. */
		private JSONObject ask(String path, String act) {
			Map<String, String> form = new HashMap<String, String>();
			form.put(Define.ACT, act);
			form.put(Define.SID, sid);
			String result = post(baseUrl + path, form);
			try {
				JSONObject json = new JSONObject(result);
				return json.optBoolean("success") ? json : null;
			} catch (Exception e) {
				return null;
			}
		}

		/** Asks the NAS's /initial page whether it is set up; if not, what the wizard shows. */
		private boolean isNotSetUp() {
			String page = post(baseUrl + "/initial", null);
			String status = page == null ? null : pageValue(page, "STATUS");
			if (status == null || !NOT_SET_UP.contains(status.toLowerCase(Locale.US))) {
				return false;
			}
			Map<String, String> form = new HashMap<String, String>();
			form.put(Define.ACT, "query-info");
			form.put(Define.SID, pageValue(page, "SID"));
			initial.put("version", "");
			initial.put("model", "");
			initial.put("showName", host);
			try {
				JSONObject info = new JSONObject(post(baseUrl + "/initial/initial.cgi", form));
				initial.put("version", info.optString("version"));
				initial.put("model", info.optString("model"));
				if (info.optString("hostname").length() > 0) {
					initial.put("showName", info.optString("hostname"));
				}
			} catch (Exception e) {
				Log.w(TAG, "query-info: " + e);
			}
			return true;
		}

		@Override
		protected void onPostExecute(Integer status) {
			if (loading != null && loading.isShowing()) {
				try {
					loading.dismiss();
				} catch (IllegalArgumentException e) {
					// the screen that showed it has gone meanwhile
				}
			}
			if (status == OK) {
				signedIn();
			} else if (status == NOT_SET_UP_YET && initialTargetClass != null && !isRevive) {
				Intent intent = new Intent(context, initialTargetClass);
				intent.putExtra("ip", host);
				intent.putExtra("port", port);
				intent.putExtra("showName", initial.get("showName"));
				intent.putExtra("version", initial.get("version"));
				intent.putExtra("model", initial.get("model"));
				intent.putExtra("fwupdate", false);
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
			} else if (!isRevive) {
				Toast.makeText(context, status == UNREACHABLE ? R.string.NETWORK_ERROR : R.string.SIGN_IN_FAIL,
						Toast.LENGTH_LONG).show();
			}
		}

		private void signedIn() {
			User.sid = sid;
			User.host = host;
			User.account = server.getAccount();
			User.password = password;
			User.hostId = server.getMacAddr();
			User.model = server.getModel();
			User.serverName = server.getServerName();
			WebServer.setIpUrl(baseUrl);
			WebServer.setIpPort(port);
			WebServer.version = server.getVersion();
			config_account = server.getAccount();
			config_hostid = server.getMac();
			config_isadministrators = server.getIsadministrators();
			config_isAdminGroup = server.getIsAdminGroup();
			config_osbit = server.getOsbit();
			config_chassis = server.getChassis();
			config_haslcm = server.getHaslcm();
			config_hasotbakup = server.getHasotbakup();
			config_model = server.getModel();
			config_serial = server.getSerial();
			config_platform = server.getPlatform();
			config_lanport = server.getLanport();
			config_sataport = server.getSataport();
			config_satabay = server.getSatabay();
			config_isfromlocal = server.getIsfromlocal();
			config_islocal = server.getIslocal();
			config_canhotplug = server.getCanhotplug();
			config_cansuspend = server.getCansuspend();
			config_haslaststate = server.getHaslaststate();
			config_hasmyarchive = server.getHasmyarchive();
			config_wow = server.getWowEnable();
			config_version = server.getVersion();
			mNasAppVersion = appVersion;
			ParamHolder.setServer(server);
			context.getSharedPreferences(Define.AUTO_SIGNIN_PREF, 0).edit().putString("hostId", server.getMacAddr()).commit();
			if (targetClass != null) {
				Intent intent = new Intent(context, targetClass);
				intent.putExtra("server_name", server.getServerName());
				intent.putExtra("server_descri", server.getDescri() == null ? "" : server.getDescri());
				intent.putExtra("gcm", act == Define.loginAct.GCM);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(intent);
			}
		}
	}

	/** The host part of "host" or "host:port". */
	private static String hostOf(String name) {
		int colon = name.lastIndexOf(':');
		return colon > 0 && name.indexOf(':') == colon ? name.substring(0, colon) : name;
	}

	/** A value of the /initial page, written there as KEY = 'value'; (any case). */
	private static String pageValue(String page, String key) {
		Matcher m = Pattern.compile("\\b" + key + "\\s*[=:]\\s*['\"]?([^'\";\\s]*)", Pattern.CASE_INSENSITIVE).matcher(page);
		return m.find() ? m.group(1) : null;
	}

	/** The address the Cloud ID service gives for cloudId, or null. */
	private static String lookUpCloudId(String cloudId) {
		try {
			String url = CLOUD_LOOKUP_URL + (CLOUD_LOOKUP_URL.contains("?") ? "&" : "?") + "cloudid="
					+ URLEncoder.encode(cloudId, "UTF-8");
			JSONObject json = new JSONObject(post(url, null));
			return json.optBoolean("success") && json.optString("ip").length() > 0 ? json.optString("ip") : null;
		} catch (Exception e) {
			Log.w(TAG, "Cloud ID look-up: " + e);
			return null;
		}
	}

	/**
	 * Posts the form (GET when null) and returns the reply's body, or null when nothing answers.
	 * HTTPS accepts the NAS's self-signed certificate (VelvezaX509TrustManager) whatever address
	 * it is reached at.
	 */
	static String post(String url, Map<String, String> form) {
		HttpURLConnection conn = null;
		try {
			conn = open(url, TIMEOUT);
			conn.setRequestProperty("Accept-Language", Locale.getDefault().toString().replace("_", "-"));
			if (form != null) {
				sendForm(conn, form);
			}
			return read(conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream());
		} catch (Exception e) {
			Log.w(TAG, url + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Posts the form on conn, form-encoded in UTF-8. */
	public static void sendForm(HttpURLConnection conn, Map<String, String> form) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : form.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
		}
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		out.close();
	}

	/** The whole of in as UTF-8 text, "" when there is no stream. */
	public static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * A connection to url with the timeout; HTTPS trusts the NAS's self-signed certificate
	 * (VelvezaX509TrustManager) at whatever address the NAS is reached.
	 */
	public static HttpURLConnection open(String url, int timeout) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (conn instanceof HttpsURLConnection) {
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(null, new TrustManager[] { new VelvezaX509TrustManager(null) }, new SecureRandom());
			((HttpsURLConnection) conn).setSSLSocketFactory(ssl.getSocketFactory());
			((HttpsURLConnection) conn).setHostnameVerifier(SELF_SIGNED_OR_DEFAULT);
		}
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		return conn;
	}

	/** The usual check of the name, or else a self-signed certificate (a NAS's own). */
	private static final HostnameVerifier SELF_SIGNED_OR_DEFAULT = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			if (HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)) {
				return true;
			}
			try {
				Certificate[] chain = session.getPeerCertificates();
				return chain.length == 1 && chain[0] instanceof X509Certificate
						&& ((X509Certificate) chain[0]).getSubjectX500Principal().equals(((X509Certificate) chain[0]).getIssuerX500Principal());
			} catch (Exception e) {
				return false;
			}
		}
	};

	// ------------------------------------------------------------------ versions and device

	/** Whether the signed-in NAS's firmware is the required version or later. */
	public static boolean isValidAdmVersion(String required) {
		return isValidAdmVersion(required, WebServer.version);
	}

	/**
	 * Whether firmware version current is the required one or later. A version reads like
	 * "3.1.0.RFF0": three numbers, then the build, a stage letter and a base-36 number. The stage
	 * letter is not compared, so "3.1.0.r000" stands for every build of 3.1.0. A missing or
	 * unreadable version is not valid.
	 */
	public static boolean isValidAdmVersion(String required, String current) {
		long[] need = parseVersion(required), have = parseVersion(current);
		if (need == null || have == null) {
			return false;
		}
		for (int i = 0; i < need.length; i++) {
			if (have[i] != need[i]) {
				return have[i] > need[i];
			}
		}
		return true;
	}

	private static long[] parseVersion(String version) {
		if (version == null) {
			return null;
		}
		String[] parts = version.trim().split("\\.");
		if (parts.length < 3) {
			return null;
		}
		long[] numbers = new long[4];
		try {
			for (int i = 0; i < 3; i++) {
				numbers[i] = Long.parseLong(parts[i]);
			}
			if (parts.length > 3 && parts[3].length() > 1) {
				numbers[3] = Long.parseLong(parts[3].substring(1), 36);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return numbers;
	}

	/** The first e-mail address among the device's accounts, or "". */
	public static String getPrimaryMail(Context context) {
		try {
			for (Account account : AccountManager.get(context).getAccounts()) {
				if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
					return account.name;
				}
			}
		} catch (RuntimeException e) {
			// no account service for this context yet, or no permission to list accounts
		}
		return "";
	}
}
