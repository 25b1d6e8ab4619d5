/*
 * Shows what installing or updating one app will require, using the device's install-info CGI
 * reply, and returns the user's port-forwarding choices to the caller. onCreate reads the AppItem
 * and update flag from the intent extras and fills the header. It then starts two background tasks
 * on the thread pool: one reads the EZ router enabled flag, the other parses the per-app JSON into
 * ItemAppInstallInfo rows. Rows whose package equals the item's name go first, then rows for the
 * other apps in the reply, and InfoAdapter draws them inside a slide-expandable wrapper. While
 * rows render, listed error codes record their row positions and disable the confirm footer. goOk
 * packs each forward row's ports into a JSON string for setResult.
 */
package as.arc.aicontrol.fun.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import as.arc.aicontrol.item.app.AppItem;
import as.arc.aicontrol.item.app.ItemAppInstallInfo;
import as.arc.aicontrol.item.app.ItemDepends;
import as.arc.aicontrol.item.app.ItemMemoryLimit;
import as.arc.aicontrol.item.app.ItemPorts;
import as.arc.aicontrol.item.app.ItemReference;
import as.arc.aicontrol.item.app.ItemShareFolder;
import as.arc.aicontrol.utils.Tools;
import as.arc.aicontrol.utils.UITool;
import as.arc.nasmaster.R;

import com.velveza.library.gcm.AbstractAsyncTask;
import com.velveza.library.login.User;
import com.velveza.library.login.WebServer;
import com.velveza.ui.login.EllipsizingTextView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import helpers.CGI_Controler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams") 
public class AppInstallInfo extends Activity
{
	/**
	 * App passed in through the "mItem" extra; its name is compared with each package in the reply
	 * to decide which rows are listed first.
	 */
	private AppItem mItem;
	private ImageView mIcon;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private TextView mTitle, mTextWarningMsg;
	private TextView mFooterConfirm;
	private ListView mListView;
	private InfoAdapter mInfoAdapter;
	private CustomSlideExpandableListAdapter mExpandAdapter;
	
	private Tools mTools;
	/**
	 * Starts true, so the EZ router hint on forward rows stays hidden until TaskGetEZRouterStatus
	 * reads an "enabled" value other than "1". It is written on a background thread and read in
	 * getView.
	 */
	private boolean isEZRouterEnabled = true;
	/**
	 * Comma-joined "package":{...} fragments built by goOk; kept empty when there are no forward
	 * rows, and then the result extra is an empty string.
	 */
	private String mChangeSettings = "";
	private boolean isDefaultForwarding = false;
	/**
	 * Set from the "isUpdate" extra; only changes the confirm footer's label.
	 */
	private boolean isUpdate = false;
	/**
	 * Adapter positions of rows whose entries carry one of the error codes getErrorMsg records. It
	 * fills while rows render, which happens only after the adapter is attached in onPostExecute.
	 */
	private ArrayList<Integer> mErrorPositionList;
	
