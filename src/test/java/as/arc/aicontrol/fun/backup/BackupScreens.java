package as.arc.aicontrol.fun.backup;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import as.arc.nasmaster.R;
import as.arc.start.AppTest;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import standin.nas.NasServer;

/**
 * What the backup tests share: short runs on the stand-in NAS, the way to a tab of
 * BaseBackupRestore (0 remote, 1 FTP, 2 internal, 3 external, 4 cloud) and to its job rows.
 */
abstract class BackupScreens extends AppTest {

    private static String runSeconds;

    @BeforeClass
    public static void shortRuns() {
        runSeconds = System.getProperty("nas.backup.seconds");
        System.setProperty("nas.backup.seconds", "30");
    }

    @AfterClass
    public static void restoreRuns() {
        if (runSeconds == null) System.clearProperty("nas.backup.seconds");
        else System.setProperty("nas.backup.seconds", runSeconds);
    }

    /** Signs in, taps the Backup & Restore tile and selects the tab. */
    void openTab(int tab) {
        signIn().item("gridview", 5);
        if (tab > 0) ui.tab(tab);
    }

    PullToRefreshListView list(int tab) {
        BaseBackupRestore screen = (BaseBackupRestore) ui.top();
        return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab)
                .getView().findViewById(R.id.lvItemList);
    }

    /** The row of the tab's n-th job (the list's header row comes first). */
    View row(int tab, int job) {
        ListView lv = list(tab).getRefreshableView();
        lv.setSelection(job + 1);
        ui.run(200);
        return lv.getChildAt(job + 1 - lv.getFirstVisiblePosition());
    }

    String status(int tab, int job) {
        return text(row(tab, job), R.id.item_status);
    }

    /** Taps the job's start / abort icon. */
    void tapIcon(int tab, int job) {
        row(tab, job).findViewById(R.id.item_img).performClick();
        ui.settle();
    }

    /** Taps the job: its info screen, or for a failed job its log. */
    void tapRow(int tab, int job) {
        row(tab, job).performClick();
        ui.settle();
    }

    static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    /** A text of the screen that shows. */
    String text(int id) {
        return text(ui.top().getWindow().getDecorView(), id);
    }

    String dialogMessage() {
        return text(ui.dialog().getWindow().getDecorView(), android.R.id.message);
    }

    /** The whole number in a text such as "Backing up(42%)". */
    static int number(String s) {
        return Integer.parseInt(s.replaceAll("[^0-9]", ""));
    }

    /** Lets the app run, up to 30 s on its clock, until the check holds (the NAS runs in real time). */
    boolean until(BooleanSupplier check) {
        for (int i = 0; i < 30 && !check.getAsBoolean(); i++) ui.run(1000);
        return check.getAsBoolean();
    }

    /** From now on, counts the NAS's calls of these CGIs per act. */
    Map<String, Integer> count(String... cgis) {
        Map<String, Integer> calls = new ConcurrentHashMap<>();
        for (String cgi : cgis) {
            String path = "/portal/apis/backupRestore/" + cgi;
            NasServer.Cgi answer = nas.route(path);
            nas.on(path, p -> {
                calls.merge(p.getOrDefault("act", ""), 1, Integer::sum);
                return answer.handle(p);
            });
        }
        return calls;
    }
}
