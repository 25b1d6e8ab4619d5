package as.arc.start;

import com.google.android.gcm.GCMRegistrar;
import com.velveza.autoscan.AutoScan;
import com.velveza.library.gcm.CommonUtilities;
import com.velveza.library.login.LoginTool;
import com.velveza.library.login.wol.WakeOnLan;
import com.velveza.ui.login.SupportActivity;

/**
 * Points the app's settings for outside services (push server, GCM, Cloud ID look-up, geo-IP look-up, mDNS,
 * Wake-on-LAN target) at the stand-ins on this machine, for runs and tests.
 */
public class Here {

    public static void pointAt(int port) {
        String base = "http://127.0.0.1:" + port;
        CommonUtilities.REG_URL = base + "/api/register.php";
        CommonUtilities.REMOVE_URL = base + "/api/remove.php";
        CommonUtilities.CLEAR_URL = base + "/api/removeAppDevice.php";
        GCMRegistrar.SERVICE_URL = base + "/gcm/register";
        LoginTool.CLOUD_LOOKUP_URL = base + "/cloudid/lookup";
        AutoScan.MDNS_ADDRESS = "127.0.0.1";
        WakeOnLan.BROADCAST_ADDRESS = "127.0.0.1";
        SupportActivity.GEO_IP_URL = base + "/geoip/json";
    }
}
