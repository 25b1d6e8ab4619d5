/*
 * When started with a package name that differs from this app's own and that the package manager
 * knows, opens the system uninstall screen for it. It then stops itself and asks not to be
 * restarted.
 */
package com.velveza.update;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;

/**
 * Asks the user to uninstall the older app of extra "package_name" when it is still installed
 * beside this one, then stops.
 */
public class OldVersionUninstallerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing extra leaves packageName null, which skips the prompt.
        String packageName = intent == null ? null : intent.getStringExtra("package_name");
        if (packageName != null && !packageName.equals(getPackageName()) && isInstalled(packageName)) {
            Intent uninstall = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
            // A service has no task of its own, so the activity must start in a new task.
            uninstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(uninstall);
        }
        // stopSelf(startId) stops the service only if this is its latest start request.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * A package the package manager cannot find counts as not installed.
     */
    private boolean isInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
