/*
 * Opens a URL in a Chrome custom tab, or in WebViewActivity when that is not possible. The
 * constructor binds to a custom tabs service at once. When the service connects, the
 * ServiceCallback is told first, then the client is warmed up and the URL prefetched through a
 * lazily made session. launchChromeTab builds the tab with that session and the toolbar color, and
 * unBind releases the connection.
 */
package com.zoho.accounts.clientframework;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Util class to launch the chrome custom tab.
 */
class ChromeTabUtil {
    private String url;
    private int color;
    private ServiceCallback callback;
    private CustomTabsSession session;
    /**
     * Set only while the service is connected. It is null before connecting, after a disconnect or
     * after unBind, and getSession then returns null.
     */
    private CustomTabsClient tabClient;
    private CustomTabsServiceConnection connection;
    private Activity activity;

    ChromeTabUtil(Activity activity, final String url, int color, ServiceCallback callback) {
        this.activity = activity;
        this.url = url;
        // -1 means no color was given, so the theme's colorPrimary, looked up by name through
        // Util.getColorID, is used.
        if (color != -1) {
            this.color = color;
        } else {
            this.color = ContextCompat.getColor(activity, Util.getColorID("colorPrimary", activity));
        }
        this.callback = callback;
        bind();
    }

    private CustomTabsSession getSession() {
        // The session is created once per connected client and dropped whenever no client is
        // present.
        if (tabClient == null) {
            session = null;
        } else if (session == null) {
            session = tabClient.newSession(new CustomTabsCallback() {
                @Override
                public void onNavigationEvent(int navigationEvent, Bundle extras) {
                }
            });
        }
        return session;
    }

    private void bind() {
        // Binding again while a client is connected is skipped.
        if (tabClient != null) return;

        connection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                tabClient = client;
                // The callback runs before warmup and prefetch. ChromeTabActivity launches the tab
                // from it, so the launch does not wait for mayLaunchUrl.
                callback.connected(client);
                //noinspection ResultOfMethodCallIgnored
                client.warmup(0);
                CustomTabsSession session = getSession();

                if (session != null) {
                    session.mayLaunchUrl(Uri.parse(url), null, null);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                tabClient = null;
                callback.disconnected();
            }
        };
        ArrayList<String> packageNameList = getCustomTabsPackages(activity.getApplicationContext());
        // Chrome is chosen whenever it supports custom tabs or no package does: [x,
        // com.android.chrome] and [] both give Chrome, while [x, y] gives x.
        String packageName = (packageNameList.size() != 0 && !packageNameList.contains("com.android.chrome")) ? packageNameList.get(0) : "com.android.chrome";
        boolean canBind = CustomTabsClient.bindCustomTabsService(activity.getApplicationContext(), packageName, connection);

        // On a failed bind the connection is released and cleared, so later unBind calls return
        // early. A hosting ChromeTabActivity is marked as not user-closed, so its onDestroy
        // reports no cancellation, and is then finished before the URL opens in the web view.
        if (!canBind) {
            unBind();
            connection= null;
            if (activity instanceof ChromeTabActivity) {
                ((ChromeTabActivity) activity).setUserClosing();
                activity.finish();
            }
            launchWebView(activity.getApplicationContext(), url);
        }
    }

    void unBind() {
        if (connection == null) return;
        // unbindService throws if the connection was never registered, so failures are ignored and
        // the fields below are still cleared.
        try {
            activity.getApplicationContext().unbindService(connection);
        } catch (Exception ignore) {

        }
        tabClient = null;
        session = null;
    }

    private CustomTabsIntent buildCustomTabsIntent() {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(getSession());
        builder.setShowTitle(true);
        builder.setToolbarColor(color);
        return builder.build();
    }

    void launchChromeTab() {
        launchChromeTab(false);
    }

    void launchChromeTab(boolean closeExistingActivity) {
        try {
            // The web view is used when closeExistingActivity is true, on API 14 and below, or
            // when no activity can handle the custom tab intent.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH && !closeExistingActivity) {
                CustomTabsIntent customTabsIntent = buildCustomTabsIntent();
                customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                customTabsIntent.launchUrl(activity, Uri.parse(url));
            } else {
                launchWebView(activity.getApplicationContext(), url);
            }
        } catch (ActivityNotFoundException e) {
            launchWebView(activity.getApplicationContext(), url);
        }
    }

    private void launchWebView(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // The application context is not an Activity, so NEW_TASK is needed to start an activity
        // from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ChromeTabUtil.CONST_URL, url);
        context.startActivity(intent);
    }

    private static ArrayList<String> getCustomTabsPackages(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.portal.example"));

        List<ResolveInfo> resolvedActivityList;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // MATCH_ALL on API 23 and up lists every app that handles the link, not only the
            // default one.
            resolvedActivityList = pm.queryIntentActivities(activityIntent, PackageManager.MATCH_ALL);
        } else {
            resolvedActivityList = pm.queryIntentActivities(activityIntent, 0);
        }
        ArrayList<String> packagesSupportingCustomTabs = new ArrayList<>();

        for (ResolveInfo info : resolvedActivityList) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(info.activityInfo.packageName);

            // Only packages that also expose the custom tabs connection service are kept.
            if (pm.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(info.activityInfo.packageName);
            }
        }

        return packagesSupportingCustomTabs;
    }

    static final String CONST_URL = "com.zoho.accounts.url";
    static final String CONST_COLOR = "com.zoho.accounts.color";

    interface ServiceCallback {
        void connected(CustomTabsClient client);

        void disconnected();
    }
}
