package as.arc.aicontrol.item.access;

/**
 * One app of the privilege list (privilege.cgi act=get-all-apps). status is "true" when the app is
 * enabled; userGrant holds the allowed users joined by commas.
 */
public class PrivilegeAppItem {
    private String tag;
    private String name;
    private String status;
    private String userGrant;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserGrant() {
        return userGrant;
    }

    public void setUserGrant(String userGrant) {
        this.userGrant = userGrant;
    }
}
