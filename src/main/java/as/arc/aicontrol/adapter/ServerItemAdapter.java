/*
 * Lists servers the user can switch to, marking the current one, which is the server whose MAC
 * address matches global.selServer. Tapping a different server starts an asynchronous logout of
 * the current session, records the new server in ParamHolder and starts a parallel login through
 * LoginTool. Tapping the current server broadcasts RETURN_MAIN instead. Binding and clicking both
 * read global.selServer, so it must be set before the list is shown.
 */
package as.arc.aicontrol.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.MainActivity;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import com.velveza.library.login.LoginTool;
import com.velveza.library.login.Server;
import com.velveza.library.login.User;
import com.velveza.library.login.WebServer;
import com.velveza.ui.login.ParamHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ServerItemAdapter extends BaseAdapter 
{
	private final static String TAG = ServerItemAdapter.class.getSimpleName();
	private LayoutInflater inflater;
    private Context context;
    private ArrayList<Server> items;
    private Global global;
    private Tools tools;
    private LoginTool loginTool;
    private Class targetClass = MainActivity.class;
    ProgressDialog loading;
    
    /**
     * Returns the same list the adapter displays, not a copy.
     */
    public ArrayList<Server> getServerList(){
    	return this.items;
    }
    
    public ServerItemAdapter(Context ct, ArrayList<Server> items) 
    {
        context = ct;
        inflater = LayoutInflater.from(ct);
        this.items = items;
        global = (Global) context.getApplicationContext();
        tools = global.getTools();
        loginTool = new LoginTool(ct);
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
    
    /**
     * Keeps the text before the first colon, e.g. "NAS02:443" becomes "NAS02"; text without a
     * colon is returned as is.
     */
    public String showValue(String value)
    {
        int findex = value.indexOf(":");
        if (findex != -1) {
            value = value.substring(0,findex);
        }
        return value;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        ItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.server_item, null);
            holder = new ItemHolder();
            holder.content = (LinearLayout)convertView.findViewById(R.id.item_layout);
            holder.icon = (ImageView) convertView.findViewById(R.id.item_server);
            holder.name = (TextView) convertView.findViewById(R.id.item_name);
            holder.description = (TextView) convertView.findViewById(R.id.item_description);
            
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder)convertView.getTag();
        }

        final Server item = items.get(position);

        // The name comes only from the server name, with no fallback when it is empty.
        holder.name.setText(showValue(item.getServerName()));
        String description;
        // An empty description falls back to getShow(); e.g. descri "" and show "Office" displays
        // "Office".
        if (item.getDescri().equalsIgnoreCase(""))
        {
        	description = item.getShow();
        }
        else
        {
        	description = item.getDescri();
        }
        holder.description.setText(description);
        
        // The active icon marks the server whose MAC equals the selected server's, ignoring case.
        if (item.getMacAddr().equalsIgnoreCase(global.selServer.getMacAddr()))
        {
        	holder.icon.setImageResource(R.drawable.favorite_img);
        }else
        {
        	holder.icon.setImageResource(R.drawable.favorite_img_disable);
        }
        
        convertView.setOnClickListener(new View.OnClickListener() 
    	{	
    		public void onClick(View view)
    		{
    			String checkName = item.getMacAddr();
    			String serverName = global.selServer.getMacAddr();
    			String selAccount = global.selServer.getAccount();
    			
    			// Here the MAC addresses are compared with equals, which is case-sensitive.
    			if (!serverName.equals(checkName))
    			{
    				// execute() returns at once, so ParamHolder is updated and the new login
    				// starts without waiting for the logout request to finish.
    				new logoutAsyncTask(item).execute();
    				ParamHolder.setServer(item);
    				ParamHolder.selServer = item;
    				loginTool.parallelLogin(context, item, targetClass, "", "0");
    			}else
    			{
    				// Tapping the server already in use skips any login and broadcasts RETURN_MAIN
    				// with saveListDone set to "Done".
    				Intent intent = new Intent(Define.INTENT_FILTER);
            		intent.putExtra(Define.ACT_SHOW, Define.RETURN_MAIN);
            		intent.putExtra("saveListDone", "Done");
    				context.sendBroadcast(intent);
    			}    			
    		}
    	});
 
        return convertView;
    }
    
    public class ItemHolder
    {
    	ImageView icon;
    	TextView name;
    	TextView description;
    	LinearLayout content;
    }
    
    /**
     * Posts a logout request with act=logout and the current User.sid to the portal login.cgi
     * endpoint on WebServer.getIpUrl(). getOk records whether a non-error reply arrived, and the
     * returned string is what AsyncTask passes on to onPostExecute.
     */
    public class logoutAsyncTask extends AsyncTask<Void, Integer, String> 
    {
        boolean getOk = false;
        boolean isApplicationClose = false;
        private Server mServer;
        /**
         * With this constructor mServer stays null.
         */
        public logoutAsyncTask(boolean isApplicationClose)
        {
            this.isApplicationClose = isApplicationClose;
           
        }
        
        public logoutAsyncTask(Server mServer)
        {
            this.isApplicationClose = false;
            this.mServer = mServer;
        }
        @Override
        protected String doInBackground(Void... arg0) 
        {
            Log.i(TAG, "logoutAsyncTask");
            String result = "";
            String uriAPI = WebServer.getIpUrl() + "/portal/apis/login.cgi";

            Log.d(TAG, "uriAPI:" + uriAPI);

            Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("act", Define.actType.logout.name());
            // User.sid is read when the task runs in the background, not when it is created.
            valueMap.put("sid", User.sid);
            try {
                result = tools.sendPostDataToInternet(context, uriAPI, valueMap);
                // A "network-error" reply returns the localized NETWORK_ERROR text at once and
                // skips the log; a null reply gives getOk false and returns null; any other reply
                // counts as success.
                if(result != null) {
                    if(result.equalsIgnoreCase("network-error")) {
                        getOk = false;
                        result = context.getResources().getString(R.string.NETWORK_ERROR);
                        return result;
                    }else{
                        getOk = true;
                    }
                }else{
                    getOk = false;
                }
            }catch (Exception e)
            {
                getOk = false;
                result = e.getMessage();
                e.printStackTrace();
            }
            Log.i(TAG, "result:"+result);
            
            return result;
        }
    }
}
