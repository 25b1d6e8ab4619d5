/*
 * Part of the stand-in NAS (see NasServer):
 * users, groups, shared folders, quotas and app grants.
 */
package standin.nas;

import static standin.nas.NasServer.fail;
import static standin.nas.NasServer.json;
import static standin.nas.NasServer.obj;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;

/**
 * The stand-in NAS's access control (see NasServer): accessControl/user.cgi, group.cgi and
 * share.cgi, and appCentral/privilege.cgi, over users, groups, shared folders, access rights,
 * per-volume quotas and app grants kept in memory.
 *
 * The device starts with the users admin (uid 999, administrators, the password of
 * nas.passwords), guest (uid 998, disabled) and john (uid 1000, password john1234), the groups
 * administrators (gid 999), users (gid 100, everybody's primary group) and staff (gid 1000), the
 * shares Public, Web, home and Media on volume 1, and four apps. Rights are 0 (default, none set),
 * 1 read only, 2 read and write, 3 deny; quotas are kept in MB per volume, 0 meaning no limit.
 * Lists answer {"success":true,"total":n,"datas":[...]} (privilege.cgi: "items"); failures
 * {"success":false,"error_code":n,"error_msg":"..."}: 5000 no session, 5001 not allowed, 5002 bad
 * or missing value, 5003 already in use, 5004 not found.
 */
public class AccessCgi {
    /**
     * Keeps one in-memory access state per NasServer in a weak map, so of(nas) gives null until
     * register(nas) has run for that server. register builds the state and routes four request
     * paths through call. Under the instance lock, call looks up the session's account, turns away
     * anyone outside the administrators group, and hands the parameters and their act value to the
     * matching handler. The handlers read and change the users, groups, shares and apps maps, and
     * answer with JSON built by NasServer's json, obj and fail and the local list and ok.
     * Passwords and sessions live in the NasServer itself: adding, renaming and deleting a user
     * update nas.passwords, and deleting also drops that user's entries from nas.sessions.
     */
    private static final Map<NasServer, AccessCgi> BY_NAS = Collections.synchronizedMap(new WeakHashMap<>());

    static final String ADMINS = "999";
    static final String USERS = "100";
    static final String VOLUME = "1";

    public static class User {
        public String uid, name, desc = "", email = "";
        public boolean disabled;
        /** Per volume: quota in MB (0 = no limit) and space used in MB. */
        public final Map<String, Long> quota = new TreeMap<>();
        public final Map<String, Double> used = new TreeMap<>();
        /** Per share: the user's own right. */
        public final Map<String, Integer> rights = new TreeMap<>();
    }

    public static class Group {
        public String gid, name, desc = "";
        /** Member names. */
        public final Set<String> members = new LinkedHashSet<>();
        public final Map<String, Integer> rights = new TreeMap<>();
    }

    public static class App {
        String tag, name;
        boolean enabled;
        /** Names of the users allowed. */
        public final Set<String> users = new LinkedHashSet<>();
    }

    final NasServer nas;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Group> groups = new LinkedHashMap<>();
    final List<String> shares = new ArrayList<>(List.of("Public", "Web", "home", "Media"));
    public final Map<String, App> apps = new LinkedHashMap<>();

    /** The access state of a running stand-in, for the tests to look at and set up. */
    public static AccessCgi of(NasServer nas) {
        return BY_NAS.get(nas);
    }

    static void register(NasServer nas) {
        AccessCgi cgi = new AccessCgi(nas);
        BY_NAS.put(nas, cgi);
        nas.on("/portal/apis/accessControl/user.cgi", p -> cgi.call(p, cgi::userCgi));
        nas.on("/portal/apis/accessControl/group.cgi", p -> cgi.call(p, cgi::groupCgi));
        nas.on("/portal/apis/accessControl/share.cgi", p -> cgi.call(p, cgi::shareCgi));
        nas.on("/portal/apis/appCentral/privilege.cgi", p -> cgi.call(p, cgi::privilegeCgi));
    }

