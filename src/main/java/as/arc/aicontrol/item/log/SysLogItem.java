package as.arc.aicontrol.item.log;

/**
 * One row of the system log. Type is the level: 2 warning, 4 error, 8 critical, else info.
 */
public class SysLogItem {
    private String uid;
    private int type;
    private String date;
    private String account;
    private String info;
    private String archived;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setArchived(String archived) {
        this.archived = archived;
    }
}
