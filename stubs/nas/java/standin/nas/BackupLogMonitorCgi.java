/* Part of the stand-in NAS (see NasServer): backup jobs, logs and activity figures. */
package standin.nas;

import static standin.nas.NasServer.fail;
import static standin.nas.NasServer.json;
import static standin.nas.NasServer.obj;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

/**
 * The stand-in NAS's backup jobs, logs and activity figures (see NasServer).
 *
 * Backup (backupRestore/): rsyncclient.cgi (remote), ftpbackup.cgi, internalbackup.cgi,
 * extbackup.cgi (external disk) and amzs3.cgi (cloud) each keep their own jobs. A job has a
 * schedule (or none), a size and a speed; starting it (by the app or when its scheduled time
 * passes) makes a run that copies its files over time, and may fail part way (a job with failEvery
 * n fails on every n-th run, leaving an error log). A run can be stopped. Lists, infos and
 * progress are worked out from the clock on every call. -Dnas.backup.seconds (default 60) sets how
 * long a run takes.
 *
 * Logs (information/log.cgi act=log-list): system (type 1, 250 rows at start), file access
 * (type 4, 180) and connection (type 2, 201) rows, newest first, paged by start and limit. Backup
 * runs add system rows when they start, finish, fail or are stopped.
 *
 * Activity monitor: activityMonitor/act.cgi (cpu, memory, network rates from byte counters that
 * grow between calls; running backups add load and traffic; the wlan0 link drops on every fourth
 * report), process.cgi (daemons and the running backup processes, sorted as asked), disk.cgi (what
 * uses each volume, counted per volume in scans) and storageManager/volume.cgi (the volumes). Other
 * parts can read the volumes with BackupLogMonitorCgi.of(nas).volumes().
 */
public class BackupLogMonitorCgi {
    static final String REMOTE = "remote", FTP = "ftp", INTERNAL = "internal", EXTERNAL = "external", CLOUD = "cloud";
    static final int E_PARAM = 5001, E_NO_TASK = 5052, E_RUNNING = 5053, E_NOT_RUNNING = 5054, E_NO_SERVICE = 5055;

    private static final Map<NasServer, BackupLogMonitorCgi> INSTANCES = new WeakHashMap<>();

    /** One volume: its id, RAID level, size in KB and what uses it (kind name to KB). */
    static class Volume {
        String vid, level;
        long totalKb;
        final Map<String, Long> parts = new LinkedHashMap<>();

        long usedKb() {
            long used = 0;
            for (long kb : parts.values()) used += kb;
            return used;
        }
    }

    /** A backup job of one kind. Only the settings of its kind are filled. */
    static class Job {
        String kind, name;
        int id;
        /** "daily", "weekly", "monthly" or null (only run by hand). */
        String scheduleType;
        int hour, minute, monthday;
        int[] weekdays;
        /** remote: server type and net type; ftp: "0" (FTP to NAS) or "1"; external: backup mode;
         * cloud: backup way. */
        String mode, netType;
        String server, user, dest;
        List<String> sources = new ArrayList<>();
        long sizeBytes;
        int failEvery;
        /** Runs started so far. */
        int runs;
        Run run;
        /** When the next scheduled run is due is counted from here. */
        long scheduleFrom;
        /** never, finished, error, aborted */
        String result = "never";
        long lastStart;
        String errorLog = "";
    }

    static class Run {
        long start, total, speed, endedAt = -1;
        /** Share of the run after which it fails, or -1. */
        double failAt = -1;
        int pid;
        List<String> files = new ArrayList<>();
        List<Long> fileSizes = new ArrayList<>();
        String result;

        boolean running() {
            return endedAt < 0;
        }
    }

    static class LogRow {
        int uid, level;
        long time;
        String user, text, from;
        int code;
    }

    final NasServer nas;
    final long runMillis = Long.getLong("nas.backup.seconds", 60) * 1000;
    final Random random = new Random(42);
    final List<Job> jobs = new ArrayList<>();
    final List<Volume> volumes = new ArrayList<>();
    final List<LogRow> sysLog = new ArrayList<>(), fileLog = new ArrayList<>(), connectLog = new ArrayList<>();
    int nextPid = 2301;
    int nextLogUid = 1;

    // activity figures
    final double[] cpuBase = {6, 9, 4, 7};
    double memBaseKb = 780_000;
    final String[] ifNames = {"eth0", "eth1", "wlan0"};
    final boolean[] ifEnabled = {true, false, true};
    final double[] rxRate = {90, 0, 12}, txRate = {40, 0, 5};
    final double[] rxBytes = new double[3], txBytes = new double[3];
    final double[] lastRx = new double[3], lastTx = new double[3];
    final long[] reportedRx = new long[3], reportedTx = new long[3];
    long countersAt = System.currentTimeMillis(), lastReportAt;
    /** act.cgi reports so far; wlan0 has no link on every fourth. */
    int reports;
    /** disk.cgi scans so far, per volume id. */
    final Map<String, Integer> scans = new LinkedHashMap<>();
    final Object[][] daemons = {
            {1, "init", 1.0, 1_580L}, {412, "syslogd", 0.2, 2_340L}, {535, "smbd", 1.5, 18_200L},
            {536, "nmbd", 0.3, 6_100L}, {602, "afpd", 0.4, 9_800L}, {688, "httpd", 2.0, 24_600L},
            {701, "lighttpd", 0.8, 7_300L}, {744, "mysqld", 1.2, 96_400L}, {810, "proftpd", 0.2, 4_900L},
            {902, "sshd", 0.1, 3_200L}, {955, "crond", 0.1, 1_900L}, {1024, "avahi-daemon", 0.3, 3_700L},
            {1101, "nfsd", 0.6, 2_100L}, {1188, "udevd", 0.1, 2_400L}, {1240, "ntpd", 0.1, 2_900L}};

    public static BackupLogMonitorCgi of(NasServer nas) {
        synchronized (INSTANCES) {
            return INSTANCES.get(nas);
        }
    }

    static void register(NasServer nas) {
        BackupLogMonitorCgi cgi = new BackupLogMonitorCgi(nas);
        synchronized (INSTANCES) {
            INSTANCES.put(nas, cgi);
        }
        cgi.routes();
    }

    BackupLogMonitorCgi(NasServer nas) {
        this.nas = nas;
        long now = System.currentTimeMillis();
        addJobs(now);
        addVolumes();
        addLogs(now);
    }

