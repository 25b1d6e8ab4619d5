/*
 * Binds the saved-server list to rows whose layout, delete icon and wake icon depend on the shared
 * global.favoriteType mode. Each row shows the server name and description, cut at the first
 * colon. A tap either opens ServerInfo for editing or starts a login through LoginTool, and a long
 * press or the delete icon broadcasts a delete confirmation with the row position. Every handler
 * first stores the tapped server in global.selServer, so the next screen or the broadcast receiver
 * reads the server from there rather than from the intent.
 */
package as.arc.aicontrol.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.MainActivity;
import as.arc.aicontrol.utils.BundleKey;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import com.velveza.library.login.LoginTool;
import com.velveza.library.login.Server;
import com.velveza.library.login.wol.WakeOnLan;
import com.velveza.ui.login.ServerInfo;

import java.util.ArrayList;

public class FavoriteItemAdapter extends BaseAdapter 
{
	private final static String TAG = FavoriteItemAdapter.class.getSimpleName();
	private LayoutInflater inflater;
    private Context context;
    private ArrayList<Server> items;
    private Global global;
    private Tools tools;
    private LoginTool loginTool;
    /**
     * Passed to LoginTool.runLoginTask as the activity class for the login flow.
     */
    Class targetClass = MainActivity.class;
    /**
     * Dialog supplied by the caller and handed unchanged to runLoginTask; this adapter never
     * creates it.
     */
    ProgressDialog loading;

    
    /**
     * The list is stored as given, not copied, so the caller's later changes show once the adapter
     * is notified; the application object must be a Global or the cast throws.
     */
    public FavoriteItemAdapter(Context ct, ArrayList<Server> items, ProgressDialog loading) 
    {
        context = ct;
        inflater = LayoutInflater.from(ct);
        this.items = items;
        this.loading = loading;
        global = (Global) context.getApplicationContext();
        tools = global.getTools();
        loginTool = new LoginTool(ct);
    }
 
    public int getCount() {
        return items.size();
    }
 
    public Object getItem(int position) {
        return items.get(position);
    }
 
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Keeps the text before the first colon, e.g. "NAS01:5000" becomes "NAS01"; text without a
     * colon, including "", is returned unchanged, and a null value throws on indexOf.
     */
    public String showValue(String value)
    {
        int findex = value.indexOf(":");
        if (findex != -1) {
            value = value.substring(0,findex);
        }
        return value;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) 
    {
        final ItemHolder holder;
        // The layout is chosen only when a new row is inflated; a recycled row keeps the layout
        // and holder it was first built with.
        if (convertView == null) {
        	if (global.favoriteType != Define.favoriteShowType.LOGIN)
        	{
        		convertView = inflater.inflate(R.layout.favorite_item, null);
        	}else
        	{
        		convertView = inflater.inflate(R.layout.server_item, null);
        	}
            
            holder = new ItemHolder();
            holder.description = (TextView) convertView.findViewById(R.id.item_description); 
            holder.content = (LinearLayout)convertView.findViewById(R.id.item_layout);
            holder.name = (TextView) convertView.findViewById(R.id.item_name);
            holder.imgDel = (ImageView)convertView.findViewById(R.id.img_del);
            holder.img_wakeOnLan = (ImageView)convertView.findViewById(R.id.img_wakeOnLan);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder)convertView.getTag();
        }

        tools.setTextTypeface(holder.description, "fonts/roboto/Roboto-Regular.ttf");
        tools.setTextTypeface(holder.name, "fonts/roboto/Roboto-Regular.ttf");
        final Server item = items.get(position);
        // Reset on every bind because the row view may be recycled from another position.
        holder.content.setBackgroundColor(context.getResources().getColor(R.color.list_one));
        
        // Both login-type branches apply the same rule: the name prefers the server name and falls
        // back to getName(), and the description prefers getDescri() and falls back to getName(),
        // each cut at the colon; e.g. server name "" and name "Home:1" shows "Home".
        if (item.getLoginType() == Server.LOGINTYPE.AUTO)
        {
        	if (showValue(item.getServerName()).equalsIgnoreCase("")){
        		holder.name.setText(showValue(item.getName()));
        	}else
        	{
        		holder.name.setText(showValue(item.getServerName()));
        	}
        	
        	if (showValue(item.getDescri()).equalsIgnoreCase(""))
        	{
        		holder.description.setText(showValue(item.getName()));
        	}else
        	{
        		holder.description.setText(showValue(item.getDescri()));	
        	}
        	
        }
        else
        {
        	if (showValue(item.getServerName()).equalsIgnoreCase("")){
        		holder.name.setText(showValue(item.getName()));
        	}else
        	{
        		holder.name.setText(showValue(item.getServerName()));
        	}
        	
        	if (showValue(item.getDescri()).equalsIgnoreCase(""))
        	{
        		holder.description.setText(showValue(item.getName()));
        	}else
        	{
        		holder.description.setText(showValue(item.getDescri()));	
        	}
        	
        }
        
