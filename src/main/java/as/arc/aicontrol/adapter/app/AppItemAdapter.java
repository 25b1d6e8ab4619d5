/*
 * Binds a list of AppItem entries to rows for two kinds of screen, chosen by whether a
 * PullToRefreshGridView is passed in. With one, each row is an app card with an icon, name,
 * version, enable toggle, delete icons and a bottom bar picked from the item's status. Without
 * one, each row is a category name with an icon. Rows are recycled through an ItemHolder kept as
 * the view tag, and icons load through the application's shared ImageLoader. User actions on cards
 * are not handled here: they go out as "toggle_enable" or "app_action" broadcasts or as
 * startActivityForResult calls, so on card screens the context must be an Activity.
 */
package as.arc.aicontrol.adapter.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.fun.app.AppContent;
import as.arc.aicontrol.fun.app.AppInstallInfo;
import as.arc.aicontrol.item.app.AppItem;
import as.arc.aicontrol.utils.AlertDialogManager;
import as.arc.aicontrol.utils.AsyncImageFileLoader;
import as.arc.aicontrol.utils.BundleKey;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.Tools;
import as.arc.aicontrol.utils.UITool;
import as.arc.nasmaster.R;

import com.velveza.library.login.LoginTool;
import com.velveza.library.login.WebServer;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class AppItemAdapter extends BaseAdapter {
    private static final String TAG = AppItemAdapter.class.getSimpleName();

    /**
     * Non-null puts every row in card mode, which picks the layout, the icon shape and all the
     * click handlers; null gives category rows.
     */
    PullToRefreshGridView listView;
    /**
     * Only read by the icon callback in getAppIcon, to find a tagged ImageView when listView is
     * null.
     */
    ListView categoryListView;
    /**
     * Kept by reference, not copied, so getItems and the caller share this list; getCount, getItem
     * and getView all index into it.
     */
    private ArrayList<AppItem> items;
    private LayoutInflater inflater;
    private Context context;
    private ImageLoadingListener animateFirstListener;
    private Global global;
    private AsyncImageFileLoader asyncImageFileLoader;
    private Tools tools;
    ImageLoader imageLoader;
    /**
     * Rebuilt in every getView call, so the sizes set by setBitmapOptions apply only until the
     * first row is bound.
     */
    private DisplayImageOptions options;
    AlertDialogManager dialogManager;
    /**
     * Compared with "list-installed", ignoring case, for statuses 3 and 4 and passed on to
     * AppContent; it must not be null when a card with one of those statuses is bound.
     */
    String action;

    public AppItemAdapter(Context ct, ArrayList<AppItem> items, PullToRefreshGridView listView, ListView categoryListView, String action) {
        context = ct;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.listView = listView;
        this.categoryListView = categoryListView;
        this.action = action;
        // The application object must be the Global subclass, or this cast throws
        // ClassCastException.
        global = (Global) context.getApplicationContext();

        tools = global.getTools();

        asyncImageFileLoader = global.getAsyncImageFileLoader();
        dialogManager = new AlertDialogManager();


        imageLoader = global.getImageLoader();


        // Must run after listView and context are set, because the corner radius depends on
        // listView and the pixel conversion needs the context.
        setBitmapOptions();
        setAnimateFirstDisplayListener();

    }


    // display image setting
    private void setBitmapOptions() {
        // Category rows keep square corners and card rows get a 20dp radius; both use a 90dp by
        // 90dp target.
        int rCorner = 0;
        if (listView != null) {
            rCorner = UITool.convertDpToPixel(20, context);
        }
        options = UITool.setBitmapOptions(
            UITool.convertDpToPixel(90, context),
            UITool.convertDpToPixel(90, context), rCorner
        );
    }

    private void setAnimateFirstDisplayListener() {
        animateFirstListener = new UITool.AnimateFirstDisplayListener();
    }

    @Override
    public int getCount() {
        // Reads the live list size, so a caller that changes the list must call
        // notifyDataSetChanged before the view asks for rows again.
        return items.size();
    }

    public ArrayList<AppItem> getItems() {
        return items;
    }

    @Override
    public Object getItem(int itemInex) {
        return items.get(itemInex);
    }

    @Override
    public long getItemId(int id) {
        // The position doubles as the id, so an id follows the row slot rather than the item when
        // the list is reordered.
        return id;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Always binds with update set to false.
        return getView(position, convertView, parent, false);
    }

    public View getView(final int position, View convertView, ViewGroup parent, boolean update) {
        ItemHolder holder = null;
        // A view is inflated only when none is recycled, and the layout depends on listView; a
        // recycled view must come from this adapter so that its tag is an ItemHolder of the same
        // kind.
        if (convertView == null) {
            if (listView != null) {
                convertView = inflater.inflate(R.layout.adapter_app_central, null);
                holder = new ItemHolder();
                holder.content = (RelativeLayout) convertView.findViewById(R.id.content);
                holder.app_bottom_layout_update = (LinearLayout) convertView.findViewById(R.id.app_bottom_layout_update);
                holder.app_bottom_layout_normal = (LinearLayout) convertView.findViewById(R.id.app_bottom_layout_normal);

                holder.app_bottom_layout_installing = (LinearLayout) convertView.findViewById(R.id.app_bottom_layout_installing);

                holder.app_bottom_layout_notinstall = (LinearLayout) convertView.findViewById(R.id.app_bottom_layout_notinstall);

                holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
                holder.name = (TextView) convertView.findViewById(R.id.app_name);
                holder.version = (TextView) convertView.findViewById(R.id.app_version);
                holder.enable = (ToggleButton) convertView.findViewById(R.id.app_toggle);
                holder.delete = (ImageView) convertView.findViewById(R.id.app_delete);
                holder.delete_disable = (ImageView) convertView.findViewById(R.id.app_delete_disable);
                holder.app_install = (TextView) convertView.findViewById(R.id.app_install);

                holder.app_update = (TextView) convertView.findViewById(R.id.app_update);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.app_progress);
                holder.app_delete_can_update = (ImageView) convertView.findViewById(R.id.app_delete_can_update);
                // Keeping the holder as the tag lets later binds of a recycled view skip the
                // findViewById lookups.
                convertView.setTag(holder);
            } else {
                convertView = inflater.inflate(R.layout.adapter_app_central_category, null);
                holder = new ItemHolder();

                holder.content = (RelativeLayout) convertView.findViewById(R.id.content);
                holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
                holder.category = (TextView) convertView.findViewById(R.id.app_category);
                holder.counts = (TextView) convertView.findViewById(R.id.app_counts);
                convertView.setTag(holder);
            }
        } else holder = (ItemHolder) convertView.getTag();


        // position must be below items.size(); item and itemHolder are final so that the click
        // listeners below can capture them.
        final AppItem item = items.get(position);
        final ItemHolder itemHolder = holder;


        String url;

        // Any icon value containing "http" anywhere is taken as a full URL; otherwise it is a
        // server path, so "/icons/a.png" becomes WebServer.getIpUrl() followed by "/icons/a.png".
        // A null icon throws here.
        if (item.getIcon().contains("http")) {
            url = item.getIcon();
        } else {
            url = WebServer.getIpUrl() + item.getIcon();
        }

        int width = context.getResources().getDimensionPixelSize(R.dimen.app_category_width);
        int height = context.getResources().getDimensionPixelSize(R.dimen.app_category_height);


        // Card rows get a square image of height by height pixels with a 20dp corner radius;
        // category rows use width by height with no rounding.
        if (listView != null) {
            int rCorner = UITool.convertDpToPixel(20, context);
            options = UITool.setBitmapOptions(height, height, rCorner);
        } else
            options = UITool.setBitmapOptions(width, height, 0);

        imageLoader.displayImage(url, holder.icon, options, animateFirstListener);


        // Set on every bind so that a recycled view never keeps another row's background.
        holder.content.setBackgroundColor(context.getResources().getColor(R.color.list_one));

        //for category list
        if (holder.app_delete_can_update != null) {
            // The category layout has no such view, so this null check keeps category rows from
            // throwing; on cards the icon is hidden on every bind even though a click listener is
            // set on it below.
            holder.app_delete_can_update.setVisibility(View.GONE);
        }

        if (listView != null) {
            holder.version.setText(item.getVersion());
            setTypeFace(holder.version, "fonts/roboto/Roboto-Light.ttf");
            holder.name.setText(item.getName());
            setTypeFace(holder.name, "fonts/roboto/Roboto-Regular.ttf");

            // Each case sets all four bottom layouts so that a recycled card never shows a bar
            // left over from its previous item; a status outside 1 to 8 matches no case and leaves
            // the bars as the recycled view had them.
            switch (item.getStatus()) {
                case 1:

                    holder.app_bottom_layout_update.setVisibility(View.GONE);
                    holder.app_bottom_layout_normal.setVisibility(View.GONE);
                    holder.app_bottom_layout_notinstall.setVisibility(View.VISIBLE);
                    holder.app_bottom_layout_installing.setVisibility(View.GONE);

                    // Statuses 1, 5, 8 and 4 outside the installed list reuse the not-installed
                    // bar with a label and the installed-style background; the install handler
                    // acts only on the APP_INSTALL or APP_UPDATE label, so these bars do not start
                    // an install.
                    holder.app_install.setText(R.string.APP_INSTALL_QUEUE);
                    holder.app_install.setBackground(context.getResources().getDrawable(R.drawable.rounded_layout_app_installed));

                    break;
                case 2:
                    holder.app_bottom_layout_update.setVisibility(View.GONE);
                    holder.app_bottom_layout_normal.setVisibility(View.GONE);
                    holder.app_bottom_layout_notinstall.setVisibility(View.VISIBLE);
                    holder.app_bottom_layout_installing.setVisibility(View.GONE);
                    // Only this label and APP_UPDATE pass the text check in the install click
                    // handler.
                    holder.app_install.setText(R.string.APP_INSTALL);

                    holder.app_install.setBackground(context.getResources().getDrawable(R.drawable.selector_app_install_action));

                    break;
                case 3:
                    // On the installed list, statuses 3 and 4 both show the normal bar; elsewhere
                    // status 3 shows the update bar and status 4 shows the installed label.
                    if (action.equalsIgnoreCase("list-installed")) {
                        holder.app_bottom_layout_update.setVisibility(View.GONE);
                        holder.app_bottom_layout_normal.setVisibility(View.VISIBLE);
                        holder.app_bottom_layout_notinstall.setVisibility(View.GONE);
                        holder.app_bottom_layout_installing.setVisibility(View.GONE);
                    } else {
                        holder.app_bottom_layout_update.setVisibility(View.VISIBLE);
                        holder.app_bottom_layout_normal.setVisibility(View.GONE);
                        holder.app_bottom_layout_notinstall.setVisibility(View.GONE);
                        holder.app_bottom_layout_installing.setVisibility(View.GONE);
                        holder.app_update.setText(R.string.APP_UPDATE);
                        holder.app_update.setBackground(context.getResources().getDrawable(R.drawable.selector_app_install_action));
                    }
                    break;
                case 4:
                    if (action.equalsIgnoreCase("list-installed")) {
                        holder.app_bottom_layout_update.setVisibility(View.GONE);
                        holder.app_bottom_layout_normal.setVisibility(View.VISIBLE);
                        holder.app_bottom_layout_notinstall.setVisibility(View.GONE);
                        holder.app_bottom_layout_installing.setVisibility(View.GONE);
                    } else {
                        holder.app_bottom_layout_normal.setVisibility(View.GONE);
                        holder.app_bottom_layout_update.setVisibility(View.GONE);
                        holder.app_bottom_layout_notinstall.setVisibility(View.VISIBLE);
                        holder.app_bottom_layout_installing.setVisibility(View.GONE);
                        holder.app_install.setText(R.string.APP_INSTALLED);
                        holder.app_install.setBackground(context.getResources().getDrawable(R.drawable.rounded_layout_app_installed));
                    }
                    break;

                case 5:
                    holder.app_bottom_layout_update.setVisibility(View.GONE);
                    holder.app_bottom_layout_normal.setVisibility(View.GONE);
                    holder.app_bottom_layout_notinstall.setVisibility(View.VISIBLE);
                    holder.app_bottom_layout_installing.setVisibility(View.GONE);
                    holder.app_install.setText(R.string.APP_DOWNLOADING);
                    holder.app_install.setBackground(context.getResources().getDrawable(R.drawable.rounded_layout_app_installed));

                    break;

                // Statuses 6 and 7 both show only the installing bar, whose progress bar is set
                // after the switch.
                case 6:
                    holder.app_bottom_layout_update.setVisibility(View.GONE);
                    holder.app_bottom_layout_normal.setVisibility(View.GONE);
                    holder.app_bottom_layout_notinstall.setVisibility(View.GONE);
                    holder.app_bottom_layout_installing.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    holder.app_bottom_layout_update.setVisibility(View.GONE);
                    holder.app_bottom_layout_normal.setVisibility(View.GONE);
                    holder.app_bottom_layout_notinstall.setVisibility(View.GONE);
                    holder.app_bottom_layout_installing.setVisibility(View.VISIBLE);
                    break;

                case 8:
                    holder.app_bottom_layout_update.setVisibility(View.GONE);
                    holder.app_bottom_layout_normal.setVisibility(View.GONE);
                    holder.app_bottom_layout_notinstall.setVisibility(View.VISIBLE);
                    holder.app_bottom_layout_installing.setVisibility(View.GONE);
                    holder.app_install.setText(R.string.APP_UNINSTALLING);
                    holder.app_install.setBackground(context.getResources().getDrawable(R.drawable.rounded_layout_app_installed));
                    break;
            }

            // Progress is read as a percentage: an item progress of 45 fills 45 of the 100 steps.
            holder.progressBar.setMax(100);
            holder.progressBar.setProgress(item.getProgress());
            // Each listener below is replaced on every bind, so a recycled view's handlers always
            // refer to this row's item and position.
            holder.enable.setChecked(item.isEnable());

            holder.enable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("toggle_enable");
                    intent.putExtra("action", "toggle_enable");

                    // A ToggleButton flips its checked state before it calls its click listener,
                    // so isChecked here is the new state the user chose.
                    if (itemHolder.enable.isChecked())
                        intent.putExtra("AppAction", BundleKey.appAct.ENABLE.name());
                    else
                        intent.putExtra("AppAction", BundleKey.appAct.DISABLE.name());

                    // The row position and the package tell the receiver which card and which app
                    // the change is for.
                    intent.putExtra("listview_index", position);
                    intent.putExtra("package", item.getPkg());
                    context.sendBroadcast(intent);
                }
            });


            holder.app_install.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action depends on the visible label, so with any other label a tap does
                    // nothing.
                    if (itemHolder.app_install.getText().toString().equalsIgnoreCase(context.getString(R.string.APP_INSTALL)) || itemHolder.app_install.getText().toString().equalsIgnoreCase(context.getString(R.string.APP_UPDATE))) {
                        // Servers that pass this version check get the AppInstallInfo screen. Its
                        // result returns to the host Activity under APP_INSTALL_INFO. Older
                        // servers get an "app_action" install broadcast instead.
                        if (LoginTool.isValidAdmVersion("2.5.2.RDP1")) {
                            // newer ADM: open the install details screen
                            Intent intent = new Intent(context, AppInstallInfo.class);
                            intent.putExtra("mItem", item);
                            intent.putExtra("isUpdate", false);
                            ((Activity) context).startActivityForResult(intent, Define.APP_INSTALL_INFO);
                        } else {
                            Intent intent = new Intent("app_action");
                            intent.putExtra("action", "install");
                            intent.putExtra("msg", "null");
                            intent.putExtra("id", item.getId());
                            context.sendBroadcast(intent);
                        }
                    }

                }
            });


            holder.app_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same flow as the install button, except that the info screen is told this is
                    // an update.
                    if (itemHolder.app_update.getText().toString().equalsIgnoreCase(context.getString(R.string.APP_INSTALL)) || itemHolder.app_update.getText().toString().equalsIgnoreCase(context.getString(R.string.APP_UPDATE))) {
                        if (LoginTool.isValidAdmVersion("2.5.2.RDP1")) {
                            // newer ADM: open the install details screen
                            Intent intent = new Intent(context, AppInstallInfo.class);
                            intent.putExtra("mItem", item);
                            intent.putExtra("isUpdate", true);
                            ((Activity) context).startActivityForResult(intent, Define.APP_INSTALL_INFO);
                        } else {
                            Intent intent = new Intent("app_action");
                            intent.putExtra("action", "install");
                            intent.putExtra("msg", "null");
                            intent.putExtra("id", item.getId());
                            context.sendBroadcast(intent);
                        }
                    }

                }
            });

            // This remove broadcast carries a confirmation text formatted with the package name,
            // along with forceMode false.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("app_action");

                    intent.putExtra("action", "remove");
                    intent.putExtra("forceMode", false);
                    intent.putExtra("msg", context.getString(R.string.APP_REMOVE_CONFIRM, item.getPkg()));
                    intent.putExtra("name", item.getPkg());
                    context.sendBroadcast(intent);

                }
            });


            // Unlike the delete icon's broadcast, this remove broadcast carries no msg extra.
            holder.app_delete_can_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("app_action");

                    intent.putExtra("action", "remove");
                    intent.putExtra("forceMode", false);
                    intent.putExtra("name", item.getPkg());
                    context.sendBroadcast(intent);

                }
            });


            // Setting a listener makes the icon clickable, so a tap on it is consumed there and
            // never reaches the row's own listener.
            holder.delete_disable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });


            // A tap elsewhere on the card opens AppContent with the item and its row position, and
            // the Activity receives the result under request code 999.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, AppContent.class);
                    intent.putExtra("mItem", item);
                    intent.putExtra("index", position);
                    intent.putExtra("title", item.getName());
                    intent.putExtra("name", item.getPkg());
                    intent.putExtra("id", item.getId());
                    intent.putExtra("enable", item.isEnable());
                    intent.putExtra("action", action);
                    ((Activity) context).startActivityForResult(intent, 999);

                }
            });
        } else {
            // Category rows show only the name, and the count text is cleared on each bind.
            holder.category.setText(item.getName());
            setTypeFace(holder.category, "fonts/roboto/Roboto-Regular.ttf");
            holder.counts.setText("");
            setTypeFace(holder.counts, "fonts/roboto/Roboto-Light.ttf");
        }


        return convertView;
    }

    /**
     * Loads an icon through AsyncImageFileLoader rather than ImageLoader; the view is tagged with
     * pos so that the callback can find it again by tag in whichever list is active.
     */
    public void getAppIcon(ImageView icon, AppItem item, String pos) {
        try {
            ImageView icon_image = icon;
            // The placeholder goes up first, so it stays visible if loading fails or the callback
            // never finds the view.
            icon_image.setImageResource(R.drawable.icon_central);
            String path = WebServer.getIpUrl() + item.getIcon();

            icon_image.setTag(pos);
            if (!path.equalsIgnoreCase("")) {
                // A cached bitmap comes back at once; otherwise the callback runs later and sets
                // the image only on a view in the list that still carries the callback's url as
                // its tag, which skips views retagged for other rows.
                Bitmap cacheIcon = asyncImageFileLoader.loadBitmap(pos, icon, item, 200, 200,
                        new AsyncImageFileLoader.ImageCallback() {
                            public void imageCallback(Bitmap imageDrawable, AppItem imageUrl, String url) {
                                ImageView iv = null;
                                if (listView != null)
                                    iv = (ImageView) listView.findViewWithTag(url);
                                else
                                    iv = (ImageView) categoryListView.findViewWithTag(url);
                                if (iv != null && imageDrawable != null) {
                                    iv.setImageBitmap(imageDrawable);
                                }
                            }
                        });

                if (cacheIcon != null) {
                    icon_image.setImageBitmap(cacheIcon);
                } else if (asyncImageFileLoader.getImageCache().get(item.getPkg() + String.valueOf(false)) != null && asyncImageFileLoader.getImageCache().get(item.getPkg() + String.valueOf(true)) != null) {
                    icon_image.setImageResource(R.drawable.icon_central);
                }


            } else icon_image.setImageResource(R.drawable.icon_central);


        } catch (Exception e) {
            // Any failure is printed and swallowed, so one bad icon never stops the list from
            // drawing.
            e.printStackTrace();
        }
    }


    private void setTypeFace(TextView view, String path) {
        // A new Typeface is created from the asset on every call, and each bind calls this twice.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), path);
        view.setTypeface(tf);
    }

    /**
     * Holds one row's child views: card rows fill every field except category and counts, while
     * category rows fill only content, icon, category and counts.
     */
    public class ItemHolder {
        TextView name, version, category, counts, app_update, app_install;
        ImageView icon, delete, delete_disable, app_delete_can_update;
        ToggleButton enable;
        ProgressBar progressBar;
        LinearLayout app_bottom_layout_update;
        LinearLayout app_bottom_layout_normal;
        LinearLayout app_bottom_layout_installing;
        LinearLayout app_bottom_layout_notinstall;

        RelativeLayout content;
    }
}
