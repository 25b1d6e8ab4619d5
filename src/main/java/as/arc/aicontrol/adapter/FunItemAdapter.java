/*
 * Shows a grid of function tiles and starts the feature behind each tile when it is clicked.
 * getView either inflates a tile or reuses a recycled one through ItemHolder. It sizes the tile
 * from the screen and action-bar heights, draws a count badge on the app-central tile, and
 * attaches a listener built by getOnClickListener. Local features open an activity in this app
 * through setNextActivity. Companion features look for a package among the launcher activities and
 * either start it with a Bundle of Des3-encoded login and server fields or open its store page.
 * The photo feature first runs getWebserverInfo, which reads the server's web ports and launches
 * the app in onPostExecute; the static User fields and Global.selServer are read when a tile is
 * clicked.
 */
package as.arc.aicontrol.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.fun.access.BaseAccess;
import as.arc.aicontrol.fun.app.AppCentralActivity;
import as.arc.aicontrol.fun.backup.BaseBackupRestore;
import as.arc.aicontrol.fun.log.BaseLog;
import as.arc.aicontrol.fun.monitor.BaseMonitor;
import as.arc.aicontrol.fun.online.BaseOnlineUser;
import as.arc.aicontrol.fun.services.ServicesActivity;
import as.arc.aicontrol.fun.sysinfo.InformationActivity;
import as.arc.aicontrol.fun.touch.OneTouchBackupActivity;
import as.arc.aicontrol.item.FunItem;
import as.arc.aicontrol.utils.BadgeDrawable;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.MyImageView;
import as.arc.aicontrol.utils.Tools;
import as.arc.aicontrol.utils.UITool;
import as.arc.nasmaster.R;
import as.arc.tools.des3.Des3;

import com.velveza.library.login.Server;
import com.velveza.library.login.User;
import com.velveza.library.login.WebServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tiles appear in list order. remove and insert change the same list object the caller passed in,
 * so a drag reorder also changes the caller's list.
 */
@SuppressLint("InflateParams") public class FunItemAdapter extends BaseAdapter{
    @SuppressWarnings("unused")
    private static final String TAG = FunItemAdapter.class.getSimpleName();
    /**
     * Must be an Activity: getView and the AI_REMOTE branch cast it to Activity, and it is also
     * used to start activities and to show dialogs.
     */
    private Context ct;
    private LayoutInflater inflater;
    private ArrayList<FunItem> items;
    /**
     * The application object cast to Global. It supplies UITool and Tools here, and every
     * companion launch reads the selected server selServer from it.
     */
    private Global global;
    private UITool uiTool;
    /**
     * Used by getWebserverInfo to post the web-server query and return its reply text.
     */
    private Tools tools;
    private Handler handler;
	/**
	 * Badge count for the app-central tile. Zero means the badge layers are left untouched; any
	 * other value, including a negative one, is handed to BadgeDrawable.
	 */
	private int mCount = 0;
	
    /**
     * Looks up the helpers once from the application context so that each getView and click reuses
     * them.
     */
    public FunItemAdapter(Context ct, ArrayList<FunItem> items)
    {
        this.ct =ct;
        this.items=items;
        global=(Global)ct.getApplicationContext();
        uiTool=global.getUITool();
        tools = global.getTools();
        inflater=LayoutInflater.from(ct);
        handler = new Handler();

    }
    
    /**
     * Only stores the count. The badge changes when getView next binds the app-central tile, for
     * example after the adapter is notified of a data change.
     */
    public void setAppCentralUpdateCount(int mCount){
    	this.mCount = mCount;
    }

    public int getCount()
    {
        // The item count is the live size of the shared list, so it follows remove and insert at
        // once.
        return items.size();

    }
    public Object getItem(int position)
    {
        return items.get(position);
    }

    /**
     * The position doubles as the id, so ids move after remove or insert.
     */
    public long getItemId(int position)
    {
        return position;
    }
    /**
     * Reuses convertView when one is given; otherwise it inflates the tile layout and caches its
     * child views in an ItemHolder tag. Image, text, sizes and listener are set again on every
     * call, because a recycled view still holds the values of another position.
     */
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ItemHolder holder;
        if(convertView==null)
        {
            // Inflated without a parent, so the root layout parameters from the XML are dropped;
            // the sizes set further down take their place.
            convertView= inflater.inflate(R.layout.fun_item_new, null);
            holder=new ItemHolder();
            holder.name = (TextView)convertView.findViewById(R.id.fun_text);
            holder.icon = (ImageView)convertView.findViewById(R.id.fun_icon);
            holder.fun_itemLayout = (LinearLayout)convertView.findViewById(R.id.fun_itemLayout);
            convertView.setTag(holder);
        }else
        {
            holder=(ItemHolder)convertView.getTag();
        }
        
        final FunItem item = items.get(position);
        // Matching is by enum name, ignoring case. Every type except APP_CENTRAL shows the image
        // resource its item supplies.
        if(!item.getType().toString().equalsIgnoreCase(Define.activityType.APP_CENTRAL.name())){
        	holder.icon.setImageResource(item.getImage());
        } else {
        	// The resource is set again before the count check, so a recycled app-central tile
        	// starts from the plain layered icon.
        	holder.icon.setImageResource(R.drawable.fun_icon);
        	if(mCount != 0){
        		// The cast needs fun_icon to be a layer list that has the ic_notification and
        		// ic_badge layer ids; any other drawable type makes it throw.
        		LayerDrawable icon = (LayerDrawable) (holder.icon).getDrawable();  
				// Colors and text size are passed as resource ids, not resolved values; the
				// drawable receives the count next.
				BadgeDrawable badge = new BadgeDrawable(ct, R.color.white,
						R.color.red, R.dimen.text_size18);
				badge.setCount(mCount);
				// The notification layer is replaced by icon_central and the badge layer by the
				// new BadgeDrawable.
				icon.setDrawableByLayerId(R.id.ic_notification,
						ct.getResources().getDrawable(R.drawable.icon_central));
				icon.setDrawableByLayerId(R.id.ic_badge, badge);
        	}
        }
        holder.name.setText(item.getName());
        
