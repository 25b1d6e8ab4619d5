/*
 * Part of the stand-in NAS (see NasServer):
 * the dashboard, system information, services and one-touch backup.
 */
package standin.nas;

import static standin.nas.NasServer.json;
import static standin.nas.NasServer.obj;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

/**
 * The stand-in NAS's dashboard calls (see NasServer): what the dashboard asks on start and from
 * its menu, system information, the services and one-touch backup.
 * <p>
 * settings/hardware.cgi (LED mode, buzzer, reset button), settings/findme.cgi (the NAS beeps for
 * 60 s), admin.cgi (restart, shut down or suspend end every session; restart and shut down start
 * the uptime again), settings/notification.cgi (push settings), information/sysinfo.cgi (sys: the
 * device, its uptime, temperatures and fans: fan_speed[] from firmware 2.3.0, fanspeed and fan2speed
 * before; net: the interfaces; wan), settings/network.cgi (the
 * host name, the Wi-Fi adapter), storageManager/disk_smart.cgi (four disks with their
 * temperatures), the services (services/aicontrol.cgi for all of them, services/http.cgi for the
 * web server and WebDAV, and windows, mac, nfs, ftp, mysql, terminal and rsync.cgi for each, as
 * firmware before 2.0 has them; -Dnas.version sets the firmware the NAS reports) and
 * backupRestore/pushbkup.cgi: a USB disk at the NAS's one-touch backup port, the backup settings
 * of both directions, a backup that copies the disk's used bytes at speed bytes a second (its
 * progress follows the clock), its error log, ejecting the disk, and the tree of the NAS's
 * folders (get_tree), where a "save in a new folder" backup to the NAS adds its folder.
 * <p>
 * The firmware check (settings/firmwarestatus.cgi), register.cgi and appcentral.cgi are
 * SetupCgi's and AppOnlineCgi's.
 */
public class DashboardCgi {
    /** Each running stand-in's dashboard state, for tests to read. */
    private static final Map<NasServer, DashboardCgi> BY_NAS = Collections.synchronizedMap(new WeakHashMap<>());

    /** Bytes a second a one-touch backup copies. */
    static final long SPEED = 50L * 1024 * 1024;

    final NasServer nas;
    long bootTime = System.currentTimeMillis();
    public final Map<String, String> hardware = new LinkedHashMap<>();
    long findMeUntil;
    public final Map<String, String> push = new LinkedHashMap<>();
    /** Every service setting, by the key the calls use; "1"/"0" for on and off. */
    public final Map<String, String> services = new LinkedHashMap<>();

    /** The NAS's folders: path to its folders' names ("" holds the share folders). */
    final Map<String, List<String>> folders = new TreeMap<>();

    // one-touch backup
    public boolean device = true;
    final long deviceUsed = 1024L * 1024 * 1024;
    /** Bytes a second the one-touch backup copies (tests make it quicker). */
    public long speed = SPEED;
    public String transferMode = "externaltolocal";
    public boolean ejectAfter = false;
    /** The settings of each direction: backup way, local directories, folder format. */
    public final Map<String, String[]> ways = new LinkedHashMap<>();
    int nextPid = 3101;
    String pid = "";
    public String status = "--";
    long jobStart, jobEnd;
    boolean jobAborted;
    final List<String> log = new ArrayList<>();

    DashboardCgi(NasServer nas) {
        this.nas = nas;
        // -Dnas.version: the firmware the NAS reports (before 2.0 the services have a .cgi each)
        nas.version = System.getProperty("nas.version", nas.version);
        hardware.put("led_mode", "custom");
        hardware.put("enable_led", "1");
        hardware.put("led_brightness", "2");
        hardware.put("enable_buzzer", "1");
        hardware.put("enable_reset", "1");
        hardware.put("inspection_led", "0");
        for (String level : new String[] {"enable-push", "enable-info", "enable-warning", "enable-error", "enable-critical"}) {
            push.put(level, "false");
        }
        String[][] initial = {{"windows", "1"}, {"mac", "0"}, {"nfs", "0"}, {"ftp", "1"}, {"webdav", "0"},
                {"webdav_ssl", "0"}, {"webserver", "1"}, {"webserver_ssl", "0"}, {"mysql", "0"}, {"terminal", "1"},
                {"rsync", "0"}};
        for (String[] s : initial) services.put(s[0], s[1]);
        folders.put("", new ArrayList<>(List.of("Public", "Media", "Download")));
        folders.put("/Public", new ArrayList<>(List.of("Documents", "USB-Backup")));
        folders.put("/Public/Documents", new ArrayList<>());
        folders.put("/Public/USB-Backup", new ArrayList<>());
        folders.put("/Media", new ArrayList<>(List.of("Music", "Photos", "Video")));
        folders.put("/Media/Music", new ArrayList<>());
        folders.put("/Media/Photos", new ArrayList<>());
        folders.put("/Media/Video", new ArrayList<>());
        folders.put("/Download", new ArrayList<>());
        ways.put("externaltolocal", new String[] {"copy", "/Public/USB-Backup", "VELVEZA@yyyy-MM-DD-hhmm"});
        ways.put("localtoexternal", new String[] {"sync", "/Media/Photos", "VELVEZA@yyyy-MM-DD-hhmm"});
    }

