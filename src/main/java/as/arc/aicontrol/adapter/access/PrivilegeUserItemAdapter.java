package as.arc.aicontrol.adapter.access;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import as.arc.aicontrol.item.access.PrivilegeUserItem;
import as.arc.nasmaster.R;

import java.util.ArrayList;

/**
 * Lists users with the apps granted to them (privilege.cgi act=get-all-users), in the rows of the
 * app list.
 */
public class PrivilegeUserItemAdapter extends BaseAdapter {

	private ArrayList<PrivilegeUserItem> items;
	private Context context;
	private LayoutInflater inflater;

	public PrivilegeUserItemAdapter(Context ct, ArrayList<PrivilegeUserItem> items) {
		this.context = ct;
		this.inflater = LayoutInflater.from(ct);
		this.items = items;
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

	public class ItemHolder {
		LinearLayout content;
		TextView name;
		TextView info;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ItemHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.privilege_app_item, null);
			holder = new ItemHolder();
			holder.content = (LinearLayout) convertView.findViewById(R.id.item_layout);
			holder.name = (TextView) convertView.findViewById(R.id.item_name);
			holder.info = (TextView) convertView.findViewById(R.id.item_info);
			// A user row has no enabled state.
			convertView.findViewById(R.id.item_status).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		PrivilegeUserItem item = items.get(position);
		holder.content.setBackgroundColor(context.getResources().getColor(R.color.list_one));
		holder.name.setText(item.getUser());
		holder.info.setText(item.getAppGrant());
		return convertView;
	}
}
