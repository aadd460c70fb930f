package com.zoho.creator.ui.base;

import android.app.Activity;
import android.content.Intent;

import com.zoho.creator.framework.model.ZCSection;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCComponentType;
import com.zoho.creator.framework.utils.ZOHOCreator;

import java.util.List;

/**
 * Helpers shared by the app's screens.
 */
public class ZCBaseUtil {

    /**
     * A screen restored after the system killed the app finds no open application: the app starts again
     * from its launcher screen, and the activity finishes. Returns whether it did.
     */
    public static boolean startAppFromSplashIfAppKilled(Activity activity) {
        if (ZOHOCreator.INSTANCE.getCurrentApplication() != null) {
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
}