    void routes() {
        on("/portal/apis/backupRestore/rsyncclient.cgi", this::remote);
        on("/portal/apis/backupRestore/ftpbackup.cgi", this::ftp);
        on("/portal/apis/backupRestore/internalbackup.cgi", this::internal);
        on("/portal/apis/backupRestore/extbackup.cgi", this::external);
        on("/portal/apis/backupRestore/amzs3.cgi", this::cloud);
        on("/portal/apis/information/log.cgi", this::log);
        on("/portal/apis/activityMonitor/act.cgi", this::activity);
        on("/portal/apis/activityMonitor/process.cgi", this::processes);
        on("/portal/apis/activityMonitor/disk.cgi", this::disk);
        on("/portal/apis/storageManager/volume.cgi", this::volume);
    }

    /** Every call needs a signed-in sid; all state is changed under one lock. */
    private void on(String path, NasServer.Cgi cgi) {
        nas.on(path, p -> {
            if (nas.account(p) == null) return NasServer.error(5000);
            synchronized (this) {
                return cgi.handle(p);
            }
        });
    }

    /** How many times disk.cgi scanned the volume. */
    public synchronized int scans(String vid) {
        return scans.getOrDefault(vid, 0);
    }

    /** Copy of the volumes, for other parts of the stand-in. */
    synchronized List<Volume> volumes() {
        return new ArrayList<>(volumes);
    }

    // ---------------------------------------------------------------- state at start

    private Job job(String kind, int id, String name, String scheduleType, int hour, int minute, long sizeMb, int failEvery) {
        Job j = new Job();
        j.kind = kind;
        j.id = id;
        j.name = name;
        j.scheduleType = scheduleType;
        j.hour = hour;
        j.minute = minute;
        j.sizeBytes = sizeMb * 1024 * 1024;
        j.failEvery = failEvery;
        jobs.add(j);
        return j;
    }

    /**
     * Marks a job as having run before the server started: at its last scheduled time, or for a
     * job without a schedule at the given time (0 for a job with one).
     */
    private void ranBefore(Job j, long start, String result, String errorLog) {
        if (j.scheduleType != null) {
            long now = System.currentTimeMillis();
            for (long t = nextRun(j, now - 40L * 24 * 3600 * 1000); t > 0 && t < now; t = nextRun(j, t)) {
                j.lastStart = t;
            }
        } else {
            j.lastStart = start;
        }
        j.result = result;
        j.errorLog = errorLog;
        j.runs = 1;
    }

    private void addJobs(long now) {
        long day = 24L * 3600 * 1000;
        Job j = job(REMOTE, 1, "Nightly mirror", "daily", 1, 30, 2400, 0);
        j.mode = "VELVEZA NAS";
        j.netType = "local";
        j.server = "mirror.example.com";
        j.user = "admin";
        j.sources.add("/Public");
        j.sources.add("/Photos");
        j.dest = "/NetBackup/nightly";
        ranBefore(j, 0, "finished", "");
        j = job(REMOTE, 2, "Offsite rsync", "weekly", 3, 0, 1800, 2);
        j.weekdays = new int[]{Calendar.SUNDAY, Calendar.WEDNESDAY};
        j.mode = "Rsync server";
        j.netType = "local";
        j.server = "offsite.example.com";
        j.user = "rsync";
        j.sources.add("/Documents");
        j.dest = "/backup/documents";
        ranBefore(j, 0, "error", "rsync: failed to connect to offsite.example.com: Connection timed out (110)\n"
                + "rsync error: error in socket IO (code 10)");
        j = job(REMOTE, 3, "Pull from branch NAS", null, 0, 0, 900, 0);
        j.mode = "VELVEZA NAS";
        j.netType = "destination";
        j.server = "branch.example.com";
        j.user = "admin";
        j.sources.add("/Share/Branch");
        j.dest = "/Branch";

        j = job(FTP, 11, "Website upload", "daily", 4, 15, 600, 0);
        j.mode = "1";
        j.server = "ftp.example.com:21";
        j.user = "webmaster";
        j.sources.add("/Web/site");
        j.sources.add("/Web/index.html");
        j.dest = "/public_html";
        ranBefore(j, 0, "finished", "");
        j = job(FTP, 12, "Vendor drop", null, 0, 0, 1200, 2);
        j.mode = "0";
        j.server = "files.example.com:21";
        j.user = "partner";
        j.sources.add("/incoming");
        j.dest = "/Public/Vendor";
        ranBefore(j, now - 2 * day, "error", "FTP server files.example.com:21 refused the login of partner (530)");

        j = job(INTERNAL, 21, "Photos to archive", "weekly", 2, 0, 3000, 0);
        j.weekdays = new int[]{Calendar.MONDAY, Calendar.THURSDAY};
        j.sources.add("/Photos");
        j.sources.add("/Public/photo-index.db");
        j.dest = "/Archive/Photos";
        ranBefore(j, 0, "finished", "");
        j = job(INTERNAL, 22, "Home folders", "monthly", 23, 45, 1500, 2);
        j.monthday = 1;
        j.sources.add("/home");
        j.dest = "/Archive/Home";
        ranBefore(j, 0, "error", "Destination /Archive/Home: not enough free space (needed 1.5 GB)");
        j = job(INTERNAL, 23, "Music copy", null, 0, 0, 800, 0);
        j.sources.add("/Music");
        j.dest = "/Archive/Music";

        j = job(EXTERNAL, 31, "USB weekly", "weekly", 20, 0, 2000, 0);
        j.weekdays = new int[]{Calendar.FRIDAY};
        j.mode = "local2dest";
        j.sources.add("/Documents");
        j.sources.add("/Photos");
        j.dest = "/usbdisk1/Backup";
        ranBefore(j, 0, "finished", "");
        j = job(EXTERNAL, 32, "Camera import", null, 0, 0, 700, 2);
        j.mode = "dest2local";
        j.sources.add("/usbdisk2/DCIM");
        j.dest = "/Photos/Import";
        ranBefore(j, now - day, "error", "Cannot read /usbdisk2/DCIM/100CANON/IMG_0412.JPG: Input/output error");

        j = job(CLOUD, 41, "S3 documents", "daily", 5, 0, 1000, 0);
        j.mode = "upload";
        j.sources.add("/Documents");
        j.dest = "nas-backup-bucket/documents";
        ranBefore(j, 0, "finished", "");
        j = job(CLOUD, 42, "S3 restore", null, 0, 0, 500, 2);
        j.mode = "download";
        j.sources.add("nas-backup-bucket/restore");
        j.dest = "/Public/Restore";
        ranBefore(j, now - 3 * day, "error", "Download of nas-backup-bucket/restore/file-3.dat failed: AccessDenied");

        for (Job each : jobs) each.scheduleFrom = now;
    }

