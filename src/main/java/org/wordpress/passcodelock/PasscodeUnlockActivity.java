/*
 * Shows the passcode field and, once it holds PASSCODE_LENGTH characters, checks the code with the
 * current AppLock. A right code sets verified and finishes, which reveals the screen below. A
 * wrong code clears the field and shows the wrong-passcode hint. AppLock clears verified before it
 * starts this screen.
 */
package org.wordpress.passcodelock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Asks for the passcode over a locked screen. Back leaves the app instead of passing the lock.
 */
public class PasscodeUnlockActivity extends AppCompatActivity {
	/**
	 * Both this screen and the manage screen act only at exactly this length, so a code is checked
	 * only once it is complete.
	 */
	static final int PASSCODE_LENGTH = 4;
	/** Set when the right passcode was entered, cleared when the lock shows again. */
	public static boolean verified = false;
	private TextView hint;
	private EditText input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passcode_entry);
		setTitle(R.string.app_lock);
		hint = (TextView) findViewById(R.id.passcode_hint);
		input = (EditText) findViewById(R.id.passcode_input);
		hint.setText(R.string.passcode_enter);
		input.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				if (s.length() == PASSCODE_LENGTH)
					onPasscode(s.toString());
			}
		});
	}

	private void onPasscode(String code) {
		// The field is emptied before the check, so a wrong code can be retyped at once.
		input.setText("");
		if (AppLockManager.getInstance().getCurrentAppLock().verifyPassword(code)) {
			verified = true;
			finish();
		} else {
			hint.setText(R.string.passcode_wrong);
		}
	}

	@Override
	public void onBackPressed() {
		// Back does not call super, so this activity is not finished. Going home in a new task
		// leaves the lock in place over the app for when the user returns.
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(home);
	}
}
