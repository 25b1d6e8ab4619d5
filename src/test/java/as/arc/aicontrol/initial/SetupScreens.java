package as.arc.aicontrol.initial;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import as.arc.start.AppTest;

import org.robolectric.shadows.ShadowWebView;

import standin.nas.SetupCgi;

/** What the setup and registration tests share: the way into the wizard, its end, and the page's encrypt(). */
public abstract class SetupScreens extends AppTest {

    protected SetupCgi state() {
        return SetupCgi.of(nas);
    }

    /**
     * Adds the stand-in NAS, not set up yet, by host: the sign-in fails and InitialStart opens;
     * Start Setup reads the SID, the disks and the device, and the firmware offer is declined.
     */
    protected void openWaySelector() {
        nas.initialized = false;
        state().stepMs = 150;
        signIn();
        ui.tap("goInitial").button("ok").button("cancel");
    }

    /** Lets Initializing run until the setup is over and InitialComplete shows. */
    protected void waitForSetup() {
        for (int i = 0; i < 60 && !ui.screen().equals("InitialComplete"); i++) {
            ui.run(1000);
        }
    }

    /**
     * Does what the page js/index.html does (this host's WebView runs no JavaScript): takes the
     * password of the last encrypt('...') the screen loaded and hands it, with its MD5 hex, to the
     * screen's "Android" interface. A page still loading is first reported finished, as a
     * device's WebView does and this host's does not.
     */
    protected void encryptOnPage() {
        WebView view = (WebView) ui.view("web_view");
        ShadowWebView page = shadowOf(view);
        if (page.getLastLoadedUrl().startsWith("file:") && page.getWebViewClient() != null) {
            page.getWebViewClient().onPageFinished(view, page.getLastLoadedUrl());
        }
        String call = page.getLastLoadedUrl();
        String pw = call.substring(call.indexOf('\'') + 1, call.lastIndexOf('\''));
        ((WebAppInterface) page.getJavascriptInterface("Android")).setEncryptedPw(pw, SetupCgi.md5(pw));
        ui.settle();
    }

    /** The text of the dialog that shows. */
    protected String message() {
        return ui.texts().substring(ui.texts().indexOf("[dialog]"));
    }
}
