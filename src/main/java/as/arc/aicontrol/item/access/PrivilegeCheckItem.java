package as.arc.aicontrol.item.access;

/**
 * One grant of an app privilege: name is the user (by app) or the app's display name (by user),
 * app is the app tag used as the key of the app-grant sent for a user. allow is the stored value,
 * selected the edited one. ldap stays null for local users.
 */
public class PrivilegeCheckItem {
    private String name;
    private String app;
    private boolean allow = false;
    private boolean selected = false;
    private Ldap ldap;

    public class Ldap {
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setAllow(boolean allow) {
        this.allow = allow;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Ldap getLdap() {
        return ldap;
    }

    public void setLdap(Ldap ldap) {
        this.ldap = ldap;
    }
}
