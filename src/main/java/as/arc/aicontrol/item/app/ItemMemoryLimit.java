package as.arc.aicontrol.item.app;

/**
 * A memory entry of an install: the required limit, or (advice) the recommended size, in KB.
 */
public class ItemMemoryLimit {
    String size;
    String errorCode;
    boolean isAdvice;

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isAdvice() {
        return isAdvice;
    }

    public void setAdvice(boolean advice) {
        isAdvice = advice;
    }
}
