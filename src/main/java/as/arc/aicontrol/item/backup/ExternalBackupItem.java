package as.arc.aicontrol.item.backup;

/**
 * One external-disk backup job: the FTP job's fields plus the percent the list gives while a job
 * runs. Percent stays null when the list leaves it out.
 */
public class ExternalBackupItem extends FTPBackupItem {

    private String percent;

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }
}
