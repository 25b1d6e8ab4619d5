/*
 * Shows a support contact page in a WebView, with a query string that describes the app, the
 * connected device and the phone. onCreate starts a background geo-IP lookup. Whether the lookup
 * succeeds or fails, its completion calls setupWebView, which builds the URL from the continent
 * and country fields that the lookup may have filled, and loads it. If the lookup fails, those
 * fields stay empty and the page still loads. The language code comes from the default locale, and
 * the app name, service name and service version come from the package name.
 */
package com.velveza.ui.login;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.velveza.library.gcm.AbstractAsyncTask;
import com.velveza.library.login.LoginTool;
import com.velveza.library_velveza_ui.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"InlinedApi", "SetJavaScriptEnabled"})
public class SupportActivity extends AppCompatActivity {

    /** The geo-IP service asked for the continent and country (a setting runs and tests point here). */
    public static String GEO_IP_URL = "http://ip-api.com/json";

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private WebViewClient mWebViewClient;
    private SharedPreferences mPref;
    private String mPrimaryMail;
    // Written on the background thread in doInBackground and read in onPostExecute on the main
    // thread, after the task has finished.
    private String mContinent = "";
    // buildURL appends the query string to this field in place, so after one call it holds the
    // base address plus the query.
    private String mUrl = "https://support.example/about/contact_support";
    private String mCountry = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        mPref = getSharedPreferences("feedback", MODE_PRIVATE);
        findViews();
        setupActionBar();
        // The page is not loaded here; setupWebView runs only when this task completes, so loading
        // can wait up to the connect timeout.
        new TaskGetIpInfo().execute();
    }


    private void findViews() {
        mWebView = (WebView) findViewById(R.id.webview);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        getSupportActionBar().setTitle(R.string.CONTACT_SUPPORT_TITLE);
    }

    private String getLanguage() {

        // Locale strings take the form language_REGION, lowercased here, for example "de_DE"
        // becomes "de_de" and maps to "ger". A locale with no region, such as "de", fails every
        // prefix test that needs the underscore and falls back to "en".
        String mId = Locale.getDefault().toString().toLowerCase();
        mId = mId.toLowerCase();

        if (mId.startsWith("zh_")) {

            if (mId.startsWith("zh_tw")) {

                mId = "zh_tw";
            } else if (mId.startsWith("zh_hk") || mId.startsWith("zh_mo")) {

                // For Hong Kong or Macau locales the result depends on the SDK: on SDK 24 or
                // higher "zh_hk" maps to "zh_tw", and below 24 it maps to "en".
                if (Build.VERSION.SDK_INT >= 24) {
                    mId = "zh_tw";
                } else {

                    mId = "en";
                }
            } else if (mId.startsWith("zh_cn")) {

                mId = "zh_cn";
            } else {
                //默認為英文
                mId = "en";
            }
        } else if (mId.startsWith("en_")) {

            mId = "en";
        } else if (mId.startsWith("cs_")) {

            mId = "cs";
        } else if (mId.startsWith("es_")) {

            mId = "es";
        } else if (mId.startsWith("de_")) {

            mId = "ger";
        } else if (mId.startsWith("ko_")) {

            mId = "kor";
        } else if (mId.startsWith("fr_")) {

            mId = "fre";
        } else if (mId.startsWith("it_")) {

            mId = "ita";
        } else if (mId.startsWith("tr_")) {

            mId = "tr";
        } else if (mId.startsWith("ja_")) {

            mId = "jpn";
        } else if (mId.startsWith("nl_")) {

            mId = "dut";
        } else if (mId.startsWith("ru_")) {

            mId = "rus";
        } else {

            mId = "en";
        }
        return mId;
    }


    private void setupWebView() {

        mWebView.canGoBack();
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // The page is disabled while it is still loading and enabled again once the page
                // finishes.
                if (view.getProgress() < 100) {
                    mWebView.setEnabled(false);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mWebView.setEnabled(true);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link the page follows loads inside this WebView instead of being handed to
                // another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning true marks console messages as handled, so they are not passed on to
                // the default logging.
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(newProgress);
                //判断唯完成的时候隐藏进度条
                if (newProgress >= 100 | newProgress == 0) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
        mWebView.loadUrl(buildURL());
    }

    private String buildURL() {


        try {
            // The query is built as "?lan=..." followed by "&key=value" pairs, each URL-encoded as
            // UTF-8. Empty continent or country values still add their keys with empty values.
            String mParams = "?";
            String AND = "&";
            mParams += "lan=" + getLanguage();
            mParams += AND + "continent=" + URLEncoder.encode(mContinent, "UTF-8");
            mParams += AND + "country=" + URLEncoder.encode(mCountry, "UTF-8");
            mParams += AND + "model=" + URLEncoder.encode(getNasModel(), "UTF-8");
            mParams += AND + "firmware=" + URLEncoder.encode(getNasFirmwareVersion(), "UTF-8");
            // The two service parameters are added only when the package maps to a service name
            // other than the default. For packages that use the default name, nas_app and
            // app_version are left out.
            if (!getAdmServiceName().equalsIgnoreCase("ADM")) {
                mParams += AND + "nas_app=" + URLEncoder.encode(getAdmServiceName(), "UTF-8");
                mParams += AND + "app_version=" + URLEncoder.encode(getADMServiceVersion(), "UTF-8");
            }
            mParams += AND + "mobile_app_name=" + URLEncoder.encode(getAppName(), "UTF-8");
            mParams += AND + "mobile_app_version=" + URLEncoder.encode(getAppVersion(), "UTF-8");
            mParams += AND + "device=" + URLEncoder.encode(buildDeviceInfo(), "UTF-8");
            mUrl += mParams;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return mUrl;
    }

    private String getNasModel() {
        return LoginTool.config_model == null ? "" : LoginTool.config_model;
    }

    private String getNasFirmwareVersion() {
        // Yields an empty string when no version is known; otherwise the version follows a fixed
        // label and a space.
        return LoginTool.config_version == null ? "" : "ADM " + LoginTool.config_version;
    }

    private String getADMServiceVersion() {

        String appName = this.getPackageName();
        String mVersion = "";
        if (appName.equalsIgnoreCase("as.arc.nasmaster")) {
            mVersion = LoginTool.config_version;
        }
        if (appName.equalsIgnoreCase("com.velveza.aidownload")) {
            mVersion = LoginTool.mNasAppVersion;
        }
        if (appName.equalsIgnoreCase("com.velveza.aidata.phone")) {
            mVersion = LoginTool.config_version;
        }
        if (appName.equalsIgnoreCase("aiphoto.init") || appName.equalsIgnoreCase("com.velveza.aifoto")) {
            mVersion = LoginTool.mNasAppVersion;
        }
        if (appName.equalsIgnoreCase("aimusics.main") || appName.equalsIgnoreCase("com.velveza.aimusics")) {
            mVersion = LoginTool.mNasAppVersion;
        }

        // Packages not matched above leave the value empty, and a version of null or "0" is also
        // sent as empty.
        if (mVersion == null || mVersion.equalsIgnoreCase("0")) {

            mVersion = "";
        }
        return mVersion;
    }

    private String getAppName() {
        String appName = this.getPackageName();

        // The package name is matched case-insensitively in order, and any unknown package gets
        // the same name as the first match.
        return appName.equalsIgnoreCase("as.arc.nasmaster") ? "AiMaster" :
                appName.equalsIgnoreCase("com.velveza.aidownload") ? "AiDownload" :
                        appName.equalsIgnoreCase("com.velveza.aidata.phone") ? "AiData" :
                                appName.equalsIgnoreCase("aiphoto.init") || appName.equalsIgnoreCase("com.velveza.aifoto") ? "AiFoto" :
                                        appName.equalsIgnoreCase("aimusics.main") || appName.equalsIgnoreCase("com.velveza.aimusics") ? "AiMusic" : "AiMaster";
    }

    private String getAdmServiceName() {

        String appName = this.getPackageName();
        return appName.equalsIgnoreCase("as.arc.nasmaster") ? "ADM" :
                appName.equalsIgnoreCase("com.velveza.aidownload") ? "Download Center" :
                        appName.equalsIgnoreCase("com.velveza.aidata.phone") ? "ADM" :
                                appName.equalsIgnoreCase("aiphoto.init") || appName.equalsIgnoreCase("com.velveza.aifoto") ? "Photo Gallery" :
                                        appName.equalsIgnoreCase("aimusics.main") || appName.equalsIgnoreCase("com.velveza.aimusics") ? "Soundsgood" : "ADM";
    }

    private String getAppVersion() {

        String mVersionName = null;
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Combines the version name and code, for example version name 2.1 and code 57 give
            // "2.1_57".
            mVersionName = pi.versionName + "_" + pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return mVersionName;
    }

    private String buildDeviceInfo() {

        // Gives strings such as "<model> with SDK 28", built from the build model and API level.
        String mDeviceInfo = Build.MODEL + " with SDK " + Build.VERSION.SDK_INT;
        return mDeviceInfo;
    }

    private class TaskGetIpInfo extends AbstractAsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String TimeZoneUrl = GEO_IP_URL;
            String connResult = "";
            HttpURLConnection conn = null;
            try {
                URL url = new URL(TimeZoneUrl);
                conn = (HttpURLConnection) url.openConnection();
                // Only a 5000 ms connect timeout is set; no read timeout is set.
                conn.setConnectTimeout(5 * 1000);
                conn.setRequestMethod("GET");

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));

                // Only the first line of the response is read, so the whole JSON reply must be on
                // one line.
                connResult = reader.readLine();

                //parser<JSONObject>
                JSONObject mJson = new JSONObject(connResult);

                // optString returns an empty string, not null, for a missing key. A time zone such
                // as "America/Argentina/Buenos_Aires" is cut at its last slash, giving
                // "America/Argentina"; a zone with no slash leaves the continent unchanged.
                String mTimezone = mJson.optString("timezone");
                if (mTimezone != null && mTimezone.contains("/")) {
                    mContinent = mTimezone.substring(0, mTimezone.lastIndexOf("/"));
                }
                // This local variable has the same name as the field, so the field is set through
                // SupportActivity.this; a missing key stores an empty string.
                String mCountry = mJson.optString("country");
                if (mCountry != null) {
                    SupportActivity.this.mCountry = mCountry;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // The result is always null; onPostExecute ignores it and reads the fields set above.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread after doInBackground returns, including after any caught
            // exception, so the page is always loaded.
            setupWebView();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home (up) button behaves like back, and every item is reported as handled because
        // the method returns true.
        if (item.getItemId() == android.R.id.home) {

            onBackPressed();
        }
        return true;
    }
}
