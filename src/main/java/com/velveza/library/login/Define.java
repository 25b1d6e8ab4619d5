/*
 * Central table of shared values: string keys for request parameters and reply fields,
 * server-relative endpoint paths, default ports, integer codes for login modes, messages and list
 * types, and enums that name server actions, tabs and sort orders. The class has no methods and
 * keeps no state beyond its static fields, so the values only link other code that picks the same
 * key or code. Most fields are final compile-time constants. The integer message codes are built
 * by adding offsets to DEFAULT, so their order and spacing come from one base value.
 */
package com.velveza.library.login;

/**
 * Every member is static, nested enums included, so callers read values as Define.NAME and never
 * need an instance.
 */
public class Define {

	/**
	 * Each of these is a compile-time constant, so Java copies its value into every class that
	 * reads it. A changed value takes effect only in classes recompiled against this one.
	 */
	public final static String STAY = "stay",
			LAN_SPEED_UNIT = "KB/s",
			WIFI_SPEED_UNIT = "Mb/s",
			TEMPERATURE_UNIT = "\ufffdXC",
			PERCENT_UNIT = "%",
			FAN_UNIT = "RPM",
			LAN = "Lan",
			DISABLE = "disable",
			ENABLE = "enable",
			START = "start",
			LOCAL_MASTER = "local_master",
			WINS_SERVER = "wins_server",
			ADVERTISE_AFP = "advertise_afp",
			SERVER_NAME = "server_name", 
			WORKGROUP = "workgroup",
			SERVER_PORT = "server_port",
			NAME = "name", 
			PORT = "port",
			USER="user",
			REMOTE_ACCESS = "remote_access",
			USERDIR_ENABLE="userdir_enable", 
			HTTPS_ENABLE = "https_enable", 
			HTTPS_PORT = "https_port", 
			REGISTER_GLOBALS = "register_globals", 
			HTTP_ENABLE = "http_enable", 
			HTTP_PORT = "http_port",
			UNICODE="unicode",
			WIFI_PRIORITY_USE = "5",
			SSH_ENABLE = "ssh_enable",
			SFTP_ENABLE = "sftp_enable",
			TRANSMIT_VIA_SSH = "transmit_via_ssh",
			SSH_PORT = "ssh_port",
			RSYNC_ENABLE = "rsync_enable",
			ERROR_CODE = "error_code",
			ASCEND = "ascend",
			DESCRIPTION = "description",
			AUTO_SIGNIN_PREF = "AUTO_SIGNIN_PREF",
			BACKUP_MODE = "backup_mode",
			BACKUP_STATUS_RUN = "Backing up";
	/**
	 * Login modes run 0 to 3. IP and cloud logins share the same defaults, 80 for plain HTTP and
	 * 443 for HTTPS, so choosing between those two modes does not by itself change the default
	 * port.
	 */
	public final static int LOGIN_CLOUD = 0, LOGIN_IP = 1, LOGIN_AUTO = 2, LOGIN_EDIT = 3, IP_PORT = 80, CLOUD_PORT = 80, HTTPS_IP_PORT = 443, HTTPS_CLOUD_PORT = 443;
	public final static String ANONYMOUS = "anonymous",
			CONNECT_SID = "connect_sid",
			USER_GID="100",
			ADMIN_PRIV="admin_priv",
			GB="GB",
			GBS="GB/S",
			MBS="MB/S",
			KBS="KB/S",
			TBS="TB/S",
			SORT="sort",
			LOGIN_TYPE = "login_type";
	/**
	 * Held as the string "2", not an int, so it must be compared with equals against string
	 * values.
	 */
	public final static String DEFAULT_ACCESS = "2";
	public final static String ACCESS_RESOURCE = "access_resource";
	public final static String ACCESS = "access";
	public final static String ACCESS_LIST = "access_list";
	public final static String ACCOUNT = "account";
	public final static String EXPIRE_DATE = "expire_date";
	public final static String GID = "gid";
	public final static String GIDS = "gids";
	/**
	 * Group ids are strings here, "999" and "100" for USER_GID above, so a numeric id must be
	 * turned into a string before it is compared.
	 */
	public final static String ADMINISTRATORS_GID = "999";
	public final static String QUOTA = "quota";
	public final static String CIFS = "cifs";
	public final static String PROPERTY = "property";
	public final static String PROTOCOL = "protocol";
	public final static String KEYWORD = "keyword";
	public final static String ENABLE_BUZZER = "enable_buzzer",
			ENABLE_RESET = "enable_reset",
			LED_MODE = "led_mode",
			LED_BRIGHTNESS = "led_brightness",
			ENABLE_AD = "enable_ad",
			ENABLE_TM = "enable_tm",
			ENABLE_EXPIRE = "enable_expire",
			WDAV_ENABLE = "webdav_enable",
			WDAV_ANONYMOUS_ENABLE = "webdav_anonymous_enable",
			WDAV_PORT = "webdav_port",
			WDAV_SSL_ENABLE = "webdav_ssl_enable",
			WDAV_SSL_PORT = "webdav_ssl_port",
			TM_SHARE = "tm_share";
	/**
	 * The SSL port is the plain port plus one, 8000 and 8001.
	 */
	public final static int ADM_PORT = 8000;
	public final static int ADM_PORT_SSL = 8001;
	public final static String HOST_MAY_NULL = "Host name may not be null";
	/**
	 * GET_PORTS and GET_GENERAL hold the same path, so a request built from either reaches the
	 * same endpoint.
	 */
	public final static String GET_PORTS = "/portal/apis/settings/general.cgi";
	public final static String GET_GENERAL = "/portal/apis/settings/general.cgi";
	public final static String GET_DDNS = "/portal/apis/settings/ddns.cgi";
	public final static String GET_HARDWARE = "/portal/apis/settings/hardware.cgi";
	public final static String GET_CLOUDID = "/portal/apis/settings/cloudid.cgi";
	public final static String GET_WOW = "/portal/apis/settings/wow.cgi";
	public final static String GET_WEBSERVICE = "/portal/apis/services/http.cgi";
	public final static String MEMBERS = "members";
	public final static String IPS = "ips";
	public final static String PREF_FAVORITE = "Fatorite";
	public final static String CLOUD_WEBSITE = "myasustor.com";
	/**
	 * Plain keys are mixed with endpoint paths here. Each value that starts with a slash is a
	 * server-relative path with no scheme, host or port, so a caller must add those before sending
	 * a request.
	 */
	public final static String KEY = "key",
			VERIFYCODE = "verifycode",
			GET = "get",
			SET = "set",
			SHOWHOME = "showhome",
			SHOWRECYCLEBIN = "showrecyclebin",
			HTTPCGI = "/portal/apis/services/http.cgi",
			NETWORKCGI = "/portal/apis/settings/network.cgi",
			LOGINCGI = "/portal/apis/login.cgi",
			LOGOUTCGI = "/portal/apis/logout.cgi",
			NETWORK_ERROR = "network-error",
			WINDOWCGI = "/portal/apis/services/windows.cgi",
			MACCGI = "/portal/apis/services/mac.cgi",
			USERAPPSCGI = "/portal/apis/userapps.cgi",
			ONLINEUSERCGI = "/portal/apis/information/onlineuser.cgi",
			SYSINFOCGI = "/portal/apis/information/sysinfo.cgi",
			IPBLOCKCGI = "/portal/apis/settings/ipblock.cgi",
			LOGCGI = "/portal/apis/information/log.cgi",
			EXTBACKUPCGI = "/portal/apis/backupRestore/extbackup.cgi",
			TASK_NAME = "task_name",
			DID = "did",
			UID = "uid",
			VID = "vid",
			ID = "id",
			PID = "pid",
			AICONTROLCGI = "/portal/apis/services/aicontrol.cgi",
			FINEMECGI = "/portal/apis/settings/findme.cgi",
			HARDWARECGI = "/portal/apis/settings/hardware.cgi",
			PUSHBACKUPCGI = "/portal/apis/backupRestore/pushbkup.cgi",
			RSYNCCLIENTCGI = "/portal/apis/backupRestore/rsyncclient.cgi",
			CPUCGI = "/portal/apis/activityMonitor/act.cgi",
			ACT = "act",
			DISKSMARTCGI = "/portal/apis/storageManager/disk_smart.cgi",
			VOLUMECGI = "/portal/apis/storageManager/volume.cgi",
			APPCGI = "/portal/apis/appCentral/appman.cgi",
			APPCENTRALCGI = "/portal/apis/appCentral/appcentral.cgi",
			SHARECGI = "/portal/apis/accessControl/share.cgi",
			PRIVILEGECGI = "/portal/apis/appCentral/privilege.cgi",
			NODE = "node",
			NEW_NAME = "new_name",
			NEW = "new",
			NAS_FOLDERS = "nas_folders",
			DOMAIN = "domain",
			PASSWORD = "password",
			PAGE = "page",
			COMMON = ":",
			FILEEXPLORERCGI = "/portal/apis/fileExplorer/fileExplorer.cgi",
			PREF = "AI_MUSICS_PREF",
			PREF_RECEIVEAPNS = "receiveApns",
			PREF_GCM = "GCM",
			PREF_SONGLIST = "SongList",
			TYPE = "type",
			SID = "sid",
			TIME = "time";
	
