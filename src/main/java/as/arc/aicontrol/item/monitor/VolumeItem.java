/*
 * Holds one volume's display data: vid, level and ready as strings, plus an int icon value.
 * Setters store values unchanged; no field is parsed, validated or derived from another.
 */
package as.arc.aicontrol.item.monitor;

public class VolumeItem {

    private String vid;
    /**
     * Nothing here derives the icon from level or ready; callers set it themselves.
     */
    private int icon;
    private String level;
    private String ready;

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
}
