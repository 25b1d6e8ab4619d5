package as.arc.aicontrol.fun.access;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.item.access.ShareRightItem;
import as.arc.nasmaster.R;

import helpers.Helper_CGI;

/**
 * Picks the access right of one share folder (global.getTempRight(), set by ShareRightItemAdapter).
 * The item is an entry of the temporary user's or group's shareFolderList, so the choice is
 * stored there; the caller redraws its list on RESULT_OK.
 */
public class AccRightSetActivity extends Helper_CGI {
	/**
	 * The radio buttons and the rights they stand for, pairwise.
	 */
	private static final int[] RIGHT_IDS = { R.id.rbDefault, R.id.rbReadOnly, R.id.rbReadWrite, R.id.rbDeny };
	private static final ShareRightItem.rightType[] RIGHTS = { ShareRightItem.rightType.DEFAULT,
			ShareRightItem.rightType.READ_ONLY, ShareRightItem.rightType.READ_WRITE,
			ShareRightItem.rightType.DENY_ACCESS };

	private ShareRightItem right;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acc_right_set);
		right = ((Global) getApplicationContext()).getTempRight();
		setTitle(right.getName());

		RadioGroup rgRight = (RadioGroup) findViewById(R.id.rgRight);
		for (int i = 0; i < RIGHTS.length; i++) {
			if (RIGHTS[i] == right.getRight()) {
				((RadioButton) findViewById(RIGHT_IDS[i])).setChecked(true);
			}
		}
		// Set after the current right is shown, so only a tap stores a choice.
		rgRight.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < RIGHT_IDS.length; i++) {
					if (RIGHT_IDS[i] == checkedId) {
						right.setRight(RIGHTS[i]);
					}
				}
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
