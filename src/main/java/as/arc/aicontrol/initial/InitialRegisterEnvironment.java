/*
 * Receives the account values from the previous screen and turns the password into the value
 * published in InitialConfig.encrypted_password. It does this by loading a local asset page in a
 * WebView that has a JavaScript bridge. A Handler polls that shared value, which starts at -1,
 * until it changes, then passes it to cgi_ctrl.getLangInfo. Broadcasts with the register action
 * then fill the country, environment and, when the admin version allows it, language spinners.
 * goNext either registers a new account with the chosen values or signs in with the id and the
 * polled password.
 */
package as.arc.aicontrol.initial;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import as.arc.aicontrol.BaseActivity;
import as.arc.aicontrol.Global;
import as.arc.aicontrol.utils.AlertDialogManager;
import as.arc.aicontrol.utils.Tools;
import as.arc.nasmaster.R;

import com.velveza.library.login.LoginTool;
import com.velveza.library.login.WebServer;

import helpers.CGI_Controler;

import java.util.ArrayList;
import java.util.Locale;

public class InitialRegisterEnvironment extends BaseActivity{
    // Global
    private Global global;
    /**
     * Created in init and used for the password poll; onDestroy removes all of its pending
     * callbacks.
     */
    Handler handler;
    private Tools tools;
    /**
     * A new dialog is shown before the poll and again in goNext, and each is handed to cgi_ctrl.
     */
    private ProgressDialog loading;

    // CGI
    private CGI_Controler cgi_ctrl;

    // HMI
    private Spinner mSpinnerCountry;
    private Spinner mSpinnerEnvironment;

    private Spinner mSpinnerLanguage;
    private LinearLayout mLayoutLanguage;

    private View mLanguageSepView;

    LinearLayout layout_new_account;
    LinearLayout layout_next;
    TextView notification_hint;
    LinearLayout layout_action_button;
    TextView layout_action_text;

    ToggleButton toggle_notification;

    // alert dialog manager
    private AlertDialogManager mAlertDialogManager;

    // Env
    boolean new_account = true;
    boolean news_subscribe = false;
    boolean initialized = false;

    String name_first;
    String name_last;
    String id;
    /**
     * Holds the plain password from the intent until the poll replaces it with
     * InitialConfig.encrypted_password.
     */
    String pwd;

