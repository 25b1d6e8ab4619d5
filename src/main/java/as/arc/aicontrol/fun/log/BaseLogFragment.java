/*
 * Base for the log fragments: it fetches the application's Tools when the view is created and
 * wraps a POST request into a result map. Subclasses call super.onCreateView for that setup,
 * ignore its null view and inflate their own.
 */
package as.arc.aicontrol.fun.log;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import java.util.HashMap;
import java.util.Map;

public class BaseLogFragment extends Fragment {

	private final static String TAG = BaseLogFragment.class.getSimpleName();
	protected Global global;
	protected Tools tools;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		init();

		return null;
	}

	private void init() {
		global = (Global) getActivity().getApplicationContext();
		tools = global.getTools();
	}

	/**
	 * The getOk argument is overwritten on every path, so its value on entry has no effect. A
	 * "network-error" reply in any case becomes the localized NETWORK_ERROR text with getOk false;
	 * a null reply gives null and false; an exception gives its message and false.
	 */
	public Map<String, Object> cgi_return_result(Context mContext,
			String uriAPI, Map<String, String> valueMap, boolean getOk) {
		Map<String, Object> map = new HashMap<String, Object>();
		String result = null;

		try {
			result = tools.sendPostDataToInternet(mContext, uriAPI, valueMap);

			if (result != null) {
				if (result.equalsIgnoreCase("network-error")) {
					result = mContext.getResources().getString(
							R.string.NETWORK_ERROR);
					getOk = false;
					return buildResultMap(map, result, getOk);
				}
				getOk = true;
			} else {
				getOk = false;
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception:" + e.getMessage());
			getOk = false;
			result = e.getMessage();
			e.printStackTrace();
		}

		return buildResultMap(map, result, getOk);
	}

	protected Map<String, Object> buildResultMap(Map<String, Object> map,
			String result, boolean getOk) {
		map.put("result", result);
		map.put("getOk", getOk);
		return map;
	}
}
