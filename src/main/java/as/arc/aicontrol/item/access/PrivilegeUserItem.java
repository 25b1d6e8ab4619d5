/*
 * Holds a user name, an appGrant string and an ldapID string as plain fields with getters and
 * setters.
 */
package as.arc.aicontrol.item.access;

public class PrivilegeUserItem {
    private String user;
    private String appGrant;
    private String ldapID;

    {
        // ldapID starts as the empty string rather than null, unlike user and appGrant.
        ldapID = "";
    }

    public PrivilegeUserItem(){

    }

    public String getLdapID() {
        return ldapID;
    }

    public void setLdapID(String ldapID) {
        this.ldapID = ldapID;
    }


    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getAppGrant() {
        return appGrant;
    }

    public void setAppGrant(String appGrant) {
        this.appGrant = appGrant;
    }
}