	private CGI_Controler mCGIController;
	private TaskGetEZRouterStatus mTaskGetEZRouterStatus;
	private TaskGetAppInstallInfo mTaskGetAppInstallInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.layout_app_info);
		
		// init must run first because setInfos and both tasks read mItem and mCGIController, and
		// findViews must run before setInfos touches the views.
		init();
		findViews();
		setInfos();
		// Both tasks run at the same time on the pool. If the status reply comes after the list is
		// built, its onPostExecute refreshes the adapter; if it comes first, the rows read the
		// final flag when they are first drawn.
		getEZStatus();
		getAppInstallInfo(mItem.getId());
	}
	
	/**
	 * Cancels any still-running status request before starting a new one, so at most one is
	 * pending and the field always points at the latest task.
	 */
	private void getEZStatus()
	{
		if(mTaskGetEZRouterStatus != null && mTaskGetEZRouterStatus.getStatus().equals(AbstractAsyncTask.Status.RUNNING)) {
			mTaskGetEZRouterStatus.cancel(true);
		}
		mTaskGetEZRouterStatus = new TaskGetEZRouterStatus();
		mTaskGetEZRouterStatus.executeOnExecutor(AbstractAsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Same cancel-then-start pattern as getEZStatus, for the install-info request of the app with
	 * the given id.
	 */
	private void getAppInstallInfo(String mId)
	{
		if(mTaskGetAppInstallInfo != null && mTaskGetAppInstallInfo.getStatus().equals(AbstractAsyncTask.Status.RUNNING)) {
			mTaskGetAppInstallInfo.cancel(true);
		}
		mTaskGetAppInstallInfo = new TaskGetAppInstallInfo(mId);
		mTaskGetAppInstallInfo.executeOnExecutor(AbstractAsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	
	@Override
	protected void onDestroy() 
	{
		if(mTaskGetEZRouterStatus != null && mTaskGetEZRouterStatus.getStatus().equals(AbstractAsyncTask.Status.RUNNING)) {
			mTaskGetEZRouterStatus.cancel(true);
		}
		if(mTaskGetAppInstallInfo != null && mTaskGetAppInstallInfo.getStatus().equals(AbstractAsyncTask.Status.RUNNING)) {
			mTaskGetAppInstallInfo.cancel(true);
			// The task's progress dialog is dismissed here, so it does not stay on screen after
			// the activity is gone.
			if(mTaskGetAppInstallInfo.mDialog != null && mTaskGetAppInstallInfo.mDialog.isShowing()) {
				mTaskGetAppInstallInfo.mDialog.dismiss();
			}
		}
		super.onDestroy();
	}
	
	private void init()
	{
		mCGIController = new CGI_Controler(this);
		mCGIController.initialSetting(this, null, null);
		
		mTools = new Tools(this);	
		// getExtras() is used without a null check, so this activity expects to be started with an
		// "mItem" extra holding an AppItem. "isUpdate" falls back to false when absent.
		mItem = (AppItem)getIntent().getExtras().getSerializable("mItem");
		isUpdate = getIntent().getExtras().getBoolean("isUpdate");
		mErrorPositionList = new ArrayList<Integer>();
	}
	
	private void findViews()
	{
		// The icon id comes from a different R class than the other views.
		mIcon = (ImageView)findViewById(com.orbweb.m2m.R.id.icon);
		mTitle = (TextView)findViewById(R.id.text_title);
		mListView = (ListView)findViewById(R.id.listview);
		mFooterConfirm = (TextView)findViewById(R.id.footer_confirm);
		mTextWarningMsg = (TextView)findViewById(R.id.text_warning_msg);
	}
	
	private void setInfos()
	{
		String url;
		// An icon value containing "http" is used as a full URL; any other value is treated as a
		// path on the device and prefixed with WebServer.getIpUrl().
		if(mItem.getIcon().contains("http")) {
			url = mItem.getIcon();
		}
		else {
			url = WebServer.getIpUrl() + mItem.getIcon();
		}
		
		// Sets the icon to a square of the size90 dimension before loading, and passes the same
		// width and height to the loader's bitmap options together with a 20dp value converted to
		// pixels.
		RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams)mIcon.getLayoutParams();
		int width = getResources().getDimensionPixelSize(R.dimen.app_info_size90);
		mParams.width = width;
		mParams.height = width;
		
		mImageLoader.displayImage(url, mIcon, UITool.setBitmapOptions(width, width, UITool.convertDpToPixel(20, this)), new UITool.AnimateFirstDisplayListener());
		
		mTitle.setText(mItem.getName());
		mTools.setTextTypeface(mTitle, "fonts/roboto/Roboto-Light.ttf");
		
		// The hint is formatted with the app name and prefixed with " : ".
		mTextWarningMsg.setText(" : " + getString(R.string.APP_INSTALL_DEPENDENCY_HINT, mItem.getName()));
		
		if(isUpdate) {
			mFooterConfirm.setText(R.string.APP_UPDATE);
		}
	}
	
	/**
	 * Records a row position that has an error and greys out the confirm footer. No code in this
	 * class enables the footer again.
	 */
	private void insertErrorPostion(int mPos)
	{
		mErrorPositionList.add(mPos);
		disableFooterOk();
	}
	
	private void disableFooterOk()
	{
		// Returns early once the footer is disabled, so repeated calls from many error rows only
		// change the view the first time.
		if(mFooterConfirm.isEnabled()) {
			mFooterConfirm.setEnabled(false);
			mFooterConfirm.setFocusable(false);
			mFooterConfirm.setTextColor(getResources().getColor(R.color.color_appinfo_text_disable));
		}
	}

	@Override
	public void onBackPressed()
	{
		goCancel(null);
	}
	
	/**
	 * Takes a View so it can serve as a click handler. onBackPressed passes null, and the view is
	 * not read.
	 */
	public void goCancel(View v)
	{
		finish();
	}
	
	/**
	 * Runs only over rows the adapter holds, so nothing is added when the list never loaded. Port
	 * strings are copied as they stand, including any trailing "@" the forward checkbox added, and
	 * the item goes back with the settings under RESULT_OK.
	 */
	public void goOk(View v)
	{
		// Each forward row sends its app's ports, those to forward marked with "@".
		for(int i = 0; mInfoAdapter != null && i < mInfoAdapter.getCount(); i++) {
			ItemAppInstallInfo item = (ItemAppInstallInfo)mInfoAdapter.getItem(i);
			if(item.getType().equalsIgnoreCase("forward")) {
				ArrayList<String> mPorts = new ArrayList<String>();
				for(ItemPorts mPort : item.getListPorts()) {
					mPorts.add(mPort.getPort());
				}
				ItemChangeSetting mSetting = new ItemChangeSetting();
				mSetting.setPorts(mPorts);
				stringBuilderChangeSetting(buildPortJsonForApp(item.getPackage(), mSetting));
			}
		}
		Intent intent = new Intent();
		intent.putExtra("mItem", mItem);
		// With two forward rows for packages a and b, the extra is
		// {"a":{"port":[...]},"b":{"port":[...]}}; with none, it is the empty string.
		intent.putExtra("change_setting", mChangeSettings.equalsIgnoreCase("") ? "" : "{" + mChangeSettings + "}");
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Serializes the setting with Gson and prefixes the quoted package name. The name is inserted
	 * without JSON escaping, so it must not contain quotes.
	 */
	private String buildPortJsonForApp(String mAppName, ItemChangeSetting mPorts)
	{
		Gson gson = new Gson();
		String mJsonPorts = gson.toJson(mPorts);
		
		// "appname":{"port":["TCP1234@","UDP123@"]}
		String mJsonApp = "\"" + mAppName + "\":" + mJsonPorts;
		return mJsonApp;
	}
	
	/**
	 * Appends one fragment to mChangeSettings, adding a comma separator after the first, and
	 * returns the whole string so far.
	 */
	private String stringBuilderChangeSetting(String mSetting)
	{
		if(mChangeSettings.equalsIgnoreCase("")) {
			mChangeSettings = mSetting;
		}
		else {
			mChangeSettings = mChangeSettings + "," + mSetting;
		}
		return mChangeSettings;
	}
	
	/**
	 * Used while parsing to flag a category row as having an error, which switches its icon to the
	 * warning image. These are the same codes for which getErrorMsg calls insertErrorPostion, plus
	 * 5004.
	 */
	private boolean isError(String mErrorCode)
	{
	   return mErrorCode.equalsIgnoreCase("5004") ||
			   mErrorCode.equalsIgnoreCase("5008") ||
			   mErrorCode.equalsIgnoreCase("5032") ||
			   mErrorCode.equalsIgnoreCase("5050") ||
			   mErrorCode.equalsIgnoreCase("6012");
		
	}
	
	/**** Json item ****/
	private class ItemChangeSetting
	{
		/**
		 * Gson uses the field name as the JSON key, so renaming this field changes the "port" key
		 * that goOk sends.
		 */
		ArrayList<String> port;
		
		public void setPorts(ArrayList<String> port) {
			this.port = port;
		}
	}
	
	private class InfoAdapter extends BaseAdapter
	{
		/**
		 * Category rows in display order, as assembled by onPostExecute: the main app's rows
		 * first, then the others.
		 */
		private ArrayList<ItemAppInstallInfo> mList;
		private LayoutInflater inflater;
		private ItemHolder mHolder;
		/**
		 * One value for the whole list; it appends " (beta)" to the app names shown in forward,
		 * ports, depends and error texts.
		 */
		private boolean isBeta;
		/**
		 * Running total that getSize adds to. It is not reset, and the shown code calls getSize
		 * once per adapter.
		 */
		private int mSize;

		public InfoAdapter(ArrayList<ItemAppInstallInfo> mList)
		{
			this.mList = mList;
			inflater = LayoutInflater.from(AppInstallInfo.this);
		}
		
		/**
		 * Estimates the list's pixel height from dimension resources, not from measured views.
		 * Header rows add size40 plus size20, none and forward rows add size50 plus size20, and
		 * each entry inside share_folder, limit, ports, depends or reference rows adds size56. For
		 * example, a header, a ports row with two ports and a forward row give size40 + size20 + 2
		 * × size56 + size50 + size20.
		 */
		public int getSize()
		{
			for(int i=0; i < mList.size(); i++) {
				ItemAppInstallInfo item = mList.get(i);
				if(item.getType().equalsIgnoreCase("header")) {
					mSize += getResources().getDimensionPixelSize(R.dimen.app_info_size40);
					mSize += getResources().getDimensionPixelSize(R.dimen.app_info_size20);
				}
				else if(item.getType().equalsIgnoreCase("none")) {
					mSize += getResources().getDimensionPixelSize(R.dimen.app_info_size50);
					mSize += getResources().getDimensionPixelSize(R.dimen.app_info_size20);
				}
				else if(item.getType().equalsIgnoreCase("forward")) {
					mSize += getResources().getDimensionPixelSize(R.dimen.app_info_size50);
					mSize += getResources().getDimensionPixelSize(R.dimen.app_info_size20);
				}
				else if(item.getType().equalsIgnoreCase("share_folder")) {
					for(int j=0; j<item.getListShareFolder().size(); j++) {
						mSize += getResources().getDimensionPixelSize(R.dimen.app_info_size56);
					}
				}
				else if(item.getType().equalsIgnoreCase("limit")) {
					for(int j=0; j<item.getListMemoryLimit().size(); j++) {
						mSize += getResources().getDimensionPixelSize(R.dimen.app_info_size56);
					}
				}
				else if(item.getType().equalsIgnoreCase("ports")) {
					for(int j=0; j<item.getListPorts().size(); j++) {
						mSize += getResources().getDimensionPixelSize(R.dimen.app_info_size56);
					}
				}
				else if(item.getType().equalsIgnoreCase("depends")) {
					for(int j=0; j<item.getListDepends().size(); j++) {
						mSize += getResources().getDimensionPixelSize(R.dimen.app_info_size56);
					}
				}
				else if(item.getType().equalsIgnoreCase("reference")) {
					for(int j=0; j<item.getListReference().size(); j++) {
						mSize += getResources().getDimensionPixelSize(R.dimen.app_info_size56);
					}
				}
			}
			
			return mSize;
		}
		
		public void setBeta(boolean isBeta) {
			this.isBeta = isBeta;
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList == null ? null : mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * One layout serves every row type, so each call resets visibility, text, size, margins
		 * and colours before the type-specific branch. Otherwise a recycled view would keep
		 * settings from a row of another type.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			mHolder = new ItemHolder();
			final ItemAppInstallInfo mItem = mList.get(position);
			
			// New rows inflate the expand-item layout and cache their child views in an ItemHolder
			// tag; recycled rows read the holder back.
			if(convertView == null) {
				mHolder = new ItemHolder();
				convertView = inflater.inflate(R.layout.layout_app_info_expanditem, null);
				
				mHolder.mLayoutContent = (RelativeLayout)convertView.findViewById(R.id.layout_content);
				mHolder.mIcon = (ImageView)convertView.findViewById(com.orbweb.m2m.R.id.icon);
				mHolder.mIconExpand = (ImageView)convertView.findViewById(R.id.icon_expand);
				mHolder.mTitle = (EllipsizingTextView)convertView.findViewById(R.id.text_title);
				mHolder.mTermOfUse = (TextView)convertView.findViewById(R.id.license);
				mHolder.mLayoutExpandContent = (LinearLayout)convertView.findViewById(R.id.layout_content_expand);
				mHolder.mSep = (LinearLayout)convertView.findViewById(R.id.sep);
				mHolder.mEzRouterHint = (TextView)convertView.findViewById(R.id.text_ez_hint);
				mHolder.mIconForwardCheckBox = (ImageView)convertView.findViewById(R.id.icon_forward_check_box);
				
				convertView.setTag(mHolder);
			}
			else {
				mHolder = (ItemHolder)convertView.getTag();
			}
			
			mHolder.mTermOfUse.setTextColor(getResources().getColor(R.color.blue));
			mHolder.mEzRouterHint.setVisibility(View.GONE);
			mHolder.mIconForwardCheckBox.setVisibility(View.GONE);
			
			// isName is true for header and forward rows. These never show the expand arrow, and
			// only they can show the term-of-use link, which is hidden when the license text is
			// null or empty.
			if(mItem.isName()) {
				mHolder.mIconExpand.setVisibility(View.GONE);
				if(mItem.getLicense() == null || mItem.getLicense().equalsIgnoreCase("")) {
					mHolder.mTermOfUse.setVisibility(View.GONE);
				}
				else {
					mHolder.mTermOfUse.setVisibility(View.VISIBLE);
				}
			}
			else {
				mHolder.mTermOfUse.setVisibility(View.GONE);
				// Header and none rows have nothing to expand, so the arrow is shown only for the
				// category rows.
				if(mItem.getType().equalsIgnoreCase("header") || mItem.getType().equalsIgnoreCase("none")) {
					mHolder.mIconExpand.setVisibility(View.GONE);
				}
				else {
					mHolder.mIconExpand.setVisibility(View.VISIBLE);
				}
			}
			
			RelativeLayout.LayoutParams mTitleParams = (RelativeLayout.LayoutParams)mHolder.mTitle.getLayoutParams();
			mTitleParams.setMargins(0, 0, 0, 0);
			
			LinearLayout.LayoutParams mLayoutContentParams = (LinearLayout.LayoutParams)mHolder.mLayoutContent.getLayoutParams();
			mHolder.mLayoutContent.setBackgroundColor(getResources().getColor(R.color.white));
			// Picks the warning or done icon from the row's error flag; the header and none
			// branches then hide it, and the forward branch replaces it with the setting icon.
			if(mItem.isError()) {
				mHolder.mIcon.setImageResource(R.drawable.ic_appinfo_warning);
			}
			else {
				mHolder.mIcon.setImageResource(R.drawable.ic_appinfo_done);
			}
			
			
			// Header rows show the app key as a larger title with a separator, a left margin of
			// size20 and a shorter content height.
			if(mItem.getType().equalsIgnoreCase("header")) {
				mHolder.mIcon.setVisibility(View.GONE);
				mHolder.mTitle.setText(mItem.getName());
				mHolder.mSep.setVisibility(View.VISIBLE);
				mHolder.mTitle.setTextSize(20);
				((RelativeLayout.LayoutParams)mHolder.mTitle.getLayoutParams()).setMargins(getResources().getDimensionPixelSize(R.dimen.app_info_size20), 0, 0, 0);
				mTools.setTextTypeface(mHolder.mTitle, "fonts/roboto/Roboto-Regular.ttf");
				mLayoutContentParams.height = getResources().getDimensionPixelSize(R.dimen.app_info_size40);
			}
			else if(mItem.getType().equalsIgnoreCase("none")) {
				mHolder.mIcon.setVisibility(View.GONE);
				mHolder.mTitle.setText(getString(R.string.APP_INSTALL_INFO_NONE));
				mHolder.mSep.setVisibility(View.GONE);
				mHolder.mTitle.setTextSize(18);
				((RelativeLayout.LayoutParams)mHolder.mTitle.getLayoutParams()).setMargins(getResources().getDimensionPixelSize(R.dimen.app_info_size40), 0, 0, 0);
				mTools.setTextTypeface(mHolder.mTitle, "fonts/roboto/Roboto-Light.ttf");
				mLayoutContentParams.height = getResources().getDimensionPixelSize(R.dimen.app_info_size56);
			}
			else if(mItem.getType().equalsIgnoreCase("forward")) {
				mHolder.mIcon.setImageResource(R.drawable.ic_appinfo_setting);
				mHolder.mIcon.setVisibility(View.VISIBLE);
				mHolder.mTitle.setText(getString(R.string.APP_INSTALL_ENABLE_FORWARDING, mItem.getName() + (isBeta ? " (beta)" : "")));
				mHolder.mSep.setVisibility(View.GONE);
				mHolder.mTitle.setTextSize(18);
				mTools.setTextTypeface(mHolder.mTitle, "fonts/roboto/Roboto-Regular.ttf");
				mHolder.mIconForwardCheckBox.setVisibility(View.VISIBLE);
				if(!isEZRouterEnabled) {
					mHolder.mEzRouterHint.setVisibility(View.VISIBLE);
				}
				if(isDefaultForwarding || mItem.isCheck()) {
					mHolder.mIconForwardCheckBox.setImageResource(R.drawable.ic_file_checked);
				}
				else {
					mHolder.mIconForwardCheckBox.setImageResource(R.drawable.ic_file_unchecked);
				}
				
				mHolder.mLayoutContent.setBackgroundColor(getResources().getColor(R.color.color_appinfo_subitem));
				mLayoutContentParams.height = getResources().getDimensionPixelSize(R.dimen.app_info_size56);
			}
			else {
				mHolder.mIcon.setVisibility(View.VISIBLE);
				mHolder.mTitle.setText(getTypeName(mItem.getType()));
				mHolder.mSep.setVisibility(View.GONE);
				mTools.setTextTypeface(mHolder.mTitle, "fonts/roboto/Roboto-Regular.ttf");
				mLayoutContentParams.height = getResources().getDimensionPixelSize(R.dimen.app_info_size56);
				mHolder.mTitle.setTextSize(18);
				mHolder.mLayoutContent.setBackgroundColor(getResources().getColor(R.color.color_appinfo_subitem));
			}
					
			// ShareFolder//
			if(mItem.getType().equalsIgnoreCase("share_folder")) {
				ArrayList<ItemShareFolder> mShareList = mItem.getListShareFolder();
				
				// The expandable area is cleared before entries are added, because a recycled view
				// still holds the child views of its previous row.
				mHolder.mLayoutExpandContent.removeAllViews();
				for(int i=0; i< mShareList.size(); i++) {
					View view = getBaseView();
					ImageView mIcon = getBaseIcon(view);
					TextView mText = getBaseText(view);
					
					ItemShareFolder mItemShareFolder = mShareList.get(i);
					if(mItemShareFolder.getErrorCode() == null || mItemShareFolder.getErrorCode().equalsIgnoreCase("")) {
						mIcon.setImageResource(R.drawable.ic_appinfo_done);
						mText.setText(getString(R.string.APP_INSTALL_SHARE_FOLDER, mItemShareFolder.getName()));
					}
					else {
						// Non-empty codes show the info icon only for 6004 and the error icon for
						// any other code; the text comes from getErrorMsg, which may also record
						// this row as an error.
						mIcon.setImageResource( isValidInstall(mItemShareFolder.getErrorCode()) ? R.drawable.ic_appinfo_info : R.drawable.ic_appinfo_error);
						mText.setText(getErrorMsg(mItem.getName(), "", mItemShareFolder.getName(), mItemShareFolder.getExist(), mItemShareFolder.getErrorCode(), position));
					}
					mTools.setTextTypeface(mText, "fonts/roboto/Roboto-Light.ttf");
					mHolder.mLayoutExpandContent.addView(view);
				
					LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams)view.getLayoutParams();
					// The last entry gets a 20 pixel bottom margin to leave space below the
					// expanded block; earlier entries get none.
					if(i == mShareList.size() - 1) {
						mParams.setMargins(0, 0, 0, 20);
					}
					else {
						mParams.setMargins(0, 0, 0, 0);
					}
				}
			}
			
			/// Limit
			if(mItem.getType().equalsIgnoreCase("limit")) {
				ArrayList<ItemMemoryLimit> mLimits = mItem.getListMemoryLimit();
				mHolder.mLayoutExpandContent.removeAllViews();
				
				for(int i=0; i< mLimits.size(); i++) {
					View view = getBaseView();
					ImageView mIcon = getBaseIcon(view);
					TextView mText = getBaseText(view);
					
					ItemMemoryLimit mLimit = mLimits.get(i);
					// Sizes arrive as strings and are divided by 1024 before display, so "524288"
					// shows as 512. A value that is not an integer makes parseInt throw.
					int mSize = Integer.parseInt(mLimit.getSize()) / 1024;
					
					// The advice entry is always shown, with no icon. A limit entry is shown only
					// when it has an error code, which means a limit with no error adds no view.
					if(mLimit.isAdvice()) {
						mIcon.setVisibility(View.INVISIBLE);
						mText.setText(getString(R.string.APP_INSTALL_MEM_ADVICE, String.valueOf(mSize)));
						mTools.setTextTypeface(mText, "fonts/roboto/Roboto-Light.ttf");
						mHolder.mLayoutExpandContent.addView(view);
					}
					else {
						if(mLimit.getErrorCode() != null && !mLimit.getErrorCode().equalsIgnoreCase("")) {
							mIcon.setVisibility(View.VISIBLE);
							mText.setText(getErrorMsg(mItem.getName(), String.valueOf(mSize), "", "", mLimit.getErrorCode(), position));
							mIcon.setImageResource(R.drawable.ic_appinfo_error);
							mTools.setTextTypeface(mText, "fonts/roboto/Roboto-Light.ttf");
							mHolder.mLayoutExpandContent.addView(view);
						}
					}
					
					LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams)view.getLayoutParams();
					// Views that were not added have no layout params
					if(mParams == null) {
						continue;
					}
					if(i == mLimits.size() - 1) {
						mParams.setMargins(0, 0, 0, 20);
					}
					else {
						mParams.setMargins(0, 0, 0, 0);
					}
				}
			}
			
			/// Ports
			if(mItem.getType().equalsIgnoreCase("ports")) {
				ArrayList<ItemPorts> mPorts = mItem.getListPorts();
				mHolder.mLayoutExpandContent.removeAllViews();
				
				for(int i=0; i< mPorts.size(); i++) {
					View view = getBaseView();
					ImageView mIcon = getBaseIcon(view);
					TextView mText = getBaseText(view);
					
					ItemPorts mItemPorts = mPorts.get(i);
					// Strips the protocol letters and the "@" marker so only the number shows; for
					// example "T8080@" becomes "8080".
					String mPort = mItemPorts.getPort().replace("T", "").replace("t", "").replace("U", "").replace("B", "").replace("b", "").replace("@", "");
					
					if(mItemPorts.getErrorCode() == null || mItemPorts.getErrorCode().equalsIgnoreCase("")) {
						mIcon.setImageResource(R.drawable.ic_appinfo_done);
						mText.setText(getString(R.string.APP_DEFAULT_PORT, mItem.getName() + (isBeta ? " (beta)" : ""), mPort));
					}
					else {
						mIcon.setImageResource( isValidInstall(mItemPorts.getErrorCode()) ? R.drawable.ic_appinfo_info : R.drawable.ic_appinfo_error);
						mText.setText(getErrorMsg(mItem.getName(), "", mPort, mItemPorts.getExist(), mItemPorts.getErrorCode(), position));
					}
					
					mTools.setTextTypeface(mText, "fonts/roboto/Roboto-Light.ttf");
					mHolder.mLayoutExpandContent.addView(view);
					
					LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams)view.getLayoutParams();
					if(i == mPorts.size() - 1) {
						mParams.setMargins(0, 0, 0, 20);
					}
					else {
						mParams.setMargins(0, 0, 0, 0);
					}
				}
			}
			
			/// Depends
			if(mItem.getType().equalsIgnoreCase("depends")) {
				ArrayList<ItemDepends> mDepends = mItem.getListDepends();
				mHolder.mLayoutExpandContent.removeAllViews();
				
				for(int i=0; i< mDepends.size(); i++) {
					View view = getBaseView();
					ImageView mIcon = getBaseIcon(view);
					TextView mText = getBaseText(view);
					
					ItemDepends mItemDepends = mDepends.get(i);
					if(mItemDepends.getErrorCode() == null || mItemDepends.getErrorCode().equalsIgnoreCase("")) {
						mIcon.setImageResource(R.drawable.ic_appinfo_done);
						mText.setText(getString(R.string.APP_INSTALL_DEPEND, mItem.getName() + (isBeta ? " (beta)" : ""), mItemDepends.getName()));
					}
					else {
						mIcon.setImageResource( isValidInstall(mItemDepends.getErrorCode()) ? R.drawable.ic_appinfo_info : R.drawable.ic_appinfo_error);
						mText.setText(getErrorMsg(mItem.getName(), mItemDepends.getName(), "", "", mItemDepends.getErrorCode(), position));
					}
					mTools.setTextTypeface(mText, "fonts/roboto/Roboto-Light.ttf");
					mHolder.mLayoutExpandContent.addView(view);
				
					LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams)view.getLayoutParams();
					if(i == mDepends.size() - 1) {
						mParams.setMargins(0, 0, 0, 20);
					}
					else {
						mParams.setMargins(0, 0, 0, 0);
					}
				}
			}
			
			/// Reference
			if(mItem.getType().equalsIgnoreCase("reference")) {
				ArrayList<ItemReference> mReference = mItem.getListReference();
				mHolder.mLayoutExpandContent.removeAllViews();
				
				// All referenced app names are joined into a single entry, for example "a, b" for
				// two references, shown with the info icon under the temporary-disable text.
				String mReferenceApps = "";
				for(int i=0; i<mReference.size(); i++) {
					ItemReference mItemReference = mReference.get(i);
					if(mReferenceApps.equalsIgnoreCase("")) {
						mReferenceApps = mItemReference.getName();
					}
					else {
						mReferenceApps = mReferenceApps + ", " + mItemReference.getName();
					}
				}
				
				View view = getBaseView();
				ImageView mIcon = getBaseIcon(view);
				TextView mText = getBaseText(view);
				
				mIcon.setImageResource(R.drawable.ic_appinfo_info);
				mText.setText(getString(R.string.APP_INSTALL_TEMP_DISABLE, mItem.getName(), mReferenceApps));
				mTools.setTextTypeface(mText, "fonts/roboto/Roboto-Light.ttf");
				mHolder.mLayoutExpandContent.addView(view);
			}
			
			// Set on every row but only reachable on forward rows, where the checkbox is visible.
			mHolder.mIconForwardCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips the check state and then rewrites every port in this row's list.
					// Checking turns "T8080" into "T8080@", and unchecking removes every "@".
					// These strings are what goOk later sends.
					mItem.setCheck(!mItem.isCheck());
					// A trailing "@" marks a port as forwarded
					ArrayList<ItemPorts> mPorts = mItem.getListPorts();
					for(int i=0; i< mPorts.size(); i++) {
						if(mItem.isCheck()) {
							mPorts.get(i).setPort(mPorts.get(i).getPort() + "@");
						}
						else {
							mPorts.get(i).setPort(mPorts.get(i).getPort().replace("@", ""));
						}
					}
					// Redraws the list so the checkbox image matches the new state.
					notifyDataSetChanged();
				}
			});
			
			// Shows the row's license text in a dialog with a single OK button.
			mHolder.mTermOfUse.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					AlertDialog.Builder mBuilder = new AlertDialog.Builder(AppInstallInfo.this);
					mBuilder.setTitle(R.string.APP_INSTALL_TERM_OF_USE);
					mBuilder.setMessage(mItem.getLicense());
					mBuilder.setPositiveButton(R.string.OK, null);
					mBuilder.create().show();
				}
			});
			return convertView;
		}
		
		/**
		 * Each expanded entry gets its own freshly inflated base item; these are never recycled.
		 */
		private View getBaseView()
		{
			return inflater.inflate(R.layout.layout_app_info_baseitem, null);
		}
		
		private ImageView getBaseIcon(View view)
		{
			return (ImageView)view.findViewById(com.orbweb.m2m.R.id.icon);
		}
		
		private TextView getBaseText(View view)
		{
			return (TextView)view.findViewById(R.id.text_name);
		}

		/**
		 * Maps a category type to its localized heading. Types not listed here, including header,
		 * none and forward, map to an empty string, but those rows set their own title.
		 */
		private String getTypeName(String mType)
		{
			return mType.equalsIgnoreCase("share_folder") ? getString(R.string.APP_SHARE_FOLDER) : 
				mType.equalsIgnoreCase("limit") ? getString(R.string.APP_MEMORY) :
				mType.equalsIgnoreCase("ports") ? getString(R.string.APP_PORT_NUMBER) :
				mType.equalsIgnoreCase("depends") ? getString(R.string.APP_INSTALL_DEPENDENCIES) :
				mType.equalsIgnoreCase("reference") ? getString(R.string.APP_INSTALL_REFERENCES) :
					"";
		}

		/**
		 * Chooses the text for an entry with an error code and, for codes 5004, 5008, 5032, 5050
		 * and 6012, records mPos as an error row. Because it runs from getView, a row's position
		 * is recorded each time that row is drawn with such an entry.
		 */
		private String getErrorMsg(String mKey, String mName, String mPort, String mExist, String mErrorCode, int mPos)
	    {
			String string = "";
			// 5004 is recorded as an error but has no text branch of its own; it falls through the
			// chain below to the "none" string.
			if(mErrorCode.equalsIgnoreCase("5004")) {
	        	insertErrorPostion(mPos);
	        }
			if(mErrorCode.equalsIgnoreCase("5008")) {
				insertErrorPostion(mPos);
		    	string = getString(R.string.APP_INSTALL_SHARE_FOLDER_CASE_ERROR, mName);
		    }
			else if(mErrorCode.equalsIgnoreCase("5032")) {
				insertErrorPostion(mPos);
		    	string = getString(R.string.APP_PORT_INVALID, mPort, mKey + (isBeta ? " (beta)" : ""), mExist);
		    }
			else if(mErrorCode.equalsIgnoreCase("5050")) {
				insertErrorPostion(mPos);
		    	string = getString(R.string.APP_INSTALL_FOLDERS_REQUIRES, mName);
		    }
			else if(mErrorCode.equalsIgnoreCase("6004")) {
		    	string = getString(R.string.APP_INSTALL_DEPEND, mKey + (isBeta ? " (beta)" : ""), mName) 
		    			+ "\n(" + getString(R.string.APP_INSTALL_DEPENDENCY_HINT, mKey + (isBeta ? " (beta)" : "")) + ")";
		    }
			else if(mErrorCode.equalsIgnoreCase("6012")) {
				insertErrorPostion(mPos);
		    	string = getString(R.string.APP_INSTALL_NOT_ENOUGH_MEM, mName);
		    }
			else {
		    	string = getString(R.string.APP_INSTALL_INFO_NONE);
		    }
			return string;
	    }
		
		/**
		 * Only null, empty and 6004 count as installable. getView calls this only for non-empty
		 * codes, so in practice it separates 6004 (info icon) from every other code (error icon).
		 */
		private boolean isValidInstall(String mErrorCode)
		{
		   return mErrorCode == null || mErrorCode.equalsIgnoreCase("") || mErrorCode.equalsIgnoreCase("6004");
		}
		
		/**
		 * Caches the child views of one recycled row so getView avoids repeated findViewById
		 * calls.
		 */
		class ItemHolder
		{
			ImageView mIcon, mIconExpand, mIconForwardCheckBox;
			TextView mTermOfUse, mEzRouterHint;
			EllipsizingTextView mTitle;
			LinearLayout mLayoutExpandContent, mSep;
			RelativeLayout mLayoutContent;
		}
	}
	

	/**
	 * Wraps InfoAdapter so the icon_expand view toggles the slide-out of layout_content_expand in
	 * the same row.
	 */
	private class CustomSlideExpandableListAdapter extends SlideExpandableListAdapter
	{
		public CustomSlideExpandableListAdapter(ListAdapter wrapped, int toggle_button_id, int expandable_view_id) {
			super(wrapped, toggle_button_id, expandable_view_id);
		}
	}
	
	/**
	 * Fetches the EZ router setting with act=get and the session id. It updates isEZRouterEnabled
	 * only when the reply parses and reports success; a parse failure leaves the previous value.
	 */
	private class TaskGetEZRouterStatus extends AbstractAsyncTask<Void, Void, String>
	{
		boolean success = false;
		
		@Override
		protected String doInBackground(Void... params)
		{
			// Returns null in every case; the outcome is kept in isEZRouterEnabled, not in the
			// task result.
			String mUri = WebServer.getIpUrl() + "/portal/apis/settings/ezrouter.cgi";
			Map<String, String> mMap = new HashMap<String, String>();
			mMap.put("act", "get");
			mMap.put("sid", User.sid);

			String result = String.valueOf(mCGIController.cgi_return_result(AppInstallInfo.this, mUri, mMap, success).get("result"));
			try {
				JSONObject json = new JSONObject(result);
				success = json.getBoolean("success");
				if(success) {
					isEZRouterEnabled = json.getString("enabled").equalsIgnoreCase("1");
				}
			}
			catch(JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			// Only redraws when the list already exists; otherwise the rows read the flag when
			// they are first built.
			if(!isCancelled()) {
				if(mInfoAdapter != null) {
					mInfoAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Requests install info for one app id and turns the reply into display rows. Parsing runs in
	 * the background and the adapter is built on the UI thread in onPostExecute.
	 */
	private class TaskGetAppInstallInfo extends AbstractAsyncTask<Void, Void, String>
	{
		/**
		 * Rows for the other apps in the reply, appended after mMainAppList in onPostExecute.
		 */
		ArrayList<ItemAppInstallInfo> mList;
		/**
		 * Each app object overwrites this, so the title and the adapter get the is_beta value of
		 * the last app parsed.
		 */
		boolean mIsBeta = false;
		boolean success = false;
		String mErrorMsg = "", mErrorCode = "", mKeys = "";
		String mId;
		/**
		 * Rows whose package equals the item's name; these are listed first.
		 */
		ArrayList<ItemAppInstallInfo> mMainAppList;
		/**
		 * Created in onPreExecute and dismissed in onPostExecute, or in onDestroy when the task is
		 * cancelled.
		 */
		ProgressDialog mDialog;
		
		public TaskGetAppInstallInfo(String mId)
		{
			this.mId = mId;
			mList = new ArrayList<ItemAppInstallInfo>();
			mMainAppList = new ArrayList<ItemAppInstallInfo>();
		}
		
		/**
		 * Every top-level value that is a JSON object is treated as one app keyed by its display
		 * name. For each app, rows are added in a fixed order: header, share_folder, limit, ports,
		 * depends, reference, then none or forward. Each row goes into mMainAppList or mList by
		 * package. On failure it keeps the error fields and returns null.
		 */
		@Override
		protected String doInBackground(Void... params)
		{
			String mUri = WebServer.getIpUrl() + "/portal/apis/appCentral/appcentral.cgi";
			Map<String, String> mMap = new HashMap<String, String>();
			mMap.put("act", "install-info");
			mMap.put("sid", User.sid); 
			mMap.put("id", mId);
			mMap.put("type", "install");

			String result = String.valueOf(mCGIController.cgi_return_result(AppInstallInfo.this, mUri, mMap, success).get("result"));
			try {
				JSONObject json = new JSONObject(result);
				
				success = json.getBoolean("success");
				if(success) {
					// Keys are handled in the order json.keys() yields them, and that order
					// decides the order of the apps in the list.
					Iterator<String> keys = json.keys();
					while(keys.hasNext()) {
						boolean isForwardLayoutNeeded = false;
						boolean isForwardLayoutDefaultEnabled = false;
						boolean isNone = true;
						final String key = String.valueOf(keys.next());
						JSONObject mJsonApp;
						
						// Values that are not objects, such as the success flag, throw here and
						// are skipped.
						try {
							mJsonApp = json.getJSONObject(key);
						} catch (Exception e) {
							e.printStackTrace();
							continue;
						}
						if(key.equalsIgnoreCase("success") || key.equalsIgnoreCase("error_code") || key.equalsIgnoreCase("error_msg")) { continue; }
						// Absent fields read as false or as an empty string through the opt
						// methods, not as an exception.
						mIsBeta = mJsonApp.optBoolean("is_beta");
						String mPackage = mJsonApp.optString("package");
						
						if(mKeys.equalsIgnoreCase("")) {
							mKeys = key;
						}
						else {
							mKeys = mKeys + ", " + key;
						}
						
						// The header row carries the app's package, beta flag, license and memory
						// values; every later row for this app repeats the key and package.
						ItemAppInstallInfo mItemAppInstallInfoHeader = new ItemAppInstallInfo();
						mItemAppInstallInfoHeader.setName(true);
						mItemAppInstallInfoHeader.setName(key);
						mItemAppInstallInfoHeader.setPackage(mPackage);
						mItemAppInstallInfoHeader.setBeta(mIsBeta);
						mItemAppInstallInfoHeader.setType("header");
						// The same package test is repeated for every row, so all rows of one app
						// land in the same list.
						if(mItem.getName().equalsIgnoreCase(mPackage)) {
							mMainAppList.add(mItemAppInstallInfoHeader);
						}
						else {
							mList.add(mItemAppInstallInfoHeader);
						}
						
						JSONArray mArrayShareFolder = mJsonApp.optJSONArray("share-folder");
						if(mArrayShareFolder != null) {
							ArrayList<ItemShareFolder> mListShareFolder = new ArrayList<ItemShareFolder>();
							isNone = false;
							ItemAppInstallInfo mItemShareFolder = new ItemAppInstallInfo();
							mItemShareFolder.setName(false);
							mItemShareFolder.setName(key);
							mItemShareFolder.setPackage(mPackage);
							mItemShareFolder.setType("share_folder");
							
							boolean isError = false;
							// Inside these loops a local mItem shadows the activity field; the
							// package checks after each loop use the activity's AppItem again.
							for(int i=0 ; i < mArrayShareFolder.length(); i++) {
								JSONObject mObj = mArrayShareFolder.getJSONObject(i);
								ItemShareFolder mItem = new ItemShareFolder();
								
								mItem.setName(mObj.optString("name"));
								mItem.setErrorCode(mObj.optString("error_code"));
								mItem.setExist(mObj.optString("exist"));
								mListShareFolder.add(mItem);
								
								// The row is flagged once any entry has a code that isError
								// accepts; later entries cannot clear the flag.
								if(!isError) {
									isError = isError(mItem.getErrorCode());
								}
							}
							
							mItemShareFolder.setError(isError);
							mItemShareFolder.setListShareFolder(mListShareFolder);
							if(mItem.getName().equalsIgnoreCase(mPackage)) {
								mMainAppList.add(mItemShareFolder);
							}
							else {
								mList.add(mItemShareFolder);
							}
						}
						
						// Both memory-limit and memory-advice fill this one row. The limit entry
						// comes first and the advice entry second, and the row is listed only if
						// at least one of them exists.
						ItemAppInstallInfo mItemAppInstallInfoLimit = new ItemAppInstallInfo();
						ArrayList<ItemMemoryLimit> mListMemoryLimit = new ArrayList<ItemMemoryLimit>();
						JSONObject mJsonMemoryLimit = mJsonApp.optJSONObject("memory-limit");
						if(mJsonMemoryLimit != null) {
							isNone = false;
							mItemAppInstallInfoHeader.setLimit(mJsonMemoryLimit.optString("size"));
					
							mItemAppInstallInfoLimit.setName(false);
							mItemAppInstallInfoLimit.setName(key);
							mItemAppInstallInfoLimit.setPackage(mPackage);
							mItemAppInstallInfoLimit.setType("limit");
							
							ItemMemoryLimit mItemMemoryLimit = new ItemMemoryLimit();
							mItemMemoryLimit.setSize(mJsonMemoryLimit.optString("size"));
							mItemMemoryLimit.setErrorCode(mJsonMemoryLimit.optString("error_code"));
							mItemMemoryLimit.setAdvice(false);
							mListMemoryLimit.add(mItemMemoryLimit);
							
							mItemAppInstallInfoLimit.setError(isError(mItemMemoryLimit.getErrorCode()));
						}
						
						// optString gives an empty string when the key is absent, so an empty
						// advice adds no entry.
						String mMemoryAdvice = mJsonApp.optString("memory-advice");
						if(mMemoryAdvice != null && !mMemoryAdvice.equalsIgnoreCase("")) {
							mItemAppInstallInfoHeader.setMemoryAdvice(mMemoryAdvice);
							
							mItemAppInstallInfoLimit.setName(false);
							mItemAppInstallInfoLimit.setName(key);
							mItemAppInstallInfoLimit.setPackage(mPackage);
							mItemAppInstallInfoLimit.setType("limit");
							
							ItemMemoryLimit mItemMemoryLimit = new ItemMemoryLimit();
							mItemMemoryLimit.setSize(mMemoryAdvice);
							mItemMemoryLimit.setAdvice(true);
							mListMemoryLimit.add(mItemMemoryLimit);
						}
						
						// The row is added only after both sources are read, so a single limit row
						// holds both entries.
						if(mJsonMemoryLimit != null || (mMemoryAdvice != null && !mMemoryAdvice.equalsIgnoreCase(""))) {
							mItemAppInstallInfoLimit.setListMemoryLimit(mListMemoryLimit);
							if(mItem.getName().equalsIgnoreCase(mPackage)) {
								mMainAppList.add(mItemAppInstallInfoLimit);
							}
							else {
								mList.add(mItemAppInstallInfoLimit);
							}
						}
						
						ArrayList<ItemPorts> mListPorts = new ArrayList<ItemPorts>();
						JSONArray mArrayPorts = mJsonApp.optJSONArray("ports");
						if(mArrayPorts != null) {
							isNone = false;
							ItemAppInstallInfo mItemPorts = new ItemAppInstallInfo();
							mItemPorts.setName(false);
							mItemPorts.setName(key);
							mItemPorts.setPackage(mPackage);
							mItemPorts.setType("ports");
							
							boolean isError = false;
							for(int i=0 ; i < mArrayPorts.length(); i++) {
								JSONObject mObj = mArrayPorts.getJSONObject(i);
								ItemPorts mItem = new ItemPorts();
								
								String mPort = mObj.optString("port");
								
								mItem.setErrorCode(mObj.optString("error_code"));
								mItem.setExist(mObj.optString("exist"));
								// Ports starting with "T", "U" or "B" can be forwarded; one such
								// port is enough to add a forward row for this app.
								if(mPort != null && (mPort.startsWith("T") || mPort.startsWith("U") || mPort.startsWith("B"))) {
									isForwardLayoutNeeded = true;
									mItem.setForwardValid(true);
								}
								else {
									mItem.setForwardValid(false);
								}
								
								// A trailing "@" in the reply marks a port as forwarded by default
								// and sets the forward row's initial check.
								if(mPort != null && mPort.endsWith("@")) {
									isForwardLayoutDefaultEnabled = true;
									mItem.setForwardEnable(true);
								}
								else {
									mItem.setForwardEnable(false);
								}
								
								mItem.setPort(mPort);
								mListPorts.add(mItem);
								
								if(!isError) {
									isError = isError(mItem.getErrorCode());
								}
							}
							
							mItemPorts.setError(isError);
							mItemPorts.setListPorts(mListPorts);
							if(mItem.getName().equalsIgnoreCase(mPackage)) {
								mMainAppList.add(mItemPorts);
							}
							else {
								mList.add(mItemPorts);
							}
						}
						
						JSONArray mArrayDepends = mJsonApp.optJSONArray("depends");
						if(mArrayDepends != null) {
							ArrayList<ItemDepends> mListDepends = new ArrayList<ItemDepends>();
							isNone = false;
							ItemAppInstallInfo mItemDepends = new ItemAppInstallInfo();
							mItemDepends.setName(false);
							mItemDepends.setName(key);
							mItemDepends.setPackage(mPackage);
							mItemDepends.setType("depends");
							
							boolean isError = false;
							for(int i=0 ; i < mArrayDepends.length(); i++) {
								JSONObject mObj = mArrayDepends.getJSONObject(i);
								ItemDepends mItem = new ItemDepends();
								
								mItem.setName(mObj.optString("name"));
								mItem.setErrorCode(mObj.optString("error_code"));
								mListDepends.add(mItem);
								
								if(!isError) {
									isError = isError(mItem.getErrorCode());
								}
							}
							
							mItemDepends.setError(isError);
							mItemDepends.setListDepends(mListDepends);
							if(mItem.getName().equalsIgnoreCase(mPackage)) {
								mMainAppList.add(mItemDepends);
							}
							else {
								mList.add(mItemDepends);
							}
						}
						
						// License data is stored on the header row and adds no row of its own; it
						// still counts as content, so no none row is added for it alone.
						JSONObject mJsonLicense = mJsonApp.optJSONObject("license");
						if(mJsonLicense != null) {
							isNone = false;
							mItemAppInstallInfoHeader.setLicense(mJsonLicense.optString("license"));
							mItemAppInstallInfoHeader.setLicenseName(mJsonLicense.optString("name"));
						}
						
						JSONArray mArrayReference = mJsonApp.optJSONArray("reference");
						ArrayList<ItemReference> mListReference = new ArrayList<ItemReference>();
						if(mArrayReference != null) {
							isNone = false;
							ItemAppInstallInfo mItemReference = new ItemAppInstallInfo();
							mItemReference.setName(false);
							mItemReference.setName(key);
							mItemReference.setPackage(mPackage);
							mItemReference.setType("reference");
							for(int i=0 ; i < mArrayReference.length(); i++) {
								ItemReference mItem = new ItemReference();
								mItem.setName(mArrayReference.getString(i));
								mListReference.add(mItem);
							}
							mItemReference.setListReference(mListReference);
							if(mItem.getName().equalsIgnoreCase(mPackage)) {
								mMainAppList.add(mItemReference);
							}
							else {
								mList.add(mItemReference);
							}
						}
						
						// Adds a none row when no share-folder, memory-limit, ports, depends,
						// license or reference value was found for the app.
						if(isNone) {
							ItemAppInstallInfo mItemAppInstallInfoNone = new ItemAppInstallInfo();
							mItemAppInstallInfoNone.setName(false);
							mItemAppInstallInfoNone.setName(key);
							mItemAppInstallInfoNone.setPackage(mPackage);
							mItemAppInstallInfoNone.setType("none");
							if(mItem.getName().equalsIgnoreCase(mPackage)) {
								mMainAppList.add(mItemAppInstallInfoNone);
							}
							else {
								mList.add(mItemAppInstallInfoNone);
							}
						}
						
						
						// The forward row is given the same mListPorts list as the ports row, and
						// its checkbox edits those port strings.
						if(isForwardLayoutNeeded) {
							ItemAppInstallInfo mItemAppInstallInfoForward = new ItemAppInstallInfo();
							mItemAppInstallInfoForward.setName(true);
							mItemAppInstallInfoForward.setName(key);
							mItemAppInstallInfoForward.setPackage(mPackage);
							mItemAppInstallInfoForward.setType("forward");
							mItemAppInstallInfoForward.setListPorts(mListPorts);
							mItemAppInstallInfoForward.setCheck(isForwardLayoutDefaultEnabled);
							if(mItem.getName().equalsIgnoreCase(mPackage)) {
								mMainAppList.add(mItemAppInstallInfoForward);
							}
							else {
								mList.add(mItemAppInstallInfoForward);
							}
						}
					}
				}
				else {
					// On failure the error message and code are kept for the toast; code 6201
					// replaces the message with the firmware-compatibility text for this app.
					mErrorMsg = json.optString("error_msg");
					mErrorCode = json.optString("error_code");
					if(mErrorCode.equals("6201")) {
						mErrorMsg = String.format(getString(R.string.nas_firmware_version_not_compatible), mItem.getName());
					}
					// A null result marks the failure. onPostExecute checks the success field, not
					// this value.
					result = null;
				}
			}
			catch(JSONException e) {
				e.printStackTrace();
			}
			return result;
		}
		
		/**
		 * Shows a blocking loading dialog while the request runs.
		 */
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			mDialog = ProgressDialog.show(AppInstallInfo.this, "", getString(R.string.LOADING));
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			// Dismissed before the cancel check, so the dialog also closes when the task finished
			// after being cancelled.
			if(mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			
			if(!isCancelled()) {
				if(success) {
					// Appending the other apps' rows after the main app's rows gives the final
					// display order.
					mMainAppList.addAll(mList);
					mInfoAdapter = new InfoAdapter(mMainAppList);
					mInfoAdapter.setBeta(mIsBeta);
					mTitle.setText(mItem.getName() + (mIsBeta ? " (beta)" : ""));
					
					// The expandable wrapper is built around the adapter before the list height is
					// set and before it is attached.
					mExpandAdapter = new CustomSlideExpandableListAdapter(mInfoAdapter, R.id.icon_expand, R.id.layout_content_expand);
					
					// Must run after mInfoAdapter is assigned, because the height estimate reads
					// it.
					setListViewHeightBasedOnChildren(mListView);
					
					// The error list is usually still empty here; positions are added once getView
					// starts drawing rows after setAdapter.
					mExpandAdapter.setShownList(mErrorPositionList);
					mListView.setAdapter(mExpandAdapter);
				}
				else {
					// mErrorMsg is set through optString and starts as an empty string, so this
					// branch is the one normally taken, showing "code : message".
					if(mErrorMsg != null) {
						Toast.makeText(AppInstallInfo.this, mErrorCode + " : " + mErrorMsg, Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText(AppInstallInfo.this, mErrorCode, Toast.LENGTH_SHORT).show();
					}
					// A failed load leaves the confirm footer disabled, so the user can only
					// cancel.
					disableFooterOk();
				}
			}
		}
	}
	
	/**
	 * Gives the ListView an explicit height so the enclosing ScrollView can scroll the whole list.
	 * The height is the adapter's estimate, raised to the screen height when smaller; the view
	 * then scrolls back to the top.
	 */
	private void setListViewHeightBasedOnChildren(ListView mListView)
	{
		int totalHeight = mInfoAdapter.getSize();
	    // If the estimate is below the screen height, the list is stretched to the full screen
	    // height.
	    if(totalHeight < UITool.getScreenHeight()) {
	    	totalHeight = UITool.getScreenHeight();
	    }
	    
	    ViewGroup.LayoutParams params = mListView.getLayoutParams();
	    params.height = totalHeight;
	    mListView.setLayoutParams(params);
	    
	    // The ScrollView is looked up by id here rather than cached in findViews.
	    ScrollView mScrollView = (ScrollView)findViewById(R.id.scroll_view);
	    mScrollView.fullScroll(ScrollView.FOCUS_UP);
	    mScrollView.smoothScrollTo(0 , 0);
	}
}
