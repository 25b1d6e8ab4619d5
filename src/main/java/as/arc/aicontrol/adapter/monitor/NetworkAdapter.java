/*
 * Builds one row per LanData entry, showing the current receive and transmit rates with a unit
 * label and a line chart of recent download and upload values. getView reuses rows through
 * ItemHolder, turns the Rx and Tx strings into a number and a unit, and applies Roboto fonts from
 * assets. It then styles the download chart with initialChartView and fills it with setChartData
 * from the entry's two queues. setList swaps the whole backing list and asks the list to redraw.
 * Each queue is read by taking ten values from its head and adding them back at its tail.
 */
package as.arc.aicontrol.adapter.monitor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import as.arc.aicontrol.item.chart.LanData;
import as.arc.aicontrol.utils.UITool;
import as.arc.nasmaster.R;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;

public class NetworkAdapter extends BaseAdapter {
	private static final String TAG = NetworkAdapter.class.getSimpleName();
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<LanData> items;
	
	public NetworkAdapter(Context ct, ArrayList<LanData> item) {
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
	
	/**
	 * Returns the live backing list, so edits through it affect the adapter directly.
	 */
	public ArrayList<LanData> getList() {
		return items;
	}

	/**
	 * notifyDataSetChanged makes the list rebuild its visible rows from the new list.
	 */
	public void setList(ArrayList<LanData> mList) {
		items = mList;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LanData item = (LanData) getItem(position);
		ItemHolder holder = null;
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.item_network, null);
			holder.chart_download = (LineChart) convertView.findViewById(R.id.chart1);
			holder.chart_upload = (LineChart) convertView.findViewById(R.id.chart2);
			holder.text_download = (TextView) convertView.findViewById(R.id.text_num_download);
			holder.text_upload = (TextView) convertView.findViewById(R.id.text_num_upload);
			holder.description = (TextView) convertView.findViewById(R.id.text_description);
			holder.text_unit_upload = (TextView) convertView.findViewById(R.id.text_unit_upload);
			holder.text_unit_download = (TextView) convertView.findViewById(R.id.text_unit_download);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		// Rates are parsed as integers, so Rx and Tx must be whole-number strings. Values below
		// 1024 are labelled KB/S, so the raw figure is read as kilobytes per second; for example
		// "2048" falls in the middle branch and shows " MB/S".
		if(Integer.parseInt(item.getRx())>=1024*1024)
		{
			holder.text_unit_download.setText(" GB/S");
		}
		else if(Integer.parseInt(item.getRx())>=1024)
		{
			holder.text_unit_download.setText(" MB/S");
		}
		else
		{
			holder.text_unit_download.setText(" KB/S");
		}
		
		if(Integer.parseInt(item.getTx())>=1024*1024)
		{
			holder.text_unit_upload.setText(" GB/S");
		}
		else if(Integer.parseInt(item.getTx())>=1024)
		{
			holder.text_unit_upload.setText(" MB/S");
		}
		else
		{
			holder.text_unit_upload.setText(" KB/S");
		}
		
		String download = "";
		String upload = "";

		// The shown number is the integer quotient by the unit size, taken modulo 1024, with any
		// fraction dropped. For example Rx "3500" gives 3500/1024 = 3 shown as MB/S, and "1572864"
		// gives 1 shown as GB/S.
		if(Integer.parseInt(item.getRx())>=1024*1024)	//GB
		{
			download = String.valueOf(((Integer.parseInt(item.getRx())/(1024*1024))%1024));
		}
		else if(Integer.parseInt(item.getRx())>=1024)	//MB
		{
			download = String.valueOf((Integer.parseInt(item.getRx())/(1024))%1024);
		}
		else											//KB
		{
			download = String.valueOf((Integer.parseInt(item.getRx()))%1024);
		}
		
		if(Integer.parseInt(item.getTx())>=1024*1024)		//GB
		{
			upload = String.valueOf(((Integer.parseInt(item.getTx())/(1024*1024))%1024));
		}
		else if(Integer.parseInt(item.getTx())>=1024)		//MB
		{
			upload = String.valueOf((Integer.parseInt(item.getTx())/(1024))%1024);
		}
		else												//KB
		{
			upload = String.valueOf((Integer.parseInt(item.getTx()))%1024);
		}
		
		holder.text_download.setText(download);
		holder.text_upload.setText(upload);
		// The name is upper-cased with the default locale.
		holder.description.setText(item.getName().toUpperCase());
		
		// Each call loads the typeface from assets again, on every bind.
		setTypeFace(holder.description, "fonts/roboto/Roboto-Light.ttf");
		setTypeFace(holder.text_download, "fonts/roboto/Roboto-Thin.ttf");
		setTypeFace(holder.text_upload, "fonts/roboto/Roboto-Thin.ttf");
		// These are the same views held in holder.text_unit_download and holder.text_unit_upload,
		// looked up again by id.
		setTypeFace((TextView)convertView.findViewById(R.id.text_unit_download), "fonts/roboto/Roboto-Thin.ttf");
		setTypeFace((TextView) convertView.findViewById(R.id.text_unit_upload), "fonts/roboto/Roboto-Thin.ttf");
		

		// The download chart receives both the download and the upload series; invalidate forces a
		// redraw with the new data.
		initialChartView(holder.chart_download,item);
		setChartData(holder.chart_download, 10, true,item.getDownloadQueue(),item.getUploadQueue());
		holder.chart_download.invalidate();
		
		return convertView;
	}
	
