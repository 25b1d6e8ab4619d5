package as.arc.aicontrol.initial;

import com.velveza.library.login.Server;

import java.util.ArrayList;

/**
 * Holds what the setup screens collect for one NAS, from the first reply of the device to the
 * custom-setup request that CGI_Controler builds from these fields. Static, so every screen of the
 * wizard shares one setup at a time.
 */
public class InitialConfig {

	// the device, as found by the scan and reported by query-info
	public static String ip;
	public static String port;
	public static String server_name;
	public static String version;
	public static String model;
	public static String serial;
	public static String hostid;
	public static String series;
	public static String satabay;
	public static String chassis;
	public static String maxfssize;
	public static String didinit;
	public static String initrate;
	public static String hostname;
	public static String lanport;

	// time
	public static String timeformat;
	public static String dateformat;
	public static String isntpon;
	public static String ntps;
	public static String ntpsync;
	public static String timezone;
	public static String time;

	// admin password, and the encrypted form of an online account's password
	public static String password;
	public static String encrypted_password;

	// volume
	public static String level;
	public static String disk;
	public static String disk_count;
	public static String disk_capacity;
	public static ArrayList<Item_Disk> disk_list;

	// network
	public static ArrayList<Item_Lan> lan_list;
	public static String network_interface;
	/**
	 * "yes" or "no". Starts at "no" because the one-click setup never opens the network screen and
	 * the request is still built with it.
	 */
	public static String islaggon = "no";
	public static String laggtype;
	public static String isbonddhcp;
	public static String slaves;
	public static String param_ip;
	public static String mask;
	public static String gateway;
	public static String primary_dns;
	public static String secondary_dns;

	// firmware downloaded before the setup
	public static boolean fw_downloaded = false;
	public static boolean fw_downloaded_second = false;

	/**
	 * The server entry built once setup is done, for the login that follows.
	 */
	public static Server server;

	public static void setIp(String _ip) {
		ip = _ip;
	}

	public static void setPort(String _port) {
		port = _port;
	}

	public static void setServerName(String _server_name) {
		server_name = _server_name;
	}

	public static void setVersion(String _version) {
		version = _version;
	}

	public static void setModel(String _model) {
		model = _model;
	}

	public static void setPassword(String _password) {
		password = _password;
	}

	public static void setEncryptedPassword(String _encrypted_password) {
		encrypted_password = _encrypted_password;
	}

	public static void setLevel(String _level) {
		level = _level;
	}

	public static void setDisk(String _disk) {
		disk = _disk;
	}

	public static void setDiskCount(String _disk_count) {
		disk_count = _disk_count;
	}

	public static void setDiskCapaccity(String _disk_capacity) {
		disk_capacity = _disk_capacity;
	}

	public static void setTimeZone(String _timezone) {
		timezone = _timezone;
	}

	public static void setTimeformat(String _timeformat) {
		timeformat = _timeformat;
	}

	public static void setDateformat(String _dateformat) {
		dateformat = _dateformat;
	}

	public static void setTime(String _time) {
		time = _time;
	}

	public static void setIsNtpOn(String _isntpon) {
		isntpon = _isntpon;
	}

	public static void setNtps(String _ntps) {
		ntps = _ntps;
	}

	public static void setNtpSync(String _ntpsync) {
		ntpsync = _ntpsync;
	}

	public static void setNetworkInterface(String _network_interface) {
		network_interface = _network_interface;
	}

	public static void setIsLAggOn(String _islaggon) {
		islaggon = _islaggon;
	}

	public static void setLAggType(String _laggtype) {
		laggtype = _laggtype;
	}

	public static void setIsBondDhcp(String _isbonddhcp) {
		isbonddhcp = _isbonddhcp;
	}

	public static void setSlaves(String _slaves) {
		slaves = _slaves;
	}

	public static void setParamIp(String _param_ip) {
		param_ip = _param_ip;
	}

	public static void setMask(String _mask) {
		mask = _mask;
	}

	public static void setGateway(String _gateway) {
		gateway = _gateway;
	}

	public static void setPrimaryDns(String _primary_dns) {
		primary_dns = _primary_dns;
	}

	public static void setSecondaryDns(String _secondary_dns) {
		secondary_dns = _secondary_dns;
	}
}
