/*
 * Supplies the rows of a chart legend built from a list of DiskData, one row per entry, each
 * showing a colored swatch and the entry's name in the same color. Android's list calls getCount,
 * getItem and getView, and getView reuses an inflated row through the ItemHolder stored as its
 * tag. For each row it picks a starting font size from the screen density, then shrinks the size
 * until the measured text height fits a thirtieth of the screen height. The context must be an
 * Activity, because getView casts it to one to read the display size and metrics.
 */
package as.arc.aicontrol.adapter.monitor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.item.chart.DiskData;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import java.util.ArrayList;

public class DiskLegendAdapter extends BaseAdapter {
	
	private final static String TAG="DiskLegendAdapter";
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<DiskData> items;
	private Global global;
	private  Tools tools;
	
	/**
	 * Rows take colorList[position % 9], so with nine colors row 9 repeats the color of row 0 and
	 * row 10 the color of row 1.
	 */
	int[] colorList = {	  Color.rgb(117, 137, 8),Color.rgb(15, 86, 151),Color.rgb(137, 14, 26),
						  Color.rgb(227, 118, 3),Color.rgb(255, 203, 38),Color.rgb(150, 15, 122),
						  Color.rgb(32, 157, 139),Color.rgb(111, 104, 104),
				          Color.rgb(135, 79, 14)};	
	
	/**
	 * The caller's list itself is kept, so later changes to it show on the next getView; a null
	 * list makes getCount throw.
	 */
	public DiskLegendAdapter(Context ct, ArrayList<DiskData> item) {
		context = ct;
		inflater = LayoutInflater.from(ct);
		items = item;
	}	

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return (long) i;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder = null;
        
        // A row is inflated only when the list offers no recycled view; the holder saved as the
        // tag spares later findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.legend_item, null);
            holder = new ItemHolder();
            holder.legendIcon = (ImageView) convertView.findViewById(R.id.legendIcon);
            holder.iconLayout = (LinearLayout)convertView.findViewById(R.id.iconLayout);
			holder.legendText = (TextView) convertView.findViewById(R.id.legendText);
           
			convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        DiskData item= (DiskData) items.get(position);
        // The swatch and the text use the same palette index so the two always match.
        holder.legendIcon.setBackgroundColor(colorList[position%9]);
        holder.legendText.setText(item.getName());
        holder.legendText.setTextColor(colorList[position%9]);
        
        
        //set AutoTextSize 
        int display_width = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
		int display_height = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight();
		int FONT_SIZE=20,MAX_HEIGHT=1;
		DisplayMetrics displayMetrics =  new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		// Android defines 240, 120 and 160 dpi as its high, low and medium densities; any other
		// density keeps the starting size of 20.
		switch(displayMetrics.densityDpi){

	        case 240:
	            Log.d(TAG,"DENSITY_HIGH");
	            FONT_SIZE=20;
	            break;

	        case 120:
	            Log.d(TAG,"DENSITY_LOW");
	            FONT_SIZE=12;
	            break;
	        case 160:
	            Log.d(TAG,"DENSITY_MEDIUM");
	            FONT_SIZE=16;
	            break;
		}
		
		// This is a pixel limit, for example 64 on a display 1920 pixels tall.
		MAX_HEIGHT = display_height/30;	
        holder.legendText.setSelected(true);
		holder.legendText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FONT_SIZE);  
		
		// shrink the text until it fits into the maximum height
		TextPaint paint = holder.legendText.getPaint();
		// Each pass measures the current text with the view's paint and stops once the bounds fit
		// MAX_HEIGHT; otherwise it sets size i and measures again, so the size steps down
		// FONT_SIZE, FONT_SIZE-1 and so on, to 0 at most.
		for (int i = FONT_SIZE; i >= 0; i--) {
	        Rect r = new Rect();
	        String text = String.valueOf(holder.legendText.getText());
	        paint.getTextBounds(text, 0, text.length(), r);
	        if (r.height() <= MAX_HEIGHT) {
	            break;
	        }
	        holder.legendText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, i);
	    }
		 return convertView;
    }	

	/**
	 * Caches one row's child views and is stored as that row's tag.
	 */
	public class ItemHolder {
        ImageView legendIcon;
        LinearLayout iconLayout;
		TextView legendText;
	}

}
