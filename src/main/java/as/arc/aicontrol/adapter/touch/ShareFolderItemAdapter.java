/*
 * Lists share folders as rows with a name and a radio button, letting the user pick exactly one
 * folder or open a folder to browse its path. Each item's selected flag is the source of the radio
 * state, and the radio listener rewrites those flags across the whole list, then redraws. Tapping
 * the row starts TouchShareFolderPathActivity for a result with the folder's physical path and its
 * parent path, so the hosting Context must be an Activity.
 */
package as.arc.aicontrol.adapter.touch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import as.arc.aicontrol.fun.touch.TouchShareFolderPathActivity;
import as.arc.aicontrol.item.touch.ShareFolderItem;
import as.arc.nasmaster.R;

import java.util.ArrayList;

public class ShareFolderItemAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<ShareFolderItem> items;
	private LayoutInflater inflater;
	private static final String TAG = ShareFolderItemAdapter.class.getSimpleName();
	public ShareFolderItemAdapter(Context ct,ArrayList<ShareFolderItem> itemList) 
	{
		context = ct;			
		inflater=LayoutInflater.from(context);
			
		items = itemList;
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
		
	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		ItemHolder holder;
		
		if(convertView==null){
			convertView=inflater.inflate(R.layout.touch_sharefolder_item, null);
			holder=new ItemHolder();
			holder.content = (LinearLayout)convertView.findViewById(R.id.item_layout);
			holder.img = (ImageView)convertView.findViewById(R.id.imageView1);
			holder.go=(ImageView)convertView.findViewById(R.id.item_go);
			holder.name=(TextView)convertView.findViewById(R.id.item_name);
			holder.rBtn=(RadioButton)convertView.findViewById(R.id.item_radio);
			convertView.setTag(holder);
		}
		else{
			holder=(ItemHolder)convertView.getTag();
		}
			
		final ShareFolderItem item = items.get(position);
		// The radio state comes from the item on every bind, so recycled rows do not keep another
		// row's check mark.
		holder.rBtn.setChecked(item.isSelected());
		holder.content.setBackgroundColor(context.getResources().getColor(R.color.list_one));
		String folder_name = item.getText().toString().trim();
		holder.name.setText(folder_name);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				Intent intent = new Intent();				
				intent.setClass(context, TouchShareFolderPathActivity.class);
				// The parent is the path up to the last slash, for example "/share/docs" gives
				// "/share". A folder directly under the root, such as "/share", has its last slash
				// at index 0, so the parent becomes "/".
				if(item.getPhy_path().lastIndexOf("/")==0)
					intent.putExtra("parent_node", "/");
				else
					intent.putExtra("parent_node", item.getPhy_path().substring(0,item.getPhy_path().lastIndexOf("/")));
				intent.putExtra("current_node", item.getPhy_path());
				((Activity) context).startActivityForResult(intent, 1234);
				((Activity)context).overridePendingTransition(R.anim.activity_shift_left_hide, R.anim.activity_shift_left);
			}
		});
		// Keeps a single selection: all items are cleared, then only the clicked position is set,
		// and notifyDataSetChanged redraws every visible radio from those flags.
		holder.rBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < items.size(); i++) {				
					items.get(i).setSelected(false);
					if (i == position) { // 点到那行 就将那行的属性改变				
						items.get(i).setSelected(true);				
					}
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
		
	public class ItemHolder{
		LinearLayout content;
		ImageView img;
		ImageView go;
		TextView name;
		RadioButton rBtn;
	}
}