    /**
     * A self-rescheduling poll: it re-posts itself through this field, because an anonymous
     * Runnable cannot name itself.
     */
    Runnable next_run;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial_register_environment);

        init();
        findViews();

        // setExtras must run after init because it uses the handler and cgi_ctrl created there.
        // setViews must run after setExtras because it reads new_account.
        setExtras();
        setViews();

        setReceiver();
    }

    private void setReceiver(){
        // A "register" broadcast without an "action" extra is ignored.
        IntentFilter filter = new IntentFilter("register");
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getStringExtra("action");
                if (action == null) return;

                // get_lang_info only builds the spinners. get_reg_info first overwrites the names
                // from the intent and the newsletter toggle with values from the broadcast, then
                // builds them.
                if (action.equalsIgnoreCase("get_lang_info")){
                    setSpinners();
                }
                if (action.equalsIgnoreCase("get_laninfo_error")){
                }
                if (action.equalsIgnoreCase("get_reg_info")){
                    name_first = intent.getStringExtra("name_first");
                    name_last = intent.getStringExtra("name_last");
                    news_subscribe = intent.getBooleanExtra("news_subscribe", false);
                    toggle_notification.setChecked(news_subscribe);

                    setSpinners();
                }
            }
        };
        // Registered through Tools.registerLocalReceiver. onDestroy unregisters it with the
        // activity's own unregisterReceiver inside a try block, so any exception there is only
        // printed.
        Tools.registerLocalReceiver(this, mReceiver, filter);
    }

    private BroadcastReceiver mReceiver;

    private void setExtras(){
        Bundle extras = getIntent().getExtras();
        initialized = getIntent().getExtras().getBoolean("initialized");
        new_account = extras.getBoolean("new_account");
        name_first = extras.getString("name_first");
        name_last = extras.getString("name_last");
        id = extras.getString("id");
        pwd = extras.getString("pwd");

        if (new_account){
            setTitle(R.string.INITIAL_REG);
        }else{
            setTitle(R.string.SIGN_IN);
        }

        // This dialog stays up through the whole poll and is then passed to getLangInfo.
        loading = ProgressDialog.show(InitialRegisterEnvironment.this, "", getString(R.string.LOADING));
        mp5_encrypt(pwd);

        // poll until the web view has delivered the encrypted password
        next_run = new Runnable() {
            @Override
            public void run() {
                // -1 is the sentinel set in init, and any other value ends the poll. The first
                // check runs at 3 s and later ones every 1 s, so a result that arrives at 4.5 s is
                // picked up at 5 s. The number of retries has no limit.
                if (InitialConfig.encrypted_password.equalsIgnoreCase("-1")){
                    handler.postDelayed(next_run, 1000);
                }else{
                    pwd = InitialConfig.encrypted_password;
                    // Passing !new_account makes this call differ between sign-in and
                    // registration.
                    cgi_ctrl.getLangInfo(!new_account, id, loading, initialized);
                }
            }
        };
        // The first check runs 3 s from now; the encrypt call in mp5_encrypt runs once its page
        // has finished loading.
        handler.postDelayed(next_run, 3000);
    }

    private void init(){
        global = (Global)getApplicationContext();
        tools = global.getTools();

        cgi_ctrl =new CGI_Controler(this);
        // At this point loading has not been created yet; goNext calls initialSetting again with a
        // freshly shown dialog.
        cgi_ctrl.initialSetting(InitialRegisterEnvironment.this, null, loading);

        handler = new Handler();
        // Resetting the shared sentinel keeps a value left from an earlier run from being taken as
        // this password's result.
        InitialConfig.setEncryptedPassword("-1");

        mAlertDialogManager = new AlertDialogManager(this);
    }

    private void findViews(){
        layout_new_account = (LinearLayout)findViewById(R.id.layout_new_account);

        layout_next = (LinearLayout)findViewById(R.id.layout_next);
        mSpinnerCountry = (Spinner)findViewById(R.id.spinner_contry);
        mSpinnerEnvironment = (Spinner)findViewById(R.id.spinner_environment);
        mSpinnerLanguage = (Spinner)findViewById(R.id.spinner_language);

        toggle_notification = (ToggleButton)findViewById(R.id.toggle_notification);
        layout_action_button = (LinearLayout)findViewById(R.id.layout_action_button);
        layout_action_text = (TextView)findViewById(R.id.layout_action_text);
        notification_hint = (TextView)findViewById(R.id.notification_hint);

        mLanguageSepView = findViewById(R.id.view_sep_language);
        mLayoutLanguage = (LinearLayout)findViewById(R.id.layout_language);
    }

    private void setViews(){
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/roboto/Roboto-Light.ttf");
        notification_hint.setTypeface(font);

        // For sign-in, the action button starts green and shows the next text; for a new account
        // it keeps its layout defaults.
        if (!new_account){
            layout_action_button.setBackground(getResources().getDrawable(R.drawable.rounded_layout_user_green));
            layout_action_text.setText(getString(R.string.INITIAL_NEXT));
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        if (global.back_to_original){
            finish();
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Drops pending poll runs so that next_run cannot fire after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        try{
            unregisterReceiver(mReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = new MenuInflater(this);
        menuInflater.inflate(R.menu.menu_null, menu);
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
    public void onBackPressed(){
        goBack();
    }

    private void setSpinners(){
        // If either list from cgi_ctrl is empty, the screen closes instead of showing an empty
        // spinner.
        if (cgi_ctrl.getCountries().size() == 0 || cgi_ctrl.getUsedPlaces().size() == 0){
            finish();
        }else{
            setCountryAdapter();
            setEnvironmentAdapter();
            // checkUsingLanguageReg also shows or hides the language row, so it runs every time
            // the spinners are set.
            if (checkUsingLanguageReg())
                setLanguageAdapter();
        }
    }

    private void setCountryAdapter(){

        ArrayList<String> countries = cgi_ctrl.getCountries();

        ArrayAdapter<CharSequence> adapter_countries = new ArrayAdapter<CharSequence>(
                InitialRegisterEnvironment.this, android.R.layout.simple_spinner_item);
        adapter_countries
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for (int i = 0; i < countries.size(); i++) {
            adapter_countries.add(countries.get(i));
        }
        mSpinnerCountry.setAdapter(adapter_countries);
        mSpinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v,
                                       int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // getDefaultCountry is treated as 1-based, so a default of 1 selects position 0. goNext
        // adds 1 back when it sends the country.
        mSpinnerCountry.setSelection(cgi_ctrl.getDefaultCountry() - 1);
    }

    /**
     * Display name and code pairs. The order matters because getLanguageIndex returns indexes into
     * this array, with 3 meaning English, and goNext reads the code at the selected spinner
     * position.
     */
    private String[][] aryLang = new String[][]{
            {"Čeština", "cs"},
            {"Dansk", "da"},
            {"Deutsch", "de-DE"},
            {"English", "en-US"},
            {"Español", "es"},
            {"Français", "fr-FR"},
            {"Italiano", "it-IT"},
            {"Magyar", "hu"},
            {"Nederlands", "nl-NL"},
            {"Norsk", "no"},
            {"Polski", "pl"},
            {"português", "pt"},
            {"Русский", "ru-RU"},
            {"Suomi", "fi"},
            {"Svenska", "sv"},
            {"Türk", "tr"},
            {"日本語", "ja-JP"},
            {"简体中文", "zh-CN"},
            {"繁體中文", "zh-TW"},
            {"ไทย", "th"},
            {"한글", "ko-KR"}
    };

    private void setLanguageAdapter(){

        ArrayAdapter<CharSequence> adapter_countries = new ArrayAdapter<CharSequence>(
                InitialRegisterEnvironment.this, android.R.layout.simple_spinner_item);
        adapter_countries
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for (int i = 0; i < aryLang.length; i++) {
            adapter_countries.add(aryLang[i][0]);
        }
        mSpinnerLanguage.setAdapter(adapter_countries);
        mSpinnerLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v,
                                       int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mSpinnerLanguage.setSelection(getLanguageIndex());
    }

    private int getLanguageIndex(){
        String lanCode = Locale.getDefault().toString();
        // Locale.toString separates parts with underscores, so en_US becomes en-US to match the
        // codes above. A value carrying a Hant or Hans script is mapped to zh-TW or zh-CN first.
        lanCode = lanCode.replace("_", "-");

        if(lanCode.toLowerCase().contains("hant")) {
            lanCode = "zh-TW";
        }else if(lanCode.toLowerCase().contains("hans")) {
            lanCode = "zh-CN";
        }

        for(int i=0; i<aryLang.length; i++) {
            // This is a prefix match and the first hit wins. pt-BR matches pt, but de-AT matches
            // nothing, because the entry is de-DE, so it falls back to English.
            if(lanCode.startsWith(aryLang[i][1]) ) {
                return i;
            }
        }

        // default: English
        return 3;
    }

    private void setEnvironmentAdapter(){
        ArrayList<String> environment = cgi_ctrl.getUsedPlaces();

        ArrayAdapter<CharSequence> adapter_environment = new ArrayAdapter<CharSequence>(
                InitialRegisterEnvironment.this,
                android.R.layout.simple_spinner_item);
        adapter_environment
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for (int i = 0; i < environment.size(); i++) {
            adapter_environment.add(environment.get(i));
        }
        mSpinnerEnvironment.setAdapter(adapter_environment);
        mSpinnerEnvironment
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View v,
                                               int position, long id) {
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        for (int i = 0; i < environment.size(); i++) {
            if (environment.get(i).equals(environment.get(0))) {
                mSpinnerEnvironment.setSelection(0);
            }
        }

    }


    private void goBack(){
        finish();
    }

    public void goNext(View v){

        loading = ProgressDialog.show(InitialRegisterEnvironment.this, "", getString(R.string.LOADING));
        cgi_ctrl.initialSetting(InitialRegisterEnvironment.this, null, loading);
        // pwd is read again from the shared InitialConfig value right before the request is sent.
        pwd = InitialConfig.encrypted_password;
        if (new_account){
            if(checkUsingLanguageReg()) {
                // The spinner position indexes aryLang directly, which works only because the
                // language adapter was filled in array order.
                String selectedLangId = aryLang[mSpinnerLanguage.getSelectedItemPosition()][1];
                // Country and environment are sent as 1-based positions in text form; for example,
                // the third country is sent as 3. The newsletter toggle is sent as the text true
                // or false.
                cgi_ctrl.register(id, pwd, name_first, name_last, String.valueOf(mSpinnerCountry.getSelectedItemPosition()+1),
                        String.valueOf(toggle_notification.isChecked()),
                        String.valueOf(mSpinnerEnvironment.getSelectedItemPosition()+1), loading, initialized, selectedLangId);
            }else {
                cgi_ctrl.register(id, pwd, name_first, name_last, String.valueOf(mSpinnerCountry.getSelectedItemPosition()+1),
                        String.valueOf(toggle_notification.isChecked()),
                        String.valueOf(mSpinnerEnvironment.getSelectedItemPosition()+1), loading, initialized);
            }
        }else{
            // Sign-in sends only the id, password and flag; the spinner choices are not used.
            cgi_ctrl.signIn(id, pwd, initialized);
        }

    }

    private void mp5_encrypt(final String pw){
        final WebView webView = (WebView)findViewById(R.id.web_view);
        // JavaScript must be enabled so the page's encrypt function can run and reach the bridge
        // object exposed under the name Android.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WebAppInterface(InitialRegisterEnvironment.this), "Android");
        webView.loadUrl("file:///android_asset/js/index.html");
        final Runnable run = new Runnable() {
            @Override
            public void run() {
                // The password goes through WebAppInterface.escapeJs because it is placed inside a
                // single-quoted JavaScript string.
                webView.loadUrl("javascript:encrypt('"+WebAppInterface.escapeJs(pw)+"',false,false,8);");
            }
        };
        // The encrypt call runs once the page has finished loading.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Only a finished load of a file: URL triggers the encrypt call.
                if (url != null && url.startsWith("file:")) {
                    run.run();
                }
            }
        });
    }

    private boolean checkUsingLanguageReg() {
        boolean result;

        if (initialized) {
            // The language row is offered only when the admin version passes the check against
            // 3.1.0.r000. The version comes from WebServer when initialized is set and from
            // InitialConfig otherwise.
            result = LoginTool.isValidAdmVersion("3.1.0.r000", WebServer.version);
        } else {
            result = LoginTool.isValidAdmVersion("3.1.0.r000", InitialConfig.version);
        }
        mLanguageSepView.setVisibility(result ? View.VISIBLE : View.GONE);
        mLayoutLanguage.setVisibility(result ? View.VISIBLE : View.GONE);

        return result;
    }
}