    AccessCgi(NasServer nas) {
        this.nas = nas;
        Group admins = addGroup(ADMINS, "administrators", "System default administrators group");
        Group all = addGroup(USERS, "users", "System default users group");
        Group staff = addGroup("1000", "staff", "Office staff");
        User admin = addUser("999", "admin", "System default admin");
        admin.used.put(VOLUME, 1536.25);
        admins.members.add("admin");
        addUser("998", "guest", "Guest").disabled = true;
        User john = addUser("1000", "john", "Office");
        john.email = "john@example.com";
        john.used.put(VOLUME, 512.0);
        john.quota.put(VOLUME, 10240L);
        john.rights.put("Media", 1);
        staff.members.add("john");
        nas.passwords.put("john", "john1234");
        for (String share : shares) admins.rights.put(share, 2);
        all.rights.put("Public", 2);
        staff.rights.put("Media", 2);
        addApp("download-center", "Download Center", true);
        addApp("photo-gallery", "Photo Gallery", true);
        addApp("soundsgood", "SoundsGood", true);
        addApp("surveillance-center", "Surveillance Center", false);
        for (App app : apps.values()) app.users.add("admin");
        apps.get("download-center").users.add("john");
    }

    public synchronized Group addGroup(String gid, String name, String desc) {
        Group g = new Group();
        g.gid = gid;
        g.name = name;
        g.desc = desc;
        groups.put(name, g);
        return g;
    }

    /** A user of the "users" group; its password is set apart, in nas.passwords. */
    public synchronized User addUser(String uid, String name, String desc) {
        User u = new User();
        u.uid = uid;
        u.name = name;
        u.desc = desc;
        users.put(name, u);
        groups.get("users").members.add(name);
        return u;
    }

    void addApp(String tag, String name, boolean enabled) {
        App a = new App();
        a.tag = tag;
        a.name = name;
        a.enabled = enabled;
        apps.put(tag, a);
    }

    interface Act {
        String handle(Map<String, String> p, String act);
    }

    /** Every call needs a session of an administrator. */
    synchronized String call(Map<String, String> p, Act cgi) {
        String account = nas.account(p);
        if (account == null) return NasServer.error(5000);
        if (!groups.get("administrators").members.contains(account)) return fail(5001, "Administrators only");
        return cgi.handle(p, p.getOrDefault("act", ""));
    }

    // ---- user.cgi

