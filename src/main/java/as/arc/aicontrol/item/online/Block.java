package as.arc.aicontrol.item.online;

/**
 * One blocked address of ipblock.cgi act=list. blocktime is the duration code ("0" forever, "1"
 * to "5" one day to one month) and remaintime the seconds left.
 */
public class Block {
    String ip;
    String blocktime;
    String remaintime;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getBlocktime() {
        return blocktime;
    }

    public void setBlocktime(String blocktime) {
        this.blocktime = blocktime;
    }

    public String getRemaintime() {
        return remaintime;
    }

    public void setRemaintime(String remaintime) {
        this.remaintime = remaintime;
    }
}
