/*
 * Backs a popup menu list where each row shows the text and icon of one Item_PopWindow. A tap on a
 * row's background broadcasts POP_WINDOW_ACTION with the row position, so the receiver maps that
 * position back to its own copy of the item list. The remaining constructor values are stored in
 * fields for the popup.
 */
package as.arc.aicontrol.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.item.Item_PopWindow;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.UITool;
import as.arc.nasmaster.R;

import java.util.ArrayList;

public class PopWindowAdapter extends BaseAdapter 
{
	private final static String TAG = PopWindowAdapter.class.getSimpleName();
	private LayoutInflater inflater;
    private Context context;
    private ArrayList<Item_PopWindow> items;
    Global global;
    UITool uiTool;
    /**
     * Kept as a field rather than a local, so it always holds the holder of the row most recently
     * bound.
     */
    ItemHolder holder;
    PopupWindow popupWindow;
    int grid_list;
    int actionWindowType;
    int windowColor;
    
    /**
     * The items list is stored by reference, and the application context must be a Global for the
     * cast to succeed.
     */
    public PopWindowAdapter(Context ct, ArrayList<Item_PopWindow> items, int grid_list, int actionWindowType, PopupWindow popupWindow, int color) 
    {
        context = ct;
        inflater = LayoutInflater.from(ct);
        global = (Global) context.getApplicationContext();
        uiTool = global.getUITool();
        this.popupWindow = popupWindow;
        this.grid_list = grid_list;
        this.items = items;
        this.actionWindowType = actionWindowType;
        this.windowColor = color;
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) 
    {
       Item_PopWindow item = (Item_PopWindow)getItem(position);
       
        // A new row is inflated only when there is no view to recycle; otherwise its cached holder
        // is reused and only the text and icon are rebound.
        if (convertView == null) {
        	holder = new ItemHolder();
        	convertView = inflater.inflate(R.layout.adapter_pop_window, null);
        	holder.popWindowText = (TextView) convertView.findViewById(R.id.pop_window_text);
        	holder.popWindowIcon = (ImageView) convertView.findViewById(R.id.pop_window_icon);
        	holder.pop_window_background = (RelativeLayout) convertView.findViewById(R.id.pop_window_background);
        	convertView.setTag(holder);
        } else {
        	holder = (ItemHolder)convertView.getTag();
        }	
        
        holder.popWindowText.setText(item.getText());
        holder.popWindowIcon.setImageDrawable(item.getIcon());
        
        // The listener sits on the background layout, so only taps inside that layout trigger the
        // action.
        holder.pop_window_background.setOnClickListener(new View.OnClickListener() 
    	{	
    		public void onClick(View view)
    		{
    			Intent intent = new Intent(Define.INTENT_FILTER);
    			intent.putExtra(Define.ACT_SHOW, Define.POP_WINDOW_ACTION);
    			// The index sent is the position captured when this row was bound; the receiver
    			// reads it under the key "position".
    			intent.putExtra("position", position);
    			context.sendBroadcast(intent);
    		}
    	});
        
        return convertView;
    }
 
    public class ItemHolder {
    	TextView popWindowText;
    	ImageView popWindowIcon;
    	RelativeLayout pop_window_background;
    }
}
