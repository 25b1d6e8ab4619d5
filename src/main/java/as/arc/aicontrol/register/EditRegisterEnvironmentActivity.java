/*
 * Edits a registered user's profile, including country, usage environment, newsletter choice and,
 * on newer servers, language, and sends the result as an update-profile request to register.cgi.
 * Form values travel in a shared map that comes in through the intent, which the spinners and
 * toggle update and the background task reads. When a password change is flagged, a WebView script
 * first encrypts the new and old passwords and stores the results back into the map before the
 * language info is requested. A local broadcast whose action extra is get_lang_info fills the
 * spinners, and goNext then starts the upload.
 */
package as.arc.aicontrol.register;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import as.arc.aicontrol.BaseActivity;
import as.arc.aicontrol.Global;
import as.arc.aicontrol.initial.InitialConfig;
import as.arc.aicontrol.initial.WebAppInterface;
import as.arc.aicontrol.utils.Define;
import as.arc.aicontrol.utils.SerializableMap;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import com.velveza.library.login.LoginTool;
import com.velveza.library.login.User;
import com.velveza.library.login.WebServer;

import helpers.CGI_Controler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditRegisterEnvironmentActivity extends BaseActivity {
	private CGI_Controler cgi_ctrl;
	private Global global;
	Handler handler;
	private BroadcastReceiver mReceiver;
	LinearLayout layout_new_account;
	LinearLayout layout_next;
	ToggleButton toggle_notification;
	TextView notification_hint;
	TextView layout_action_text;
	LinearLayout layout_action_button;
	private ProgressDialog loading;
	private Spinner mSpinnerCountry;
	private Spinner mSpinnerEnvironment;
	private Spinner mSpinnerLanguage;
	
	private Tools mTools;

	String id;
	String pwd;
	String name_first;
	String name_last;

	/**
	 * Form state shared by every step: setExtras takes it from the intent, the widget listeners
	 * overwrite single keys, the encryption callbacks replace the passwords, and TaskUpdateProfile
	 * reads it to build the request.
	 */
	private Map<String, String> mMap;
	private View mLanguageSepView;
	private LinearLayout mLayoutLanguage;
	/**
	 * Each row pairs a display name with the language code that is stored; a spinner position is
	 * the row index, so rows must keep their order and their count.
	 */
	private String[][] aryLang = {{"Čeština", "cs"},{"Dansk", "da"},{"Deutsch", "de-DE"},{"English", "en-US"},{"Español", "es"},{"Français", "fr-FR"},{"Italiano", "it-IT"},{"Magyar", "hu"},{"Nederlands", "nl-NL"},{"Norsk", "no"},{"Polski", "pl"},{"português", "pt"},{"Русский", "ru-RU"},{"Suomi", "fi"},{"Svenska", "sv"},{"Türk", "tr"},{"日本語", "ja-JP"},{"简体中文", "zh-CN"},{"繁體中文", "zh-TW"},{"ไทย", "th"},{"한글", "ko-KR"},};
	
	/**
	 * The order matters: init creates cgi_ctrl before setExtras uses it, and findViews runs before
	 * setReceiver needs toggle_notification.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_initial_register_environment);
		init();
		findViews();
		setExtras();
		setViews();
		setReceiver();
	}

	private void setReceiver() {
		IntentFilter filter = new IntentFilter("register");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Spinners stay empty until this broadcast arrives; the toggle is set first from
				// the map, and its listener then writes the same value back.
				if ("get_lang_info".equalsIgnoreCase(intent.getStringExtra("action"))) {
					toggle_notification.setChecked(Boolean.parseBoolean(mMap.get("news-subscribe")));
					setSpinners();
				}
			}
		};
		Tools.registerLocalReceiver(this, mReceiver, filter);
		// Keeps news-subscribe in the map in step with the toggle, so the request sends the value
		// currently shown.
		toggle_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mMap.put("news-subscribe", String.valueOf(isChecked));
			}
		});
	}

	private void setExtras() {
		Bundle bundle = getIntent().getExtras();
		SerializableMap serializableMap = (SerializableMap) bundle.get("map");
		mMap = serializableMap.getMap();
		name_first = bundle.getString("name_first");
		name_last = bundle.getString("name_last");
		id = bundle.getString("id");
		pwd = bundle.getString("pwd");

		setTitle(R.string.reg_edit);
		loading = ProgressDialog.show(this, "", getString(R.string.LOADING));
		loading.setCancelable(true);
	
		// Without a password change the language info is requested at once; otherwise the request
		// is made only from an encryption callback, after the passwords in the map have been
		// replaced.
		if (Boolean.parseBoolean(mMap.get("do_update_pwd")))
			mp5_encrypt(pwd);
		else
			cgi_ctrl.getLangInfo(false, id, loading, true);
	}

	private void init() {
		global = (Global) getApplicationContext();
		mTools = new Tools(this);
		cgi_ctrl = new CGI_Controler(this);
		cgi_ctrl.initialSetting(this, null, loading);
		handler = new Handler();
		InitialConfig.setEncryptedPassword("-1");
	}

	private void findViews() {
		layout_new_account = (LinearLayout) findViewById(R.id.layout_new_account);
		layout_next = (LinearLayout) findViewById(R.id.layout_next);
		mSpinnerCountry = (Spinner) findViewById(R.id.spinner_contry);
		mSpinnerEnvironment = (Spinner) findViewById(R.id.spinner_environment);
		mSpinnerLanguage = (Spinner) findViewById(R.id.spinner_language);
		toggle_notification = (ToggleButton) findViewById(R.id.toggle_notification);
		layout_action_button = (LinearLayout) findViewById(R.id.layout_action_button);
		layout_action_text = (TextView) findViewById(R.id.layout_action_text);
		notification_hint = (TextView) findViewById(R.id.notification_hint);
		mLanguageSepView = (View)findViewById(R.id.view_sep_language);
		mLayoutLanguage = (LinearLayout)findViewById(R.id.layout_language);
	}

	private void setViews() {
		Typeface type_roboto_light = Typeface.createFromAsset(getAssets(), "fonts/roboto/Roboto-Light.ttf");
		notification_hint.setTypeface(type_roboto_light);
		layout_action_button.setBackground(getResources().getDrawable(R.drawable.rounded_layout_user_green));
		layout_action_text.setText(getString(R.string.INITIAL_NEXT));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While the shared back_to_original flag is set, this screen closes as soon as it returns
		// to the foreground.
		if (global.back_to_original)
			finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try { unregisterReceiver(mReceiver); } catch (Exception e) { e.printStackTrace(); }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.menu_null, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			goBack();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	private void setSpinners() {
		// If either list is empty no usable form can be shown, so the screen closes instead of
		// showing empty spinners.
		if (cgi_ctrl.getCountries().size() == 0 || cgi_ctrl.getUsedPlaces().size() == 0) {
			finish();
		} else {
			setCountryAdapter();
			setEnvironmentAdapter();
			if (checkUsingLanguageReg())
				setLanguageAdapter();
		}
	}

	private void setCountryAdapter() {
		ArrayList<String> list = cgi_ctrl.getCountries();
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (int i = 0; i < list.size(); i++) {
			adapter.add(list.get(i));
		}
		mSpinnerCountry.setAdapter(adapter);
		mSpinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The map holds one-based numbers and spinner positions start at zero: choosing
				// position 4 stores "5".
				mMap.put("country", String.valueOf(position + 1));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Turns the stored one-based value back into a position, so "5" selects item 4; a missing
		// or non-numeric value makes parseInt throw.
		int index = Integer.parseInt(mMap.get("country"));
		mSpinnerCountry.setSelection(index - 1);
	}
	
	private void setLanguageAdapter() {
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (int i = 0; i < aryLang.length; i++) {
			adapter.add(aryLang[i][0]);
		}
		mSpinnerLanguage.setAdapter(adapter);
		mSpinnerLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Stores the code, not the display name: choosing row 2 stores "de-DE".
				mMap.put("language", aryLang[position][1]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		int index = getLanguageIndex();
		mSpinnerLanguage.setSelection(index);
	}

	/**
	 * Finds the row to preselect, with row 3 (en-US) as the fallback. A stored code must equal a
	 * row code, ignoring case, so "EN-US" gives 3 and "pt-BR" falls through to 3. If no code is
	 * stored, or it is empty or the text "null", the device locale is used: de_DE becomes "de-DE"
	 * and matches row 2 by prefix, while fr_CA becomes "fr-CA", does not start with "fr-FR", and
	 * also ends at 3.
	 */
	private int getLanguageIndex() {
		String defaultLang = mMap.get("language");
		if (defaultLang != null && !defaultLang.equalsIgnoreCase("") && !defaultLang.equalsIgnoreCase("null")) {
			for (int i = 0; i < aryLang.length; i++) {
				if (aryLang[i][1].equalsIgnoreCase(defaultLang))
					return i;
			}
		} else {
			defaultLang = Locale.getDefault().toString().replace("_", "-");

			// Script tags pick the Chinese variant: locale zh_TW_#Hant becomes "zh-TW-#Hant",
			// which holds "hant" and so maps to zh-TW, row 18.
			if (defaultLang.toLowerCase().contains("hant")) {
				defaultLang = "zh-TW";
			} else if (defaultLang.toLowerCase().contains("hans")) {
				defaultLang = "zh-CN";
			}

			for (int i = 0; i < aryLang.length; i++) {
				if (defaultLang.startsWith(aryLang[i][1]))
					return i;
			}
		}
		
		return 3; //default is en-US
	}

	private void setEnvironmentAdapter() {
		ArrayList<String> list = cgi_ctrl.getUsedPlaces();
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (int i = 0; i < list.size(); i++) {
			adapter.add(list.get(i));
		}
		mSpinnerEnvironment.setAdapter(adapter);
		mSpinnerEnvironment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Uses the same one-based numbering as country, so used-id "1" is the first
				// environment.
				mMap.put("used-id", String.valueOf(position + 1));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		int index = Integer.parseInt(mMap.get("used-id"));
		mSpinnerEnvironment.setSelection(index - 1);
	}

	private void goBack() {
		finish();
	}

	/**
	 * Takes a View so that it can act as a click handler; all values are sent as they currently
	 * stand in mMap.
	 */
	public void goNext(View v) {
		new TaskUpdateProfile().execute();
	}

	/**
	 * Loads the asset page with a bridge named Android that reports each result to the listener,
	 * along with the plain text, so the callback can tell which password was encrypted by
	 * comparing it against pwd and old_pwd.
	 */
	private void mp5_encrypt(String pw) {
		final WebAppInterface webAppInterface = new WebAppInterface(this);
		// web view
		WebView wv = (WebView) findViewById(R.id.web_view);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.addJavascriptInterface(webAppInterface, "Android");
		wv.loadUrl("file:///android_asset/js/index.html");
		webAppInterface.setListener(new WebAppInterface.OnEncryptedListener() {

			@Override
			public void onEncrypted(String oriPwd, String encryptedPw) {
				if (pwd.equals(oriPwd)) {
					mMap.put("pwd", encryptedPw);
					// When the old password has the same text, the one result serves for both
					// fields and no second encryption is needed.
					if (oriPwd.equals(mMap.get("old_pwd"))) {
						mMap.put("old_pwd", encryptedPw);
						cgi_ctrl.getLangInfo(false, id, loading, true);
						wv.destroy();
					} else { // old_pwd 不同
						mp5_encrypt2(mMap.get("old_pwd"));
					}
				} else if (mMap.get("old_pwd").equals(oriPwd)) {
					mMap.put("old_pwd", encryptedPw);
					cgi_ctrl.getLangInfo(false, id, loading, true);
				}

			}

		});
		Runnable run = new Runnable() {

			@Override
			public void run() {
				// Posted one second after loadUrl so that the page has time to load; the password
				// is escaped before it is placed inside the quoted JavaScript argument.
				wv.loadUrl("javascript:encrypt('" + WebAppInterface.escapeJs(pw) + "',false,false,8);");
			}
		};
		handler.postDelayed(run, 1000);
	}

	/**
	 * Encrypts the old password in the same way as mp5_encrypt, but sets up the page only after a
	 * one-second delay, so the WebView has finished with the previous page first.
	 */
	private void mp5_encrypt2(String pw) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				final WebAppInterface webAppInterface = new WebAppInterface(EditRegisterEnvironmentActivity.this);
				// web view
				WebView wv = (WebView) findViewById(R.id.web_view);
				wv.getSettings().setJavaScriptEnabled(true);
				wv.addJavascriptInterface(webAppInterface, "Android");
				wv.loadUrl("file:///android_asset/js/index.html");
				webAppInterface.setListener(new WebAppInterface.OnEncryptedListener() {

					@Override
					public void onEncrypted(String oriPwd, String encryptedPw) {
						if (pwd.equals(oriPwd)) {
							mMap.put("pwd", encryptedPw);
							mp5_encrypt2(mMap.get("old_pwd"));
						} else if (mMap.get("old_pwd").equals(oriPwd)) {
							mMap.put("old_pwd", encryptedPw);
							// This is the last step of the chain: both passwords in mMap are now
							// encrypted, so the language info can be requested.
							cgi_ctrl.getLangInfo(false, id, loading, true);
						}

					}

				});
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						wv.loadUrl("javascript:encrypt('" + WebAppInterface.escapeJs(pw) + "',false,false,8);");
					}
				}, 1000);
			}
		};
		handler.postDelayed(run, 1000);
	}
	
	private boolean checkUsingLanguageReg() {
        // The language row is shown only when the server passes this version check; doInBackground
        // uses the same check to decide whether to send language.
        boolean result = LoginTool.isValidAdmVersion("3.1.0.r000", WebServer.version);
        mLanguageSepView.setVisibility(result? View.VISIBLE : View.GONE);
        mLayoutLanguage.setVisibility(result? View.VISIBLE : View.GONE);
		return result;
	}
	
	private class TaskUpdateProfile extends AsyncTask<String, Void, String> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancelable, so the user cannot leave the dialog while the update is still in
			// progress.
			dialog = ProgressDialog.show(EditRegisterEnvironmentActivity.this, "", getString(R.string.LOADING));
			dialog.setCancelable(false);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();

			// A reply containing error_msg is treated as a JSON error object; if it does not
			// parse, the exception is only logged and the screen stays open.
			if (result.contains("error_msg")) {
				try {
					mTools.showErrorMsgInfo(Define.actErrorType.general, new JSONObject(result));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// RESULT_OK tells the calling screen that the profile was saved.
				setResult(RESULT_OK);
				finish();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String uriAPI = WebServer.getIpUrl() + "/portal/apis/register.cgi";
			// Sets the device locale as the initial language, with the underscore replaced, so
			// en_GB becomes "en-GB".
			CGI_Controler.setInitialLanguage(Locale.getDefault().toString().replace("_", "-"));
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("act", "update-profile");
			valueMap.put("sid", User.sid);
			valueMap.put("email", mMap.get("email"));
			// 若有更新密碼才傳
			if (Boolean.parseBoolean(mMap.get("do_update_pwd"))) {
				// passwd carries the encrypted old password and new-passwd the encrypted new one;
				// both are left out entirely when no password change is flagged.
				valueMap.put("passwd", mMap.get("old_pwd")); //欄位 old_pwd
				valueMap.put("new-passwd", mMap.get("pwd")); // 欄位 pwd
			}
			valueMap.put("first-name", mMap.get("first-name"));
			valueMap.put("last-name", mMap.get("last-name"));
			valueMap.put("country", mMap.get("country"));
			valueMap.put("news-subscribe", mMap.get("news-subscribe"));
			valueMap.put("used-id", mMap.get("used-id"));
			valueMap.put("user-id", mMap.get("user-id"));
			if (LoginTool.isValidAdmVersion("3.1.0.r000", WebServer.version))
				valueMap.put("language", mMap.get("language"));
			// Only the result entry of the reply is returned, turned into text for onPostExecute.
			return String.valueOf(cgi_ctrl.cgi_return_result(EditRegisterEnvironmentActivity.this, uriAPI, valueMap, true).get("result"));
		}
	}
}
