/*
 * Shows a support feedback web page in a WebView, with a query string that describes the device,
 * the app, the connected unit's model and firmware, and the user's approximate continent and
 * country. onCreate starts a background geo-IP lookup. Only when that task's onPostExecute runs,
 * whether the lookup worked or not, is the WebView set up and the URL built and loaded, so the
 * location fields are filled before buildURL reads them. A failed lookup leaves them as empty
 * strings.
 */
package com.velveza.ui.login;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.velveza.library.gcm.AbstractAsyncTask;
import com.velveza.library.login.LoginTool;
import com.velveza.library.login.WebServer;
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
public class FeedbackActivity extends Activity {

    private WebView mWebView;
    // buildURL appends the query string to this field itself, so the field holds the full URL
    // afterwards.
    private String mUrl = "https://www.vendor.example/about/app_feedbackV2";
    private WebViewClient mWebViewClient;
    private ProgressBar mProgressBar;
    private SharedPreferences mPref;
    // These two fields are written by TaskGetIpInfo on its worker thread and read by buildURL on
    // the main thread after onPostExecute.
    private String mContinent = "";
    private String mCountry = "";
    private String mPrimaryMail = LoginTool.getPrimaryMail(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        mPref = getSharedPreferences("feedback", MODE_PRIVATE);
        findViews();
        setupActionBar();
        new TaskGetIpInfo().execute();
    }

    private void findViews(){
        mWebView = (WebView) findViewById(R.id.webview);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
    }

    private void setupActionBar(){
        // The up arrow is handled in onOptionsItemSelected, which treats it as a back press.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        getActionBar().setTitle(R.string.CONTACT_SUPPORT_TITLE);
    }

    private String getLanguage() {
        // For example, the locale en_US gives "en_us". This value is not URL-encoded, unlike the
        // other parameters.
        return Locale.getDefault().toString().toLowerCase();
    }

    private void setupWebView(){
        mWebView.canGoBack();
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // The view is disabled whenever a resource loads and enabled again when a page
                // finishes, so touches are ignored while loading.
                mWebView.setEnabled(false);
            }

