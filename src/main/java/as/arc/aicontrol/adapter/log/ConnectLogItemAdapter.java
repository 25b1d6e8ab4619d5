/*
 * Binds connection log entries to rows showing the account, date, IP, a level icon and a localized
 * sign-in or sign-out label. Tapping a row shows that label in an alert titled with the
 * connection-log string. Rows are recycled through a cached holder, so each bind resets the
 * background, texts, icon and click listener for the current item.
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

import as.arc.aicontrol.item.log.ConnectLogItem;
import as.arc.aicontrol.utils.AlertDialogManager;
import as.arc.nasmaster.R;

import java.util.ArrayList;

public class ConnectLogItemAdapter extends BaseAdapter {
    private Context context;
    //--layout resource
    private LayoutInflater inflater;
    //--data model
    private ArrayList<ConnectLogItem> items;
    /**
     * A single dialog helper shared by the click handlers of every row.
     */
    AlertDialogManager dialogManager;

    public ConnectLogItemAdapter(Context context, ArrayList<ConnectLogItem> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        dialogManager = new AlertDialogManager();
    }

    @Override
    public int getCount() {
        // Follows the current size of the list passed to the constructor, so that list must not be
        // null.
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
        // The row is inflated and its child views are looked up only when no recycled view is
        // offered. Afterwards the holder is read back from the tag.
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = inflater.inflate(R.layout.connect_log_item, null);
            //----
            holder.content = (LinearLayout) convertView.findViewById(R.id.item_layout);
            holder.type = (ImageView) convertView.findViewById(R.id.item_type);
            holder.user = (TextView) convertView.findViewById(R.id.item_user);
            holder.info = (TextView) convertView.findViewById(R.id.item_info);
            holder.date = (TextView) convertView.findViewById(R.id.item_date);
            holder.ip = (TextView) convertView.findViewById(R.id.item_ip);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        final ConnectLogItem item = items.get(position);
        // The same background color is applied on every bind, so recycled rows all look alike.
        holder.content.setBackgroundColor(context.getResources().getColor(R.color.list_one));
        holder.user.setText(item.getAccount());
        holder.date.setText(item.getDate());
        holder.ip.setText(item.getIp());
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

        String showInfo = "";
        // Exact string match on the info code: "0" means sign in, "1" means sign out, and any
        // other value, including an empty one, is shown as a failed sign-in. For example, " 0"
        // with a leading space falls through to the failure label.
        if (item.getInfo().equals("0")) {
            showInfo = context.getString(R.string.SIGN_IN);
        } else if (item.getInfo().equals("1")) {
            holder.info.setText(context.getString(R.string.SIGN_OUT));
            showInfo = context.getString(R.string.SIGN_OUT);
        } else {
            holder.info.setText(context.getString(R.string.SIGN_IN_FAIL));
            showInfo = context.getString(R.string.SIGN_IN_FAIL);
        }

        holder.info.setText(showInfo);
        // A final copy lets the anonymous listener capture the holder. The dialog text is read
        // from the info view at click time, which holds the label set by this bind.
        final ItemHolder itemHolder = holder;
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogManager.showAlertDialog(context, context.getString(R.string.CONNECT_LOG),
                        itemHolder.info.getText().toString(), null);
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
        TextView ip;

    }
}
