/*
 * Lists storage volumes. An entry named "header", in any letter case, gets a plain header layout,
 * and every other entry gets a card with name, total, used and free text plus a pie chart of its
 * parts. getViewTypeCount and getItemViewType keep the two layouts in separate recycling pools, so
 * getView can trust that a recycled view matches the row kind. For volume rows, initialChart
 * styles the pie and calls setData to build slices from the entry's DiskData percentages, then
 * animates it. A click listener swaps the expand arrow according to the chart's visibility.
 */
package as.arc.aicontrol.adapter.monitor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import as.arc.aicontrol.item.chart.DiskData;
import as.arc.aicontrol.item.monitor.Item_Volume;
import as.arc.nasmaster.R;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Legend;

import java.util.ArrayList;

public class VolumeAdapter extends BaseAdapter {
	private static final String TAG = VolumeAdapter.class.getSimpleName();
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<Item_Volume> items;
	
	/**
	 * The caller's list itself is kept, not a copy.
	 */
	public VolumeAdapter(Context ct, ArrayList<Item_Volume> item) {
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

	// The header row has its own layout, so it is only ever recycled as a header.
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int i) {
		// Header rows are type 0 and volume rows type 1; any type returned must stay below
		// getViewTypeCount().
		return items.get(i).getName().equalsIgnoreCase("header") ? 0 : 1;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item_Volume item = (Item_Volume) getItem(position);
        ItemHolder holder = null;
        
        if (convertView == null) {
            holder = new ItemHolder();
            // A header's holder keeps all its fields null, so the binding code below must skip
            // header rows, which its name check does.
            if(item.getName().equalsIgnoreCase("header"))
			{
            	convertView = inflater.inflate(R.layout.list_header, null);
			}
			else{
				convertView = inflater.inflate(R.layout.adapter_volume, null);
				holder.group = (TextView) convertView.findViewById(R.id.volume_name); 
	            holder.total = (TextView) convertView.findViewById(R.id.text_total);
	            holder.used = (TextView) convertView.findViewById(R.id.text_used);
	            holder.free = (TextView) convertView.findViewById(R.id.text_free);
	            holder.chart = (PieChart) convertView.findViewById(R.id.chart);
	            holder.action = (ImageView) convertView.findViewById(R.id.action_expand);
	            holder.volume_frame = (RelativeLayout) convertView.findViewById(R.id.volume_frame);
	            holder.volume_frame_expanded = (RelativeLayout) convertView.findViewById(R.id.volume_frame_expanded);
	            holder.text_left = (TextView) convertView.findViewById(R.id.text_left);
			}
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        
        if(!item.getName().equalsIgnoreCase("header"))
        {
        	// The backgrounds are applied again on every bind, so a recycled card always gets
        	// them.
        	holder.volume_frame.setBackground (context.getResources().getDrawable(R.drawable.rounded_corners_top_list_one));
        	holder.volume_frame_expanded.setBackground (context.getResources().getDrawable(R.drawable.rounded_corners_bottom_list_one));

            holder.text_left.setText(R.string.DISK);
        	
        holder.group.setText(item.getName());
        holder.total.setText(context.getString(R.string.TOTAL_CAPACITY)+" : "+item.getTotal());
        holder.used.setText(context.getString(R.string.USED)+" : "+item.getUsed());
        holder.free.setText(context.getString(R.string.FREE)+" : "+item.getFree());
        // The chart is rebuilt and re-animated on every bind, including each time a row scrolls
        // back into view.
        initialChart(holder.chart, item.getPartValues(),item.getName());
	        
      // A final copy lets the listener reach this row's views.
      final ItemHolder clickHolder = holder;
      convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the icon changes here, to collapse when the chart is visible and to expand
				// otherwise; the chart's visibility is not touched.
				if(clickHolder.chart.getVisibility() == RelativeLayout.VISIBLE)
				{
					clickHolder.action.setImageResource(R.drawable.ic_action_collapse);
				}
				else
				{
					clickHolder.action.setImageResource(R.drawable.ic_action_expand);
				}
			}
		});
        }      
        return convertView;
    }	
	public class ItemHolder {
		RelativeLayout volume_frame;
		RelativeLayout volume_frame_expanded;
		TextView text_left;
		TextView group;
		TextView total;
        TextView used;
        TextView free;
        PieChart chart;
        ImageView action;
	}
	/**
	 * Styles the pie with a hole in list_bg color, Roboto fonts and a legend to the right,
	 * registers the selection listener and loads the data through setData. It then starts the
	 * animation, so it must run after setData.
	 */
	private void initialChart(PieChart mChart, ArrayList<DiskData> list, String name) {
		// change the color of the center-hole
        mChart.setHoleColor(context.getResources().getColor(R.color.list_bg));
        Typeface tf = Typeface.createFromAsset(context.getAssets(),
    			"fonts/roboto/Roboto-Light.ttf");
        mChart.setValueTypeface(tf);
        mChart.setCenterTextTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/roboto/Roboto-Light.ttf"));
         
        mChart.setHoleRadius(40f);
        mChart.setDescription("");
        mChart.setDrawYValues(false);
        mChart.setDrawCenterText(true);
        mChart.setDrawHoleEnabled(true);
        mChart.setRotationAngle(0);
        mChart.setDrawXValues(false);
        // enable rotation of the chart by touch
        mChart.setRotationEnabled(true);
        mChart.setOnChartValueSelectedListener(chart_select_listener);
        setData(list,mChart);

        // The chart animates both axes over 1500 ms and spins from 0 to 360 degrees over 2000 ms.
        mChart.animateXY(1500, 1500);
        mChart.spin(2000, 0, 360);
        
        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        l.setTextColor(context.getResources().getColor(R.color.chart_legend));
        l.setTypeface(Typeface.createFromAsset(context.getAssets(),
    			"fonts/roboto/Roboto-Regular.ttf"));
        l.setXEntrySpace(7f);
        l.setYEntrySpace(5f);
	}
	
	/**
	 * Makes one slice per DiskData, with its percent as the value and its position as the x index,
	 * labelled by name. For example, percents 30.5 and 69.5 give Entry(30.5, 0) and Entry(69.5,
	 * 1).
	 */
	private void setData(ArrayList<DiskData> list, PieChart mChart) {
		ArrayList<Entry> yVals1 = new ArrayList<Entry>();
		
		for(int i=0;i<list.size();i++)
		{
			double value = list.get(i).getPercent();
			// The double is converted to a float through its string form.
			yVals1.add(new Entry(Float.parseFloat(String.valueOf(value)), i));
			
		}
        
        ArrayList<String> xVals = new ArrayList<String>();

        	for(int i=0;i<list.size();i++)
    		{
    			xVals.add(list.get(i).getName());
    			
    		}
        
        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(3f);

        int[] colorList = {	  Color.rgb(234, 201, 63),Color.rgb(234, 130, 17),Color.rgb(83, 211, 158),
       						  Color.rgb(255, 80, 80),Color.rgb(52, 176, 207),Color.rgb(125, 107, 191),
       						  Color.rgb(142, 153, 77),Color.rgb(87,168,234), Color.rgb(186,153,153),
       						  Color.rgb(160, 163, 168)};
        
        // The ten custom colors come first so the first ten slices use them; the library templates
        // and holo blue follow for later slices.
        ArrayList<Integer> colors = new ArrayList<Integer>();
        for(int c:colorList)
        {
        	    colors.add(c);
        }
     
        for ( int c:ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        for ( int c:ColorTemplate.JOYFUL_COLORS)
            colors.add(c);

        for ( int c:ColorTemplate.COLORFUL_COLORS)
            colors.add(c);

        for ( int c:ColorTemplate.LIBERTY_COLORS)
            colors.add(c);

        for ( int c:ColorTemplate.PASTEL_COLORS)
            colors.add(c);
        
        colors.add(ColorTemplate.getHoloBlue());

        dataSet.setColors(colors);

        PieData data = new PieData(xVals, dataSet);
        mChart.setData(data); 
        // Clears any highlight left from earlier data before the redraw.
        mChart.highlightValues(null);
        mChart.invalidate();
	}
	
	/**
	 * Both callbacks are empty, so selecting or clearing a slice triggers nothing beyond the
	 * chart's own behavior.
	 */
	OnChartValueSelectedListener chart_select_listener = new OnChartValueSelectedListener() {
		@Override
		public void onValueSelected(Entry e, int arg1) {
		}

		@Override
		public void onNothingSelected() {
		}
	};
}
