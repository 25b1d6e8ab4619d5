package as.arc.aicontrol.fun.access;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import as.arc.aicontrol.item.access.PrivilegeCheckItem;
import as.arc.aicontrol.item.access.PrivilegeUserItem;
import as.arc.aicontrol.item.access.ShareRightItem;
import as.arc.aicontrol.item.access.UserItem;
import as.arc.aicontrol.item.access.UserObject;
import as.arc.aicontrol.utils.Define;
import as.arc.nasmaster.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the user tapped in the list (global.getUserItem()) through a new temporary user: its
 * description, email, password, groups, quota, share folder rights and the apps it may use. The
 * name cannot change. The password fields start as Define.DEFAULT_PASS, which setEdituser does not
 * send. Done saves in the order user, quota (when the quota screen was opened), rights, apps, and
 * ends with 1234.
 */
public class UserEditGenActivity extends UserGenActivity {
	UserItem item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		item = global.getUserItem();
		setTitle(item.getName());
		user = new UserObject(this);
		user.setName(item.getName());
		user.setUid(item.getUid());
		global.setTmpUser(user);
		// getPrivilegeByUser and setPrivilegeByUser work on this user.
		PrivilegeUserItem priUser = new PrivilegeUserItem();
		priUser.setUser(item.getName());
		global.setTempPriUser(priUser);

		etName.setText(item.getName());
		etName.setEnabled(false);
		etUid.setText(item.getUid());
		etUid.setEnabled(false);
		etPass.setText(Define.DEFAULT_PASS);
		etPassConfirm.setText(Define.DEFAULT_PASS);
		findViewById(R.id.cbAdmin).setVisibility(View.GONE);

		showLoading(R.string.LOADING);
		new getGenAsyncTask().execute();
	}

	@Override
	public void goDone(View v) {
		if (!checkPassword()) {
			return;
		}
		user.setDesc(etDesc.getText().toString().trim());
		user.setEmail(etEmail.getText().toString().trim());
		user.setPass(etPass.getText().toString());
		// Until the group screen has been used, the groups stay those read from the NAS.
		String gids = user.getGroupCheckItemList().size() != 0 ? user.getGroupCheckItemInfo()
				: user.getUserEditGids();
		showLoading(R.string.APPLYING);
		new setEditAsyncTask().execute(user.getName(), user.getDesc(), user.getEmail(), user.getPass(),
				etPassConfirm.getText().toString(), gids);
	}

	private void setPrivilege() {
		new setPrivilegeAsyncTask().execute(user.getName(), user.getShareFolderListInfo());
	}

	/**
	 * user.cgi act=get: the fields and groups of the user.
	 */
	class getGenAsyncTask extends getGenUser {
		public getGenAsyncTask() {
			super(UserEditGenActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject jObject = checkReply(getOk, result, Define.actErrorType.get_user);
			if (jObject != null) {
				JSONObject data = jObject.optJSONObject("datas");
				etDesc.setText(data.optString("description"));
				etEmail.setText(data.optString("email"));
				tvGroupValue.setText(data.optString("group"));
				user.setPrimaryGid(data.optString("primary_gid"));
				user.setUserEditGids(data.optString("gids"));
				new getShareAsyncTask().execute(user.getPrimaryGid(), user.getName());
			}
		}
	}

	/**
	 * share.cgi act=privilege type=user: the user's own right on every share.
	 */
	class getShareAsyncTask extends getShareEditUser {
		public getShareAsyncTask() {
			super(UserEditGenActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject jObject = checkReply(getOk, result, Define.actErrorType.user_privilege);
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
	 * privilege.cgi act=get-apps-by-user: the apps and those the user may use, whose names are the
	 * grant setPrivilegeByUser compares the checks with.
	 */
	class getAppAsyncTask extends getPrivilegeByUser {
		public getAppAsyncTask() {
			super(UserEditGenActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject jObject = checkReply(getOk, result, Define.actErrorType.get_app_by_user);
			if (jObject != null) {
				showApps(jObject);
				String granted = "";
				for (PrivilegeCheckItem app : user.getPrivilegeCheckItemList()) {
					if (app.isSelected()) {
						granted += (granted.length() == 0 ? "" : ",") + app.getName();
					}
				}
				global.getTempPriUser().setAppGrant(granted);
				loading.dismiss();
			}
		}
	}

	class setEditAsyncTask extends setEdituser {
		public setEditAsyncTask() {
			super(UserEditGenActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			if (checkReply(getOk, result, Define.actErrorType.set_user) != null) {
				// The quota list is filled only by the quota screen.
				if (user.getQuotaItemList().size() != 0) {
					new setQuotaAsyncTask().execute(user.getName(), user.getQuotaItemListInfo());
				} else {
					setPrivilege();
				}
			}
		}
	}

	class setQuotaAsyncTask extends setQuota {
		public setQuotaAsyncTask() {
			super(UserEditGenActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			if (checkReply(getOk, result, Define.actErrorType.set_quota) != null) {
				setPrivilege();
			}
		}
	}

	class setPrivilegeAsyncTask extends setPrivilegeUser {
		public setPrivilegeAsyncTask() {
			super(UserEditGenActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			if (checkReply(getOk, result, Define.actErrorType.set_privilege) != null) {
				// The apps granted before or checked now are sent; with neither, nothing is.
				global.setTmpPrivilegeCheckItemList(user.getPrivilegeCheckItemList());
				if (global.getTmpPrivilegeCheckItemListInfo(Define.privilegeFrom.USER).length() == 0) {
					saved();
				} else {
					new setAppAsyncTask().execute();
				}
			}
		}
	}

	/**
	 * privilege.cgi act=set-apps-by-user.
	 */
	class setAppAsyncTask extends setPrivilegeByUser {
		public setAppAsyncTask() {
			super(UserEditGenActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			if (checkReply(getOk, result, Define.actErrorType.set_app_by_user) != null) {
				saved();
			}
		}
	}

	private void saved() {
		loading.dismiss();
		global.setTmpUser(null);
		setResult(1234, new Intent());
		finish();
	}
}
