/*
 * Lets the user edit per-volume quotas for the temporary user object kept in Global. Each time the
 * screen resumes, setDatas starts getVolumeAsyncTask with the user's name. Its onPostExecute
 * parses the JSON volume list and builds one editable row per volume into llQuotaList, keeping
 * each row's QuotaItem, EditText and, when quota units are enabled, CustomSpinner at the same
 * index in three parallel lists. goBack, reached from the home button or the back key, copies the
 * fields into the QuotaItems, stores them on the user and finishes with RESULT_OK.
 */
package as.arc.aicontrol.fun.access;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import as.arc.aicontrol.Global;
import as.arc.aicontrol.adapter.access.QuotaEditItemAdapter;
import as.arc.aicontrol.item.access.QuotaItem;
import as.arc.aicontrol.item.access.UserObject;
import as.arc.aicontrol.utils.CustomSpinner;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.InputFilterMinMax;
import as.arc.aicontrol.utils.Tools;
import as.arc.aicontrol.utils.UITool;
import as.arc.nasmaster.R;

import helpers.Helper_CGI;

import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserEditQuotaActivity extends Helper_CGI {
	private static final String		TAG					= UserEditQuotaActivity.class
																.getSimpleName();

	private Global					global;
	private Tools					tools;
	getVolumeAsyncTask				getVolumeTask;

	UserObject						user;

	QuotaEditItemAdapter			adapter;
	TextView						tvNote;
	ListView						lvItemList;
	LinearLayout					llQuotaList;
	ProgressDialog					loading;
	/**
	 * Upper bound handed to each quota field's InputFilterMinMax when units are enabled; it starts
	 * at 1024000 and is reassigned by every unit spinner, so all rows share one value that follows
	 * the last unit chosen.
	 */
	private long					maxVolumeSize		= 1024000;
	/**
	 * The ceilings count MB: 1024 MB per GB and 1048576 MB per TB, while UNIT_CEILING_TB only
	 * feeds the MB-mode maximum.
	 */
	private long					UNIT_CEILING_MB		= 1024;								// MB
	private long					UNIT_CEILING_GB		= 1024 * 1024;						// GB
	private long					UNIT_CEILING_TB		= 1024 * 1024 * 1024;				// TB
	/**
	 * Parallel lists filled row by row and read by the same index in goBack; spinnerList is only
	 * filled, and only read, when quota units are enabled.
	 */
	ArrayList<CustomSpinner>		spinnerList			= new ArrayList<CustomSpinner>();
	ArrayList<EditText>				editTextList		= new ArrayList<EditText>();
	ArrayList<QuotaItem>			itemList			= new ArrayList<QuotaItem>();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// goBack already calls finish, and super is still called afterwards.
		switch (item.getItemId()) {
		case android.R.id.home:
			goBack(null);
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run first because setDatas and goBack read user and tools, and findViews must
		// precede setStyle, which writes tvNote.
		init();
		setContentView(R.layout.activity_user_edit_quota);
		setTitle(R.string.QUOTA);
		findViews();
		setStyle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so rows are rebuilt each time and text typed but not yet saved
		// through goBack is replaced.
		setDatas();
	};

	@Override
	protected void onDestroy() {
		// Cancelling keeps a late result from rebuilding rows for a destroyed activity, and
		// dismissing avoids leaking the dialog's window.
		clearAllTask();
		if (loading != null) {
			loading.dismiss();
		}
		super.onDestroy();
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key returns false; the back key first saves the edits through goBack.
		boolean result = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack(null);
		}
		return result;
	}

	private void clearAllTask() {
		if (getVolumeTask != null
				&& getVolumeTask.getStatus() != AsyncTask.Status.FINISHED) {
			getVolumeTask.cancel(true);
		}
	}

	private void init() {
		global = (Global) getApplicationContext();
		tools = global.getTools();
		user = global.getTmpUser();
	}

	private void findViews() {
		tvNote = (TextView) findViewById(R.id.tvNote);
		lvItemList = (ListView) findViewById(R.id.lvItemList);
		llQuotaList = (LinearLayout) findViewById(R.id.llQuotaList);
	}

	private void setStyle() {
		tvNote.setText(getString(R.string.SETUP_QUOTA) + ":");
	}

	private void setDatas() {
		// The old dialog is dismissed so repeated resumes do not stack dialogs, and a running task
		// is cancelled so only the newest result builds the list.
		if (loading != null) {
			loading.dismiss();
		}
		loading = ProgressDialog.show(this, "", getString(R.string.LOADING),
				true);
		if (getVolumeTask != null
				&& getVolumeTask.getStatus() != AsyncTask.Status.FINISHED) {
			getVolumeTask.cancel(true);
		}
		getVolumeTask = new getVolumeAsyncTask();
		getVolumeTask.execute(user.getName());
	}

	public void goBack(View v) {
		// An empty field is saved as "0", the same value a row with quota 0 shows as an empty
		// field with hint "0".
		for (int i = 0; i < editTextList.size(); i++) {
			QuotaItem item = itemList.get(i);

			String mQuotaText = editTextList.get(i).getText().toString();
			// if empty , set 0
			if (mQuotaText.equalsIgnoreCase("")) {
				mQuotaText = "0";
			}

			item.setQuota(mQuotaText);

			if (Helper_CGI.isQuotaUnitEnabled()) {
				// The unit is saved as the spinner position (0 MB, 1 GB, 2 TB), and the quota text
				// stays in that unit, not converted back to MB.
				item.setUnit(spinnerList.get(i).getSelectedItemPosition());
			}
		}
		user.setQuotaItemList(itemList);
		global.setTmpUser(user);
		setResult(RESULT_OK);
		finish();
	}

	class getVolumeAsyncTask extends getVolumeList {
		/**
		 * Unit position used for a row that has no stored entry; recomputed for every row when
		 * units are enabled.
		 */
		int	mUnitPos	= 1;

		public getVolumeAsyncTask() {
			super(UserEditQuotaActivity.this);
		}

		@Override
		@SuppressWarnings("deprecation")
		protected void onPostExecute(String result) {
			// When the request failed, result holds an error text or is null, and the else branch
			// shows it or the timeout message.
			if (getOk) {
				try {
					JSONObject jObject = new JSONObject(result);
					final String success = jObject.getString("success");
					if (success.equalsIgnoreCase("true")) {
						// Everything is cleared before rebuilding so a reload does not append
						// duplicate rows or misalign the parallel lists.
						itemList.clear();
						editTextList.clear();
						spinnerList.clear();
						llQuotaList.removeAllViews();
						JSONArray items = jObject.getJSONArray("datas");

						for (int i = 0; i < items.length(); i++) {

							// A failure on one volume shows its message and the loop moves on to
							// the next volume.
							try {

								JSONObject item = (JSONObject) items.opt(i);
								QuotaItem volume = new QuotaItem();

								final String quota = item.getString("quota");
								volume.setQuota(quota);
								volume.setVolume(item.getString("volume"));
								volume.setUsed(item.getString("used"));
								volume.setVid(item.getString("volume"));

								final ItemHolder holder = new ItemHolder();

								View addView = LayoutInflater
										.from(UserEditQuotaActivity.this)
										.inflate(R.layout.quota_edit_item, null);
								holder.content = (LinearLayout) addView
										.findViewById(R.id.item_layout);
								holder.img = (ImageView) addView
										.findViewById(R.id.item_img);
								holder.name = (TextView) addView
										.findViewById(R.id.item_name);
								holder.info = (TextView) addView
										.findViewById(R.id.item_info);
								holder.quota = (EditText) addView
										.findViewById(R.id.item_quota);
								holder.unit = (TextView) addView
										.findViewById(R.id.item_unit);
								holder.mUnitSpinner = (CustomSpinner) addView
										.findViewById(R.id.spinner_item_unit);

								holder.img
										.setImageResource(R.drawable.user_img_green);

								// Even and odd rows get alternating background colours.
								if (i % 2 == 0) {
									holder.content
											.setBackgroundColor(getResources()
													.getColor(R.color.list_one));
								} else {
									holder.content
											.setBackgroundColor(getResources()
													.getColor(R.color.list_two));
								}
								// Set name
								holder.name.setText(getResources().getString(
										R.string.VOLUME)
										+ volume.getVolume());
								// Set info
								holder.info.setText(getResources().getString(
										R.string.USE_SIZE_GB)
										+ ": " + volume.getUsed());
								// Set quota
								holder.quota.setText(volume.getQuota());
								// Moves the cursor to the end of the text just set.
								holder.quota.setSelection(holder.quota
										.getText().toString().length());
								// A quota of "0" is shown as an empty field with hint "0", which
								// goBack turns back into "0".
								if (volume.getQuota().equalsIgnoreCase("0")) {
									holder.quota.setText("");
									holder.quota.setHint(volume.getQuota());
								}
								// Set unit
								holder.unit.setText("GB");

								if (Helper_CGI.isQuotaUnitEnabled()) {
									holder.mUnitSpinner
											.setVisibility(View.VISIBLE);
									holder.unit.setVisibility(View.GONE);

									// match quota maxsize with selected spinner
									// for the first time
									switch (holder.mUnitSpinner
											.getSelectedItemPosition()) {
									case 0: // MB
										maxVolumeSize = UNIT_CEILING_TB * 1000;
										break;
									case 1: // GB
										maxVolumeSize = UNIT_CEILING_GB * 1000;
										break;
									case 2: // TB
										maxVolumeSize = UNIT_CEILING_MB * 1000;
										break;
									default:
										break;
									}

									// original in MB, need to convert
									Long mQuota = Long.parseLong(quota);
									if (mQuota >= UNIT_CEILING_GB) {
										if (mQuota % UNIT_CEILING_GB == 0) {
											mQuota = mQuota / UNIT_CEILING_GB;
											mUnitPos = 2;
										} else {
											mUnitPos = 0;
										}
									} else if (mQuota >= UNIT_CEILING_MB) {
										if (mQuota % UNIT_CEILING_MB == 0) {
											mQuota = mQuota / UNIT_CEILING_MB;
											mUnitPos = 1;
										} else {
											mUnitPos = 0;
										}
									} else {
										mUnitPos = 0;
									}

									holder.quota.setText(String
											.valueOf(mQuota));
									holder.quota.setSelection(holder.quota
											.getText().toString().length());
									if (String.valueOf(mQuota)
											.equalsIgnoreCase("0")) {
										holder.quota.setText("");
										holder.quota
												.setHint(String.valueOf(mQuota));
									}
									// Used space is taken as MB; for example 1536 is divided by
									// 1024 and shown as 1.5 GB, formatted by
									// Tools.getCustomNumberFormat(2).
									if (volume.getUsed().equalsIgnoreCase("0")) {
										holder.info.setText(getString(R.string.QUOTA_USED_SIZE)+" : 0 MB");
									} else {
										double mDoubleUsed = Double
												.parseDouble(volume.getUsed());
										NumberFormat nf = Tools
												.getCustomNumberFormat(2);

										if (mDoubleUsed >= UNIT_CEILING_GB) {
											mDoubleUsed = mDoubleUsed
													/ UNIT_CEILING_GB;
											holder.info
													.setText(getString(R.string.QUOTA_USED_SIZE)
															+ " : "
															+ nf.format(mDoubleUsed)
															+ " TB");
										} else if (mDoubleUsed >= UNIT_CEILING_MB) {
											mDoubleUsed = mDoubleUsed
													/ UNIT_CEILING_MB;
											holder.info
													.setText(getString(R.string.QUOTA_USED_SIZE)
															+ " : "
															+ nf.format(mDoubleUsed)
															+ " GB");
										} else {
											holder.info
													.setText(getString(R.string.QUOTA_USED_SIZE)
															+ " : "
															+ nf.format(mDoubleUsed)
															+ " MB");
										}
									}
								}

								// Set quota again with user.getQuotaItem()
								boolean matched = false;
								// A stored entry with the same volume name overrides the server
								// quota and unit, so values saved by goBack on an earlier visit
								// survive a reload; the first match wins.
								if (user.getQuotaItemList().size() != 0) {
									String valueName = volume.getVolume();
									for (int j = 0; j < user
											.getQuotaItemList().size(); j++) {
										QuotaItem checkItem = user
												.getQuotaItemList().get(j);
										String checkName = checkItem
												.getVolume();
										if (checkName.equals(valueName)) {
											// The stored quota is already in its stored unit, so
											// it is written without conversion.
											holder.quota.setText(checkItem
													.getQuota());
											holder.quota.setSelection(holder.quota
													.getText().toString().length());
											if (checkItem.getQuota()
													.equalsIgnoreCase("0")) {
												holder.quota.setText("");
												holder.quota.setHint(checkItem
														.getQuota());
											}

											if (Helper_CGI
													.isQuotaUnitEnabled()) {
												setUnitSpinner(
														holder.quota,
														holder.mUnitSpinner,
														checkItem.getUnit());
											}

											matched = true;
											break;
										}
									}
								}
								// Unmatched rows start on the unit computed from the server value.
								if (!matched && Helper_CGI.isQuotaUnitEnabled()) {
									setUnitSpinner(holder.quota,
											holder.mUnitSpinner, mUnitPos);
								}

								if (Helper_CGI.isQuotaUnitEnabled()) {

									// The filter captures maxVolumeSize as it is now; a later
									// spinner change installs a new filter.
									holder.quota.setFilters(new InputFilter[] { new InputFilterMinMax(
											UserEditQuotaActivity.this, 1,
											maxVolumeSize, holder.quota) });

									holder.quota
											.setOnFocusChangeListener(new View.OnFocusChangeListener() {

												@Override
												public void onFocusChange(
														View v, boolean hasFocus) {
													// While the field is empty, the hint is hidden
													// during focus and "0" comes back when focus leaves.
													if (holder.quota
															.getText()
															.toString()
															.equalsIgnoreCase(
																	"")) {
														if (hasFocus) {
															holder.quota
																	.setHint("");
														} else {
															holder.quota
																	.setHint("0");
														}
													}
												}
											});
								} else {
									// Without units the bound is fixed at 1 to 1024000.
									holder.quota.setFilters(new InputFilter[] { new InputFilterMinMax(
											UserEditQuotaActivity.this, 1,
											1024000, holder.quota) });
								}

								// Adding the spinner only when units are enabled keeps goBack's
								// index i aligned with editTextList and itemList.
								if (Helper_CGI.isQuotaUnitEnabled()) {
									spinnerList.add(holder.mUnitSpinner);
								}

								editTextList.add(holder.quota);
								llQuotaList.addView(addView,
										llQuotaList.getChildCount());
								itemList.add(volume);
								// A note line is appended after every volume row.
								TextView mNoteText = new TextView(
										UserEditQuotaActivity.this);
								mNoteText.setText(getString(R.string.QUOTA_NOTE)
										+ ": "
										+ getString(R.string.QUOTA_NOTE_NOLIMIT));
								mNoteText.setPadding(
										UITool.convertDpToPixel(5,
												UserEditQuotaActivity.this),
										UITool.convertDpToPixel(5,
												UserEditQuotaActivity.this), 0,
										0);
								llQuotaList.addView(mNoteText,
										llQuotaList.getChildCount());
							} catch (Exception e) {
								tools.showInfo(e.getMessage(), false);
							}
						}
						loading.dismiss();
					} else {
						loading.dismiss();
						// The server answered without success, and its JSON is passed on for the
						// get_volume_list error message.
						tools.showErrorMsgInfo(
								Define.actErrorType.get_volume_list, jObject);
					}
				} catch (JSONException e) {
					loading.dismiss();
					tools.showInfo(e.getMessage(), false);
					e.printStackTrace();
				}

			} else {
				loading.dismiss();
				if (result != null) {
					tools.showInfo(result, false);
				} else {
					tools.showInfo(getString(R.string.TIMEOUT_INFO), false);
				}
			}
		}

		@SuppressWarnings("unchecked")
		private void setUnitSpinner(final EditText mEditText,
				CustomSpinner mSpinner, int defaultPos) {

			// Positions 0, 1 and 2 are MB, GB and TB, the same order used by mUnitPos and the unit
			// saved in goBack.
			String[] mArray = { "MB", "GB", "TB" };
			ArrayAdapter adapter = new ArrayAdapter(UserEditQuotaActivity.this,
					R.layout.spinner_textview);
			adapter.setDropDownViewResource(R.layout.spinner_textview_dropdown);

			for (int i = 0; i < mArray.length; i++) {
				adapter.add(mArray[i]);
			}

			mSpinner.setAdapter(adapter);
			mSpinner.setSelection(defaultPos);
			mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {

					switch (position) {
					case 0: // MB
						maxVolumeSize = UNIT_CEILING_TB * 1000;
						break;
					case 1: // GB
						maxVolumeSize = UNIT_CEILING_GB * 1000;
						break;
					case 2: // TB
						maxVolumeSize = UNIT_CEILING_MB * 1000;
						break;
					default:
						break;
					}

					// Filters are cleared first so the clamped value written below is not run
					// through the previous unit's bound.
					mEditText
							.setFilters(new InputFilter[0]);

					if (!mEditText.getText().toString()
							.equalsIgnoreCase("")) {
						// For example, switching to TB with 2000000 typed sets maxVolumeSize to
						// 1024000, writes 1024000 into the field and shows the limit in a toast;
						// 5000 would be kept.
						if (Long.parseLong(mEditText.getText().toString()) > maxVolumeSize) {
							mEditText.setText(String.valueOf(maxVolumeSize));
							mEditText.setSelection(mEditText.getText()
									.toString().length());
							Toast.makeText(
									UserEditQuotaActivity.this,
									getString(R.string.QUOTA_MAX_MSG,
											maxVolumeSize),
									Toast.LENGTH_LONG).show();
						}
					}

					// The new bound applies to later typing in this field only, while the shared
					// maxVolumeSize also affects rows built afterwards.
					mEditText.setFilters(new InputFilter[] { new InputFilterMinMax(
							UserEditQuotaActivity.this, 1, maxVolumeSize,
							mEditText) });
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}

		/**
		 * Views of one inflated row; the holder is final so the focus listener can reach its quota
		 * field.
		 */
		public class ItemHolder {
			LinearLayout	content;
			ImageView		img;
			TextView		name;
			TextView		info;
			EditText		quota;
			TextView		unit;
			CustomSpinner	mUnitSpinner;
		}
	}
}
