package as.arc.aicontrol.item.online;

/**
 * One connection of onlineuser.cgi act=list: when it started (seconds), the account, the protocol
 * code, the process and connection ids, the resource it uses and the address it comes from.
 * isSameIp is 1 when it comes from this phone's own address.
 */
public class OnlineUser {
    String time;
    String user;
    String protocol;
    String pid;
    String sid;
    String access_resource;
    String from;
    int isSameIp;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getAccess_resource() {
        return access_resource;
    }

    public void setAccess_resource(String access_resource) {
        this.access_resource = access_resource;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getIsSameIp() {
        return isSameIp;
    }

    public void setIsSameIp(int isSameIp) {
        this.isSameIp = isSameIp;
    }
}
