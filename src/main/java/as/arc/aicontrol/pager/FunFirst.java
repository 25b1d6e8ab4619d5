package as.arc.aicontrol.pager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.adapter.FunItemAdapter;
import as.arc.aicontrol.item.FunItem;
import as.arc.aicontrol.utils.Define;
import as.arc.nasmaster.R;

import com.velveza.library.login.LoginTool;

import java.util.ArrayList;

/**
 * A page of the dashboard, a grid of tiles three wide. Page 0 holds the NAS's functions (its
 * adapter is mFirstAdapter, where the App Central tile shows the count of app updates); page 1
 * holds the NAS's apps that MainActivity finds (Global.appAdapter).
 */
public class FunFirst extends Fragment {
	private static final String PAGE = "page";
	public static FunItemAdapter mFirstAdapter;

	public static FunFirst newInstance(int page) {
		FunFirst fragment = new FunFirst();
		Bundle args = new Bundle();
		args.putInt(PAGE, page);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_fun_first, container, false);
		GridView grid = (GridView) view.findViewById(R.id.gridview);
		int page = getArguments() == null ? 0 : getArguments().getInt(PAGE);
		if (page == 0) {
			mFirstAdapter = new FunItemAdapter(getActivity(), buildFunctions());
			grid.setAdapter(mFirstAdapter);
		} else {
			grid.setAdapter(((Global) getActivity().getApplicationContext()).appAdapter);
		}
		return view;
	}

	private ArrayList<FunItem> buildFunctions() {
		ArrayList<FunItem> items = new ArrayList<FunItem>();
		add(items, R.drawable.fun_services, R.string.SERVICES, Define.activityType.SERVICES);
		add(items, R.drawable.fun_sysinfo, R.string.SYSTEM_INFORMATION, Define.activityType.SYSTEMINFORMATION);
		add(items, R.drawable.fun_online, R.string.ONLINE_USER, Define.activityType.ONLINE);
		add(items, R.drawable.fun_log, R.string.LOG, Define.activityType.LOG);
		add(items, R.drawable.fun_access, R.string.ACCESS_CONTROL, Define.activityType.ACCESS_CONTROL);
		add(items, R.drawable.fun_backup, R.string.BACKUP_RESTORE, Define.activityType.BACKUP_RESTORE);
		add(items, R.drawable.fun_monitor, R.string.ACTIVITY_MONITOR, Define.activityType.ACTIVITY_MONITOR);
		add(items, R.drawable.icon_central, R.string.APP_CENTRAL_TITLE, Define.activityType.APP_CENTRAL);
		// a NAS without the one-touch backup button says so at sign-in
		String otb = LoginTool.config_hasotbakup;
		if (!"false".equalsIgnoreCase(otb) && !"no".equalsIgnoreCase(otb) && !"0".equals(otb)) {
			add(items, R.drawable.fun_onetouch, R.string.ONE_TOUCH_BACKUP, Define.activityType.ONE_TOUCH_BACKUP);
		}
		return items;
	}

	private void add(ArrayList<FunItem> items, int image, int name, Define.activityType type) {
		FunItem item = new FunItem();
		item.setImage(image);
		item.setName(getString(name));
		item.setType(type);
		item.setEnable(true);
		items.add(item);
	}
}
