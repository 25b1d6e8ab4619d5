/*
 * Fills InitialConfig's static fields, then calls CGI_Controler's buildInitialMap by reflection
 * and checks the keys it returns. There are three network choices: one-click with both ports
 * unchanged, both ports bonded with a new address, and port 2 alone by DHCP. Keys end in the
 * port's number, so the checks read ip1, gateway2 and the like.
 */
package helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import as.arc.aicontrol.initial.InitialConfig;
import as.arc.aicontrol.initial.Item_Lan;
import as.arc.start.AppTest;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;

/** The custom-setup request CGI_Controler builds from the network the wizard chose. */
public class InitialMapTest extends AppTest {

    @SuppressWarnings("unchecked")
    private Map<String, String> setupMap() throws Exception {
        // setAccessible lets the test call the method whatever its access; the cast assumes it
        // returns a map of strings.
        Method build = CGI_Controler.class.getDeclaredMethod("buildInitialMap");
        build.setAccessible(true);
        return (Map<String, String>) build.invoke(new CGI_Controler(ui.app()));
    }

    private static Item_Lan lan(String name, String ip) {
        Item_Lan lan = new Item_Lan();
        lan.name = name;
        lan.ip = ip;
        lan.mask = "255.255.255.0";
        lan.gateway = ip.replaceAll("\\d+$", "1");
        return lan;
    }

    @Test
    public void setupMapNumbersTheFieldsByTheChosenPort() throws Exception {
        // InitialConfig is shared static state, so each case sets the fields it changes, and
        // anything it does not reset carries over from the case before.
        InitialConfig.lan_list = new ArrayList<Item_Lan>();
        InitialConfig.lan_list.add(lan("Lan1", "192.168.1.20"));
        InitialConfig.lan_list.add(lan("Lan2", "192.168.2.20"));
        InitialConfig.ip = "192.168.1.20";

        // one-click: the ports keep their addresses
        InitialConfig.network_interface = null;
        InitialConfig.islaggon = "no";
        InitialConfig.param_ip = null;
        Map<String, String> map = setupMap();
        assertEquals("192.168.1.20", map.get("ip1"));
        assertEquals("192.168.2.1", map.get("gateway2"));
        assertEquals("no", map.get("islaggon2"));

        // both ports bonded, with a new address
        InitialConfig.network_interface = "Lan1,Lan2";
        InitialConfig.islaggon = "yes";
        InitialConfig.laggtype = "4";
        InitialConfig.param_ip = "192.168.1.30";
        InitialConfig.mask = "255.255.255.0";
        InitialConfig.gateway = "192.168.1.254";
        InitialConfig.isbonddhcp = "no";
        map = setupMap();
        // When bonded, the values sit under port 1 as slaves, lagg type and bond addresses, and
        // the plain ip1 key is absent.
        assertEquals("Lan1,Lan2", map.get("slaves1"));
        assertEquals("4", map.get("laggtype1"));
        assertEquals("192.168.1.30", map.get("bondip1"));
        assertEquals("192.168.1.254", map.get("bondgateway1"));
        assertNull(map.get("ip1"));

        // port 2 alone by DHCP
        InitialConfig.network_interface = "Lan2";
        InitialConfig.islaggon = "no";
        // param_ip is set equal to the current ip, with DHCP on, for Lan2 only; port 2 gets no
        // bond keys.
        InitialConfig.param_ip = InitialConfig.ip;
        InitialConfig.isbonddhcp = "yes";
        map = setupMap();
        assertEquals("no", map.get("islaggon2"));
        assertEquals("yes", map.get("isdhcp2"));
        assertNull(map.get("slaves2"));
    }
}