        // Outside login mode, SHOW hides the delete icon with a slide-out animation and any other
        // mode shows it sliding in.
        if (global.favoriteType != Define.favoriteShowType.LOGIN)
        {
        	if (global.favoriteType == Define.favoriteShowType.SHOW)
        	{
        		holder.imgDel.setVisibility(View.GONE);
        		holder.imgDel.setAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_shift_right_hide));
        	}else
        	{
        		holder.imgDel.setVisibility(View.VISIBLE);
        		holder.imgDel.setAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_shift_right));
        	}	
        }else
        {
        	// In login mode, the delete icon marks servers that are already logged in
        	boolean isFind = false;
        	// Servers are matched by getName() equality against global.loginList, and the search
        	// stops at the first hit; an empty list hides the icon without searching.
        	if (global.loginList.size() != 0)
			{
        		for (int i=0;i<global.loginList.size();i++)
        		{
        			Server check  = global.loginList.get(i);
        			if (check.getName().equals(item.getName()))
        			{
        				isFind  =true;
        				break;
        			}
        		}
        		if (isFind)
	        	{
	        		holder.imgDel.setVisibility(View.VISIBLE);
	        	}else
	        	{
	        		holder.imgDel.setVisibility(View.GONE);
	        	}	
			}else{
				holder.imgDel.setVisibility(View.GONE);
			}
        }
        
        // The wake icon is hidden only in EDIT mode and is visible in every other mode.
        if(global.favoriteType == Define.favoriteShowType.EDIT)
    	{
    		holder.img_wakeOnLan.setVisibility(View.GONE);		
    	}else
    	{
    		holder.img_wakeOnLan.setVisibility(View.VISIBLE);
    	}
        
        // Wake on LAN
        holder.img_wakeOnLan.setOnClickListener(new View.OnClickListener() 
    	{	
    		public void onClick(View view)
    		{
    			// Wake-on-LAN is sent for this row's server using the context of the adapter.
    			WakeOnLan.wake_on_lan(context, item);
    		}
    	});
        
        // The delete icon only asks for confirmation: it broadcasts CONFIRM_DELETE with the row
        // index, and the receiver decides whether to remove the entry.
        holder.imgDel.setOnClickListener(new View.OnClickListener() 
    	{	
    		public void onClick(View view)
    		{
    			global.selServer = item;
    			
    			Intent intent = new Intent(Define.INTENT_FILTER);
    			Bundle bundle = new Bundle();
    			intent.putExtra(Define.ACT_SHOW, Define.CONFIRM_DELETE);
    			// position is the final parameter captured at bind time, so it is the index this
    			// row had when it was last bound.
    			intent.putExtra("favorite_index", position);
    			context.sendBroadcast(intent);
    		}
    	});
        
        // In EDIT mode a tap opens ServerInfo for the server; in any other mode it starts a login
        // for it.
        convertView.setOnClickListener(new View.OnClickListener() 
    	{	
    		public void onClick(View view)
    		{
    			global.selServer = item;
    			
    			if (global.favoriteType == Define.favoriteShowType.EDIT)
    			{
    				Intent intent = new Intent();
    				intent.setClass(context, ServerInfo.class);
    				Bundle bundle=new Bundle();
    				// Login types map as CLOUD to CLOUD, HOSTIP to HOST and anything else to AUTO.
    				if (item.getLoginType() == Server.LOGINTYPE.CLOUD)
    				{
    					bundle.putString("loginType", BundleKey.loginType.CLOUD.name());	
    				}else if (item.getLoginType() == Server.LOGINTYPE.HOSTIP)
            		{
    					bundle.putString("loginType", BundleKey.loginType.HOST.name());
            		}else
            		{
            			bundle.putString("loginType", BundleKey.loginType.AUTO.name());
            		}
    				// showName goes straight onto the intent, while the other values travel in the
    				// bundle that putExtras merges into the same extras.
    				intent.putExtra("showName", item.getShow());
    				bundle.putString("actionType", BundleKey.actionType.FAVORITE.name());
    				intent.putExtras(bundle);
    				
    				context.startActivity(intent);
    			}else
    			{
    				// loginTool is always set in the constructor, so this check only guards
    				// against a null field.
    				if(loginTool != null)
    		        {	
    		            loginTool.runLoginTask(context, com.velveza.library.login.Define.loginAct.GENERAL, loading, item, false, targetClass, "", "0");      
    		        }	
    			}
    		}
    	});
        
        // A long press sends the same delete confirmation as the delete icon; returning true
        // consumes the event so the row's click handler does not also run.
        convertView.setOnLongClickListener(new View.OnLongClickListener() 
    	{	
    		public boolean onLongClick(View view)
    		{
    			global.selServer = item;
    			
    			Intent intent = new Intent(Define.INTENT_FILTER);
    			intent.putExtra(Define.ACT_SHOW, Define.CONFIRM_DELETE);
    			intent.putExtra("favorite_index", position);
    			context.sendBroadcast(intent);
    			
    			return true;
    		}
    	});
        
        return convertView;
    }
 
    /**
     * Caches the row's child views in the view tag so recycled rows skip findViewById.
     */
    public class ItemHolder {
        LinearLayout content;
        TextView name;
        TextView description;
        ImageView img_wakeOnLan;
        ImageView imgDel;
    }
}
