/*
 * Binds group rows with a checkbox each. The checked state comes from the group list on the
 * temporary user held by the Global application object, and every change is written back to that
 * user. On each bind, a row first takes its state from the saved entry with the same gid. Then the
 * group named "users" is forced on, and when uid is "999" the group named "administrators" is
 * forced on too. Checkbox taps and row taps apply the same forced groups before handing the whole
 * items list to the user.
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
import as.arc.aicontrol.item.access.GroupCheckItem;
import as.arc.aicontrol.item.access.UserObject;
import as.arc.nasmaster.R;

import java.util.ArrayList;

public class GroupCheckItemAdapter extends BaseAdapter {

	private static final String TAG = GroupCheckItemAdapter.class.getSimpleName();
	/**
	 * Backs every row. setItems replaces it without calling notifyDataSetChanged.
	 */
	private ArrayList<GroupCheckItem> items;
	private Context context;
	private LayoutInflater inflater;
	private Global global;
	/**
	 * Read from Global once, in the constructor. Its group list is read on each bind and
	 * overwritten by every click.
	 */
	private UserObject user;
	String uid;

	public ArrayList<GroupCheckItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<GroupCheckItem> items) {
		this.items = items;
	}

	public GroupCheckItemAdapter(Context ct, ArrayList<GroupCheckItem> items, String uid) {
		this.context = ct;
		this.inflater = LayoutInflater.from(ct);
		this.items = items;
		this.uid = uid;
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

	/**
	 * Caches a row's child views as the view's tag, so a recycled convertView skips findViewById.
	 */
	public class ItemHolder {
		LinearLayout content;
		ImageView img;
		TextView user;
		TextView info;
		CheckBox check;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ItemHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group_check_item, null);
			holder = new ItemHolder();
			holder.content = (LinearLayout) convertView.findViewById(R.id.item_layout);
			holder.img = (ImageView) convertView.findViewById(R.id.item_img);
			holder.user = (TextView) convertView.findViewById(R.id.item_user);
			holder.info = (TextView) convertView.findViewById(R.id.item_info);
			holder.check = (CheckBox) convertView.findViewById(R.id.item_check);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		// Captured by both listeners below. They are set again on every bind, so a recycled row
		// always acts on its current item.
		final GroupCheckItem item = items.get(position);

		holder.content.setBackgroundColor(context.getResources().getColor(R.color.list_one));
		Log.e(TAG, uid);
		holder.user.setText(item.getName());
		holder.info.setText(item.getDescription());
		Log.i(TAG, "GroupCheckItemList size:" + user.getGroupCheckItemList().size());
		// With an empty saved list, the checkbox just mirrors item.isSelected. Otherwise only the
		// first saved entry with an equal gid decides, since every branch breaks. If no entry
		// matches, the state set from item.isSelected stays.
		if (user.getGroupCheckItemList().size() != 0) {
			String value = item.getGid();
			holder.check.setChecked(item.isSelected());
			for (int j = 0; j < user.getGroupCheckItemList().size(); j++) {
				GroupCheckItem checkItem = user.getGroupCheckItemList().get(j);
				String check = checkItem.getGid();
				if (check.equals(value)) {
					Log.i(TAG, "checkItem gid:" + checkItem.getGid());
					Log.i(TAG, "checkItem checked:" + checkItem.isSelected());
					if (checkItem.isSelected()) {
						holder.check.setChecked(true);
						item.setSelected(true);
						break;
					} else {
						// Example: uid "999", row "Administrators", saved entry unselected. The
						// name is not "users", uid matches and the name matches, so the row ends
						// checked and selected. The same row with uid "1001" ends unchecked and
						// deselected.
						if (item.getName().equalsIgnoreCase("users")) {
							holder.check.setChecked(true);
							item.setSelected(true);
							break;
						}
						if (uid.equalsIgnoreCase("999")) {
							if (item.getName().equalsIgnoreCase("administrators")) {
								holder.check.setChecked(true);
								item.setSelected(true);
								break;
							} else {
								holder.check.setChecked(false);
								item.setSelected(false);
								break;
							}
						} else {
							holder.check.setChecked(false);
							item.setSelected(false);
							break;
						}
					}
				}
			}
		} else {
			Log.i(TAG, "item.isSelected():" + item.isSelected());
			holder.check.setChecked(item.isSelected());
		}

		// Runs after the lookup, so "users" ends checked whatever the saved entry said.
		if (item.getName().equalsIgnoreCase("users")) {
			holder.check.setChecked(true);
			item.setSelected(true);
			user.setGroupCheckItemList(items);
		}
		// Only the checkbox is set here, not item.isSelected.
		if (uid.equalsIgnoreCase("999")){
			if (item.getName().equalsIgnoreCase("administrators")) {
				holder.check.setChecked(true);
			}
		}
		// The checkbox has already toggled when onClick runs, so isChecked is the new state and
		// the item copies it. The exceptions are "users" and, for uid "999", "administrators",
		// which are set back to checked and cannot be cleared.
		holder.check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (holder.check.isChecked()) {
					item.setSelected(true);
					if (item.getName().equalsIgnoreCase("users")) {
						item.setSelected(true);
						holder.check.setChecked(true);
					}
					if (uid.equalsIgnoreCase("999")){
						if (item.getName().equalsIgnoreCase("administrators")) {
							item.setSelected(true);
							holder.check.setChecked(true);
						}
					}
				} else {
					item.setSelected(false);
					if (item.getName().equalsIgnoreCase("users")) {
						item.setSelected(true);
						holder.check.setChecked(true);
					}
					if (uid.equalsIgnoreCase("999")){
						if (item.getName().equalsIgnoreCase("administrators")) {
							item.setSelected(true);
							holder.check.setChecked(true);
						}
					}

				}
				user.setGroupCheckItemList(items);
			}
		});

		// Toggles by hand: an unchecked box becomes checked. A checked box is cleared unless it is
		// "users" or, with uid "999", "administrators".
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (holder.check.isChecked()) {
					if (item.getName().equalsIgnoreCase("users")) {
						holder.check.setChecked(true);
						item.setSelected(true);
					} else {
						if (uid.equalsIgnoreCase("999")){
							if (item.getName().equalsIgnoreCase("administrators")) {
								holder.check.setChecked(true);
								item.setSelected(true);
							}else {
								holder.check.setChecked(false);
								item.setSelected(false);
							}
						}else {
							holder.check.setChecked(false);
							item.setSelected(false);
						}
					}

				} else {
					holder.check.setChecked(true);
					item.setSelected(true);
				}
				user.setGroupCheckItemList(items);
			}

		});

		return convertView;
	}
}