        // The height stays zero when the theme does not define actionBarSize.
        final TypedValue tv = new TypedValue();
		int actionBarHeight = 0;
		// complexToDimensionPixelSize converts the theme dimension into whole pixels for the
		// current display metrics.
		if (ct.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		{
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,ct.getResources().getDisplayMetrics());
		}
		// Width and height come from the default display, so the grid is sized to the whole screen
		// and not to the parent view.
		int screenWidth = ((Activity)ct).getWindowManager().getDefaultDisplay().getWidth();
		// Example: on a 1080 x 1920 screen with a 168 px action bar, and if 120 dp converts to 360
		// px, each cell is 1080/3 = 360 px wide and (1920 - 360 - 168)/3 = 464 px tall. Integer
		// division drops any remainder.
		int screenHeight = ((Activity)ct).getWindowManager().getDefaultDisplay().getHeight();

		// three columns, three rows below the action bar
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth/3, (screenHeight - UITool.convertDpToPixel(120, ct) - actionBarHeight)/3);
		// The tile's inner layout gets RelativeLayout parameters, so in the inflated layout it
		// must sit inside a RelativeLayout for these sizes to apply.
		holder.fun_itemLayout.setLayoutParams(params);
		// The icon is a square one fifth of the screen width, for example 216 px on a 1080 px
		// screen. The LinearLayout parameters assume the icon's parent is a LinearLayout.
		LinearLayout.LayoutParams paramIcon = new LinearLayout.LayoutParams(screenWidth/5, screenWidth/5);
		holder.icon.setLayoutParams(paramIcon);
		// A new listener is built on each bind, so it captures this position's item and not the
		// item a recycled view showed earlier.
		convertView.setOnClickListener(getOnClickListener(item));
        return convertView;
    }

    /**
     * Dispatches on the item's type. Companion branches repeat one pattern: list the launcher
     * activities, scan for the package, then launch it with encoded extras, or else open its store
     * page. The store page is tried with the market scheme first and then as a web page when no
     * activity handles that scheme.
     */
    private View.OnClickListener getOnClickListener(final FunItem item)
    {
        return new View.OnClickListener()
        {
            public void onClick(View v)
            {
    			String url_other_app=WebServer.getIpUrl().replace("http://", "").replace("https://", "");
                switch (item.getType())
                {
                    case SERVICES:
                    	setNextActivity(ServicesActivity.class);
                        break;
                    case SYSTEMINFORMATION:
                        setNextActivity(InformationActivity.class);
                        break;
                    case ONLINE:
                        setNextActivity(BaseOnlineUser.class);
                        break;
                    case LOG:
                        setNextActivity(BaseLog.class);
                        break;
                    case ACCESS_CONTROL:
                        setNextActivity(BaseAccess.class);
                        break;
                    case BACKUP_RESTORE:
                        setNextActivity(BaseBackupRestore.class);
                        break;
                    case ACTIVITY_MONITOR:
                        setNextActivity(BaseMonitor.class);
                        break;
                    case APP_CENTRAL:
                        setNextActivity(AppCentralActivity.class);
                        break;
                    case ONE_TOUCH_BACKUP:
                        setNextActivity(OneTouchBackupActivity.class);
                        break;
                	case AI_DOWNLOAD:
                		// Only packages that own a launcher activity are found, so an installed
                		// app without one counts as absent.
                		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
						mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						List<ResolveInfo> pkgAppsList = ct.getPackageManager().queryIntentActivities( mainIntent, 0);
						boolean isFindDC = false;
						boolean isFindDCTab = false;
						boolean isFindDCMerge = false;
						// All three flags are set in a single pass. The if chain below decides
						// which app opens, not the order of the scan.
						for (int i = 0; i < pkgAppsList.size(); i++) {
							ResolveInfo info = (ResolveInfo) pkgAppsList.get(i);
							String pkgname = info.activityInfo.packageName;
							if (pkgname.equalsIgnoreCase("as.arc.downloadcenter")) {
								isFindDC = true;
							}
							if (pkgname.equalsIgnoreCase("as.arc.downloadcenter.tab")) {
								isFindDCTab = true;
							}
							if (pkgname.equalsIgnoreCase("com.velveza.aidownload")) {
								isFindDCMerge = true;
							}
						}
						// isFindDCMerge wins over isFindDC, which wins over isFindDCTab. When none
						// of them is set, the store page of the package behind isFindDCMerge
						// opens.
						if(isFindDCMerge){
							Server serverObj = global.selServer;
							String host_address = WebServer.getIpUrl();
							PackageManager pr = ct.getPackageManager();
						   	Intent intent = pr.getLaunchIntentForPackage("com.velveza.aidownload");
							// CLEAR_TASK only acts together with NEW_TASK. It clears the
							// companion's existing task, so the new instance starts on the extras
							// passed here.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
									Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT|
									Intent.FLAG_ACTIVITY_CLEAR_TASK);
							Bundle mBundle = new Bundle();
							try {
								// createSecretKey runs before any encode call. Any exception in
								// this try block is swallowed, so the extras set up to that point
								// are kept, the rest stay unset, and the app is still started.
								Des3.createSecretKey();
								String EnAccount = Des3.encode(User.account);
								mBundle.putString("Apk_Account", EnAccount);
								String EnPass = Des3.encode(User.password);
								mBundle.putString("Apk_Password", EnPass);
								String EnHost = Des3.encode(url_other_app);
								mBundle.putString("Apk_Host", EnHost);
								// An empty port or SSL value is passed as an empty string and is
								// never encoded.
								String EnPort = "";
								if(!global.selServer.getPort().equalsIgnoreCase(""))
									EnPort = Des3.encode(global.selServer.getPort());
								mBundle.putString("Apk_Port", EnPort);
								String EnSSL = "";
								if(!global.selServer.getForceSSL().equalsIgnoreCase(""))
									EnSSL = Des3.encode(global.selServer.getForceSSL());
								mBundle.putString("Apk_SSL", EnSSL);
								// When the cloud id is null or empty, getShow() is passed
								// unencoded in its place.
								String EnCloudId = global.selServer.getShow();
								if(global.selServer.getCloudId() != null && !global.selServer.getCloudId().equalsIgnoreCase(""))
									EnCloudId = Des3.encode(global.selServer.getCloudId());
								mBundle.putString("Apk_CloudId", EnCloudId);
								// Apk_Is_CloudId is the plain text "true" or "false". It is true
								// only when a cloud id exists and the logged-in host either
								// contains that id or is the loopback host.
								String EnIsCloudId = "false";
								if(global.selServer.getCloudId() != null && !global.selServer.getCloudId().equalsIgnoreCase("") && 
								   ( User.host.contains(global.selServer.getCloudId())  || User.host.contains("127.0.0.1") ))
									EnIsCloudId = "true";
								mBundle.putString("Apk_Is_CloudId", EnIsCloudId);
							} catch (Exception e) {
							}
							intent.putExtras(mBundle);
							ct.startActivity(intent);
						} else if (isFindDC) {
							PackageManager pr = ct.getPackageManager();
						   	Intent intent = pr.getLaunchIntentForPackage("as.arc.downloadcenter");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
									Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT|
									Intent.FLAG_ACTIVITY_CLEAR_TASK);
							Bundle mBundle = new Bundle();
							try {
								Des3.createSecretKey();
								String EnAccount = Des3.encode(User.account);
								mBundle.putString("Apk_Account", EnAccount);
								String EnPass = Des3.encode(User.password);
								mBundle.putString("Apk_Password", EnPass);
								String EnHost = Des3.encode(url_other_app);
								mBundle.putString("Apk_Host", EnHost);
								String EnPort = "";
								if(!global.selServer.getPort().equalsIgnoreCase(""))
									EnPort = Des3.encode(global.selServer.getPort());
								mBundle.putString("Apk_Port", EnPort);
								String EnSSL = "";
								if(!global.selServer.getForceSSL().equalsIgnoreCase(""))
									EnSSL = Des3.encode(global.selServer.getForceSSL());
								mBundle.putString("Apk_SSL", EnSSL);
							} catch (Exception e) {
							}
							intent.putExtras(mBundle);
							ct.startActivity(intent);
						} else if (isFindDCTab){
							PackageManager pr = ct.getPackageManager();
						   	Intent intent = pr.getLaunchIntentForPackage("as.arc.downloadcenter.tab");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
									Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT|
									Intent.FLAG_ACTIVITY_CLEAR_TASK);
							Bundle mBundle = new Bundle();
							try {
								Des3.createSecretKey();
								String EnAccount = Des3.encode(User.account);
								mBundle.putString("Apk_Account", EnAccount);
								String EnPass = Des3.encode(User.password);
								mBundle.putString("Apk_Password", EnPass);
								String EnHost = Des3.encode(url_other_app);
								mBundle.putString("Apk_Host", EnHost);
								String EnPort = "";
								if(!global.selServer.getPort().equalsIgnoreCase(""))
									EnPort = Des3.encode(global.selServer.getPort());
								mBundle.putString("Apk_Port", EnPort);
								String EnSSL = "";
								if(!global.selServer.getForceSSL().equalsIgnoreCase(""))
									EnSSL = Des3.encode(global.selServer.getForceSSL());
								mBundle.putString("Apk_SSL", EnSSL);
							} catch (Exception e) {
							}
							intent.putExtras(mBundle);
							ct.startActivity(intent);
						} else {
							// Reached only when no candidate package is installed. The market
							// scheme throws ActivityNotFoundException when no store app handles
							// it, and the catch then opens the same listing over the web.
							try {
								ct.startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse("market://details?id=com.velveza.aidownload")));
							} catch (ActivityNotFoundException e) {
								ct.startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse("http://play.google.com/store/apps/details?id=com.velveza.aidownload")));
							}
						}
	                	break;
                	// Checks for one package only. The host passed is User.host encoded, not the
                	// stripped server URL, and no port, SSL or cloud fields are sent.
                	case AI_REMOTE:
                		Intent mainIntent_airemote = new Intent(Intent.ACTION_MAIN, null);
						mainIntent_airemote.addCategory(Intent.CATEGORY_LAUNCHER);
						List<ResolveInfo> pkgAppsList_airemote = ct.getPackageManager().queryIntentActivities( mainIntent_airemote, 0);
						boolean isFindDC_airemote = false;
						for (int i = 0; i < pkgAppsList_airemote.size(); i++) {
							ResolveInfo info = (ResolveInfo) pkgAppsList_airemote.get(i);
							String pkgname = info.activityInfo.packageName;
							if (pkgname.equalsIgnoreCase("com.velveza.boxee")) {
								isFindDC_airemote = true;
							}
						}
						if (isFindDC_airemote){
							PackageManager pr = ct.getPackageManager();
							Intent intent = pr.getLaunchIntentForPackage("com.velveza.boxee");
	    					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
	    							Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT|
									Intent.FLAG_ACTIVITY_CLEAR_TASK);
							Bundle mBundle = new Bundle();
							try {
								Des3.createSecretKey();
								String EnAccount = Des3.encode(User.account);
								mBundle.putString("Apk_Account", EnAccount);
								String EnPass = Des3.encode(User.password);
								mBundle.putString("Apk_Password", EnPass);
								String EnHost = Des3.encode(User.host);
								mBundle.putString("Apk_Host", EnHost);
							} catch (Exception e) {
							}
							intent.putExtras(mBundle);
	    					ct.startActivity(intent);
						} else {
							// The display width in pixels is read from the default display
							// metrics; both outcomes of the check open the store page of the same
							// package.
							DisplayMetrics dm = new DisplayMetrics();
							((Activity) ct).getWindowManager().getDefaultDisplay().getMetrics(dm);
							int width = dm.widthPixels;
							int height = dm.heightPixels;
							
							if(width<800){
								try {
									ct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.velveza.boxee")));
								} catch (ActivityNotFoundException e) {
									ct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.velveza.boxee")));
								}
							}else{
								try {
									ct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.velveza.boxee")));
								} catch (ActivityNotFoundException e) {
									ct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.velveza.boxee")));
								}
							}
						}
						break;
                	// isFindDC_aidata wins over isFindDCTab_aidata. Both launch branches also send
                	// Apk_Mac, the encoded User.hostId.
                	case AI_DATA:
                		
                		Intent mainIntent_aidata = new Intent(Intent.ACTION_MAIN, null);
                		mainIntent_aidata.addCategory(Intent.CATEGORY_LAUNCHER);
						List<ResolveInfo> pkgAppsList_aidata = ct.getPackageManager().queryIntentActivities( mainIntent_aidata, 0);
						boolean isFindDC_aidata = false;
						boolean isFindDCTab_aidata = false;
						for (int i = 0; i < pkgAppsList_aidata.size(); i++) {
							ResolveInfo info = (ResolveInfo) pkgAppsList_aidata.get(i);
							String pkgname = info.activityInfo.packageName;
							if (pkgname.equalsIgnoreCase("com.velveza.aidata.phone")) {
								isFindDC_aidata = true;
							}
							if (pkgname.equalsIgnoreCase("com.velveza.aidata")) {
								isFindDCTab_aidata = true;
							}
						}
						if (isFindDC_aidata){
							PackageManager pr = ct.getPackageManager();
							Intent intent = pr.getLaunchIntentForPackage("com.velveza.aidata.phone");
	    					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
	    							Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT|
									Intent.FLAG_ACTIVITY_CLEAR_TASK);
							Bundle mBundle = new Bundle();
							try {
								Des3.createSecretKey();
								String EnAccount = Des3.encode(User.account);
								mBundle.putString("Apk_Account", EnAccount);
								String EnPass = Des3.encode(User.password);
								mBundle.putString("Apk_Password", EnPass);
								String EnHost = Des3.encode(url_other_app);
								mBundle.putString("Apk_Host", EnHost);
								String EnPort = "";
								if(!global.selServer.getPort().equalsIgnoreCase(""))
									EnPort = Des3.encode(global.selServer.getPort());
								mBundle.putString("Apk_Port", EnPort);
								String EnSSL = "";
								if(!global.selServer.getForceSSL().equalsIgnoreCase(""))
									EnSSL = Des3.encode(global.selServer.getForceSSL());
								mBundle.putString("Apk_SSL", EnSSL);
								// As in AI_DOWNLOAD, getShow() is passed unencoded when the cloud
								// id is null or empty.
								String EnCloudId = global.selServer.getShow();
								if(global.selServer.getCloudId() != null && !global.selServer.getCloudId().equalsIgnoreCase(""))
									EnCloudId = Des3.encode(global.selServer.getCloudId());
								mBundle.putString("Apk_CloudId", EnCloudId);
								String EnIsCloudId = "false";
								if(global.selServer.getCloudId() != null && !global.selServer.getCloudId().equalsIgnoreCase("") && 
								   ( User.host.contains(global.selServer.getCloudId()) || User.host.contains("127.0.0.1")))
									EnIsCloudId = "true";
								mBundle.putString("Apk_Is_CloudId", EnIsCloudId);
								String EnMac = Des3.encode(User.hostId);
								mBundle.putString("Apk_Mac", EnMac);
							} catch (Exception e) {
							}
							intent.putExtras(mBundle);
	    					ct.startActivity(intent);
						} else if (isFindDCTab_aidata) {
							PackageManager pr = ct.getPackageManager();
							Intent intent = pr.getLaunchIntentForPackage("com.velveza.aidata");
	    					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
	    							Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT|
									Intent.FLAG_ACTIVITY_CLEAR_TASK);
							Bundle mBundle = new Bundle();
							try {
								Des3.createSecretKey();
								String EnAccount = Des3.encode(User.account);
								mBundle.putString("Apk_Account", EnAccount);
								String EnPass = Des3.encode(User.password);
								mBundle.putString("Apk_Password", EnPass);
								String EnHost = Des3.encode(url_other_app);
								mBundle.putString("Apk_Host", EnHost);
								String EnPort = "";
								if(!global.selServer.getPort().equalsIgnoreCase(""))
									EnPort = Des3.encode(global.selServer.getPort());
								mBundle.putString("Apk_Port", EnPort);
								// This branch sends no SSL extra. It leaves Apk_CloudId empty
								// instead of falling back to getShow(), and it calls getCloudId
								// without a null check, so a null id throws and the catch leaves
								// the remaining extras unset.
								String EnCloudId = "";
								if(!global.selServer.getCloudId().equalsIgnoreCase(""))
									EnCloudId = Des3.encode(global.selServer.getCloudId());
								mBundle.putString("Apk_CloudId", EnCloudId);
								String EnIsCloudId = "false";
								if(!global.selServer.getCloudId().equalsIgnoreCase("") && 
								   ( User.host.contains(global.selServer.getCloudId()) ||  User.host.contains("127.0.0.1") ))
									EnIsCloudId = "true";
								mBundle.putString("Apk_Is_CloudId", EnIsCloudId);
								String EnMac = Des3.encode(User.hostId);
								mBundle.putString("Apk_Mac", EnMac);
							} catch (Exception e) {
							}
							intent.putExtras(mBundle);
	    					ct.startActivity(intent);
						}else{
							try {
								// When neither package is installed, only the package behind
								// isFindDC_aidata is offered in the store.
								ct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.velveza.aidata.phone")));
							} catch (ActivityNotFoundException e) {
								ct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.velveza.aidata.phone")));
							}
						}
						break;
                	case AI_MUSIC:

                		Intent mainIntent_aimusic = new Intent(Intent.ACTION_MAIN, null);
                		mainIntent_aimusic.addCategory(Intent.CATEGORY_LAUNCHER);
						List<ResolveInfo> pkgAppsList_aimusic = ct.getPackageManager().queryIntentActivities( mainIntent_aimusic, 0);
						boolean isFindDC_aimusic = false;
						for (int i = 0; i < pkgAppsList_aimusic.size(); i++) {
							ResolveInfo info = (ResolveInfo) pkgAppsList_aimusic.get(i);
							String pkgname = info.activityInfo.packageName;
							if (pkgname.equalsIgnoreCase("com.velveza.aimusics")) {
								isFindDC_aimusic = true;
							}
						}
						if (isFindDC_aimusic){
							PackageManager pr = ct.getPackageManager();
							Intent intent = pr.getLaunchIntentForPackage("com.velveza.aimusics");
	    					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
	    							Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT|
									Intent.FLAG_ACTIVITY_CLEAR_TASK);
							Bundle mBundle = new Bundle();
							try {
								Des3.createSecretKey();
								String EnAccount = Des3.encode(User.account);
								mBundle.putString("Apk_Account", EnAccount);
								String EnPass = Des3.encode(User.password);
								mBundle.putString("Apk_Password", EnPass);
								String EnHost = Des3.encode(url_other_app);
								mBundle.putString("Apk_Host", EnHost);
								// The port here comes from WebServer.getIpPort() and not from the
								// selected server's port field, unlike the other branches.
								String EnPort = "";
								if(!WebServer.getIpPort().equalsIgnoreCase(""))
									EnPort = Des3.encode(WebServer.getIpPort());
								mBundle.putString("Apk_Port", EnPort);
								String EnSSL = "";
								if(!global.selServer.getForceSSL().equalsIgnoreCase(""))
									EnSSL = Des3.encode(global.selServer.getForceSSL());
								mBundle.putString("Apk_SSL", EnSSL);
								String EnCloudId = "";
								if(!global.selServer.getCloudId().equalsIgnoreCase(""))
									EnCloudId = Des3.encode(global.selServer.getCloudId());
								mBundle.putString("Apk_CloudId", EnCloudId);
								String EnIsCloudId = "false";
								if(!global.selServer.getCloudId().equalsIgnoreCase("") && 
								   ( User.host.contains(global.selServer.getCloudId()) ||  User.host.contains("127.0.0.1") ))
									EnIsCloudId = "true";
								mBundle.putString("Apk_Is_CloudId", EnIsCloudId);
								String EnMac = Des3.encode(User.hostId);
								mBundle.putString("Apk_Mac", EnMac);
							} catch (Exception e) {
							}
							intent.putExtras(mBundle);
	    					ct.startActivity(intent);
						}else{
							try {
								ct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.velveza.aimusics")));
							} catch (ActivityNotFoundException e) {
								ct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.velveza.aimusics")));
							}
						}						
						break;
                	// Records two packages and leaves the loop early once both have been seen.
                	case AI_FOTO:

                		Intent mainIntent_aifoto = new Intent(Intent.ACTION_MAIN, null);
                		mainIntent_aifoto.addCategory(Intent.CATEGORY_LAUNCHER);
						List<ResolveInfo> pkgAppsList_aifoto = ct.getPackageManager().queryIntentActivities( mainIntent_aifoto, 0);
						boolean isFind_aifoto1 = false;
						boolean isFind_aifoto2 = false;
						for (int i = 0; i < pkgAppsList_aifoto.size(); i++) {
							ResolveInfo info = (ResolveInfo) pkgAppsList_aifoto.get(i);
							String pkgname = info.activityInfo.packageName;
							if (pkgname.equalsIgnoreCase("com.velveza.aifoto")) {
								isFind_aifoto2 = true;
							} else if (pkgname.equalsIgnoreCase("aiphoto.init")) {
								isFind_aifoto1 = true;
							}
							if(isFind_aifoto1 && isFind_aifoto2){
								break;
							}
						}
						
						// The item's version string picks the package. A version that starts with
						// "1" can only use the package behind isFind_aifoto1 and shows an
						// incompatibility dialog when it is missing, with no store fallback. Any
						// other version uses the other package, or its store page when that
						// package is absent.
						if(item.getVersion().startsWith("1")){
							if(isFind_aifoto1){
					   			// The launch is deferred to getWebserverInfo, which first fetches
					   			// the server's web ports on a background thread.
					   			new getWebserverInfo("aiphoto.init").execute();
							}else{
								AlertDialog.Builder mBuilder = new AlertDialog.Builder(ct);
								mBuilder.setTitle(R.string.CONFIRMATION);
								mBuilder.setMessage(ct.getString(R.string.APP_UNCOMPATIBLE, "Photo Gallery", "AiFoto", "Photo Gallery"));
								mBuilder.setPositiveButton(R.string.OK, null);
								mBuilder.create().show();
							}
						}else{
							if(isFind_aifoto2){
								new getWebserverInfo("com.velveza.aifoto").execute();
							}else{
								try {
									ct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.velveza.aifoto")));
								} catch (ActivityNotFoundException e) {
									ct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.velveza.aifoto")));
								}
							}
						}
						break;
                	// Follows the companion pattern with the full set of extras, except that
                	// Apk_Host is the stripped URL passed unencoded, while port, SSL and cloud
                	// fields are encoded.
                	case AI_SECURE:

                		Intent intent_aisecure = new Intent(Intent.ACTION_MAIN, null);
                		intent_aisecure.addCategory(Intent.CATEGORY_LAUNCHER);
						List<ResolveInfo> list_aisecure = ct.getPackageManager().queryIntentActivities( intent_aisecure, 0);
						boolean isFindAiSecure = false;
						for (int i = 0; i < list_aisecure.size(); i++) {
							ResolveInfo info = (ResolveInfo) list_aisecure.get(i);
							String pkgname = info.activityInfo.packageName;
							if (pkgname.equalsIgnoreCase("com.velveza.aisecure")) {
								isFindAiSecure = true;
							}
						}
						if (isFindAiSecure){
							PackageManager pr = ct.getPackageManager();
							Intent intent = pr.getLaunchIntentForPackage("com.velveza.aisecure");
	    					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
	    							Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT|
									Intent.FLAG_ACTIVITY_CLEAR_TASK);
							Bundle mBundle = new Bundle();
							try {
								Des3.createSecretKey();
								String EnAccount = Des3.encode(User.account);
								mBundle.putString("Apk_Account", EnAccount);
								String EnPass = Des3.encode(User.password);
								mBundle.putString("Apk_Password", EnPass);
								String EnHost = url_other_app;
								mBundle.putString("Apk_Host", EnHost);
								String EnPort = "";
								if(!global.selServer.getPort().equalsIgnoreCase(""))
									EnPort = Des3.encode(global.selServer.getPort());
								mBundle.putString("Apk_Port", EnPort);
								String EnSSL = "";
								if(!global.selServer.getForceSSL().equalsIgnoreCase(""))
									EnSSL = Des3.encode(global.selServer.getForceSSL());
								mBundle.putString("Apk_SSL", EnSSL);
								String EnCloudId = "";
								if(!global.selServer.getCloudId().equalsIgnoreCase(""))
									EnCloudId = Des3.encode(global.selServer.getCloudId());
								mBundle.putString("Apk_CloudId", EnCloudId);
								String EnIsCloudId = "false";
								if(!global.selServer.getCloudId().equalsIgnoreCase("") && 
								   ( User.host.contains(global.selServer.getCloudId()) ||  User.host.contains("127.0.0.1") ))
									EnIsCloudId = "true";
								mBundle.putString("Apk_Is_CloudId", EnIsCloudId);
								String EnMac = Des3.encode(User.hostId);
								mBundle.putString("Apk_Mac", EnMac);
							} catch (Exception e) {
							}
							intent.putExtras(mBundle);
	    					ct.startActivity(intent);
						}else{
							try {
								ct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.velveza.aisecure")));
							} catch (ActivityNotFoundException e) {
								ct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.velveza.aisecure")));
							}
						}						
						break;
                	case AI_VIDEO:

                		Intent intent_aivideo = new Intent(Intent.ACTION_MAIN, null);
                		intent_aivideo.addCategory(Intent.CATEGORY_LAUNCHER);
						List<ResolveInfo> list_aivideo = ct.getPackageManager().queryIntentActivities( intent_aivideo, 0);
						boolean isFindAiVideo = false;
						for (int i = 0; i < list_aivideo.size(); i++) {
							ResolveInfo info = (ResolveInfo) list_aivideo.get(i);
							String pkgname = info.activityInfo.packageName;
							if (pkgname.equalsIgnoreCase("as.arc.aivideos")) {
								isFindAiVideo = true;
							}
						}
						if (isFindAiVideo){
							PackageManager pr = ct.getPackageManager();
							Intent intent = pr.getLaunchIntentForPackage("as.arc.aivideos");
	    					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
	    							Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT|
									Intent.FLAG_ACTIVITY_CLEAR_TASK);
							Bundle mBundle = new Bundle();
							try {
								Des3.createSecretKey();
								String EnAccount = Des3.encode(User.account);
								mBundle.putString("Apk_Account", EnAccount);
								String EnPass = Des3.encode(User.password);
								mBundle.putString("Apk_Password", EnPass);
								// The host is cut at the last colon and passed unencoded, so
								// nas:8080 becomes nas. If there is no colon, lastIndexOf gives -1
								// and substring throws; the catch swallows it, so this and all
								// later extras stay unset.
								String url_other_app_video=url_other_app.substring(0,url_other_app.lastIndexOf(":"));
								String EnHost = url_other_app_video;
								mBundle.putString("Apk_Host", EnHost);
								String EnPort = "";
								if(!global.selServer.getPort().equalsIgnoreCase(""))
									EnPort = Des3.encode(global.selServer.getPort());
								mBundle.putString("Apk_Port", EnPort);
								String EnSSL = "";
								if(!global.selServer.getForceSSL().equalsIgnoreCase(""))
									EnSSL = Des3.encode(global.selServer.getForceSSL());
								mBundle.putString("Apk_SSL", EnSSL);
								String EnCloudId = "";
								if(!global.selServer.getCloudId().equalsIgnoreCase(""))
									EnCloudId = Des3.encode(global.selServer.getCloudId());
								mBundle.putString("Apk_CloudId", EnCloudId);
								String EnIsCloudId = "false";
								if(!global.selServer.getCloudId().equalsIgnoreCase("") && 
								   ( User.host.contains(global.selServer.getCloudId()) ||  User.host.contains("127.0.0.1") ))
									EnIsCloudId = "true";
								mBundle.putString("Apk_Is_CloudId", EnIsCloudId);
								String EnMac = Des3.encode(User.hostId);
								mBundle.putString("Apk_Mac", EnMac);
							} catch (Exception e) {
							}
							intent.putExtras(mBundle);
	    					ct.startActivity(intent);
						}else{
							try {
								ct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=as.arc.aivideos")));
							} catch (ActivityNotFoundException e) {
								ct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=as.arc.aivideos")));
							}
						}					
						break;
                	// Same extras and encoding as the full pattern used for AI_DATA's first
                	// branch, sent to a single package.
                	case AI_CAST:

                		Intent intent_aicast = new Intent(Intent.ACTION_MAIN, null);
                		intent_aicast.addCategory(Intent.CATEGORY_LAUNCHER);
						List<ResolveInfo> list_aicast = ct.getPackageManager().queryIntentActivities( intent_aicast, 0);
						boolean isFindAiCast = false;
						for (int i = 0; i < list_aicast.size(); i++) {
							ResolveInfo info = (ResolveInfo) list_aicast.get(i);
							String pkgname = info.activityInfo.packageName;
							if (pkgname.equalsIgnoreCase("com.velveza.aicastbeta")) {
								isFindAiCast = true;
							}
						}
						if (isFindAiCast){
							PackageManager pr = ct.getPackageManager();
							Intent intent = pr.getLaunchIntentForPackage("com.velveza.aicastbeta");
	    					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
	    							Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT|
									Intent.FLAG_ACTIVITY_CLEAR_TASK);
							Bundle mBundle = new Bundle();
							try {
								Des3.createSecretKey();
								String EnAccount = Des3.encode(User.account);
								mBundle.putString("Apk_Account", EnAccount);
								String EnPass = Des3.encode(User.password);
								mBundle.putString("Apk_Password", EnPass);
								String EnHost = Des3.encode(url_other_app);
								mBundle.putString("Apk_Host", EnHost);
								String EnPort = "";
								if(!global.selServer.getPort().equalsIgnoreCase(""))
									EnPort = Des3.encode(global.selServer.getPort());
								mBundle.putString("Apk_Port", EnPort);
								String EnSSL = "";
								if(!global.selServer.getForceSSL().equalsIgnoreCase(""))
									EnSSL = Des3.encode(global.selServer.getForceSSL());
								mBundle.putString("Apk_SSL", EnSSL);
								String EnCloudId = "";
								if(!global.selServer.getCloudId().equalsIgnoreCase(""))
									EnCloudId = Des3.encode(global.selServer.getCloudId());
								mBundle.putString("Apk_CloudId", EnCloudId);
								String EnIsCloudId = "false";
								if(!global.selServer.getCloudId().equalsIgnoreCase("") && 
								   ( User.host.contains(global.selServer.getCloudId()) ||  User.host.contains("127.0.0.1") ))
									EnIsCloudId = "true";
								mBundle.putString("Apk_Is_CloudId", EnIsCloudId);
								String EnMac = Des3.encode(User.hostId);
								mBundle.putString("Apk_Mac", EnMac);
							} catch (Exception e) {
							}
							intent.putExtras(mBundle);
	    					ct.startActivity(intent);
						}else{
							try {
								ct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.velveza.aicastbeta")));
							} catch (ActivityNotFoundException e) {
								ct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.velveza.aicastbeta")));
							}
						}					
						break;
                	// Any type not listed here does nothing on click.
                	default:
                		break;
                }
            }

        };
    }
    
    /**
     * Starts an explicit intent with no flags, so the target opens on top of the current task.
     * Without NEW_TASK this relies on ct being an Activity context.
     */
    @SuppressWarnings("unchecked")
	private void setNextActivity(@SuppressWarnings("rawtypes") Class NextClass)
    {
        Intent mIntent=new Intent();
        mIntent.setClass(ct, NextClass);
        ct.startActivity(mIntent);

    }

    /**
     * ArrayList.remove(Object) removes the first element equal to dragItem, or nothing if none
     * matches. Observers are not notified here.
     */
    public void remove(FunItem dragItem)
    {
        items.remove(dragItem);
    }

    /**
     * dragPosition must lie in 0..size, otherwise add throws IndexOutOfBoundsException. Observers
     * are not notified here either.
     */
    public void insert(FunItem dragItem, int dragPosition)
    {
        items.add(dragPosition, dragItem);
    }
    
    /**
     * The index picked in showDialog's choice list, or -1 before any pick. 0 is the first array
     * entry and 1 the second.
     */
    private int target = -1;
    /**
     * Fires on each pick in the choice list. It enables OK, which showDialog disabled, so OK
     * cannot be pressed before something is chosen.
     */
    private DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
			target = which;
		}

	};
	/**
	 * Shared by OK and Cancel; only BUTTON_POSITIVE acts. Index 1 opens the store page of
	 * phone_pkg and index 0 that of tab_pkg, matching the order of the array built in showDialog.
	 */
	private DialogInterface.OnClickListener onclick = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				if(target==1){
					try {
						ct.startActivity(new Intent(
								Intent.ACTION_VIEW,Uri.parse("market://details?id=" + phone_pkg)));
					} catch (ActivityNotFoundException e) {
						ct.startActivity(new Intent(
								Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id="+ phone_pkg)));
					}
				}
				if(target==0){
					try {
						ct.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + tab_pkg)));
					} catch (ActivityNotFoundException e) {
						ct.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id="+ tab_pkg)));
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	private String phone_pkg;
	private String tab_pkg;
	/**
	 * Stores both package names in fields so the button listener can read them later when OK is
	 * pressed. The listeners are shared fields, so the last dialog shown decides the packages.
	 */
	private void showDialog(String phone_pkg, String tab_pkg){
	   this.phone_pkg = phone_pkg;
	   this.tab_pkg = tab_pkg;
	   String[] array = {ct.getString(R.string.TAB_VERSION), ct.getString(R.string.PHONE_VERSION)};
	   AlertDialog dialog = new AlertDialog.Builder(ct)
	   							 .setIcon(R.drawable.type_warning)
	   							 .setTitle(ct.getString(R.string.CHOOSE_VERSION))
	   							 .setSingleChoiceItems(array, -1, clickListener)
	   							 .setPositiveButton(ct.getString(R.string.OK), onclick)
	   							 .setNegativeButton(ct.getString(R.string.CANCEL), onclick).create();
	   dialog.show();
	   // getButton returns null until the dialog has been shown, so disabling OK has to come after
	   // show().
	   dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
	}
	
	//Aifoto
	private class getWebserverInfo extends AsyncTask<String, Integer, String> {
		/**
		 * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
		 */
		ProgressDialog loading;
		/**
		 * Written in doInBackground and read in onPostExecute. AsyncTask makes the background
		 * result visible on the UI thread.
		 */
		boolean use_https = false;
		/**
		 * The package started once the ports are known. The caller passes it only after the
		 * launcher scan found it.
		 */
		String mPackageName;
		getWebserverInfo(String mPackageName){
			this.mPackageName = mPackageName;
		}
		
		/**
		 * Posts act, sid and tab to the services CGI and parses the enable flags and ports from
		 * the reply. Both flags default to off and the ports to 80 and 443. If parsing fails
		 * partway, the fields read before the failure keep their parsed values and the rest keep
		 * their defaults. Returns the chosen port as text.
		 */
		@Override
		protected String doInBackground(String... uri) {
			String uriAPI = WebServer.getIpUrl() + "/portal/apis/services/http.cgi";
			Map<String,String> valueMap = new HashMap<String,String>();
			valueMap.put("act", Define.actType.get.name());
			valueMap.put("sid", User.sid);
			valueMap.put("tab", "webserver");
			String result = tools.cgi_return_msg(ct,uriAPI,valueMap);
			
			int http_enable=0;
			int https_enable=0;
			String http_port="80";
			String https_port="443";

			try {
				JSONObject json_response = new JSONObject(result);
				http_enable = json_response.getInt("http_enable");
				https_enable = json_response.getInt("https_enable");
				http_port = json_response.getString("http_port");
				https_port = json_response.getString("https_port");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Any URL containing "https" prefers https when it is enabled and otherwise falls back
			// to http. Other URLs prefer http and fall back to https. Example: an https URL with
			// https_enable 0 and http_port 8080 gives result 8080 and use_https false.
			if (WebServer.getIpUrl().contains("https")) {
				if (https_enable == 1) {
					use_https = true;
					result = https_port;
				} else {
					use_https = false;
					result = http_port;
				}
			} else {
				// With both flags at their default 0, a plain URL ends on the https branch and
				// returns the https port, which is 443 unless the reply set it.
				if (http_enable == 1) {
					use_https = false;
					result = http_port;
				} else {
					use_https = true;
					result = https_port;
				}
			}

			return result;
		}
		
	    /**
	     * Runs on the UI thread before the request. It shows a modal loading dialog that stays up
	     * until onPostExecute.
	     */
	    @Override
	    protected void onPreExecute() {
	      super.onPreExecute();
	      //create ProgressDialog 
	      new ProgressDialog(ct);
	      loading = ProgressDialog.show(ct, "", ct.getString(R.string.LOADING));
	    }
	    
	    @Override
	    protected void onPostExecute(String result) {
	      super.onPostExecute(result);
	      // The dialog is dismissed before the launch, so it is gone even when startActivity
	      // throws.
	      loading.dismiss();
	      
			String url_other_app=WebServer.getIpUrl().replace("http://", "").replace("https://", "").replace(":" + WebServer.getIpPort(), "");
			PackageManager pr = ct.getPackageManager();
			// mPackageName was found by the launcher scan in onClick. Extras are built the same
			// way as in the other full companion branches.
			Intent intent = pr.getLaunchIntentForPackage(mPackageName);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
					Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT|
					Intent.FLAG_ACTIVITY_CLEAR_TASK);
			Bundle mBundle = new Bundle();
			try {
				Des3.createSecretKey();
				String EnAccount = Des3.encode(User.account);
				mBundle.putString("Apk_Account", EnAccount);
				String EnPass = Des3.encode(User.password);
				mBundle.putString("Apk_Password", EnPass);
				String EnHost = Des3.encode(url_other_app);
				mBundle.putString("Apk_Host", EnHost);
				// result is the port picked in doInBackground, and SSL is the text "true" or
				// "false" of use_https; both are encoded.
				String EnPort = Des3.encode(result);
				mBundle.putString("Apk_Port", EnPort);
				String EnSSL = Des3.encode(String.valueOf(use_https));
				mBundle.putString("Apk_SSL", EnSSL);
				// As in the other branches, getShow() is passed unencoded when there is no cloud
				// id.
				String EnCloudId = global.selServer.getShow();
				if(global.selServer.getCloudId() != null && !global.selServer.getCloudId().equalsIgnoreCase(""))
					EnCloudId = Des3.encode(global.selServer.getCloudId());
				mBundle.putString("Apk_CloudId", EnCloudId);
				String EnIsCloudId = "false";
				if(global.selServer.getCloudId() != null && !global.selServer.getCloudId().equalsIgnoreCase("") && 
				   ( User.host.contains(global.selServer.getCloudId()) ||  User.host.contains("127.0.0.1")))
					EnIsCloudId = "true";
				mBundle.putString("Apk_Is_CloudId", EnIsCloudId);
				String EnMac = Des3.encode(User.hostId);
				mBundle.putString("Apk_Mac", EnMac);
			} catch (Exception e) {
			}
			intent.putExtras(mBundle);
			ct.startActivity(intent);

	    }
	}
	
    /**
     * Caches the views found when a tile is inflated. getView fills only name, icon and
     * fun_itemLayout; the other fields stay null.
     */
    public class ItemHolder
    {
    	LinearLayout iconLayout;
        TextView name;
        MyImageView shadow;
        ImageView icon;
        LinearLayout fun_itemLayout;
        LinearLayout contentLayout;
        FrameLayout fun_frameLayout;

    }
}
