/*
 * Drives one user through the SDK's whole token life: build a sign-in URL, sign in, read the
 * stored token, let it expire and get a refreshed one, then revoke it. The calling app's manifest
 * settings are placed in the application's meta-data before the SDK's first call, since the SDK
 * reads them from there on each call. Robolectric records activity starts instead of running them,
 * so the test builds each started activity itself and fetches the sign-in page over HTTP in place
 * of a browser. Every asynchronous answer lands in a Result, whose await blocks the test thread
 * until a callback fires.
 */
import android.app.Application;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.browser.customtabs.CustomTabsService;

import com.zoho.accounts.clientframework.ChromeTabActivity;
import com.zoho.accounts.clientframework.IAMClientSDK;
import com.zoho.accounts.clientframework.IAMErrorCodes;
import com.zoho.accounts.clientframework.IAMToken;
import com.zoho.accounts.clientframework.IAMTokenCallback;
import com.zoho.accounts.clientframework.LogoutListener;
import com.zoho.accounts.clientframework.R;
import com.zoho.accounts.clientframework.UrlCallback;
import com.zoho.accounts.clientframework.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.AccountsServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The sign-in SDK's example: a calling app's part, run under Robolectric against the local accounts
 * server stand-in. Run it with: mvn -B test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void signInRefreshRevoke() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The portal id, client id and secret given here are the ones the SDK is set up with
        // below, so both sides agree.
        AccountsServer accounts = new AccountsServer("portal1", "exampleclient", "examplesecret");
        // the SDK takes a token for expired one minute early: this one is good for five seconds
        accounts.expiresIn = 65 * 1000;

        // the calling app's settings, <meta-data> of its manifest
        Bundle settings = new Bundle();
        settings.putString("accounts_portal_id", "portal1");
        settings.putString("accounts_scopes", "profile.read");
        settings.putString("accounts_url", accounts.getUrl());
        // getPortalID, getScopes and getAccountsPortalBaseUrl read these from the application info
        // each time, so they must be set before getIAMAuthUrl.
        app.getApplicationInfo().metaData = settings;
        // Robolectric would bind any service: here, as on a device without such a browser, no custom tabs
        shadowOf(app).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);

        // init only stores the client id, secret and redirect URL; the redirect URL is later sent
        // as redirect_uri when the code is exchanged.
        IAMClientSDK sdk = IAMClientSDK.getInstance(app);
        sdk.init("exampleclient", "examplesecret", "exampleapp://signin", null, app.getPackageName());
        // Takes the first 16 characters of a random UUID's text, so each run uses a different key.
        sdk.setCypherKey(UUID.randomUUID().toString().substring(0, 16));

        // A one-element array lets the anonymous callback, which can only capture effectively
        // final locals, hand the URL back to the test.
        String[] signInUrl = new String[1];
        sdk.getIAMAuthUrl(null, new UrlCallback() {
            @Override
            public void onSuccess(String url) {
                signInUrl[0] = url;
            }

            @Override
            public void onFailed(IAMErrorCodes errorCode) {
                // Throwing here fails the test with the error's name rather than going on with a
                // null URL.
                throw new IllegalStateException(errorCode.getName());
            }
        });
        System.out.println("sign-in URL: " + signInUrl[0]);

        Result signIn = new Result();
        // The Result is kept as the SDK's pending callback; handleRedirection reports the code
        // exchange to it.
        sdk.startChromeTab(app, signInUrl[0], Color.BLUE, signIn);
        // Robolectric only records started activities: start them as the system would
        Robolectric.buildActivity(ChromeTabActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // With custom tabs unbindable, ChromeTabActivity starts WebViewActivity, the next recorded
        // start, whose web view holds the sign-in URL.
        WebViewActivity webViewActivity = Robolectric.buildActivity(WebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        WebView webView = webViewActivity.findViewById(R.id.wvWebView);
        // Robolectric's WebView loads nothing: fetch the page and hand its redirect to the web view's client
        HttpURLConnection page = (HttpURLConnection) new URL(webView.getUrl()).openConnection();
        // The redirect is read rather than followed, so its Location, carrying the code and state,
        // can be passed to the client as a page load would.
        page.setInstanceFollowRedirects(false);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page.getHeaderField("Location"));
        // Blocks for up to 10 s until the code exchange completes or fails.
        System.out.println("signed in: " + signIn.await());
        System.out.println("isPortalUserSignedIn: " + sdk.isPortalUserSignedIn("portal1"));

        Result stored = new Result();
        sdk.getToken("portal1", stored);
        System.out.println("getToken: " + stored.await());

        // The token counts as good for about 5 s, so 5.5 s later getToken has to refresh it rather
        // than return the stored one.
        Thread.sleep(5500);
        Result refreshed = new Result();
        sdk.getToken("portal1", refreshed);
        System.out.println("getToken after expiry (refreshed): " + refreshed.await());

        Result revoke = new Result();
        // On success revoke deletes the token and the user, so the check after it reads false.
        sdk.revoke("portal1", revoke);
        System.out.println("revoke: " + revoke.await());
        System.out.println("isPortalUserSignedIn: " + sdk.isPortalUserSignedIn("portal1"));
        accounts.stop();
    }

    /**
     * One Result serves one call, as token or logout callback; its latch counts down once, so
     * await returns after the first answer.
     */
    private static class Result implements IAMTokenCallback, LogoutListener {
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * Volatile because the SDK may call back on a background thread while the test thread
         * waits.
         */
        private volatile String result;

        String await() throws InterruptedException {
            // After a 10 s timeout the text is "no answer" instead of blocking the test forever.
            return done.await(10, TimeUnit.SECONDS) ? result : "no answer";
        }

        private void finish(String text) {
            result = text;
            done.countDown();
        }

        /**
         * Does not finish: the answer is only the later completion or failure.
         */
        @Override
        public void onTokenFetchInitiated() {
        }

        @Override
        public void onTokenFetchComplete(IAMToken iamToken) {
            // Remaining validity in whole seconds, truncated: an expiry 4,900 ms ahead prints 4 s.
            finish("token " + iamToken.getToken() + ", valid for "
                    + (iamToken.getExpiry() - System.currentTimeMillis()) / 1000 + " s");
        }

        @Override
        public void onTokenFetchFailed(IAMErrorCodes errorCode) {
            finish("failed: " + errorCode.getName());
        }

        @Override
        public void onLogoutSuccess() {
            finish("token revoked, user and tokens deleted");
        }

        @Override
        public void onLogoutFailed(IAMErrorCodes errorCode) {
            finish("failed: " + errorCode.getName());
        }
    }
}