	/**
	 * Mode 0, the start of the 0, 1, 2 set that EDIT_MODE and POP_MENU_MODE complete near the end
	 * of the class.
	 */
	public final static int INIT_MODE=0;
	public final static String YES="yes";
	public final static String NOTIFICATION="notification";
	public final static String EXTRA_INFO="extra_info";
	public final static String PASSPORT="passport";

	public static final String FORMAT="format";
	public static final String APP = "app",TAB="tab";
	public static final String WIFI1 = "Wifi1";
	public static final String TWO_STEP_AUTH = "two-step-auth";
	public static final String CLOUDCGI = "/portal/apis/backupRestore/amzs3.cgi";
	public static final String FTPBACKUPCGI = "/portal/apis/backupRestore/ftpbackup.cgi";
	public static final String FTPCGI = "/portal/apis/services/ftp.cgi";
	public static final String NFSCGI = "/portal/apis/services/nfs.cgi";
	/**
	 * Both names hold the same group endpoint path, so code that uses either one reaches the same
	 * script.
	 */
	public static final String GRUOPCGI = "/portal/apis/accessControl/group.cgi";
	public static final String GROUPCGI = "/portal/apis/accessControl/group.cgi";
	public static final String USERCGI = "/portal/apis/accessControl/user.cgi";
	public static final String PROCESSCGI = "/portal/apis/activityMonitor/process.cgi";
	public static final String DISKCGI = "/portal/apis/activityMonitor/disk.cgi";
	public static final String MYSQLCGI = "/portal/apis/services/mysql.cgi";
	public static final String SSHCGI = "/portal/apis/services/terminal.cgi";
	public static final String RSYNCCGI = "/portal/apis/services/rsync.cgi";
	public static final String ADMINCGI ="/portal/apis/admin.cgi";
	public static final String IP = "ip";
	public static final String CHANGE_PASSWORD = "change_password";

