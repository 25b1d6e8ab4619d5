package as.arc.aicontrol.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import as.arc.aicontrol.initial.InitialRegister;
import as.arc.aicontrol.initial.InitialSignIn;
import as.arc.aicontrol.initial.InitialStart;
import as.arc.nasmaster.R;

/**
 * The app's dialogs. A dialog that asks for a choice reports it as a broadcast: the confirm
 * dialogs send "dialog_action" (or the filter given) with the extra "action", the registration
 * dialogs send "register" with "action" "sign_out" or "reg_edit".
 */
public class AlertDialogManager {
	private Context context;

	/** For showAlertDialog, showAlertDialogCustom and showSimpleAlertConfirmDialog, which take a context. */
	public AlertDialogManager() {
	}

	public AlertDialogManager(Context context) {
		this.context = context;
	}

	/** A message with OK; status true or false adds an info or alert icon, null none. */
	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.OK, null);
		if (status != null) {
			builder.setIcon(status ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert);
		}
		builder.show();
	}

	/** Five "label: value" lines with OK. */
	public void showAlertDialogCustom(Context context, String title, String label1, String value1, String label2,
			String value2, String label3, String value3, String label4, String value4, String label5, String value5) {
		String message = label1 + ": " + value1 + "\n" + label2 + ": " + value2 + "\n" + label3 + ": " + value3 + "\n"
				+ label4 + ": " + value4 + "\n" + label5 + ": " + value5;
		showAlertDialog(context, title, message, null);
	}

	/** A message with OK. */
	public void showSimpleAlertConfirmDialog(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(R.string.OK, null).show();
	}

	/** A message with OK only; OK sends "dialog_action" with action. */
	public void showSimpleConfirmDialog(String message, String action) {
		new AlertDialog.Builder(context).setTitle(R.string.CONFIRMATION).setMessage(message).setCancelable(false)
				.setPositiveButton(R.string.OK, broadcast("dialog_action", action)).show();
	}

	/**
	 * A message with the given buttons; the positive one sends filter with action. An empty
	 * negative text leaves that button out.
	 */
	public void showSimpleConfirmDialog(String title, String message, String filter, String action, String positive,
			String negative) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setCancelable(false).setPositiveButton(positive, broadcast(filter, action));
		if (negative != null && negative.length() > 0) {
			builder.setNegativeButton(negative, null);
		}
		builder.show();
	}

	/** A question with OK and Cancel; OK sends "dialog_action" with action. */
	public void showConfirmDialog(String message, String action) {
		new AlertDialog.Builder(context).setTitle(R.string.CONFIRMATION).setMessage(message)
				.setPositiveButton(R.string.OK, broadcast("dialog_action", action)).setNegativeButton(R.string.CANCEL, null)
				.show();
	}

	/** The registration status of a NAS with no account: register one, or sign in to one. */
	public void showRegisterDialog(String message) {
		new AlertDialog.Builder(context).setTitle(R.string.title_register).setMessage(message)
				.setPositiveButton(R.string.REGISTER, open(InitialRegister.class, null))
				.setNeutralButton(R.string.SIGN_IN, open(InitialSignIn.class, null))
				.setNegativeButton(R.string.CANCEL, null).show();
	}

	/** The registration status of a NAS registered to the account mail: sign in to it. */
	public void showRegisterDialog(String message, String mail) {
		new AlertDialog.Builder(context).setTitle(R.string.title_register).setMessage(message)
				.setPositiveButton(R.string.SIGN_IN, open(InitialSignIn.class, mail))
				.setNegativeButton(R.string.CANCEL, null).show();
	}

	/** The registration status of a NAS signed in to its account: sign out. */
	public void showSignOutDialog(String message) {
		new AlertDialog.Builder(context).setTitle(R.string.title_register).setMessage(message)
				.setPositiveButton(R.string.SIGN_OUT, register("sign_out", null))
				.setNegativeButton(R.string.CANCEL, null).show();
	}

	/** As showSignOutDialog, and Edit sends "reg_edit" with the account's details in "map". */
	public void showSignOutDialog(String message, SerializableMap map) {
		new AlertDialog.Builder(context).setTitle(R.string.title_register).setMessage(message)
				.setPositiveButton(R.string.SIGN_OUT, register("sign_out", null))
				.setNeutralButton(R.string.reg_edit, register("reg_edit", map))
				.setNegativeButton(R.string.CANCEL, null).show();
	}

	/** A newer firmware is out for the NAS at version: Update opens the firmware update. */
	public void showUpdateDialog(final String version) {
		new AlertDialog.Builder(context).setTitle(R.string.UPDATE_ADM)
				.setMessage(context.getString(R.string.INITIAL_NEW_FIRMWARE_DETECTED) + "\n\n"
						+ context.getString(R.string.ADM_VERSION) + ": " + version)
				.setPositiveButton(R.string.APP_UPDATE, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(context, InitialStart.class);
						intent.putExtra("fwupdate", true);
						intent.putExtra("version", version);
						context.startActivity(intent);
					}
				}).setNegativeButton(R.string.CANCEL, null).show();
	}

	private DialogInterface.OnClickListener broadcast(final String filter, final String action) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(filter);
				intent.putExtra("action", action);
				context.sendBroadcast(intent);
			}
		};
	}

	private DialogInterface.OnClickListener register(final String action, final SerializableMap map) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent("register");
				intent.putExtra("action", action);
				if (map != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("map", map);
					intent.putExtras(bundle);
				}
				context.sendBroadcast(intent);
			}
		};
	}

	/** Opens the online account screen cls for this NAS (already set up), with the account id if known. */
	private DialogInterface.OnClickListener open(final Class<?> cls, final String id) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(context, cls);
				intent.putExtra("initialized", true);
				if (id != null) {
					intent.putExtra("id", id);
				}
				context.startActivity(intent);
			}
		};
	}
}
