/*
 * Shows the log screen as three action-bar tabs for the system, file and connection logs, kept in
 * step with a ViewPager whose adapter builds one fragment per page. Selecting a tab moves the
 * pager and records current_tab; swiping the pager selects the matching tab, which in turn fires
 * the tab listener. The refresh menu item broadcasts a "refresh" intent carrying current_tab, and
 * a fragment such as ConnectLogFragment reacts only to its own position. Back and the home button
 * both finish the activity.
 */
package as.arc.aicontrol.fun.log;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import helpers.Helper_CGI;

public class BaseLog extends Helper_CGI implements ViewPager.OnPageChangeListener {
	private final static String TAG = BaseLog.class.getSimpleName();

	private Global global;
	private Tools tools;

	private ViewPager viewPager;

	ListView lvItemList;

	View foot;
	int current_tab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpager);

		init();
		// findViews must run before define_footer_bar, because adding the first tab can select it,
		// and the tab listener then calls viewPager.setCurrentItem on the field set here.
		findViews();
		setTitle(R.string.LOG);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		define_footer_bar();

		if (viewPager != null) {
			viewPager.setAdapter(new HomeViewPagerAdapter(
					getSupportFragmentManager()));
			viewPager.setOnPageChangeListener(this);
			// With three pages, a limit of 2 keeps every log fragment alive whichever tab is
			// shown, so each keeps its loaded list and its refresh receiver.
			viewPager.setOffscreenPageLimit(2);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.menu_refresh, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Home and refresh are acted on here, but the result of super is returned for every item.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			goHome(null);
			break;
		case R.id.menu_refresh:
			goRefresh(null);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void goHome(View v) {
		finish();
	}

	// Asks the fragment on the current tab to reload its log
	public void goRefresh(View v) {
		// The action "refresh" must match the IntentFilter the fragments register; position is the
		// tab index 0 to 2 taken from current_tab.
		Intent intent = new Intent("refresh");
		intent.putExtra("position", current_tab);
		sendBroadcast(intent);
	}

	private void findViews() {
		lvItemList = ((ListView) findViewById(R.id.lvItemList));
		foot = LayoutInflater.from(this).inflate(R.layout.foot, null, false);
		viewPager = (ViewPager) findViewById(R.id.pager);
	}

	private void init() {
		global = (Global) getApplicationContext();
		tools = global.getTools();
	}

	protected void define_footer_bar() {
		ActionBar.Tab Tab1 = actionBar.newTab();
		Tab1.setText(R.string.SYSTEM_LOG);
		Tab1.setTabListener(mTabListener);

		ActionBar.Tab Tab2 = actionBar.newTab();
		Tab2.setText(R.string.FILE_LOG);
		Tab2.setTabListener(mTabListener);

		ActionBar.Tab Tab3 = actionBar.newTab();
		Tab3.setText(R.string.CONNECT_LOG);
		Tab3.setTabListener(mTabListener);

		actionBar.addTab(Tab1);
		actionBar.addTab(Tab2);
		actionBar.addTab(Tab3);
	}

	/**
	 * Tab selection is the only place current_tab changes; swipes reach it too, because
	 * onPageSelected selects the tab and the action bar then calls onTabSelected.
	 */
	private ActionBar.TabListener mTabListener = new ActionBar.TabListener() {
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

		}

		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			viewPager.setCurrentItem(tab.getPosition());
			BaseLog.this.current_tab = tab.getPosition();
		}

		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

		}
	};

	public void onPageScrollStateChanged(int arg0) {
	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled by finishing the activity directly; false is returned for every key,
		// back included.
		boolean response = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goHome(null);
			break;
		}

		return response;
	}

	public void onPageSelected(int pos) {
		// pos matches the tab index because the tabs were added in the same order as the pages.
		getSupportActionBar().setSelectedNavigationItem(pos);
	}

	public class HomeViewPagerAdapter extends FragmentPagerAdapter {

		public HomeViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			BaseLogFragment fragment = null;
			switch (pos) {
			case 0:
				fragment = new SysLogFragment();
				break;
			case 1:
				fragment = new FileLogFragment();
				break;
			case 2:
				fragment = new ConnectLogFragment();
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 3;
		}
	}
}
