package as.arc.start;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.nas.NasServer;

/** Base of the tests: a stand-in NAS on a free port of 127.0.0.1 and the app's driver. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected NasServer nas;
    protected Ui ui = new Ui();

    @Before
    public void startNas() throws IOException {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        nas = new NasServer(port).start();
        Here.pointAt(port);
        ui.verbose = false;
    }

    @After
    public void stopNas() {
        nas.stop();
    }

    /** From the launcher, adds the stand-in NAS by host and signs in as admin. */
    protected Ui signIn() {
        return ui.launch().menu("menu_add").tap("btn_host")
                .type("etHost", "127.0.0.1:" + nas.port).type("etAccount", "admin").type("etPassword", "admin")
                .tap("btn_sign_in");
    }
}