    static void register(NasServer nas) {
        DashboardCgi cgi = new DashboardCgi(nas);
        BY_NAS.put(nas, cgi);
        cgi.on("/portal/apis/settings/hardware.cgi", cgi::hardware);
        cgi.on("/portal/apis/settings/findme.cgi", cgi::findMe);
        cgi.on("/portal/apis/admin.cgi", cgi::admin);
        cgi.on("/portal/apis/settings/notification.cgi", cgi::notification);
        cgi.on("/portal/apis/information/sysinfo.cgi", cgi::sysinfo);
        cgi.on("/portal/apis/settings/network.cgi", cgi::network);
        cgi.on("/portal/apis/storageManager/disk_smart.cgi", cgi::disks);
        cgi.on("/portal/apis/services/aicontrol.cgi", cgi::aicontrol);
        cgi.on("/portal/apis/services/http.cgi", cgi::http);
        for (String service : new String[] {"windows", "mac", "nfs", "ftp", "mysql", "terminal", "rsync"}) {
            cgi.on("/portal/apis/services/" + service + ".cgi", p -> cgi.service(service, p));
        }
        cgi.on("/portal/apis/backupRestore/pushbkup.cgi", cgi::pushBackup);
    }

    public static DashboardCgi of(NasServer nas) {
        return BY_NAS.get(nas);
    }

    /** Whether the NAS beeps and flashes for find me (a start lasts 60 s, a stop ends it). */
    public synchronized boolean findingMe() {
        return System.currentTimeMillis() < findMeUntil;
    }

    /** Every call needs a signed-in sid; the state changes under one lock. */
    private void on(String path, NasServer.Cgi cgi) {
        nas.on(path, p -> {
            if (nas.account(p) == null) return NasServer.error(5000);
            synchronized (this) {
                return cgi.handle(p);
            }
        });
    }

    private static String ok(Object... kv) {
        Map<String, Object> reply = obj("success", true);
        reply.putAll(obj(kv));
        return json(reply);
    }

    // ---- dashboard and menu

    String hardware(Map<String, String> p) {
        if (!"system".equals(p.get("tab"))) return NasServer.error(4000);
        switch (p.getOrDefault("act", "")) {
            case "get":
                Map<String, Object> reply = obj("success", true);
                reply.putAll(hardware);
                return json(reply);
            case "set":
                for (String key : new String[] {"led_mode", "enable_led", "led_brightness", "enable_buzzer", "enable_reset", "inspection_led"}) {
                    if (p.get(key) != null) hardware.put(key, p.get(key));
                }
                return ok();
            default:
                return NasServer.error(4000);
        }
    }

    String findMe(Map<String, String> p) {
        switch (p.getOrDefault("act", "")) {
            case "start":
                findMeUntil = System.currentTimeMillis() + 60000;
                return ok();
            case "stop":
                findMeUntil = 0;
                return ok();
            default:
                return NasServer.error(4000);
        }
    }

    String admin(Map<String, String> p) {
        String act = p.getOrDefault("act", "");
        if (!act.equals("restart") && !act.equals("shutdown") && !act.equals("suspend")) return NasServer.error(4000);
        // the NAS goes down: nobody stays signed in; it is up again at the next sign-in
        nas.sessions.clear();
        if (!act.equals("suspend")) bootTime = System.currentTimeMillis();
        return ok();
    }

