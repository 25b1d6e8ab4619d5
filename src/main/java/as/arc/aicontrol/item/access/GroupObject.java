/*
 * Collects the data for one group: name, description, gid, a groupEditUids string, and two lists
 * of UserCheckItem and ShareRightItem objects that start empty. Two methods flatten the lists into
 * comma-separated text. getUserCheckItemInfo keeps only the selected users' names.
 * getShareFolderListInfo writes each folder as name:number, turning its rightType back into the 0
 * to 3 codes that ShareRightItem.setRight(int) reads.
 */
package as.arc.aicontrol.item.access;

import android.content.Context;

import java.util.ArrayList;

public class GroupObject {
    private String name;
    private String desc;
    private String gid;
    private String groupEditUids;
    private ArrayList<UserCheckItem> userCheckItemList = new ArrayList<>();
    private ArrayList<ShareRightItem> shareFolderList = new ArrayList<>();

    private Context context;

    public GroupObject(Context context) {
        this.context = context;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public ArrayList<UserCheckItem> getUserCheckItemList() {
        return userCheckItemList;
    }

    public void setUserCheckItemList(ArrayList<UserCheckItem> userCheckItemList) {
        this.userCheckItemList = userCheckItemList;
    }

    /**
     * Joins the names of selected items with commas, e.g. selected u1 and u3 out of u1, u2, u3
     * give "u1,u3"; an empty list or no selection gives "". A null list passed to the setter makes
     * size() throw NullPointerException.
     */
    public String getUserCheckItemInfo() {
        String result = "";

        for(int i = 0; i < userCheckItemList.size(); ++i) {
            UserCheckItem userCheckItem = userCheckItemList.get(i);
            if(userCheckItem.isSelected()) {
                result += userCheckItem.getName() + ",";
            }
        }

        if(result.length() != 0) {
            // Drops the single trailing comma that the loop leaves after the last name.
            result = result.substring(0, result.length() - 1);
        }

        return result;
    }

    public ArrayList<ShareRightItem> getShareFolderList() {
        return shareFolderList;
    }

    public void setShareFolderList(ArrayList<ShareRightItem> shareFolderList) {
        this.shareFolderList = shareFolderList;
    }

    public String getShareFolderListInfo() {
        String result = "";

        for(int i = 0; i < shareFolderList.size(); ++i) {
            ShareRightItem shareRightItem = shareFolderList.get(i);

            int privilege = 0;
            // Each right must be non-null, since switching on a null enum throws
            // NullPointerException; e.g. folder docs at READ_WRITE and pub at DENY_ACCESS give
            // "docs:2,pub:3".
            switch(shareRightItem.getRight()) {
                case DEFAULT:
                    privilege = 0;
                    break;
                case READ_ONLY:
                    privilege = 1;
                    break;
                case READ_WRITE:
                    privilege = 2;
                    break;
                case DENY_ACCESS:
                    privilege = 3;
                    break;
                default:
                    privilege = 0;
                    break;
            }

            result += shareRightItem.getName() + ":" + privilege + ",";
        }

        if(result.length() != 0) {
            result = result.substring(0, result.length() - 1);
        }

        return result;
    }

    public String getGroupEditUids() {
        return groupEditUids;
    }

    public void setGroupEditUids(String groupEditUids) {
        this.groupEditUids = groupEditUids;
    }
}
