/*
 * Lists the saved accounts for one server host and lets the user either log in with one or, in
 * edit mode, open it for editing or delete it. The host id, title and edit flag come from the
 * launching intent's extras, and the accounts are read through LoginTool. onCreate runs init,
 * findViews and setViews in that order: the adapter must exist and the views must be found before
 * setViews fills the title and attaches the adapter. The chosen server is handed to later screens
 * through static ParamHolder fields, not through intent extras.
 */
package com.velveza.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velveza.library.login.LoginTool;
import com.velveza.library.login.Server;
import com.velveza.library.login.User;
import com.velveza.library_velveza_ui.R;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class AccountChooser extends Activity{
	
	private static final String TAG = AccountChooser.class.getName();

	/**
	 * Extra keys read in init; the launching intent must carry an extras bundle, since init calls
	 * getString on getExtras() directly.
	 */
	public static String SERVER_HOST_ID   		= "server_host_id";
	public static String SERVER_DESCRIPTION 	= "server_description";
	public static String SERVER_NAME        	= "server_name";
	public static String SERVER_EDIT_MODE   	= "server_edit_mode";
	public static String SERVER_PRE_MEMBER  	= "server_pre_member";
	public static String SERVER_FOLDER_PATH 	= "server_folder_path";
	public static String SERVER_CURRENT_MEMBER 	= "server_current_member";
	/**
	 * This class only ever sets this flag to true, in init, so it stays true for the process once
	 * this screen has opened.
	 */
	public static boolean SERVER_MULTIPLE_ACCOUNT = false;

	private AccountAdapter adapter;
	private ListView mListView;
	private TextView mTitle;
	/**
	 * When true, rows show the delete icon and a row tap opens the server editor instead of
	 * logging in.
	 */
	private boolean isEditMode =  false;
	private LoginTool loginTool;
	private ArrayList<Server> mAccountServerList;
	private String mHostId;
	private String mDescription;
	private String mServerName;
	private Server server;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server_account_list);
		init();
		findViews();
		setViews();
	}

	private void init() {
		mHostId = getIntent().getExtras().getString(SERVER_HOST_ID);
		mDescription =  getIntent().getExtras().getString(SERVER_DESCRIPTION);
		mServerName = getIntent().getExtras().getString(SERVER_NAME);
		isEditMode =  getIntent().getExtras().getBoolean(SERVER_EDIT_MODE);
		loginTool = new LoginTool(this);
		mAccountServerList = new ArrayList<Server>();
		// The list from readAccounts replaces the empty one and is wrapped by the adapter; the
		// adapter keeps its own reference, so its later reloads after a delete do not update
		// mAccountServerList.
		mAccountServerList = loginTool.readAccounts(mHostId);
		adapter = new AccountAdapter(mAccountServerList);
		SERVER_MULTIPLE_ACCOUNT = true;
	}

	private void findViews() {
		mListView = (ListView) findViewById(R.id.listview_account);
		mTitle = (TextView) findViewById(R.id.server_accounts);
	}

	private void setViews() {
		mTitle.setText(mServerName);
		// The title colour differs for one package name only; the same class runs inside several
		// host apps that are told apart by package name.
		if(getPackageName().equalsIgnoreCase("as.arc.nasmaster")){
			mTitle.setTextColor(getResources().getColor(R.color.black));
		}
		mListView.setAdapter(adapter);
	}
	
	/**
	 * Binds each Server to a row that shows getAccount(), and wires the row tap and the delete
	 * icon again on every bind.
	 */
	private class AccountAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private ArrayList<Server> list;

		public AccountAdapter (ArrayList<Server> list) {
			this.list = list;
			mLayoutInflater = LayoutInflater.from(AccountChooser.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, so ids shift after a delete.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Server server;
			server = list.get(position);
			ItemHolder holder;
			// Holder pattern: only new rows are inflated and have their child views looked up, and
			// recycled rows reuse the holder stored in the tag.
			if(convertView == null){
				convertView = mLayoutInflater.inflate(R.layout.list_item_account, null);
				holder = new ItemHolder();
				holder.mAccount = (TextView) convertView.findViewById(R.id.text_account);
				holder.mDelete = (ImageView) convertView.findViewById(R.id.icon_delete);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			holder.mAccount.setText(server.getAccount());
			holder.mDelete.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
			// The listener is set again on every bind, so a recycled row acts on the server now at
			// its position, which is captured in the final local.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(isEditMode){
						// Both assignments set the same field. The editor gets edit mode and the
						// enum name of the login type, and finish() keeps this list off the back
						// stack.
						ParamHolder.setServer(server);
						ParamHolder.selServer = server;
						Intent intent = new Intent(AccountChooser.this, ServerInfo.class);
						intent.putExtra(DefineLogin.EDITMODE, true);
						intent.putExtra(DefineLogin.LOGIN_TYPE, server.getLoginType().name());
						startActivity(intent);
						finish();
					}else{
						//client use which account log in
						loginTool.doLogout(AccountChooser.this, User.sid);
						server.setPassport("");
						ParamHolder.setServer(server);
						String appName = "";
						if(getPackageName().equalsIgnoreCase("as.arc.nasmaster"))
							appName = "";
						if(getPackageName().equalsIgnoreCase("aiphoto.init"))
							appName = "photo-gallery";
						if(getPackageName().equalsIgnoreCase("com.velveza.aidownload"))
							appName = "download-center";
						if(getPackageName().equalsIgnoreCase("aimusics.main"))
							appName = "SoundsGood";
						ProgressDialog dialog = new ProgressDialog(AccountChooser.this);
						loginTool.parallelLogin(AccountChooser.this, server, ParamHolder.mTargetClass, appName, "0");
					}
				}
				
			});
			// Asks for confirmation before removing the account; choosing No only closes the
			// dialog.
			holder.mDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(AccountChooser.this);
					builder.setTitle(R.string.CONFIRMATION).setMessage(R.string.REMOVE_ACCOUNT)
					.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// On Yes, a delete notice goes out as extra "action" in an
							// ACTION_SERVER_LIST broadcast. The account is deleted by MAC address
							// and account name, and the list for that MAC is reloaded into the
							// adapter and redrawn. The screen closes once no accounts remain, for
							// example after deleting the last of one.
							Intent intent = new Intent(DefineLogin.ACTION_SERVER_LIST);
							intent.putExtra("action", DefineLogin.ACTION_CONFIRM_DELETE_ACCOUNT);
							sendBroadcast(intent);
							loginTool.deleteServer(server.getMacAddr(), server.getAccount());
							list = loginTool.readAccounts(server.getMacAddr());
							notifyDataSetChanged();
							dialog.dismiss();
							if(list.size() == 0){
								finish();
							}
						}
					}).setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			});
			return convertView;
		}
		
		/**
		 * Caches the two child views of a row so that getView skips findViewById on recycled rows.
		 */
		class ItemHolder{
			TextView mAccount;
			ImageView mDelete;
		}
	}
}
