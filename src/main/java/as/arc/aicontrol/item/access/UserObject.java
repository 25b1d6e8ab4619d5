/*
 * Holds one user's account fields and lists of group, share-folder, quota, privilege and
 * group-access items, and turns several of those lists into request strings. Each ...Info method
 * walks its list in order and appends a piece ending in a comma. It then strips the final comma,
 * so a list that contributes nothing gives the empty string. The lists are stored and returned by
 * reference, so edits made through a getter change what later Info calls produce. The Context
 * given to the constructor is used only when building the quota display text.
 */
package as.arc.aicontrol.item.access;

import android.content.Context;
import android.util.Log;

import as.arc.nasmaster.R;

import helpers.Helper_CGI;

import java.util.ArrayList;

public class UserObject {
    private static final String TAG = UserObject.class.getSimpleName();

    private Context context;

    private String uid = "";
    private String name = "";
    private String desc = "";
    private String pass = "";
    private String email = "";
    /**
     * Lists start empty rather than null, so every Info method can run before any list setter is
     * called.
     */
    private ArrayList<GroupCheckItem> groupCheckItemList = new ArrayList<>();
    private ArrayList<ShareRightItem> shareFolderList = new ArrayList<>();
    private ArrayList<QuotaItem> quotaItemList = new ArrayList<>();
    private ArrayList<PrivilegeCheckItem> privilegeCheckItemList = new ArrayList<>();
    private ArrayList<GroupAccessItem> groupAccList=new ArrayList<>();

    /**
     * configAdmin starts true and isAdminGroup starts false; the three gid strings stay null until
     * set.
     */
    private boolean configAdmin = true;
    private boolean isAdminGroup =false;
    private String defaultGid;
    private String userEditGids;
    private String primaryGid;

    public UserObject(Context context){
        this.context = context;
    }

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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isConfigAdmin() {
        return configAdmin;
    }

    public void setConfigAdmin(boolean configAdmin) {
        this.configAdmin = configAdmin;
    }

    public ArrayList<GroupCheckItem> getGroupCheckItemList() {
        return groupCheckItemList;
    }

    public void setGroupCheckItemList(ArrayList<GroupCheckItem> groupCheckItemList) {
        this.groupCheckItemList = groupCheckItemList;
    }

    /**
     * Joins the gids of selected items only, in list order: selected gids 3 and 7 give "3,7", and
     * with none selected the result is "".
     */
    public String getGroupCheckItemInfo(){
        String info = "";
        for(int i=0; i<groupCheckItemList.size(); i++){
            GroupCheckItem item = groupCheckItemList.get(i);
            if(item.isSelected()){
                info += (item.getGid()+",");
            }
        }
        // Removes the trailing comma left by the loop; it is skipped when nothing was appended.
        if (info.length() != 0) {
            info = info.substring(0, info.length() - 1);
        }
        return info;
    }

    public ArrayList<ShareRightItem> getShareFolderList() {
        return shareFolderList;
    }

    public void setShareFolderList(ArrayList<ShareRightItem> shareFolderList) {
        this.shareFolderList = shareFolderList;
    }

    /**
     * Emits every folder, selected or not, as name:code, where DEFAULT is 0, READ_ONLY 1,
     * READ_WRITE 2 and DENY_ACCESS 3. For example, a read-write "docs" and a default "pub" give
     * "docs:2,pub:0".
     */
    public String getShareFolderListInfo(){
        String info = "";
        for(int i=0; i<shareFolderList.size(); i++){
            ShareRightItem item = shareFolderList.get(i);
            int result;
            switch (item.getRight()) {
                case DEFAULT:
                    result = 0;
                    break;
                case READ_ONLY:
                    result = 1;
                    break;
                case READ_WRITE:
                    result = 2;
                    break;
                case DENY_ACCESS:
                    result = 3;
                    break;
                // Any other right gets the same code as DEFAULT.
                default:
                    result = 0;
            }
            info += (item.getName() + ":" + result) + ",";
        }
        if (info.length() != 0) {
            info = info.substring(0, info.length() - 1);
        }
        return info;
    }

    public ArrayList<QuotaItem> getQuotaItemList() {
        return quotaItemList;
    }

