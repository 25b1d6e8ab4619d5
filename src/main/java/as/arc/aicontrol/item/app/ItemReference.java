package as.arc.aicontrol.item.app;

/**
 * An app that refers to the one being installed.
 */
public class ItemReference {
    String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
