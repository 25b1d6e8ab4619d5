package as.arc.aicontrol.fun.access;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import as.arc.aicontrol.item.access.ShareRightItem;
import as.arc.aicontrol.item.access.UserObject;
import as.arc.aicontrol.utils.Define;
import as.arc.nasmaster.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * First screen of adding a user: the account fields, and for an ordinary user its groups, quota,
 * share folder rights and app privileges, all kept in a new temporary user (global.getTmpUser()).
 * Done checks the name and uid with the NAS and goes on to UserAddConfirmActivity, whose 1234
 * result is passed up.
 */
public class UserAddGenActivity extends UserGenActivity {
	/**
	 * The gid of "users", the group every new user belongs to.
	 */
	private static final String DEFAULT_GID = "100";

	CheckBox cbAdmin;
	LinearLayout llSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.ACCESS_ADD_USER);
		user = new UserObject(this);
		// UserEditGroupActivity preselects the gids found in this string.
		user.setUserEditGids(DEFAULT_GID);
		global.setTmpUser(user);

		cbAdmin = (CheckBox) findViewById(R.id.cbAdmin);
		llSettings = (LinearLayout) findViewById(R.id.llSettings);
		// An administrator gets read and write on every share and all apps, so the settings of an
		// ordinary user are hidden for one.
		cbAdmin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				llSettings.setVisibility(isChecked ? View.GONE : View.VISIBLE);
			}
		});

		showLoading(R.string.LOADING);
		new getUidAsyncTask().execute();
	}

	@Override
	public void goDone(View v) {
		String name = etName.getText().toString().trim();
		if (name.length() == 0) {
			Toast.makeText(this, getString(R.string.ACCOUNT_EMPTY), Toast.LENGTH_LONG).show();
			return;
		}
		if (global.exitsNameList.contains(name)) {
			Toast.makeText(this, getString(R.string.ACCESS_NAME_EXISTS, name), Toast.LENGTH_LONG).show();
			return;
		}
		if (!checkPassword()) {
			return;
		}
		showLoading(R.string.LOADING);
		new checkAsyncTask().execute("name", name);
	}

	/**
	 * The name and the uid are free: the fields go into the temporary user for the confirmation.
	 */
	private void goConfirm() {
		user.setName(etName.getText().toString().trim());
		user.setUid(etUid.getText().toString().trim());
		user.setPass(etPass.getText().toString());
		user.setEmail(etEmail.getText().toString().trim());
		user.setDesc(etDesc.getText().toString().trim());
		user.setConfigAdmin(cbAdmin.isChecked());
		user.setDefaultGid(DEFAULT_GID);
		startActivityForResult(new Intent(this, UserAddConfirmActivity.class), 1234);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1234) {
			setResult(1234, data);
			finish();
		}
	}

	/**
	 * user.cgi act=unused: the first free uid.
	 */
	class getUidAsyncTask extends getSidUser {
		public getUidAsyncTask() {
			super(UserAddGenActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject jObject = checkReply(getOk, result, Define.actErrorType.user_unused);
			if (jObject != null) {
				etUid.setText(jObject.optString("uid"));
				new getShareAsyncTask().execute();
			}
		}
	}

	/**
	 * share.cgi act=names: every share starts with the default right.
	 */
	class getShareAsyncTask extends getShareUser {
		public getShareAsyncTask() {
			super(UserAddGenActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject jObject = checkReply(getOk, result, Define.actErrorType.sharefolder_names);
			if (jObject != null) {
				try {
					ArrayList<ShareRightItem> itemList = parseShares(jObject);
					user.setShareFolderList(itemList);
					showShares(itemList, Define.accRightFrom.USER);
					new getAppAsyncTask().execute();
				} catch (JSONException e) {
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
				}
			}
		}
	}

	/**
	 * privilege.cgi act=get-apps-by-user for "guest": every app, none allowed yet.
	 */
	class getAppAsyncTask extends getAppUser {
		public getAppAsyncTask() {
			super(UserAddGenActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject jObject = checkReply(getOk, result, Define.actErrorType.get_app_by_user);
			if (jObject != null) {
				showApps(jObject);
				loading.dismiss();
			}
		}
	}

	/**
	 * user.cgi act=check, first of the name, then of the uid.
	 */
	class checkAsyncTask extends checkUser {
		public checkAsyncTask() {
			super(UserAddGenActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject jObject = checkReply(getOk, result, Define.actErrorType.check);
			if (jObject != null) {
				if (type.equals("name")) {
					new checkAsyncTask().execute("uid", etUid.getText().toString().trim());
				} else {
					loading.dismiss();
					goConfirm();
				}
			}
		}
	}
}
