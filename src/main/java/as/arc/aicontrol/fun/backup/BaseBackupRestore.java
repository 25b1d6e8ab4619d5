package as.arc.aicontrol.fun.backup;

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

import helpers.CGI_Controler;
import helpers.Helper_CGI;

/**
 * Hosts the five backup tabs (remote, FTP, internal, external, cloud) in a ViewPager kept in step
 * with the action-bar tabs. The tab order in define_footer_bar must match the positions in
 * HomeViewPagerAdapter.getItem.
 */
public class BaseBackupRestore extends Helper_CGI implements ViewPager.OnPageChangeListener {
	/**
	 * The tab on screen. A tab fragment polls its list only while this is its own position.
	 */
	static int CURRENT_TAB;

	private ViewPager viewPager;

	private ActionBar.TabListener mTabListener = new ActionBar.TabListener() {
		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			viewPager.setCurrentItem(tab.getPosition());
			CURRENT_TAB = tab.getPosition();
		}
		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpager);
		// Must run before define_footer_bar: adding the first tab selects it, and onTabSelected
		// calls viewPager.setCurrentItem.
		viewPager = (ViewPager) findViewById(R.id.pager);
		setTitle(R.string.BACKUP_RESTORE);

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		define_footer_bar();

		if (viewPager != null) {
			viewPager.setAdapter(new HomeViewPagerAdapter(getSupportFragmentManager()));
			viewPager.setOnPageChangeListener(this);
			// The tabs set up their lists only when shown after their view exists, so all five
			// pages are kept alive from the start.
			viewPager.setOffscreenPageLimit(4);
		}
	}

	@Override
	protected void onDestroy() {
		CGI_Controler.cancelBackupPollingTask();
		super.onDestroy();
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

	/**
	 * Broadcasts "refresh" with the current tab index; only the tab at that index reloads.
	 */
	public void goRefresh(View v) {
		Intent intent = new Intent("refresh");
		intent.putExtra("position", CURRENT_TAB);
		sendBroadcast(intent);
	}

	public class HomeViewPagerAdapter extends FragmentPagerAdapter {
		public HomeViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int iPosition) {
			BaseBackupRestoreFragment fragment = null;
			switch (iPosition) {
			case 0:
				fragment = new RemoteFragment();
				break;
			case 1:
				fragment = new FTPFragment();
				break;
			case 2:
				fragment = new InternalFragment();
				break;
			case 3:
				fragment = new ExternalFragment();
				break;
			case 4:
				fragment = new CloudFragment();
				break;
			default:
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 5;
		}
	}

	protected void define_footer_bar() {
		int[] titles = { R.string.REMOTE_BACKUP, R.string.FTP_BACKUP, R.string.INTERNAL_BACKUP,
				R.string.EXTERNAL_BACKUP, R.string.CLOUD_BACKUP };
		for (int title : titles) {
			ActionBar.Tab tab = actionBar.newTab();
			tab.setText(title);
			tab.setTabListener(mTabListener);
			actionBar.addTab(tab);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goHome(null);
		}
		return false;
	}

	@Override
	public void onPageSelected(int position) {
		// A swipe selects the matching tab, which fires onTabSelected and keeps CURRENT_TAB in
		// sync.
		getSupportActionBar().setSelectedNavigationItem(position);
	}
}
