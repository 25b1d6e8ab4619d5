package as.arc.aicontrol.item.app;

/**
 * One app that an install depends on, with the error code the server gave for it ("" if none).
 */
public class ItemDepends {
    String name;
    String errorCode;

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
}
