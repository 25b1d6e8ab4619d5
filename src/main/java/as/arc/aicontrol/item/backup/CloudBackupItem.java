package as.arc.aicontrol.item.backup;

/**
 * One cloud (S3) backup job: the FTP job's fields plus the percent the list gives while a job
 * runs. Percent stays null when the list leaves it out.
 */
public class CloudBackupItem extends FTPBackupItem {

    private String percent;

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }
}
