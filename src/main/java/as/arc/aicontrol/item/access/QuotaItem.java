/*
 * Holds quota data for one volume as strings, plus an int unit and an int icon. setUsed is the
 * only setter that transforms its input: it parses the input as a number and stores the
 * reformatted text, not the raw string.
 */
package as.arc.aicontrol.item.access;

import as.arc.aicontrol.utils.Tools;

public class QuotaItem {
    private String volume;
    private String vid;
    private String level;
    private String ready;
    private String Quota;
    private String used;
    private int unit;

    private int icon;

    {
        // unit starts at 0, as icon does by Java's default for int fields.
        unit = 0;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getReady() {
        return ready;
    }

    public void setReady(String ready) {
        this.ready = ready;
    }

    public String getQuota() {
        return Quota;
    }

    public void setQuota(String quota) {
        Quota = quota;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getUsed() {
        return used;
    }

    public void setUsed(String used) {
        // Non-numeric text throws NumberFormatException, and null throws NullPointerException,
        // before used is changed.
        double value = Double.parseDouble(used);
        this.used = Tools.getCustomNumberFormat(2).format(value);
    }
}
