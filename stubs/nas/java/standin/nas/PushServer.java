/* A stand-in for the push notification servers (see the class comment). */
package standin.nas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the push notification servers, served by the NasServer: the maker's push server
 * (/api/register.php, /api/remove.php, /api/removeAppDevice.php, each a POST whose only field is
 * json={"k":"v",...}) and the GCM registration service (/gcm/register, app and sender fields,
 * answering {"registration_id":"..."}). Point the app at them with CommonUtilities.REG_URL,
 * REMOVE_URL, CLEAR_URL and GCMRegistrar.SERVICE_URL. Tests read the state below via of(nas).
 */
public class PushServer {
    private static final Map<NasServer, PushServer> SERVERS = new ConcurrentHashMap<>();
    private static final Pattern PAIR = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    /** Every register.php post, in order. */
    public final List<Map<String, String>> registrations = Collections.synchronizedList(new ArrayList<>());
    /** Every remove.php post, in order. */
    public final List<Map<String, String>> removals = Collections.synchronizedList(new ArrayList<>());
    /** Every removeAppDevice.php post, in order. */
    public final List<Map<String, String>> clears = Collections.synchronizedList(new ArrayList<>());
    /** Registered devices now, keyed by AppId|HostId|DeviceToken. */
    public final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
    /** Registration ids handed out by /gcm/register, to the app package that asked. */
    public final Map<String, String> issuedIds = new ConcurrentHashMap<>();

    static void register(NasServer nas) {
        PushServer push = new PushServer();
        SERVERS.put(nas, push);
        nas.on("/gcm/register", params -> {
            String app = params.get("app");
            String sender = params.get("sender");
            if (app == null || sender == null || sender.isEmpty()) {
                return "{\"error\":\"INVALID_SENDER\"}";
            }
            String regId = "APA91" + UUID.randomUUID().toString().replace("-", "");
            push.issuedIds.put(regId, app);
            return "{\"registration_id\":\"" + regId + "\"}";
        });
        nas.on("/api/register.php", params -> {
            Map<String, String> json = parse(params.get("json"));
            if (json == null || !json.containsKey("AppId") || !json.containsKey("DeviceToken")) {
                return "{\"success\":false}";
            }
            push.registrations.add(json);
            push.devices.put(key(json.get("AppId"), json.get("HostId"), json.get("DeviceToken")), json);
            return "{\"success\":true}";
        });
        nas.on("/api/remove.php", params -> {
            Map<String, String> json = parse(params.get("json"));
            if (json == null) {
                return "{\"success\":false}";
            }
            push.removals.add(json);
            int removed = push.devices.remove(key(json.get("AppId"), json.get("HostId"), json.get("DeviceToken"))) == null ? 0 : 1;
            return "{\"success\":true,\"removed\":" + removed + "}";
        });
        nas.on("/api/removeAppDevice.php", params -> {
            Map<String, String> json = parse(params.get("json"));
            if (json == null) {
                return "{\"success\":false}";
            }
            push.clears.add(json);
            int before = push.devices.size();
            push.devices.values().removeIf(d -> d.get("AppId").equals(json.get("AppId"))
                    && d.get("DeviceToken").equals(json.get("DeviceToken")));
            return "{\"success\":true,\"removed\":" + (before - push.devices.size()) + "}";
        });
    }

    /** The push server state of a running stand-in NAS. */
    public static PushServer of(NasServer nas) {
        return SERVERS.get(nas);
    }

    /** The devices registered now for a host, e.g. to check what a push would reach. */
    public List<Map<String, String>> devicesOf(String hostId) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> d : devices.values()) {
            if (d.get("HostId") != null && d.get("HostId").equalsIgnoreCase(hostId)) list.add(d);
        }
        return list;
    }

    private static String key(String appId, String hostId, String token) {
        return appId + "|" + hostId + "|" + token;
    }

    /** Reads the app's flat {"k":"v",...} object; null when there is none. */
    static Map<String, String> parse(String json) {
        if (json == null || !json.trim().startsWith("{")) return null;
        Map<String, String> map = new LinkedHashMap<>();
        Matcher m = PAIR.matcher(json);
        while (m.find()) {
            map.put(m.group(1), m.group(2));
        }
        return map;
    }
}
