/* Part of the stand-in NAS (see NasServer): App Central, online users and IP blocking. */
package standin.nas;

import static standin.nas.NasServer.fail;
import static standin.nas.NasServer.json;
import static standin.nas.NasServer.obj;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The stand-in NAS's App Central, online users and IP blocking (see NasServer).
 *
 * App Central (appCentral/appcentral.cgi, params.cgi, settings/ezrouter.cgi): a repository of
 * apps in five categories, some installed (with their version and enabled state). The App
 * Central terms start not agreed (params.cgi appCentral_agreed). Installs, updates and removals
 * queue up and run one after another: an install downloads for DOWNLOAD_MS (status 5) and
 * installs for INSTALL_MS (status 6), waiting ones show status 1, a removal takes REMOVE_MS
 * (status 8); list-session reports the queue with its progress. An install brings the missing
 * apps it depends on; disabling or removing an app that others need answers 6010 with their
 * names, enabling one whose needs are off answers 6009, unless force=true (then those go too).
 * A beta app needs force=true to install. An install records the ports it forwards on the router
 * (change-settings); a removal keeps an app's settings when remove-settings-obj says so. App icons
 * are small pictures served by icon.cgi.
 *
 * Online users (information/onlineuser.cgi): the app's own signed-in sessions (from this machine,
 * same_ip 1) and a few connections of other users; disconnect drops one, disable turns a user's
 * account off and drops its connections, block adds the address to the block list and drops its
 * connections. IP blocking (settings/ipblock.cgi) starts off, with two addresses blocked earlier.
 *
 * The NAS's host name (network.cgi act=get tab=general, which OnlineUserInfoActivity asks) is
 * DashboardCgi's.
 */
public class AppOnlineCgi {
    private static final Map<NasServer, AppOnlineCgi> BY_NAS = Collections.synchronizedMap(new WeakHashMap<>());

    static final long DOWNLOAD_MS = 1000;
    static final long INSTALL_MS = 2000;
    static final long REMOVE_MS = 1000;
    static final long MEMORY_KB = 2097152;
    /** Seconds of the block time codes 1-5 (0 is forever). */
    static final long[] BLOCK_SECONDS = {0, 86400, 2 * 86400, 3 * 86400, 7 * 86400, 30 * 86400};

    /** An app of the repository. */
    static class App {
        String id, pkg, name, version, category, developer, description, changes;
        long size;
        int memoryKb, memoryAdviceKb, color;
        List<String> depends = new ArrayList<>(), ports = new ArrayList<>(), folders = new ArrayList<>();
        String licenseName = "", license = "";
        boolean beta, settings;

        App depends(String... pkgs) {
            depends.addAll(Arrays.asList(pkgs));
            return this;
        }

        App ports(String... list) {
            ports.addAll(Arrays.asList(list));
            return this;
        }

        App folders(String... list) {
            folders.addAll(Arrays.asList(list));
            return this;
        }
    }

    public static class Installed {
        public String version;
        public boolean enabled;

        Installed(String version, boolean enabled) {
            this.version = version;
            this.enabled = enabled;
        }
    }

    /** An install (or update) or a removal in the queue; start is set when it runs. */
    static class Job {
        App app;
        boolean remove;
        long start;
    }

    /** A connection; login is the app's session sid for its own connections. */
    public static class Connection {
        public String pid, sid, user, protocol, resource, from, login;
        long time;
    }

    public static class Blocked {
        public String ip;
        public int code;
        public long until;
    }

    final NasServer nas;
    final Map<String, String> categories = new LinkedHashMap<>();
    final Map<String, App> repo = new LinkedHashMap<>();
    public final Map<String, Installed> installed = new LinkedHashMap<>();
    final List<Job> jobs = new ArrayList<>();
    public boolean agreed = false;
    /** Removed apps whose settings stay on the NAS (remove-settings-obj). */
    public final Set<String> keptSettings = new LinkedHashSet<>();
    /** Per app installed here, the ports forwarded on the router (install's change-settings, else its "@" ports). */
    public final Map<String, List<String>> forwarded = new LinkedHashMap<>();
    String ezRouter = "0";

