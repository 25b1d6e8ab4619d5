package org.wordpress.passcodelock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * The passcode lock. The passcode is kept as a salted SHA-256 hash. When an activity resumes after
 * the app was away longer than the timeout (or first in this process, or after forcePasswordLock),
 * PasscodeUnlockActivity is shown over it, unless its simple class name is in the disabled list.
 */
public class AppLock implements Application.ActivityLifecycleCallbacks {
	private static final String PREFS = "passcode_lock";
	private static final String KEY_HASH = "hash";
	private static final String KEY_SALT = "salt";
	private static final String KEY_TIMEOUT = "timeout";

	private final Application app;
	private final SharedPreferences prefs;
	private String[] disabledActivities = new String[0];
	/** Starts locked: the first lockable screen of the process asks for the passcode. */
	private boolean locked = true;
	private long lostFocusTime;

	AppLock(Application app) {
		this.app = app;
		this.prefs = app.getSharedPreferences(PREFS, 0);
	}

	void enable() {
		app.registerActivityLifecycleCallbacks(this);
	}

	public boolean isPasswordLocked() {
		return prefs.contains(KEY_HASH);
	}

	/** Sets the passcode, or removes it when null. */
	public void setPassword(String password) {
		if (password == null) {
			prefs.edit().remove(KEY_HASH).remove(KEY_SALT).commit();
			return;
		}
		byte[] bytes = new byte[16];
		new SecureRandom().nextBytes(bytes);
		String salt = toHex(bytes);
		prefs.edit().putString(KEY_SALT, salt).putString(KEY_HASH, hash(salt, password)).commit();
		locked = false;
	}

	/** True when the passcode is right; that also unlocks the app. */
	public boolean verifyPassword(String password) {
		String salt = prefs.getString(KEY_SALT, null);
		if (salt == null || password == null || !hash(salt, password).equals(prefs.getString(KEY_HASH, null)))
			return false;
		locked = false;
		return true;
	}

	public void setDisabledActivities(String[] activityNames) {
		disabledActivities = activityNames == null ? new String[0] : activityNames;
	}

	/** The next lockable screen that resumes asks for the passcode. */
	public void forcePasswordLock() {
		locked = true;
	}

	/** @param timeout seconds the app may stay in background before it locks */
	public void setDefaultTimeout(int timeout) {
		prefs.edit().putInt(KEY_TIMEOUT, timeout).commit();
	}

	@Override
	public void onActivityResumed(Activity activity) {
		long now = SystemClock.elapsedRealtime();
		if (lostFocusTime != 0 && now - lostFocusTime > prefs.getInt(KEY_TIMEOUT, 2) * 1000L)
			locked = true;
		if (!locked || !isPasswordLocked() || activity instanceof PasscodeUnlockActivity
				|| Arrays.asList(disabledActivities).contains(activity.getClass().getSimpleName()))
			return;
		PasscodeUnlockActivity.verified = false;
		activity.startActivity(new Intent(activity, PasscodeUnlockActivity.class));
	}

	@Override
	public void onActivityPaused(Activity activity) {
		lostFocusTime = SystemClock.elapsedRealtime();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	private static String hash(String salt, String password) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			return toHex(digest.digest((salt + password).getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
