/*
 * Gathers the app's shared constants as static fields of one class that declares no methods and no
 * instance state. The fields are server CGI paths under "/initial/" and "/portal/apis/", request
 * key and action texts, preference keys, unit labels, and numeric codes for callbacks, pop-up
 * directions and navigation. Enums list login, action, error, screen and tab kinds. Callers read
 * every value directly through the class, so no call order is needed. A group of non-final ints is
 * assigned in declaration order when the class is first initialized, and several names hold
 * identical strings, so a value alone does not show which name produced it.
 */
package as.arc.aicontrol.utils;

/**
 * 
 * Define.java
 * 
 *         Define few public string CGI path
 * 
 */
public class Define {

	/**
	 * 
	 * result back define
	 * 
	 */
	public final static int RESULT_OK = 999;

	/**
	 * "SectName" starts with capitals, while the keys beside it are lower-case and hyphenated;
	 * equals is case-sensitive, so this exact spelling must be kept wherever the key is matched.
	 */
	public final static String SECT_NAME = "SectName";
	public final static String PKG_NAME = "pkg-name";
	public final static String PKG_ENABLE = "pkg-enable";
	/**
	 * APP_ALL_LIST and APP_INSTALLED_LIST put their words in another order than LIST_ALL and
	 * LIST_INSTALLED further down ("app-list-all" against "list-all"), so the two pairs are
	 * distinct values and cannot stand in for each other.
	 */
	public final static String APP_ALL_LIST = "app-list-all";	
	public final static String APP_INSTALLED_LIST = "app-list-installed";
	public final static String APP_CONTROL = "app-control";
	/**
	 * Holds the same text as APPRGRANT further down, so the two names compare equal with equals.
	 */
	public final static String APP_GRANT = "app-grant";
	
	/**
	 * String Prefence
	 */
	public static final String PREF = "AI_MASTER_PREF";
	/**
	 * Each preference key is an exact string, so changing any character produces a different key.
	 */
	public static final String PREF_RECEIVEAPNS = "receiveApns";
	public static final String PREF_FAVORITE = "Fatorite";
	public static final String PREF_GCM = "GCM";


	/**
	 * Action Intent openAPI
	 */
	public static String INTENT_FILTER = "android.intent.action.AICONTROL";
	/**
	 * INTENT_FILTER and ACT_SHOW are static but not final, so they are not compile-time constants:
	 * they cannot be switch case labels, and any code may reassign them at run time.
	 */
	public static String ACT_SHOW = "show";

	/**
	 * customize condiftion
	 */
	public static final String COMMON = ":";
	public static final String YES = "yes";
	public static final String NEW = "new";
	public static final String DISABLE = "disable";
	/**
	 * USER_ID and USED_ID differ in only one letter ("user-id" and "used-id"), so they are two
	 * separate keys.
	 */
	public static final String USER_ID = "user-id";
	public static final String USED_ID = "used-id";
	public static final String SFTP_ENABLE = "sftp_enable";
	public static final String USERDIR_ENABLE = "userdir_enable"; 
	/**
	 * RUN and START share their spelling with actType.run and actType.start, whose name() returns
	 * the same text, so either form yields "run" or "start".
	 */
	public static final String RUN = "run";
	public static final String START = "start";
	public static final String HTTP_ENABLE = "http_enable";
	public static final String HTTP_PORT = "http_port";
	public static final String HTTPS_ENABLE = "https_enable";
	public static final String HTTPS_PORT = "https_port";
	public static final String LOCAL_MASTER = "local_master";
	public static final String WINS_SERVER = "wins_server";
	public static final String TYPE = "type";
	public static final String PROPERTY = "property";
	public static final String DESCRIPTION = "description";
	public static final String QUOTA = "quota";
	public static final String RSYNC_ENABLE = "rsync_enable";
	public static final String SSH_ENABLE = "ssh_enable";
	public static final String SSH_PORT = "ssh_port";
	public static final String REGISTER_GLOBALS = "register_globals";
	public static final String SERVER_NAME = "server_name";
	public static final String SERVER_PORT = "server_port";
	public static final String CHANGE_SETTINGS = "change-settings";
	