    public final List<Connection> connections = new ArrayList<>();
    int nextPid = 5201;
    public boolean blockEnabled = false;
    /** Accounts disabled from the online users (onlineuser.cgi act=disable). */
    public final Set<String> disabledUsers = new LinkedHashSet<>();
    public final List<Blocked> blocked = new ArrayList<>();

    static void register(NasServer nas) {
        AppOnlineCgi cgi = new AppOnlineCgi(nas);
        BY_NAS.put(nas, cgi);
        cgi.routes();
    }

    /** The App Central and online users state of a stand-in NAS (for tests). */
    public static AppOnlineCgi of(NasServer nas) {
        return BY_NAS.get(nas);
    }

    AppOnlineCgi(NasServer nas) {
        this.nas = nas;
        categories.put("multimedia", "Multimedia");
        categories.put("download", "Download");
        categories.put("tools", "Utilities");
        categories.put("web", "Web & Database");
        categories.put("surveillance", "Surveillance");
        app("1001", "download-center", "Download Center", "4.3.0.r12", "download", 18874368, 0x2060A0,
                "Downloads files by HTTP, FTP and BitTorrent to the NAS on a schedule.", "Faster torrent start; RSS fixes.")
                .ports("T8500@").folders("Download").settings = true;
        app("1002", "ffmpeg", "FFmpeg", "4.4.1.r03", "tools", 31457280, 0x505050,
                "Audio and video conversion library used by the media apps.", "Security fixes.");
        app("1003", "php7", "PHP 7", "7.4.33.r1", "web", 20971520, 0x404080,
                "PHP runtime for the web server and the apps built on it.", "Security fixes.").settings = true;
        app("1004", "photo-gallery", "Photo Gallery 3", "3.1.2.r2", "multimedia", 12582912, 0x20A060,
                "Shows and shares the photos kept on the NAS.", "Album sharing links.")
                .depends("php7").folders("Photo").settings = true;
        app("1005", "soundsgood", "SoundsGood", "2.3.0.r4", "multimedia", 9437184, 0x7A3070,
                "Music player and library for the NAS.", "Playlist import; lyrics view.")
                .depends("ffmpeg").settings = true;
        App looksgood = app("1006", "looksgood", "LooksGood", "2.0.5.r2", "multimedia", 15728640, 0x7A5020,
                "Streams the videos on the NAS to a browser.", "Subtitle fixes.").depends("ffmpeg");
        looksgood.memoryKb = 1048576;
        looksgood.memoryAdviceKb = 2097152;
        App mariadb = app("1007", "mariadb", "MariaDB", "10.6.12.r1", "web", 62914560, 0x106070,
                "SQL database server.", "Upstream 10.6.12.").ports("T3306");
        mariadb.memoryKb = 262144;
        mariadb.licenseName = "GPL v2";
        mariadb.license = "MariaDB is free software under the GNU General Public License, version 2.";
        mariadb.settings = true;
        app("1008", "wordpress", "WordPress", "6.4.2.r1", "web", 26214400, 0x303070,
                "Blog and web site platform.", "Upstream 6.4.2.").depends("php7", "mariadb").folders("Web").settings = true;
        app("1009", "remote-center", "Remote Center", "1.2.0.b3", "tools", 4194304, 0x605010,
                "Controls the NAS's media playback from a phone.", "Beta: new remote layout.").beta = true;
        app("1010", "nvr", "Surveillance Center", "3.0.1.r5", "surveillance", 52428800, 0x702020,
                "Records and watches IP cameras.", "New camera models.").ports("T8500@", "U8601").folders("Surveillance").settings = true;
        App kodi = app("1011", "kodi", "Kodi", "18.9.r07", "multimedia", 94371840, 0x1A5A7A,
                "Media center on the NAS's HDMI output.", "Upstream 18.9.").depends("ffmpeg");
        kodi.memoryKb = 524288;

        installed.put("download-center", new Installed("4.2.1.r07", true));
        installed.put("ffmpeg", new Installed("4.4.1.r03", true));
        installed.put("php7", new Installed("7.4.33.r1", true));
        installed.put("photo-gallery", new Installed("3.1.2.r2", true));
        installed.put("soundsgood", new Installed("2.2.1.r1", false));

        long now = System.currentTimeMillis();
        connection("alice", "5", "/Public", "192.0.2.23", now - 35 * 60000);
        connection("bob", "1", "/Media", "192.0.2.40", now - 2 * 3600000);
        connection("alice", "0", "/Home", "192.0.2.23", now - 10 * 60000);
        connection("anonymous", "7", "/Web", "198.51.100.7", now - 5 * 60000);
        block("203.0.113.9", 0, 0);
        block("198.51.100.61", 4, now + 5 * 86400000L);
    }