    /**
     * Declared as Object, not String, so code that needs a String must cast it or call toString.
     * An equals check against a string still compares the text "users".
     */
    public static final Object DEFAULT_GROUP_USER = "users";
    public static final String FOLDER_FORMAT = "folder_fmt";
    public static final String LIMIT = "limit";
    public static final String ONLY_NTLMV2 = "only_ntlmv2";

	/**
	 * Nested enums are implicitly static. Adding a constant in the middle of any of them shifts
	 * the ordinal of every later one, so code that relies on ordinal() would see new numbers.
	 */
	public enum netType {
		local, destination
	};
	public enum backupMode {
		COPY, SYNC, SAVE
	};
	public enum transMode {
		USB_TO_NAS, NAS_TO_USB, DISABLE
	};
	public enum loginAct {
		GENERAL, GCM
	};
	/**
	 * Mostly paired get_ and set_ names, one pair for each server service.
	 */
	public enum actErrorType {
		suspend, restart, shutdown,
		login, logout, 
		login_revive,
		get_cifs, set_cifs,
		get_mac, set_mac,
		get_nfs, set_nfs,
		get_ftp, set_ftp,
		get_web_dav, set_web_dav,
		get_web_server, set_web_server,
		get_mysql, set_mysql,
		get_ssh, set_ssh,
		get_rsync_server, set_rsync_server,
		get_host_name,
		get_sys_info,
		get_sys_net,
		get_ethernet,
		get_wifi, get_wifi_info,
		get_disk_list,
		get_online_list, disconnect_online, disable_online,
		get_block_list, get_block_enable, set_block_enable, del_block, block,
		get_sys_log, get_con_log, get_file_log,
		get_task_list, get_a_task_info, get_a_task_progress, execute_a_task, stop_a_task,
		get_ftp_list, get_ftp_info, get_extbk_task_list, get_extbk_task_info, get_extbk_task_progress,
		get_cloud_list, get_cloud_task_info, backup_now, executing_extbk_task, stop_extbk_task,
		exe_amzs3, stop_amzs3, get_amzs3_task_progress, get_process_list, get_volume_list, get_cpu_list,
		get_apk_installed_list, app_control,
		user_list, group_list, get_user, share_list, privilege_list,
		user_unused, user_add, same_privilege, set_quota, set_privilege, set_user, list_quota, user_privilege,
		group_unused, sharefolder_names, group_add, get_group, group_privilege, set_group,
		get_user_by_app, set_user_by_app, get_app_by_user, set_app_by_user,
		get_aicontrol, set_aicontrol, start_findme, stop_findme,
		get_hardware, set_hardware,
		get_share_folder,
		check_pushbk_dir, get_pushbackup_sets, edit_pushbackup_sets, start_push_bk, get_push_bk_progress, stop_push_bk, remove_device, get_device_info,
		get_error_log, check, wan, get_task_log,
		get_ftpbp_log,
		get_extbk_error_log,
		get_amzs3_error_log,
		recycle_restore, recycle_empty;
	};
	/**
	 * Both this enum and accRightFrom declare USER. These are separate types, so their USER
	 * constants are never equal.
	 */
	public enum privilegeFrom {
		APP, USER
	};
	public enum accRightFrom {
		USER, GROUP
	}
	public enum wifiStatus {
		COMPLETED,
	}
	/**
	 * Constant names mix cases, for example Nfs_Get_Enable next to nfs, and valueOf is
	 * case-sensitive. Text must therefore match a name exactly, or valueOf throws
	 * IllegalArgumentException.
	 */
	public enum tabType{
		cifs,
		Nfs_Get_Enable,
		Nfs_Set_Enable,
		general,
		webdav,
		webserver,
		Ethernet,
		Wifi,
		windows,
		mac,
		nfs,
		ftp,
		webdav_ssl,
		webserver_ssl,
		mysql,
		terminal,
		rsync,
		system
	}