	public static final String INFO_SERVER = "info-server";
	public static final String NAS_FOLDERS = "nas_folders";
	/**
	 * These two mutable ints are consecutive, 100 and 101, and 100 is also the value of DATALIMIT,
	 * so the numbers are distinct only within their own group.
	 */
	public static int START_SHARE_FOLDER = 100;
	public static int START_FOLDER = 101;

	public static final String REMOVE_SETTINGS = "remove-settings-obj";
	public static final String WDAV_ENABLE = "webdav_enable";
	public static final String WDAV_PORT = "webdav_port";
	public static final String WDAV_SSL_ENABLE = "webdav_ssl_enable";
	public static final String WDAV_SSL_PORT = "webdav_ssl_port";
	public static final String WDAV_ANONYMOUS_ENABLE = "webdav_anonymous_enable";

	public static final String GROUPCGI = "/portal/apis/accessControl/group.cgi";
	/**
	 * Holds the same path text as GROUPCGI; the two are separate fields, so reassigning neither is
	 * possible but editing one declaration leaves the other unchanged.
	 */
	public static final String GRUOPCGI = "/portal/apis/accessControl/group.cgi";

	public static final String TM_SHARE = "tm_share";
	public static final String BACKUP_MODE = "backup_mode";
	public static final String TRANSFER_MODE = "transfer_mode";
	public static final String TRANSMIT_VIA_SSH = "transmit_via_ssh";

	public static final String SAVE_FOLDER = "Images";

	public static final String ONLY_NTLMV2 = "only_ntlmv2";
	public static final String ADVERTISE_AFP = "advertise_afp";
	public static final String LDAP_ID = "ldap-id";
	public static final String SAHREFOLDERS = "share_folders";
	/**
	 * DEFAULT_ACCESS and the two GID values are digits held as Strings, so a numeric comparison
	 * needs parsing first; for example, Integer.parseInt(USER_GID) gives 100.
	 */
	public static final String DEFAULT_ACCESS = "2";
	public static final String ADMINISTRATORS_GID = "999";
	public static final String USER_GID = "100";
	/**
	 * Declared as Object although it holds a String, so a caller that needs a String must cast it
	 * or call toString; equals against the String "users" still returns true.
	 */
	public static final Object DEFAULT_GROUP_USER = "users";

	public static final String CANCEL_UPDATE = "cancel_update";

	public static final int DATALIMIT = 100;

	/**
	 * param define
	 */
	public static final String PAGE = "page";
	public static final String LIMIT = "limit";
	public static final String ID = "id";
	public static final String IDS = "ids";
	public static final String SID = "sid";
	public static final String ACT = "act";
	public static final String NODE = "node";
	public static final String PORT = "port";
	public static final String PROTOCOL = "protocol";
	public static final String DOMAIN = "domain";
	public static final String ERROR_CODE = "error_code";

	/**
	 * Follows the same "/portal/apis/" prefix as the path block further down, although it is
	 * declared apart from it.
	 */
	public static final String USERAPPSCGI = "/portal/apis/userapps.cgi";

	public static final String GID = "gid";
	public static final String GIDS = "gids";
	public static final String UID = "uid";
	public static final String PID = "pid";
	public static final String VID = "vid";
	public static final String DID = "did";
	public static final String MEMBERS = "members";
	public static final String ACCESS_RESOURCE = "access_resource";
	public static final String ACCESS = "access";
	public static final String ACCESS_LIST = "access_list";
	public static final String EXPIRE_DATE = "expire_date";
	public static final String ENABLE_EXPIRE = "enable_expire";
	public static final String ENABLE_AD = "enable_ad";
	public static final String ENABLE = "enable";

