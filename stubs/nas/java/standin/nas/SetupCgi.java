/*
 * Part of the stand-in NAS (see NasServer):
 * first-time setup, firmware update and online registration.
 */
package standin.nas;

import static standin.nas.NasServer.fail;
import static standin.nas.NasServer.json;
import static standin.nas.NasServer.obj;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * The stand-in NAS's first-time setup, firmware update and online registration (see NasServer).
 *
 * Setup: GET /initial gives the status ("uninitialized", "initializing", "slotempty", or
 * "initialized" with no SID) and the SID of this boot; /initial/initial.cgi lists the disks
 * (list-disk), describes the device (query-info), starts the setup (custom-setup) and reports its
 * progress over 3 groups x 3 steps (query-progress). When the setup ends, nas.initialized is true
 * and the admin password is the one chosen.
 *
 * Firmware: an update to the version of -Dnas.fw.new (default 3.1.2.RHG1; empty for none) is
 * offered while it is newer than nas.version. Started with firmwareupdate.cgi, it runs through
 * phases 1-6 (download, update, restart) reported by firmwarestatus.cgi act=get_updating_status;
 * then the device restarts with the new version and a new SID: before setup, initial.cgi answers
 * error 8888 while it boots; after setup, the whole server is down for a while. With
 * -Dnas.fw.norollback=true the update stops after the download with error 6221 until the app asks
 * to go on (update_with_uploaded_image) or to stop (cancel_update). This class also answers the
 * dashboard's firmwarestatus.cgi act=get tab=fwlive_status.
 *
 * Registration: register.cgi keeps the online accounts by e-mail, with the password in the form
 * the app's assets/js/index.html makes of it (MD5, 32 lower-case hex digits), and the account this
 * NAS is registered with. One account exists from the start, and the NAS is registered and signed
 * in with it until a setup clears the registration: owner@example.com, password Owner@2024.
 *
 * Other settings: -Dnas.disks (default 4; 0 leaves every bay empty), -Dnas.didinit (default "1":
 * the app compares it with "0" from firmware 3.0.0.A000 on, "1" before; equal binds the volume to
 * the disk in bay 1 and skips the firmware check before setup), -Dnas.fw.notify (1: the dashboard
 * offers an update on its own at start).
 */
public class SetupCgi {
    private static final Map<NasServer, SetupCgi> BY_NAS = Collections.synchronizedMap(new WeakHashMap<>());

    /** Real time of a setup step, of a firmware update phase and of a restart (tests shorten them). */
    public long stepMs = 800, phaseMs = 1000, rebootMs = 4000;
    static final List<String> LEVELS = Arrays.asList("single", "linear", "raid0", "raid1", "raid5", "raid6", "raid10");
    static final String[] COUNTRIES = {"Australia", "Austria", "Brazil", "Canada", "China", "Czech Republic",
            "Denmark", "Finland", "France", "Germany", "Hungary", "Italy", "Japan", "Korea", "Netherlands",
            "Norway", "Poland", "Portugal", "Russia", "Spain", "Sweden", "Taiwan", "Thailand", "Turkey",
            "United Kingdom", "United States"};
    /** The country each language of the app's list defaults to, by the language's first letters. */
    static final String[][] LANGUAGE_COUNTRY = {{"cs", "Czech Republic"}, {"da", "Denmark"}, {"de", "Germany"},
            {"es", "Spain"}, {"fr", "France"}, {"it", "Italy"}, {"hu", "Hungary"}, {"nl", "Netherlands"},
            {"no", "Norway"}, {"pl", "Poland"}, {"pt", "Portugal"}, {"ru", "Russia"}, {"fi", "Finland"},
            {"sv", "Sweden"}, {"tr", "Turkey"}, {"ja", "Japan"}, {"zh-CN", "China"}, {"zh", "Taiwan"},
            {"th", "Thailand"}, {"ko", "Korea"}, {"en-GB", "United Kingdom"}, {"en", "United States"}};
    static final String[] USED = {"Home", "Small office", "Enterprise", "School", "Other"};

    static class Disk {
        int did, slot;
        String model;
        long capacity;
    }