    String userCgi(Map<String, String> p, String act) {
        String name = p.getOrDefault("name", "").trim();
        User user = users.get(name);
        switch (act) {
            case "list": {
                String key = p.getOrDefault("key", "").toLowerCase();
                List<Object> datas = new ArrayList<>();
                for (User u : sorted(users.values(), "0".equals(p.get("ascend")), x -> x.name)) {
                    if (!u.name.toLowerCase().contains(key)) continue;
                    datas.add(obj("uid", u.uid, "primary_gid", USERS, "name", u.name, "group", groupNames(u.name),
                            "description", u.desc, "status", u.disabled ? "Disabled" : "Active", "email", u.email));
                }
                return list("datas", datas);
            }
            case "check":
                return p.containsKey("name") ? checkFree(name, users.containsKey(name))
                        : checkFree(p.get("uid"), p.get("uid") != null && p.get("uid").matches("\\d+") && userByUid(p.get("uid")) != null);
            case "unused":
                return ok("uid", freeId(users.values().stream().map(u -> u.uid).toList()));
            case "add": {
                String uid = p.getOrDefault("uid", "");
                if (name.isEmpty() || !uid.matches("\\d+")) return fail(5002, "Name and a numeric uid are needed");
                if (users.containsKey(name) || userByUid(uid) != null) return fail(5003, "The name or uid is in use");
                if (p.getOrDefault("password", "").isEmpty()) return fail(5002, "A password is needed");
                User u = addUser(uid, name, p.getOrDefault("description", ""));
                u.email = p.getOrDefault("email", "");
                nas.passwords.put(name, p.get("password"));
                setGroups(u, p.getOrDefault("gids", ""), "1".equals(p.get("admin_priv")));
                return ok();
            }
            case "delete":
                for (String n : p.getOrDefault("name_list", "").split(":")) {
                    User u = users.get(n);
                    if (u == null || u.uid.equals("999") || u.uid.equals("998")) continue;
                    users.remove(n);
                    for (Group g : groups.values()) g.members.remove(n);
                    for (App a : apps.values()) a.users.remove(n);
                    nas.passwords.remove(n);
                    nas.sessions.values().removeIf(n::equals);
                }
                return ok();
            case "set": {
                if (user == null) return fail(5004, "No such user");
                String newName = p.getOrDefault("new_name", name).trim();
                if (!newName.equals(name)) {
                    if (newName.isEmpty() || users.containsKey(newName)) return fail(5003, "The name is in use");
                    renameUser(user, newName);
                }
                if (p.containsKey("description")) user.desc = p.get("description");
                if (p.containsKey("email")) user.email = p.get("email");
                if (p.containsKey("disable")) user.disabled = "1".equals(p.get("disable"));
                if (p.containsKey("password")) {
                    if (p.get("password").isEmpty()) return fail(5002, "A password is needed");
                    nas.passwords.put(user.name, p.get("password"));
                }
                if (p.containsKey("gids")) setGroups(user, p.get("gids"), false);
                return ok();
            }
            case "get": {
                if (user == null) return fail(5004, "No such user");
                List<String> gids = new ArrayList<>();
                for (Group g : groups.values()) if (g.members.contains(user.name)) gids.add(g.gid);
                return json(obj("success", true, "datas", obj("uid", user.uid, "name", user.name,
                        "description", user.desc, "email", user.email, "primary_gid", USERS,
                        "gids", String.join(",", gids), "group", groupNames(user.name),
                        "status", user.disabled ? "Disabled" : "Active")));
            }
            case "list_quota": {
                // a user still being added has no quota and uses nothing
                boolean mb = "1".equals(p.get("mb_unit"));
                long quota = user == null ? 0 : user.quota.getOrDefault(VOLUME, 0L);
                double used = user == null ? 0 : user.used.getOrDefault(VOLUME, 0.0);
                List<Object> datas = new ArrayList<>();
                datas.add(obj("volume", VOLUME, "quota", String.valueOf(mb ? quota : quota / 1024),
                        "used", String.valueOf(mb ? used : Math.round(used / 1024 * 100) / 100.0)));
                return list("datas", datas);
            }
            case "set_quota": {
                if (user == null) return fail(5004, "No such user");
                // "vid:MB,..." or, before the MB unit, the GB of the volumes in order
                String[] entries = p.getOrDefault("quota", "").split(",");
                for (int i = 0; i < entries.length; i++) {
                    if (entries[i].isEmpty()) continue;
                    String[] e = entries[i].split(":");
                    try {
                        long mb = e.length == 2 ? Long.parseLong(e[1]) : Long.parseLong(e[0]) * 1024;
                        user.quota.put(e.length == 2 ? e[0] : String.valueOf(i + 1), mb);
                    } catch (NumberFormatException ex) {
                        return fail(5002, "Bad quota " + entries[i]);
                    }
                }
                return ok();
            }
            default:
                return fail(5002, "Unknown act " + act);
        }
    }

    User userByUid(String uid) {
        for (User u : users.values()) if (u.uid.equals(uid)) return u;
        return null;
    }

    String groupNames(String user) {
        List<String> names = new ArrayList<>();
        for (Group g : groups.values()) if (g.members.contains(user)) names.add(g.name);
        return String.join(",", names);
    }

    /** Memberships become "users", the gids listed and, for admin rights or uid 999, "administrators". */
    void setGroups(User u, String gids, boolean admin) {
        Set<String> keep = new LinkedHashSet<>(List.of(gids.split(",")));
        keep.add(USERS);
        if (admin || u.uid.equals("999")) keep.add(ADMINS);
        for (Group g : groups.values()) {
            if (keep.contains(g.gid)) g.members.add(u.name);
            else g.members.remove(u.name);
        }
    }

    void renameUser(User u, String newName) {
        users.remove(u.name);
        users.put(newName, u);
        for (Group g : groups.values()) if (g.members.remove(u.name)) g.members.add(newName);
        for (App a : apps.values()) if (a.users.remove(u.name)) a.users.add(newName);
        String password = nas.passwords.remove(u.name);
        if (password != null) nas.passwords.put(newName, password);
        u.name = newName;
    }

    // ---- group.cgi