	/**
	 * Keys mix separators: NEW_PASSWORD is hyphenated ("new-passwd"), while CHANGE_PASSWORD and
	 * ADMIN_PRIV use underscores. Each key must therefore be copied exactly rather than derived
	 * from its field name.
	 */
	public static final String NEW_PASSWORD = "new-passwd";
	public static final String REMOTE_ACCESS = "remote_access";
	public static final String DIRECTION = "direction";
	public static final String ASCEND = "ascend";
	public static final String SORT = "sort";
	public static final String LED_MODE = "led_mode";
	public static final String MB_UNIT = "mb_unit";
	public static final String USER = "user";
	public static final String NOTIFICATION = "notification";
	public static final String ENABLE_PUSH = "enable-push";
	public static final String ENABLE_RESET = "enable_reset";
	public static final String LED_BRIGHTNESS = "led_brightness";
	public static final String ENABLE_BUZZER = "enable_buzzer";
	public static final String ENABLE_TM = "enable_tm";
	public static final String CONNECT_SID = "connect_sid";
	public static final String CLOUDID_STATUS = "cloudid_status";
	public static final String LIST_CATEGORY = "list-category";
	public static final String CATEGORY = "category";

	public static final String NEWS_SUBSCRIBE = "news-subscribe";
	public static final String EMAIL = "email";
	public static final String NAME_FIRST = "first-name";
	public static final String NAME_LAST = "last-name";
	public static final String COUNTRY = "country";
	public static final String CHECK_REG_ID = "check-reg-id";
	/**
	 * REG_PWD holds "passwd", which is a different key from PASSWORD ("password") further down.
	 */
	public static final String REG_PWD = "passwd";

	public static final String GET_VELVEZA_ID = "get-velveza-id";

	// push notification
	public static final String ENABLE_INFO = "enable-info";
	/**
	 * The four severity switches share the "enable-" prefix and hyphen, unlike ENABLE_AD and
	 * ENABLE_TM above, which use an underscore.
	 */
	public static final String ENABLE_WARNING = "enable-warning";
	public static final String ENABLE_ERROR = "enable-error";
	public static final String ENABLE_CRITICAL = "enable-critical";
	public static final String SIGN_IN = "sign-in";
	public static final String SIGN_OUT = "sign-out";

	// language
	public static final String GET_LANG_INFO = "get-lang-info";

	// register
	public static final String GET_REG_INFO = "get-reg-info";
	public static final String NAME = "name";

	/**
	 * The field names say NOTIFICATION_STATUS, but the values are "get-push-conf" and
	 * "set-push-conf"; match on the value, not the name.
	 */
	public static final String GET_NOTIFICATION_STATUS = "get-push-conf";
	public static final String SET_NOTIFICATION_STATUS = "set-push-conf";
	public static final String LIST_UPDATE = "list-update";
	public static final String LIST_BETA = "list-beta";
	public static final String LIST_ALL = "list-all";
	public static final String LIST_VELVEZA = "list-velveza";
	public static final String LIST_INSTALLED = "list-installed";
	public static final String LIST_SESSION = "list-session";
	public static final String UPDATE_ALL = "update-all";
	public static final String GET_ALL_APPS = "get-all-apps";
	public static final String GET_ALL_USERS = "get-all-users";

	public static final String UPDATE_PROFILE = "update-profile";
	public static final String INFO_INSTALLED = "info-installed";
	public static final String INSTALL = "install";
	public static final String INSTALLING = "installing";
	public static final String REMOVE = "remove";

	public static final String REPO_UPDATE = "repo-update";

	// about language
	public static final String AGREEAPPCENTRAL = "appCentral_agreed";
	public static final String LANGUAGE = "language";
	public static final String AGREEINFO = "agreeinfo";
	public static final String AGREELICENCE = "agreelicense";