	private void setTypeFace(TextView textView, String type)
	{
		Typeface tf = Typeface.createFromAsset(context.getAssets(), type);
		textView.setTypeface(tf);
	}

	/**
	 * Builds a LineData with count blank x labels and two sets of ten entries each. Set 0 holds
	 * download values in chart_cpu color, and set 1 holds upload values in chart_memory color.
	 */
	private void setChartData(LineChart mChart, int count, boolean isDownload,ArrayBlockingQueue	downloadQueue,ArrayBlockingQueue uploadQueue) {
		ArrayList<String> xVals = new ArrayList<String>();
		// Blank labels give the chart count x slots without showing any text.
		for (int i = 0; i < count; i++) {
			xVals.add("");
		}
		
		ArrayList<Entry> usage_values_download = new ArrayList<Entry>();
		ArrayList<Entry> usage_values_upload = new ArrayList<Entry>();

		// rotate each queue once, reading every value and putting it back at the end
		for (int i = 0; i < 10; i++) {
			// Elements go through String.valueOf, so the queues may hold strings or numbers. Each
			// queue needs at least ten values, because an empty poll yields null, which becomes
			// "null" and makes parseFloat throw.
			float usage_download = Float.parseFloat(String.valueOf(downloadQueue.poll()));
			float usage_upload = Float.parseFloat(String.valueOf(uploadQueue.poll()));
			// The value goes back in its float form, so "5" returns as "5.0". The poll just before
			// frees a slot, so add does not hit a full ArrayBlockingQueue. With exactly ten
			// elements, the ten rotations leave the queue in its starting order.
			downloadQueue.add(String.valueOf(usage_download));
			usage_values_download.add(new Entry(usage_download, i));
			uploadQueue.add(String.valueOf(usage_upload));
			usage_values_upload.add(new Entry(usage_upload, i));
			
		}
		
		// Index 0 is the download set and index 1 is the upload set, which the branches below rely
		// on.
		int setCount = 2;
		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		for (int j = 0; j < setCount; j++) {
			LineDataSet set1;
			
			if(j == 0)
			{
				set1 = new LineDataSet(usage_values_download, "DataSet" + j);
			}
			else
			{
				set1 = new LineDataSet(usage_values_upload, "DataSet" + j);
			}

			// The lines are smoothed as cubic curves with the area beneath them filled.
			set1.setDrawCubic(true);
			set1.setCubicIntensity(0.2f);

			set1.setDrawFilled(true);

			set1.setDrawCircles(false);
			set1.setLineWidth(2f);
			set1.setCircleSize(5f);
			set1.setHighLightColor(Color.rgb(244, 117, 117));
			
			if(j== 0){
				set1.setColor(context.getResources().getColor(R.color.chart_cpu));
			}
			else{
				set1.setColor(context.getResources().getColor(R.color.chart_memory));
			}
			dataSets.add(set1);
		}
	   
		LineData data = new LineData(xVals, dataSets);
		mChart.setData(data);
	}
	
	/**
	 * Turns off touch, drag, scaling, legend, labels and grid, so the chart is display only.
	 */
	private void initialChartView(LineChart chart, LanData lan) {
        chart.setStartAtZero(true);
        chart.setDrawYValues(false);
        chart.setDrawBorder(false);
        chart.setDrawLegend(false);
        chart.setDescription("");
        chart.setUnit("");
        chart.setHighlightEnabled(false);
        chart.setTouchEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        chart.setDrawVerticalGrid(false);
        Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/roboto/Roboto-Light.ttf");
        chart.setValueTypeface(tf);
        chart.setDrawXLabels(false);
        chart.setDrawYLabels(false);

		// The width fills the parent and the height is a quarter of UITool.getScreenHeight(), for
		// example 480 on a screen 1920 pixels tall.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, UITool.getScreenHeight()*1/4);
		chart.setLayoutParams(layoutParams);
	}

	/**
	 * Caches one row's child views and is stored as that row's tag.
	 */
	public class ItemHolder {
		LinearLayout lan1;
		TextView description;
		TextView text_download;
		TextView text_upload;
		TextView text_unit_download;
		TextView text_unit_upload;
		LineChart chart_download;
		LineChart chart_upload;
	}
}
