package as.arc.aicontrol.item.access;

/**
 * A group offered to a user, with whether the user belongs to it.
 */
public class GroupCheckItem {
    private String gid;
    private String name;
    private String description;
    private boolean selected = false;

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

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
