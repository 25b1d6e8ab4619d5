package as.arc.aicontrol.item.app;

/**
 * One package removed with an app. preservable holds the server's preserve-setting text ("none",
 * "preserved" or "unpreserved"); preserveSetting is the user's choice to keep its settings.
 */
public class ItemRemove {
    String id;
    String name;
    String preservable;
    boolean preserveSetting;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPreservable() {
        return preservable;
    }

    public void setPreservable(String preservable) {
        this.preservable = preservable;
    }

    public boolean isPreserveSetting() {
        return preserveSetting;
    }

    public void setPreserveSetting(boolean preserveSetting) {
        this.preserveSetting = preserveSetting;
    }
}
