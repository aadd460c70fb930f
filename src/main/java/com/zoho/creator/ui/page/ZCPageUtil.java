package com.zoho.creator.ui.page;

import androidx.fragment.app.Fragment;

import com.zoho.creator.framework.model.components.ZCComponent;

/**
 * Helpers of the page module.
 */
public class ZCPageUtil {

    /** The fragment showing the page, embedded in parentPageFragment when there is one. */
    public static Fragment getFragmentForEmbedPage(ZCComponent zcComponent, String zcHtmlTag, int fragmentHeightTofill, boolean isFromZML, Object printHelper, Fragment parentPageFragment) {
        PageBaseFragment fragment = new PageBaseFragment();
        fragment.setInlineProperties(zcComponent, zcHtmlTag, fragmentHeightTofill, isFromZML, printHelper, parentPageFragment);
        return fragment;
    }
}
