/*
 * Sign-in screen with two panels: a sign-in form and a password-reset form, switched in place
 * rather than by opening another screen. onCreate reads the "initialized" and "id" extras, and the
 * initialized flag decides what goSignIn does. When it is true, the password is encrypted by a
 * JavaScript page in a WebView and the result goes to cgi_ctrl.signIn. Otherwise the raw
 * credentials are handed to InitialRegisterEnvironment. A receiver on "dialog_action" handles back
 * navigation and password-mail results; it is registered in onCreate and unregistered in
 * onDestroy.
 */
package as.arc.aicontrol.initial;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import as.arc.aicontrol.BaseActivity;
import as.arc.aicontrol.Global;
import as.arc.aicontrol.utils.AlertDialogManager;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import helpers.CGI_Controler;

public class InitialSignIn extends BaseActivity{

	/**
	 * Copied from the "initialized" extra; forwarded to checkRegId and signIn, and selects the
	 * branch in goSignIn.
	 */
	boolean initialized = false;  
	
	Global global;
	
	EditText etId;
	EditText etPw;
	
	EditText etPwId;
	Handler handler;
	Runnable next_run;
	
	LinearLayout layout_forget_pw;
	LinearLayout layout_pw_action;
	ScrollView layout_signin;
	
	private CGI_Controler cgi_ctrl;
	private ProgressDialog loading;
	private BroadcastReceiver mReceiver; 
	private AlertDialogManager dialogManager;
	
