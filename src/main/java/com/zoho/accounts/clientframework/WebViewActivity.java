package com.zoho.accounts.clientframework;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the sign-in page in a WebView and hands the redirect back to the SDK.
 */
public class WebViewActivity extends AppCompatActivity {

    /**
     * Stays true unless the redirect was intercepted. If the activity is destroyed any other way,
     * the token callback gets user_cancelled.
     */
    private boolean isUserClosing = true;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IAMTokenCallback tokenCallback = IAMClientSDKImpl.getTokenCallback();
        if (isUserClosing && tokenCallback != null)
        tokenCallback.onTokenFetchFailed(IAMErrorCodes.user_cancelled);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        String url = getIntent().getStringExtra(ChromeTabUtil.CONST_URL);

        if(getSupportActionBar()!=null) getSupportActionBar().hide();

        final WebView webView = findViewById(R.id.wvWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(url);


        final ProgressBar progressBar = findViewById(R.id.pbProgress);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This is a prefix match, so any URL that starts with the redirect URL, query
                // included, triggers the handoff. The flag is cleared first so the later onDestroy
                // does not also report a cancel. The URL is stored in this activity's intent
                // before the activity is passed on; the web view does not load it.
                if(url.startsWith(URLUtil.getRedirectURL(getApplicationContext()))){
                    getIntent().setData(Uri.parse(url));
                    isUserClosing = false;
                    IAMClientSDKImpl.getInstance(getApplicationContext()).handleRedirection(WebViewActivity.this);
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
