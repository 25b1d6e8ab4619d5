package as.arc.aicontrol.initial;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import as.arc.aicontrol.BaseActivity;
import as.arc.nasmaster.R;

/**
 * Shown when Initializing has finished. The user registers the NAS with a new online account,
 * signs in with an existing one, or skips; every way ends in InitialReady, which logs in to the
 * NAS. The NAS is reached here with the setup's address and SID, so each screen gets
 * initialized=false.
 */
public class InitialComplete extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_initial_complete);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.menu_null, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * The NAS is set up now: Back must not lead into Initializing or the setup screens again, so
	 * it is ignored here and the screen is left through one of its three choices.
	 */
	@Override
	public void onBackPressed() {
	}
	
	public void goRegister(View v) {
		startNext(InitialRegister.class);
	}
	
	public void goSignIn(View v) {
		startNext(InitialSignIn.class);
	}
	
	public void goSkip(View v) {
		startNext(InitialReady.class);
	}
	
	private void startNext(Class<?> next) {
		Intent intent = new Intent();
		intent.setClass(this, next);
		intent.putExtra("initialized", false);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_shift_left_hide, R.anim.activity_shift_left);
	}
}