    String notification(Map<String, String> p) {
        switch (p.getOrDefault("act", "")) {
            case "get-push-conf": {
                Map<String, Object> reply = obj("success", true);
                reply.putAll(push);
                return json(reply);
            }
            case "set-push-conf":
                for (String key : push.keySet()) {
                    if (p.get(key) != null) push.put(key, String.valueOf(Boolean.parseBoolean(p.get(key))));
                }
                return ok();
            default:
                return NasServer.error(4000);
        }
    }

    // ---- system information

    /** A reading that drifts a little with the clock around base. */
    private static int drift(int base, int range, int period) {
        return base + (int) Math.round(range * Math.sin(System.currentTimeMillis() / 1000.0 / period));
    }

    String sysinfo(Map<String, String> p) {
        switch (p.getOrDefault("act", "")) {
            case "sys": {
                Map<String, Object> reply = obj("success", true, "os", nas.version, "uptime", String.valueOf((System.currentTimeMillis() - bootTime) / 1000),
                        "aid", nas.hostname.toLowerCase().replaceAll("[^a-z0-9]", ""), "model", nas.model, "cpu", "Intel Celeron J3355 2.00GHz",
                        "mem", "2048", "systemp", String.valueOf(drift(38, 2, 60)), "cputemp", String.valueOf(drift(46, 4, 45)));
                // firmware from 2.3.0 lists its fans in fan_speed; older firmware names two
                if (SetupCgi.compareVersions(nas.version, "2.3.0") >= 0) {
                    reply.put("fan_speed", List.of(drift(820, 40, 30), drift(790, 40, 35)));
                } else {
                    reply.putAll(obj("fanspeed", String.valueOf(drift(820, 40, 30)), "fan2speed", String.valueOf(drift(790, 40, 35))));
                }
                return json(reply);
            }
            case "net": {
                List<Object> netif = new ArrayList<>();
                netif.add(obj("name", "eth0", "ipv4", LoginCgi.HOST, "ipv6", "fe80::12bf:48ff:fe00:1", "mac", nas.mac, "laggmode", ""));
                netif.add(obj("name", "eth1", "ipv4", "", "ipv6", "", "mac", "10:BF:48:00:00:02", "laggmode", ""));
                return ok("server", nas.hostname, "dns", "192.0.2.1", "dns2", "192.0.2.2", "gw", "eth0",
                        "gwip", "192.0.2.1", "netif", netif);
            }
            case "wan":
                return ok("wanip", LoginCgi.HOST);
            default:
                return NasServer.error(4000);
        }
    }

    String network(Map<String, String> p) {
        if (!"get".equals(p.get("act"))) return NasServer.error(4000);
        switch (p.getOrDefault("tab", "")) {
            case "general":
                return ok("Hostname", nas.hostname);
            case "Wifi":
                return ok("datas", List.of(obj("SectName", "Wifi1", "ssid", "StandInWiFi", "status", "COMPLETED", "priority", "5")));
            case "Ethernet":
                if (!"Wifi1".equals(p.get("SectName"))) return NasServer.error(5005);
                return ok("Link", "yes", "RealIP", "192.0.2.31", "HWaddr", "10:BF:48:00:00:03", "RealSpeed", "72");
            default:
                return NasServer.error(4000);
        }
    }

    String disks(Map<String, String> p) {
        if (!"list".equals(p.get("act"))) return NasServer.error(4000);
        List<Object> disks = new ArrayList<>();
        for (int did = 1; did <= 4; did++) {
            disks.add(obj("did", did, "model", "WD40EFRX", "status", "Good", "temp", String.valueOf(drift(33 + did, 2, 50 + did))));
        }
        return ok("total", disks.size(), "disks", disks);
    }

    // ---- services

    String aicontrol(Map<String, String> p) {
        switch (p.getOrDefault("act", "")) {
            case "get": {
                Map<String, Object> reply = obj("success", true);
                reply.putAll(services);
                return json(reply);
            }
            case "set":
                return turn(p.getOrDefault("tab", ""), p.get("enable"));
            default:
                return NasServer.error(4000);
        }
    }

    /** Turns a service on ("1") or off ("0"). */
    private String turn(String service, String enable) {
        if (!services.containsKey(service) || enable == null) return NasServer.error(4000);
        services.put(service, "1".equals(enable) ? "1" : "0");
        return ok();
    }

