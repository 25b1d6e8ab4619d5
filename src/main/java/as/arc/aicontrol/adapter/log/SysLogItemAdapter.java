/*
 * Binds system log entries to rows showing the account, message, date and a level icon, with no IP
 * column. Tapping a row shows the item's full message in an alert titled with the system-log
 * string. A holder cached in the view tag avoids repeated view lookups on recycled rows, and every
 * bind rewrites each field and the click listener.
 */
package as.arc.aicontrol.adapter.log;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import as.arc.aicontrol.item.log.SysLogItem;
import as.arc.aicontrol.utils.AlertDialogManager;
import as.arc.nasmaster.R;

import java.util.ArrayList;

public class SysLogItemAdapter extends BaseAdapter {

    private Context context;

    //--layout resource
    private LayoutInflater inflater;

    //--data model
    private ArrayList<SysLogItem> items;

    /**
     * One alert helper shared by the click handlers of every row.
     */
    AlertDialogManager dialogManager;

    public SysLogItemAdapter(Context context, ArrayList<SysLogItem> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        dialogManager = new AlertDialogManager();
    }

    @Override
    public int getCount() {
        // Reads the size of the list given to the constructor, so that list must not be null.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        // Inflate and look up the child views only for a new row. A recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = inflater.inflate(R.layout.sys_log_item, null);
            //----
            holder.content = (LinearLayout) convertView.findViewById(R.id.item_layout);
            holder.type = (ImageView) convertView.findViewById(R.id.item_type);
            holder.user = (TextView) convertView.findViewById(R.id.item_user);
            holder.info = (TextView) convertView.findViewById(R.id.item_info);
            holder.date = (TextView) convertView.findViewById(R.id.item_date);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        final SysLogItem item = items.get(position);
        // Applied on each bind so a recycled row keeps the same background as a new one.
        holder.content.setBackgroundColor(context.getResources().getColor(R.color.list_one));
        holder.user.setText(item.getAccount());
        holder.info.setText(item.getInfo());
        holder.date.setText(item.getDate());

        // log level: 2 warning, 4 error, 8 critical, otherwise info
        switch (item.getType()) {

            case 2:
                holder.type.setImageResource(R.drawable.type_warning);
                break;
            case 4:
                holder.type.setImageResource(R.drawable.type_error);
                break;
            case 8:
                holder.type.setImageResource(R.drawable.type_ctritical);
                break;
            default:
                holder.type.setImageResource(R.drawable.type_info);
                break;
        }


        // The listener is replaced on each bind and captures the current item. The alert therefore
        // shows the full message of the entry this row displays, even if the row text is cut off.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogManager.showAlertDialog(
                        context,
                        context.getString(R.string.SYSTEM_LOG),
                        item.getInfo().toString(),
                        null);
            }
        });
        return convertView;
    }

    /**
     * The child views of one row, cached in its tag by getView.
     */
    public class ItemHolder {
        LinearLayout content;
        ImageView type;
        TextView user;
        TextView info;
        TextView date;
    }
}
