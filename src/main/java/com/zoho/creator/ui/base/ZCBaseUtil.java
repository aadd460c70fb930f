package com.zoho.creator.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Browser;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;

import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.ZCSection;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCComponentType;
import com.zoho.creator.framework.utils.ZOHOCreator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers shared by the app's screens.
 */
public class ZCBaseUtil {

    /**
     * A screen restored after the system killed the app finds the app not started: the app starts again
     * from its launcher screen, and the activity finishes. Returns whether it did.
     */
    public static boolean startAppFromSplashIfAppKilled(Activity activity) {
        if (isAppStarted) {
            return false;
        }
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
        return true;
    }

    /** The component of the sections with the given owner, app and link name (compared ignoring case when asked); null if none. */
    public static ZCComponent getComponentFromSections(List<ZCSection> sections, String appOwner, String appLinkName, String componentLinkName, boolean ignoreCase) {
        for (ZCSection section : sections) {
            for (ZCComponent component : section.getComponents()) {
                if (component.getAppOwner().equals(appOwner) && component.getAppLinkName().equals(appLinkName)
                        && (ignoreCase ? component.getComponentLinkName().equalsIgnoreCase(componentLinkName) : component.getComponentLinkName().equals(componentLinkName))) {
                    return component;
                }
            }
        }
        return null;
    }

    /** Gives the component the type and name the server holds for it (fetched); a null fetched leaves it as it is. */
    public static void setComponentProperties(ZCComponent fetched, ZCComponent component) {
        if (fetched != null) {
            component.setType(fetched.getType());
            component.setComponentName(fetched.getComponentName());
        }
    }

    public static boolean isReportComponent(ZCComponent component) {
        return component != null && component.getType() == ZCComponentType.REPORT;
    }

    private static boolean isAppStarted;
    private static AlertDialog asyncTaskProgressBar;

    public static int dp2px(int dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static Button getAlertDialogButton(AlertDialog alertDialog, int whichButton) {
        return alertDialog.getButton(whichButton);
    }

    /** The loader dialog shown while work with loader type 999 runs, or null. */
    public static AlertDialog getAsyncTaskProgressBar() {
        return asyncTaskProgressBar;
    }

    public static void showAsyncTaskProgressBar(Activity activity, String loaderText) {
        dismissAsyncTaskProgressBar();
        View loaderView = activity.getLayoutInflater().inflate(R.layout.layout_action_loader, null);
        ((TextView) loaderView.findViewById(R.id.textViewLoadingProgressBar)).setText(loaderText);
        asyncTaskProgressBar = new AlertDialog.Builder(activity).setView(loaderView).setCancelable(false).show();
    }

    public static void dismissAsyncTaskProgressBar() {
        if (asyncTaskProgressBar != null) {
            asyncTaskProgressBar.dismiss();
            asyncTaskProgressBar = null;
        }
    }

    /** The stored server's address with its scheme, or "" when none is stored. */
    public static String getCreatorServerDomainWithPrefix() {
        try {
            return ZOHOCreator.INSTANCE.getServerURL();
        } catch (Exception e) {
            return "";
        }
    }

    /** Theme colour n (1, 2, ...) of the app's theme colours. */
    public static int getThemeColor(int themeColor, Context context) {
        TypedArray colors = context.getResources().obtainTypedArray(R.array.theme_colors);
        int color = colors.getColor(Math.floorMod(themeColor - 1, colors.length()), 0);
        colors.recycle();
        return color;
    }

    /** The theme colour of the application opened. */
    public static int getThemeColor(Context context) {
        ZCApplication application = ZOHOCreator.INSTANCE.getCurrentApplication();
        return getThemeColor(application == null ? 1 : application.getThemeColorFromResponse(), context);
    }

    public static boolean isAppConfigurationDifferentFromSystem(Activity activity) {
        return activity.getResources().getConfiguration().orientation != Resources.getSystem().getConfiguration().orientation;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /** Opens the URL in a custom tab, sending the headers; with a requestCode of 0 or more the fragment gets its result. */
    public static void loadURLInChromeTab(Activity activity, Fragment fragment, String url, HashMap<String, String> headers, boolean showTitle, int requestCode) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().setShowTitle(showTitle).build();
        if (headers != null) {
            Bundle headersBundle = new Bundle();
            for (Map.Entry<String, String> header : headers.entrySet()) {
                headersBundle.putString(header.getKey(), header.getValue());
            }
            customTabsIntent.intent.putExtra(Browser.EXTRA_HEADERS, headersBundle);
        }
        if (requestCode >= 0) {
            fragment.startActivityForResult(customTabsIntent.intent.setData(Uri.parse(url)), requestCode);
        } else {
            customTabsIntent.launchUrl(activity, Uri.parse(url));
        }
    }

    /**
     * Called after the language changed, to rebuild the search operators' labels; this app keeps no such map.
     */
    public static void recreateSearchOperatorMap(Activity activity) {
    }

    /** Whether the app went through its start (SplashScreen) in this process. */
    public static void setAppStarted(boolean appStarted) {
        isAppStarted = appStarted;
    }

    public static void setEditTextCursorDrawable(EditText editText, int drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            editText.setTextCursorDrawable(drawable);
        }
    }

    /** A message with one button (neutral) that closes it. */
    public static AlertDialog showAlertDialog(Activity activity, String message, String title) {
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setNeutralButton(R.string.ui_label_ok, null).show();
    }

    /** A message with a positive button and a cancelling negative one; both close it unless given listeners. */
    public static AlertDialog showAlertDialogWithPositiveAndNegativeButtons(Activity activity, String title, String message, String positiveButtonText) {
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(positiveButtonText, null)
                .setNegativeButton(R.string.ui_label_cancel, null).show();
    }
}