    public static class Account {
        public String email, passwd, first, last, language, userId, regTime;
        public int country, used;
        public boolean news;
        public int resetMails;
    }

    final NasServer nas;
    String sid = newSid();
    String language = "en-US";
    String didinit = System.getProperty("nas.didinit", "1");
    final List<Disk> disks = new ArrayList<>();
    /** Per port: name, linked, speed, ip, mask, gateway, dns1, dns2. */
    public final List<Map<String, Object>> lans = new ArrayList<>();
    /** Time settings, as query-info reports them and custom-setup sets them. */
    public final Map<String, String> time = new LinkedHashMap<>();

    /** The volume the last setup made: its level and the DIDs of its disks, as "raid5 0,1,2". */
    public String volume;

    // setup in progress
    long setupStart;
    String setupPassword;
    boolean fullRateSent;

    // firmware
    String newVersion = System.getProperty("nas.fw.new", "3.1.2.RHG1");
    boolean noRollback = Boolean.getBoolean("nas.fw.norollback");
    int liveupdateEnable = Integer.getInteger("nas.fw.notify", 0);
    long updateStart;
    boolean rollbackAccepted, updateDone;
    long bootStart;
    boolean bootErrorSent;

    // registration
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public String registeredEmail;
    boolean signedIn;
    int nextUserId = 1001;

    /** The setup state of a stand-in NAS, for the tests' asserts. */
    public static SetupCgi of(NasServer nas) {
        return BY_NAS.get(nas);
    }

    static void register(NasServer nas) {
        SetupCgi cgi = new SetupCgi(nas);
        BY_NAS.put(nas, cgi);
        cgi.routes();
    }

    SetupCgi(NasServer nas) {
        this.nas = nas;
        long[] sizes = {4000787030016L, 4000787030016L, 2000398934016L, 3000592982016L, 4000787030016L, 6001175126016L};
        for (int i = 0; i < Math.min(Integer.getInteger("nas.disks", 4), sizes.length); i++) {
            Disk d = new Disk();
            d.slot = i + 1;
            d.did = i;
            d.capacity = sizes[i];
            d.model = "WDC WD" + sizes[i] / 1000000000000L + "0EFRX";
            disks.add(d);
        }
        // port 1 has the address the app reaches the NAS at (-Dnas.host); port 2 has no cable
        String host = System.getProperty("nas.host", InetAddress.getLoopbackAddress().getHostAddress());
        lans.add(lan("Lan1", "yes", "1000", host, "255.0.0.0", host.substring(0, host.lastIndexOf('.')) + ".254"));
        lans.add(lan("Lan2", "no", "0", "", "", ""));
        time.put("timezone", "");
        time.put("timeformat", "0");
        time.put("dateformat", "0");
        time.put("isntpon", "No");
        time.put("ntps", "pool.ntp.org");
        time.put("ntpsync", "0");
        Account owner = newAccount("owner@example.com", md5("Owner@2024"), "Nas", "Owner",
                countryIndex("United States"), false, 1, "en-US");
        registeredEmail = owner.email;
        signedIn = true;
    }

    void routes() {
        nas.on("/initial", p -> initialStatus());
        nas.on("/initial/initial.cgi", this::initialCgi);
        nas.on("/initial/firmwarestatus.cgi", p -> setupSid(p) ? firmwareStatus(p) : NasServer.error(5000));
        nas.on("/initial/firmwareupdate.cgi", p -> setupSid(p) ? firmwareUpdate(p) : NasServer.error(5000));
        nas.on("/portal/apis/settings/firmwarestatus.cgi", p -> nas.account(p) != null ? firmwareStatus(p) : NasServer.error(5000));
        nas.on("/portal/apis/settings/firmwareupdate.cgi", p -> nas.account(p) != null ? firmwareUpdate(p) : NasServer.error(5000));
        nas.on("/portal/apis/register.cgi", this::registerCgi);
    }

    // ---- setup

