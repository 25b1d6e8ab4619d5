package as.arc.aicontrol.item.monitor;

/**
 * One running process as process.cgi lists it. Process is the CPU share in percent and memory the
 * size in KB, both kept as the strings sent. State 2 is running; anything else is sleeping.
 */
public class ProcessItem {

    private String pid;
    private String name;
    private String process;
    private String memory;
    private int state;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process;
    }

    public String getMemory() {
        return memory;
    }

    public void setMemory(String memory) {
        this.memory = memory;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
