/*
 * Holds one port entry: the port string, an error code, an existence value and two forwarding
 * flags. Both flags start false and the strings stay null until set, and the class does no
 * checking between any of them.
 */
package as.arc.aicontrol.item.app;

public class ItemPorts {
    String errorCode;
    String exist;
    String port;
    boolean isForwardValid = false;
    boolean isForwardEnable = false;

    public boolean isForwardValid() {
        return isForwardValid;
    }

    public void setForwardValid(boolean forwardValid) {
        isForwardValid = forwardValid;
    }

    public boolean isForwardEnable() {
        return isForwardEnable;
    }

    public void setForwardEnable(boolean forwardEnable) {
        isForwardEnable = forwardEnable;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getExist() {
        return exist;
    }

    public void setExist(String exist) {
        this.exist = exist;
    }
}