	/**
	 * Short action names that sit alongside actErrorType. Some names appear in both enums, but
	 * constants from different enum types never compare equal.
	 */
	public enum actType {
		suspend, restart, shutdown, // SYS
		login, logout, revive, // auth
		get, set, simply_set, get_sets, edit_sets, sys, list, disconnect, disable, block, delete,
		net, get_task_list, get_a_task_info, get_a_task_progress,
		get_extbk_task_list, get_list, get_extbk_task_info, get_extbk_task_progress, get_task_info, execute_a_task, stop_a_task,
		backup_now, executing_extbk_task, stop_extbk_task, exe_amzs3, stop_amzs3, get_amzs3_task_progress,
		unused, add, same_privilege, set_quota, set_privilege, list_quota, privilege,
		names,
		start, stop,
		get_tree,
		check_pushbk_dir, get_pushbackup_sets, edit_pushbackup_sets, start_push_bk, get_push_bk_progress, stop_push_bk, remove_device, get_device_info,
		get_error_log, check, wan, wan_ip, get_task_log, log,
		get_extbk_error_log,
		get_amzs3_error_log,
		get_enable, set_enable, check_avail,
		get_cloud_id
	};

	public enum favoriteShowType {
		SHOW, EDIT, LOGIN
	};
	
	
	/**
	 * Unlike most fields, this one and ACT_SHOW are not final. Readers get whatever value the
	 * field holds at run time, not a copy inlined when they were compiled.
	 */
	public static String INTENT_FILTER = "android.intent.action.AIMUSIC";
	public static String ACT_SHOW = "show";
	/**
	 * Message codes are DEFAULT plus a fixed offset, so SHOW_AUTO_SCAN_NAS is 0 + 1 = 1 and
	 * WITHDRAW_MASK is 0 + 9 = 9. DEFAULT is not final, so none of these are constant expressions
	 * and they cannot be used as case labels in a switch.
	 */
	public static int DEFAULT = 0; 
	public static int SHOW_AUTO_SCAN_NAS = DEFAULT + 1;
	public static int CONFIRM_DELETE = DEFAULT + 2;
	public static int SHOW_VOLUME = DEFAULT + 3;
	public static int SHOW_FOLDER = DEFAULT + 4;
	public static int RETURN_MAIN = DEFAULT + 5;
	public static int SHOW_EDIT = DEFAULT + 6;
	public static int SHOW_MENU = DEFAULT + 7;
	public static int SHOW_MASK = DEFAULT + 8;
	public static int WITHDRAW_MASK = DEFAULT + 9;
	
