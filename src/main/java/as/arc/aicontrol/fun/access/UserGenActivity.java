package as.arc.aicontrol.fun.access;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import as.arc.aicontrol.adapter.access.PrivilegeCheckItemAdapter;
import as.arc.aicontrol.item.access.GroupCheckItem;
import as.arc.aicontrol.item.access.PrivilegeCheckItem;
import as.arc.aicontrol.item.access.UserObject;
import as.arc.nasmaster.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the user add and edit screens share: the form of activity_user_gen, the rows that open
 * UserEditGroupActivity and UserEditQuotaActivity on the temporary user, and its list of apps.
 */
abstract class UserGenActivity extends AccessGenActivity {
	private static final int GROUP = 2;
	private static final int QUOTA = 3;

	UserObject user;
	EditText etName, etDesc, etUid, etPass, etPassConfirm, etEmail;
	TextView tvGroupValue, tvQuotaValue;
	LinearLayout llAppList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_gen);
		etName = (EditText) findViewById(R.id.etName);
		etDesc = (EditText) findViewById(R.id.etDesc);
		etUid = (EditText) findViewById(R.id.etUid);
		etPass = (EditText) findViewById(R.id.etPass);
		etPassConfirm = (EditText) findViewById(R.id.etPassConfirm);
		etEmail = (EditText) findViewById(R.id.etEmail);
		tvGroupValue = (TextView) findViewById(R.id.tvGroupValue);
		tvQuotaValue = (TextView) findViewById(R.id.tvQuotaValue);
		llShareList = (LinearLayout) findViewById(R.id.llShareList);
		llAppList = (LinearLayout) findViewById(R.id.llAppList);
	}

	/**
	 * privilege.cgi act=get-apps-by-user: every app with whether the user may use it. The
	 * adapter's items are the user's list, so the checks land in the user.
	 */
	protected void showApps(JSONObject jObject) {
		ArrayList<PrivilegeCheckItem> itemList = new ArrayList<PrivilegeCheckItem>();
		JSONArray items = jObject.optJSONArray("items");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			PrivilegeCheckItem privilege = new PrivilegeCheckItem();
			privilege.setApp(item.optString("app"));
			privilege.setName(item.optString("name"));
			privilege.setAllow(item.optBoolean("allow"));
			privilege.setSelected(item.optBoolean("allow"));
			itemList.add(privilege);
		}
		user.setPrivilegeCheckItemList(itemList);
		fillList(llAppList, new PrivilegeCheckItemAdapter(this, itemList));
	}

	/**
	 * UserEditGroupActivity forces "administrators" for uid 999, so it is told the uid.
	 */
	public void goGroup(View v) {
		Intent intent = new Intent(this, UserEditGroupActivity.class);
		intent.putExtra("UID", etUid.getText().toString());
		startActivityForResult(intent, GROUP);
	}

	/**
	 * UserEditQuotaActivity lists the quotas of user.getName().
	 */
	public void goQuota(View v) {
		user.setName(etName.getText().toString().trim());
		startActivityForResult(new Intent(this, UserEditQuotaActivity.class), QUOTA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == GROUP) {
			String names = "";
			for (GroupCheckItem item : user.getGroupCheckItemList()) {
				if (item.isSelected()) {
					names += (names.length() == 0 ? "" : ", ") + item.getName();
				}
			}
			tvGroupValue.setText(names);
		} else if (requestCode == QUOTA) {
			tvQuotaValue.setText(user.getQuotaItemListInfoByShow());
		}
	}

	/**
	 * True when the password is filled in and typed the same twice; otherwise says why.
	 */
	protected boolean checkPassword() {
		String pass = etPass.getText().toString();
		if (pass.length() == 0) {
			Toast.makeText(this, getString(R.string.PWD_EMPTY), Toast.LENGTH_LONG).show();
			return false;
		}
		if (!pass.equals(etPassConfirm.getText().toString())) {
			Toast.makeText(this, getString(R.string.INITIAL_PASSWORD_INCONSISTENCY), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
}
