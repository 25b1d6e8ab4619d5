/*
 * Binds a list of blocked addresses to list rows, one reusable view per row with its widgets
 * cached in an ItemHolder kept as the view's tag. Each row shows the IP, an icon and label picked
 * by the item's block-time code, and, for timed blocks, the remaining time formatted through the
 * app-wide Tools. The adapter reads the caller's list directly, so changes to that list show on
 * the next redraw. Both a long press on the row and a tap on its delete icon send the same
 * broadcast with the row position; the receiver is expected to confirm and remove the entry.
 */
package as.arc.aicontrol.adapter.online;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.item.online.Block;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import java.util.ArrayList;

public class BlockItemAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<Block> items;
	private Global global;
	private Tools tools;
	private LayoutInflater inflater;
	private static final String TAG = BlockItemAdapter.class.getSimpleName();
	public BlockItemAdapter(Context ct,ArrayList<Block> itemList) 
	{
		context = ct;			
		inflater=LayoutInflater.from(context);
			
		items = itemList;
		// The application object must be the app's Global class, or this cast throws
		// ClassCastException; Tools is taken from it once and shared by every row.
		global = (Global) context.getApplicationContext();
		tools = global.getTools();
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
		// Row ids are just positions, so an id refers to a different item after the list changes.
		return position;
	}
		
	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		ItemHolder holder;
		
		// A null convertView means no recycled row is available, so one is inflated and its child
		// views are looked up once; otherwise the cached holder is reused.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.block_item, null);
			holder=new ItemHolder();
			holder.content = (RelativeLayout)convertView.findViewById(R.id.item_layout);
			holder.img = (ImageView)convertView.findViewById(R.id.item_img);
			holder.status = (ImageView)convertView.findViewById(R.id.item_status);
			holder.delBlockIp = (ImageView)convertView.findViewById(R.id.delBlockIp);
			holder.ip = (TextView)convertView.findViewById(R.id.item_ip);
			holder.statusInfo = (TextView)convertView.findViewById(R.id.item_satus_info);
			holder.date=(TextView)convertView.findViewById(R.id.item_date);
			convertView.setTag(holder);
		}
		else{
			holder=(ItemHolder)convertView.getTag();
		}
			
		Block item = items.get(position);
		// Every bound field is set again here because a recycled view still carries the previous
		// item's values.
		holder.content.setBackgroundColor(context.getResources().getColor(R.color.list_one));
		holder.ip.setText(item.getIp());
		// The block-time code picks the branch: "1" to "5" are timed blocks whose remaining
		// seconds are shown as a date, while "0" and any other value are shown as permanent with
		// an empty date.
		String block = item.getBlocktime();
		if (block.equals("0")) {//forever
			holder.status.setImageResource(R.drawable.icon_block_forever);
			holder.statusInfo.setText((context.getResources().getString(R.string.BLOCK_FOREVER)));
			holder.date.setText(""); 
		}
		else if(block.equals("1")){
			holder.status.setImageResource(R.drawable.icon_block_1day);
			holder.statusInfo.setText(context.getResources().getString(R.string.BLOCK_1DAY));
			// The remaining time is a seconds string from the item, turned into display text by
			// Tools.secondsStrToDate.
			holder.date.setText(tools.secondsStrToDate(item.getRemaintime()));
		}
		else if(block.equals("2")){
			holder.status.setImageResource(R.drawable.icon_block_2days);
			holder.statusInfo.setText(context.getResources().getString(R.string.BLOCK_2DAYS));
			holder.date.setText(tools.secondsStrToDate(item.getRemaintime()));
		}
		else if(block.equals("3")){
			holder.status.setImageResource(R.drawable.icon_block_3days);
			holder.statusInfo.setText(context.getResources().getString(R.string.BLOCK_3DAYS));
			holder.date.setText(tools.secondsStrToDate(item.getRemaintime()));
		}
		else if(block.equals("4")){
			holder.status.setImageResource(R.drawable.icon_block_1week);
			holder.statusInfo.setText(context.getResources().getString(R.string.BLOCK_1WEEK));
			holder.date.setText(tools.secondsStrToDate(item.getRemaintime()));
		}
		else if(block.equals("5")){
			holder.status.setImageResource(R.drawable.icon_block_1month);  
			holder.statusInfo.setText(context.getResources().getString(R.string.BLOCK_1MONTH));
			holder.date.setText(tools.secondsStrToDate(item.getRemaintime()));
		}
		else{
			holder.status.setImageResource(R.drawable.icon_block_forever);
			holder.statusInfo.setText((context.getResources().getString(R.string.BLOCK_FOREVER)));
			holder.date.setText("");
		}
		// Listeners are set again on every bind so the captured position matches the item now
		// shown in this view.
		convertView.setOnLongClickListener(new View.OnLongClickListener(){

			@Override
			public boolean onLongClick(View v) {
				Log.i(TAG, "click position:"+position);
				Intent SHOW = new Intent(Define.INTENT_FILTER);
				SHOW.putExtra(Define.ACT_SHOW, Define.CONFIRM_DELETE);				
				// The receiver gets only the position under "favorite_index", so it must look the
				// item up in the same list.
				SHOW.putExtra("favorite_index", position);
				context.sendBroadcast(SHOW);
				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}
			
		});
		// The delete icon sends the same confirm-delete broadcast as a long press on the row.
		holder.delBlockIp.setOnClickListener(new View.OnClickListener(){

			public void onClick(View arg0) {
				Log.i(TAG, "click position:"+position);
				Intent SHOW = new Intent(Define.INTENT_FILTER);
				SHOW.putExtra(Define.ACT_SHOW, Define.CONFIRM_DELETE);				
				SHOW.putExtra("favorite_index", position);
				context.sendBroadcast(SHOW);
			}});
		return convertView;
	}
		
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	public class ItemHolder{
		RelativeLayout content;
		ImageView img;
		ImageView status;
		ImageView delBlockIp;
		TextView ip;
		TextView statusInfo;
		TextView date;
	}
}