    String groupCgi(Map<String, String> p, String act) {
        String name = p.getOrDefault("name", "").trim();
        Group group = groups.get(name);
        switch (act) {
            case "list": {
                String key = p.getOrDefault("key", "").toLowerCase();
                List<Object> datas = new ArrayList<>();
                for (Group g : sorted(groups.values(), "0".equals(p.get("ascend")), x -> x.name)) {
                    if (g.name.toLowerCase().contains(key)) {
                        datas.add(obj("gid", g.gid, "name", g.name, "description", g.desc));
                    }
                }
                return list("datas", datas);
            }
            case "check":
                return p.containsKey("name") ? checkFree(name, groups.containsKey(name))
                        : checkFree(p.get("gid"), p.get("gid") != null && p.get("gid").matches("\\d+") && groupByGid(p.get("gid")) != null);
            case "unused":
                return ok("gid", freeId(groups.values().stream().map(g -> g.gid).toList()));
            case "add": {
                String gid = p.getOrDefault("gid", "");
                if (name.isEmpty() || !gid.matches("\\d+")) return fail(5002, "Name and a numeric gid are needed");
                if (groups.containsKey(name) || groupByGid(gid) != null) return fail(5003, "The name or gid is in use");
                Group g = addGroup(gid, name, p.getOrDefault("description", ""));
                setMembers(g, p.getOrDefault("members", ""));
                return ok();
            }
            case "delete":
                for (String n : p.getOrDefault("name_list", "").split(":")) {
                    Group g = groups.get(n);
                    if (g != null && !g.gid.equals(ADMINS) && !g.gid.equals(USERS)) groups.remove(n);
                }
                return ok();
            case "set": {
                if (group == null) return fail(5004, "No such group");
                String newName = p.getOrDefault("new_name", name).trim();
                if (!newName.equals(name)) {
                    if (newName.isEmpty() || groups.containsKey(newName)) return fail(5003, "The name is in use");
                    if (group.gid.equals(ADMINS) || group.gid.equals(USERS)) return fail(5001, "A system group keeps its name");
                    groups.remove(name);
                    group.name = newName;
                    groups.put(newName, group);
                }
                if (p.containsKey("description")) group.desc = p.get("description");
                if (p.containsKey("members")) setMembers(group, p.get("members"));
                return ok();
            }
            case "get": {
                Group g = groupByGid(p.getOrDefault("gid", ""));
                if (g == null) return fail(5004, "No such group");
                List<String> uids = new ArrayList<>();
                for (String member : g.members) uids.add(users.get(member).uid);
                return json(obj("success", true, "datas", obj("gid", g.gid, "name", g.name, "description", g.desc,
                        "uids", String.join(",", uids), "members", String.join(",", g.members))));
            }
            default:
                return fail(5002, "Unknown act " + act);
        }
    }

    Group groupByGid(String gid) {
        for (Group g : groups.values()) if (g.gid.equals(gid)) return g;
        return null;
    }

    /** Everybody stays in "users", and admin in "administrators". */
    void setMembers(Group g, String members) {
        if (g.gid.equals(USERS)) return;
        g.members.clear();
        for (String m : members.split(",")) if (users.containsKey(m.trim())) g.members.add(m.trim());
        if (g.gid.equals(ADMINS)) g.members.add("admin");
    }

    // ---- share.cgi

    String shareCgi(Map<String, String> p, String act) {
        String name = p.getOrDefault("name", "");
        Map<String, Integer> rights = null;
        if ("group".equals(p.get("type"))) {
            if (groups.containsKey(name)) rights = groups.get(name).rights;
        } else if (users.containsKey(name)) {
            rights = users.get(name).rights;
        }
        switch (act) {
            case "names":
                return list("datas", new ArrayList<>(shares));
            case "privilege": {
                if (rights == null) return fail(5004, "No such " + p.getOrDefault("type", "user"));
                List<Object> datas = new ArrayList<>();
                for (String share : shares) datas.add(obj("name", share, "access", rights.getOrDefault(share, 0)));
                return list("datas", datas);
            }
            case "set_privilege":
                if (rights == null) return fail(5004, "No such " + p.getOrDefault("type", "user"));
                for (String entry : p.getOrDefault("access_list", "").split(",")) {
                    String[] e = entry.split(":");
                    if (e.length != 2 || !shares.contains(e[0]) || !e[1].matches("[0-3]")) continue;
                    if (e[1].equals("0")) rights.remove(e[0]);
                    else rights.put(e[0], Integer.parseInt(e[1]));
                }
                return ok();
            case "same_privilege": {
                if (!users.containsKey(name)) return fail(5004, "No such user");
                String access = p.getOrDefault("access", "");
                if (!access.matches("[0-3]")) return fail(5002, "Bad access " + access);
                for (String share : shares) users.get(name).rights.put(share, Integer.parseInt(access));
                return ok();
            }
            default:
                return fail(5002, "Unknown act " + act);
        }
    }