	public static final String FORGET_PW = "forgot-pwd";
	public static final String ADMIN_PRIV = "admin_priv";
	public static final String CHANGE_PASSWORD = "change_password";
	public static final String TASK_NAME = "task_name";
	public static final String FORCE = "force";
	public static final String KEYWORD = "keyword";
	public static final String KEY = "key";
	public static final String FORMAT = "format";

	/**
	 * The value 0 is also held by DEFAULT, POP_UP and home, so an int alone cannot tell which
	 * group it came from.
	 */
	public static final int POP_ACTION_MAIN_MENU = 0;

	/**
	 * DEFAULT and the nine codes after it are computed once, in declaration order, during class
	 * initialization: SHOW_AUTO_SCAN_NAS = 0 + 1 = 1, and so on up to GCM_REGISTER = 0 + 9 = 9.
	 * None is final, so a later assignment to DEFAULT leaves the other nine unchanged, and none
	 * can be a switch case label.
	 */
	public static int DEFAULT = 0;
	public static int SHOW_AUTO_SCAN_NAS = DEFAULT + 1;
	public static int CONFIRM_DELETE = DEFAULT + 2;
	public static int SHOW_VOLUME = DEFAULT + 3;
	public static int SHOW_FOLDER = DEFAULT + 4;
	public static int RETURN_MAIN = DEFAULT + 5;
	public static int SERVERNAME_CALLBACK = DEFAULT + 6;
	public static int POP_WINDOW_ACTION = DEFAULT + 7;
	public static int BLOCK_IP = DEFAULT + 8;
	public static int GCM_REGISTER = DEFAULT + 9;


	/**
	 * GENERAL has ordinal 0 and GCM has ordinal 1; inserting a constant before GCM would shift its
	 * ordinal.
	 */
	public enum loginAct {
		GENERAL, GCM
	};

	/**
	 * The constants are lower-case, so valueOf needs "local" or "destination" exactly;
	 * valueOf("LOCAL") throws IllegalArgumentException.
	 */
	public enum netType {
		local, destination
	};

	/**
	 * These three codes are spaced 1000 apart (1234, 2234, 3234) and lie outside the 0 to 9 range
	 * of DEFAULT and its derived codes, so the two sets never share a value.
	 */
	public static final int CONFIRM_OK = 1234;
	public static final int APP_INSTALL_INFO = 2234;
	public static final int APP_REMOVE_INFO = 3234;

	// pop direction
	public static final int POP_UP = 0;
	/**
	 * Direction codes run without gaps from 0 for POP_UP to 6 for POP_DOWN_LEFT; the next unused
	 * value is 7.
	 */
	public static final int POP_DOWN = 1;
	public static final int POP_LIST = 2;
	public static final int POP_GRID = 3;
	public static final int POP_FADE = 4;
	public static final int POP_DOWN_RIGHT = 5;
	public static final int POP_DOWN_LEFT = 6;