    /** The page the app reads STATUS, ACCEPTLANGUAGE and SID from (each value up to its ';'). */
    synchronized String initialStatus() {
        if (nas.initialized) {
            return "<html><head><script type=\"text/javascript\">\nSTATUS = 'initialized';\nACCEPTLANGUAGE = '"
                    + language + "';\n</script></head></html>";
        }
        String status = setupStart != 0 ? "initializing" : disks.isEmpty() ? "slotempty" : "uninitialized";
        return "<html><head><script type=\"text/javascript\">\nSTATUS = '" + status + "';\nACCEPTLANGUAGE = '"
                + language + "';\nSID = '" + sid + "';\nINITED = '0';\n</script></head></html>";
    }

    synchronized String initialCgi(Map<String, String> p) {
        if (booting()) {
            return fail(8888, "The NAS is starting");
        }
        String act = p.getOrDefault("act", "");
        if (!act.isEmpty() && !setupSid(p)) {
            return NasServer.error(5000);
        }
        switch (act) {
            case "list-disk": {
                List<Object> list = new ArrayList<>();
                for (Disk d : disks) {
                    list.add(obj("did", d.did, "slot", d.slot, "model", d.model, "capacity", d.capacity));
                }
                return json(obj("success", true, "disks", list));
            }
            case "query-info": {
                Map<String, Object> info = obj("success", true, "version", nas.version, "model", nas.model,
                        "serial", nas.serial, "hostid", nas.mac, "series", nas.model.replaceAll("^(\\D*\\d).*", "$1"),
                        "satabay", String.valueOf(Math.max(4, disks.size())), "chassis", "desktop",
                        "maxfssize", "17592186044416", "didinit", didinit, "initrate", "0", "hostname", nas.hostname,
                        "lanport", String.valueOf(lans.size()), "laninfo", new ArrayList<Object>(lans));
                info.putAll(time);
                return json(info);
            }
            case "custom-setup":
                return customSetup(p);
            case "query-progress":
                return setupProgress();
            default:
                return fail(4000, "Unknown action");
        }
    }

    String customSetup(Map<String, String> p) {
        if (nas.initialized || setupStart != 0) {
            return fail(5008, nas.initialized ? "The NAS is initialized" : "The setup is running");
        }
        String level = p.getOrDefault("level", "");
        List<String> chosen = new ArrayList<>();
        for (String did : p.getOrDefault("disks", "").split(",")) {
            for (Disk d : disks) {
                if (String.valueOf(d.did).equals(did.trim()) && !chosen.contains(did.trim())) chosen.add(did.trim());
            }
        }
        int n = chosen.size();
        boolean fits = level.equals("single") ? n == 1 : level.equals("linear") || level.equals("raid0") ? n >= 2
                : level.equals("raid1") ? n == 2 : level.equals("raid5") ? n >= 3 : level.equals("raid6") ? n >= 4
                : level.equals("raid10") && n >= 4 && n % 2 == 0;
        if (!LEVELS.contains(level) || !fits) {
            return fail(4000, "The disks do not fit the volume level " + level);
        }
        String password = p.getOrDefault("password", "");
        String hostname = p.getOrDefault("hostname", "");
        if (password.isEmpty() || hostname.isEmpty()) {
            return fail(4000, "The password and the server name are required");
        }
        setupPassword = password;
        volume = level + " " + String.join(",", chosen);
        nas.hostname = hostname;
        if (p.get("language") != null) language = p.get("language");
        for (String k : time.keySet()) {
            if (p.get(k) != null && !p.get(k).isEmpty()) time.put(k, p.get(k));
        }
        // network: the fields of port N carry the number N; a manual address replaces the port's
        for (int i = 0; i < lans.size(); i++) {
            String k = String.valueOf(i + 1);
            Map<String, Object> lan = lans.get(i);
            String ip = p.get("ip" + k) != null ? p.get("ip" + k) : p.get("bondip" + k);
            String dhcp = p.get("isdhcp" + k) != null ? p.get("isdhcp" + k) : p.get("isbonddhcp" + k);
            if (ip != null && !ip.isEmpty() && "no".equalsIgnoreCase(dhcp)) {
                lan.put("ip", ip);
                lan.put("mask", p.getOrDefault("mask" + k, p.getOrDefault("bondmask" + k, "")));
                lan.put("gateway", p.getOrDefault("gateway" + k, p.getOrDefault("bondgateway" + k, "")));
            }
            if (p.get("dns1") != null && !p.get("dns1").isEmpty()) lan.put("dns1", p.get("dns1"));
            if (p.get("dns2") != null && !p.get("dns2").isEmpty()) lan.put("dns2", p.get("dns2"));
            if (p.get("islaggon" + k) != null) lan.put("laggon", p.get("islaggon" + k));
            if (p.get("laggtype" + k) != null) lan.put("laggtype", p.get("laggtype" + k));
            if (p.get("slaves" + k) != null) lan.put("slaves", p.get("slaves" + k));
        }
        setupStart = System.currentTimeMillis();
        fullRateSent = false;
        return json(obj("success", true));
    }

