/*
 * Drives the info page opened from the server list's menu: it checks the page's rows, the about
 * dialog behind the first row, and that the terms and privacy rows load their URLs in the web view
 * screen.
 */
package com.velveza.ui.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import as.arc.start.AppTest;

import org.junit.Test;

/** The info page from the server list's menu: version, about dialog, privacy policy and terms. */
public class InfoListTest extends AppTest {

    @Test
    public void infoShowsTheVersionTheAboutDialogAndThePolicyPages() {
        ui.launch().menu("menu_info");
        String texts = ui.texts();
        assertTrue(texts, texts.contains("Current version") && texts.contains("1.0.0")
                && texts.contains("Privacy policy") && texts.contains("Terms of use"));

        ui.tapIn("info_list", 0, "layout_content");
        assertTrue(ui.texts(), ui.texts().contains("textVersion: 1.0.0  (00100)")
                && ui.texts().contains("copy_right: © 2018 "));
        // After the dialog is closed with ok, row 4 opens the terms page, and after back, row 3
        // opens the privacy page. Both use the InfoWebpage screen.
        ui.button("ok").tapIn("info_list", 4, "layout_content");
        assertEquals("InfoWebpage", ui.screen());
        assertEquals(InfoWebpage.TERMS_URL, shadowOf((WebView) ui.view("webview")).getLastLoadedUrl());
        ui.back().tapIn("info_list", 3, "layout_content");
        assertEquals(InfoWebpage.PRIVACY_URL, shadowOf((WebView) ui.view("webview")).getLastLoadedUrl());
    }
}
