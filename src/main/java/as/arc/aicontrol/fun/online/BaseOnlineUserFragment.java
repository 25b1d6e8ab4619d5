package as.arc.aicontrol.fun.online;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.utils.Tools;

import helpers.CGI_Controler;

/**
 * Base for the online user pages. init sets up shared helpers and a "refresh" filter matching the
 * broadcast sent by BaseOnlineUser.goRefresh.
 */
public class BaseOnlineUserFragment extends Fragment {
	// Debugging
	private static final String TAG = BaseOnlineUserFragment.class.getSimpleName();

	ProgressDialog loading;
	protected Global global;
	protected Tools tools;
	protected CGI_Controler cgi;
	IntentFilter filter;
	BroadcastReceiver receiver;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		init();
		// No view here; subclasses inflate their own after calling super.
		return null;
	}

	protected void init() {
		global = (Global) getActivity().getApplicationContext();
		tools = global.getTools();
		cgi = new CGI_Controler(getActivity());
		filter = new IntentFilter("refresh");
	}

}
