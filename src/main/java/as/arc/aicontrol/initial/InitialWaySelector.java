/*
 * Screen where the user picks a recommended or a custom initial setup. goRecommend and goCustom
 * both go through startIntent to open InitialSetupBasic, which is told the choice through the
 * "type" extra. The toolbar home button and the back key both lead to goBack, which sets a static
 * flag on InitialStart and closes this screen.
 */
package as.arc.aicontrol.initial;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import as.arc.aicontrol.BaseActivity;
import as.arc.nasmaster.R;

public class InitialWaySelector extends BaseActivity {

	TextView suggesstion, welcome;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViews, or findViewById finds no views.
		setContentView(R.layout.activity_initial_way_selector);
		
		findViews();
		setViews();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.menu_null, menu);

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        case android.R.id.home:
           // After going back it still passes the item to the superclass.
           goBack();
            break;
        }

        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onBackPressed() {
		
		goBack();
	}
	
	private void findViews() {
		suggesstion = (TextView) findViewById(R.id.text_suggesstion);
		welcome = (TextView) findViewById(R.id.text_welcome);

	}
	
	private void setViews() {
		
		// Loaded on every onCreate, and a missing asset makes createFromAsset throw.
		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"fonts/roboto/Roboto-Light.ttf");

		welcome.setTypeface(typeface);
		suggesstion.setTypeface(typeface);
		
	}
	
	private void goBack() {
		
		// Set before finish, so the flag already holds when this screen closes.
		InitialStart.resumeFromInitialWaySelector = true;
		finish();
		
		// Called right after finish so the slide-right animation plays as this screen leaves.
		overridePendingTransition(R.anim.activity_shift_right, R.anim.activity_shift_right_hide);
	}
	
	
	// goRecommend
	public void goRecommend(View v){

		startIntent("Recommend");
	}
		
	public void goCustom(View v){
		
		startIntent("Custom");
	}
	
	private void startIntent(String type) {
		
		Intent intent = new Intent();
		intent.setClass(this, InitialSetupBasic.class);
		// The extra is always "Recommend" or "Custom", the only values passed to this method.
		intent.putExtra("type", type);
		startActivity(intent);
		
		overridePendingTransition(R.anim.activity_shift_left_hide, R.anim.activity_shift_left);
	}
	

}