	/**
	 * Id passed by the launching intent, or empty; goGetPw refills the reset field with it rather
	 * than with what was typed in etId.
	 */
	String mId="";
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_initial_sign_in);
		init();
		findViews();
		setViews();
		setReceiver();
		setTitle(R.string.SIGN_IN);
		// The launching intent must carry extras, since getExtras() is dereferenced directly here.
		initialized = getIntent().getExtras().getBoolean("initialized");  
		if (getIntent().getExtras().getString("id")!=null){
			mId = getIntent().getExtras().getString("id");
			etId.setText(mId);
			etPwId.setText(mId);
		}
		
		setActionListener();
	}

	private void init() {
		handler = new Handler();
		global = (Global)getApplicationContext();
		cgi_ctrl = new CGI_Controler(this);
		// loading is still null at this point; goSignIn calls initialSetting again with the dialog
		// it creates.
		cgi_ctrl.initialSetting(this, null, loading);
		dialogManager = new AlertDialogManager(this);
	}
	private void findViews() {
		etId = (EditText) findViewById(R.id.etId);
		etPw = (EditText) findViewById(R.id.etPw);
		etPwId = (EditText) findViewById(R.id.etPwId);
		layout_pw_action = (LinearLayout) findViewById(R.id.layout_pw_action);
		layout_forget_pw = (LinearLayout) findViewById(R.id.layout_forget_pw);
		layout_signin = (ScrollView) findViewById(R.id.layout_signin);
		
	}
	private void setViews() {
		Typeface.createFromAsset(getAssets(), "fonts/roboto/Roboto-Light.ttf");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		new MenuInflater(this).inflate(R.menu.menu_null, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item) {

		switch(item.getItemId()){
			case android.R.id.home:{
				goBack();
				break;
			}
			default: break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		goBack();
	}
	
	
	private void goBack() {
		// With the sign-in panel visible, back closes the screen; otherwise the reset panel is
		// showing, so it dismisses any spinner, clears both password-related fields and restores
		// the sign-in panel.
		if(layout_signin.getVisibility()==View.VISIBLE){
            finish();
			
		}
        else{
        	if((loading!=null)&&(loading.isShowing()))
        		loading.dismiss();
        	etPw.setText("");
        	etPwId.setText("");
        	layout_pw_action.setVisibility(View.GONE);
        	layout_forget_pw.setVisibility(View.GONE);
        	layout_signin.setVisibility(View.VISIBLE);
        }
	}
	

	
	private void setReceiver(){
		IntentFilter filter = new IntentFilter("dialog_action");
		mReceiver = new BroadcastReceiver(){

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getStringExtra("action");
				// Senders must include an "action" extra, because the string is dereferenced
				// without a null check.
				if(action.equalsIgnoreCase("goBack")){
					goBack();
				}
				if(action.equalsIgnoreCase("send_mail")){
					if (intent.getBooleanExtra("success", false)==true){
						// The "goBack" tag is the same action this receiver handles above.
						dialogManager.showSimpleConfirmDialog(getString(R.string.PW_RESET_MSG), "goBack");
					}
					else{
						dialogManager.showAlertDialog(InitialSignIn.this, getString(R.string.CONFIRMATION), getString(R.string.PW_RESET_MSG_FAILED), null);
					}
				}
			}			
		};
		registerLocalReceiver(mReceiver, filter);
	}
	
	private void registerLocalReceiver(BroadcastReceiver r, IntentFilter f){
		// From Android 13 the receiver is registered as not exported; on older versions senders
		// must instead hold the Tools.LOCAL_BROADCAST permission.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			this.registerReceiver(r, f, Context.RECEIVER_NOT_EXPORTED);
		}
		else{
			this.registerReceiver(r, f, Tools.LOCAL_BROADCAST, null);
		}
	}
	
	
	@Override
    protected void onResume() {
        super.onResume();
        // When the shared back_to_original flag is set, this screen closes each time it returns to
        // the foreground.
        if(global.back_to_original){
        	finish();
        }
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if((loading!=null)&&(loading.isShowing()))
			loading.dismiss();
		// An unregister failure is only logged, so teardown still completes.
		try{
			this.unregisterReceiver(mReceiver);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void goReset(View v){
		 // Uses the id typed in the reset panel, not etId.
		 cgi_ctrl.checkRegId(etPwId.getText().toString(), initialized);
		
			
	}
	
	/**
	 * Switches to the reset panel with an empty password and the id prefilled from mId.
	 */
	public void goGetPw(View v){
		 etPw.setText("");
		 etPwId.setText(mId);
		 layout_pw_action.setVisibility(View.VISIBLE);
		 layout_forget_pw.setVisibility(View.VISIBLE);
		 layout_signin.setVisibility(View.GONE);
	}
	
	
	public void goSignIn(View v){
		if(initialized){
			// The dialog is created and given to cgi_ctrl before encryption starts, so the
			// controller holds the visible spinner during signIn.
			loading = ProgressDialog.show(InitialSignIn.this, "", getString(R.string.LOADING));
			cgi_ctrl.initialSetting(this, null, loading);
			mp5_encrypt(etPw.getText().toString());
		}
		else{
			// Not initialized: credentials are forwarded unencrypted as extras, marked as an
			// existing account with empty names.
			Intent intent = new Intent();  
	        intent.setClass(InitialSignIn.this, InitialRegisterEnvironment.class);  
	        intent.putExtra("new_account", false);
	        intent.putExtra("name_first", "");
	        intent.putExtra("name_last", "");
	        intent.putExtra("id", etId.getText().toString());
	        intent.putExtra("pwd", etPw.getText().toString());
	        intent.putExtra("initialized", initialized);
	        startActivity(intent);  
		}
	}
	
	private void setActionListener(){
		etPw.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's Go action signs in only while the sign-in panel is shown;
				// returning false leaves default IME handling in place.
				if(actionId==EditorInfo.IME_ACTION_GO){
					if(layout_signin.getVisibility()==View.VISIBLE){
						goSignIn(null);
					}
				}
				return false;
			}
		});
	}
	
	
	/**
	 * Each call reloads the asset page and exposes the bridge as "Android". The page's encrypt()
	 * result comes back through onEncrypted, which sends the id and the encrypted password to
	 * signIn unless the screen is finishing.
	 */
	private void mp5_encrypt(String pw){
		WebAppInterface webAppInterface = new WebAppInterface(this);
		final WebView webView = (WebView) this.findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(webAppInterface, "Android");
		webView.loadUrl("file:///android_asset/js/index.html");
		webAppInterface.setListener(new WebAppInterface.OnEncryptedListener(){
			@Override
			public void onEncrypted(String oriPwd, String encrptedPwd){
				if(InitialSignIn.this.isFinishing()) return;
				cgi_ctrl.signIn(etId.getText().toString(), encrptedPwd, initialized);
	        }
		});
		// The password goes through escapeJs before being placed inside the single-quoted
		// JavaScript literal below.
		final String escapedPw = WebAppInterface.escapeJs(pw);
		final Runnable run = new Runnable(){
			@Override
			public void run() {
				webView.loadUrl("javascript:encrypt('"+escapedPw+"',false,false,8);");
			}
		};
		// loadUrl returns before the page has loaded, so encrypt() is called once index.html
		// has finished loading, unless the screen is finishing.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url){
				// The URL check keeps loads of any other page from triggering encryption.
				if("file:///android_asset/js/index.html".equals(url) && !InitialSignIn.this.isFinishing()){
					run.run();
				}
			}
		});
	}
}