    private void addVolumes() {
        Volume v = new Volume();
        v.vid = "1";
        v.level = "raid5";
        v.totalKb = 5_720_000_000L;
        v.parts.put("Photos", 820_000_000L);
        v.parts.put("Videos", 1_430_000_000L);
        v.parts.put("Music", 210_000_000L);
        v.parts.put("Documents", 96_000_000L);
        v.parts.put("Backup", 640_000_000L);
        v.parts.put("!Others", 58_000_000L);
        volumes.add(v);
        v = new Volume();
        v.vid = "2";
        v.level = "single";
        v.totalKb = 2_880_000_000L;
        v.parts.put("Videos", 410_000_000L);
        v.parts.put("Backup", 300_000_000L);
        v.parts.put("!Others", 21_000_000L);
        volumes.add(v);
    }

    private static final String[] USERS = {"admin", "alice", "bob", "carol"};
    private static final String[][] SYS_EVENTS = {
            {"1", "User %s signed in from %s via the web interface."},
            {"1", "Disk %d passed the S.M.A.R.T. check."},
            {"1", "Volume %d scrubbing finished with no errors."},
            {"1", "The system time was synchronized with the NTP server."},
            {"1", "Share folder Public was changed by %s."},
            {"2", "The fan is running at high speed (%d RPM)."},
            {"2", "Network port eth1 lost its link."},
            {"4", "Disk %d reported %d reallocated sectors."},
            {"8", "Volume %d is degraded: a disk is missing."}};
    private static final String[] FILE_PATHS = {"/Public/readme.txt", "/Photos/2024/IMG_%04d.JPG",
            "/Documents/report-%d.pdf", "/Music/album-%d/track01.flac", "/home/%s/notes.txt", "/Web/site/page%d.html"};

    private String client(int n) {
        return "127.0.0." + (1 + n % 9);
    }

    private void addLogs(long now) {
        // The starting log rows are made up from a Random with a fixed seed, so every start gives
        // the same events, while a real NAS log holds only events that actually happened.
        for (int i = 249; i >= 0; i--) {
            String[] e = SYS_EVENTS[random.nextInt(10) < 7 ? random.nextInt(5) : 5 + random.nextInt(4)];
            String user = e[1].contains("signed in") || e[1].contains("changed by") ? USERS[random.nextInt(USERS.length)] : "admin";
            String text = e[1].contains("signed in") ? String.format(e[1], user, client(i))
                    : e[1].contains("changed by") ? String.format(e[1], user)
                    : e[1].contains("reallocated") ? String.format(e[1], 1 + random.nextInt(4), 1 + random.nextInt(40))
                    : e[1].contains("RPM") ? String.format(e[1], 2800 + random.nextInt(900))
                    : e[1].contains("%d") ? String.format(e[1], 1 + random.nextInt(4)) : e[1];
            addRow(sysLog, now - i * 11 * 60_000L, Integer.parseInt(e[0]), user, text, "", 0);
        }
        for (int i = 179; i >= 0; i--) {
            String user = USERS[random.nextInt(USERS.length)];
            String path = FILE_PATHS[random.nextInt(FILE_PATHS.length)];
            path = path.contains("%s") ? String.format(path, user) : path.contains("%") ? String.format(path, random.nextInt(300)) : path;
            int access = random.nextInt(11);
            // the folder actions (create, delete, rename, move folder) name the folder
            if (access == 4 || access == 5 || access == 7 || access == 9) path = path.substring(0, path.lastIndexOf('/'));
            addRow(fileLog, now - i * 17 * 60_000L, access == 2 || access == 5 ? 2 : 1, user, path, client(random.nextInt(9)), access);
        }
        for (int i = 200; i >= 0; i--) {
            String user = USERS[random.nextInt(USERS.length)];
            int action = random.nextInt(10) < 1 ? 2 : (i % 2);
            addRow(connectLog, now - i * 29 * 60_000L, action == 2 ? 2 : 1, user, "", client(random.nextInt(9)), action);
        }
    }

    private void addRow(List<LogRow> log, long time, int level, String user, String text, String from, int code) {
        LogRow r = new LogRow();
        r.uid = nextLogUid++;
        r.time = time;
        r.level = level;
        r.user = user;
        r.text = text;
        r.from = from;
        r.code = code;
        log.add(r);
    }

    // ---------------------------------------------------------------- runs

    private static final String[] KIND_LABEL = {REMOTE, "Remote backup", FTP, "FTP backup", INTERNAL, "Internal backup",
            EXTERNAL, "External backup", CLOUD, "Cloud backup"};

    private String label(Job j) {
        for (int i = 0; i < KIND_LABEL.length; i += 2) if (KIND_LABEL[i].equals(j.kind)) return KIND_LABEL[i + 1];
        return j.kind;
    }

    /** Starts a run at the given time; the files are the sources with a few entries each. */
    private void start(Job j, long at) {
        Run r = new Run();
        r.start = at;
        r.total = j.sizeBytes;
        r.speed = Math.max(1, j.sizeBytes * 1000 / runMillis);
        r.pid = nextPid++;
        j.runs++;
        if (j.failEvery > 0 && j.runs % j.failEvery == 0) r.failAt = 0.3 + random.nextDouble() * 0.4;
        int perSource = 4;
        long left = r.total;
        int count = j.sources.size() * perSource;
        for (int s = 0; s < j.sources.size(); s++) {
            for (int f = 0; f < perSource; f++) {
                int n = s * perSource + f;
                long size = n == count - 1 ? left : r.total / count / 2 + (long) (random.nextDouble() * r.total / count);
                size = Math.max(1, Math.min(size, left - (count - n - 1)));
                left -= size;
                String src = j.sources.get(s);
                r.files.add(src + (src.contains(".") ? "" : "/file-" + (f + 1) + ".dat"));
                r.fileSizes.add(size);
            }
        }
        j.run = r;
        j.lastStart = at;
        addRow(sysLog, at, 1, "admin", "[" + label(j) + "] Task " + j.name + " started.", "", 0);
    }