	// path define
	public static final String INITIALCGI = "/initial/initial.cgi";
	/**
	 * In this block, INITIALCGI and the two INITIAL_FIRMWARE paths sit under "/initial/", and
	 * every other path starts with "/portal/apis/".
	 */
	public static final String ADMINCGI = "/portal/apis/admin.cgi";
	public static final String REGISTERCGI = "/portal/apis/register.cgi";
	public static final String LOGINCGI = "/portal/apis/login.cgi";
	public static final String LOGOUTCGI = "/portal/apis/logout.cgi";
	public static final String INITIAL_FIRMWARE_UPDATE = "/initial/firmwareupdate.cgi";
	public static final String INITIAL_FIRMWARE_STATUS = "/initial/firmwarestatus.cgi";
	public static final String USERCGI = "/portal/apis/accessControl/user.cgi";
	public static final String SHARECGI = "/portal/apis/accessControl/share.cgi";
	public static final String PRIVILEGECGI = "/portal/apis/appCentral/privilege.cgi";
	public static final String APPCENTRALCGI = "/portal/apis/appCentral/appcentral.cgi";
	public static final String APPCGI = "/portal/apis/appCentral/appman.cgi";
	public static final String HARDWARECGI = "/portal/apis/settings/hardware.cgi";
	public static final String FINEMECGI = "/portal/apis/settings/findme.cgi";
	public static final String GET_DDNS = "/portal/apis/settings/ddns.cgi";
	public static final String ONLINEUSERCGI = "/portal/apis/information/onlineuser.cgi";
	public static final String IPBLOCKCGI = "/portal/apis/settings/ipblock.cgi";
	public static final String LOGCGI = "/portal/apis/information/log.cgi";
	public static final String PROCESSCGI = "/portal/apis/activityMonitor/process.cgi";
	public static final String DISKCGI = "/portal/apis/activityMonitor/disk.cgi";
	public static final String DISKSMARTCGI = "/portal/apis/storageManager/disk_smart.cgi";
	public static final String VOLUMECGI = "/portal/apis/storageManager/volume.cgi";
	public static final String CPUCGI = "/portal/apis/activityMonitor/act.cgi";
	public static final String NETWORKCGI = "/portal/apis/settings/network.cgi";
	public static final String FTPCGI = "/portal/apis/services/ftp.cgi";
	public static final String NFSCGI = "/portal/apis/services/nfs.cgi";
	public static final String WINDOWCGI = "/portal/apis/services/windows.cgi";
	public static final String MACCGI = "/portal/apis/services/mac.cgi";
	public static final String HTTPCGI = "/portal/apis/services/http.cgi";
	/**
	 * Holds the same path as HTTPCGI above, so both names give one endpoint text.
	 */
	public static final String GET_WEBSERVER_CGI = "/portal/apis/services/http.cgi";
	public static final String MYSQLCGI = "/portal/apis/services/mysql.cgi";
	public static final String SSHCGI = "/portal/apis/services/terminal.cgi";
	public static final String RSYNCCGI = "/portal/apis/services/rsync.cgi";
	public static final String CLOUDCGI = "/portal/apis/backupRestore/amzs3.cgi";
	public static final String RSYNCCLIENTCGI = "/portal/apis/backupRestore/rsyncclient.cgi";
	public static final String NOTIFYSTATUSCGI = "/portal/apis/settings/notification.cgi";
	public static final String CHECK_STATUS_EZROUTER = "/portal/apis/settings/ezrouter.cgi";
	public static final String INTBACKUPCGI = "/portal/apis/backupRestore/internalbackup.cgi";
	public static final String FTPBACKUPCGI = "/portal/apis/backupRestore/ftpbackup.cgi";
	public static final String EXTBACKUPCGI = "/portal/apis/backupRestore/extbackup.cgi";
	public static final String SYSINFOCGI = "/portal/apis/information/sysinfo.cgi";
	public static final String PUSHBACKUPCGI = "/portal/apis/backupRestore/pushbkup.cgi";
	public static final String AICONTROLCGI = "/portal/apis/services/aicontrol.cgi";
	public static final String GET_CLOUDID = "/portal/apis/settings/cloudid.cgi";

	public static final String FILEEXPLORERCGI = "/portal/apis/fileExplorer/fileExplorer.cgi";

	/**
	 * ISENABLED starts with capitals ("IsEnabled"), unlike the lower-case keys around it, so
	 * exact-case matching must keep that spelling.
	 */
	public static final String FOLDER_FORMAT = "folder_fmt";
	public static final String ISENABLED = "IsEnabled";

	
	public static final String CHECK_STATUS = "check-status";
	/**
	 * The per-second labels KBS to TBS end in an upper-case "S", while LAN_SPEED_UNIT below is
	 * "KB/s". equals treats "KB/S" and "KB/s" as different; only equalsIgnoreCase matches them.
	 */
	public static final String KB = "KB";
	public static final String MB = "MB";
	public static final String GB = "GB";
	public static final String TB = "TB";
	public static final String KBS = "KB/S";
	public static final String MBS = "MB/S";
	public static final String GBS = "GB/S";
	public static final String TBS = "TB/S";