	//Notification
	public static int SONG_CHANGE = DEFAULT + 10;
	/**
	 * The numbering continues with no gap: SONG_CHANGE is 10, PLAY_NOW 11 and PLAY_NEXT 21.
	 */
	public static int PLAY_NOW = DEFAULT + 11;
	public static int DELETE_LIST = DEFAULT + 12;
	public static int CONTENT_GOTO = DEFAULT + 13;
	public static int INSERT_INTO = DEFAULT + 14;
	public static int PLAY_LATER = DEFAULT + 15;
	public static int ADD_TO_LIST = DEFAULT + 16;
	public static int ADD_TO_QUEUE = DEFAULT + 17;
	public static int BATCH_DELETE = DEFAULT + 18;
	public static int RANDOM_SONG = DEFAULT + 19;
	public static int DOWNLOAD_COMPLETE = DEFAULT + 20;
	public static int PLAY_NEXT = DEFAULT + 21;
	
	
	/**
	 * Offsets 22 to 37 finish the set, so the DEFAULT-based codes cover every value from 0 to 37
	 * exactly once.
	 */
	public static int TIMER_UP = DEFAULT + 22;
	public static int DOWNLOAD = DEFAULT + 23;
	public static int UPDATE_DOWNLOAD_TASKLIST = DEFAULT + 24;
	public static int CLEAR_TASK = DEFAULT + 25;
	public static int SERVERNAME_CALLBACK = DEFAULT + 26;
	public static int SELECTE_ALL = DEFAULT + 27;
	public static int INDEX_CHANGE = DEFAULT + 28;
	public static int MEDIA_START = DEFAULT + 29;
	public static int MEDIA_LOADING = DEFAULT + 30;
	public static int MEDIA_FINISH = DEFAULT + 31;
	/**
	 * Four codes declared in one statement take offsets 32, 33, 34 and 35 in order.
	 */
	public static int NOTIFY_PLAY_PAUSE = DEFAULT + 32, NOTIFY_PLAY_NEXT = DEFAULT + 33, NOTIFY_PLAY_PREVIOUS = DEFAULT + 34, NOTIFY_UPDATE_UI = DEFAULT + 35;
	public static int PLAYBACK_STATUS_CHANGED = DEFAULT + 36;
	public static int MEDIAPLAYER_PREPARED = DEFAULT + 37;
	//SongList Types
	public static final int VALUETYPE_ARTIST = 0;
	/**
	 * Song-list types run from 0 for artist to 4 for song. This numbering differs from the AM_VT
	 * codes below, where 1 means artist and 3 album, so values from one set cannot stand for the
	 * other.
	 */
	public static final int VALUETYPE_ALBUM =1;
	public static final int VALUETYPE_GENRE = 2;
	public static final int VALUETYPE_PLAYLIST = 3;
	public static final int VALUETYPE_SONG = 4;	
	
	//aiMusic 
	public static int START_SHARE_FOLDER = 100;
	/**
	 * Values 100 and 101 lie outside the 0 to 37 range of the DEFAULT-based codes, so the two sets
	 * share no value.
	 */
	public static int START_FOLDER = 101;
	public static String DOWNLOAD_ID = "downloadId";
	public static String DOWNLOAD_LIMIT = "downloadLimit";
	