    private void end(Job j, long at, String result) {
        Run r = j.run;
        r.endedAt = at;
        r.result = result;
        j.result = result;
        switch (result) {
            case "error":
                j.errorLog = fmt(at, "yyyy/MM/dd HH:mm:ss") + " " + j.name + ": " + failure(j, r, at);
                addRow(sysLog, at, 4, "admin", "[" + label(j) + "] Task " + j.name + " failed.", "", 0);
                break;
            case "aborted":
                addRow(sysLog, at, 2, "admin", "[" + label(j) + "] Task " + j.name + " was stopped.", "", 0);
                break;
            default:
                addRow(sysLog, at, 1, "admin", "[" + label(j) + "] Task " + j.name + " finished.", "", 0);
                if (j.kind.equals(INTERNAL)) {
                    Volume v = volumes.get(0);
                    // A finished internal backup adds its size to the Backup entry of the first
                    // volume, whatever its destination path, and is capped by that volume's free
                    // space; a real NAS would show the space used on the destination's own volume.
                    long add = Math.min(r.total / 1024, v.totalKb - v.usedKb());
                    v.parts.put("Backup", v.parts.get("Backup") + Math.max(0, add));
                }
                break;
        }
    }

    private String failure(Job j, Run r, long at) {
        String file = currentFile(r, done(r, at))[0];
        switch (j.kind) {
            case REMOTE:
                return "rsync: connection to " + j.server + " was reset while sending " + file + "\nrsync error: error in rsync protocol data stream (code 12)";
            case FTP:
                return "FTP server " + j.server + " closed the data connection while sending " + file + " (426)";
            case CLOUD:
                return "Upload of " + file + " failed: RequestTimeout (the connection to the bucket timed out)";
            default:
                return "Cannot copy " + file + ": Input/output error";
        }
    }

    private long done(Run r, long now) {
        long until = r.running() ? now : r.endedAt;
        return Math.min(r.total, Math.max(0, (until - r.start) * r.speed / 1000));
    }

    /** The file being copied after this many bytes: path, bytes done of it, its size. */
    private String[] currentFile(Run r, long done) {
        long before = 0;
        for (int i = 0; i < r.files.size(); i++) {
            long size = r.fileSizes.get(i);
            if (done < before + size || i == r.files.size() - 1) {
                return new String[]{r.files.get(i), String.valueOf(Math.min(size, done - before)), String.valueOf(size), String.valueOf(i + 1)};
            }
            before += size;
        }
        return new String[]{"", "0", "1", "0"};
    }

    /** When the next scheduled run is due after the given time, or -1 for a job without one. */
    private long nextRun(Job j, long after) {
        if (j.scheduleType == null) return -1;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(after);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.HOUR_OF_DAY, j.hour);
        c.set(Calendar.MINUTE, j.minute);
        for (int i = 0; i < 400; i++) {
            boolean day = j.scheduleType.equals("daily")
                    || (j.scheduleType.equals("weekly") && contains(j.weekdays, c.get(Calendar.DAY_OF_WEEK)))
                    || (j.scheduleType.equals("monthly") && c.get(Calendar.DAY_OF_MONTH) == j.monthday);
            if (day && c.getTimeInMillis() > after) return c.getTimeInMillis();
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return -1;
    }

    private static boolean contains(int[] values, int v) {
        if (values == null) return false;
        for (int x : values) if (x == v) return true;
        return false;
    }

    /** Brings every job up to the clock: runs end when done or failed, scheduled runs start. */
    private void update(long now) {
        for (Job j : jobs) {
            for (int guard = 0; guard < 10; guard++) {
                Run r = j.run;
                if (r != null && r.running()) {
                    long failByte = r.failAt < 0 ? -1 : (long) (r.total * r.failAt);
                    // A run copies nothing: its end and failure times follow from size, speed and
                    // the clock alone, whereas a real backup moves files and ends when the
                    // transfer does.
                    long doneAt = r.start + r.total * 1000 / r.speed;
                    long failTime = failByte < 0 ? Long.MAX_VALUE : r.start + failByte * 1000 / r.speed;
                    if (failTime <= now && failTime <= doneAt) end(j, failTime, "error");
                    else if (doneAt <= now) end(j, doneAt, "finished");
                    else break;
                }
                long next = nextRun(j, j.scheduleFrom);
                if (next < 0 || next > now) break;
                j.scheduleFrom = next;
                // a run still going at the scheduled time delays the scheduled one until it ends
                start(j, r == null ? next : Math.max(next, r.endedAt));
            }
        }
    }

    private Job find(String kind, String key, String value) {
        for (Job j : jobs) {
            if (!j.kind.equals(kind) || value == null) continue;
            if (key.equals("name") && j.name.equals(value)) return j;
            if (key.equals("id") && String.valueOf(j.id).equals(value)) return j;
            if (key.equals("pid") && j.run != null && String.valueOf(j.run.pid).equals(value)) return j;
        }
        return null;
    }

    private List<Job> jobs(String kind) {
        List<Job> list = new ArrayList<>();
        for (Job j : jobs) if (j.kind.equals(kind)) list.add(j);
        return list;
    }

    private boolean running(Job j) {
        return j.run != null && j.run.running();
    }

    private String startJob(Job j, long now) {
        if (j == null) return fail(E_NO_TASK, "The task does not exist.");
        if (running(j)) return fail(E_RUNNING, "The task is already running.");
        start(j, now);
        return ok();
    }

    private String stopJob(Job j, long now) {
        if (j == null) return fail(E_NO_TASK, "The task does not exist.");
        if (!running(j)) return fail(E_NOT_RUNNING, "The task is not running.");
        end(j, now, "aborted");
        return ok();
    }

    /** "pid-name" as the app sends it to stop a task: the running task of that name and pid. */
    private Job byPidAndName(String kind, String value) {
        int dash = value == null ? -1 : value.indexOf('-');
        if (dash < 0) return null;
        Job j = find(kind, "name", value.substring(dash + 1));
        return j != null && j.run != null && String.valueOf(j.run.pid).equals(value.substring(0, dash)) ? j : null;
    }

    private String status(Job j) {
        if (running(j)) return "Backing up";
        switch (j.result) {
            case "finished":
                return "Finished";
            case "error":
                return "Error";
            case "aborted":
                return "Aborted";
            default:
                return "Never executed";
        }
    }

    private int percent(Job j, long now) {
        Run r = j.run;
        if (r == null) return 0;
        if (!r.running() && "finished".equals(r.result)) return 100;
        return (int) (done(r, now) * 100 / r.total);
    }

    private String lastDate(Job j) {
        return j.lastStart == 0 ? "--" : fmt(j.lastStart, "yyyy/MM/dd HH:mm");
    }

    private String nextDate(Job j) {
        long next = nextRun(j, j.scheduleFrom);
        return next < 0 ? "--" : fmt(next, "yyyy/MM/dd HH:mm");
    }

    private String lastSecs(Job j) {
        return String.valueOf(j.lastStart / 1000);
    }

    private String nextSecs(Job j) {
        return String.valueOf(Math.max(0, nextRun(j, j.scheduleFrom) / 1000));
    }

