/*
 * Describes one shared folder: text fields for its name, path, status, volume and similar flags, a
 * float size, and two access levels of type rightType. Rights arrive either as the enum or as int
 * codes 0 to 3, which map in order to DEFAULT, READ_ONLY, READ_WRITE and DENY_ACCESS. getStrRight
 * turns the folder right into a label from string resources. GroupObject writes the same 0 to 3
 * codes back out, so these switches and that one must stay in step.
 */
package as.arc.aicontrol.item.access;

import android.content.Context;

import as.arc.nasmaster.R;

public class ShareRightItem {

    private String name;
    private String description;
    private String path;
    private String status;
    private String hide;
    private String volume;
    private String encrypt;
    private String counting_size;
    private String edit_stat;
    private rightType right;
    private rightType groupRight;
    private float size;

    /**
     * Constant order matches codes 0 to 3, though the switches map codes explicitly rather than
     * through ordinal().
     */
    public enum rightType {
        DEFAULT, READ_ONLY, READ_WRITE, DENY_ACCESS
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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public float getSize() { return size; }

    /**
     * Takes a boxed Float that is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setSize(Float size) {
        this.size = size;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCounting_size() {
        return counting_size;
    }

    public void setCounting_size(String counting_size) {
        this.counting_size = counting_size;
    }

    public String getHide() {
        return hide;
    }

    public void setHide(String hide) {
        this.hide = hide;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(String encrypt) {
        this.encrypt = encrypt;
    }

    public String getEdit_stat() {
        return edit_stat;
    }

    public void setEdit_stat(String edit_stat) {
        this.edit_stat = edit_stat;
    }

    public rightType getRight() {
        return right;
    }

    public void setRight(rightType right) {
        this.right = right;
    }

    public void setRight(int right) {
        // Any int other than 0 to 3 leaves tmp at this starting DEFAULT, e.g. 7 or -1 store
        // DEFAULT with no error raised.
        rightType tmp = rightType.DEFAULT;
        switch(right) {
            case 0:
                tmp = rightType.DEFAULT;
                break;
            case 1:
                tmp = rightType.READ_ONLY;
                break;
            case 2:
                tmp = rightType.READ_WRITE;
                break;
            case 3:
                tmp = rightType.DENY_ACCESS;
                break;
        }
        this.right = tmp;
    }

    public String getStrRight(Context context) {
        String tmp;
        // right must be set first, because a null right makes this switch throw
        // NullPointerException; with the four current constants all covered, the default branch is
        // never reached.
        switch (right) {
            case DEFAULT:
                tmp = context.getResources().getString(R.string.DEFAULT_VALUE);
                break;
            case READ_ONLY:
                tmp = context.getResources().getString(R.string.READ_ONLY);
                break;
            case READ_WRITE:
                tmp = context.getResources().getString(R.string.READ_WRITE);
                break;
            case DENY_ACCESS:
                tmp = context.getResources().getString(R.string.DENY_ACCESS);
                break;
            default:
                tmp = context.getResources().getString(R.string.DEFAULT_VALUE);
                break;
        }

        return tmp;
    }

    public rightType getGroupRight() {
        return groupRight;
    }

    /**
     * Uses the same 0 to 3 mapping as setRight(int); groupRight has no enum setter and stays null
     * until this is called.
     */
    public void setGroupRight(int groupRight) {
        rightType tmp = rightType.DEFAULT;
        switch(groupRight) {
            case 0:
                tmp = rightType.DEFAULT;
                break;
            case 1:
                tmp = rightType.READ_ONLY;
                break;
            case 2:
                tmp = rightType.READ_WRITE;
                break;
            case 3:
                tmp = rightType.DENY_ACCESS;
                break;
        }
        this.groupRight = tmp;
    }
}
