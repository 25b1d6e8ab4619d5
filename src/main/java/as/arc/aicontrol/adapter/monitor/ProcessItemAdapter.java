/*
 * Lists processes as rows of pid, name, CPU percent and memory, and opens a detail dialog when a
 * row is tapped. The constructor fetches Tools from the application object, so the context's
 * application must be Global. getView reuses rows through ItemHolder and formats CPU with a
 * NumberFormat from Tools and memory with tools.getUnitSize. Each bind attaches a new click
 * listener that captures that row's item, so a recycled row opens the dialog for the item it now
 * shows.
 */
package as.arc.aicontrol.adapter.monitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.item.monitor.ProcessItem;
import as.arc.aicontrol.utils.AlertDialogManager;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import java.text.NumberFormat;
import java.util.ArrayList;

public class ProcessItemAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<ProcessItem> items;
	private Global global;
	private  Tools tools;
	/**
	 * One dialog manager is shared by every row's click listener.
	 */
	AlertDialogManager dialogManager ;
	public ProcessItemAdapter(Context ct, ArrayList<ProcessItem> item) {
		context = ct;
		inflater = LayoutInflater.from(ct);
		items = item;
		global = (Global) context.getApplicationContext();
        tools = global.getTools();
        dialogManager = new  AlertDialogManager();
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
        
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.process_item, null);
            holder = new ItemHolder();
 
            holder.content = (LinearLayout)convertView.findViewById(R.id.item_layout);
            holder.pid = (TextView) convertView.findViewById(R.id.item_pid);
            holder.name = (TextView) convertView.findViewById(R.id.item_name);
            holder.memory = (TextView) convertView.findViewById(R.id.item_mem);
            holder.percent = (TextView) convertView.findViewById(R.id.item_percent);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
       // The item is final so the click listener below can capture it.
       final ProcessItem item = items.get(position);
        // Every row gets the list_one background, which resets whatever a recycled view showed
        // before.
        holder.content.setBackgroundColor(context.getResources().getColor(R.color.list_one));
        holder.pid.setText(item.getPid());
        
        holder.name.setText(item.getName());
        NumberFormat nf = Tools.getCustomNumberFormat(0);
       
        // getProcess must hold a numeric string, since it is parsed as a float before formatting;
        // the text gains a trailing percent sign.
        final String cpuPercent = nf.format(Float.parseFloat(item.getProcess()))+"%";
        holder.percent.setText(nf.format(Float.parseFloat(item.getProcess()))+"%");
        // The memory string is multiplied by 1024 before getUnitSize; for example "2048" passes
        // 2097152.
        holder.memory.setText(tools.getUnitSize(Float.parseFloat(item.getMemory())*1024));
        
       
        convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sleeping is the default, so any state other than 1 or 2 is shown as sleeping.
				String state = context.getString(R.string.PROCESS_SLEEPING);
				// 1 = sleeping, 2 = running
				switch (item.getState()) {
				case 1:
					state = context.getString(R.string.PROCESS_SLEEPING);			
					break;
				case 2:
					state  = context.getString(R.string.PROCESS_RUNNING);
					break;
				default:
					break;
				}
					
				// Arguments follow the title, then label and value pairs; the memory text is
				// computed again from the item at click time.
				dialogManager.showAlertDialogCustom(
						context,
						context.getString(R.string.PROCESS),
						context.getString(R.string.monitor_process_title_pid),item.getPid(),
						context.getString(R.string.monitor_process_title_name),item.getName(),
						context.getString(R.string.monitor_process_title_cpu),cpuPercent,
						context.getString(R.string.monitor_process_title_memory),tools.getUnitSize(Float.parseFloat(item.getMemory())*1024),
						context.getString(R.string.monitor_process_title_status),state);
				}
			});
        return convertView;
    }	

	public class ItemHolder {
		LinearLayout content;
        TextView pid;
		TextView name;
		TextView percent;
		TextView memory;
	}

}
