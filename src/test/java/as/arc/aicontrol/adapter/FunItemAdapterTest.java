/*
 * Tests the dashboard's two grid pages: the App Central tile and its update badge on the first
 * page, and the companion-app tiles on the second. install makes a package look installed and
 * launchable in Robolectric's package manager. appPage swipes to the grid bound to
 * Global.appAdapter. tapTile clicks a tile and waits for the intent it starts. badge reads the
 * text that the icon's badge layer draws.
 */
package as.arc.aicontrol.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.pager.FunFirst;
import as.arc.nasmaster.R;
import as.arc.start.AppTest;
import as.arc.tools.des3.Des3;

import org.junit.Test;

/** The dashboard's tiles: the App Central badge and the companion apps' tiles. */
public class FunItemAdapterTest extends AppTest {

    /** Makes the companion app pkg installed, with a launcher activity. */
    private void install(String pkg) {
        // The activity gets a MAIN plus LAUNCHER filter, which is what a launch-intent lookup for
        // the package matches.
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        shadowOf(ui.app().getPackageManager()).addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(ui.app().getPackageManager()).addIntentFilterForActivity(c, f);
    }

    /** The second page of the dashboard (the NAS's apps), swiped to. */
    private GridView appPage() {
        ViewPager pager = ui.view("pager");
        pager.setCurrentItem(1);
        ui.settle();
        // The pager keeps more than one page as children, and their order need not follow
        // position, so the apps' grid is found by its adapter.
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView g = pager.getChildAt(i).findViewById(R.id.gridview);
            if (g.getAdapter() == ((Global) ui.app()).appAdapter) return g;
        }
        throw new AssertionError("the apps' page does not show");
    }

    /** Taps a tile and returns the outside intent it starts, before the driver takes it. */
    private Intent tapTile(GridView page, int position) throws InterruptedException {
        page.getChildAt(position).performClick();
        // A tap can start its activity only after background work, such as asking the NAS for a
        // port. The loop idles the main looper and sleeps up to 200 times for 25 ms, about 5
        // seconds, until an intent appears.
        for (int i = 0; i < 200 && shadowOf(ui.app()).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // getNextStartedActivity takes the intent off the queue, so each later tap sees only its
        // own.
        return shadowOf(ui.app()).getNextStartedActivity();
    }

    /** The text the badge layer of an App Central icon draws. */
    private static String badge(ImageView icon) {
        final StringBuilder drawn = new StringBuilder();
        // Overriding drawText captures the badge text instead of reading pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.append(text);
            }
        };
        LayerDrawable layers = (LayerDrawable) icon.getDrawable();
        // A drawable with unset bounds draws into an empty rectangle, so the layer is given the
        // canvas size first.
        layers.findDrawableByLayerId(R.id.ic_badge).setBounds(0, 0, 96, 96);
        layers.findDrawableByLayerId(R.id.ic_badge).draw(canvas);
        return drawn.toString();
    }

    @Test
    public void appCentralTileShowsTheCountOfAppUpdates() {
        signIn();
        // Position 7 of the first grid is App Central, and its badge should show 2 updates.
        View tile = ui.row("gridview", 7);
        assertEquals("App Central", ((android.widget.TextView) tile.findViewById(R.id.fun_text)).getText().toString());
        assertEquals("2", badge((ImageView) tile.findViewById(R.id.fun_icon)));
    }

    @Test
    public void appCentralTileKeepsItsIconInARecycledRow() {
        signIn();
        GridView grid = ui.view("gridview");
        // Passing row 0's view as the view to reuse, as a scrolled grid would, checks that the
        // icon and badge are set again for position 7.
        View recycled = FunFirst.mFirstAdapter.getView(7, ui.row("gridview", 0), grid);
        assertEquals("2", badge((ImageView) recycled.findViewById(R.id.fun_icon)));
    }

    @Test
    public void companionTilesStartTheInstalledAppWithItsSignInElseTheStore() throws Exception {
        install("com.velveza.aidownload");
        install("com.velveza.aifoto");
        signIn();
        GridView apps = appPage();
        // Two tiles belong to the installed companions, and the third, at position 0, is for an
        // app not installed here.
        assertEquals(3, apps.getCount());

        Intent download = tapTile(apps, 1);
        assertEquals("com.velveza.aidownload", download.getComponent().getPackageName());
        // Every hand-over extra is Des3-encoded; the download app gets the sign-in details and the
        // NAS address and port.
        assertEquals(Des3.encode("admin"), download.getStringExtra("Apk_Account"));
        assertEquals(Des3.encode("admin"), download.getStringExtra("Apk_Password"));
        assertEquals(Des3.encode("127.0.0.1:" + nas.port), download.getStringExtra("Apk_Host"));
        assertEquals(Des3.encode(String.valueOf(nas.port)), download.getStringExtra("Apk_Port"));

        // the photo app is handed the NAS's web server port, asked from the NAS
        Intent photos = tapTile(apps, 2);
        assertEquals("com.velveza.aifoto", photos.getComponent().getPackageName());
        // The photo app gets port 80 and SSL false rather than the port the test signed in on.
        assertEquals(Des3.encode("80"), photos.getStringExtra("Apk_Port"));
        assertEquals(Des3.encode("false"), photos.getStringExtra("Apk_SSL"));
        assertNotNull(photos.getStringExtra("Apk_Mac"));

        Intent store = tapTile(apps, 0);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // An app that is not installed opens its store page by package id.
        assertEquals("market://details?id=com.velveza.aidata.phone", store.getDataString());
    }
}
