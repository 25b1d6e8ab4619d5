/*
 * Shows which packages the server says will be removed along with a chosen app, and lets the user
 * decide for each one whether its settings are kept. onCreate reads the AppItem from the launching
 * intent, fills the header, then starts TaskGetRemoveInfo, which asks the appcentral CGI endpoint
 * for "remove-info" and turns the reply into ItemRemove entries for InfoAdapter. The entry whose
 * package equals the app's own package drives the header radio buttons instead of a list row. goOk
 * turns each entry's choice into a JSON fragment and returns them with the item as an OK result;
 * goCancel and back finish without setting a result.
 */
package as.arc.aicontrol.fun.app;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import as.arc.aicontrol.item.app.AppItem;
import as.arc.aicontrol.item.app.ItemRemove;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.Tools;
import as.arc.aicontrol.utils.UITool;
import as.arc.nasmaster.R;

import com.velveza.library.gcm.AbstractAsyncTask;
import com.velveza.library.login.User;
import com.velveza.library.login.WebServer;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.nostra13.universalimageloader.core.ImageLoader;

import helpers.CGI_Controler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class AppRemoveInfo extends Activity {
	
	/**
	 * Values of the server's "preserve-setting" field: "none" hides the choice for a package, and
	 * an entry starts with isPreserveSetting true only when the value equals "unpreserved",
	 * ignoring case.
	 */
	private final static String PRESERVE_NONE 	 = "none";
	private final static String PRESERVE_TRUE 	 = "unpreserved";
	private final static String PRESERVE_FALSE 	 = "preserved";

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private CGI_Controler mCGIController;
	private TaskGetRemoveInfo mTaskGetRemoveInfo;
	private Tools mTools;
	private InfoAdapter mAdapter;
	
	private TextView mTitle;
	private TextView mTextBoth, mTextApp, mTextWarningMsg;
	private TextView mFooterConfirm;
	
	
	private ImageView mIcon, mRadioBoth, mRadioApp;
	private ListView mListView;
	/**
	 * Grows through stringBuilderRemoveSetting while goOk runs; starts empty so the first fragment
	 * is stored without a leading comma.
	 */
	private String mRemoveSettings = "";
	
	private AppItem mItem;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.layout_app_info_remove);
		
		init();
		findViews();
		setViewsInitial();
		getRemoveInfo();
	}

	/**
	 * Initial setting
	 */
	private void init() {
		mCGIController = new CGI_Controler(AppRemoveInfo.this);
		mCGIController.initialSetting(this, null, null);
		mTools = new Tools(this);
		
		// The caller must put the AppItem into the extras as a Serializable under "mItem"; if
		// there are no extras, getExtras() returns null and this line throws.
		mItem  = (AppItem)this.getIntent().getExtras().getSerializable("mItem");
	}
	
	/**
	 * Find views
	 */
	private void findViews(){
		
		mIcon = (ImageView)findViewById(com.orbweb.m2m.R.id.icon);
		mTitle = (TextView)findViewById(R.id.text_title);
		mListView = (ListView)findViewById(R.id.listview);
		mFooterConfirm = (TextView)findViewById(R.id.footer_confirm);
		
		mTextWarningMsg = (TextView)findViewById(R.id.text_ensurement);
		mTextBoth = (TextView)findViewById(R.id.text_both);
		mTextApp = (TextView)findViewById(R.id.text_app);
		mRadioBoth = (ImageView)findViewById(R.id.radio_both);
		mRadioApp = (ImageView)findViewById(R.id.radio_app);
	}
	
	/**
	 * Set views initial
	 */
	private void setViewsInitial(){
		String url;
		// An icon path containing "http" is used as given; any other path is treated as relative
		// to the server, e.g. "/icons/a.png" becomes WebServer.getIpUrl() + "/icons/a.png".
		if(mItem.getIcon().contains("http")){
			url = mItem.getIcon();
		}else{
			url = WebServer.getIpUrl()+mItem.getIcon();
		}
		
		// The icon is made a square of app_info_size90 pixels, and the same width is passed to the
		// image loader's options so the bitmap is loaded at the size it is shown.
		RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams)mIcon.getLayoutParams();
		final int width = getResources().getDimensionPixelSize(R.dimen.app_info_size90);
		mParams.width = width;
		mParams.height = width;
		
		mImageLoader.displayImage(url, mIcon, UITool.setBitmapOptions(width, width, UITool.convertDpToPixel(20, this)),new UITool.AnimateFirstDisplayListener());
		
		mTitle.setText(mItem.getName());
		mTools.setTextTypeface(mTitle, "fonts/roboto/Roboto-Light.ttf");

		mFooterConfirm.setText(getString(R.string.REMOVE));
		mTextWarningMsg.setText(getString(R.string.REMOVE_APP_CONFIRM, mItem.getName()));
	}
	
	/**
	 * Get Remove information
	 */
	private void getRemoveInfo(){
		mTaskGetRemoveInfo = new TaskGetRemoveInfo();
		mTaskGetRemoveInfo.executeOnExecutor(AbstractAsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Task get remove info
	 *
	 */
	private class TaskGetRemoveInfo extends AbstractAsyncTask<Void, Void, String>{
		
		/**
		 * Passed to cgi_return_result by value, so that call cannot change it; the field is only
		 * set from the parsed JSON in onPostExecute.
		 */
		boolean success = false;
		private ProgressDialog mDialog;
		/**
		 * Filled on the UI thread in onPostExecute and then owned by InfoAdapter; it stays empty
		 * when the request fails or the reply cannot be parsed.
		 */
		private ArrayList<ItemRemove> mList = new ArrayList<ItemRemove>();
		
		@Override
		protected String doInBackground(Void... params) {
			// The request sends the session id and the app's package name; the "result" entry of
			// the returned map is the raw JSON text parsed in onPostExecute.
			String mUri = WebServer.getIpUrl()+"/portal/apis/appCentral/appcentral.cgi";
			Map<String, String> mMap = new HashMap<String, String>();
			mMap.put("act", "remove-info");
			mMap.put("sid", User.sid);
			mMap.put("name", mItem.getPkg());
			// String.valueOf on a missing entry gives the text "null" rather than null, so such a
			// reply gets past the null check and ends in the JSONException handler with an empty
			// list.
			final String result = String.valueOf(mCGIController.cgi_return_result(AppRemoveInfo.this, mUri, mMap, success).get("result"));
			return result;	
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before the request starts; it is dismissed either in
			// onPostExecute or, if the activity is destroyed first, in onDestroy.
			mDialog = ProgressDialog.show(AppRemoveInfo.this, "", getString(R.string.LOADING));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if(mDialog != null && mDialog.isShowing()){
				mDialog.dismiss();
			}
			
			if(isCancelled() || result == null)
				return;
			
			try {
				JSONObject mJson = new JSONObject(result);
				success = mJson.optBoolean("success");
				
				if(success){
					final JSONArray mArray = mJson.optJSONArray("remove-list");
					
					for(int i=0 ; i<mArray.length() ; i++){
						final JSONObject mObj = mArray.getJSONObject(i);
						final ItemRemove item = new ItemRemove();
						item.setId(mObj.optString("package"));
						item.setName(mObj.optString("name"));
						item.setPreservable(mObj.optString("preserve-setting"));
						// Each server entry becomes one ItemRemove; the package is its id, which
						// goOk later uses as the JSON key.
						item.setPreserveSetting(item.getPreservable().equalsIgnoreCase(PRESERVE_TRUE));
						mList.add(item);
					}
					
					
				}else{
					// On an unsuccessful reply the error is shown from the JSON, and the code
					// below still installs an adapter over the empty list.
					mTools.showErrorMsgInfo(Define.actErrorType.app_control, mJson);
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// The adapter is created on every path that gets here, and it must be assigned before
			// setListViewHeightBasedOnChildren, which reads rows through mAdapter.
			mAdapter = new InfoAdapter(mList);
			setListViewHeightBasedOnChildren(mListView);
			mListView.setAdapter(mAdapter);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels only a running task and dismisses its dialog, since a dialog still showing after
		// its activity is destroyed leaks its window.
		if(mTaskGetRemoveInfo != null && mTaskGetRemoveInfo.getStatus().equals(AbstractAsyncTask.Status.RUNNING)){
			mTaskGetRemoveInfo.cancel(true);
			if(mTaskGetRemoveInfo.mDialog != null && mTaskGetRemoveInfo.mDialog.isShowing()){
				mTaskGetRemoveInfo.mDialog.dismiss();
			}
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		goCancel(null);
	}
	
	public void goCancel(View v){
		finish();
	}
	
	/**
	 * For each entry, remove-settings is true when the user did not choose to preserve. Example:
	 * entries "a" (not preserved) and "b" (preserved) give
	 * {"a":{"remove-settings":true},"b":{"remove-settings":false}}; an empty list gives "".
	 */
	public void goOk(View v){
		final ArrayList<ItemRemove> mList = mAdapter.getList();
		
		for(int i=0 ; i<mList.size() ; i++){
			final ItemRemoveSetting mItemRemoveSetting = new ItemRemoveSetting();
			mItemRemoveSetting.setRemoveSettings(!mList.get(i).isPreserveSetting());
			stringBuilderRemoveSetting(buildJsonForApp(mList.get(i).getId(), mItemRemoveSetting));
		}
		
		Intent intent = new Intent();
		intent.putExtra("mItem", mItem);
		intent.putExtra("remove-settings-obj", mList.size() == 0 ? "":"{"+mRemoveSettings+"}");
		setResult(RESULT_OK, intent);
		finish();		
	}
	
	/**
	 *  create-json-remove-settings
	 */
	private String buildJsonForApp(String mAppName, ItemRemoveSetting mRemoveSetting){
		final Gson gson = new Gson();
		// Gson names the field "remove-settings" through @SerializedName, so the result is like
		// {"remove-settings":true}; the underscore replacement runs over the whole JSON text.
		final String mJsonRemoveSetting = gson.toJson(mRemoveSetting).replace("_", "-");
		// Produces one "key":value member without braces; goOk wraps the comma-joined members in a
		// single pair of braces.
		String mJsonApp = "\""+mAppName+"\":"+mJsonRemoveSetting;
		return mJsonApp;
	}
	
	private class ItemRemoveSetting implements Serializable{
		private static final long serialVersionUID = -2812087456517419196L;
		@SerializedName("remove-settings")
		boolean isRemoveSettings = false;
		
		public void setRemoveSettings(boolean isRemoveSettings){
			this.isRemoveSettings = isRemoveSettings;
		}
	}
	
	/**
	 * Joins fragments with commas, e.g. "x" then "y" gives "x,y"; the returned running value is
	 * not used by goOk.
	 */
	private String stringBuilderRemoveSetting(String mSetting){
		if(mRemoveSettings.equalsIgnoreCase("")){
			mRemoveSettings =  mSetting;	
		}else{
			mRemoveSettings = mRemoveSettings+","+ mSetting;
		}
		return mRemoveSettings;
	}
	
	/**
	 * Gives the list a fixed height so it can sit inside the ScrollView: the larger of the summed
	 * row estimate and the screen height, e.g. 600 px on a 1920 px screen gives 1920, while 2500
	 * px gives 2500. The scroll view is then moved back to the top.
	 */
	private void setListViewHeightBasedOnChildren(ListView mListView) {
		final int size = mAdapter.getSize();
		final int totalHeight =  size < UITool.getScreenHeight() ?  UITool.getScreenHeight() : size;
		ViewGroup.LayoutParams params = mListView.getLayoutParams();
		params.height = totalHeight;
		mListView.setLayoutParams(params);
		
		final ScrollView mScrollView = (ScrollView)findViewById(R.id.scroll_view);
		mScrollView.fullScroll(ScrollView.FOCUS_UP);
		mScrollView.smoothScrollTo(0,0);
	}
	
	private class InfoAdapter extends BaseAdapter{
		private int mSize;
		private ArrayList<ItemRemove> mList;
		private LayoutInflater inflater;
		private ItemHolder mItemHolder;
		
		public InfoAdapter(ArrayList<ItemRemove> mList){
			this.mList = mList;
			this.inflater = LayoutInflater.from(AppRemoveInfo.this);
		}
		
		/**
		 * Estimates the pixel height of all rows: each row adds the 40, 20 and 50 dimensions, plus
		 * another 50 when its preserve value is not "none". mSize starts at zero; in this class it
		 * is only called once, from onPostExecute.
		 */
		public int getSize(){
			for(int i=0 ; i<mList.size() ; i++){
				mSize += getResources().getDimensionPixelOffset(R.dimen.app_info_size40);
				mSize += getResources().getDimensionPixelOffset(R.dimen.app_info_size20);
				mSize += getResources().getDimensionPixelOffset(R.dimen.app_info_size50);
				mSize += mList.get(i).getPreservable().equalsIgnoreCase(PRESERVE_NONE) ? 0:getResources().getDimensionPixelOffset(R.dimen.app_info_size50);
			}
			
			return mSize;
		}
		
		public ArrayList<ItemRemove> getList(){
			return mList;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row binds one ItemRemove; the holder caches the row's child views in the view
			// tag so recycled views skip the lookups.
			mItemHolder = new ItemHolder();
			final ItemRemove mItem = (ItemRemove)getItem(position);
			
			if(convertView == null){
				mItemHolder = new ItemHolder();
				convertView = inflater.inflate(R.layout.layout_app_remove, null);
				mItemHolder.mContentparent = (RelativeLayout)convertView.findViewById(R.id.layout_contentparent);
				mItemHolder.mRadioBoth = (ImageView)convertView.findViewById(R.id.radio_both);
				mItemHolder.mRadioApp = (ImageView)convertView.findViewById(R.id.radio_app);
				
				mItemHolder.mTitle = (TextView)convertView.findViewById(R.id.text_name);
				mItemHolder.mTextBoth = (TextView)convertView.findViewById(R.id.text_both);
				mItemHolder.mTextApp = (TextView)convertView.findViewById(R.id.text_app);
				convertView.setTag(mItemHolder);
			}else{
				mItemHolder = (ItemHolder)convertView.getTag();
			}
			
			mTools.setTextTypeface(mItemHolder.mTitle, "fonts/roboto/Roboto-Regular.ttf");
			mTools.setTextTypeface(mItemHolder.mTextBoth, "fonts/roboto/Roboto-Light.ttf");
			mTools.setTextTypeface(mItemHolder.mTextApp, "fonts/roboto/Roboto-Light.ttf");
			
			mItemHolder.mTitle.setText(mItem.getName());
			mItemHolder.mTextBoth.setVisibility(View.VISIBLE);
			// For a "none" package only the "both" text stays visible, so no choice can be made
			// for it.
			mItemHolder.mTextApp.setVisibility(mItem.getPreservable().equalsIgnoreCase(PRESERVE_NONE) ? View.GONE:View.VISIBLE);
			mItemHolder.mRadioBoth.setVisibility(mItem.getPreservable().equalsIgnoreCase(PRESERVE_NONE) ? View.GONE:View.VISIBLE);
			mItemHolder.mRadioApp.setVisibility(mItem.getPreservable().equalsIgnoreCase(PRESERVE_NONE) ? View.GONE:View.VISIBLE);
			
			// The radios mirror isPreserveSetting: when preserving, the app-only radio is checked,
			// otherwise the "both" radio is checked.
			mItemHolder.mRadioBoth.setImageResource(mItem.isPreserveSetting() ? R.drawable.ic_appinfo_remove_unchecked:R.drawable.ic_appinfo_remove_checked);
			mItemHolder.mRadioApp.setImageResource(mItem.isPreserveSetting() ? R.drawable.ic_appinfo_remove_checked:R.drawable.ic_appinfo_remove_unchecked);
			
			// Listeners capture this row's entry and change only its flag; notifyDataSetChanged
			// redraws the rows so both radio images follow the new value.
			mItemHolder.mRadioBoth.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mItem.setPreserveSetting(false);
					notifyDataSetChanged();
				}
			});
			
			mItemHolder.mRadioApp.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mItem.setPreserveSetting(true);
					notifyDataSetChanged();
				}
			});
			
			
			// Reset first because a recycled view may have been hidden by the header case below.
			mItemHolder.mContentparent.setVisibility(View.VISIBLE);
			// The removed app itself is shown in the header instead of the list
			if(mItem.getId().equalsIgnoreCase(AppRemoveInfo.this.mItem.getPkg())){
				// These are the activity's header views, not row views; their listeners set the
				// images directly because the header is not redrawn by notifyDataSetChanged.
				mTextBoth.setVisibility(View.VISIBLE);
				mTextApp.setVisibility(mItem.getPreservable().equalsIgnoreCase(PRESERVE_NONE) ? View.GONE:View.VISIBLE);
				
				mRadioBoth.setVisibility(mItem.getPreservable().equalsIgnoreCase(PRESERVE_NONE) ? View.GONE:View.VISIBLE);
				mRadioApp.setVisibility(mItem.getPreservable().equalsIgnoreCase(PRESERVE_NONE) ? View.GONE:View.VISIBLE);
				
				mTools.setTextTypeface(mTextBoth, "fonts/roboto/Roboto-Light.ttf");
				mTools.setTextTypeface(mTextApp, "fonts/roboto/Roboto-Light.ttf");
				
				mRadioBoth.setImageResource(mItem.isPreserveSetting() ? R.drawable.ic_appinfo_remove_unchecked:R.drawable.ic_appinfo_remove_checked);
				mRadioApp.setImageResource(mItem.isPreserveSetting() ? R.drawable.ic_appinfo_remove_checked:R.drawable.ic_appinfo_remove_unchecked);
				mRadioBoth.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mItem.setPreserveSetting(false);
						mRadioBoth.setImageResource(R.drawable.ic_appinfo_remove_checked);
						mRadioApp.setImageResource(R.drawable.ic_appinfo_remove_unchecked);
					}
				});
				
				mRadioApp.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mItem.setPreserveSetting(true);
						mRadioBoth.setImageResource(R.drawable.ic_appinfo_remove_unchecked);
						mRadioApp.setImageResource(R.drawable.ic_appinfo_remove_checked);
					}
				});
				// Hides this row's content so the app's own choice appears only in the header.
				mItemHolder.mContentparent.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		class ItemHolder{
			RelativeLayout mContentparent;
			ImageView mRadioBoth, mRadioApp;
			TextView mTitle, mTextBoth, mTextApp;
		}
	}
}
