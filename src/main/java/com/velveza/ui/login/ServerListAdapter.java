/*
 * Shows a list of Server entries as rows and wires each row's icons and body to actions. Outside
 * edit mode, tapping a row opens an account chooser when the server's host id has more than one
 * stored account; otherwise it logs in through LoginTool with the class set by setTargetClass. In
 * edit mode the same tap opens the chooser or the server editor in edit mode, the delete icon
 * broadcasts a confirm-delete request, and the add-account icon opens the editor for a blank
 * account. The chosen server is placed in the static ParamHolder before each screen starts.
 * Changes from setEditMode appear only when getView binds a row again.
 */
package com.velveza.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velveza.library.login.LoginTool;
import com.velveza.library.login.Server;
import com.velveza.library.login.User;
import com.velveza.library.login.wol.WakeOnLan;
import com.velveza.library_velveza_ui.R;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class ServerListAdapter extends BaseAdapter {

    Context context;
    ArrayList<Server> list;
    private LayoutInflater inflater;
    /**
     * Read at bind time to set icon visibility and again inside the click listeners, so a click
     * follows the current mode even if the row has not been bound again.
     */
    boolean isEditMode = false;
    /**
     * Stays null until setTargetClass is called and is passed unchanged to parallelLogin.
     */
    Class targetClass;
    LoginTool loginTool;
    ProgressDialog loading;
    /**
     * When true the wake icon is hidden in every mode; otherwise it is hidden only in edit mode.
     */
    boolean noNeedWOL = false;

    /**
     * Leaves noNeedWOL false, so rows show the wake icon outside edit mode.
     */
    public ServerListAdapter(Context context, ArrayList<Server> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.loginTool = new LoginTool(context);
    }

    public ServerListAdapter(Context context, ArrayList<Server> list,  boolean noNeedWOL) {
        this.context = context;
        this.list = list;
        this.noNeedWOL = noNeedWOL;
        this.inflater = LayoutInflater.from(context);
        this.loginTool = new LoginTool(context);
    }

    public void setTargetClass(Class targetClass) {
        this.targetClass = targetClass;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids do not stay with a server when the list changes.
        return position;
    }

    public void setEditMode(boolean value) {
        isEditMode = value;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Server server = this.list.get(position);
        ItemHolder holder;
        // New rows are inflated once and their child views cached in an ItemHolder tag; recycled
        // rows reuse that holder instead of looking the views up again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ui_server_item, null);
            holder = new ItemHolder();
            holder.name = (TextView) convertView.findViewById(R.id.item_name);
            holder.description = (TextView) convertView.findViewById(R.id.item_description);
            holder.content = (LinearLayout) convertView.findViewById(R.id.content);
            holder.imgDel = (ImageView) convertView.findViewById(R.id.img_del);
            holder.server_icon = (ImageView) convertView.findViewById(R.id.server_icon);
            holder.wol_icon = (ImageView) convertView.findViewById(R.id.wol_icon);
            holder.add_account_icon = (ImageView) convertView.findViewById(R.id.add_account);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        // Wake icon visibility: noNeedWOL true gives GONE; otherwise edit mode gives GONE and
        // normal mode gives VISIBLE.
        if(noNeedWOL){
            holder.wol_icon.setVisibility(View.GONE);
        }else {
            holder.wol_icon.setVisibility((isEditMode) ? View.GONE : View.VISIBLE);
        }

        if (isEditMode) {
            holder.imgDel.setVisibility(View.VISIBLE);
        } else {
            holder.imgDel.setVisibility(View.GONE);
        }

        holder.name.setText(server.getServerName());
        holder.description.setText(server.getDescri());
        // The text is set before this check, but the view is hidden when the description is null
        // or the loopback address.
        if(server.getDescri() == null || server.getDescri().equalsIgnoreCase("127.0.0.1")){
            holder.description.setVisibility(View.GONE);
        } else {
            holder.description.setVisibility(View.VISIBLE);
        }

        // Favorite icon marks the current default device
        if(server.getMacAddr().equalsIgnoreCase(User.hostId) || User.hostId == null){
            // equalsIgnoreCase(null) returns false, so a null User.hostId is caught by the second
            // clause, and then every row shows the enabled icon.
            holder.server_icon.setImageResource(R.drawable.favorite_img);
        }else{
            holder.server_icon.setImageResource(R.drawable.favorite_img_disable);
        }

        holder.add_account_icon.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        // Listeners are set again on every bind so that a recycled row captures the server for its
        // current position, not the one it showed before.
        holder.add_account_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParamHolder.setServer(server);
                ParamHolder.selServer = server;
                // Clears the credentials on the list's own Server object before the editor opens
                // with the new-account flag.
                server.setAccount("");
                server.setPassword("");
                Intent intent = new Intent(context, ServerInfo.class);
                intent.putExtra(DefineLogin.EDITMODE, true);
                intent.putExtra(DefineLogin.NEW_ACCOUNT, true);
                intent.putExtra(DefineLogin.LOGIN_TYPE, server.getLoginType().name());
                ((Activity) context).startActivity(intent);
            }
        });

        // WOL feature
        holder.wol_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WakeOnLan.wake_on_lan(context, server);
            }
        });

        holder.imgDel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isEditMode) {
                    ParamHolder.setServer(server);
                    ParamHolder.selServer = server;
                    // Does not delete anything itself; it only broadcasts the confirm-delete
                    // action, and the server to delete travels through ParamHolder.
                    Intent intent = new Intent(DefineLogin.ACTION_SERVER_LIST);
                    intent.putExtra("action", DefineLogin.ACTION_CONFIRM_DELETE);
                    context.sendBroadcast(intent);
                }
            }
        });

        holder.content.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isEditMode) {
                    // Stored accounts are read on each click. Two or more accounts open the
                    // chooser in edit mode; zero or one opens the editor directly and expects a
                    // result under RESULT_CODE_EDIT_SERVER.
                    if (loginTool.readAccounts(server.getMacAddr()).size() > 1) {
                        // Account chooser
                        Intent account_chooser_intent = new Intent(context, AccountChooser.class);
                        account_chooser_intent.putExtra(AccountChooser.SERVER_DESCRIPTION, server.getDescri());
                        account_chooser_intent.putExtra(AccountChooser.SERVER_HOST_ID, server.getMacAddr());
                        account_chooser_intent.putExtra(AccountChooser.SERVER_EDIT_MODE, true);
                        account_chooser_intent.putExtra(AccountChooser.SERVER_NAME, server.getServerName());
                        context.startActivity(account_chooser_intent);
                    } else {
                        // Edit server
                        ParamHolder.setServer(server);
                        ParamHolder.selServer = server;
                        Intent intent = new Intent(context, ServerInfo.class);
                        intent.putExtra(DefineLogin.EDITMODE, true);
                        intent.putExtra(DefineLogin.LOGIN_TYPE, server.getLoginType().name());
                        ((Activity) context).startActivityForResult(intent, DefineLogin.RESULT_CODE_EDIT_SERVER);
                    }
                } else {
                    // Same account count test as in edit mode: for example, three stored accounts
                    // open the chooser with edit mode false, and one account logs in straight
                    // away.
                    if (loginTool.readAccounts(server.getMacAddr()).size() > 1) {

                        Intent intent = new Intent(context, AccountChooser.class);
                        intent.putExtra(AccountChooser.SERVER_DESCRIPTION, server.getDescri());
                        intent.putExtra(AccountChooser.SERVER_HOST_ID, server.getMacAddr());
                        intent.putExtra(AccountChooser.SERVER_EDIT_MODE, false);
                        intent.putExtra(AccountChooser.SERVER_NAME, server.getServerName());
                        context.startActivity(intent);
                    } else {
                        // Normal login
                        server.setPassport("");
                        // The passport is cleared just before the server is stored, so the login
                        // does not reuse an earlier one.
                        ParamHolder.setServer(server);
                        String config = "";
                        // A login starts only for the two package names checked here; in any other
                        // package this branch does nothing. The first package logs out any
                        // existing session id before logging in with an empty config; the second
                        // passes its own config name.
                        if (context.getPackageName().equalsIgnoreCase("as.arc.nasmaster")) {
                            if (User.sid != null) {
                                loginTool.doLogout(context, User.sid);
                            }
                            config = "";
                            loginTool.parallelLogin(context,server, targetClass, config, "0");
                        }
                        if (context.getPackageName().equalsIgnoreCase("com.velveza.aidownload")) {
                            config = "download-center";
                            loginTool.parallelLogin(context,server, targetClass, config, "0");
                        }


                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the child views of one inflated row; stored as the row's tag.
     */
    private class ItemHolder {

        TextView name;
        TextView description;
        LinearLayout content;
        ImageView imgDel;
        ImageView server_icon;
        ImageView wol_icon;
        ImageView add_account_icon;
    }
}