    void routes() {
        nas.on("/portal/apis/appCentral/appcentral.cgi", p -> nas.account(p) != null ? appCentral(p) : NasServer.error(5000));
        nas.on("/portal/apis/appCentral/icon.cgi", this::icon);
        nas.on("/portal/apis/params.cgi", p -> nas.account(p) != null ? params(p) : NasServer.error(5000));
        nas.on("/portal/apis/settings/ezrouter.cgi", p -> nas.account(p) != null ? json(obj("success", true, "enabled", ezRouter)) : NasServer.error(5000));
        nas.on("/portal/apis/information/onlineuser.cgi", p -> nas.account(p) != null ? onlineUser(p) : NasServer.error(5000));
        nas.on("/portal/apis/settings/ipblock.cgi", p -> nas.account(p) != null ? ipBlock(p) : NasServer.error(5000));
    }

    // ---- App Central

    synchronized String appCentral(Map<String, String> p) {
        advance();
        String act = p.getOrDefault("act", "");
        String keyword = p.getOrDefault("keyword", "").toLowerCase();
        switch (act) {
            case "list-installed":
            case "list-all":
            case "list-update": {
                String category = p.getOrDefault("category", "");
                List<Object> items = new ArrayList<>();
                for (App a : repo.values()) {
                    boolean in = installed.containsKey(a.pkg);
                    boolean listed = act.equals("list-all") ? category.isEmpty() || category.equals(a.category)
                            : act.equals("list-installed") ? in : in && !installed.get(a.pkg).version.equals(a.version);
                    if (listed && (a.name.toLowerCase().contains(keyword) || a.pkg.contains(keyword))) {
                        items.add(item(a));
                    }
                }
                return json(obj("success", true, "update", updates(), "total", items.size(), "items", items));
            }
            case "list-category": {
                List<Object> items = new ArrayList<>();
                for (Map.Entry<String, String> c : categories.entrySet()) {
                    items.add(obj("id", c.getKey(), "name", c.getValue(), "icon", iconPath(c.getKey())));
                }
                return json(obj("success", true, "update", updates(), "total", items.size(), "items", items));
            }
            case "list-session": {
                List<Object> items = new ArrayList<>();
                for (Job j : jobs) {
                    items.add(obj("id", j.app.id, "package", j.app.pkg, "name", j.app.name,
                            "status", status(j.app), "progress", progress(j.app)));
                }
                return json(obj("success", true, "total", items.size(), "items", items));
            }
            case "check-status": {
                List<Object> items = new ArrayList<>();
                for (String name : p.getOrDefault("name", "").split(",")) {
                    Installed in = installed.get(name.trim());
                    if (in != null) {
                        App a = repo.get(name.trim());
                        // the state on the NAS: an installed app is 4 even when the repository has a newer version
                        int status = status(a);
                        items.add(obj("package", a.pkg, "version", in.version, "enabled", in.enabled,
                                "status", status == 3 ? 4 : status, "progress", progress(a)));
                    }
                }
                return json(obj("success", true, "items", items));
            }
            case "info-installed":
            case "info-server": {
                App a = act.equals("info-installed") ? (installed.containsKey(p.get("name")) ? repo.get(p.get("name")) : null) : byId(p.get("id"));
                if (a == null) return fail(5005, "The app does not exist");
                Map<String, Object> info = item(a);
                if (act.equals("info-server")) info.put("version", a.version);
                info.put("success", true);
                info.put("developer", a.developer);
                info.put("maintainer", a.developer);
                info.put("size", String.valueOf(a.size));
                info.put("category", categories.get(a.category));
                info.put("description", a.description);
                info.put("changes", a.changes);
                return json(info);
            }
            case "install-info":
                return installInfo(p.get("id"));
            case "install":
                return install(p);
            case "update-all":
                for (App a : repo.values()) {
                    if (status(a) == 3) queue(a, false);
                }
                return json(obj("success", true));
            case "enable":
            case "disable":
                return toggle(p.get("name"), act.equals("enable"), "true".equals(p.get("force")));
            case "remove-info": {
                App a = installed.containsKey(p.get("name")) ? repo.get(p.get("name")) : null;
                if (a == null) return fail(5005, "The app is not installed");
                List<Object> list = new ArrayList<>();
                for (App r : withDependents(a)) {
                    list.add(obj("package", r.pkg, "name", r.name, "preserve-setting", r.settings ? "unpreserved" : "none"));
                }
                return json(obj("success", true, "remove-list", list));
            }
            case "remove":
                return remove(p);
            case "repo-update":
                return json(obj("success", true));
            default:
                return fail(4000, "Unknown action");
        }
    }

