package org.wordpress.passcodelock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Dialogs of the passcode screens.
 */
public class AlertDialogManager {
	private final Activity activity;

	public AlertDialogManager(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Asks before turning the lock off; on yes starts the given intent for result with the code.
	 */
	public void showDisableAppLockerDialog(final Intent intent, final int requestCode) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.disable_app_locker)
				.setMessage(R.string.passcode_disable_confirm)
				.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivityForResult(intent, requestCode);
					}
				})
				.setNegativeButton(R.string.NO, null)
				.show();
	}
}
