/*
 * Hosts a four-page monitor screen: a ViewPager of fragments kept in step with four action-bar
 * tabs, plus menu and back handling. Selecting a tab moves the pager, and swiping the pager
 * selects the matching tab through onPageSelected, so both show the same page. The refresh menu
 * item broadcasts an intent carrying the current tab index, which a page compares against its own
 * position to decide whether to reload. The home menu item and the back key both just finish the
 * activity.
 */
package as.arc.aicontrol.fun.monitor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import as.arc.nasmaster.R;

import helpers.Helper_CGI;

public class BaseMonitor extends Helper_CGI implements ViewPager.OnPageChangeListener {
	// Debugging
	private static final String TAG = BaseMonitor.class.getSimpleName();

	private ViewPager viewPager;
	/**
	 * Index of the last tab passed to the tab listener, sent as "position" with a refresh; swipes
	 * update it too, since onPageSelected selects the matching tab.
	 */
	int current_tab;

	private ActionBar.TabListener mTabListener = new ActionBar.TabListener() {
		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			viewPager.setCurrentItem(tab.getPosition());
			current_tab=tab.getPosition();
		}
		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpager);
		findViews();
		setTitle(R.string.ACTIVITY_MONITOR);

		// Tab navigation is switched on before define_footer_bar adds the tabs.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		define_footer_bar();

		if (viewPager != null) {
			viewPager.setAdapter(new HomeViewPagerAdapter(getSupportFragmentManager()));
			viewPager.setOnPageChangeListener(this);
			// A limit of 3 with four pages keeps every page's fragment alive while swiping.
			viewPager.setOffscreenPageLimit(3);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.menu_refresh, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(final MenuItem item) {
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
	
	public void goRefresh(View v) {
		// The action is the plain string "refresh", matching the IntentFilter built in
		// BaseMonitorFragment.init.
		Intent intent = new Intent("refresh");
		intent.putExtra("position", current_tab);
		sendBroadcast(intent);
	}

	private void findViews() {
		viewPager = (ViewPager) findViewById(R.id.pager);
	}

	public class HomeViewPagerAdapter extends FragmentPagerAdapter {
		public HomeViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int iPosition) {
			BaseMonitorFragment fragment = null;
			switch (iPosition) {
			case 0:
				fragment = new MonitorFragment();
				break;
			case 1:
				fragment = new LanFragment();
				break;
			case 2:
				fragment = new DiskInfoFragment();
				break;
			case 3:
				fragment = new ProcessFragment();
				break;
			default:
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 4;
		}
	}
	
	/**
	 * Adding order sets tab positions 0 to 3 and must match getItem's page order.
	 */
	protected void define_footer_bar() {
		ActionBar.Tab tabSys = actionBar.newTab();
		tabSys.setText(R.string.SYSTEM_STATUS);
		tabSys.setTabListener(mTabListener);
		
		ActionBar.Tab tabNetwork = actionBar.newTab();
		tabNetwork.setText(R.string.NETWORK);
		tabNetwork.setTabListener(mTabListener);
		
		ActionBar.Tab tabDisk = actionBar.newTab();
		tabDisk.setText(R.string.DISK_USAGE);
		tabDisk.setTabListener(mTabListener);
		
		ActionBar.Tab tabProcess = actionBar.newTab();
		tabProcess.setText(R.string.PROCESS);
		tabProcess.setTabListener(mTabListener);

		actionBar.addTab(tabSys);
		actionBar.addTab(tabNetwork);
		actionBar.addTab(tabDisk);
		actionBar.addTab(tabProcess);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
	}
	
	/**
	 * Back finishes the activity through goHome and returns false, reporting the key as unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		boolean value = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goHome(null);
		}
		return value;
	}

	@Override
	public void onPageSelected(int position) {
		getSupportActionBar().setSelectedNavigationItem(position);
	}

}
