/*
 * Binds privilege rows for editing, with one checkbox per row. Each checkbox's state comes from a
 * temporary privilege list kept on the Global object and matched by name. Every checkbox or row
 * tap updates the item, then hands the whole items list back to Global as that temporary list,
 * which the next bind compares against.
 */
package as.arc.aicontrol.adapter.access;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.item.access.PrivilegeCheckItem;
import as.arc.nasmaster.R;

import java.util.ArrayList;

public class PrivilegeEditItemAdapter extends BaseAdapter {

	private static final String TAG = PrivilegeEditItemAdapter.class.getSimpleName();
	private ArrayList<PrivilegeCheckItem> items;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Source and target of the temporary privilege list. That list is the only selection state
	 * this adapter shares.
	 */
	private Global global;

	public ArrayList<PrivilegeCheckItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<PrivilegeCheckItem> items) {
		this.items = items;
	}

	public PrivilegeEditItemAdapter(Context ct, ArrayList<PrivilegeCheckItem> items) {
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
		Log.i(TAG, "global.getTmpPrivilegeCheckItemList().size():" + global.getTmpPrivilegeCheckItemList().size());
		// The checkbox is first set from item.isSelected, so a row with no same-named entry shows
		// the item's own flag. The first equal name, compared case-sensitively, then overrides
		// both the checkbox and the item, and the loop stops.
		if (global.getTmpPrivilegeCheckItemList().size() != 0) {
			String valueName = item.getName();
			holder.check.setChecked(item.isSelected());
			for (int j = 0; j < global.getTmpPrivilegeCheckItemList().size(); j++) {
				PrivilegeCheckItem checkItem = global.getTmpPrivilegeCheckItemList().get(j);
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

		// Unlike a change listener, an OnClickListener is not fired by the setChecked calls above,
		// so binding never writes back. When it runs the box has already toggled, so isChecked is
		// the new state.
		holder.check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!holder.check.isChecked()) {
					item.setSelected(false);
				} else {
					item.setSelected(true);
				}
				global.setTmpPrivilegeCheckItemList(items);
			}
		});

		// Toggles the checkbox and the item together by hand, since setChecked does not trigger
		// the click listener above. It then stores the list, as a checkbox tap does.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (holder.check.isChecked()) {
					holder.check.setChecked(false);
					item.setSelected(false);
				} else {
					holder.check.setChecked(true);
					item.setSelected(true);
				}
				global.setTmpPrivilegeCheckItemList(items);
			}

		});
		return convertView;
	}
}