    private String pid(Job j) {
        return running(j) ? String.valueOf(j.run.pid) : "-1";
    }

    /** A run first counts what it sends: two seconds, five for an internal backup (rsync's file list). */
    private boolean counting(Job j, long now) {
        return running(j) && now - j.run.start < (j.kind.equals(INTERNAL) ? 5000 : 2000);
    }

    private long elapsed(Run r, long now) {
        return ((r.running() ? now : r.endedAt) - r.start) / 1000;
    }

    private long remaining(Run r, long now) {
        return r.running() ? (r.total - done(r, now)) / r.speed : 0;
    }

    private String joined(List<String> paths) {
        return String.join("|||", paths);
    }

    // ---------------------------------------------------------------- backupRestore/*.cgi

    private String remote(Map<String, String> p) {
        long now = System.currentTimeMillis();
        update(now);
        String act = p.getOrDefault("act", "");
        switch (act) {
            case "get_task_list": {
                List<Object> data = new ArrayList<>();
                for (Job j : jobs(REMOTE)) {
                    Map<String, Object> m = obj("task_name", j.name, "last_active_date", lastDate(j),
                            "last_active_date_in_second", lastSecs(j), "next_active_date", nextDate(j),
                            "next_active_date_in_second", nextSecs(j), "status", status(j), "pid", pid(j));
                    if (running(j)) m.put("percent", percent(j, now) + "%");
                    data.add(m);
                }
                return json(obj("success", true, "data", data));
            }
            case "get_a_task_info": {
                Job j = find(REMOTE, "name", p.get("task_name"));
                if (j == null) return fail(E_NO_TASK, "The task does not exist.");
                // in local mode local_folder is the source on this NAS, else the destination here
                boolean local = j.netType.equals("local");
                return json(obj("success", true, "data", list(obj("task_name", j.name, "server_type", j.mode,
                        "net_type", j.netType, "local_folder", local ? joined(j.sources) : j.dest,
                        "dest_folder", local ? j.dest : joined(j.sources), "server_ip", j.server, "rsync_user", j.user))));
            }
            case "get_a_task_progress":
                return runProgress(find(REMOTE, "pid", p.get("pid")), now, "file");
            case "execute_a_task":
                return startJob(find(REMOTE, "name", p.get("task_name")), now);
            case "stop_a_task":
                return stopJob(byPidAndName(REMOTE, p.get("pid")), now);
            case "get_task_log":
                return errorLog(find(REMOTE, "name", p.get("task_name")), "text");
            default:
                return fail(E_PARAM, "Unknown act " + act);
        }
    }

    /** Progress of a task's current (or just ended) run, as remote and external backup report it. */
    private String runProgress(Job j, long now, String fileKey) {
        if (j == null || j.run == null) return fail(E_NOT_RUNNING, "The task is not running.");
        Run r = j.run;
        return json(obj("success", true, "elapsed_time", String.valueOf(elapsed(r, now)),
                "remaining_time", String.valueOf(remaining(r, now)), fileKey, currentFile(r, done(r, now))[0],
                "total_progress", String.valueOf(percent(j, now))));
    }

    private String errorLog(Job j, String key) {
        if (j == null) return fail(E_NO_TASK, "The task does not exist.");
        return json(obj("success", true, key, j.errorLog.isEmpty() ? "No errors were logged." : j.errorLog));
    }

    private String ftp(Map<String, String> p) {
        long now = System.currentTimeMillis();
        update(now);
        String act = p.getOrDefault("act", "");
        Job j = find(FTP, "id", p.get("id"));
        switch (act) {
            case "list": {
                List<Object> content = new ArrayList<>();
                for (Job each : jobs(FTP)) {
                    content.add(obj("ID", String.valueOf(each.id), "JobName", each.name, "LastBackupTime", lastDate(each),
                            "SecLastBackupTime", lastSecs(each), "NextBackupTime", nextDate(each),
                            "SecNextBackupTime", nextSecs(each),
                            "Status", running(each) ? "Backing up " + percent(each, now) + "%" : status(each)));
                }
                return json(obj("success", true, "content", content));
            }
            case "backup_now":
                return "1".equals(p.get("run")) ? startJob(j, now) : stopJob(j, now);
            case "get": {
                if (j == null) return fail(E_NO_TASK, "The task does not exist.");
                List<Object> dirs = new ArrayList<>(), files = new ArrayList<>();
                for (String s : j.sources) {
                    if (s.contains(".")) files.add(obj("FileName", s));
                    else dirs.add(obj("DirName", s));
                }
                Run r = j.run;
                boolean on = running(j);
                long done = on ? done(r, now) : 0;
                String[] file = on ? currentFile(r, done) : null;
                boolean counting = counting(j, now);
                return json(obj("success", true, "content", obj("JobName", j.name,
                        "Status", on ? "Backing up " + percent(j, now) + "%" : status(j), "BackupMode", j.mode,
                        "ServerAddress", j.server, "Username", j.user, "DirList", dirs, "FileList", files,
                        "NASTargetPath", j.mode.equals("0") ? j.dest : "", "FtpTargetPath", j.mode.equals("0") ? "" : j.dest,
                        "ElapsedTime", on ? String.valueOf(elapsed(r, now)) : "0",
                        "RemainingTime", on ? (counting ? "-1" : String.valueOf(remaining(r, now))) : "0",
                        "TotalSize", on && !counting ? size(r.total) : "",
                        "Speed", on ? size(r.speed) + "/s" : "--",
                        "FileInfo", on ? file[3] + "/" + r.files.size() + " " + file[0] : "--")));
            }
            case "log": {
                if (j == null) return fail(E_NO_TASK, "The task does not exist.");
                return json(obj("success", true, "content", j.errorLog.isEmpty() ? "No errors were logged." : j.errorLog));
            }
            default:
                return fail(E_PARAM, "Unknown act " + act);
        }
    }

    private static final String[] INTERNAL_PROPERTIES = {"name", "last_time", "next_time", "status", "fail_code", "progress"};

