/*
 * Runs a screen where the user enters or edits a server's host or cloud ID, account, password,
 * description, port and two toggles, then signs in or saves. On creation it reads the launching
 * intent's extras and picks one of three modes: auto-scan (host and port prefilled from scan
 * results), edit (form filled from the shared ParamHolder.selServer with the host locked) or new
 * entry. Signing in checks the form, builds a Server, publishes it as ParamHolder.selServer and
 * hands it to LoginTool. Leaving edit mode writes the edited server through LoginTool's database
 * call and static config fields, then returns an edit result code.
 */
package com.velveza.ui.login;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import as.arc.aicontrol.utils.BundleKey;
import com.velveza.library.login.Define;
import com.velveza.library.login.ItemNasConfig;
import com.velveza.library.login.LoginTool;
import com.velveza.library.login.Server;
import com.velveza.library.login.User;
import com.velveza.library_velveza_ui.R;
import com.velveza.ui.UITool;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Input Server Information
 * <p>
 * 1. Save this Server Information.
 * 2. Sign In.
 */
@SuppressLint({"DefaultLocale", "NewApi"})
public class ServerInfo extends AppCompatActivity {

    private static final int REQUEST_WOW = 1234;
    //*************************************************************************
    //							 Variables
    //*************************************************************************
    boolean isEditMode = false;
    // True when the intent carries auto-scan results; it also makes the SSL listener overwrite the
    // port text with the scanned port of the chosen protocol.
    boolean fromAutoScan = false;
    // parent data
    Class targetClass;

    // Host or cloud login type taken from the extras, or forced to the host type for auto-scan; it
    // selects the host field hint and the Server branch in goSignIn.
    String loginType;
    // Port the scan result recommends; setupAutoScanResults compares it with portHttp to decide
    // the initial SSL toggle state.
    String mAdvisePort;
    LoginTool loginTool;
    ProgressDialog loading;
    AlertMessageController alertController;


    LinearLayout llServerName;
    TextView textServerName;
    // base info
    EditText etHost;
    EditText etAccount;
    EditText etPassword;
    EditText etDescri;
    EditText etPort;
    // Raw scan values from the extras: the two enable flags are compared with "Yes", and the two
    // ports are copied into the port field when the SSL toggle changes.
    String enableHttp, enableHttps, portHttp, portHttps;
    // Stored on the Server as the string "true" or "false"; its listener keeps the port hint and,
    // after a scan, the port text in step with its state.
    ToggleButton toggle_ssl;
    // Stored on the Server as notify switch "1" when checked and "0" otherwise.
    ToggleButton toggle_auto;
    ActionBar actionBar;
    // Sign-in menu item, kept so its visibility can follow the edit mode and account state.
    MenuItem mSignin;
    //*************************************************************************
    //							 Override Method
    //*************************************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so loginTool, the alert controller and targetClass exist
        // before any view or menu callback uses them.
        init();

