/*
 * Pairs a CPU label with a usage value as a double; setters store values unchanged and nothing
 * checks the range.
 */
package as.arc.aicontrol.item.chart;

public class cpuData {
    private String cpu;
    private double usage;

    public String getCpu() {
        return cpu;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public double getUsage() {
        return usage;
    }

    public void setUsage(double usage) {
        this.usage = usage;
    }
}
