package as.arc.aicontrol.item.monitor;

import as.arc.aicontrol.item.chart.DiskData;

import java.util.ArrayList;

/**
 * One row of the disk usage list: a volume with its sizes, already formatted for display, and
 * the parts its pie chart shows. A row named "header" is the list's header row.
 */
public class Item_Volume {

    private String name;
    private String total;
    private String used;
    private String free;
    private ArrayList<DiskData> partValues;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getUsed() {
        return used;
    }

    public void setUsed(String used) {
        this.used = used;
    }

    public String getFree() {
        return free;
    }

    public void setFree(String free) {
        this.free = free;
    }

    public ArrayList<DiskData> getPartValues() {
        return partValues;
    }

    public void setPartValues(ArrayList<DiskData> partValues) {
        this.partValues = partValues;
    }
}
