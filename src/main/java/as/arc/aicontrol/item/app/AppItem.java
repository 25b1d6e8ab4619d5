package as.arc.aicontrol.item.app;

import java.io.Serializable;

/**
 * One App Central entry: an app of a list, or a category of list-category (id, icon and name
 * only). Passed between screens as the "mItem" extra.
 */
public class AppItem implements Serializable {
    private static final long serialVersionUID = 1L;

    String id;
    String pkg;
    String name;
    String icon;
    String version;
    int status;
    int progress;
    boolean enable;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