    // ---- privilege.cgi

    String privilegeCgi(Map<String, String> p, String act) {
        String keyword = p.getOrDefault("keyword", "").toLowerCase();
        List<Object> items = new ArrayList<>();
        switch (act) {
            case "get-all-apps":
                for (App a : apps.values()) {
                    if (!a.name.toLowerCase().contains(keyword)) continue;
                    items.add(obj("tag", a.tag, "name", a.name, "status", a.enabled, "user-grant",
                            String.join(",", a.users), "ldap-user-grant", new ArrayList<>()));
                }
                return list("items", items);
            case "get-all-users":
                for (User u : sorted(users.values(), false, x -> x.name)) {
                    if (!u.name.toLowerCase().contains(keyword)) continue;
                    List<String> granted = new ArrayList<>();
                    for (App a : apps.values()) if (a.users.contains(u.name)) granted.add(a.name);
                    items.add(obj("user", u.name, "app-grant", String.join(",", granted)));
                }
                return list("items", items);
            case "get-users-by-app": {
                App app = apps.get(p.getOrDefault("app", ""));
                if (app == null) return fail(5004, "No such app");
                for (User u : sorted(users.values(), false, x -> x.name)) {
                    items.add(obj("user", u.name, "allow", app.users.contains(u.name)));
                }
                return list("items", items);
            }
            case "set-users-by-app": {
                App app = apps.get(p.getOrDefault("app", ""));
                if (app == null) return fail(5004, "No such app");
                Map<String, Boolean> grant = grants(p.get("user-grant"));
                if (grant == null) return fail(5002, "Bad user-grant");
                for (Map.Entry<String, Boolean> e : grant.entrySet()) {
                    if (!users.containsKey(e.getKey())) continue;
                    if (e.getValue()) app.users.add(e.getKey());
                    else app.users.remove(e.getKey());
                }
                return ok();
            }
            case "get-apps-by-user": {
                // "guest" when the user is not there yet
                String user = p.getOrDefault("user", "");
                for (App a : apps.values()) items.add(obj("app", a.tag, "name", a.name, "allow", a.users.contains(user)));
                return list("items", items);
            }
            case "set-apps-by-user": {
                String user = p.getOrDefault("user", "");
                if (!users.containsKey(user)) return fail(5004, "No such user");
                Map<String, Boolean> grant = grants(p.get("app-grant"));
                if (grant == null) return fail(5002, "Bad app-grant");
                for (Map.Entry<String, Boolean> e : grant.entrySet()) {
                    App app = apps.get(e.getKey());
                    if (app == null) continue;
                    if (e.getValue()) app.users.add(user);
                    else app.users.remove(user);
                }
                return ok();
            }
            default:
                return fail(5002, "Unknown act " + act);
        }
    }

    /** A grant such as {"john":true,"mary":false}; empty for none, null when it is no such object. */
    static Map<String, Boolean> grants(String s) {
        Map<String, Boolean> grant = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return grant;
        try {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(s).getAsJsonObject().entrySet()) {
                grant.put(e.getKey(), e.getValue().getAsBoolean());
            }
            return grant;
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- replies

    static String checkFree(String value, boolean used) {
        if (value == null || value.isEmpty()) return fail(5002, "Nothing to check");
        return used ? fail(5003, value + " is in use") : ok();
    }

    /** The first id from 1000 up that is not taken. */
    static String freeId(List<String> taken) {
        int id = 1000;
        while (taken.contains(String.valueOf(id))) id++;
        return String.valueOf(id);
    }

    static <T> List<T> sorted(Iterable<T> items, boolean descending, java.util.function.Function<T, String> key) {
        List<T> list = new ArrayList<>();
        items.forEach(list::add);
        Comparator<T> order = Comparator.comparing(key, String.CASE_INSENSITIVE_ORDER);
        list.sort(descending ? order.reversed() : order);
        return list;
    }

    static String list(String key, List<Object> items) {
        return json(obj("success", true, "total", items.size(), key, items));
    }

    static String ok(Object... kv) {
        Map<String, Object> m = obj("success", true);
        m.putAll(obj(kv));
        return json(m);
    }
}