            @Override
            public void onPageFinished(WebView view, String url){
                super.onPageFinished(view, url);
                mWebView.setEnabled(true);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                // Every link loads inside this same WebView instead of being handed to another
                // app; returning true marks the load as handled here.
                view.loadUrl(url);
                return true;
            }

        });

        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage){
                // Returning true marks console messages as handled, so the page's console output
                // is not logged.
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is shown on each update and hidden at 0 or at 100 and above. For
                // example, 40 shows 40%, and 100 hides the bar.
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(newProgress);
                if(newProgress >= 100 || newProgress == 0)
                    mProgressBar.setVisibility(View.GONE);

            }
        });
        mWebView.loadUrl(buildURL());
    }

    private String buildURL(){
        // Parameters are added in a fixed order, each value URL-encoded as UTF-8 except the
        // language. adm_name and nas_app carry the same value. app_version is sent twice: first
        // with the service version, then with this package's version.
        String mParams = "?";
        String AND = "&";
        try {
            mParams += "lan=" + getLanguage();
            mParams += AND + "adm_name=" + URLEncoder.encode(getAdmServiceName(), "UTF-8");
            mParams += AND + "adm_version=" + URLEncoder.encode(getADMServiceVersion(), "UTF-8");
            mParams += AND + "continent=" + URLEncoder.encode(mContinent, "UTF-8");
            mParams += AND + "country=" + URLEncoder.encode(mCountry, "UTF-8");
            mParams += AND + "model=" + URLEncoder.encode(getNasModel(), "UTF-8");
            mParams += AND + "firmware=" + URLEncoder.encode(getNasFirmwareVersion(), "UTF-8");
            mParams += AND + "nas_app=" + URLEncoder.encode(getAdmServiceName(), "UTF-8");
            mParams += AND + "app_version=" + URLEncoder.encode(getADMServiceVersion(), "UTF-8");
            // The value is "https" when WebServer.getIpUrl() contains that text, and "http"
            // otherwise.
            mParams += AND + "connection_type=" + URLEncoder.encode(WebServer.getIpUrl().contains("https") ? "https" : "http", "UTF-8");
            mParams += AND + "app_name=" + URLEncoder.encode(getAppName(), "UTF-8");
            mParams += AND + "app_version=" + URLEncoder.encode(getAppVersion(), "UTF-8");
            mParams += AND + "device=" + URLEncoder.encode(buildDeviceInfo(), "UTF-8");
            mUrl+=mParams;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return mUrl;
    }

    private String getNasModel(){
        // An unset model becomes an empty string, so the query carries an empty value rather than
        // the text "null".
        return LoginTool.config_model == null ? "" : LoginTool.config_model;
    }

    private String getNasFirmwareVersion(){
        // A set version is prefixed with the code's fixed label and a space; an unset one gives an
        // empty string.
        return LoginTool.config_version == null? "" : ("ADM " + LoginTool.config_version);
    }

    private String getADMServiceVersion(){
        // The version source depends on the package name. Unmatched packages, null values and "0"
        // all give an empty string.
        String appName = getPackageName();
        String mVersion = "";
        if(appName.equalsIgnoreCase("as.arc.nasmaster"))
            mVersion = LoginTool.config_version;
        if(appName.equalsIgnoreCase("com.velveza.aidownload"))
            mVersion = LoginTool.mNasAppVersion;
        if(appName.equalsIgnoreCase("com.velveza.aidata.phone"))
            mVersion = LoginTool.config_version;
        if(appName.equalsIgnoreCase("aiphoto.init") || appName.equalsIgnoreCase("com.velveza.aifoto"))
            mVersion = LoginTool.mNasAppVersion;
        if(appName.equalsIgnoreCase("aimusics.main") || appName.equalsIgnoreCase("com.velveza.aimusics"))
            mVersion = LoginTool.mNasAppVersion;
        if(mVersion == null || mVersion.equalsIgnoreCase("0"))
            mVersion = "";
        return mVersion;
    }

    private String getAppName(){
        String appName = getPackageName();
        // Maps known package names to display names; any other package falls back to the same name
        // as the first one.
        appName = appName.equalsIgnoreCase("as.arc.nasmaster") ? "AiMaster" : (
                appName.equalsIgnoreCase("com.velveza.aidownload") ?  "AiDownload" : (
                appName.equalsIgnoreCase("com.velveza.aidata.phone") ?  "AiData" : (
                appName.equalsIgnoreCase("aiphoto.init") || appName.equalsIgnoreCase("com.velveza.aifoto")? "AiFoto" : (
                appName.equalsIgnoreCase("aimusics.main") || appName.equalsIgnoreCase("com.velveza.aimusics")? "AiMusic" : "AiMaster"))));
        return appName;
    }

    private String getAdmServiceName(){
        String appName = getPackageName();
        // Same package mapping as getAppName, but for the service name. Unknown packages get the
        // same result as the first package.
        appName = appName.equalsIgnoreCase("as.arc.nasmaster") ? "ADM" : (
                appName.equalsIgnoreCase("com.velveza.aidownload") ?  "Download Center" : (
                appName.equalsIgnoreCase("com.velveza.aidata.phone") ?  "ADM" : (
                appName.equalsIgnoreCase("aiphoto.init") || appName.equalsIgnoreCase("com.velveza.aifoto") ?  "Photo Gallery" : (
                appName.equalsIgnoreCase("aimusics.main") || appName.equalsIgnoreCase("com.velveza.aimusics") ?  "Soundsgood" : "ADM"))));
        return appName;
    }

    private String getAppVersion(){
        String mAppVersion = null;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Joins versionName and versionCode with an underscore, for example "2.0.1_45". The
            // result stays null if the lookup of this package fails.
            mAppVersion = info.versionName + "_" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return mAppVersion;
    }

    private String buildDeviceInfo(){
        // For example, model M on API level 33 gives "M with SDK 33".
        return android.os.Build.MODEL + " with SDK " + android.os.Build.VERSION.SDK_INT;
    }

    private class TaskGetIpInfo extends AbstractAsyncTask<Void, Void, String>{

        @Override
        protected String doInBackground(Void... params) {
            HttpURLConnection conn = null;
            try {
                // Makes one GET with a 5-second connect timeout. Only the first response line is
                // parsed as JSON, so the service must return the whole object on one line.
                URL url = new URL(SupportActivity.GEO_IP_URL);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                String connResult = reader.readLine();
                JSONObject mJson = new JSONObject(connResult);
                String mTimezone = mJson.optString("timezone");
                // The continent is the timezone up to its last slash: "Europe/Berlin" gives
                // "Europe", and "America/Argentina/Salta" gives "America/Argentina".
                if(mTimezone != null && mTimezone.contains("/"))
                    mContinent = mTimezone.substring(0, mTimezone.lastIndexOf("/"));
                // This local shadows the field, hence the qualified assignment below. optString
                // returns "" for a missing key, so a missing country sets an empty value.
                String mCountry = mJson.optString("country");
                if(mCountry != null)
                    FeedbackActivity.this.mCountry = mCountry;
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
                if (conn != null)
                    conn.disconnect();
            }
            // The result is unused; the task exists only to fill the two location fields.
            return null;
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            // Runs on the main thread after every lookup, successful or not, so the page always
            // loads, possibly with empty location values.
            setupWebView();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Only the home item does anything, but returning true marks every selection as consumed.
        if(item.getItemId() == android.R.id.home)
            onBackPressed();
        return true;
    }
}