    String installInfo(String id) {
        App a = byId(id);
        if (a == null) return fail(5005, "The app does not exist");
        Map<String, Object> reply = obj("success", true);
        List<App> apps = missingDepends(a);
        apps.add(a);
        long freeKb = MEMORY_KB;
        for (Map.Entry<String, Installed> e : installed.entrySet()) {
            if (e.getValue().enabled && !e.getKey().equals(a.pkg)) freeKb -= repo.get(e.getKey()).memoryKb;
        }
        for (App x : apps) {
            Map<String, Object> info = obj("package", x.pkg, "is_beta", x.beta);
            if (!x.folders.isEmpty()) {
                List<Object> folders = new ArrayList<>();
                for (String f : x.folders) folders.add(obj("name", f, "error_code", "", "exist", ""));
                info.put("share-folder", folders);
            }
            if (x.memoryKb > 0) {
                freeKb -= x.memoryKb;
                info.put("memory-limit", obj("size", String.valueOf(x.memoryKb), "error_code", freeKb < 0 ? "6012" : ""));
            }
            if (x.memoryAdviceKb > 0) info.put("memory-advice", String.valueOf(x.memoryAdviceKb));
            if (!x.ports.isEmpty()) {
                List<Object> ports = new ArrayList<>();
                for (String port : x.ports) {
                    App user = portUser(port, x);
                    ports.add(obj("port", port, "error_code", user == null ? "" : "5032", "exist", user == null ? "" : user.name));
                }
                info.put("ports", ports);
            }
            if (!x.depends.isEmpty()) {
                List<Object> depends = new ArrayList<>();
                for (String d : x.depends) {
                    Installed in = installed.get(d);
                    depends.add(obj("name", repo.get(d).name, "error_code", in != null && !in.enabled ? "6004" : ""));
                }
                info.put("depends", depends);
            }
            if (!x.license.isEmpty()) info.put("license", obj("name", x.licenseName, "license", x.license));
            if (installed.containsKey(x.pkg)) {
                List<Object> reference = new ArrayList<>();
                for (App r : withDependents(x)) {
                    if (r != x) reference.add(r.name);
                }
                if (!reference.isEmpty()) info.put("reference", reference);
            }
            reply.put(x.name, info);
        }
        return json(reply);
    }

