package as.arc.aicontrol.item.chart;

/**
 * One slice of a volume's pie chart: a kind of content (or "Free"), the space it uses as sent,
 * and its share of the volume in percent.
 */
public class DiskData {
    private String name;
    private String used;
    private double percent;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUsed(String used) {
        this.used = used;
    }

    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }
}
