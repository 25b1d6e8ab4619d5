package as.arc.aicontrol.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import as.arc.aicontrol.pager.FunFirst;

/**
 * The dashboard's pages: the function tiles first, then the NAS's apps (Global.appAdapter). How
 * many are shown is set by setCount.
 */
public class pagerAdapter extends FragmentPagerAdapter {
	private int count = 1;

	public pagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Fragment getItem(int position) {
		return FunFirst.newInstance(position);
	}
}
