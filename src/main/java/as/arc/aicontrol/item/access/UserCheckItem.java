package as.arc.aicontrol.item.access;

/**
 * A user offered to a group, with whether the user is a member.
 */
public class UserCheckItem {
    private String uid;
    private String name;
    private String description;
    private boolean selected = false;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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