        if (UITool.getDeviceInch(this) <= UITool.ROTATE_DEVICE_INCH)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_server_info);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // Views must be bound before checkAutoScan and setupAutoScanResults, because both write
        // into the form fields and toggles.
        findViews();

        // checkAutoScan sets fromAutoScan, so it has to run before this test; scan results are
        // applied only after the mode is known.
        checkAutoScan();
        if (fromAutoScan)
            setupAutoScanResults();
    }

    //*************************************************************************
    //								Init
    //*************************************************************************

    /* Data */
    private void init() {
        /* 1. Parent Data */
        new UITool();
        // Supplies password encoding and decoding, logout, login tasks and the server database
        // call used throughout this screen.
        loginTool = new LoginTool(this);

        alertController = new AlertMessageController(this);
        // The class passed on to every login call; it is read from the shared holder and not from
        // the intent.
        targetClass = ParamHolder.mTargetClass;
    }

    /* FindViews */
    private void findViews() {
        llServerName = (LinearLayout) this.findViewById(R.id.llServerName);
        textServerName = (TextView) this.findViewById(R.id.textServerName);
        etHost = (EditText) this.findViewById(R.id.etHost);
        etAccount = (EditText) this.findViewById(R.id.etAccount);
        etPassword = (EditText) this.findViewById(R.id.etPassword);
        etDescri = (EditText) this.findViewById(R.id.etDescri);
        etPort = (EditText) this.findViewById(R.id.etPort);
        toggle_ssl = (ToggleButton) this.findViewById(R.id.toggle_ssl);
        toggle_ssl.setOnCheckedChangeListener(onCheckedChangeListener);

        toggle_auto = (ToggleButton) this.findViewById(R.id.toggle_auto);
    }

    private void checkAutoScan() {
        // Expects the intent to carry extras. A "loginType" extra equal to the AUTO name, compared
        // case-insensitively, selects auto-scan mode, which always uses the host login type and
        // never edit mode.
        if ((getIntent().getExtras().getString("loginType") != null) &&
                (getIntent().getExtras().getString("loginType").equalsIgnoreCase(BundleKey.loginType.AUTO.name()))) {
            loginType = DefineLogin.LOGIN_TYPE_HOST;
            isEditMode = false;
            fromAutoScan = true;
        } else {
            loginType = getIntent().getExtras().getString(DefineLogin.LOGIN_TYPE);
            isEditMode = getIntent().getExtras().getBoolean(DefineLogin.EDITMODE);
            fromAutoScan = false;

            if (isEditMode) {
                // When the server has a non-blank cloud ID and its display field holds the
                // loopback address, the display field is replaced by the cloud ID. This mutates
                // the shared server so that the host field shows the cloud ID.
                if ((ParamHolder.selServer.getCloudId() != null)
                        && (!ParamHolder.selServer.getCloudId().equalsIgnoreCase("")) && (ParamHolder.selServer.getShow().equalsIgnoreCase("127.0.0.1"))) {
                    ParamHolder.selServer.setShow(ParamHolder.selServer.getCloudId());
                }
                etHost.setText(ParamHolder.selServer.getShow());
                etAccount.setText(ParamHolder.selServer.getAccount());
                // The stored password is encoded, so it is decoded for display here and re-encoded
                // by goSignIn or saveEditedServer.
                etPassword.setText(loginTool.DECODE_PW(ParamHolder.selServer.getPassword()));
                etDescri.setText(ParamHolder.selServer.getDescri());
                etPort.setText(ParamHolder.selServer.getPort());
                toggle_ssl.setChecked(Boolean.parseBoolean(ParamHolder.selServer.getForceSSL()));
                // A notify switch of "1", in any case, turns the toggle on; any other value turns
                // it off.
                toggle_auto.setChecked(ParamHolder.selServer.getNotifySwitch().equalsIgnoreCase("1") ? true : false);

                // The host cannot change while editing, since the edited server keeps its display
                // host and saveEditedServer writes that host back.
                etHost.setEnabled(false);
                // The account can only be typed in when the stored account is empty; focus then
                // goes to the first field the user can still change.
                etAccount.setEnabled((ParamHolder.selServer.getAccount().equalsIgnoreCase("") ? true : false));

                if (etAccount.isEnabled()) {
                    etAccount.requestFocus();
                } else {
                    etPassword.requestFocus();
                }
            }
        }

        // Edit mode shows existing values, so the host or cloud ID hint is set only for new
        // entries and scans.
        if (!isEditMode) {
            if (loginType.equalsIgnoreCase(DefineLogin.LOGIN_TYPE_HOST)) {
                etHost.setHint(getString(R.string.HINT_HOST));
            } else {
                etHost.setHint(getString(R.string.HINT_CLOUDID));
            }
        }
    }


    private void setupAutoScanResults() {
        Bundle bundle = getIntent().getExtras();
        String ip = bundle.getString("ip");
        enableHttp = bundle.getString("httpenabled");
        enableHttps = bundle.getString("httpsenabled");
        portHttp = bundle.getString("httpport");
        portHttps = bundle.getString("httpsport");
        mAdvisePort = bundle.getString("port");

        etHost.setText(ip);
        etPort.setText(mAdvisePort);
        // The SSL toggle starts off only when the advised port equals the scanned HTTP port; for
        // example an advised "8443" with an HTTP port of "8080" turns it on. setChecked fires the
        // listener if the state changes, and because the port field is already filled it rewrites
        // the port with the scanned port of that protocol.
        if (mAdvisePort.equalsIgnoreCase(portHttp)) {
            toggle_ssl.setChecked(false);
        } else {
            toggle_ssl.setChecked(true);
        }

        // If either protocol is not reported as "Yes", the toggle is locked and dimmed so the user
        // cannot switch to a protocol the scan did not report.
        if (!enableHttps.equalsIgnoreCase("Yes") || !enableHttp.equalsIgnoreCase("Yes")) {
            toggle_ssl.setEnabled(false);
            toggle_ssl.setAlpha(0.5f);
        }

        toggle_auto.setChecked(false);
        etAccount.requestFocus();
    }


    // Hides the soft keyboard for the window that holds the port field, so it does not cover the
    // alerts or screens shown by the sign-in.
    public void disableIME() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etPort.getWindowToken(), 0);
    }

    //*************************************************************************
    //								Sign In
    //*************************************************************************
    public void goSignIn(View v) {

        // Any session still open from User.sid is logged out first, so that the new login does not
        // run alongside it.
        if (loginTool != null && User.sid != null) {
            loginTool.doLogout(this, User.sid);
        }

        disableIME();

		/* check relative ADM application package name */
        String mRelativeAdmAppName = getRelativeADMAppName();
        // Edit mode skips all field checks: only the account and re-encoded password are copied
        // onto the shared server before the parallel login.
        if (isEditMode) {
            ParamHolder.selServer.setAccount(etAccount.getText().toString());
            ParamHolder.selServer.setPassword(loginTool.ENCODE_PW(etPassword.getText().toString()));
            loginTool.parallelLogin(this, ParamHolder.selServer, targetClass, mRelativeAdmAppName, "0");
        } else {
            // Checks run in order host, account, password, and only the first empty one is
            // reported. For example, an empty account with an empty password shows only the
            // account message.
            if (etHost.getText().toString().length() > 0) {
                String host = etHost.getText().toString().trim();
                if (etHost.getText().toString().contains(":")) {
                    host = etHost.getText().toString().substring(0, etHost.getText().toString().lastIndexOf(":"));
                    String port = etHost.getText().toString().substring(etHost.getText().toString().lastIndexOf(":") + 1);
                    etPort.setText(port);
                }
                if (etAccount.getText().toString().length() > 0) {
                    if (etPassword.getText().toString().length() > 0) {
                        // Server set
                        String pw = loginTool.ENCODE_PW(etPassword.getText().toString().trim());
                        // The cloud branch also checks the full host text with checkCloudId, which
                        // ignores anything after the last colon; an invalid ID shows the cloud ID
                        // hint as the alert.
                        if (loginType.equalsIgnoreCase(DefineLogin.LOGIN_TYPE_CLOUD)) { ////////////////// Cloud ID //////////////////
                            // check cloudID
                            if (checkCloudId(etHost.getText().toString())) {
                                String[] ipArray = new String[0];

                                Server server = new Server();
                                server.setAccount(etAccount.getText().toString().trim());
                                server.setPassword(pw);
                                server.setName(host);
                                server.setCloudId(host);
                                server.setDescri(etDescri.getText().toString().trim());
                                // An empty port field falls back to its current hint, which the
                                // SSL listener sets to "8001" when the toggle is on and "8000"
                                // when it is off.
                                server.setPort((etPort.getText().toString().trim().equalsIgnoreCase("") ? etPort.getHint().toString() : etPort.getText().toString()));
                                server.setForceSSL((toggle_ssl.isChecked() ? "true" : "false"));
                                server.setServerName("");
                                // Only this branch sets the cloud ID and the CLOUD login type; the
                                // two branches below build the same Server with the HOSTIP type.
                                server.setLoginType(Server.LOGINTYPE.CLOUD);
                                server.setShow(etHost.getText().toString());
                                server.setIpArray(ipArray);
                                server.setNotifySwitch((toggle_auto.isChecked()) ? "1" : "0");

                                // The new server is published through the shared holder before the
                                // login task starts, so code that reads ParamHolder.selServer sees
                                // this entry.
                                ParamHolder.selServer = server;
                                if (loginTool != null) {
                                    loginTool.runLoginTask(this, Define.loginAct.GENERAL, loading, server, true, targetClass, mRelativeAdmAppName, "0");
                                }
                            } else {
                                alertController.showInfo(getString(R.string.HINT_CLOUDID));
                            }
                        } else if (loginType.equalsIgnoreCase(DefineLogin.LOGIN_TYPE_HOST)) { ////////////// Hostname\IP ////////////////////
                            String[] ipArray = new String[0];

                            Server server = new Server();
                            server.setAccount(etAccount.getText().toString().trim());
                            server.setPassword(pw);
                            server.setName(host);
                            server.setDescri(etDescri.getText().toString().trim());
                            server.setPort((etPort.getText().toString().trim().equalsIgnoreCase("") ? etPort.getHint().toString() : etPort.getText().toString()));
                            server.setForceSSL((toggle_ssl.isChecked() ? "true" : "false"));
                            server.setServerName("");
                            server.setLoginType(Server.LOGINTYPE.HOSTIP);
                            server.setShow(etHost.getText().toString());
                            server.setIpArray(ipArray);
                            server.setNotifySwitch((toggle_auto.isChecked()) ? "1" : "0");

                            ParamHolder.selServer = server;

                            if (loginTool != null) {
                                loginTool.runLoginTask(this, Define.loginAct.GENERAL, loading, server, true, targetClass, mRelativeAdmAppName, "0");
                            }
                        } else { ///////////////////// Hostname\IP ////////////////////
                            // Any login type other than cloud or host is handled exactly like the
                            // host branch.
                            String[] ipArray = new String[0];

                            Server server = new Server();
                            server.setAccount(etAccount.getText().toString().trim());
                            server.setPassword(pw);
                            server.setName(host);
                            server.setDescri(etDescri.getText().toString().trim());
                            server.setPort((etPort.getText().toString().trim().equalsIgnoreCase("") ? etPort.getHint().toString() : etPort.getText().toString()));
                            server.setForceSSL((toggle_ssl.isChecked() ? "true" : "false"));
                            server.setServerName("");
                            server.setLoginType(Server.LOGINTYPE.HOSTIP);
                            server.setShow(etHost.getText().toString());
                            server.setIpArray(ipArray);
                            server.setNotifySwitch((toggle_auto.isChecked()) ? "1" : "0");

                            ParamHolder.selServer = server;

                            if (loginTool != null) {
                                loginTool.runLoginTask(this, Define.loginAct.GENERAL, loading, server, true, targetClass, mRelativeAdmAppName, "0");
                            }
                        }
                    } else {
                        // Reached when the host and account are filled but the password is empty.
                        alertController.showInfo(getString(R.string.PWD_EMPTY));
                    }
                } else {
                    alertController.showInfo(getString(R.string.ACCOUNT_EMPTY));
                }
            }
            else {
                // Reached when the host field is empty; the message names a cloud ID for the cloud
                // type and a host or IP for any other type.
                if (loginType.equalsIgnoreCase(DefineLogin.LOGIN_TYPE_CLOUD)) {
                    alertController.showInfo(getString(R.string.CLOUDID_EMPTY));
                } else if (loginType.equalsIgnoreCase(DefineLogin.LOGIN_TYPE_HOST)) {
                    alertController.showInfo(getString(R.string.HOSTIP_EMPTY));
                } else {
                    alertController.showInfo(getString(R.string.HOSTIP_EMPTY));
                }
            }
        }
    }

    // Writes the form back into the shared server and persists it. With no selected server it only
    // closes the screen and sets no result.
    private void saveEditedServer() {
        if (ParamHolder.selServer != null) {
            // Unlike the new-entry path, these values are not trimmed, and the port is stored as
            // typed with no fallback to the hint.
            ParamHolder.selServer.setAccount(etAccount.getText().toString());
            ParamHolder.selServer.setPassword(loginTool.ENCODE_PW(etPassword.getText().toString()));
            ParamHolder.selServer.setDescri(etDescri.getText().toString());
            ParamHolder.selServer.setPort(etPort.getText().toString());

            ParamHolder.selServer.setForceSSL((toggle_ssl.isChecked() ? "true" : "false"));
            ParamHolder.selServer.setNotifySwitch((toggle_auto.isChecked()) ? "1" : "0");

            // Copies the server's device attributes into LoginTool's static config fields,
            // replacing any values held there, before they are packed into the config object
            // below.
            LoginTool.config_account = ParamHolder.selServer.getAccount();
            LoginTool.config_hostid = ParamHolder.selServer.getMac();
            LoginTool.config_isadministrators = ParamHolder.selServer.getIsadministrators();
            LoginTool.config_isAdminGroup = ParamHolder.selServer.getIsAdminGroup();
            LoginTool.config_osbit = ParamHolder.selServer.getOsbit();
            LoginTool.config_chassis = ParamHolder.selServer.getChassis();
            LoginTool.config_haslcm = ParamHolder.selServer.getHaslcm();
            LoginTool.config_hasotbakup = ParamHolder.selServer.getHasotbakup();
            LoginTool.config_model = ParamHolder.selServer.getModel();
            LoginTool.config_serial = ParamHolder.selServer.getSerial();
            LoginTool.config_platform = ParamHolder.selServer.getPlatform();
            LoginTool.config_lanport = ParamHolder.selServer.getLanport();
            LoginTool.config_sataport = ParamHolder.selServer.getSataport();
            LoginTool.config_satabay = ParamHolder.selServer.getSatabay();
            LoginTool.config_isfromlocal = ParamHolder.selServer.getIsfromlocal();
            LoginTool.config_islocal = ParamHolder.selServer.getIslocal();
            LoginTool.config_canhotplug = ParamHolder.selServer.getCanhotplug();
            LoginTool.config_cansuspend = ParamHolder.selServer.getCansuspend();
            LoginTool.config_haslaststate = ParamHolder.selServer.getHaslaststate();
            LoginTool.config_hasmyarchive = ParamHolder.selServer.getHasmyarchive();
            LoginTool.config_wow = ParamHolder.selServer.getWowEnable();
            LoginTool.config_version = ParamHolder.selServer.getVersion();

            //save
            ItemNasConfig mNasConfig = new ItemNasConfig();
            // The config object repeats those static values and adds the server's HTTP and HTTPS
            // ports, and is passed with the server row to the database call.
            mNasConfig.setConfig_account(LoginTool.config_account);
            mNasConfig.setConfig_hostid(LoginTool.config_hostid);
            mNasConfig.setConfig_isadministrators(LoginTool.config_isadministrators);
            mNasConfig.setConfig_isAdminGroup(LoginTool.config_isAdminGroup);
            mNasConfig.setConfig_osbit(LoginTool.config_osbit);
            mNasConfig.setConfig_chassis(LoginTool.config_chassis);
            mNasConfig.setConfig_haslcm(LoginTool.config_haslcm);
            mNasConfig.setConfig_hasotbakup(LoginTool.config_hasotbakup);
            mNasConfig.setConfig_model(LoginTool.config_model);
            mNasConfig.setConfig_serial(LoginTool.config_serial);
            mNasConfig.setConfig_platform(LoginTool.config_platform);
            mNasConfig.setConfig_lanport(LoginTool.config_lanport);
            mNasConfig.setConfig_sataport(LoginTool.config_sataport);
            mNasConfig.setConfig_satabay(LoginTool.config_satabay);
            mNasConfig.setConfig_isfromlocal(LoginTool.config_isfromlocal);
            mNasConfig.setConfig_islocal(LoginTool.config_islocal);
            mNasConfig.setConfig_canhotplug(LoginTool.config_canhotplug);
            mNasConfig.setConfig_cansuspend(LoginTool.config_cansuspend);
            mNasConfig.setConfig_haslaststate(LoginTool.config_haslaststate);
            mNasConfig.setConfig_hasmyarchive(LoginTool.config_hasmyarchive);
            mNasConfig.setConfig_version(LoginTool.config_version);
            mNasConfig.setConfig_wow(LoginTool.config_wow);
            mNasConfig.setConfig_port_http(ParamHolder.selServer.getPortHttp());
            mNasConfig.setConfig_port_https(ParamHolder.selServer.getPortHttps());

            // The display host is passed twice, along with the typed account and description; the
            // current time in milliseconds, as a string, is the save timestamp.
            loginTool.saveServerListDB(ParamHolder.selServer.getShow(),
                    etAccount.getText().toString(), ParamHolder.selServer.getPassword(),
                    ParamHolder.selServer.getLoginType().toString(),
                    ParamHolder.selServer.getShow(),
                    ParamHolder.selServer.getServerName(),
                    etDescri.getText().toString(),
                    ParamHolder.selServer.getWanIp(),
                    ParamHolder.selServer.getNotifySwitch(),
                    ParamHolder.selServer.getMacArray(),
                    ParamHolder.selServer.getIpArray(), ParamHolder.selServer.macAddr,
                    ParamHolder.selServer.getCloudId(), ParamHolder.selServer.getDDNS(),
                    String.valueOf(System.currentTimeMillis()),
                    ParamHolder.selServer.getPort(), ParamHolder.selServer.getForceSSL(), mNasConfig, ParamHolder.selServer.getPassport());

            // The result code tells the launching screen that the server was edited; it is set
            // only when a server was saved.
            setResult(DefineLogin.RESULT_CODE_EDIT_SERVER, new Intent());
        }
        finish();
    }
    //*************************************************************************
    //
    //									Check
    //
    //*************************************************************************

    public boolean checkCloudId(String cloud) {
        boolean isValid = false;
        // Needs at least two word characters, where hyphens may appear only between the first and
        // last: "my-nas" and "ab" pass, but "a", "-ab" and "ab-" fail.
        String expression = "^[\\w]{1,}[\\w\\-]*[\\w]$";

        CharSequence inputStr = null;
        // Text after the last colon is treated as a port and left out of the check, so
        // "my-nas:8001" is tested as "my-nas".
        if (cloud.contains(":")) {
            inputStr = cloud.subSequence(0, cloud.lastIndexOf(":"));
        } else {
            inputStr = cloud;
        }
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        // matches() tests the whole remaining text, so a cloud ID that contains spaces or dots is
        // rejected.
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    //*************************************************************************
    //								INTERNAL OP
    //*************************************************************************

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.menu_signin, menu);

        mSignin = menu.findItem(R.id.menu_signin);

        // In edit mode sign-in is hidden, except when the stored account is empty and the user
        // still has to sign in with the new account.
        if (isEditMode) {
            mSignin.setVisible(false);
            // an edited server without account still needs to sign in
            if (ParamHolder.selServer.getAccount().equalsIgnoreCase("")) {
                mSignin.setVisible(true);
            }
        } else {
            mSignin.setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation saves only when editing a server that already has an account;
            // otherwise it closes without saving.
            if (isEditMode && !ParamHolder.selServer.getAccount().equalsIgnoreCase("")) {
                saveEditedServer();
            } else {
                finish();
            }

        } else if (item.getItemId() == R.id.menu_signin) {
            goSignIn(null);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back saves in edit mode unless the intent carries the NEW_ACCOUNT key, in which case it
        // closes without saving.
        if (isEditMode && !getIntent().getExtras().containsKey(DefineLogin.NEW_ACCOUNT)) {
            saveEditedServer();
        } else {
            finish();
        }
    }

    // Maps this app's package name, compared case-insensitively, to the app identifier passed to
    // every login call; any package not listed gets an empty string.
    private String getRelativeADMAppName() {
        String mRelativeAdmAppName = "";
        if (getPackageName().equalsIgnoreCase("as.arc.nasmaster")) {
            mRelativeAdmAppName = "";
        } else if (getPackageName().equalsIgnoreCase("com.velveza.aidata.phone")) {
            mRelativeAdmAppName = "";
        } else if (getPackageName().equalsIgnoreCase("as.arc.downloadcenter") ||
                getPackageName().equalsIgnoreCase("as.arc.downloadcenter.tab") ||
                getPackageName().equalsIgnoreCase("com.velveza.aidownload")) {
            mRelativeAdmAppName = "download-center";
        } else if (getPackageName().equalsIgnoreCase("aimusics.main") ||
                getPackageName().equalsIgnoreCase("com.velveza.aimusics")) {
            mRelativeAdmAppName = "SoundsGood";
        } else if (getPackageName().equalsIgnoreCase("aiphoto.init") ||
                getPackageName().equalsIgnoreCase("com.velveza.aifoto")) {
            mRelativeAdmAppName = "photo-gallery";
        } else {
            mRelativeAdmAppName = "";
        }
        return mRelativeAdmAppName;
    }

    //*************************************************************************
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // An empty port field only gets its hint switched, "8001" when on and "8000" when off,
            // which goSignIn falls back to.
            if (etPort.getText().toString().equalsIgnoreCase("")) {
                if (isChecked)
                    etPort.setHint("8001");
                else
                    etPort.setHint("8000");
            } else {
                // When the field is filled, the hint still switches, and after a scan the text is
                // replaced too: with scanned ports "8080" and "8443", turning the toggle on sets
                // the text to "8443".
                if (isChecked) {
                    etPort.setHint("8001");
                    if (fromAutoScan)
                        etPort.setText(portHttps);
                } else {
                    etPort.setHint("8000");
                    if (fromAutoScan)
                        etPort.setText(portHttp);
                }
            }
        }
    };
    //*************************************************************************
}