    public String getQuotaItemListInfo(){
        String info = "";
        for (int i=0; i<quotaItemList.size(); i++) {
            QuotaItem item = quotaItemList.get(i);
            // Items whose quota is the empty string are left out of the result entirely.
            if(!item.getQuota().equals("")){
                // With quota units enabled, each entry is vid:value, with the value scaled by 1024
                // per unit step down to the unit-0 scale. Quota "2" with unit 1 on vid "1" gives
                // "1:2048". A non-numeric quota makes Long.parseLong throw NumberFormatException,
                // and a unit outside 0 to 2 leaves the value unscaled.
                if (Helper_CGI.isQuotaUnitEnabled()) {
                    long mQuota = Long.parseLong(item.getQuota());
                    switch (item.getUnit()) {
                        case 0:
                            break;
                        case 1:
                            mQuota *= 1024;
                            break;
                        case 2:
                            mQuota *= 1024 * 1024;
                            break;
                    }
                    info += (item.getVid() + ":" + mQuota) + ",";
                }else{
                    info += (item.getQuota() + ",");
                }
            }
        }
        if (info.length() != 0) {
            info = info.substring(0, info.length() - 1);
        }
        return info;
    }

    /**
     * Builds comma-separated display text for each non-empty quota: the value, a unit label, then
     * the VOLUME resource string and the vid in parentheses. Quota "5" with unit 1 on vid "2"
     * reads 5GB(<VOLUME text>2). An empty list skips the loop and returns "".
     */
    public String getQuotaItemListInfoByShow(){
        String info = "";
        Log.i(TAG,"getQuotaItemListInfoByShow: "+quotaItemList.size());
        if(quotaItemList.size()!=0) {
            for (int i = 0; i < quotaItemList.size(); i++) {
                QuotaItem item = quotaItemList.get(i);
                Log.i(TAG,"item.getQuota(): "+item.getQuota());
                if (!item.getQuota().equals("")) {
                    if (Helper_CGI.isQuotaUnitEnabled()) {
                        info += (item.getQuota() + parseUnitFormat(item) + "(" + context.getResources().getString(R.string.VOLUME) + item.getVid() + ")" + ",");
                    } else {
                        // Without unit support the label is always GB, whatever unit the item
                        // holds.
                        info += (item.getQuota() + "GB(" + context.getResources().getString(R.string.VOLUME) + item.getVid() + ")" + ",");
                    }
                }
            }
            Log.i(TAG, "info: " + info);
            if (info.length() != 0) {
                info = info.substring(0, info.length() - 1);
            }
        }
        Log.i(TAG, "info: " + info);
        return info;
    }

    /**
     * Maps unit 0, 1 and 2 to MB, GB and TB; any other unit keeps the GB default.
     */
    private String parseUnitFormat(QuotaItem mItem) {
        String s = "GB";
        switch (mItem.getUnit()) {
            case 0:
                s = "MB";
                break;
            case 1:
                s = "GB";
                break;
            case 2:
                s = "TB";
                break;
        }
        return s;
    }

    /**
     * Logs each incoming quota, then keeps the given list itself, not a copy.
     */
    public void setQuotaItemList(ArrayList<QuotaItem> quotaItemList) {
        for(int i=0; i<quotaItemList.size(); i++){
            QuotaItem item = quotaItemList.get(i);
            Log.i(TAG,"item.getQuota(): "+item.getQuota());
        }
        this.quotaItemList = quotaItemList;
    }

    public ArrayList<PrivilegeCheckItem> getPrivilegeCheckItemList() {
        return privilegeCheckItemList;
    }

    public void setPrivilegeCheckItemList(ArrayList<PrivilegeCheckItem> privilegeCheckItemList) {
        this.privilegeCheckItemList = privilegeCheckItemList;
    }

    /**
     * Builds a JSON-style object from selected apps only, such as {"media":true,"backup":true}, so
     * every value is true. With nothing selected it returns "" rather than "{}".
     */
    public String getPrivilegeCheckItemInfo(){
        String info = "";
        String result = "";
        for(int i=0; i<privilegeCheckItemList.size(); i++){
            PrivilegeCheckItem item = privilegeCheckItemList.get(i);
            if(item.isSelected()){
                info += "\""+item.getApp()+"\":"+item.isSelected()+",";
            }
        }
        if(info.length()!=0)
        {
            info = info.substring(0, info.length() - 1);
            result = "{" + info + "}";
        }
        return result;
    }

    public boolean isAdminGroup() {
        return isAdminGroup;
    }

    public void setAdminGroup(boolean adminGroup) {
        isAdminGroup = adminGroup;
    }

    public String getDefaultGid() {
        return defaultGid;
    }

    public void setDefaultGid(String defaultGid) {
        this.defaultGid = defaultGid;
    }

    public String getUserEditGids() {
        return userEditGids;
    }

    public void setUserEditGids(String userEditGids) {
        this.userEditGids = userEditGids;
    }

    public String getPrimaryGid() {
        return primaryGid;
    }

    public void setPrimaryGid(String primaryGid) {
        this.primaryGid = primaryGid;
    }

    public ArrayList<GroupAccessItem> getGroupAccList() {
        return groupAccList;
    }

    public void setGroupAccList(ArrayList<GroupAccessItem> groupAccList) {
        this.groupAccList = groupAccList;
    }
}
