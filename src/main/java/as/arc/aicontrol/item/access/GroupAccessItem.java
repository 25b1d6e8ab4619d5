/*
 * Groups a name and gid with a list of FolderGroupItem entries, each a name and access value; all
 * three fields start null, and the setters store the given references without copying.
 */
package as.arc.aicontrol.item.access;

import java.util.ArrayList;

public class GroupAccessItem {

    private String name;
    private String gid;
    private ArrayList<FolderGroupItem> itemList;

    public String getGid() {
        return gid;
    }

    public ArrayList<FolderGroupItem> getItemList() {
        return itemList;
    }

    public String getName() {
        return name;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setItemList(ArrayList<FolderGroupItem> itemList) {
        this.itemList = itemList;
    }

    public void setName(String name) {
        this.name = name;
    }

}
