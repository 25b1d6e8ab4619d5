package com.velveza.library.gcm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import as.arc.start.AppTest;

import com.google.android.gcm.GCMBroadcastReceiver;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import standin.nas.PushServer;

/**
 * What the push tests share: a device with Google services (the GCM framework package and an app
 * store), the push receiver the manifest declares, and the services the app starts, run as Android
 * would run them.
 */
public abstract class PushDevice extends AppTest {

    @Before
    public void googleServices() {
        GCMTools.gcmTools = null; // a new process
        ShadowPackageManager pm = shadowOf(ui.app().getPackageManager());
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        gsf.applicationInfo = new ApplicationInfo();
        gsf.applicationInfo.packageName = gsf.packageName;
        pm.installPackage(gsf);
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=foo")), store);
        ui.app().registerReceiver(new GCMBroadcastReceiver(), new IntentFilter("com.google.android.c2dm.intent.RECEIVE"));
    }

    protected PushServer push() {
        return PushServer.of(nas);
    }

    /** Starts the services the app asked for; an IntentService is waited for until it stops itself. */
    @SuppressWarnings("unchecked")
    protected void runServices() {
        Intent next;
        while ((next = shadowOf(ui.app()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
                Service s = Robolectric.buildService(cls, next).create().startCommand(0, 1).get();
                for (int t = 0; s instanceof IntentService && !shadowOf(s).isStoppedBySelf() && t < 10000; t += 20) {
                    sleep(20);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the app and its services until the condition holds (15 s at most). */
    protected void await(BooleanSupplier done) {
        for (int t = 0; t < 150 && !done.getAsBoolean(); t++) {
            runServices();
            ui.run(100);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A push message as the GCM service sends it for a NAS: extras HostId and price "[title] text". */
    protected void receive(String hostId, String message) {
        // in a second of its own: notifications of one second (of real time) share an id
        for (long second = System.currentTimeMillis() / 1000; System.currentTimeMillis() / 1000 == second; ) {
            sleep(10);
        }
        ui.app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("HostId", hostId).putExtra("price", message));
        shadowOf(Looper.getMainLooper()).idle();
        runServices();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    protected List<Notification> notifications() {
        return shadowOf((NotificationManager) ui.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