    private String internal(Map<String, String> p) {
        long now = System.currentTimeMillis();
        update(now);
        String act = p.getOrDefault("act", "");
        switch (act) {
            case "list": {
                String asked = p.get("properties");
                List<String> props = new ArrayList<>();
                for (String s : asked == null ? INTERNAL_PROPERTIES : asked.split(",")) props.add(s.trim());
                List<Object> tasks = new ArrayList<>();
                for (Job j : jobs(INTERNAL)) {
                    Map<String, Object> m = obj("id", String.valueOf(j.id));
                    if (props.contains("name")) m.put("name", j.name);
                    if (props.contains("last_time")) m.put("last_time", j.lastStart == 0 ? null : time(j.lastStart));
                    long next = nextRun(j, j.scheduleFrom);
                    if (props.contains("next_time")) m.put("next_time", next < 0 ? null : time(next));
                    if (props.contains("status")) m.put("status", String.valueOf(internalStatus(j)));
                    if (props.contains("fail_code")) m.put("fail_code", "error".equals(j.result) ? "5006" : "");
                    if (props.contains("progress") && running(j)) m.put("progress", internalProgress(j, now, false));
                    tasks.add(m);
                }
                return json(obj("success", true, "DateFormat", "0", "TimeFormat", "1", "tasks", tasks));
            }
            case "run":
            case "abort": {
                List<Job> chosen = new ArrayList<>();
                for (String id : p.getOrDefault("ids", "").split(",")) {
                    Job j = find(INTERNAL, "id", id.trim());
                    if (j == null) return fail(E_NO_TASK, "The task does not exist.");
                    if (running(j) == act.equals("run")) {
                        return act.equals("run") ? fail(E_RUNNING, "The task is already running.") : fail(E_NOT_RUNNING, "The task is not running.");
                    }
                    chosen.add(j);
                }
                for (Job j : chosen) {
                    if (act.equals("run")) start(j, now);
                    else end(j, now, "aborted");
                }
                return ok();
            }
            case "detail": {
                Job j = find(INTERNAL, "id", p.get("id"));
                if (j == null) return fail(E_NO_TASK, "The task does not exist.");
                List<Object> files = new ArrayList<>(), folders = new ArrayList<>();
                for (String s : j.sources) (s.contains(".") ? files : folders).add(s);
                Map<String, Object> schedule = null;
                if (j.scheduleType != null) {
                    schedule = obj("type", j.scheduleType, "hour", two(j.hour), "minute", two(j.minute));
                    if (j.weekdays != null) {
                        List<Object> days = new ArrayList<>();
                        for (int d : j.weekdays) days.add(d);
                        schedule.put("weekdays", days);
                    }
                    if (j.scheduleType.equals("monthly")) schedule.put("monthday", j.monthday);
                }
                return json(obj("success", true, "DateFormat", "0", "TimeFormat", "1", "task", obj("id", String.valueOf(j.id),
                        "name", j.name, "destination", j.dest, "sources", obj("files", files, "folders", folders),
                        "schedule", schedule)));
            }
            case "progress": {
                List<Object> progresses = new ArrayList<>();
                for (String id : p.getOrDefault("ids", "").split(",")) {
                    Job j = find(INTERNAL, "id", id.trim());
                    if (j == null) return fail(E_NO_TASK, "The task does not exist.");
                    progresses.add(internalProgress(j, now, true));
                }
                return json(obj("success", true, "progresses", progresses));
            }
            case "error": {
                Job j = find(INTERNAL, "id", p.get("ids"));
                if (j == null) return fail(E_NO_TASK, "The task does not exist.");
                return json(obj("success", true, "msg", j.errorLog.isEmpty() ? "No errors were logged." : j.errorLog));
            }
            default:
                return fail(E_PARAM, "Unknown act " + act);
        }
    }

    /** 0 finished, 1 failed, 2 never run, 4 backing up, 5 aborted. */
    private int internalStatus(Job j) {
        if (running(j)) return 4;
        switch (j.result) {
            case "finished":
                return 0;
            case "error":
                return 1;
            case "aborted":
                return 5;
            default:
                return 2;
        }
    }

    /**
     * A run's progress; with an error code (empty while running, 5005 finished, 5006 otherwise).
     * While the run counts its files, done and total (of the run and of the file) are 0.
     */
    private Map<String, Object> internalProgress(Job j, long now, boolean withCode) {
        Run r = j.run;
        Map<String, Object> m = obj("id", String.valueOf(j.id));
        if (withCode) m.put("error_code", running(j) ? "" : "finished".equals(j.result) ? "5005" : "5006");
        if (r == null) return m;
        if (counting(j, now)) {
            m.put("done", "0");
            m.put("total", "0");
            m.put("running_seconds", String.valueOf(elapsed(r, now)));
            m.put("file", obj("done", "0", "total", "0", "path", ""));
            return m;
        }
        long done = done(r, now);
        String[] file = currentFile(r, done);
        m.put("done", String.valueOf(done));
        m.put("total", String.valueOf(r.total));
        m.put("running_seconds", String.valueOf(elapsed(r, now)));
        m.put("file", obj("done", file[1], "total", file[2], "path", file[0]));
        return m;
    }

    private String external(Map<String, String> p) {
        long now = System.currentTimeMillis();
        update(now);
        String act = p.getOrDefault("act", "");
        switch (act) {
            case "get_extbk_task_list": {
                List<Object> data = new ArrayList<>();
                for (Job j : jobs(EXTERNAL)) {
                    Map<String, Object> m = obj("pid", pid(j), "name", j.name, "last backup date", lastDate(j),
                            "last_backup_date_in_second", lastSecs(j), "next backup date", nextDate(j),
                            "next_backup_date_in_second", nextSecs(j), "status", status(j));
                    if (running(j)) m.put("percent", percent(j, now) + "%");
                    data.add(m);
                }
                return json(obj("success", true, "data", data));
            }
            case "get_extbk_task_info": {
                Job j = find(EXTERNAL, "name", p.get("task_name"));
                if (j == null) return fail(E_NO_TASK, "The task does not exist.");
                boolean toExternal = j.mode.equals("local2dest");
                return json(obj("success", true, "data", list(obj("name", j.name, "backup mode", j.mode,
                        "local folders", toExternal ? joined(j.sources) : j.dest,
                        "external folders", toExternal ? j.dest : joined(j.sources)))));
            }
            case "get_extbk_task_progress":
                return runProgress(find(EXTERNAL, "pid", p.get("pid")), now, "file name");
            case "executing_extbk_task":
                return startJob(find(EXTERNAL, "name", p.get("task_name")), now);
            case "stop_extbk_task":
                return stopJob(byPidAndName(EXTERNAL, p.get("pid")), now);
            case "get_extbk_error_log":
                return errorLog(find(EXTERNAL, "name", p.get("task_name")), "text");
            default:
                return fail(E_PARAM, "Unknown act " + act);
        }
    }

