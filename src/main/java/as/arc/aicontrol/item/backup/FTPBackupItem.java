/*
 * Holds one backup job as plain strings: an identifier, a job name, four time values for the last
 * and next backups, and a status. Each setter stores its argument as given and each getter returns
 * it unchanged, with no parsing, validation or defaults, so callers convert times and status
 * themselves.
 */
package as.arc.aicontrol.item.backup;

public class FTPBackupItem {

    private String pid;
    private String jobName;
    private String lastBackupTime;
    private String secLastBackupTime;
    private String nextBackupTime;
    private String secNextBackupTime;
    /**
     * Kept as raw text; unlike InternalBackupItem's status, setting it derives no color, hint or
     * icon.
     */
    private String status;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getLastBackupTime() {
        return lastBackupTime;
    }

    public void setLastBackupTime(String lastBackupTime) {
        this.lastBackupTime = lastBackupTime;
    }

    public String getSecLastBackupTime() {
        return secLastBackupTime;
    }

    public void setSecLastBackupTime(String secLastBackupTime) {
        this.secLastBackupTime = secLastBackupTime;
    }

    public String getNextBackupTime() {
        return nextBackupTime;
    }

    public void setNextBackupTime(String nextBackupTime) {
        this.nextBackupTime = nextBackupTime;
    }

    public String getSecNextBackupTime() {
        return secNextBackupTime;
    }

    public void setSecNextBackupTime(String secNextBackupTime) {
        this.secNextBackupTime = secNextBackupTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