    String install(Map<String, String> p) {
        App a = byId(p.get("id"));
        if (a == null) return fail(5005, "The app does not exist");
        if (!jobsOf(a).isEmpty()) return fail(5023, "The app is busy");
        Installed in = installed.get(a.pkg);
        if (in != null && in.version.equals(a.version)) return fail(6001, "The app is installed already");
        if (a.beta && !"true".equals(p.get("force"))) return fail(6011, "Need confirm to install beta app");
        List<App> apps = missingDepends(a);
        apps.add(a);
        if (!"true".equals(p.get("agreelicense"))) {
            List<Object> licenses = new ArrayList<>();
            for (App x : apps) {
                if (!x.license.isEmpty()) licenses.add(obj("name", x.name, "license", x.licenseName));
            }
            if (!licenses.isEmpty()) {
                return json(obj("success", false, "error_code", 6008, "error_msg", "Agree to the terms first", "license", licenses));
            }
        }
        JsonObject change = parse(p.get("change-settings"));
        for (App x : apps) {
            queue(x, false);
            // the ports the user left marked "@" in the install info, else the app's own "@" ports
            List<String> ports = new ArrayList<>();
            JsonObject mine = change == null ? null : change.getAsJsonObject(x.pkg);
            if (mine != null && mine.has("port")) {
                for (JsonElement e : mine.getAsJsonArray("port")) ports.add(e.getAsString());
            } else {
                ports.addAll(x.ports);
            }
            ports.removeIf(port -> !port.endsWith("@"));
            ports.replaceAll(port -> port.replace("@", ""));
            forwarded.put(x.pkg, ports);
        }
        return json(obj("success", true));
    }