	//activity type
	public enum activityType{
		/**
		 * NULL is an ordinary enum constant, not a null reference. Its name() returns the text
		 * "NULL".
		 */
		RANDOMSONG, GENRE, PLAYLIST, ARTIST, ALBUM, ALLSONG, SETTING, SEARCH, PLAY_MODE, RECENTLY, FOLDER, DOWNLOAD_JOB, GENERAL, NULL;
	}
	
	public enum AM_Acttype {
		viewtype, all, folder, artist, album, recently, search,
		genre, playlist;
	};
	public static final String  AM_ACTYPE = "acttype";	
	/**
	 * Ordinals line up with the AM_VT codes below: none is 0, artist 1, folder 2, album 3, song 4
	 * and playlist 5, so ordinal() gives the matching code.
	 */
	public enum AM_Value {
		none, artist, folder, album, song, playlist;
	};

	/**
	 * The value -1 marks an invalid type. Codes 6 and 7, recently and genre, have no AM_Value
	 * constant, so they can't be reached through the ordinal mapping above.
	 */
	public static final int AM_Valuetype = -1; // Invalid
	public static final int AM_VTNONE = 0;
	public static final int AM_VTARTIST = 1;
	public static final int AM_VTFOLDER = 2;
	public static final int AM_VTALBUM = 3;
	public static final int AM_VTSONG = 4;
	public static final int AM_VTPLAYLIST = 5;
	public static final int AM_VTRECTNTLY = 6;
	public static final int AM_VTGENRE = 7;
	public static final String AM_VALUETYPE = "valuetype";
	public static final String AM_VALUE = "value";

	/**
	 * The default is the string "0", not the int AM_VTNONE, so it must be compared as text.
	 */
	public static final String AM_DEFAULT = "0";

	public enum AM_Sort {
		artist, album, title, path, track, genre;
	};
	/**
	 * Holds the same text as SORT, so both names build the same parameter key.
	 */
	public static final String AM_SORT = "sort";

	/**
	 * AM_KEYWORD, AM_LIMIT and AM_START hold the same text as KEYWORD, LIMIT and START declared
	 * earlier, so either name gives the same key.
	 */
	public static final String AM_KEYWORD = "keyword";
	public static final String AM_LIMIT = "limit";
	public static final String AM_START = "start";

	public static final String AM_LIST = "list";
	public static final String AM_FILE = "file";
	public static final String AM_GETARTWORK = "get_artwork";
	public static final String FOLDER_PATH = "folderPath";

	//add to playlist
	public enum AM_ADDPLAYLIST {
		/**
		 * Constant names are lowercase like the string keys, so name() gives text in the same
		 * style, for example "listname".
		 */
		listname, clear, path;
	};

	public enum AM_FOLDER_PATH {
		path, skip_mojibake;
	}

	public enum aimusicActType {
		media_list, write_playlist, delete_playlist, rand_audio_list, fetch_all_song_in_a_folder;
	}
	public static final String ALBUM_ART_DB = "albumArtDB";
	public static final String EMAIL = "email";
	public static final String TRANSFER_MODE = "transfer_mode";

	public static final String CURRENT_LIST = "currentPlayList";
	public static final String PLAYQUEUE = "playQueue";
	public static final String LIST_TABLE = "listTable";
	public static final String SONG_TABLE = "songTable";
	public static final String SONG_PATH_TABLE = "songPathTable";
	public static final String ALL_SONG_LIST = "allSongTable";
	public static final String TEMP_MEDIA_FILE = "tempMediaFileTable";
	/**
	 * The leading underscore is part of each value, so these keys differ from the plain keys
	 * above, for example "_path" versus "path".
	 */
	public static final String _LISTNAME = "_listName";
	public static final String _ARTIST = "_artist";
	public static final String _ALBUM = "_album";
	public static final String _TITLE = "_title";
	public final static String _DURATION = "_duration";
	public final static String _PATH = "_path";
	public static final String _ID = "_ID";
	public static final String _ARTWORK = "_artwork";
	public static final String _VALUETYPE = "_valueType";
	public static final String _LOCATION = "_location";
	public static final String _GENRE = "_genre";
	public static final String _TIME = "_time";
	public static final String _TYPE = "_type";
	public static final String _COVER_URL = "_cover_url";	
	
