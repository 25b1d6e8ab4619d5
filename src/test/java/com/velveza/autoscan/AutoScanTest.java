package com.velveza.autoscan;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import as.arc.start.AppTest;

import org.junit.Test;

import standin.nas.NasServer;

/** Find on LAN: the stand-in NAS announces itself over mDNS on 127.0.0.1 (AutoScan.MDNS_ADDRESS). */
public class AutoScanTest extends AppTest {

    /** Restarts the stand-in NAS with its mDNS announcement, then searches from the server list. */
    int findOnLan(boolean initialized) throws Exception {
        nas.stop();
        // Set only while this server is built and cleared in finally, so the switch reaches this
        // instance alone, even when the constructor throws.
        System.setProperty("nas.mdns", "true");
        try {
            nas = new NasServer(nas.port);
        } finally {
            System.clearProperty("nas.mdns");
        }
        nas.initialized = initialized;
        nas.start();
        Thread.sleep(1500); // the announcement's TXT follows the initialized flag within a second
        ui.launch().menu("menu_add").tap("btn_auto");
        ListView list = ui.view("list_nas");
        // Scans the list, then runs the UI for 500 ms, for up to 60 rounds (30 s) before failing.
        for (int waited = 0; waited < 30000; waited += 500) {
            for (int row = 0; row < list.getCount(); row++) {
                if (((AutoScan.Nas) list.getItemAtPosition(row)).port.equals(String.valueOf(nas.port))) return row;
            }
            ui.run(500);
        }
        throw new AssertionError("the NAS was not found");
    }

    @Test
    public void aNasFoundOnTheLanOpensTheSignInFormWithItsAddress() throws Exception {
        ui.item("list_nas", findOnLan(true));
        assertEquals("ServerInfo", ui.screen());
        assertEquals("127.0.0.1", ((TextView) ui.view("etHost")).getText().toString());
        assertEquals(String.valueOf(nas.port), ((TextView) ui.view("etPort")).getText().toString());
        ui.type("etAccount", "admin").type("etPassword", "admin").tap("btn_sign_in");
        assertEquals("MainActivity", ui.screen());
    }

    @Test
    public void aNasNotSetUpOpensTheSetupWizard() throws Exception {
        ui.item("list_nas", findOnLan(false));
        assertEquals("InitialStart", ui.screen());
    }
}
