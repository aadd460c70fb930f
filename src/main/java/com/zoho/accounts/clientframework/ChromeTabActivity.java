package com.zoho.accounts.clientframework;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsClient;

/**
 * Hosts the Chrome custom tab for the given URL.
 * If custom tabs cannot be bound, the URL is opened in a web view instead.
 */
public class ChromeTabActivity extends AppCompatActivity {
    private ChromeTabUtil chromeTabUtil = null;
    private boolean isReturning = false;
    private boolean isUserClosing = true;

    /**
     * Marks that this activity is not being closed by the user, so no cancellation is reported.
     */
    void setUserClosing() {
        isUserClosing = false;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_chrome_tab);
        Intent intent = getIntent();
        isUserClosing = intent.getBooleanExtra("isUserClosing", true);

        final String url = intent.getStringExtra(ChromeTabUtil.CONST_URL);
        if (url != null && !url.isEmpty()) {
            int color = intent.getIntExtra(ChromeTabUtil.CONST_COLOR, -1);
            chromeTabUtil = new ChromeTabUtil(ChromeTabActivity.this, url, color, new ChromeTabUtil.ServiceCallback() {
                @Override
                public void connected(CustomTabsClient mCustomTabsClient) {
                    IAMClientSDKImpl.setChromeTabActivity(ChromeTabActivity.this);

                    chromeTabUtil.launchChromeTab();
                    isReturning = true;
                }

                @Override
                public void disconnected() {
                }
            });
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isReturning) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (chromeTabUtil != null) {
            chromeTabUtil.unBind();
        }

        IAMClientSDKImpl.setChromeTabActivity(null);

        if (isUserClosing) {
            IAMTokenCallback iamTokenCallback = IAMClientSDKImpl.getTokenCallback();
            if (iamTokenCallback != null) {
                iamTokenCallback.onTokenFetchFailed(IAMErrorCodes.user_cancelled);
            }
        }
    }

    /**
     * Brings this activity back to the top without reporting a user cancellation, so that it finishes on resume.
     */
    void finishActivity() {
        isUserClosing = false;
        Intent intent = new Intent(ChromeTabActivity.this, ChromeTabActivity.class);
        intent.putExtra("isUserClosing", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