	/**
	 * Field codes run from 1 for _name to 16 for _lastModifyStamp with no gap, and none of them is
	 * 0.
	 */
	public static final int _name = 1, _account = 2, _password = 3, _macAddr = 4, _show = 5, _serverName = 6, _descri = 7, _wanIp = 8, _mac = 9, _cloudId =10, _ddns = 11, _loginType = 12, _notifySwitch = 13, _macArray = 14, _ipArray = 15, _lastModifyStamp = 16;
	
	/**
	 * A fixed count of 100 shared by every reader of DATALIMIT.
	 */
	public static final int DATALIMIT = 100;
	
	public static final String PKG_ENABLE = "pkg-enable";
	public static final String PKG_NAME = "pkg-name";
	
	public static final String APP_GRANT = "app-grant";
	public static final String APP_CONTROL = "app-control";
	
	public static final String USERGRANT = "user-grant";
	/**
	 * Holds the same text as APP_GRANT, so the two names cannot be told apart by their values.
	 */
	public static final String APPRGRANT = "app-grant";
	
	public static final String GET_USER_BY_APP = "get-users-by-app";
	public static final String GET_ALL_USERS = "get-all-users";
	public static final String GET_APPS_BY_USER = "get-apps-by-user";
	public static final String GET_ALL_APPS = "get-all-apps";
	public static final String CHECK_STATUS = "check-status";
	
	public static final String ISENABLED = "IsEnabled";
	
	public static final String LIST_INSTALLED =  "list-installed";
	public static final String APP_INSTALLED_LIST = "app-list-installed";
	
	public static final String RUN = "run";
	
	public static final String SET_USER_BY_APP  = "set-users-by-app";
	public static final String SET_APPS_BY_USER = "set-apps-by-user";
	
	public static final String SAHREFOLDERS =  "share_folders";
	
	public static final String DIRECTION =  "direction";
	
	public static final String LOG_LIST =  "log-list";
	//aicontrol
	public static final String DEFAULT_PASS = ")(*&^%$#@!~";
	
	//sound good
	public static final String SOUNDSGOOD = "SoundsGood";
	public static final String SOUNDSGOODCGI = "/apps/soundsgood/mbox.cgi";
	public static final String SOUNDSGOODSENDCGI = "/apps/soundsgood/mboxsend.cgi";
	/**
	 * Not final, so readers get whatever value the field holds at run time.
	 */
	public static String SOUNDSGOOD_AVAILABLE_VERSION = "1.0.1.r453";
    public final static String DEFAULT_SERVER_TYPE = "VELVEZA NAS";
    public static final String SAVE_FOLDER = "Images";
	
    public static final String PHOTO_GALLERY_LOGIN = "/api/user/login";
    
    public static final String SECT_NAME = "SectName";
    
    /**
     * Package names come in pairs, an older name and a "_NEO" one, so code that looks for an
     * installed app by name must check each name it accepts.
     */
    public static final String PACKAGE_NAME_AIMUSIC = "aimusics.main";
	public static final String PACKAGE_NAME_AIMUSIC_NEO = "com.velveza.aimusics";
	public static final String PACKAGE_NAME_AIDOWNLOAD = "as.arc.downloadcenter";
	public static final String PACKAGE_NAME_AIDOWNLOAD_NEO = "com.velveza.aidownload";
	public static final String PACKAGE_NAME_ADM = "as.arc.nasmaster";
	public static final String PACKAGE_NAME_PHOTOGALLERY = "aiphoto.init";
	public static final String PACKAGE_NAME_PHOTOGALLERY_NEO = "com.velveza.aifoto";

	public static final String PACKAGE_NAME_AIFOTO_UPLOADER = "com.velveza.aifotouploader" ;
	public static final String PACKAGE_NAME_AIDATA = "com.velveza.aidata.phone";
	public static final String PACKAGE_NAME_AIDOWNLOAD_TAB = "as.arc.downloadcenter.tab" ;
	
	/**
	 * Mode codes 1 and 2 continue INIT_MODE 0. The footer codes below reuse 0 and 1, so they
	 * belong to a separate set and can't be mixed with the mode codes.
	 */
	public final static int EDIT_MODE = 1;
	public final static int POP_MENU_MODE = 2;
	public final static int FOOTER_PLAY_PAUSE = 0;
	public final static int FOOTER_GO_PLAYMAIN = 1;
}
