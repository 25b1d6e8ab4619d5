/*
 * Lists groups and switches between browsing and an edit mode in which rows can be ticked. In
 * browse mode, a row tap stores the group on the Global object and opens GroupEditGenActivity for
 * a result. In edit mode, a tap toggles the group's check flag, and the floating action button is
 * enabled only while at least one group is ticked. Leaving edit mode clears every flag.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.fun.access.GroupEditGenActivity;
import as.arc.aicontrol.item.access.GroupItem;
import as.arc.aicontrol.utils.Define;
import as.arc.nasmaster.R;

import com.velveza.ui.widgets.CustomFloatingActionButton;

import java.util.ArrayList;

public class GroupItemAdapter extends BaseAdapter {

	private ArrayList<GroupItem> items;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Read by getView and by the row listener, so a change shows only after notifyDataSetChanged,
	 * which setEditMode calls.
	 */
	private boolean isEditMode = false;
	/**
	 * Set through setFab. It must be set before any row is tapped in edit mode, since the click
	 * handler uses it directly.
	 */
	private CustomFloatingActionButton mFab;
	private Global global;

	public GroupItemAdapter(Context ct, ArrayList<GroupItem> items) {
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
		RelativeLayout content;
		ImageView img;
		TextView user;
		TextView info;
		ImageView mCheckBox;
	}

	public ArrayList<GroupItem> getList() {
		return items;
	}

	/**
	 * Turning edit mode off clears every item's check flag, so the next edit session starts with
	 * nothing ticked. Turning it on leaves the flags as they are.
	 */
	public void setEditMode(boolean editMode) {
		isEditMode = editMode;
		if (!isEditMode) {
			for (int i = 0; i < items.size(); i++) {
				GroupItem item = items.get(i);
				item.setCheck(false);
			}
		}
		notifyDataSetChanged();
	}

	public void setFab(CustomFloatingActionButton fab) {
		mFab = fab;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ItemHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group_item, null);
			holder = new ItemHolder();
			holder.content = (RelativeLayout) convertView.findViewById(R.id.item_layout);
			holder.img = (ImageView) convertView.findViewById(R.id.item_img);
			holder.mCheckBox = (ImageView) convertView.findViewById(R.id.check_box);
			holder.user = (TextView) convertView.findViewById(R.id.item_user);
			holder.info = (TextView) convertView.findViewById(R.id.item_info);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		final GroupItem item = items.get(position);
		holder.content.setBackgroundColor(context.getResources().getColor(R.color.list_one));
		holder.user.setText(item.getName());
		holder.info.setText(item.getDescription());

		// Built-in groups (gid 999 and 100) cannot be selected
		if (!(item.getGid().equalsIgnoreCase(Define.ADMINISTRATORS_GID) || (item.getGid().equalsIgnoreCase(Define.USER_GID)))) {
			convertView.setEnabled(true);
			holder.mCheckBox.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
		} else {
			// A disabled view does not run its click listener on touch, so these rows can be
			// neither ticked nor opened. INVISIBLE rather than GONE keeps the box's space, so the
			// rows line up with the others.
			convertView.setEnabled(false);
			holder.mCheckBox.setVisibility(isEditMode ? View.INVISIBLE : View.GONE);
		}
		// Outside edit mode the icon is GONE, so its image is not updated.
		if (isEditMode) {
			if (item.isCheck()) {
				holder.mCheckBox.setImageResource(R.drawable.ic_file_checked);
			} else {
				holder.mCheckBox.setImageResource(R.drawable.ic_file_unchecked);
			}
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isEditMode) {
					item.setCheck(!item.isCheck());
					notifyDataSetChanged();
					// The fab is first disabled with the pressed colour, then the scan re-enables
					// it at the first ticked item. Example: unticking the only ticked group leaves
					// it disabled.
					mFab.setEnabled(false);
					mFab.setColorNormal(context.getResources().getColor(R.color.fab_action_press));
					for (int i = 0; i < items.size(); i++) {
						GroupItem globalFile = items.get(i);
						if (globalFile.isCheck()) {
							mFab.setEnabled(true);
							mFab.setColorNormal(context.getResources().getColor(R.color.fab_action));
							break;
						}
					}
				} else {
					// The context must be an Activity for the cast below. The result returns to it
					// under request code 1234.
					Intent intent = new Intent();
					global.setGroupItem(item);
					intent.setClass(context, GroupEditGenActivity.class);
					((Activity) context).startActivityForResult(intent, 1234);
				}

			}
		});
		return convertView;
	}
}