    /** The web server's and WebDAV's settings; simply_set turns one of the four on or off. */
    String http(Map<String, String> p) {
        String tab = p.getOrDefault("tab", "");
        switch (p.getOrDefault("act", "")) {
            case "simply_set":
                if (!tab.matches("webdav|webdav_ssl|webserver|webserver_ssl")) return NasServer.error(4000);
                return turn(tab, p.get("enable"));
            case "get":
                if (tab.equals("webserver")) {
                    return ok("http_enable", services.get("webserver"), "http_port", "80", "register_globals", "0",
                            "https_enable", services.get("webserver_ssl"), "https_port", "443", "userdir_enable", "0");
                }
                if (tab.equals("webdav")) {
                    return ok("webdav_enable", services.get("webdav"), "webdav_port", "9800", "webdav_ssl_enable",
                            services.get("webdav_ssl"), "webdav_ssl_port", "9802", "webdav_anonymous_enable", "0");
                }
                return NasServer.error(4000);
            case "set":
                if (tab.equals("webserver")) {
                    services.put("webserver", "1".equals(p.get("http_enable")) ? "1" : "0");
                    services.put("webserver_ssl", "1".equals(p.get("https_enable")) ? "1" : "0");
                    return ok();
                }
                if (tab.equals("webdav")) {
                    services.put("webdav", "1".equals(p.get("webdav_enable")) ? "1" : "0");
                    services.put("webdav_ssl", "1".equals(p.get("webdav_ssl_enable")) ? "1" : "0");
                    return ok();
                }
                return NasServer.error(4000);
            default:
                return NasServer.error(4000);
        }
    }

    /** The calls of one service for firmware before 2.0 (one .cgi each, as the app reads them). */
    String service(String service, Map<String, String> p) {
        String act = p.getOrDefault("act", "");
        boolean on = "1".equals(services.get(service));
        String enableKey = service.equals("nfs") ? "IsEnabled" : service.equals("terminal") ? "ssh_enable"
                : service.equals("rsync") ? "rsync_enable" : "enable";
        if (act.equals("get") || act.equals("get_sets")) {
            if (service.equals("rsync") != act.equals("get_sets")) return NasServer.error(4000);
            String state = service.equals("rsync") ? (on ? "TRUE" : "FALSE") : (on ? "1" : "0");
            Map<String, Object> reply = obj("success", true, enableKey, state);
            switch (service) {
                case "windows":
                    reply.putAll(obj("enable_ad", "0", "workgroup", "WORKGROUP", "local_master", "0", "wins_server", "", "only_ntlmv2", "0"));
                    break;
                case "mac":
                    reply.putAll(obj("advertise_afp", "1", "server_name", nas.hostname, "enable_tm", "0", "tm_share", ""));
                    break;
                case "ftp":
                    reply.putAll(obj("anonymous", "0", "unicode", "1", "port", "21"));
                    break;
                case "mysql":
                    reply.putAll(obj("port", "3306", "remote_access", "0"));
                    break;
                case "terminal":
                    reply.putAll(obj("ssh_port", "22", "sftp_enable", "0", "error_code", ""));
                    break;
                case "rsync":
                    reply.putAll(obj("server_port", "873", "transmit_via_ssh", "0"));
                    break;
                default:
                    break;
            }
            return json(reply);
        }
        if (act.equals("set") || act.equals("edit_sets")) {
            if (service.equals("rsync") != act.equals("edit_sets")) return NasServer.error(4000);
            String value = p.get(enableKey);
            if (value == null) return NasServer.error(4000);
            services.put(service, value.equals("1") || value.equalsIgnoreCase("TRUE") ? "1" : "0");
            return ok();
        }
        return NasServer.error(4000);
    }

    // ---- one-touch backup

    /** Brings the running backup up to the clock: it ends when its bytes are copied. */
    private void advance() {
        if (status.equals("Backing up") && System.currentTimeMillis() >= jobEnd) {
            finishJob();
        }
    }

    private void finishJob() {
        String[] way = ways.get(transferMode);
        if (!folders.containsKey(way[1])) {
            status = "Error: the folder " + way[1] + " does not exist";
        } else {
            if (transferMode.equals("externaltolocal") && way[0].equals("save as a directory")) {
                List<String> children = folders.get(way[1]);
                String folder = folderName(way[2], jobStart);
                if (!children.contains(folder)) {
                    children.add(folder);
                    folders.put(way[1] + "/" + folder, new ArrayList<>());
                }
            }
            status = "Finished";
            if (ejectAfter) device = false;
        }
        log(status);
    }

