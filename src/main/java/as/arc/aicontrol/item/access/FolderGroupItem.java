/*
 * Pairs a name with an int access value; access starts at 0 and name starts null.
 */
package as.arc.aicontrol.item.access;

public class FolderGroupItem {
    private int access;
    private String name;

    public int getAccess() {
        return access;
    }

    public String getName() {
        return name;
    }

    public void setAccess(int access) {
        this.access = access;
    }

    public void setName(String name) {
        this.name = name;
    }
}