    /**
     * Steps 11-13 (volume), 21-23 (basic settings), 31-33 (network), one every stepMs. The first
     * entry of "progress" is the last finished step, the second the running one. After the last
     * step has been reported at rate 100 the setup is over: error 5008, "not initializing".
     */
    String setupProgress() {
        if (setupStart == 0) {
            return nas.initialized ? fail(5008, "The NAS is initialized") : fail(5001, "The setup has not started");
        }
        long elapsed = System.currentTimeMillis() - setupStart;
        int k = (int) Math.min(9, elapsed / stepMs);
        if (k == 9) {
            if (fullRateSent) {
                setupStart = 0;
                return fail(5008, "The NAS is initialized");
            }
            fullRateSent = true;
            nas.initialized = true;
            nas.passwords.put("admin", setupPassword);
            // a new system: the registration of the old one is gone
            registeredEmail = null;
            signedIn = false;
        }
        int rate = k == 9 ? 100 : (int) Math.min(99, elapsed * 100 / (9 * stepMs));
        Map<String, Object> done = k == 0 ? obj("type", 0, "step", 0) : obj("type", (k - 1) / 3 + 1, "step", (k - 1) % 3 + 1);
        Map<String, Object> running = k == 9 ? obj("type", 3, "step", 3) : obj("type", k / 3 + 1, "step", k % 3 + 1);
        return json(obj("success", true, "error_code", 0, "rate", rate, "progress", Arrays.asList(done, running)));
    }

    boolean setupSid(Map<String, String> p) {
        return sid.equals(p.get("sid"));
    }

    /** After a firmware update before setup: error 8888 until it has been given once and rebootMs passed. */
    boolean booting() {
        if (bootStart == 0) return false;
        if (bootErrorSent && System.currentTimeMillis() - bootStart >= rebootMs) {
            bootStart = 0;
            return false;
        }
        bootErrorSent = true;
        return true;
    }

    // ---- firmware

    synchronized String firmwareStatus(Map<String, String> p) {
        String act = p.getOrDefault("act", "");
        if (act.equals("get") && "fwlive_status".equals(p.get("tab"))) {
            Map<String, Object> r = obj("success", true, "version", nas.version, "liveupdate_enable", liveupdateEnable);
            if (offered()) r.put("new_version", newVersion);
            return json(r);
        }
        if (act.equals("get_updating_status")) {
            return updatingStatus();
        }
        return fail(4000, "Unknown action");
    }

    synchronized String firmwareUpdate(Map<String, String> p) {
        switch (p.getOrDefault("act", "")) {
            case "update_via_liveupdate":
                if (!offered()) return fail(6215, "Firmware has the same version as current one on NAS");
                updateStart = System.currentTimeMillis();
                rollbackAccepted = false;
                updateDone = false;
                return json(obj("success", true));
            case "update_with_uploaded_image":
                if (updateStart == 0) return fail(5040, "No firmware to update with");
                // go on with the update phases after the download
                rollbackAccepted = true;
                updateStart = System.currentTimeMillis() - 2 * phaseMs;
                return json(obj("success", true));
            case "cancel_update":
                updateStart = 0;
                return json(obj("success", true));
            default:
                return fail(4000, "Unknown action");
        }
    }

    boolean offered() {
        return newVersion != null && !newVersion.isEmpty() && compareVersions(newVersion, nas.version) > 0;
    }

