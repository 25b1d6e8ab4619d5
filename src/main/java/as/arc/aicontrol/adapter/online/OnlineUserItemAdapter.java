/*
 * Shows connected users as list rows with source IP, user name, protocol name and connection time,
 * reusing row views through a cached ItemHolder. Numeric protocol codes are mapped to names by
 * protolFormat, and times are formatted by the shared Tools from the Global application object.
 * Tapping a row stores the item in Global.tmpOnlineUser and starts OnlineUserInfoActivity for a
 * result, passing the same fields in a Bundle. The hosting Context must be an Activity, because
 * the click handler casts it to start the detail screen.
 */
package as.arc.aicontrol.adapter.online;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.fun.online.OnlineUserInfoActivity;
import as.arc.aicontrol.item.online.OnlineUser;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import java.util.ArrayList;

public class OnlineUserItemAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<OnlineUser> items;
	private LayoutInflater inflater;
	private Tools tools;
	private Global global;
	
	public OnlineUserItemAdapter(Context ct,ArrayList<OnlineUser> itemList) 
	{
		context = ct;			
		inflater=LayoutInflater.from(context);
			
		items = itemList;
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
		return position;
	}
	
	/**
	 * Maps a numeric protocol code to a display name, for example "5" gives "SAMBA". A code
	 * outside 0 to 7 returns an empty string, and so does a null or non-numeric value, because the
	 * parse exception is caught.
	 */
	private String protolFormat(String protocol){
		String proto = null;
		try{
			// Set to empty inside the try, so a failed parse returns "" rather than null.
			proto = "";
		switch (Integer.valueOf(protocol)){
		case 0: proto = "AFP"; break;
		case 1: proto = "FTP"; break;
		case 2: proto = "HTTP/HTTPS"; break;
		case 3: proto = "ISCSI"; break;
		case 4: proto = "RSYNC"; break;
		case 5: proto = "SAMBA"; break;
		case 6: proto = "SSH"; break;
		case 7: proto = "WebDAV";break;
		}
		}catch(Exception e){
			
		}
		return proto;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		ItemHolder holder;
		
		if(convertView==null){
			convertView=inflater.inflate(R.layout.online_item, null);
			holder=new ItemHolder();
			holder.content = (LinearLayout)convertView.findViewById(R.id.item_layout);
			holder.img = (ImageView)convertView.findViewById(R.id.item_img);
			holder.ip = (TextView)convertView.findViewById(R.id.item_ip);
			holder.user = (TextView)convertView.findViewById(R.id.item_user);
			holder.type = (TextView)convertView.findViewById(R.id.item_type);
			holder.date = (TextView)convertView.findViewById(R.id.item_date);
			convertView.setTag(holder);
		}
		else{
			holder=(ItemHolder)convertView.getTag();
		}
			
		final OnlineUser item = items.get(position);
		// Background and texts are set on every bind because recycled rows keep the previous
		// item's values.
		holder.content.setBackgroundColor(context.getResources().getColor(R.color.list_one));
		holder.ip.setText(item.getFrom());
		holder.user.setText(item.getUser());
		holder.type.setText(protolFormat(item.getProtocol()));
		// The item's time string is formatted by Tools.millisecondsStrToDate with the unit
		// argument "s".
		holder.date.setText(tools.millisecondsStrToDate(item.getTime(), "s"));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The full item is kept in Global so the detail screen can use it beyond what the
				// Bundle carries.
				global.tmpOnlineUser = item;// store value into global
				Intent intent = new Intent();
				intent.setClass(context, OnlineUserInfoActivity.class);
				Bundle bundle = new Bundle();//store value to transfer
				// The position and raw protocol code are passed along with the formatted fields,
				// so the result returned under the Define.BLOCK_IP request code can be tied back
				// to a row.
				bundle.putInt("position", position);
				bundle.putString("ip", item.getFrom());
				bundle.putString("user", item.getUser());
				bundle.putString("type", protolFormat(item.getProtocol()));
				bundle.putString("date", tools.millisecondsStrToDate(item.getTime(), "s"));
				bundle.putString("pid", item.getPid());
				bundle.putString("sid", item.getSid());
				bundle.putString("protocol", item.getProtocol());
				bundle.putString("access_resource", item.getAccess_resource());
				intent.putExtras(bundle);
				((Activity) context).startActivityForResult(intent, Define.BLOCK_IP);
			}
		});
		return convertView;
	}
		
	public class ItemHolder{
		LinearLayout content;
		ImageView img;
		TextView ip;
		TextView user;
		TextView type;
		TextView date;
	}
}
