/*
 * Lists users with their description and status, and has two modes. Normally a tap stores the user
 * in Global and opens UserEditGenActivity. In edit mode a tap toggles the user's check mark, and
 * the floating action button is enabled only while at least one user is checked. Rows for the
 * logged-in account and for uids 999 and 998 are disabled, and their check box is not shown.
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
import as.arc.aicontrol.fun.access.UserEditGenActivity;
import as.arc.aicontrol.item.access.UserItem;
import as.arc.nasmaster.R;

import com.velveza.library.login.User;
import com.velveza.ui.widgets.CustomFloatingActionButton;

import java.util.ArrayList;

public class UserItemAdapter extends BaseAdapter
{
	private Context context; 
	private LayoutInflater inflater;
	private ArrayList<UserItem> items; 
	private Global global; 
	private CustomFloatingActionButton mFab;
	/**
	 * Read by getView and by each row's click handler when the click happens, so switching modes
	 * changes how later taps behave.
	 */
	private boolean isEditMode = false;
	
	public UserItemAdapter(Context ct, ArrayList<UserItem> items)
	{
		context = ct;
		inflater = LayoutInflater.from(ct);
		this.items = items;
		global = (Global)context.getApplicationContext();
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

	public ArrayList<UserItem> getList()
	{
		return items;
	}
	
	/**
	 * Leaving edit mode clears every check mark before the list is redrawn, so the next edit
	 * session starts with nothing checked.
	 */
	public void setEditMode(boolean isEditMode)
	{
		this.isEditMode = isEditMode;
		
		if(!isEditMode)// reset check
		{
			for(int i = 0; i < items.size(); i++)
			{
				items.get(i).setCheck(false);
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Must be called before edit mode is used, because each edit-mode tap sets the button's state
	 * and colour.
	 */
	public void setFab(CustomFloatingActionButton fab)
	{
		mFab = fab;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ItemHolder holder;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.user_item, null);
			holder = new ItemHolder();
			holder.content = (RelativeLayout)convertView.findViewById(R.id.item_layout);
			holder.img = (ImageView)convertView.findViewById(R.id.item_img);
			holder.mCheckBox = (ImageView) convertView.findViewById(R.id.check_box);
			holder.user = (TextView)convertView.findViewById(R.id.item_user);
			holder.info = (TextView)convertView.findViewById(R.id.item_info);
			holder.status = (TextView)convertView.findViewById(R.id.item_status);
			convertView.setTag(holder);
		}
		else
			holder = (ItemHolder)convertView.getTag();
		
		final UserItem item = items.get(position);
		
		holder.content.setBackgroundColor(context.getResources().getColor(R.color.list_one));
			
		holder.user.setText(item.getName());
		holder.info.setText(item.getDescription());
		holder.status.setText(item.getStatus());
		setStatusTextColor(item.getStatus(), holder.status);
		// The logged-in account and uids 999 and 998 are matched ignoring case. Their rows are
		// disabled and never show a check box.
		if(item.getName().equalsIgnoreCase(User.account)
				|| item.getUid().equalsIgnoreCase("999")
				|| item.getUid().equalsIgnoreCase("998"))
		{
			convertView.setEnabled(false);
			// In edit mode, INVISIBLE keeps the box's space so protected rows line up with the
			// others; out of edit mode, GONE removes it from every row.
			holder.mCheckBox.setVisibility(isEditMode?View.INVISIBLE:View.GONE);
		}
		else
		{
			convertView.setEnabled(true);
			holder.mCheckBox.setVisibility(isEditMode?View.VISIBLE:View.GONE);
		}
		if(isEditMode)
		{
			if(item.isCheck())
				holder.mCheckBox.setImageResource(R.drawable.ic_file_checked);
			else
				holder.mCheckBox.setImageResource(R.drawable.ic_file_unchecked);
		}
		convertView.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				if(isEditMode)
				{
					// The whole list is scanned after each toggle. For example, with three users
					// and only one checked, unchecking it finds none checked, so the button stays
					// disabled in the pressed colour.
					item.setCheck(!item.isCheck());
					notifyDataSetChanged();
					mFab.setEnabled(false);
					mFab.setColorNormal(context.getResources().getColor(R.color.fab_action_press));
					for(int i=0; i<items.size(); i++)
					{
						if(items.get(i).isCheck())
						{
							mFab.setEnabled(true);
							mFab.setColorNormal(context.getResources().getColor(R.color.fab_action));
							break;
						}
					}
				}
				else
				{
					// Stores the tapped user in Global and clears the temporary user before the
					// edit screen opens with request code 1234.
					Intent intent = new Intent();
					global.setUserItem(item);
					global.setTmpUser(null);
					intent.setClass(context, UserEditGenActivity.class);
					((Activity)context).startActivityForResult(intent, 1234);
				}
			}
		});
		
		return convertView;
	}
	
	private void setStatusTextColor(String status, TextView tv)
	{
		// Only "Active", in any case, gets the enabled colour; every other status gets the
		// disabled colour.
		if(status.equalsIgnoreCase("Active"))
			tv.setTextColor(context.getResources().getColor(R.color.status_enable));
		else
			tv.setTextColor(context.getResources().getColor(R.color.status_disable));
	}
	
	public class ItemHolder
	{
		RelativeLayout content;
		ImageView img; 
		TextView user; 
		TextView info; 
		TextView status;
		ImageView mCheckBox;
	} 
}
