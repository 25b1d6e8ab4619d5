/*
 * Shows live CPU and memory usage as two line charts with large percentage readouts, polling the
 * device's activity monitor CGI. onCreateView wires the views, builds the CGI helper, seeds two
 * ten-slot history queues with zeros, starts a first fetch under a loading dialog and schedules a
 * Runnable that fetches again every five seconds. Each fetch runs in getCPUAsyncTask, whose
 * onPostExecute parses the JSON, pushes the new CPU average and memory percentage into the queues
 * and redraws both charts from them. Visibility changes and view or fragment teardown start or
 * stop the polling loop and the broadcast receiver, which forces a refresh for page position 0.
 */
package as.arc.aicontrol.fun.monitor;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import as.arc.aicontrol.item.chart.cpuData;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.UITool;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import com.velveza.library.login.User;
import com.velveza.library.login.WebServer;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.YLabels;

import helpers.Helper_CGI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonitorFragment extends BaseMonitorFragment {

    private static final String TAG = MonitorFragment.class.getSimpleName();
    TextView cpu_usage_text;
    TextView mem_usage_text;
    LineChart mChart_cpu;
    LineChart mChart_memory;
    TextView text_cpu;
    TextView text_memory;

    LinearLayout layout_cpu;
    LinearLayout layout_memory;

    /**
     * Bound to the looper of the thread that constructs the fragment; runRefreshChartTask is
     * posted and re-posted on it.
     */
    private Handler handler = new Handler();
    Runnable runRefreshChartTask;

    ProgressDialog loading;

    /**
     * Holds the latest fetch task; it is replaced on every fetch and cancelled by clearAllTask or
     * goRefresh while still running.
     */
    getCPUAsyncTask getCPUTask;


    /**
     * Holds the last ten CPU percentages as strings, oldest at the head; setChartData draws the
     * curve from it.
     */
    ArrayBlockingQueue queue;
    /**
     * Holds the last ten memory percentages, kept the same way as queue and read by
     * setChartData_Memory.
     */
    ArrayBlockingQueue queue_memory;

    private Helper_CGI helper_cgi;

    // set once the view, data and refresh task are set up
    boolean isViewShown = false;

    /////////////////////////////////////////////////////////////////////////
    // override
    /////////////////////////////////////////////////////////////////////////

    public MonitorFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.v(TAG, "onCreateView");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_monitor, container, false);
        findViews(view);
        init();
        // Runs after init because the fetch it starts uses helper_cgi, and after findViews because
        // onPostExecute writes to the views.
        setDatas();
        setRegister();
        return view;
    }

    private void setRegister() {
        // Each call builds a new receiver and overwrites the inherited field, so only the latest
        // instance can be unregistered through it.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra reads as 0, so a broadcast without a position also triggers a
                // refresh here.
                int position = intent.getIntExtra("position", 0);

                if (position == 0) {
                    goRefresh(null);
                }
            }
        };
        Tools.registerLocalReceiver(getActivity(), receiver, filter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Log.v(TAG, "is VisibleToUser");

            // isViewShown stops calls that arrive before onCreateView from touching a Runnable and
            // views that do not exist yet.
            if (isViewShown) {
                setRegister();
                // Posting with no delay makes a page that becomes visible fetch at once, then
                // every five seconds.
                handler.post(runRefreshChartTask);
            }
        } else {
            Log.v(TAG, "is not VisibleToUser");
            if (isViewShown) {
                // Stops the running fetch, the polling loop and the receiver while hidden; an
                // unregister that throws, for example for a receiver that is not registered, is
                // only logged.
                clearAllTask();
                try{
                    handler.removeCallbacks(runRefreshChartTask);
                    getActivity().unregisterReceiver(receiver);
                } catch (Exception e){
                    Log.e(TAG, e.getMessage());
                }
            }
        }


    }

    private void clearAllTask() {
        // cancel(true) also interrupts doInBackground, and a cancelled AsyncTask does not call
        // onPostExecute, so a stale result never reaches the charts.
        if(getCPUTask != null && getCPUTask.getStatus() != AsyncTask.Status.FINISHED ) getCPUTask.cancel(true);
    }



    @Override
    protected void init() {
        super.init();

        // The helper needs the activity, so it is built here rather than in the constructor.
        helper_cgi = new Helper_CGI();
        helper_cgi.initialConstructor(getActivity());
    }



    private void findViews(View view) {
        mChart_cpu = (LineChart) view.findViewById(R.id.chart);
        mChart_memory = (LineChart) view.findViewById(R.id.chart_memory);

        cpu_usage_text = (TextView) view.findViewById(R.id.text_num);
        mem_usage_text = (TextView) view.findViewById(R.id.text_num_memory);

        layout_cpu = (LinearLayout) view.findViewById(R.id.layout_cpu);
        layout_memory = (LinearLayout) view.findViewById(R.id.layout_memory);

        text_cpu = (TextView) view.findViewById(R.id.text_cpu);
        text_memory = (TextView) view.findViewById(R.id.text_memory);
    }

    private void initQueue() {
        // Capacity ten matches the ten x positions drawn; filling both queues with "0" starts the
        // charts as a flat line and gives setChartData exactly ten entries to read.
        queue = new ArrayBlockingQueue<String>(10);
        queue_memory = new ArrayBlockingQueue<String>(10);
        for (int i = 0; i < 10; i++) {
            queue.add("0");
            queue_memory.add("0");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearAllTask();
        try{
            handler.removeCallbacks(runRefreshChartTask);
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e){
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Repeats the onDestroyView cleanup; when that already ran, this unregister throws and is
        // only logged.
        clearAllTask();
        try{
            handler.removeCallbacks(runRefreshChartTask);
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e){
            Log.e(TAG, e.getMessage());
        }

    }




    private void setDatas() {
        initQueue();
        // show progress
        if (loading == null || !loading.isShowing()) {
            // Shown only when no dialog is up, so repeated calls do not stack dialogs;
            // onPostExecute dismisses it.
            loading = ProgressDialog.show(getActivity(), "", getString(R.string.LOADING));
        }

        getCPUTask = new getCPUAsyncTask();
        getCPUTask.execute();

        // Set Chart by Handler
        runRefresh();

        // The first scheduled run comes five seconds after the initial fetch starts; after that
        // the Runnable reschedules itself.
        handler.postDelayed(runRefreshChartTask, 5000);
        // Set last, so setUserVisibleHint only touches the loop and receiver once both exist.
        isViewShown = true;
    }

    private void runRefresh() {
        runRefreshChartTask = new Runnable() {
            public void run() {
                // An AsyncTask instance can execute only once, so each tick builds a new one.
                getCPUTask = new getCPUAsyncTask();
                getCPUTask.execute();
                // This self re-post keeps the loop alive until removeCallbacks drops the pending
                // post.
                handler.postDelayed(runRefreshChartTask, 5000); // time interval
            }
        };
    }

    /**
     * Manual refresh: cancels a fetch still in progress so that only the new one updates the
     * charts. The receiver calls it with a null view, which is never read.
     */
    public void goRefresh(View view) {
        // show progress
        if(getCPUTask != null  &&  getCPUTask.getStatus() != AsyncTask.Status.FINISHED ) getCPUTask.cancel(true);
        if (loading == null || !loading.isShowing()) loading =  ProgressDialog.show(getActivity(), "", getString(R.string.LOADING));

        getCPUTask = new getCPUAsyncTask();
        getCPUTask.execute();
    }

    /////////////////////////////////////////////////////////////////////////////
    // Class
    /////////////////////////////////////////////////////////////////////////////

    // AsyncTask to get CPU
    class getCPUAsyncTask extends AsyncTask<Void, Integer, String> {

        /**
         * Starts false in each new task and is passed to the CGI call in that state; afterwards it
         * is true exactly when a non-null result came back.
         */
        protected boolean getOk = false;

        @Override
        protected String doInBackground(Void... params) {
            Log.i(TAG, "getCPUAsyncTask");
            // 取得 CPU 及 Memory 資料
            String uriAPI = WebServer.getIpUrl() + "/portal/apis/activityMonitor/act.cgi";
            Log.d(TAG, "uriAPI:" + uriAPI);
            Map<String, String> valueMap = new HashMap<>();
            valueMap.put("act", Define.actType.list.name());
            // 從 Global variable 帶入 sid
            valueMap.put("sid", User.sid);
            // 執行CGI並取回result
            Object resultObject = helper_cgi.cgi_return_result(getActivity(), uriAPI, valueMap, getOk).get("result");
            String result = resultObject != null ? String.valueOf(resultObject) : null;
            if (result != null) {
                getOk = true;
            } else {
                getOk = false;
            }
            Log.i(TAG, "result:" + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // hide progress
            if (loading != null && loading.isShowing()) loading.dismiss();

            Log.i(TAG, "getOk:" + getOk);

            if (getOk) {
                JSONObject jObject;
                String success;
                try {
                    jObject = new JSONObject(result);
                    Log.i(TAG, "success:" + jObject.getString("success"));
                    // Any value other than "true", in any letter case, is treated as a server
                    // error and passed to showErrorMsgInfo with the whole object.
                    success = jObject.getString("success");
                    // List data
                    if (success.equalsIgnoreCase("true")) {
                        // MemoryData
                        long total = Long.parseLong(jObject.getString("memtotal"));
                        // getString also returns the text form of a JSON number, so memtotal and
                        // memused parse whether the server sends them quoted or bare.
                        long used = Long.parseLong(jObject.getString("memused"));

                        ArrayList<cpuData> itemList = new ArrayList<>();
                        JSONArray items = jObject.getJSONArray("cpus");    //取得cpus的list
                        // 開始取得每一筆item資料
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = (JSONObject) items.opt(i);
                            cpuData cpu = new cpuData();
                            cpu.setCpu(item.getString("cpu"));
                            // Only usage feeds the chart; the cpu label is stored on the item but
                            // refreshChart_CPU never reads it.
                            cpu.setUsage(Double.parseDouble(item.getString("usage")));
                            itemList.add(cpu);
                        }

                        // Skips the UI update once the fragment is detached, because the chart
                        // code loads fonts and colours through getActivity().
                        if(getActivity() !=null ) {
                            refreshChart_CPU(itemList);
                            // 刷新 Memory To Chart
                            refreshChart_MEMORY(total, used);
                        }
                    } else {
                        tools.showErrorMsgInfo(Define.actErrorType.get_cpu_list, jObject);
                    }

                } catch (JSONException e) {
                    // Malformed JSON or a missing key shows the parser message instead of updating
                    // the charts.
                    tools.showInfo(e.getMessage(), false);
                    e.printStackTrace();
                }
            } else {
                if (result != null) {
                    tools.showInfo(result, false);
                } else {
                    // A null result is reported with the timeout message.
                    tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
                }
            }
        }
    }
    private void refreshChart_CPU(ArrayList<cpuData> cpuList) {

        // Unhides the CPU block, then shows the mean usage of all cores as a whole number.
        layout_cpu.setVisibility(View.VISIBLE);
        int i;
        float data;
        float totalData = 0;
        for (i = 0; i < cpuList.size(); i++) {

            data = (float) cpuList.get(i).getUsage();
            totalData += data;

        }
        long average = 0;
        if (cpuList.size() != 0) {
            // The cast binds to totalData before the division, so the sum is truncated and then
            // integer-divided: usages 12.5, 30.0 and 7.9 sum to 50.4, truncate to 50, and 50 / 3
            // gives 16. An empty list keeps 0.
            average = (long) totalData / cpuList.size();
        }

        String cpu_usage = String.valueOf(average);
        cpu_usage_text.setText(cpu_usage);
        Typeface tf_thin = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto/Roboto-Thin.ttf");
        cpu_usage_text.setTypeface(tf_thin);

        // Set TextView Font
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto/Roboto-Light.ttf");
        text_cpu.setTypeface(tf);

        // 向queue中写入資料
        // queue已滿的時候
        if (queue.size() == 10) {
            // 移除表頭資料
            queue.poll();
        }
        // Polling first when the queue is full keeps exactly ten entries, since add on a full
        // ArrayBlockingQueue throws IllegalStateException. The new value goes to the tail and
        // becomes the rightmost point.
        queue.add(cpu_usage);
        // Chart settings and size are reapplied on every refresh before the new data is set.
        initialChartView(mChart_cpu);
        setChartData(mChart_cpu, 10, true);
        mChart_cpu.invalidate();
    }

    /**
     * count sets only the number of blank x labels; exactly ten points are always read from queue.
     */
    private void setChartData(LineChart mChart, int count, boolean fromCPU) {

        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            // x轴不显示标签
            xVals.add("");
        }

        // y轴的数据
        ArrayList<Entry> usage_values = new ArrayList<Entry>();
        float usage;
        for (int i = 0; i < 10; i++) {
            // Polling and re-adding each of the ten entries walks the whole queue once and leaves
            // its order unchanged, so the oldest value lands at x=0 and the newest at x=9. Values
            // are written back as float strings such as "16.0". With fewer than ten entries, poll
            // would return null and the parse would fail.
            usage = Float.parseFloat(String.valueOf(queue.poll()));
            queue.add(String.valueOf(usage));
            usage_values.add(new Entry(usage, i));
        }

        // y轴的数据集合
        LineDataSet set1 = new LineDataSet(usage_values, "DataSet 1");
        // 用y轴的集合来设置参数
        set1.setDrawCubic(true); // 设置曲线为圆滑的线
        set1.setCubicIntensity(0.2f); // 设置曲线smooth
        set1.setDrawFilled(true); // 设置包括的范围区域填充颜色
        set1.setDrawCircles(false); // 设置不显示圆点
        set1.setLineWidth(2f); // 设置线的宽度
        set1.setCircleSize(5f); // 设置小圆的大小
        set1.setHighLightColor(Color.rgb(244, 117, 117)); // 设置点击交点后显示交高亮线的颜色
        // fromCPU only chooses the line colour; the points always come from queue.
        if (fromCPU) {
            set1.setColor(getActivity().getResources().getColor(R.color.chart_cpu));
        } else {
            set1.setColor(getActivity().getResources().getColor(R.color.chart_memory));
        }


        // 保存 LineDataSet 集合
        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1); // add the datasets
        // create a data object with the datasets
        LineData data = new LineData(xVals, dataSets);
        // set data
        mChart.setData(data);
    }

    /**
     * Builds the same kind of line as setChartData, but rotates queue_memory instead of queue.
     */
    private void setChartData_Memory(LineChart mChart, int count, boolean fromCPU) {

        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            // x轴不显示标签
            xVals.add("");
        }

        // y轴的数据
        ArrayList<Entry> usage_values = new ArrayList<Entry>();
        float usage ;
        for (int i = 0; i < 10; i++) {
            // Rotates queue_memory in full so order is preserved, exactly as the CPU version does.
            usage = Float.parseFloat(String.valueOf(queue_memory.poll()));
            queue_memory.add(String.valueOf(usage));
            usage_values.add(new Entry(usage, i));
        }

        // y轴的数据集合
        LineDataSet set1 = new LineDataSet(usage_values, "DataSet 1");
        // 用y轴的集合来设置参数
        set1.setDrawCubic(true); // 设置曲线为圆滑的线
        set1.setCubicIntensity(0.2f); // 设置曲线smooth
        set1.setDrawFilled(true); // 设置包括的范围区域填充颜色
        set1.setDrawCircles(false); // 设置不显示圆点
        set1.setLineWidth(2f); // 设置线的宽度
        set1.setCircleSize(5f); // 设置小圆的大小
        set1.setHighLightColor(Color.rgb(244, 117, 117)); // 设置点击交点后显示交高亮线的颜色
        if (fromCPU) {
            set1.setColor(getActivity().getResources().getColor(R.color.chart_cpu));
        } else {
            set1.setColor(getActivity().getResources().getColor(R.color.chart_memory));
        }

        // 保存 LineDataSet 集合
        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1); // add the datasets
        // create a data object with the datasets
        LineData data = new LineData(xVals, dataSets);
        // set data
        mChart.setData(data);
    }

    // refresh memory usage
    private void refreshChart_MEMORY(double total, double used) {
        // Receives the long byte counts widened to double, so the division below is
        // floating-point.
        layout_memory.setVisibility(View.VISIBLE);

        // Data
        double usage = used / total * 100;
        // Truncates rather than rounds: total 8000 and used 2000 give 25.0 and "25", and used 2999
        // gives 37.4875 and "37". A total of 0 gives NaN, which casts to 0, or Infinity, which
        // casts to Integer.MAX_VALUE.
        int value = (int)usage;
        String mem_usage = String.valueOf(value);

        mem_usage_text.setText(mem_usage);
        Typeface tf_thin = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto/Roboto-Thin.ttf");
        mem_usage_text.setTypeface(tf_thin);

        // Set TextView Font
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto/Roboto-Light.ttf");
        text_memory.setTypeface(tf);

        if (queue_memory.size() == 10) {
            // 移除表頭資料
            queue_memory.poll();
        }
        // Follows the same ten-slot rule as the CPU queue: drop the oldest, then append.
        queue_memory.add(mem_usage);

        initialChartView(mChart_memory);
        setChartData_Memory(mChart_memory, 10, false);
        mChart_memory.invalidate();
    }

    // 初始化chart
    private void initialChartView(LineChart chart) {
        // Applies one fixed style to both charts: no touch, drag, zoom, legend or x labels, with "
        // %" appended to y values.
        chart.setStartAtZero(true);// set the bar to start at zero
        chart.setDrawYValues(false);// no Y value
        chart.setDrawBorder(false);// no border
        chart.setDrawLegend(false);// no legend  图例
        chart.setDescription("");// no description text
        chart.setUnit(" %"); // Y后面添加 % 符号
        chart.setHighlightEnabled(false); // 禁止高亮显示
        chart.setTouchEnabled(false); // 禁止触摸
        chart.setDragEnabled(false); // 禁止拖动
        chart.setScaleEnabled(false); // 禁止缩放

        chart.setPinchZoom(false); // 如果禁用,扩展可以在x轴和y轴分别完成
        chart.setDrawGridBackground(false); // 设置不要网格背景
        chart.setDrawVerticalGrid(false); // 设置不要垂直于y轴的网格

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto/Roboto-Light.ttf");
        chart.setValueTypeface(tf); // 在图上设置的 y轴的跟随的英文字体的样式
        chart.setDrawXLabels(false); // 设置是否画x轴下面的lable

        // Sets the chart height to a quarter of the screen height from UITool, reapplied on each
        // refresh.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,  UITool.getScreenHeight()/4);

        chart.setLayoutParams(params);

        // 设置y轴的label 个数为3个
        YLabels y = chart.getYLabels();
        y.setTypeface(tf);
        y.setLabelCount(3);
        // Pins the y axis to 0–100 so percentages keep one scale across refreshes, whatever the
        // data.
        chart.setYRange(0f, 100, true); // 设置y轴固定顺序是从0到100，不对数据重新计算
    }
}
