/*
 * Lists privileged apps with their name, granted-user text and an Enable or Disable label. Tapping
 * an app stores it on the Global object and opens PrivilegeAppInfoActivity for a result.
 */
package as.arc.aicontrol.adapter.access;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.fun.access.PrivilegeAppInfoActivity;
import as.arc.aicontrol.item.access.PrivilegeAppItem;
import as.arc.nasmaster.R;

import java.util.ArrayList;

public class PrivilegeAppItemAdapter extends BaseAdapter {

	private ArrayList<PrivilegeAppItem> items;
	private Context context;
	private LayoutInflater inflater;
	private Global global;

	public PrivilegeAppItemAdapter(Context ct, ArrayList<PrivilegeAppItem> items) {
		this.context = ct;
		this.inflater = LayoutInflater.from(ct);
		this.items = items;
		global = (Global) context.getApplicationContext();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds a row's child views as its tag, so recycled rows skip findViewById.
	 */
	public class ItemHolder {
		LinearLayout content;
		ImageView img;
		TextView name;
		TextView info;
		TextView status;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ItemHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.privilege_app_item, null);
			holder = new ItemHolder();
			holder.content = (LinearLayout) convertView.findViewById(R.id.item_layout);
			holder.img = (ImageView) convertView.findViewById(R.id.item_img);
			holder.name = (TextView) convertView.findViewById(R.id.item_name);
			holder.info = (TextView) convertView.findViewById(R.id.item_info);
			holder.status = (TextView) convertView.findViewById(R.id.item_status);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		final PrivilegeAppItem item = items.get(position);
		holder.content.setBackgroundColor(context.getResources().getColor(R.color.list_one));
		holder.name.setText(item.getName());
		holder.info.setText(item.getUserGrant());
		// Only "true" in any letter case counts as enabled: "TRUE" shows Enable, while "false" or
		// any other text shows Disable. The status must not be null, as equalsIgnoreCase is called
		// on it.
		String statusTxt = item.getStatus();
		if (statusTxt.equalsIgnoreCase("true")) {
			holder.status.setText("Enable");
		} else {
			holder.status.setText("Disable");
		}
		// Uses the same "true" test as the label, so the label and its colour agree.
		setStatusTextColor(statusTxt, holder.status);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is passed through Global, not the Intent, so it is set before the
				// activity starts. The context must be an Activity, and the result returns under
				// request code 1234.
				global.setTempPriApp(item);
				Intent intent = new Intent();
				intent.setClass(context, PrivilegeAppInfoActivity.class);
				((Activity) context).startActivityForResult(intent, 1234);
			}
		});
		return convertView;
	}

	/**
	 * Chooses the status_enable or status_disable colour for the given status string.
	 */
	private void setStatusTextColor(String status, TextView textView) {
		if (status.equalsIgnoreCase("true")) {
			textView.setTextColor(context.getResources().getColor(R.color.status_enable));
		} else {
			textView.setTextColor(context.getResources().getColor(R.color.status_disable));
		}

	}

}
