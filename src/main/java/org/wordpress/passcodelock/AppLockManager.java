package org.wordpress.passcodelock;

import android.app.Application;
import android.os.Build;

/**
 * Holds the application's passcode lock.
 */
public class AppLockManager {
	private static AppLockManager instance;
	private AppLock currentAppLock;

	public static synchronized AppLockManager getInstance() {
		if (instance == null)
			instance = new AppLockManager();
		return instance;
	}

	/**
	 * Installs the lock on the application; activity lifecycle callbacks need API 14.
	 */
	public void enableDefaultAppLockIfAvailable(Application app) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			currentAppLock = new AppLock(app);
			currentAppLock.enable();
		}
	}

	public AppLock getCurrentAppLock() {
		return currentAppLock;
	}
}
