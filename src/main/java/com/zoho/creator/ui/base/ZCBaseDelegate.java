package com.zoho.creator.ui.base;

import java.util.HashMap;

/**
 * Hands out the module helpers (forms, reports) that the app registers when it starts.
 */
public class ZCBaseDelegate {
    private static final HashMap<Class<?>, Object> helpers = new HashMap<>();

    public static <T> void registerHelper(Class<T> helperClass, T helper) {
        helpers.put(helperClass, helper);
    }

    public static <T> T getHelper(Class<T> helperClass) {
        return helperClass.cast(helpers.get(helperClass));
    }
}
