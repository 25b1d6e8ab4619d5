package as.arc.aicontrol.fun.access;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import as.arc.aicontrol.adapter.access.UserCheckItemAdapter;
import as.arc.aicontrol.item.access.GroupItem;
import as.arc.aicontrol.item.access.GroupObject;
import as.arc.aicontrol.item.access.ShareRightItem;
import as.arc.aicontrol.item.access.UserCheckItem;
import as.arc.aicontrol.utils.Define;
import as.arc.nasmaster.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the group tapped in the list (global.getGroupItem()) through a new temporary group: name
 * (a rename), description, members and share folder rights. Done saves the group, then its rights
 * under the new name, and ends with 1234.
 */
public class GroupEditGenActivity extends AccessGenActivity {
	GroupItem item;
	GroupObject group;
	EditText etName, etDesc, etGid;
	LinearLayout llUserList;
	/**
	 * The name typed when Done was pressed; the group bears it once saved.
	 */
	String newName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_gen);
		item = global.getGroupItem();
		setTitle(item.getName());
		etName = (EditText) findViewById(R.id.etName);
		etDesc = (EditText) findViewById(R.id.etDesc);
		etGid = (EditText) findViewById(R.id.etGid);
		llUserList = (LinearLayout) findViewById(R.id.llUserList);
		llShareList = (LinearLayout) findViewById(R.id.llShareList);

		group = new GroupObject(this);
		group.setGid(item.getGid());
		group.setName(item.getName());
		global.setTmpGroup(group);

		etName.setText(item.getName());
		etDesc.setText(item.getDescription());
		etGid.setText(item.getGid());
		etGid.setEnabled(false);

		showLoading(R.string.LOADING);
		new getGenAsyncTask().execute();
	}

	@Override
	public void goDone(View v) {
		newName = etName.getText().toString().trim();
		if (newName.length() == 0) {
			Toast.makeText(this, getString(R.string.ACCESS_NAME_EMPTY), Toast.LENGTH_LONG).show();
			return;
		}
		if (!newName.equals(group.getName()) && global.exitsGroupNameList.contains(newName)) {
			Toast.makeText(this, getString(R.string.ACCESS_NAME_EXISTS, newName), Toast.LENGTH_LONG).show();
			return;
		}
		group.setDesc(etDesc.getText().toString().trim());
		showLoading(R.string.APPLYING);
		new setEditAsyncTask().execute(group.getName(), group.getDesc(), group.getUserCheckItemInfo(), newName);
	}

	/**
	 * group.cgi act=get: the description and the uids of the members.
	 */
	class getGenAsyncTask extends getGen {
		public getGenAsyncTask() {
			super(GroupEditGenActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject jObject = checkReply(getOk, result, Define.actErrorType.get_group);
			if (jObject != null) {
				JSONObject data = jObject.optJSONObject("datas");
				etDesc.setText(data.optString("description"));
				group.setGroupEditUids(data.optString("uids"));
				new getUserAsyncTask().execute("");
			}
		}
	}

	/**
	 * user.cgi act=list: every user, the members checked.
	 */
	class getUserAsyncTask extends getUserUser {
		public getUserAsyncTask() {
			super(GroupEditGenActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject jObject = checkReply(getOk, result, Define.actErrorType.user_list);
			if (jObject != null) {
				List<String> uids = Arrays.asList(group.getGroupEditUids().split(","));
				ArrayList<UserCheckItem> itemList = new ArrayList<UserCheckItem>();
				JSONArray items = jObject.optJSONArray("datas");
				for (int i = 0; items != null && i < items.length(); i++) {
					JSONObject item = items.optJSONObject(i);
					UserCheckItem user = new UserCheckItem();
					user.setUid(item.optString("uid"));
					user.setName(item.optString("name"));
					user.setDescription(item.optString("description"));
					user.setSelected(uids.contains(user.getUid()));
					itemList.add(user);
				}
				group.setUserCheckItemList(itemList);
				fillList(llUserList, new UserCheckItemAdapter(GroupEditGenActivity.this, itemList));
				new getShareAsyncTask().execute(group.getName());
			}
		}
	}

	/**
	 * share.cgi act=privilege type=group: the group's right on every share.
	 */
	class getShareAsyncTask extends getShareGroupEdit {
		public getShareAsyncTask() {
			super(GroupEditGenActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject jObject = checkReply(getOk, result, Define.actErrorType.group_privilege);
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
	 * group.cgi act=set; the rights then go under the new name.
	 */
	class setEditAsyncTask extends setEditGroup {
		public setEditAsyncTask() {
			super(GroupEditGenActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			if (checkReply(getOk, result, Define.actErrorType.set_group) != null) {
				group.setName(newName);
				new setPrivilegeAsyncTask().execute(group.getName(), group.getShareFolderListInfo());
			}
		}
	}

	class setPrivilegeAsyncTask extends setPrivilegeGroupEdit {
		public setPrivilegeAsyncTask() {
			super(GroupEditGenActivity.this);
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
