/*
 * Part of the stand-in NAS (see NasServer):
 * the sign-in calls and the maker's Cloud ID and geo-IP look-ups.
 */
package standin.nas;

import static standin.nas.NasServer.json;
import static standin.nas.NasServer.obj;

import java.net.InetAddress;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/**
 * Sign-in on the stand-in NAS: login.cgi (act=login checks nas.passwords and answers the sid and
 * what the NAS tells about itself; act=logout ends the session), the settings LoginTool reads
 * after sign-in (settings/general.cgi, ddns.cgi, cloudid.cgi, wow.cgi), a stand-in for the
 * maker's Cloud ID service (/cloudid/lookup?cloudid=ID answers the NAS's address) and one for the
 * geo-IP service the support page asks (/geoip/json answers the caller's time zone and country).
 * <p>
 * With -Dnas.mdns=true the NAS also announces itself by multicast DNS as _VELVEZA_ADM._tcp.local.
 * with the TXT keys AutoScan reads: name, model, version, httpport, httpsport, httpenabled,
 * httpsenabled, initialized (-Dnas.mdns.address picks the interface address, default nas.host).
 */
class LoginCgi {
    /** The address this NAS is reached at (what the Cloud ID service answers). */
    static final String HOST = System.getProperty("nas.host", "127.0.0.1");
    static final String MDNS_TYPE = "_VELVEZA_ADM._tcp.local.";
    /** The announcements running, to end with stopAnnouncing. */
    private static final Map<NasServer, JmDNS> ANNOUNCED = new ConcurrentHashMap<>();

    private final NasServer nas;
    /** The NAS's Cloud ID: its host name in lower case, letters and digits only. */
    String cloudId;
    boolean ddnsEnabled = true;
    String ddnsHost;
    boolean wowEnabled = true;
    /** Where the geo-IP service places the caller. */
    String timezone = "Europe/Berlin", country = "Germany";

    LoginCgi(NasServer nas) {
        this.nas = nas;
        cloudId = nas.hostname.toLowerCase().replaceAll("[^a-z0-9]", "");
        ddnsHost = cloudId + ".ddns.example";
    }

    static void register(NasServer nas) {
        LoginCgi cgi = new LoginCgi(nas);
        nas.on("/portal/apis/login.cgi", cgi::login);
        nas.on("/portal/apis/settings/general.cgi", p -> cgi.get(p, "get", () -> obj("success", true,
                "hostname", nas.hostname, "http_port", String.valueOf(nas.port), "https_port", String.valueOf(nas.port + 1))));
        nas.on("/portal/apis/settings/ddns.cgi", p -> cgi.get(p, "get", () -> obj("success", true,
                "enable", cgi.ddnsEnabled ? 1 : 0, "hostname", cgi.ddnsHost, "wan_ip", HOST)));
        nas.on("/portal/apis/settings/cloudid.cgi", p -> cgi.get(p, "get_cloud_id", () -> obj("success", true,
                "cloud_id", cgi.cloudId)));
        nas.on("/portal/apis/settings/wow.cgi", p -> cgi.get(p, "get", () -> obj("success", true,
                "enable", cgi.wowEnabled ? 1 : 0,
                "lan", Collections.singletonList(obj("name", "Lan1", "mac", nas.mac, "ip", HOST)))));
        nas.on("/cloudid/lookup", p -> cgi.cloudId.equalsIgnoreCase(p.getOrDefault("cloudid", ""))
                ? json(obj("success", true, "cloudid", cgi.cloudId, "ip", HOST, "port", nas.port))
                : NasServer.error(404));
        nas.on("/geoip/json", p -> json(obj("status", "success", "country", cgi.country, "timezone", cgi.timezone,
                "query", HOST)));
        if (Boolean.getBoolean("nas.mdns")) {
            cgi.announce();
        }
    }

    /** A settings read: needs a session and the act the app sends. */
    String get(Map<String, String> p, String act, Supplier<Map<String, Object>> reply) {
        if (nas.account(p) == null) {
            return NasServer.error(5000);
        }
        return act.equals(p.get("act")) ? json(reply.get()) : NasServer.error(4000);
    }

    String login(Map<String, String> p) {
        String act = p.getOrDefault("act", "");
        if (act.equals("logout")) {
            String sid = p.get("sid");
            if (sid == null || nas.sessions.remove(sid) == null) {
                return NasServer.error(5000);
            }
            return json(obj("success", true));
        }
        if (!act.equals("login")) {
            return NasServer.error(4000);
        }
        if (!nas.initialized) {
            return NasServer.error(5000);
        }
        String account = p.getOrDefault("account", "");
        String password = nas.passwords.get(account);
        if (password == null || !password.equals(p.get("password"))) {
            return NasServer.error(5001);
        }
        boolean admin = account.equals("admin");
        Map<String, Object> reply = obj("success", true, "sid", nas.newSession(account), "account", account,
                "hostid", nas.mac, "isadministrators", String.valueOf(admin), "isadmingroup", String.valueOf(admin),
                "osbit", "64", "chassis", "desktop", "haslcm", "true", "hasotbakup", "true", "model", nas.model,
                "serial", nas.serial, "platform", "x86_64", "lanport", "1", "sataport", "4", "satabay", "4",
                "isfromlocal", "true", "islocal", "true", "canhotplug", "true", "cansuspend", "true",
                "haslaststate", "true", "hasmyarchive", "false", "version", nas.version);
        return json(reply);
    }

    /** Announces the NAS by multicast DNS, and keeps its "initialized" key up to date. */
    void announce() {
        try {
            JmDNS jmdns = JmDNS.create(InetAddress.getByName(System.getProperty("nas.mdns.address", HOST)));
            boolean[] announced = { nas.initialized };
            ServiceInfo info = ServiceInfo.create(MDNS_TYPE, nas.hostname, nas.port, 0, 0, txt());
            jmdns.registerService(info);
            ANNOUNCED.put(nas, jmdns);
            ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "mdns-txt");
                t.setDaemon(true);
                return t;
            });
            timer.scheduleWithFixedDelay(() -> {
                if (!ANNOUNCED.containsKey(nas)) {
                    timer.shutdown();
                } else if (announced[0] != nas.initialized) {
                    announced[0] = nas.initialized;
                    info.setText(txt());
                }
            }, 1, 1, TimeUnit.SECONDS);
            System.out.println("[nas] announced " + MDNS_TYPE + " " + nas.hostname + " on " + jmdns.getInetAddress());
        } catch (Exception e) {
            System.out.println("[nas] mDNS announcement failed: " + e);
        }
    }

    /** Ends the NAS's multicast DNS announcement, if any (call it when the NAS stops). */
    static void stopAnnouncing(NasServer nas) {
        JmDNS jmdns = ANNOUNCED.remove(nas);
        if (jmdns != null) {
            try {
                jmdns.unregisterAllServices();
                jmdns.close();
            } catch (Exception e) {
                System.out.println("[nas] mDNS close failed: " + e);
            }
        }
    }

    Map<String, Object> txt() {
        return obj("name", nas.hostname, "model", nas.model, "version", nas.version,
                "httpport", String.valueOf(nas.port), "httpsport", String.valueOf(nas.port + 1),
                "httpenabled", "Yes", "httpsenabled", "No", "initialized", nas.initialized ? "Yes" : "No");
    }
}