    private String cloud(Map<String, String> p) {
        long now = System.currentTimeMillis();
        update(now);
        String act = p.getOrDefault("act", "");
        switch (act) {
            case "check":
                // the cloud backup service is there while it has tasks set up
                return jobs(CLOUD).isEmpty() ? fail(E_NO_SERVICE, "Cloud backup is not set up.") : ok();
            case "get_list": {
                List<Object> data = new ArrayList<>();
                for (Job j : jobs(CLOUD)) {
                    Map<String, Object> m = obj("pid", pid(j), "name", j.name, "last date", lastDate(j),
                            "last_date_in_second", lastSecs(j), "next date", nextDate(j),
                            "next_date_in_second", nextSecs(j), "status", status(j));
                    if (running(j)) m.put("percent", percent(j, now) + "%");
                    data.add(m);
                }
                return json(obj("success", true, "data", data));
            }
            case "get_task_info": {
                Job j = find(CLOUD, "name", p.get("task_name"));
                if (j == null) return fail(E_NO_TASK, "The task does not exist.");
                boolean upload = j.mode.equals("upload");
                return json(obj("success", true, "data", list(obj("name", j.name, "backup_way", j.mode,
                        "local_dir", upload ? joined(j.sources) : j.dest, "remote_dir", upload ? j.dest : joined(j.sources),
                        "pid", pid(j)))));
            }
            case "get_amzs3_task_progress": {
                Job j = find(CLOUD, "pid", p.get("pid"));
                if (j == null || j.run == null) return fail(E_NOT_RUNNING, "The task is not running.");
                Run r = j.run;
                return json(obj("success", true, "state", running(j) ? "running" : j.result,
                        "transmitting_rate", String.valueOf(running(j) ? r.speed / 1024 : 0),
                        "total_size", String.valueOf(r.total), "file_name", currentFile(r, done(r, now))[0],
                        "percent", percent(j, now) + "%"));
            }
            case "exe_amzs3":
                return startJob(find(CLOUD, "name", p.get("task_name")), now);
            case "stop_amzs3":
                return stopJob(byPidAndName(CLOUD, p.get("pid")), now);
            case "get_amzs3_error_log":
                return errorLog(find(CLOUD, "name", p.get("task_name")), "text");
            default:
                return fail(E_PARAM, "Unknown act " + act);
        }
    }

    // ---------------------------------------------------------------- information/log.cgi

    private String log(Map<String, String> p) {
        update(System.currentTimeMillis());
        if (!"log-list".equals(p.get("act"))) return fail(E_PARAM, "Unknown act " + p.get("act"));
        List<LogRow> rows;
        switch (p.getOrDefault("type", "")) {
            case "1":
                rows = sysLog;
                break;
            case "4":
                rows = fileLog;
                break;
            case "2":
                rows = connectLog;
                break;
            default:
                return fail(E_PARAM, "Unknown log type " + p.get("type"));
        }
        int start, limit;
        try {
            start = Math.max(0, Integer.parseInt(p.getOrDefault("start", "0")));
            limit = Integer.parseInt(p.getOrDefault("limit", "100"));
        } catch (NumberFormatException e) {
            return fail(E_PARAM, "Bad start or limit");
        }
        List<Object> list = new ArrayList<>();
        // newest first
        for (int i = rows.size() - 1 - start; i >= 0 && (limit < 0 || list.size() < limit); i--) {
            LogRow r = rows.get(i);
            Map<String, Object> m = obj("uid", String.valueOf(r.uid), "level", String.valueOf(r.level),
                    "time", fmt(r.time, "yyyy-MM-dd HH:mm:ss"), "user", r.user);
            if (rows == sysLog) {
                m.put("event", r.text);
                m.put("archived", "0");
            } else if (rows == fileLog) {
                m.put("access", String.valueOf(r.code));
                m.put("source", r.text);
                m.put("from", r.from);
            } else {
                m.put("action", String.valueOf(r.code));
                m.put("from", r.from);
            }
            list.add(m);
        }
        return json(obj("success", true, "total", String.valueOf(rows.size()), "list", list));
    }

    // ---------------------------------------------------------------- activity monitor

    private int runningCount(String... kinds) {
        int n = 0;
        for (Job j : jobs) {
            if (!running(j)) continue;
            for (String k : kinds) if (j.kind.equals(k)) n++;
        }
        return n;
    }

    /** Lets the random walks and byte counters run on to now. */
    private void advanceFigures(long now) {
        double seconds = Math.max(0, (now - countersAt) / 1000.0);
        countersAt = now;
        for (int c = 0; c < cpuBase.length; c++) {
            // CPU and memory figures here are random walks clamped to fixed bounds (CPU 1 to 35
            // per core before backup load, memory 600,000 to 1,100,000 KB), not readings taken
            // from the system as a real NAS reports them.
            cpuBase[c] = Math.max(1, Math.min(35, cpuBase[c] + random.nextGaussian() * 3));
        }
        memBaseKb = Math.max(600_000, Math.min(1_100_000, memBaseKb + random.nextGaussian() * 15_000));
        // backups over the network add their speed to eth0
        double backupTx = 0, backupRx = 0;
        for (Job j : jobs) {
            if (!running(j)) continue;
            double kbs = j.run.speed / 1024.0;
            if (j.kind.equals(REMOTE) && j.netType.equals("local") || j.kind.equals(FTP) && j.mode.equals("1")
                    || j.kind.equals(CLOUD) && j.mode.equals("upload")) backupTx += kbs;
            else if (!j.kind.equals(INTERNAL) && !j.kind.equals(EXTERNAL)) backupRx += kbs;
        }
        for (int i = 0; i < ifNames.length; i++) {
            if (!ifEnabled[i]) continue;
            rxRate[i] = Math.max(0, Math.min(i == 0 ? 4000 : 600, rxRate[i] * (0.8 + random.nextDouble() * 0.4) + random.nextGaussian() * 10));
            txRate[i] = Math.max(0, Math.min(i == 0 ? 3000 : 400, txRate[i] * (0.8 + random.nextDouble() * 0.4) + random.nextGaussian() * 6));
            rxBytes[i] += (rxRate[i] + (i == 0 ? backupRx : 0)) * 1024 * seconds;
            txBytes[i] += (txRate[i] + (i == 0 ? backupTx : 0)) * 1024 * seconds;
        }
    }

