/*
 * Carries one app's install details: error and existence status, type, name, port, package,
 * license and memory data, plus lists of share folders, ports, dependencies, references and memory
 * limits. Fields are package-private, and strings and lists stay null until their setters run. The
 * check flag depends on the type, so setType must be called before setCheck.
 */
package as.arc.aicontrol.item.app;

import java.util.ArrayList;

public class ItemAppInstallInfo {
    String errorCode;
    String exist;
    boolean isName;
    String mLimit;
    String mLicense;
    String mType;
    String name;
    String port;
    String mPackage;
    boolean isError;

    public boolean isError() {
        return isError;
    }

    public void setError(boolean error) {
        isError = error;
    }

    public String getPackage() {
        return mPackage;
    }

    public void setPackage(String aPackage) {
        mPackage = aPackage;
    }

    /**
     * Only setCheck writes this flag, and it can end up true only when the type is forward.
     */
    boolean isCheck;
    String mMemoryAdvice;
    boolean isBeta;
    String mLicenseName;
    /**
     * These lists are null until set, and each getter returns the stored list itself, so callers
     * must handle null.
     */
    ArrayList<ItemShareFolder> mListShareFolder;
    ArrayList<ItemPorts> mListPorts;
    ArrayList<ItemDepends> mListDepends;
    ArrayList<ItemReference> mListReference;
    ArrayList<ItemMemoryLimit> mListMemoryLimit;

    public boolean isCheck() {
        return isCheck;
    }

    /**
     * Keeps the requested value only when the type equals "forward", ignoring case; for any other
     * type the flag is forced to false. A null type throws NullPointerException here.
     */
    public void setCheck(boolean check) {
        if (getType().equalsIgnoreCase("forward")) {
            isCheck = check;
        } else {
            isCheck = false;
        }
    }

    public String getMemoryAdvice() {
        return mMemoryAdvice;
    }

    public void setMemoryAdvice(String memoryAdvice) {
        mMemoryAdvice = memoryAdvice;
    }

    public boolean isBeta() {
        return isBeta;
    }

    public void setBeta(boolean beta) {
        isBeta = beta;
    }

    public String getLicenseName() {
        return mLicenseName;
    }

    public void setLicenseName(String licenseName) {
        mLicenseName = licenseName;
    }

    public ArrayList<ItemShareFolder> getListShareFolder() {
        return mListShareFolder;
    }

    public void setListShareFolder(ArrayList<ItemShareFolder> listShareFolder) {
        mListShareFolder = listShareFolder;
    }

    public ArrayList<ItemPorts> getListPorts() {
        return mListPorts;
    }

    public void setListPorts(ArrayList<ItemPorts> listPorts) {
        mListPorts = listPorts;
    }

    public ArrayList<ItemDepends> getListDepends() {
        return mListDepends;
    }

    public void setListDepends(ArrayList<ItemDepends> listDepends) {
        mListDepends = listDepends;
    }

    public ArrayList<ItemReference> getListReference() {
        return mListReference;
    }

    public void setListReference(ArrayList<ItemReference> listReference) {
        mListReference = listReference;
    }

    public ArrayList<ItemMemoryLimit> getListMemoryLimit() {
        return mListMemoryLimit;
    }

    public void setListMemoryLimit(ArrayList<ItemMemoryLimit> listMemoryLimit) {
        mListMemoryLimit = listMemoryLimit;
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

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * isName and setName(boolean) read and write the boolean flag, while getName and
     * setName(String) use the name string. The two setName overloads differ only by argument type,
     * so the argument chosen decides which field changes.
     */
    public boolean isName() {
        return isName;
    }

    public void setName(boolean name) {
        isName = name;
    }

    public String getLimit() {
        return mLimit;
    }

    public void setLimit(String limit) {
        mLimit = limit;
    }

    public String getLicense() {
        return mLicense;
    }

    public void setLicense(String license) {
        mLicense = license;
    }
}
