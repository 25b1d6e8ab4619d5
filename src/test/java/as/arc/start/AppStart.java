package as.arc.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.nas.NasServer;

/**
 * The start command (see README): starts the stand-in NAS on 127.0.0.1 (port -Dnas.port, 8000 by
 * default; -Dnas.external=true uses one already running), launches the app from its launcher in
 * Robolectric, does the user's steps given in -Dsteps, prints the screen that shows and saves its
 * picture under target/screens.
 *
 * Steps, separated by ';': tap:ID, type:ID=TEXT, item:LIST=ROW, long:LIST=ROW, in:LIST=ROW/ID (a
 * view inside a row), menu:ID, tab:N (an action-bar tab), button:ok|cancel|neutral|TEXT (on the dialog), pick:ROW (a
 * dialog's list), back, wait:MS, show, push:HOSTID=[TITLE] TEXT (a push message as the GCM service
 * delivers it), notification:N (taps the app's n-th notification). The device has Google services
 * (the GCM framework and an app store) unless -Dgoogle=false.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        int port = Integer.getInteger("nas.port", 8000);
        NasServer nas = null;
        if (!Boolean.getBoolean("nas.external")) {
            nas = new NasServer(port);
            nas.initialized = !"false".equals(System.getProperty("nas.initialized"));
            nas.start();
        }
        Here.pointAt(port);
        try {
            Ui ui = new Ui();
            if (!"false".equals(System.getProperty("google"))) ui.googleServices();
            ui.launch();
            String steps = System.getProperty("steps", "");
            for (String step : steps.split(";")) {
                step = step.trim();
                if (step.isEmpty()) continue;
                System.out.println("> " + step);
                String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
                String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
                String key = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
                String value = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1) : "";
                switch (verb) {
                    case "tap": ui.tap(arg); break;
                    case "type": ui.type(key, value); break;
                    case "item": ui.item(key, Integer.parseInt(value)); break;
                    case "long": ui.longItem(key, Integer.parseInt(value)); break;
                    case "in": ui.tapIn(key, Integer.parseInt(value.split("/")[0]), value.split("/")[1]); break;
                    case "menu": ui.menu(arg); break;
                    case "tab": ui.tab(Integer.parseInt(arg)); break;
                    case "button": ui.button(arg); break;
                    case "pick": ui.dialogItem(Integer.parseInt(arg)); break;
                    case "back": ui.back(); break;
                    case "push": ui.push(key, value); break;
                    case "notification": ui.tapNotification(Integer.parseInt(arg)); break;
                    case "wait": ui.run(Long.parseLong(arg)); break;
                    case "show": ui.show(null); break;
                    default: throw new IllegalArgumentException("unknown step " + step);
                }
                System.out.println("   on " + ui.screen());
            }
            ui.show("end");
        } finally {
            if (nas != null) nas.stop();
        }
    }
}
