package as.arc.aicontrol.item.access;

/**
 * One row of the group list (group.cgi act=list). check marks the row in delete mode.
 */
public class GroupItem {
    private String gid;
    private String name;
    private String description;
    private boolean check = false;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
