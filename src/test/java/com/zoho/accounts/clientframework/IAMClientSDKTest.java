/*
 * Robolectric tests that drive IAMClientSDK the way a calling app does: building the sign-in URL,
 * falling back from a custom tab to WebViewActivity, handing on the server's redirect, and then
 * storing, refreshing and revoking tokens. setUp points the SDK at a fresh local AccountsServer
 * through the application's meta-data. It also installs an OkHttp client whose interceptor counts
 * every SDK request, and tests compare that count to tell network calls from database reads. The
 * helpers chain: authUrl feeds openWebView, follow hands redirectOf's Location header to the web
 * view client, and a single-use Result collects whichever callback fires.
 */
package com.zoho.accounts.clientframework;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.WebView;

import androidx.browser.customtabs.CustomTabsService;

import com.zoho.accounts.clientframework.database.PortalUser;
import com.zoho.accounts.clientframework.database.TokenTable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;
import standin.AccountsServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK as a calling app uses it, against the accounts server stand-in. The SDK and its database
 * outlive a test, so each test signs in to a portal of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class IAMClientSDKTest {
    /**
     * Given to init and expected back as redirect_uri. The web view test finishes the activity
     * only on the server's redirect, not on another server URL.
     */
    private static final String REDIRECT = "portalapp://signin";
    /**
     * UUID text is ASCII, so 16 characters give KEY.getBytes() 16 bytes, which is a valid AES-128
     * key for the cipher that decrypts app_verify. Static, so every test in the run shares one
     * key.
     */
    private static final String KEY = UUID.randomUUID().toString().substring(0, 16);
    /**
     * Static so the count survives JUnit creating a new instance per test: the first setUp gets
     * portal1, the next portal2.
     */
    private static int portals;

    /**
     * Counts only requests made through the client set in setUp. redirectOf's HttpURLConnection
     * calls are not counted, so after a sign-in the count is 1, for the code exchange.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private Application app;
    private AccountsServer server;
    private String portalId;
    private IAMClientSDK sdk;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        portalId = "portal" + ++portals;
        server = new AccountsServer(portalId, "client1", "secret1");
        // The SDK takes portal id, scopes and accounts URL from this meta-data. The refresh-token
        // test re-points it mid-test at a second server, and the SDK then talks to that one.
        pointSettingsAt(server);
        // Robolectric binds any service; here, as on a device without such a browser, custom tabs can't be bound
        shadowOf(app).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        sdk = IAMClientSDK.getInstance(app);
        sdk.init("client1", "secret1", REDIRECT, null, app.getPackageName());
        sdk.setCypherKey(KEY);
        // The interceptor only increments before proceeding. The request and response pass through
        // unchanged.
        sdk.setNetworkClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            requests.incrementAndGet();
            return chain.proceed(chain.request());
        }).build());
    }

    @After
    public void tearDown() {
        // Only the server is stopped. The SDK's rows stay, keyed by this test's portal id.
        server.stop();
    }

    /**
     * Replaces the whole meta-data bundle, so any other meta-data the app had is gone for the rest
     * of the test.
     */
    private void pointSettingsAt(AccountsServer accounts) {
        Bundle settings = new Bundle();
        settings.putString("accounts_portal_id", portalId);
        // Comma-separated. The sign-in URL carries it unchanged as scope, and the stored token row
        // keeps it as scopes.
        settings.putString("accounts_scopes", "profile.read,files.all");
        settings.putString("accounts_url", accounts.getUrl());
        app.getApplicationInfo().metaData = settings;
    }

    @Test
    public void init_signInUrlNamesClientRedirectAndSettings() {
        Uri url = Uri.parse(authUrl(null));
        // The path is built from the accounts URL and the portal id, for example server URL +
        // /clientoauth/v2/portal1/default/mobile/auth? in the first test run.
        assertTrue(url.toString().startsWith(server.getUrl() + "/clientoauth/v2/" + portalId + "/default/mobile/auth?"));
        assertEquals("profile.read,files.all", url.getQueryParameter("scope"));
        assertEquals("client1", url.getQueryParameter("client_id"));
        assertEquals(REDIRECT, url.getQueryParameter("redirect_uri"));
    }

    @Test
    public void getIAMAuthUrl_newStateStoredKeyAndCallerParams() throws Exception {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("access_type", "online");
        Uri first = Uri.parse(authUrl(null));
        Uri second = Uri.parse(authUrl(extra));
        assertNotEquals(first.getQueryParameter("state"), second.getQueryParameter("state"));
        assertEquals(first.getQueryParameter("ss_id"), second.getQueryParameter("ss_id"));
        // ss_id must be URL-safe Base64 holding an X.509 RSA public key. generatePublic throws
        // otherwise, which fails the test.
        KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(first.getQueryParameter("ss_id"), Base64.URL_SAFE)));
        // With no extra params access_type is offline. A caller's map replaces it, here with
        // online.
        assertEquals("offline", first.getQueryParameter("access_type"));
        assertEquals("online", second.getQueryParameter("access_type"));
    }

    @Test
    public void startChromeTab_withoutCustomTabsOpensWebView() {
        Result result = new Result();
        String url = authUrl(null);
        sdk.startChromeTab(app, url, Color.BLUE, result);
        Intent tab = shadowOf(app).getNextStartedActivity();
        assertEquals(ChromeTabActivity.class.getName(), tab.getComponent().getClassName());
        assertEquals(Color.BLUE, tab.getIntExtra(ChromeTabUtil.CONST_COLOR, 0));
        ActivityController<ChromeTabActivity> chromeTab = Robolectric.buildActivity(ChromeTabActivity.class, tab).setup();
        // Custom tabs were made unbindable in setUp, so the tab activity finishes at once and
        // starts WebViewActivity with the same URL and colour.
        assertTrue(chromeTab.get().isFinishing());
        chromeTab.destroy();
        Intent webView = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), webView.getComponent().getClassName());
        assertEquals(url, webView.getStringExtra(ChromeTabUtil.CONST_URL));
        // The latch is still at 1: no callback has fired while sign-in waits in the web view.
        assertEquals(1, result.done.getCount());
    }

    @Test
    public void webView_loadsPageAndHandsOnOnlyTheRedirect() throws Exception {
        Result result = new Result();
        WebViewActivity activity = openWebView(result, null);
        String page = webView(activity).getUrl();
        assertTrue(page.startsWith(server.getUrl()));
        // A server URL other than the redirect stays in the web view.
        follow(activity, server.getUrl() + "/elsewhere");
        assertFalse(activity.isFinishing());
        // The redirect comes from the server's Location header. Only that URL, carrying code and
        // state, ends sign-in and delivers a token.
        follow(activity, redirectOf(page));
        assertTrue(activity.isFinishing());
        assertNotNull(result.await().token);
    }

    @Test
    public void webViewClosedBeforeRedirect_userCancelled() {
        Result result = new Result();
        sdk.startChromeTab(app, authUrl(null), Color.BLUE, result);
        Robolectric.buildActivity(ChromeTabActivity.class, shadowOf(app).getNextStartedActivity()).setup().destroy();
        // Both activities are destroyed before any redirect is followed, and the callback then
        // receives user_cancelled.
        Robolectric.buildActivity(WebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().destroy();
        assertEquals(IAMErrorCodes.user_cancelled, result.error);
    }

    @Test
    public void signIn_storesUserAndTokenThatGetTokenGivesWithoutRequest() throws Exception {
        // Taken before sign-in so the expiry can be checked as a lower bound: it must be at least
        // before + server.expiresIn, in milliseconds.
        long before = System.currentTimeMillis();
        IAMToken token = signIn(null);
        assertEquals(IAMErrorCodes.OK, token.getStatus());
        TokenTable stored = storedToken();
        assertEquals(token.getToken(), stored.token);
        assertNotNull(stored.refreshToken);
        assertEquals("profile.read,files.all", stored.scopes);
        assertTrue(token.getExpiry() >= before + server.expiresIn);
        assertEquals(1, requests.get());

        Result again = new Result();
        sdk.getToken(portalId, again);
        assertEquals(token.getToken(), again.await().token.getToken());
        // Still 1: a stored, unexpired token comes back from the database without a request.
        assertEquals(1, requests.get());
    }

    @Test
    public void redirectWithBadCodeOrState_failsAndStoresNothing() throws Exception {
        Result badCode = new Result();
        WebViewActivity activity = openWebView(badCode, null);
        String redirect = redirectOf(webView(activity).getUrl());
        // The regex swaps the code inside the Location URL and keeps every other parameter. The
        // state pattern also matches hyphens.
        follow(activity, redirect.replaceAll("code=\\w+", "code=unknown"));
        assertEquals(IAMErrorCodes.invalid_code, badCode.await().error);

        Result badState = new Result();
        activity = openWebView(badState, null);
        follow(activity, redirectOf(webView(activity).getUrl()).replaceAll("state=[\\w-]+", "state=other"));
        // A wrong state fails before any exchange, so the count stays at the 1 request the bad
        // code used. Neither case stores a user.
        assertEquals(IAMErrorCodes.general_error, badState.await().error);
        assertEquals(1, requests.get());
        assertFalse(sdk.isPortalUserSignedIn(portalId));
    }

    @Test
    public void isPortalUserSignedIn_onceSignedIn() throws Exception {
        assertFalse(sdk.isPortalUserSignedIn(portalId));
        signIn(null);
        assertTrue(sdk.isPortalUserSignedIn(portalId));
    }

    @Test
    public void getToken_refreshesExpiredTokenAndStoresIt() throws Exception {
        // An expiry of 0 makes the signed-in token stale at once, so the next getToken must
        // refresh. 3600 * 1000 ms then keeps the refreshed token valid for an hour.
        server.expiresIn = 0;
        IAMToken first = signIn(null);
        server.expiresIn = 3600 * 1000;
        IAMToken refreshed = new Result().getToken();
        assertNotEquals(first.getToken(), refreshed.getToken());
        assertEquals(refreshed.getToken(), storedToken().token);
        // 2 = code exchange + refresh. The next getToken returns the stored refreshed token and
        // adds none.
        assertEquals(2, requests.get());
        assertEquals(refreshed.getToken(), new Result().getToken().getToken());
        assertEquals(2, requests.get());
    }

    @Test
    public void getToken_failsWithoutUserOrRefreshTokenOrWhenRefused() throws Exception {
        Result noUser = new Result();
        sdk.getToken(portalId, noUser);
        assertEquals(IAMErrorCodes.no_user, noUser.await().error);

        server.expiresIn = 0;
        HashMap<String, String> online = new HashMap<>();
        online.put("access_type", "online");
        // Online access stores no refresh token, so once the zero-lifetime token expires getToken
        // reports no_user.
        signIn(online);
        assertEquals(IAMErrorCodes.no_user, new Result().getTokenError());

        // A second, offline sign-in leaves a refresh token that the next server never issued.
        signIn(null);
        // a server that does not know the refresh token
        AccountsServer other = new AccountsServer(portalId, "client1", "secret1");
        // Same portal and client credentials, but none of the first server's tokens, so the
        // refresh is refused.
        pointSettingsAt(other);
        assertEquals(IAMErrorCodes.invalid_refresh_token, new Result().getTokenError());
        other.stop();

        // a user whose token row is gone
        DBHelper.getInstance(app).deleteToken(storedToken());
        assertEquals(IAMErrorCodes.no_user, new Result().getTokenError());
    }

    @Test
    public void revoke_revokesAtServerDeletesUserAndTellsListener() throws Exception {
        // The token expires at once, so the later getToken must use the refresh token, which shows
        // whether the server revoked it.
        server.expiresIn = 0;
        signIn(null);
        DBHelper db = DBHelper.getInstance(app);
        PortalUser user = db.getPortalUser(portalId);
        TokenTable token = storedToken();
        Result result = new Result();
        sdk.revoke(portalId, result);
        // onLogoutSuccess sets loggedOut and counts down the latch. The user and the token row are
        // then gone locally.
        assertTrue(result.await().loggedOut);
        assertFalse(sdk.isPortalUserSignedIn(portalId));
        assertNull(db.getToken(user));
        // the server refuses the revoked refresh token
        db.addPortalUser(user);
        db.addToken(token);
        assertEquals(IAMErrorCodes.invalid_refresh_token, new Result().getTokenError());

        // signed in without a refresh token: the access token is revoked
        server.expiresIn = 3600 * 1000;
        HashMap<String, String> online = new HashMap<>();
        online.put("access_type", "online");
        signIn(online);
        int before = requests.get();
        Result onlineResult = new Result();
        sdk.revoke(portalId, onlineResult);
        assertTrue(onlineResult.await().loggedOut);
        // Exactly one request, the revoke of the access token, since no refresh token was stored.
        assertEquals(before + 1, requests.get());
        assertFalse(sdk.isPortalUserSignedIn(portalId));
    }

    @Test
    public void setCypherKeyAndNetworkClient_encryptDeviceInfoAndCarryRequests() throws Exception {
        // app_verify is decrypted with AES/ECB/PKCS5Padding under KEY after URL-safe Base64
        // decoding. It must yield JSON naming this app's package.
        String appVerify = Uri.parse(authUrl(null)).getQueryParameter("app_verify");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(), "AES"));
        JSONObject device = new JSONObject(new String(cipher.doFinal(Base64.decode(appVerify, Base64.URL_SAFE))));
        assertEquals(app.getPackageName(), device.getString("packageName"));
        signIn(null);
        // 1 request: the sign-in exchange went through the client given to setNetworkClient.
        assertEquals(1, requests.get());
    }

    /**
     * url[0] is read straight after the call, so it holds the URL only if the callback ran before
     * getIAMAuthUrl returned. The one-element array lets the anonymous class write to it.
     */
    private String authUrl(HashMap<String, String> extraParams) {
        String[] url = new String[1];
        sdk.getIAMAuthUrl(extraParams, new UrlCallback() {
            @Override
            public void onSuccess(String signInUrl) {
                url[0] = signInUrl;
            }

            @Override
            public void onFailed(IAMErrorCodes errorCode) {
                // Any failure ends the test at once with the error's name.
                fail(errorCode.getName());
            }
        });
        return url[0];
    }

    /** The calling app's part up to the sign-in page shown in the web view. */
    private WebViewActivity openWebView(Result result, HashMap<String, String> extraParams) {
        sdk.startChromeTab(app, authUrl(extraParams), Color.BLUE, result);
        // Each buildActivity takes the next started intent: first the tab activity, whose setup
        // starts WebViewActivity, then that activity.
        Robolectric.buildActivity(ChromeTabActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        return Robolectric.buildActivity(WebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private IAMToken signIn(HashMap<String, String> extraParams) throws Exception {
        Result result = new Result();
        WebViewActivity activity = openWebView(result, extraParams);
        // The server's redirect is fetched over HTTP and handed to the web view client, which
        // finishes sign-in and calls back through result.
        follow(activity, redirectOf(webView(activity).getUrl()));
        return result.await().token;
    }

    private static WebView webView(WebViewActivity activity) {
        return activity.findViewById(R.id.wvWebView);
    }

    /** What the sign-in page does: the server's redirect, handed to the web view's client. */
    private static void follow(WebViewActivity activity, String url) {
        // Calls the client registered on the web view directly, since Robolectric's WebView loads
        // no pages itself.
        shadowOf(webView(activity)).getWebViewClient().shouldOverrideUrlLoading(webView(activity), url);
    }

    private static String redirectOf(String page) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are not followed, so the response's Location header is read instead of the
        // page it points to.
        connection.setInstanceFollowRedirects(false);
        return connection.getHeaderField("Location");
    }

    private TokenTable storedToken() {
        DBHelper db = DBHelper.getInstance(app);
        return db.getToken(db.getPortalUser(portalId));
    }

    /**
     * One object serves as both token callback and logout listener. Whichever callback fires first
     * counts down the latch, and await fails the test if none fires within 10 seconds.
     */
    private class Result implements IAMTokenCallback, LogoutListener {
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Written by the callbacks and read after await returns.
         */
        volatile IAMToken token;
        volatile IAMErrorCodes error;
        volatile boolean loggedOut;

        Result await() throws InterruptedException {
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return this;
        }

        /**
         * Each Result is single-use: a second getToken on it would return at once, because the
         * latch is already at zero.
         */
        IAMToken getToken() throws InterruptedException {
            sdk.getToken(portalId, this);
            return await().token;
        }

        IAMErrorCodes getTokenError() throws InterruptedException {
            sdk.getToken(portalId, this);
            return await().error;
        }

        @Override
        public void onTokenFetchInitiated() {
        }

        @Override
        public void onTokenFetchComplete(IAMToken iamToken) {
            token = iamToken;
            done.countDown();
        }

        @Override
        public void onTokenFetchFailed(IAMErrorCodes errorCode) {
            error = errorCode;
            done.countDown();
        }

        @Override
        public void onLogoutSuccess() {
            loggedOut = true;
            done.countDown();
        }

        @Override
        public void onLogoutFailed(IAMErrorCodes errorCode) {
            error = errorCode;
            done.countDown();
        }
    }
}