    private String activity(Map<String, String> p) {
        long now = System.currentTimeMillis();
        update(now);
        if (!"list".equals(p.get("act"))) return fail(E_PARAM, "Unknown act " + p.get("act"));
        advanceFigures(now);
        ifEnabled[2] = ++reports % 4 != 0;
        int backups = runningCount(REMOTE, FTP, INTERNAL, EXTERNAL, CLOUD);
        List<Object> cpus = new ArrayList<>();
        for (int c = 0; c < cpuBase.length; c++) {
            double usage = Math.min(100, cpuBase[c] + backups * (8 + c * 2));
            cpus.add(obj("cpu", String.valueOf(c), "usage", String.format(Locale.ROOT, "%.1f", usage)));
        }
        long memTotal = 2_097_152;
        long memUsed = (long) Math.min(memTotal * 0.95, memBaseKb + backups * 61_440);
        // the rate of each interface is what its counters grew by since the last report
        double seconds = (now - lastReportAt) / 1000.0;
        if (lastReportAt == 0 || seconds >= 1) {
            for (int i = 0; i < ifNames.length; i++) {
                reportedRx[i] = lastReportAt == 0 ? Math.round(rxRate[i]) : Math.round((rxBytes[i] - lastRx[i]) / 1024 / seconds);
                reportedTx[i] = lastReportAt == 0 ? Math.round(txRate[i]) : Math.round((txBytes[i] - lastTx[i]) / 1024 / seconds);
                lastRx[i] = rxBytes[i];
                lastTx[i] = txBytes[i];
            }
            lastReportAt = now;
        }
        List<Object> net = new ArrayList<>(), wifi = new ArrayList<>();
        for (int i = 0; i < ifNames.length; i++) {
            Map<String, Object> m = obj("name", ifNames[i], "enable", String.valueOf(ifEnabled[i]),
                    "rx", String.valueOf(reportedRx[i]), "tx", String.valueOf(reportedTx[i]),
                    "rx_bytes", String.valueOf((long) rxBytes[i]), "tx_bytes", String.valueOf((long) txBytes[i]));
            (ifNames[i].startsWith("wlan") ? wifi : net).add(m);
        }
        return json(obj("success", true, "cpus", cpus, "memtotal", String.valueOf(memTotal),
                "memused", String.valueOf(memUsed), "net", net, "wifi", wifi));
    }

    private static final String[] PROCESS_OF = {REMOTE, "rsync", FTP, "lftp", INTERNAL, "rsync", EXTERNAL, "rsync", CLOUD, "s3client"};

    private String processes(Map<String, String> p) {
        long now = System.currentTimeMillis();
        update(now);
        if (!"list".equals(p.get("act"))) return fail(E_PARAM, "Unknown act " + p.get("act"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object[] d : daemons) {
            // Each daemon's CPU and memory are drawn at random around the fixed table in daemons,
            // not read from the running processes a real NAS would list.
            double cpu = Math.max(0, (Double) d[2] + random.nextGaussian() * (Double) d[2] / 3);
            long mem = (Long) d[3] + random.nextInt(200);
            rows.add(obj("pid", String.valueOf(d[0]), "name", d[1], "cpu", String.format(Locale.ROOT, "%.1f", cpu),
                    "memory", String.valueOf(mem), "state", cpu > 1.5 ? 2 : 1));
        }
        for (Job j : jobs) {
            if (!running(j)) continue;
            String name = j.kind;
            for (int i = 0; i < PROCESS_OF.length; i += 2) if (PROCESS_OF[i].equals(j.kind)) name = PROCESS_OF[i + 1];
            double cpu = 9 + random.nextDouble() * 12;
            rows.add(obj("pid", String.valueOf(j.run.pid), "name", name, "cpu", String.format(Locale.ROOT, "%.1f", cpu),
                    "memory", String.valueOf(40_000 + random.nextInt(20_000)), "state", 2));
        }
        final String sort = p.getOrDefault("sort", "cpu");
        final boolean ascend = "1".equals(p.get("ascend"));
        rows.sort(new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                int c;
                if (sort.equals("name")) c = String.valueOf(a.get("name")).compareTo(String.valueOf(b.get("name")));
                else {
                    String key = sort.equals("memory") || sort.equals("pid") ? sort : "cpu";
                    c = Double.compare(Double.parseDouble(String.valueOf(a.get(key))), Double.parseDouble(String.valueOf(b.get(key))));
                }
                return ascend ? c : -c;
            }
        });
        return json(obj("success", true, "datas", new ArrayList<Object>(rows)));
    }

    private String disk(Map<String, String> p) {
        update(System.currentTimeMillis());
        if (!"list".equals(p.get("act"))) return fail(E_PARAM, "Unknown act " + p.get("act"));
        Volume v = null;
        for (Volume each : volumes) if (each.vid.equals(p.get("vid"))) v = each;
        if (v == null) return fail(E_PARAM, "No volume " + p.get("vid"));
        scans.merge(v.vid, 1, Integer::sum);
        List<Object> datas = new ArrayList<>();
        for (Map.Entry<String, Long> e : v.parts.entrySet()) {
            datas.add(obj("name", e.getKey(), "used", String.valueOf(e.getValue())));
        }
        return json(obj("success", true, "finish", true, "total", String.valueOf(v.totalKb),
                "used", String.valueOf(v.usedKb()), "datas", datas));
    }

    private String volume(Map<String, String> p) {
        update(System.currentTimeMillis());
        if (!"list".equals(p.get("act"))) return fail(E_PARAM, "Unknown act " + p.get("act"));
        List<Object> list = new ArrayList<>();
        for (Volume v : volumes) {
            // Every volume is reported as healthy whatever it holds, and volume.cgi always reports
            // a four-bay box, whereas a real NAS reports each volume's actual state and its own
            // bay count.
            list.add(obj("vid", v.vid, "level", v.level, "status", "healthy", "total", String.valueOf(v.totalKb),
                    "used", String.valueOf(v.usedKb())));
        }
        return json(obj("success", true, "bay", 4, "volumes", list));
    }

    // ---------------------------------------------------------------- replies

    private static String fmt(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date(time));
    }

    private static String two(int n) {
        return (n < 10 ? "0" : "") + n;
    }

    private static Map<String, Object> time(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        return obj("year", String.valueOf(c.get(Calendar.YEAR)), "month", two(c.get(Calendar.MONTH) + 1),
                "day", two(c.get(Calendar.DAY_OF_MONTH)), "hour", two(c.get(Calendar.HOUR_OF_DAY)),
                "minute", two(c.get(Calendar.MINUTE)));
    }

    private static String size(long bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double v = bytes;
        int u = 0;
        while (v >= 1024 && u < units.length - 1) {
            v /= 1024;
            u++;
        }
        return String.format(Locale.ROOT, "%.1f %s", v, units[u]);
    }

    private static String ok() {
        return json(obj("success", true));
    }

    private static List<Object> list(Object... items) {
        List<Object> l = new ArrayList<>();
        Collections.addAll(l, items);
        return l;
    }
}