    /**
     * Phases 1-2 download, 3-4 update, 5-6 restart, one every phaseMs with the progress within
     * the phase; phase 6 at 100 is the end, and the device restarts on the new version.
     */
    String updatingStatus() {
        if (updateDone) {
            return json(obj("success", true, "phase", 6, "progress", 100));
        }
        if (updateStart == 0) {
            return json(obj("success", false, "error_code", 5040, "error_msg", "No firmware update is running", "phase", 0));
        }
        long elapsed = System.currentTimeMillis() - updateStart;
        if (noRollback && !rollbackAccepted && elapsed >= 2 * phaseMs) {
            return json(obj("success", false, "error_code", 6221, "error_msg", "Firmware is not reverse-upgradable",
                    "phase", 2, "progress", 100));
        }
        int phase = (int) Math.min(6, 1 + elapsed / phaseMs);
        int progress = phase == 6 ? 100 : (int) (elapsed % phaseMs * 100 / phaseMs);
        if (phase == 6) restart();
        return json(obj("success", true, "phase", phase, "progress", progress));
    }

    /** The device restarts on the new firmware: a new SID, and no service for a while. */
    void restart() {
        updateDone = true;
        updateStart = 0;
        nas.version = newVersion;
        sid = newSid();
        if (!nas.initialized) {
            bootStart = System.currentTimeMillis();
            bootErrorSent = false;
            return;
        }
        Thread reboot = new Thread(() -> {
            try {
                Thread.sleep(300);
                nas.stop();
                nas.sessions.clear();
                System.out.println("[nas] restarting on firmware " + nas.version);
                Thread.sleep(rebootMs);
                nas.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        reboot.setDaemon(true);
        reboot.start();
    }

    // ---- registration

    synchronized String registerCgi(Map<String, String> p) {
        if (!setupSid(p) && nas.account(p) == null) {
            return NasServer.error(5000);
        }
        String act = p.getOrDefault("act", "");
        String email = p.getOrDefault("email", "").trim();
        Account account = accounts.get(email.toLowerCase());
        Account registered = registeredEmail == null ? null : accounts.get(registeredEmail);
        switch (act) {
            case "get-lang-info": {
                String lang = p.getOrDefault("language", language);
                int country = countryIndex("United States");
                for (String[] lc : LANGUAGE_COUNTRY) {
                    if (lang.toLowerCase().startsWith(lc[0].toLowerCase())) {
                        country = countryIndex(lc[1]);
                        break;
                    }
                }
                List<Object> countries = new ArrayList<>();
                for (int i = 0; i < COUNTRIES.length; i++) countries.add(obj(String.valueOf(i + 1), COUNTRIES[i]));
                List<Object> used = new ArrayList<>();
                for (int i = 0; i < USED.length; i++) used.add(obj(String.valueOf(i + 1), USED[i]));
                return json(obj("success", true, "default-country", country, "country", countries, "used", used));
            }
            case "get-reg-info": {
                // older firmware asks with the account's e-mail and password
                Account a = registered;
                if (a == null && account != null && account.passwd.equals(p.get("passwd"))) a = account;
                if (a == null) {
                    return json(obj("success", true, "login", false, "email", ""));
                }
                return json(obj("success", true, "login", signedIn && a == registered, "user-id", a.userId, "email", a.email,
                        "first-name", a.first, "last-name", a.last, "country", a.country, "news-subscribe", a.news,
                        "reg-time", a.regTime, "active", true, "used-id", a.used, "language", a.language));
            }
            case "get-velveza-id":
                return json(obj("success", true, "email", registered == null ? "" : registered.email,
                        "passwd", registered != null && signedIn ? registered.passwd : ""));
            case "check-reg-id":
                return json(obj("success", true, "exist", account != null));
            case "forgot-pwd":
                if (account == null) return fail(4002, "No account with this e-mail address");
                account.resetMails++;
                System.out.println("[nas] password reset mail " + account.resetMails + " sent to " + account.email);
                return json(obj("success", true));
            case "user-registration": {
                if (account != null) return fail(4001, "An account with this e-mail address exists already");
                String check = checkProfile(p, true);
                if (check != null) return fail(4000, check);
                Account a = newAccount(email, p.get("passwd"), p.get("first-name"), p.get("last-name"),
                        Integer.parseInt(p.get("country")), Boolean.parseBoolean(p.get("news-subscribe")),
                        Integer.parseInt(p.get("used-id")), p.getOrDefault("language", language));
                registeredEmail = a.email;
                signedIn = true;
                return json(obj("success", true, "register", true));
            }
            case "sign-in":
                if (account == null) return fail(4002, "No account with this e-mail address");
                if (!account.passwd.equals(p.get("passwd"))) return fail(4003, "The password is not correct");
                registeredEmail = account.email;
                signedIn = true;
                return json(obj("success", true));
            case "sign-out":
                if (registered == null) return fail(4004, "The NAS is not registered");
                signedIn = false;
                return json(obj("success", true));
            case "update-profile": {
                if (registered == null || account != registered) return fail(4004, "The NAS is not registered with this account");
                String check = checkProfile(p, false);
                if (check != null) return fail(4000, check);
                if (p.get("new-passwd") != null) {
                    if (!registered.passwd.equals(p.get("passwd"))) return fail(4003, "The password is not correct");
                    if (!isEncrypted(p.get("new-passwd"))) return fail(4000, "The new password is not encrypted");
                    registered.passwd = p.get("new-passwd");
                }
                registered.first = p.get("first-name");
                registered.last = p.get("last-name");
                registered.country = Integer.parseInt(p.get("country"));
                registered.used = Integer.parseInt(p.get("used-id"));
                registered.news = Boolean.parseBoolean(p.get("news-subscribe"));
                if (p.get("language") != null && !p.get("language").isEmpty()) registered.language = p.get("language");
                return json(obj("success", true));
            }
            default:
                return fail(4000, "Unknown action");
        }
    }

    /** Null when the profile fields are usable, else what is wrong. */
    String checkProfile(Map<String, String> p, boolean withPassword) {
        if (!p.getOrDefault("email", "").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return "The e-mail address is not valid";
        if (withPassword && !isEncrypted(p.get("passwd"))) return "The password is not encrypted";
        if (p.getOrDefault("first-name", "").trim().isEmpty() || p.getOrDefault("last-name", "").trim().isEmpty()) {
            return "The first and last name are required";
        }
        try {
            int country = Integer.parseInt(p.getOrDefault("country", ""));
            int used = Integer.parseInt(p.getOrDefault("used-id", ""));
            if (country < 1 || country > COUNTRIES.length || used < 1 || used > USED.length) return "Unknown country or use";
        } catch (NumberFormatException e) {
            return "Unknown country or use";
        }
        return null;
    }

    Account newAccount(String email, String passwd, String first, String last, int country, boolean news, int used, String lang) {
        Account a = new Account();
        a.email = email;
        a.passwd = passwd;
        a.first = first;
        a.last = last;
        a.country = country;
        a.news = news;
        a.used = used;
        a.language = lang;
        a.userId = String.valueOf(nextUserId++);
        a.regTime = String.valueOf(System.currentTimeMillis() / 1000);
        accounts.put(email.toLowerCase(), a);
        return a;
    }

    /** The form encrypt() of js/index.html gives: the MD5 digest in 32 lower-case hex digits. */
    static boolean isEncrypted(String passwd) {
        return passwd != null && passwd.matches("[0-9a-f]{32}");
    }

    public static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static int countryIndex(String name) {
        return Arrays.asList(COUNTRIES).indexOf(name) + 1;
    }

    /** Release numbers compare by number ("3.1.2" > "3.1.0"), then the build by text. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String u = i < x.length ? x[i] : "0", v = i < y.length ? y[i] : "0";
            int c = u.matches("\\d+") && v.matches("\\d+") ? Integer.compare(Integer.parseInt(u), Integer.parseInt(v))
                    : u.compareToIgnoreCase(v);
            if (c != 0) return c;
        }
        return 0;
    }

    static String newSid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---- replies

    static Map<String, Object> lan(String name, String linked, String speed, String ip, String mask, String gateway) {
        return obj("name", name, "linked", linked, "speed", speed, "ip", ip, "mask", mask, "gateway", gateway,
                "dns1", "", "dns2", "");
    }
}
