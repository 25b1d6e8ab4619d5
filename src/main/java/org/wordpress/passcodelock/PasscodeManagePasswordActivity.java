/*
 * Runs a small step machine over one passcode field. Each time the field reaches
 * PasscodeUnlockActivity.PASSCODE_LENGTH characters, onPasscode clears it and acts on the code
 * according to step. The current step checks the code against the shared AppLock, then either
 * removes the passcode or moves to the new step. The new step keeps the code, and the confirm step
 * stores it through AppLock.setPassword only when both entries match.
 */
package org.wordpress.passcodelock;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Sets, removes or changes the passcode. Extra "type": ENABLE_PASSLOCK asks the new passcode
 * twice, DISABLE_PASSLOCK the current one, CHANGE_PASSWORD the current one then the new one twice.
 * Extra "message" replaces the first hint. Ends with RESULT_OK once the change is made.
 */
public class PasscodeManagePasswordActivity extends AppCompatActivity {
	private static final int STEP_CURRENT = 0;
	private static final int STEP_NEW = 1;
	private static final int STEP_CONFIRM = 2;
	private int type;
	/**
	 * Holds one of the STEP_ constants: ENABLE_PASSLOCK starts at STEP_NEW, and every other type
	 * starts at STEP_CURRENT.
	 */
	private int step;
	private String newPasscode;
	private TextView hint;
	private EditText input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passcode_entry);
		setTitle(R.string.app_lock);
		hint = (TextView) findViewById(R.id.passcode_hint);
		input = (EditText) findViewById(R.id.passcode_input);
		// Without a "type" extra, the screen behaves as ENABLE_PASSLOCK.
		type = getIntent().getIntExtra("type", PasscodePreferencesActivity.ENABLE_PASSLOCK);
		if (type == PasscodePreferencesActivity.ENABLE_PASSLOCK) {
			step = STEP_NEW;
			hint.setText(R.string.passcode_enter_new);
		} else {
			step = STEP_CURRENT;
			hint.setText(R.string.passcode_enter);
		}
		String message = getIntent().getStringExtra("message");
		// The message replaces whichever hint was chosen above for the starting step.
		if (message != null)
			hint.setText(message);
		input.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				if (s.length() == PasscodeUnlockActivity.PASSCODE_LENGTH)
					onPasscode(s.toString());
			}
		});
	}

	private void onPasscode(String code) {
		// Clearing first calls afterTextChanged again with length 0, which fails the length check,
		// so the field is ready for the next entry without this method running again.
		input.setText("");
		AppLock lock = AppLockManager.getInstance().getCurrentAppLock();
		switch (step) {
		case STEP_CURRENT:
			// On success, verifyPassword also clears AppLock's locked flag. A wrong code keeps the
			// step at STEP_CURRENT.
			if (!lock.verifyPassword(code)) {
				hint.setText(R.string.passcode_wrong);
			} else if (type == PasscodePreferencesActivity.DISABLE_PASSLOCK) {
				lock.setPassword(null);
				done();
			} else {
				step = STEP_NEW;
				hint.setText(R.string.passcode_enter_new);
			}
			break;
		case STEP_NEW:
			newPasscode = code;
			step = STEP_CONFIRM;
			hint.setText(R.string.passcode_reenter_new);
			break;
		case STEP_CONFIRM:
			if (code.equals(newPasscode)) {
				lock.setPassword(code);
				done();
			} else {
				// On a mismatch, for example 1234 then 1243, the flow returns to STEP_NEW, so both
				// entries must be typed again.
				step = STEP_NEW;
				hint.setText(R.string.passcode_not_match);
			}
			break;
		}
	}

	private void done() {
		setResult(RESULT_OK);
		finish();
	}
}
