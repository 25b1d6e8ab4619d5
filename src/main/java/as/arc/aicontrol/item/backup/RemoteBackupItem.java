package as.arc.aicontrol.item.backup;

/**
 * Plain holder for one remote (rsync) backup task, kept as the strings the task list sends.
 * Percent stays null when the list leaves it out.
 */
public class RemoteBackupItem {

    private String taskName;
    private String lastActDate;
    private String lastActDateSecs;
    private String nextActDate;
    private String nextActDateSecs;
    private String status;
    private String pid;
    private String percent;

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getLastActDate() {
        return lastActDate;
    }

    public void setLastActDate(String lastActDate) {
        this.lastActDate = lastActDate;
    }

    public void setLastActDateSecs(String lastActDateSecs) {
        this.lastActDateSecs = lastActDateSecs;
    }

    public String getNextActDate() {
        return nextActDate;
    }

    public void setNextActDate(String nextActDate) {
        this.nextActDate = nextActDate;
    }

    public void setNextActDateSecs(String nextActDateSecs) {
        this.nextActDateSecs = nextActDateSecs;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }
}
