package as.arc.aicontrol.fun.access;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import as.arc.aicontrol.item.access.GroupCheckItem;
import as.arc.aicontrol.item.access.UserObject;
import as.arc.nasmaster.R;

/**
 * What the user add and edit screens share: the form of activity_user_gen, and the rows that open
 * UserEditGroupActivity and UserEditQuotaActivity on the temporary user.
 */
abstract class UserGenActivity extends AccessGenActivity {
	private static final int GROUP = 2;
	private static final int QUOTA = 3;

	UserObject user;
	EditText etName, etDesc, etUid, etPass, etPassConfirm, etEmail;
	TextView tvGroupValue, tvQuotaValue;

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
