/*
 * Shows users as check rows for the temporary group held in Global. The group's user check list
 * decides each row's checked state, matched by uid. Tapping either the check box or the row flips
 * the item's selected flag. The adapter's whole list is then handed back to the group, so the
 * group's list always reflects the latest choices.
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
import as.arc.aicontrol.item.access.GroupObject;
import as.arc.aicontrol.item.access.UserCheckItem;
import as.arc.nasmaster.R;

import java.util.ArrayList;

public class UserCheckItemAdapter extends BaseAdapter
{
	private static final String TAG = UserCheckItemAdapter.class.getSimpleName();
	private Context context; 
	private LayoutInflater inflater;
	private ArrayList<UserCheckItem> items; 
	private Global global; 
	/**
	 * Fetched once from Global in the constructor; every click handler writes to this same group.
	 */
	private GroupObject group;
	
	public UserCheckItemAdapter(Context ct, ArrayList<UserCheckItem> items)
	{
		context = ct;
		inflater = LayoutInflater.from(ct);
		this.items = items;
		global = (Global)context.getApplicationContext();
		group = global.getTmpGroup();
	}
	
	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ItemHolder holder;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.group_check_item, null);
			holder = new ItemHolder();
			holder.content = (LinearLayout)convertView.findViewById(R.id.item_layout);
			holder.img = (ImageView)convertView.findViewById(R.id.item_img);
			holder.user = (TextView)convertView.findViewById(R.id.item_user);
			holder.info = (TextView)convertView.findViewById(R.id.item_info);
			holder.check = (CheckBox)convertView.findViewById(R.id.item_check);
			convertView.setTag(holder);
		}
		else
			holder = (ItemHolder)convertView.getTag();
		
		final UserCheckItem item = items.get(position);
		
		holder.content.setBackgroundColor(context.getResources().getColor(R.color.list_one));
			
		holder.user.setText(item.getName());
		holder.info.setText(item.getDescription());
		
		Log.i(TAG,"UserCheckItemList size:" + group.getUserCheckItemList().size());
		// The first group entry with the same uid sets both the check box and this item's selected
		// flag. For example, an item for uid 1001 that is unselected becomes selected when the
		// group's entry for 1001 is selected.
		if(group.getUserCheckItemList().size() != 0)
		{
			String value = item.getUid();
			
			for(int j=0; j<group.getUserCheckItemList().size(); j++)
			{
				UserCheckItem checkItem = group.getUserCheckItemList().get(j);
				String check = checkItem.getUid();
				if(check.equals(value))
				{
					Log.i(TAG,"checkItem gid:" + checkItem.getUid());
					Log.i(TAG,"checkItem checked:" + checkItem.isSelected());
					if(checkItem.isSelected())
					{
						holder.check.setChecked(true);
						item.setSelected(true);
					}
					else
					{
						holder.check.setChecked(false);
						item.setSelected(false);
					}
					break;
				}
			}
		}
		else
		{
			Log.i(TAG,"item.isSelected():" + item.isSelected());
			// With an empty group list, the item's own flag decides the check box.
			holder.check.setChecked(item.isSelected());
		}
		
		// A CheckBox toggles itself before its click listener runs, so isChecked already gives the
		// new state here.
		holder.check.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0)
			{
				if(holder.check.isChecked())
					item.setSelected(true);
				else
					item.setSelected(false);
				
				// Passes this adapter's whole list to the group, not just the clicked item.
				group.setUserCheckItemList(items);
			}
		});
		
		// A tap on the row outside the box flips the box by hand, then keeps the item and the
		// group in step the same way.
		convertView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(holder.check.isChecked())
				{
					holder.check.setChecked(false);
					item.setSelected(false);
				}
				else
				{
					holder.check.setChecked(true);
					item.setSelected(true);
				}
				group.setUserCheckItemList(items);
			}
		});
		
		return convertView;
	}
	
	public ArrayList<UserCheckItem> getItems()
	{
		return items;
	}

	public void setItems(ArrayList<UserCheckItem> items)
	{
		this.items = items;
	}

	public class ItemHolder
	{
		LinearLayout content;
		ImageView img; 
		TextView user; 
		TextView info; 
		CheckBox check;
	} 
}
