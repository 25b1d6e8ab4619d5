/*
 * Shows a list of QuotaItem rows for the temporary user held in Global, each with a volume label
 * built from the vid and an editable quota in GB. Displayed quotas and edits are both matched to
 * the user's quota list by vid. Every keystroke copies the field's text into the row's item and
 * into the user's matching entry, so the user object holds the latest values without any save step
 * in this adapter.
 */
package as.arc.aicontrol.adapter.access;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.item.access.QuotaItem;
import as.arc.aicontrol.item.access.UserObject;
import as.arc.nasmaster.R;

import java.util.ArrayList;

public class QuotaItemAdapter extends BaseAdapter
{
	private static final String TAG = QuotaItemAdapter.class.getSimpleName();
	private Context context; 
	private LayoutInflater inflater;
	private Global global; 
	private ArrayList<QuotaItem> items; 
	/**
	 * Fetched from Global once, when the adapter is built, and shared by every row's watcher.
	 */
	private UserObject user;
	
	public QuotaItemAdapter(Context ct, ArrayList<QuotaItem> items)
	{
		context = ct;
		inflater = LayoutInflater.from(ct);
		this.items = items;
		global = (Global)context.getApplicationContext();
		user = global.getTmpUser();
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
		// Ids are plain positions and change whenever the list is reordered or replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ItemHolder holder;
		// Inflates and caches the row's views only for a new view. A recycled view brings its
		// holder, and that holder's old watcher, from the tag.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.quota_item, null);
			holder = new ItemHolder();
			holder.content = (LinearLayout)convertView.findViewById(R.id.item_layout);
			holder.img = (ImageView)convertView.findViewById(R.id.item_img);
			holder.name = (TextView)convertView.findViewById(R.id.item_name);
			holder.unit = (TextView)convertView.findViewById(R.id.item_unit);
			holder.quota = (EditText)convertView.findViewById(R.id.item_quota);
			convertView.setTag(holder);
		}
		else
			holder = (ItemHolder)convertView.getTag();
		
		final QuotaItem item = items.get(position);
		
		// a recycled view still carries the watcher of the row it showed before
		if(holder.watcher != null)
			holder.quota.removeTextChangedListener(holder.watcher);
		
		holder.content.setBackgroundColor(context.getResources().getColor(R.color.list_one));
			
		holder.unit.setText("GB");
		// The label joins the VOLUME string with the vid, not with the volume name.
		holder.name.setText(context.getResources().getString(R.string.VOLUME) + item.getVid());
		
		// The item's own quota is shown, then replaced when the user's list has an entry with this
		// vid. The first match wins.
		holder.quota.setText(item.getQuota());
		if(user.getQuotaItemList().size() != 0)
		{
			String valueName = item.getVid();
			
			for(int j=0; j<user.getQuotaItemList().size(); j++)
			{
				QuotaItem checkItem = user.getQuotaItemList().get(j);
				String checkName = checkItem.getVid();
				if(checkName.equals(valueName))
				{
					Log.i(TAG,"checkItem name:" + checkItem.getVid());
					Log.i(TAG,"checkItem quota:" + checkItem.getQuota());
					holder.quota.setText(checkItem.getQuota());
					break;
				}
			}
		}
		
		// Each bind makes a new watcher that captures this row's item and holder. That is why the
		// old one must be detached first, or typing would also change the item shown earlier.
		holder.watcher = new TextWatcher() 
		{
	         public void afterTextChanged(Editable s) 
	         {
	        	 
	         }
	         
	         public void beforeTextChanged(CharSequence s,int start, int count, int after) 
	         {
	         }
	         
	         // The whole text is stored, not just the changed part. Clearing the field stores an
	         // empty string in both the item and the matching user entry.
	         public void onTextChanged(CharSequence s, int start, int before, int count) 
	         {
	        	 Log.i(TAG,"onTextChanged:" + holder.quota.getText());
				 item.setQuota(holder.quota.getText().toString());
				 if(user.getQuotaItemList().size() != 0)
		    		{
		    			String valueName = item.getVid();
		    			
		    			for(int j=0; j<user.getQuotaItemList().size(); j++)
		    			{
		    				QuotaItem checkItem = user.getQuotaItemList().get(j);
		    				String checkName = checkItem.getVid();
		    				if(checkName.equals(valueName))
		    				{
		    					Log.i(TAG,"set user quota item:" + holder.quota.getText().toString());
		    					checkItem.setQuota(holder.quota.getText().toString());
		    					break;
		    				}
		    			}
		    		}
	         }
	    };
		// Added after the quota text is set, so the value shown from the user's list is not echoed
		// back.
		holder.quota.addTextChangedListener(holder.watcher);
		return convertView;
	}
	
	public ArrayList<QuotaItem> getItems()
	{
		return items;
	}

	public void setItems(ArrayList<QuotaItem> items)
	{
		// Replaces the list reference only; call notifyDataSetChanged afterwards.
		this.items = items;
	}

	public class ItemHolder
	{
		LinearLayout content;
		ImageView img; 
		TextView name; 
		TextView unit;
		EditText quota;
		TextWatcher watcher;
	} 
}