	public static final String PERCENT_UNIT = "%";
	/**
	 * Contains a non-ASCII degree sign, so the source must be compiled with the encoding it was
	 * saved in (for example, javac -encoding UTF-8); otherwise the label text changes.
	 */
	public static final String TEMPERATURE_UNIT = "°C";
	public static final String FAN_UNIT = "RPM";
	public static final String LAN_SPEED_UNIT = "KB/s";
	/**
	 * "Mb/s" differs from MBS ("MB/S") only in letter case, so equals reports them as different
	 * while equalsIgnoreCase matches them.
	 */
	public static final String WIFI_SPEED_UNIT = "Mb/s";

	public static final String LAN = "Lan";
	public static final String WIFI1 = "Wifi1";
	/**
	 * Holds the digit 5 as a String; Integer.parseInt turns it into 5 when a number is needed.
	 */
	public static final String WIFI_PRIORITY_USE = "5";

	public static final String NEW_NAME = "new_name";
	public static final String WORKGROUP = "workgroup";

	public static final String PARAMSCGI = "/portal/apis/params.cgi";
	// init progress
	public static final String INITIAL_QUERY_PROCESS = "query-progress";
	public static final String INITIAL_QUERY_INFO = "query-info";
	public static final String INITIAL_LIST_DISK = "list-disk";
	public static final String INITIAL_QUICK = "quick-init";
	public static final String INITIAL_CUSTOM = "custom-init";
	public static final String INITIALIZING = "initializing";
	public static final String UNINITIALIZED = "uninitialized";
	public static final String NETWORK_ERROR = "network-error";
	public static final String WEBSERVER = "webserver";
	public static final String TAB = "tab";
	public static final String UNICODE = "unicode";
	public static final String SHOWHOME = "showhome";
	public static final String SHOWRECYCLEBIN = "showrecyclebin";
	/**
	 * The backup status texts are capitalised, and one contains a space ("Backing up"), so an
	 * exact match must keep both the case and the space.
	 */
	public static final String BACKUP_STATUS_RUN = "Backing up";
	public static final String BACKUP_STATUS_ABORTED = "Aborted";
	public static final String BACKUP_STATUS_ERROR = "Error";
	public static final String BACKUP_STATUS_FINISHED = "Finished";

	// ldap user group grant
	public static final String LDAP_USERGRANT = "ldap-user-grant";

	public static final String NAME_LIST = "name_list";

	public static final String REGISTRATION = "user-registration";

	// userapp use
	public static final String GET_USER_BY_APP = "get-users-by-app";
	/**
	 * The four actions pair get and set for each direction: users by app and apps by user.
	 * GET_USER_BY_APP holds the plural text "get-users-by-app" although its name is singular.
	 */
	public static final String GET_APPS_BY_USER = "get-apps-by-user";
	public static final String SET_USER_BY_APP = "set-users-by-app";
	public static final String SET_APPS_BY_USER = "set-apps-by-user";

	public static final String APP = "app";
	/**
	 * Holds the same text as APP_GRANT above.
	 */
	public static final String APPRGRANT = "app-grant";
	public static final String USERGRANT = "user-grant";

	public static final String CIFS = "cifs";

	public static final String SET = "set";

	public static final String ACCOUNT = "account";

	public static final String GET_UPDATING_STATUS = "get_updating_status";
	/**
	 * A message text, not a request key.
	 */
	public static final String HOST_MAY_NULL = "Host name may not be null";

	public static final String PASSWORD = "password";
	public static final String IP = "ip";
	public static final String ANONYMOUS = "anonymous";

