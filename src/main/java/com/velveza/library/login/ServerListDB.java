package com.velveza.library.login;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * The saved servers: one row per NAS and account. Columns 1 to 16 sit at the positions of
 * Define._name .. Define._lastModifyStamp (0 is _id); the port, SSL choice, passport and the NAS
 * details read at sign-in follow.
 */
public class ServerListDB extends SQLiteOpenHelper {

	public static final int VERSION = 4;
	public static final String TABLE = "server_list";

	public static final String NAME = "name", ACCOUNT = "account", PASSWORD = "password", MAC_ADDR = "mac_addr",
			SHOW = "show", SERVER_NAME = "server_name", DESCRI = "descri", WAN_IP = "wan_ip", MAC = "mac",
			CLOUD_ID = "cloud_id", DDNS = "ddns", LOGIN_TYPE = "login_type", NOTIFY_SWITCH = "notify_switch",
			MAC_ARRAY = "mac_array", IP_ARRAY = "ip_array", LAST_MODIFY_STAMP = "last_modify_stamp",
			PORT = "port", FORCE_SSL = "force_ssl", PASSPORT = "passport";

	/** The NAS details of ItemNasConfig and Server, one column each. */
	public static final String[] CONFIG = { "isadministrators", "isadmingroup", "osbit", "chassis", "haslcm",
			"hasotbakup", "model", "serial", "platform", "lanport", "sataport", "satabay", "isfromlocal", "islocal",
			"canhotplug", "cansuspend", "haslaststate", "hasmyarchive", "version", "wow", "port_http", "port_https" };

	/** Every column after _id, in table order: COLUMNS[Define._name - 1] is NAME. */
	public static final String[] COLUMNS;
	static {
		String[] base = { NAME, ACCOUNT, PASSWORD, MAC_ADDR, SHOW, SERVER_NAME, DESCRI, WAN_IP, MAC, CLOUD_ID, DDNS,
				LOGIN_TYPE, NOTIFY_SWITCH, MAC_ARRAY, IP_ARRAY, LAST_MODIFY_STAMP, PORT, FORCE_SSL, PASSPORT };
		COLUMNS = new String[base.length + CONFIG.length];
		System.arraycopy(base, 0, COLUMNS, 0, base.length);
		System.arraycopy(CONFIG, 0, COLUMNS, base.length, CONFIG.length);
	}

	/** The version an older database was upgraded from in this process, 0 if none. */
	private static int sUpgradedFrom = 0;

	public ServerListDB(Context context) {
		this(context, context.getPackageName());
	}

	ServerListDB(Context context, String pkg) {
		super(context, pkg + ".serverlist.db", null, VERSION);
	}

	/**
	 * 1 to 3 when the database on the device was made by an older version: its rows are then read
	 * and written again into a new table (ServerList.checkDBVersion).
	 */
	public static int getVersion() {
		return sUpgradedFrom;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	private static void createTable(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (String column : COLUMNS) {
			sql.append(", ").append(column).append(" TEXT");
		}
		db.execSQL(sql.append(")").toString());
	}

	/** Keeps the old rows, adding the columns they lack, until they are written again. */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		sUpgradedFrom = oldVersion;
		Set<String> present = new HashSet<String>();
		Cursor cursor = db.rawQuery("PRAGMA table_info(" + TABLE + ")", null);
		while (cursor.moveToNext()) {
			present.add(cursor.getString(cursor.getColumnIndex("name")));
		}
		cursor.close();
		if (present.isEmpty()) {
			createTable(db);
			return;
		}
		for (String column : COLUMNS) {
			if (!present.contains(column)) {
				db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + column + " TEXT");
			}
		}
	}

	public static void dropAndRecreateServerTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		createTable(db);
		sUpgradedFrom = 0;
	}
}
