/*
 * Lists share folders with the access right each one has, for either the temporary user or the
 * temporary group in Global, chosen by the type passed in. Each row looks up the folder by name in
 * that owner's share folder list. It shows the right found there and copies it into the row's
 * item. Tapping a row puts the item in Global and opens AccRightSetActivity for a result, where
 * the right is changed.
 */
package as.arc.aicontrol.adapter.access;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.fun.access.AccRightSetActivity;
import as.arc.aicontrol.item.access.GroupObject;
import as.arc.aicontrol.item.access.ShareRightItem;
import as.arc.aicontrol.item.access.UserObject;
import as.arc.aicontrol.utils.Define;
import as.arc.nasmaster.R;

import java.util.ArrayList;

public class ShareRightItemAdapter extends BaseAdapter
{
	private static final String TAG = ShareRightItemAdapter.class.getSimpleName();
	private Context context; 
	private LayoutInflater inflater;
	private ArrayList<ShareRightItem> items; 
	private Global global; 
	/**
	 * USER reads the temporary user's share folders; any other value reads the temporary group's.
	 */
	private Define.accRightFrom type;
	private UserObject user;
	private GroupObject group;
	/**
	 * Request code passed to startActivityForResult, so the result arrives in the hosting
	 * Activity's onActivityResult with code 1.
	 */
	private static final int CHANGE = 1;
	
	public ShareRightItemAdapter(Context ct, ArrayList<ShareRightItem> items, Define.accRightFrom type)
	{
		context = ct;
		inflater = LayoutInflater.from(ct);
		this.items = items;
		global = (Global)context.getApplicationContext();
		this.type = type;
		user = global.getTmpUser();
		// Both are read once here, even though only the one matching type is used in getView.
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
			convertView = inflater.inflate(R.layout.share_right_item, null);
			holder = new ItemHolder();
			holder.content = (LinearLayout)convertView.findViewById(R.id.item_layout);
			holder.img = (ImageView)convertView.findViewById(R.id.item_img);
			holder.user = (TextView)convertView.findViewById(R.id.item_user);
			holder.info = (TextView)convertView.findViewById(R.id.item_info);
			convertView.setTag(holder);
		}
		else
			holder = (ItemHolder)convertView.getTag();
		
		final ShareRightItem item = items.get(position);
		
		holder.content.setBackgroundColor(context.getResources().getColor(R.color.list_one));
			
		holder.user.setText(item.getName());
		
		// The two branches follow the same steps and differ only in whose share folder list they
		// read.
		if(type == Define.accRightFrom.USER)
		{
			Log.i(TAG,"user.getShareFolderList().size():" + user.getShareFolderList().size());
			// Folders are matched by name, and the first match wins. Its right string is shown and
			// its numeric right is copied into this row's item, so the item opened on tap carries
			// the owner's current right.
			if(user.getShareFolderList().size() != 0)
			{
				String valueName = item.getName();
				
				for(int j=0; j<user.getShareFolderList().size(); j++)
				{
					ShareRightItem checkItem = user.getShareFolderList().get(j);
					String checkName = checkItem.getName();
					if(checkName.equals(valueName))
					{
						Log.i(TAG,"checkItem name:" + checkItem.getName());
						holder.info.setText(checkItem.getStrRight(context));
						item.setRight(checkItem.getRight());
						break;
					}
				}
			}
			else
			{
				// With an empty list, the text is built from the item's right before that right is
				// reset to 0.
				holder.info.setText(item.getStrRight(context));
				item.setRight(0);
			}
		}
		else
		{
			Log.i(TAG,"user.getShareFolderList().size():" + group.getShareFolderList().size());
			Log.i(TAG,"shareFolder info:" + group.getShareFolderListInfo());
			if(group.getShareFolderList().size() != 0)
			{
				String valueName = item.getName();
				
				for(int j=0; j<group.getShareFolderList().size(); j++)
				{
					ShareRightItem checkItem = group.getShareFolderList().get(j);
					String checkName = checkItem.getName();
					if(checkName.equals(valueName))
					{
						Log.i(TAG,"checkItem name:" + checkItem.getName());
						holder.info.setText(checkItem.getStrRight(context));
						item.setRight(checkItem.getRight());
						break;
					}
				}
			}
			else
			{
				holder.info.setText(item.getStrRight(context));
				item.setRight(0);
			}
		}
			
		convertView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Global carries the tapped item to the next screen. The context must be an
				// Activity, since it is cast to start the activity for a result.
				global.setTempRight(item);
				
				Intent intent = new Intent();
				intent.setClass(context, AccRightSetActivity.class);
				((Activity)context).startActivityForResult(intent, CHANGE);
			}
		});
		
		return convertView;
	}
	
	public ArrayList<ShareRightItem> getItems()
	{
		return items;
	}

	/**
	 * Changes only the reference; the ListView redraws only after notifyDataSetChanged.
	 */
	public void setItems(ArrayList<ShareRightItem> items)
	{
		this.items = items;
	}

	public class ItemHolder
	{
		LinearLayout content;
		ImageView img; 
		TextView user; 
		TextView info;
		TextView size;
	} 
}
