package as.arc.aicontrol.fun.access;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import as.arc.aicontrol.adapter.access.UserCheckItemAdapter;
import as.arc.aicontrol.item.access.GroupObject;
import as.arc.aicontrol.item.access.ShareRightItem;
import as.arc.aicontrol.item.access.UserCheckItem;
import as.arc.aicontrol.utils.Define;
import as.arc.nasmaster.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a group: name, description, gid, members and share folder rights, kept in a new temporary
 * group (global.getTmpGroup()). Done checks the name and gid with the NAS, adds the group, sets
 * its rights and ends with 1234.
 */
public class GroupAddGenActivity extends AccessGenActivity {
	GroupObject group;
	EditText etName, etDesc, etGid;
	LinearLayout llUserList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_gen);
		setTitle(R.string.ACCESS_ADD_GROUP);
		etName = (EditText) findViewById(R.id.etName);
		etDesc = (EditText) findViewById(R.id.etDesc);
		etGid = (EditText) findViewById(R.id.etGid);
		llUserList = (LinearLayout) findViewById(R.id.llUserList);
		llShareList = (LinearLayout) findViewById(R.id.llShareList);

		group = new GroupObject(this);
		global.setTmpGroup(group);

		showLoading(R.string.LOADING);
		new getGidAsyncTask().execute();
	}

	@Override
	public void goDone(View v) {
		String name = etName.getText().toString().trim();
		if (name.length() == 0) {
			Toast.makeText(this, getString(R.string.ACCESS_NAME_EMPTY), Toast.LENGTH_LONG).show();
			return;
		}
		if (global.exitsGroupNameList.contains(name)) {
			Toast.makeText(this, getString(R.string.ACCESS_NAME_EXISTS, name), Toast.LENGTH_LONG).show();
			return;
		}
		group.setName(name);
		group.setDesc(etDesc.getText().toString().trim());
		group.setGid(etGid.getText().toString().trim());
		showLoading(R.string.APPLYING);
		new checkAsyncTask().execute("name", group.getName());
	}

	/**
	 * group.cgi act=unused: the first free gid.
	 */
	class getGidAsyncTask extends getGid {
		public getGidAsyncTask() {
			super(GroupAddGenActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject jObject = checkReply(getOk, result, Define.actErrorType.group_unused);
			if (jObject != null) {
				etGid.setText(jObject.optString("gid"));
				new getUserAsyncTask().execute();
			}
		}
	}

	/**
	 * user.cgi act=list: the users that can be made members.
	 */
	class getUserAsyncTask extends getUser {
		public getUserAsyncTask() {
			super(GroupAddGenActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject jObject = checkReply(getOk, result, Define.actErrorType.user_list);
			if (jObject != null) {
				ArrayList<UserCheckItem> itemList = new ArrayList<UserCheckItem>();
				JSONArray items = jObject.optJSONArray("datas");
				for (int i = 0; items != null && i < items.length(); i++) {
					JSONObject item = items.optJSONObject(i);
					UserCheckItem user = new UserCheckItem();
					user.setUid(item.optString("uid"));
					user.setName(item.optString("name"));
					user.setDescription(item.optString("description"));
					itemList.add(user);
				}
				group.setUserCheckItemList(itemList);
				fillList(llUserList, new UserCheckItemAdapter(GroupAddGenActivity.this, itemList));
				new getShareAsyncTask().execute();
			}
		}
	}

	/**
	 * share.cgi act=names: every share starts with the default right.
	 */
	class getShareAsyncTask extends getShare {
		public getShareAsyncTask() {
			super(GroupAddGenActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject jObject = checkReply(getOk, result, Define.actErrorType.sharefolder_names);
			if (jObject != null) {
				try {
					ArrayList<ShareRightItem> itemList = parseShares(jObject);
					group.setShareFolderList(itemList);
					showShares(itemList, Define.accRightFrom.GROUP);
					loading.dismiss();
				} catch (JSONException e) {
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
				}
			}
		}
	}

	/**
	 * group.cgi act=check, first of the name, then of the gid.
	 */
	class checkAsyncTask extends checkGroup {
		public checkAsyncTask() {
			super(GroupAddGenActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			if (checkReply(getOk, result, Define.actErrorType.check) != null) {
				if (type.equals("name")) {
					new checkAsyncTask().execute("gid", group.getGid());
				} else {
					new setAddAsyncTask().execute(group.getDesc(), group.getGid(),
							group.getUserCheckItemInfo(), group.getName());
				}
			}
		}
	}

	class setAddAsyncTask extends setAddGroup {
		public setAddAsyncTask() {
			super(GroupAddGenActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			if (checkReply(getOk, result, Define.actErrorType.group_add) != null) {
				new setPrivilegeAsyncTask().execute(group.getName(), group.getShareFolderListInfo());
			}
		}
	}

	class setPrivilegeAsyncTask extends setPrivilegeGroup {
		public setPrivilegeAsyncTask() {
			super(GroupAddGenActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			if (checkReply(getOk, result, Define.actErrorType.set_privilege) != null) {
				loading.dismiss();
				global.setTmpGroup(null);
				setResult(1234, new Intent());
				finish();
			}
		}
	}
}
