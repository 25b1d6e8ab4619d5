package as.arc.aicontrol.fun.backup;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import helpers.CGI_Controler;

/**
 * Base for the backup tabs. init gives each tab its own CGI_Controler, so every tab keeps its own
 * list adapter, and a "refresh" filter matching the broadcast sent by BaseBackupRestore.goRefresh.
 */
public class BaseBackupRestoreFragment extends Fragment {

	protected CGI_Controler cgi;
	// 廣播
	IntentFilter filter;
	BroadcastReceiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		init();
		// No view here; subclasses inflate their own after calling super.
		return null;
	}

	protected void init() {
		cgi = new CGI_Controler(getActivity());
		filter = new IntentFilter("refresh");
	}
}
