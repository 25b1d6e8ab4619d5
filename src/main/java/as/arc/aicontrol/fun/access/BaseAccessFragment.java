package as.arc.aicontrol.fun.access;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import as.arc.aicontrol.Global;

import helpers.CGI_Controler;

/**
 * Base for the access control pages. init sets up the shared helpers and an "action" filter
 * matching the broadcasts sent by BaseAccess (add, delete mode, cancel, reload).
 */
public class BaseAccessFragment extends Fragment {
	protected Global global;
	protected CGI_Controler cgi;
	IntentFilter filter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		init();
		// No view here; subclasses inflate their own after calling super.
		return null;
	}

	protected void init() {
		global = (Global) getActivity().getApplicationContext();
		cgi = new CGI_Controler(getActivity());
		filter = new IntentFilter("action");
	}
}
