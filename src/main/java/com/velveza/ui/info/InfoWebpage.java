/*
 * Shows one of two fixed web pages in a WebView, chosen by the isPrivacy extra; a missing extra
 * picks the privacy page. A progress bar follows the load and hides when it reaches 100. Back
 * steps through the WebView's history before it closes the screen. The action bar's up button
 * closes the screen at once.
 */
package com.velveza.ui.info;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.velveza.library_velveza_ui.R;

/**
 * Shows the privacy policy (extra isPrivacy true) or the terms of use in a WebView.
 */
public class InfoWebpage extends AppCompatActivity {
    public static String PRIVACY_URL = "https://www.vendor.example/about/privacy_policy";
    public static String TERMS_URL = "https://www.vendor.example/about/terms_of_use";

    private WebView mWebView;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        // Defaults to true, so an intent without the extra opens the privacy page.
        boolean isPrivacy = getIntent().getBooleanExtra("isPrivacy", true);

        ActionBar mToolbar = getSupportActionBar();
        mToolbar.setDisplayHomeAsUpEnabled(true);
        mToolbar.setHomeButtonEnabled(true);
        mToolbar.setTitle(isPrivacy ? R.string.login_privacy_title : R.string.login_terms_title);

        mWebView = (WebView) findViewById(R.id.webview);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        // With a WebViewClient set, links followed in the page load inside this WebView rather
        // than in another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // Hidden at 100 and shown again below it, so a later page load brings the bar
                // back.
                mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        mWebView.loadUrl(isPrivacy ? PRIVACY_URL : TERMS_URL);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the screen at once, skipping the WebView history that Back walks
        // through.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back steps to the previous page while there is one, and closes the screen only from the
        // first page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
