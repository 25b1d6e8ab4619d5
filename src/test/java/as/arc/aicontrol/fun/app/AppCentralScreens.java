package as.arc.aicontrol.fun.app;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.GridView;

import as.arc.aicontrol.item.app.AppItem;
import as.arc.start.AppTest;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

import standin.nas.AppOnlineCgi;

/** What the App Central tests share: the way in, the grid, the NAS's App Central state. */
public abstract class AppCentralScreens extends AppTest {

    AppOnlineCgi state() {
        return AppOnlineCgi.of(nas);
    }

    /** Signs in, opens the App Central tile and agrees to the terms. */
    void openAppCentral() {
        signIn().item("gridview", 7).button("ok");
    }

    GridView grid() {
        return ((PullToRefreshGridView) ui.view("app_grid")).getRefreshableView();
    }

    String names() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < grid().getCount(); i++) s.append(((AppItem) grid().getItemAtPosition(i)).getName()).append(';');
        return s.toString();
    }

    boolean enabled(String pkg) {
        synchronized (state()) {
            return state().installed.get(pkg).enabled;
        }
    }

    /** Lets the app run until the NAS reaches the state (its jobs take a few seconds). */
    void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) ui.run(500);
        assertTrue(done.getAsBoolean());
        ui.settle();
    }

    static boolean progressShows() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof android.app.ProgressDialog && d.isShowing()) return true;
        }
        return false;
    }
}
