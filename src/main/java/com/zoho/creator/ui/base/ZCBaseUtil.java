package com.zoho.creator.ui.base;

/**
 * Helpers shared by the app's screens.
 */
public class ZCBaseUtil {
}