	public static final String TIME = "time";

	// Firmware Update Status
	public static final String FIRMWARE_UPDATE_STATUS = "fwupdate_status";

	// Live
	public static final String LIVE_UPDATE_ADM = "/portal/apis/settings/firmwarestatus.cgi";
	/**
	 * UPDATE_FIRMWARE_STATUS below repeats the path of LIVE_UPDATE_ADM, while UPDATE_ADM
	 * (fwupdate.cgi) and UPDATE_FIRMWARE (firmwareupdate.cgi) are two different paths.
	 */
	public static final String UPDATE_ADM = "/portal/apis/settings/fwupdate.cgi";
	public static final String FW_LIVE_STATUS = "fwlive_status";
	public static final String FIRMWARE_UPDATE = "fwupdate";
	public static final String EMPTY_SLOT = "slotempty";
	public static final String NOSYSIMAGE = "nosysimage";
	public static final String NO_SYSDISK = "nosysdisk";
	
	public static final String UPDATE_VIA_LIVEUPDATE = "update_via_liveupdate";
	public static final String UPDATE_WITH_UPLOADED_IMAGE = "update_with_uploaded_image";
	public static final String UPDATE_FIRMWARE = "/portal/apis/settings/firmwareupdate.cgi";
	public static final String UPDATE_FIRMWARE_STATUS = "/portal/apis/settings/firmwarestatus.cgi";
	public static final String GET = "get";

	
	public static final String IPS = "ips";
	public static final String LOG_LIST = "log-list";
	/**
	 * Equals HTTPS_CLOUD_PORT (8001), one above IP_PORT and CLOUD_PORT (8000).
	 */
	public static final int HTTPS_IP_PORT = 8001;
	/**
	 * Navigation codes run without gaps from 0 for home to 6 for back_ref, the same range as the
	 * POP_* directions, so the two groups overlap in value.
	 */
	public static final int home = 0;
	public static final int home_add = 1;
	public static final int home_ref = 2;
	public static final int back_done = 3;
	public static final int back_edit = 4;
	public static final int back_next = 5;
	public static final int back_ref = 6;


	public static final String CLOUD_WEBSITE = "myasustor.com";
	/**
	 * static final primitives and Strings like these are compile-time constants that javac inlines
	 * into the classes that read them, so after a value changes, those classes must be recompiled
	 * as well.
	 */
	public final static int IP_PORT = 8000;
	public final static int CLOUD_PORT = 8000;
	public final static int HTTPS_CLOUD_PORT = 8001;
	
	/**
	 * transMode.DISABLE.name() is "DISABLE", which is not equal to the DISABLE string "disable" or
	 * to actType.disable.name() under equals; only equalsIgnoreCase matches them.
	 */
	public enum transMode {
		USB_TO_NAS, NAS_TO_USB, DISABLE
	};

	public enum backupMode {
		COPY, SYNC, SAVE
	};

	/**
	 * The constants are written in lower case with underscores, so name() returns exactly that
	 * spelling; for example, actType.get_task_list.name() is "get_task_list". valueOf needs the
	 * same text and throws IllegalArgumentException for any other.
	 */
	public enum actType {
		suspend, restart, shutdown, login, logout, revive, get, set, simply_set, get_sets, edit_sets, sys, list, disconnect, disable, 
		block, delete, net, get_task_list, get_a_task_info, get_a_task_progress, get_extbk_task_list, get_list, get_extbk_task_info, 
		get_extbk_task_progress, check_dir, get_task_info, execute_a_task, stop_a_task, backup_now, executing_extbk_task, stop_extbk_task, 
		exe_amzs3, stop_amzs3, get_amzs3_task_progress, run,  abort, error, detail, progress, unused, add, same_privilege, set_quota, set_privilege,
		list_quota, privilege, names, start, stop, get_tree, check_pushbk_dir, get_pushbackup_sets, edit_pushbackup_sets, start_push_bk,
		get_push_bk_progress, stop_push_bk, remove_device, get_device_info, get_error_log, get_tree_list, check, wan, wan_ip, get_task_log, 
		log, get_extbk_error_log, get_amzs3_error_log, get_enable, set_enable, check_avail, get_cloud_id
	};

