/*
 * Builds the settings screen for the app lock, where the user can turn the lock on or off, change
 * the passcode and choose a timeout. The lock state is read from AppLockManager's current app lock
 * when the screen is created and again after every result from PasscodeManagePasswordActivity.
 * That state decides whether the change-passcode row and the timeout spinner are usable. Enabling
 * and changing launch that activity with a "type" extra equal to the request code, while disabling
 * first goes through AlertDialogManager. The chosen timeout is saved in seconds under "passtime"
 * in the "passcode_timer" preferences and is also passed to the app lock.
 */
package org.wordpress.passcodelock;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

public class PasscodePreferencesActivity extends AppCompatActivity{
	/**
	 * These values serve both as request codes and as the "type" extra sent to
	 * PasscodeManagePasswordActivity.
	 */
	static final int ENABLE_PASSLOCK = 0;
	static final int DISABLE_PASSLOCK = 1;
	static final int CHANGE_PASSWORD = 2;
	/**
	 * These are spinner positions in the order of the labels built in setFormatTimeAdapter: 2s,
	 * 5s, 10s, 30s, 1m, 5m and 10m.
	 */
	static final int LOCK_TIME_0 = 0;
	static final int LOCK_TIME_1 = 1;
	static final int LOCK_TIME_2 = 2;
	static final int LOCK_TIME_3 = 3;
	static final int LOCK_TIME_4 = 4;
	static final int LOCK_TIME_5 = 5;
	static final int LOCK_TIME_6 = 6;
	private TextView switcher_text;
	private TextView modifier_text;
	private RelativeLayout passcode_modifier;
	private Spinner spinner;
	AlertDialogManager alertDialogManager;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passcode_preferences);
        setTitle(getResources().getText(R.string.app_lock));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
		spinner = (Spinner) findViewById(R.id.spinner_format_time);
		passcode_modifier = (RelativeLayout) findViewById(R.id.passcode_modifier);
		switcher_text = (TextView) findViewById(R.id.switcher_text);
		modifier_text = (TextView) findViewById(R.id.modifier_text);
		// This call must come after the spinner is looked up, because it sets the adapter,
		// listener and selection on that field.
		setFormatTimeAdapter();

		if(AppLockManager.getInstance().getCurrentAppLock().isPasswordLocked()){
			switcher_text.setText(R.string.disable_app_locker);
			modifier_text.setTextColor(getResources().getColor(R.color.black));
		}
		else {
			switcher_text.setText(R.string.enable_app_locker);
			passcode_modifier.setEnabled(false);
			spinner.setEnabled(false);
			modifier_text.setTextColor(getResources().getColor(R.color.light_gray));
		}
		// Only goSwitch uses this manager, and only on the disable path.
		alertDialogManager = new AlertDialogManager(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Switch between on and off
	 * 
	 * @param v switcher
	 */
	public void goSwitch(View v) {
		int type;
		if(AppLockManager.getInstance().getCurrentAppLock().isPasswordLocked())
			type = DISABLE_PASSLOCK;
		else 
			type = ENABLE_PASSLOCK;
		
		Intent intent = new Intent(this, PasscodeManagePasswordActivity.class);
		intent.putExtra("type", type);
		// Disabling needs confirmation, so the dialog is given the prepared intent and the request
		// code to launch with. Enabling starts the activity at once.
		if(type == DISABLE_PASSLOCK){
			alertDialogManager.showDisableAppLockerDialog(intent, type);
		}
		else{
			startActivityForResult(intent, type);
            overridePendingTransition(R.anim.activity_shift_left_hide, R.anim.activity_shift_left);
		}
		
	}
	
	/**
	 * Modify password
	 * 
	 * @param v modifier
	 */
	public void goModify(View v){
		Intent i = new Intent(this, PasscodeManagePasswordActivity.class);
		i.putExtra("type", CHANGE_PASSWORD);
		// When changing the passcode, the screen first asks for the current passcode.
		i.putExtra("message", getString(R.string.locker_enter_ori_password));
		startActivityForResult(i, CHANGE_PASSWORD);
        overridePendingTransition(R.anim.activity_shift_left_hide, R.anim.activity_shift_left_hide);
	}
	
	private void setFormatTimeAdapter(){
		String[] time_format = new String[]{ "2 " + getString(R.string.TIMER_SECOND), "5 " + getString(R.string.TIMER_SECOND), "10 " + getString(R.string.TIMER_SECOND),
				"30 " + getString(R.string.TIMER_SECOND), "1 " + getString(R.string.TIMER_MINUTE), "5 " + getString(R.string.TIMER_MINUTE),
				"10 " + getString(R.string.TIMER_MINUTE)};
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,R.layout.spinner_textview);
		adapter.setDropDownViewResource(R.layout.spinner_textview_dropdown);
		int i;
		for(i = 0;i<time_format.length;i++) {
			adapter.add(time_format[i]);
		}
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				SharedPreferences pref = getSharedPreferences("passcode_timer", 0);
				// The stored value is only a fallback: each of positions 0 to 6 overwrites it with
				// a number of seconds, for example position 5 gives 300.
				int time = pref.getInt("passtime", 2);
				switch(position){
					case LOCK_TIME_0:
						time = 2;
						break;
					case LOCK_TIME_1:
						time = 5;
						break;
					case LOCK_TIME_2:
						time = 10;
						break;
					case LOCK_TIME_3:
						time = 30;
						break;
					case LOCK_TIME_4:
						time = 60;
						break;
					case LOCK_TIME_5:
						time = 300;
						break;
					case LOCK_TIME_6:
						time = 600;
						break;
				}

				// The new timeout goes to the live app lock and to the preferences, so it is still
				// there the next time this screen opens. commit() writes synchronously.
				AppLockManager.getInstance().getCurrentAppLock().setDefaultTimeout(time);
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt("passtime", time);
				editor.commit();
			}
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		final SharedPreferences pref = getSharedPreferences("passcode_timer", 0);
		int default_time = pref.getInt("passtime", 2);
		// This maps the stored seconds back to a label by prefix. For example, 300 is at least 60,
		// so it looks for "5 m" and matches the "5 " + minute label at index 5. A value of 30
		// looks for "30 s". If no label matches, the adapter's default selection is kept.
		for (i = 0; i < time_format.length; i++)
			if (default_time >= 60) {
				if (time_format[i].startsWith(String.valueOf(default_time / 60) + " m")) {
					spinner.setSelection(i);
				}
			} else {
				if (time_format[i].startsWith(String.valueOf(default_time) + " s")) {
					spinner.setSelection(i);
				}
			}
		// The spinner can be changed only while a passcode lock is active.
		spinner.setEnabled(AppLockManager.getInstance().getCurrentAppLock().isPasswordLocked());
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every request code and result code leads to updateUI, so the screen reflects whatever
		// lock state the other activity left.
		switch(requestCode){
		default:
			updateUI();
		}
	}

	/**
	 * This repeats the branches in onCreate but also sets the enabled state to true when locked,
	 * so the controls recover after the lock is turned back on.
	 */
	private void updateUI(){
		if(AppLockManager.getInstance().getCurrentAppLock().isPasswordLocked()){
			switcher_text.setText(R.string.disable_app_locker);
			passcode_modifier.setEnabled(true);
			spinner.setEnabled(true);
			modifier_text.setTextColor(getResources().getColor(R.color.black));
		}
		else{
			switcher_text.setText(R.string.enable_app_locker);
			passcode_modifier.setEnabled(false);
			spinner.setEnabled(false);
			modifier_text.setTextColor(getResources().getColor(R.color.light_gray));
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up button behaves like Back, finishing with the same right-shift transition.
		if (item.getItemId() == android.R.id.home) {
			finish();
			overridePendingTransition(R.anim.activity_shift_right, R.anim.activity_shift_right_hide);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.activity_shift_right, R.anim.activity_shift_right_hide);
	}
}
