/*
 * Binds privilege rows with a checkbox whose first state comes from the temporary user's privilege
 * list in Global, matched by name. After binding, a change listener keeps item.isSelected equal to
 * the checkbox. A row tap only flips the checkbox, and that same listener records the change.
 * Unlike the group and edit adapters, nothing is written back to the user or to Global here.
 */
package as.arc.aicontrol.adapter.access;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.item.access.PrivilegeCheckItem;
import as.arc.aicontrol.item.access.UserObject;
import as.arc.nasmaster.R;

import java.util.ArrayList;

public class PrivilegeCheckItemAdapter extends BaseAdapter {

	private static final String TAG = PrivilegeCheckItemAdapter.class.getSimpleName();
	private ArrayList<PrivilegeCheckItem> items;
	private Context context;
	private LayoutInflater inflater;
	private Global global;
	/**
	 * Read once, in the constructor. Only its privilege list is consulted, on every bind.
	 */
	private UserObject user;

	public ArrayList<PrivilegeCheckItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<PrivilegeCheckItem> items) {
		this.items = items;
	}

	public PrivilegeCheckItemAdapter(Context ct, ArrayList<PrivilegeCheckItem> items) {
		this.context = ct;
		this.inflater = LayoutInflater.from(ct);
		this.items = items;
		global = (Global) context.getApplicationContext();
		user = global.getTmpUser();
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
		ImageView img;
		TextView name;
		CheckBox check;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ItemHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.privilege_check_item, null);
			holder = new ItemHolder();
			holder.content = (LinearLayout) convertView.findViewById(R.id.item_layout);
			holder.img = (ImageView) convertView.findViewById(R.id.item_img);
			holder.name = (TextView) convertView.findViewById(R.id.item_name);
			holder.check = (CheckBox) convertView.findViewById(R.id.item_check);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		final PrivilegeCheckItem item = items.get(position);
		holder.content.setBackgroundColor(context.getResources().getColor(R.color.list_one));
		holder.name.setText(item.getName());
		// Detach the listener of a recycled row so it does not update the previous item
		holder.check.setOnCheckedChangeListener(null);
		// With an empty saved list, the checkbox mirrors item.isSelected. Otherwise the first
		// saved entry with an equal name sets both the checkbox and item.isSelected, and the loop
		// stops. The match is case-sensitive: saved "Backup" unselected turns a row named "Backup"
		// off, but would not match "backup".
		if (user.getPrivilegeCheckItemList().size() != 0) {
			String valueName = item.getName();
			for (int j = 0; j < user.getPrivilegeCheckItemList().size(); j++) {
				PrivilegeCheckItem checkItem = user.getPrivilegeCheckItemList().get(j);
				String checkName = checkItem.getName();
				if (checkName.equals(valueName)) {
					Log.i(TAG, "checkItem name:" + checkItem.getName());
					Log.i(TAG, "checkItem checked:" + checkItem.isSelected());
					if (checkItem.isSelected()) {
						holder.check.setChecked(true);
						item.setSelected(true);
					} else {
						holder.check.setChecked(false);
						item.setSelected(false);
					}
					break;
				}
			}
		} else {
			holder.check.setChecked(item.isSelected());
		}
		// Fires both for direct taps on the checkbox and for the row click below, so
		// item.isSelected follows the visible state.
		holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				item.setSelected(isChecked);
			}
		});

		// setChecked fires the change listener above, so toggling here also updates the item.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (holder.check.isChecked()) {
					holder.check.setChecked(false);
				} else {
					holder.check.setChecked(true);
				}
			}

		});
		return convertView;
	}
}