    /** The folder a "save in a new folder" backup makes: "name@yyyy-MM-DD-hhmm" at time. */
    static String folderName(String format, long time) {
        int at = format.indexOf('@');
        String name = at < 0 ? "VELVEZA" : format.substring(0, at);
        String pattern = (at < 0 ? format : format.substring(at + 1)).replace("DD", "dd").replace("hh", "HH");
        return name + "-" + new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    private void log(String message) {
        log.add(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date()) + " [" + pid + "] " + message);
    }

    String pushBackup(Map<String, String> p) {
        advance();
        String act = p.getOrDefault("act", "");
        switch (act) {
            case "check_pushbk_dir":
                return ok();
            case "get_pushbackup_sets": {
                List<Object> data = new ArrayList<>();
                for (Map.Entry<String, String[]> w : ways.entrySet()) {
                    data.add(obj("way", w.getKey(), "backup way", w.getValue()[0], "local directories", w.getValue()[1],
                            "folder format", w.getValue()[2]));
                }
                return ok("transfer mode", transferMode, "eject_dev_after_backup", ejectAfter, "status", status, "pid", pid, "data", data);
            }
            case "edit_pushbackup_sets": {
                String mode = p.getOrDefault("transfer_mode", "");
                if (!mode.matches("externaltolocal|localtoexternal|off")) return NasServer.error(4000);
                if (status.equals("Backing up")) return NasServer.error(5023);
                transferMode = mode;
                ejectAfter = "true".equals(p.get("eject_dev_after_backup"));
                if (!mode.equals("off")) {
                    String[] way = ways.get(mode);
                    if (p.get("backup_mode") != null) way[0] = p.get("backup_mode");
                    if (p.get("nas_folders") != null) way[1] = p.get("nas_folders");
                    if (p.get("folder_fmt") != null) way[2] = p.get("folder_fmt");
                }
                return ok();
            }
            case "get_device_info": {
                List<Object> data = new ArrayList<>();
                if (device) {
                    data.add(obj("name", "USB Disk", "vendor", "Generic", "port", "USB 3.0 (front)",
                            "capacity", String.valueOf(32L * 1024 * 1024 * 1024), "used", String.valueOf(deviceUsed)));
                }
                return ok("data", data);
            }
            case "start_push_bk":
                if (!device) return NasServer.error(5005);
                if (transferMode.equals("off")) return NasServer.error(5001);
                if (status.equals("Backing up")) return NasServer.error(5023);
                pid = String.valueOf(nextPid++);
                status = "Backing up";
                jobStart = System.currentTimeMillis();
                jobEnd = jobStart + deviceUsed * 1000 / speed;
                log("Backup started: " + (transferMode.equals("externaltolocal") ? "USB disk to " + ways.get(transferMode)[1]
                        : ways.get(transferMode)[1] + " to USB disk") + " (" + ways.get(transferMode)[0] + ")");
                return ok("pid", pid);
            case "get_push_bk_progress": {
                if (!pid.equals(p.get("pid"))) return NasServer.error(5005);
                boolean running = status.equals("Backing up");
                long now = Math.min(System.currentTimeMillis(), jobEnd);
                int percent = running ? (int) ((now - jobStart) * 100 / Math.max(1, jobEnd - jobStart)) : 100;
                return ok("state", running ? "running" : "ended", "total_progress", percent + "%",
                        "remaining_time", String.valueOf(running ? (jobEnd - now + 999) / 1000 : 0));
            }
            case "stop_push_bk":
                if (!pid.equals(p.get("pid")) || !status.equals("Backing up")) return NasServer.error(5005);
                status = "Error: aborted by the user";
                log("Backup aborted by the user");
                return ok();
            case "get_error_log":
                return ok("text", log.isEmpty() ? "" : String.join("\n", log));
            case "remove_device":
                if (status.equals("Backing up")) return NasServer.error(5023);
                if (!device) return NasServer.error(5005);
                device = false;
                return ok();
            case "get_tree": {
                String node = p.getOrDefault("node", "");
                List<String> children = folders.get(node);
                if (children == null) return NasServer.error(5005);
                List<Object> data = new ArrayList<>();
                for (String name : children) {
                    data.add(obj("text", name, "phy_path", node + "/" + name));
                }
                return ok("data", data);
            }
            default:
                return NasServer.error(4000);
        }
    }
}