    /** A JSON object parameter, or null. */
    static JsonObject parse(String value) {
        try {
            return value == null || value.isEmpty() ? null : JsonParser.parseString(value).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    String toggle(String name, boolean enable, boolean force) {
        Installed in = installed.get(name);
        if (in == null) return fail(5005, "The app is not installed");
        if (!jobsOf(repo.get(name)).isEmpty()) return fail(5023, "The app is busy");
        List<String> others = new ArrayList<>();
        if (enable) {
            collectDisabledDepends(repo.get(name), others);
        } else {
            for (App r : withDependents(repo.get(name))) {
                if (!r.pkg.equals(name) && installed.get(r.pkg).enabled) others.add(r.pkg);
            }
        }
        if (!others.isEmpty() && !force) {
            return json(obj("success", false, "error_code", enable ? 6009 : 6010,
                    "error_msg", enable ? "Apps it needs are disabled" : "Other apps need this app", "items", others));
        }
        others.add(name);
        for (String pkg : others) installed.get(pkg).enabled = enable;
        return json(obj("success", true));
    }

    String remove(Map<String, String> p) {
        String name = p.get("name");
        if (!installed.containsKey(name)) return fail(5005, "The app is not installed");
        App a = repo.get(name);
        if (!jobsOf(a).isEmpty()) return fail(5023, "The app is busy");
        List<App> apps = withDependents(a);
        List<Object> others = new ArrayList<>();
        for (App r : apps) {
            if (r != a) others.add(r.pkg);
        }
        if (!others.isEmpty() && !"true".equals(p.get("force"))) {
            return json(obj("success", false, "error_code", 6010, "error_msg", "Other apps need this app", "items", others));
        }
        // the apps that need it go first; their settings go too unless remove-settings-obj keeps them
        JsonObject choice = parse(p.get("remove-settings-obj"));
        for (int i = apps.size() - 1; i >= 0; i--) {
            App r = apps.get(i);
            if (jobsOf(r).isEmpty()) queue(r, true);
            JsonObject mine = choice == null ? null : choice.getAsJsonObject(r.pkg);
            if (r.settings && mine != null && !mine.get("remove-settings").getAsBoolean()) keptSettings.add(r.pkg);
            else keptSettings.remove(r.pkg);
            forwarded.remove(r.pkg);
        }
        return json(obj("success", true));
    }

    /** Runs the queue up to now: finished jobs take effect and the next one starts. */
    void advance() {
        long now = System.currentTimeMillis();
        while (!jobs.isEmpty()) {
            Job j = jobs.get(0);
            long end = j.start + (j.remove ? REMOVE_MS : DOWNLOAD_MS + INSTALL_MS);
            if (now < end) break;
            jobs.remove(0);
            if (j.remove) {
                installed.remove(j.app.pkg);
            } else {
                Installed before = installed.get(j.app.pkg);
                installed.put(j.app.pkg, new Installed(j.app.version, before == null || before.enabled));
            }
            if (!jobs.isEmpty()) jobs.get(0).start = end;
        }
    }

    void queue(App a, boolean remove) {
        Job j = new Job();
        j.app = a;
        j.remove = remove;
        if (jobs.isEmpty()) j.start = System.currentTimeMillis();
        jobs.add(j);
    }

    List<Job> jobsOf(App a) {
        List<Job> list = new ArrayList<>();
        for (Job j : jobs) {
            if (j.app == a) list.add(j);
        }
        return list;
    }

    /** 1 queued, 2 not installed, 3 update available, 4 installed, 5 downloading, 6 installing, 8 removing. */
    int status(App a) {
        List<Job> mine = jobsOf(a);
        if (!mine.isEmpty()) {
            Job j = mine.get(0);
            if (j.remove) return 8;
            if (j != jobs.get(0)) return 1;
            return System.currentTimeMillis() - j.start < DOWNLOAD_MS ? 5 : 6;
        }
        Installed in = installed.get(a.pkg);
        return in == null ? 2 : in.version.equals(a.version) ? 4 : 3;
    }

    int progress(App a) {
        if (jobs.isEmpty() || jobs.get(0).app != a) return 0;
        Job j = jobs.get(0);
        long t = System.currentTimeMillis() - j.start;
        if (j.remove) return (int) Math.min(100, t * 100 / REMOVE_MS);
        return (int) Math.min(100, t < DOWNLOAD_MS ? t * 100 / DOWNLOAD_MS : (t - DOWNLOAD_MS) * 100 / INSTALL_MS);
    }

    int updates() {
        int n = 0;
        for (App a : repo.values()) {
            Installed in = installed.get(a.pkg);
            if (in != null && !in.version.equals(a.version)) n++;
        }
        return n;
    }

    Map<String, Object> item(App a) {
        Installed in = installed.get(a.pkg);
        return obj("id", a.id, "package", a.pkg, "name", a.name, "version", in != null ? in.version : a.version,
                "icon", iconPath(a.pkg), "status", status(a), "progress", progress(a), "enabled", in != null && in.enabled);
    }

    App byId(String id) {
        for (App a : repo.values()) {
            if (a.id.equals(id)) return a;
        }
        return null;
    }

    /** The apps a needs that are not installed, the deepest first. */
    List<App> missingDepends(App a) {
        List<App> list = new ArrayList<>();
        for (String d : a.depends) {
            App x = repo.get(d);
            for (App m : missingDepends(x)) {
                if (!list.contains(m)) list.add(m);
            }
            if (!installed.containsKey(d) && !list.contains(x)) list.add(x);
        }
        return list;
    }

    void collectDisabledDepends(App a, List<String> into) {
        for (String d : a.depends) {
            Installed in = installed.get(d);
            if (in != null && !in.enabled && !into.contains(d)) into.add(d);
            collectDisabledDepends(repo.get(d), into);
        }
    }

    /** a and the installed apps that need it, directly or not. */
    List<App> withDependents(App a) {
        List<App> list = new ArrayList<>();
        list.add(a);
        for (int i = 0; i < list.size(); i++) {
            for (App x : repo.values()) {
                if (installed.containsKey(x.pkg) && x.depends.contains(list.get(i).pkg) && !list.contains(x)) list.add(x);
            }
        }
        return list;
    }

    /** The installed app other than x that uses the port's number, if any. */
    App portUser(String port, App x) {
        String number = port.replaceAll("\\D", "");
        for (String pkg : installed.keySet()) {
            App a = repo.get(pkg);
            if (a == x) continue;
            for (String q : a.ports) {
                if (q.replaceAll("\\D", "").equals(number)) return a;
            }
        }
        return null;
    }

    String params(Map<String, String> p) {
        if ("set".equals(p.get("act"))) {
            if (p.containsKey("appCentral_agreed")) agreed = "1".equals(p.get("appCentral_agreed"));
            return json(obj("success", true));
        }
        return json(obj("success", true, "appCentral_agreed", agreed ? "1" : "0"));
    }

    String iconPath(String name) {
        return "/portal/apis/appCentral/icon.cgi?name=" + name;
    }

    /**
     * A 4x4 picture in one colour per app or category. The replies go out as UTF-8 text, so it is
     * an uncompressed BMP whose bytes all stay below 0x80 (a PNG would not).
     */
    String icon(Map<String, String> p) {
        String name = p.getOrDefault("name", "");
        int color = repo.containsKey(name) ? repo.get(name).color : 0x305878 + 0x0C0400 * new ArrayList<>(categories.keySet()).indexOf(name);
        char[] b = new char[102];
        int[][] fields = {{0, 'B' | 'M' << 8, 2}, {2, 102, 4}, {10, 54, 4}, {14, 40, 4}, {18, 4, 4}, {22, 4, 4},
                {26, 1, 2}, {28, 24, 2}, {34, 48, 4}};
        for (int[] f : fields) {
            for (int k = 0; k < f[2]; k++) b[f[0] + k] = (char) (f[1] >> (8 * k) & 0xFF);
        }
        for (int i = 54; i < 102; i += 3) {
            b[i] = (char) (color & 0x7F);
            b[i + 1] = (char) (color >> 8 & 0x7F);
            b[i + 2] = (char) (color >> 16 & 0x7F);
        }
        return new String(b);
    }

    App app(String id, String pkg, String name, String version, String category, long size, int color,
            String description, String changes) {
        App a = new App();
        a.id = id;
        a.pkg = pkg;
        a.name = name;
        a.version = version;
        a.category = category;
        a.size = size;
        a.color = color;
        a.developer = "Stand-in Apps";
        a.description = description;
        a.changes = changes;
        repo.put(pkg, a);
        return a;
    }

    // ---- online users and IP blocking

    synchronized String onlineUser(Map<String, String> p) {
        String act = p.getOrDefault("act", "");
        switch (act) {
            case "list": {
                syncOwnConnections();
                List<Connection> list = new ArrayList<>(connections);
                Comparator<Connection> byTime = Comparator.comparingLong(c -> c.time);
                list.sort("1".equals(p.get("ascend")) ? byTime : byTime.reversed());
                int start = parseInt(p.get("start"), 0);
                int limit = parseInt(p.get("limit"), -1);
                List<Object> datas = new ArrayList<>();
                for (int i = start; i < list.size() && (limit < 0 || i < start + limit); i++) {
                    Connection c = list.get(i);
                    datas.add(obj("time", String.valueOf(c.time / 1000), "user", c.user, "protocol", c.protocol,
                            "pid", c.pid, "sid", c.sid, "access_resource", c.resource, "from", c.from, "same_ip", c.login != null ? 1 : 0));
                }
                return json(obj("success", true, "total", list.size(), "datas", datas));
            }
            case "disconnect": {
                for (Connection c : connections) {
                    if (c.pid.equals(p.get("pid")) && c.sid.equals(p.get("connect_sid"))) {
                        connections.remove(c);
                        return json(obj("success", true));
                    }
                }
                return fail(5005, "The connection has ended already");
            }
            case "disable": {
                String user = p.getOrDefault("user", "");
                if (user.isEmpty() || user.equalsIgnoreCase("admin") || user.equalsIgnoreCase(nas.account(p))) {
                    return fail(5004, "This account cannot be disabled");
                }
                connections.removeIf(c -> c.user.equals(user) && c.login == null);
                disabledUsers.add(user);
                return json(obj("success", true));
            }
            case "block": {
                String ip = p.getOrDefault("ip", "").trim();
                int code = parseInt(p.get("time"), -1);
                if (!blockEnabled) return fail(5050, "IP blocking is off");
                if (ip.isEmpty() || code < 0 || code >= BLOCK_SECONDS.length) return fail(4000, "Bad address or time");
                blocked.removeIf(b -> b.ip.equals(ip));
                block(ip, code, code == 0 ? 0 : System.currentTimeMillis() + BLOCK_SECONDS[code] * 1000);
                connections.removeIf(c -> c.from.equals(ip) && c.login == null);
                return json(obj("success", true));
            }
            default:
                return fail(4000, "Unknown action");
        }
    }

    synchronized String ipBlock(Map<String, String> p) {
        long now = System.currentTimeMillis();
        blocked.removeIf(b -> b.until != 0 && b.until <= now);
        switch (p.getOrDefault("act", "")) {
            case "get_enable":
                return json(obj("success", true, "enable", blockEnabled));
            case "set_enable":
                blockEnabled = "1".equals(p.get("enable"));
                return json(obj("success", true));
            case "list": {
                List<Blocked> list = new ArrayList<>(blocked);
                Comparator<Blocked> byIp = Comparator.comparingLong(b -> ipValue(b.ip));
                list.sort("0".equals(p.get("ascend")) ? byIp.reversed() : byIp);
                List<Object> items = new ArrayList<>();
                for (Blocked b : list) {
                    items.add(obj("ip", b.ip, "blocktime", String.valueOf(b.code),
                            "remaintime", String.valueOf(b.until == 0 ? 0 : (b.until - now) / 1000)));
                }
                return json(obj("success", true, "total", items.size(), "iplist", items));
            }
            case "delete":
                for (String ip : p.getOrDefault("ips", "").split(",")) {
                    blocked.removeIf(b -> b.ip.equals(ip.trim()));
                }
                return json(obj("success", true));
            default:
                return fail(4000, "Unknown action");
        }
    }

    /** The app's own signed-in sessions show as HTTP connections from this machine. */
    void syncOwnConnections() {
        connections.removeIf(c -> c.login != null && !nas.sessions.containsKey(c.login));
        for (Map.Entry<String, String> s : nas.sessions.entrySet()) {
            boolean known = false;
            for (Connection c : connections) known |= s.getKey().equals(c.login);
            if (!known) {
                connection(s.getValue(), "2", "/portal", "127.0.0.1", System.currentTimeMillis()).login = s.getKey();
            }
        }
    }

    Connection connection(String user, String protocol, String resource, String from, long time) {
        Connection c = new Connection();
        c.pid = String.valueOf(nextPid++);
        c.sid = "c" + c.pid;
        c.user = user;
        c.protocol = protocol;
        c.resource = resource;
        c.from = from;
        c.time = time;
        connections.add(c);
        return c;
    }

    void block(String ip, int code, long until) {
        Blocked b = new Blocked();
        b.ip = ip;
        b.code = code;
        b.until = until;
        blocked.add(b);
    }

    static long ipValue(String ip) {
        long v = 0;
        for (String s : ip.split("\\.")) v = v * 256 + parseInt(s, 0);
        return v;
    }

    static int parseInt(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    // ---- replies
}