	/**
	 * Many names here also appear in actType (suspend, block, check, wan and others), but the two
	 * enums are separate types. Comparing them with == does not compile, and equals between them
	 * is false; only their name() strings match.
	 */
	public enum actErrorType {
		general, 
		suspend, restart, shutdown,
		login, logout, login_revive, 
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
		get_wifi, 
		get_wifi_info, 
		get_disk_list, 
		get_online_list, disconnect_online, disable_online, 
		get_block_list, get_block_enable, set_block_enable, del_block, block, 
		get_sys_log, 
		get_con_log,
		get_file_log, 
		get_task_list, get_a_task_info, get_a_task_progress, execute_a_task,  stop_a_task, 
		get_ftp_list, get_ftp_info, 
		get_extbk_task_list, get_extbk_task_info, get_extbk_task_progress, get_cloud_list, get_cloud_task_info,
		backup_now, executing_extbk_task, stop_extbk_task, exe_amzs3, stop_amzs3, get_amzs3_task_progress,
		get_process_list, 
		get_volume_list, 
		get_cpu_list, 
		get_apk_installed_list, app_control, 
		user_list, group_list, get_user, share_list, privilege_list, user_unused, user_add, same_privilege, set_quota, set_privilege, set_user, list_quota, user_privilege, 
		group_unused, sharefolder_names, group_add, get_group, group_privilege, set_group, 
		get_user_by_app, set_user_by_app, get_app_by_user, set_app_by_user, 
		get_aicontrol, set_aicontrol, start_findme, stop_findme, get_hardware, set_hardware, 
		get_share_folder, 
		check_pushbk_dir, get_pushbackup_sets, edit_pushbackup_sets, start_push_bk, get_push_bk_progress, stop_push_bk,
		remove_device, get_device_info, get_error_log, check, wan, get_task_log, get_ftpbp_log, get_extbk_error_log, get_amzs3_error_log };

	/**
	 * NULL is an ordinary enum constant, not Java null: activityType.NULL != null, and a switch on
	 * a null reference throws NullPointerException instead of reaching a NULL case.
	 */
	public enum activityType {
		SERVICES, SYSTEMINFORMATION, ONLINE, NOTIFY, LOG, ACCESS_CONTROL, BACKUP_RESTORE, AI_DOWNLOAD, ACTIVITY_MONITOR, APP_CENTRAL, AI_CAST, ONE_TOUCH_BACKUP, GENERAL, AI_SECURE, AI_DATA, AI_REMOTE, AI_MUSIC, AI_FOTO, AI_VIDEO, NULL
	};

	/**
	 * The constants mix spellings (cifs, Nfs_Get_Enable, Ethernet), and valueOf is case-sensitive,
	 * so valueOf("Ethernet") works while valueOf("ethernet") throws IllegalArgumentException.
	 */
	public enum tabType {
		cifs, Nfs_Get_Enable, Nfs_Set_Enable, general, webdav, webserver, Ethernet, Wifi, windows, mac, nfs, ftp, webdav_ssl, 
		webserver_ssl, mysql, terminal, rsync, system, Liveupdate_status
	};

	public enum wifiStatus {
		COMPLETED
	};

	public enum accRightFrom {
		USER, GROUP
	};

	public enum privilegeFrom {
		APP, USER
	};

	public static final String DEFAULT_SERVER_TYPE = "VELVEZA NAS";
	public static final String DEFAULT_PASS = ")(*&^%$#@!~";
	
	public enum favoriteShowType {
		SHOW, EDIT, LOGIN
	};
}
