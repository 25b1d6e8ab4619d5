package as.arc.aicontrol.item.app;

/**
 * A share folder an install needs, with the server's error code ("" if none) and its exist text.
 */
public class ItemShareFolder {
    String name;
    String errorCode;
    String exist;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
