/*
 * Hands other modules a ReportFragment to embed in a page. The caller's Bundle becomes its
 * arguments, and the inline properties are set as ZCPageUtil sets them on a page fragment.
 */
package com.zoho.creator.ui.report;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.ui.base.interfaces.ReportModuleUIHelper;

/**
 * What the reports module gives other modules; the app registers it when it starts.
 */
public class ReportModuleUIHelperImpl implements ReportModuleUIHelper {

    @Override
    public Fragment getFragmentForEmbedView(ZCComponent zcComponent, String zcHtmlTag, int fragmentHeightTofill, Fragment parentPageFragment, boolean isFromZML, Object printHelper, Bundle arguments) {
        ReportFragment fragment = new ReportFragment();
        // Done before the fragment is added anywhere, because setArguments fails once the
        // fragment's state is saved.
        fragment.setArguments(arguments);
        // The order differs from this method's own parameters: parentPageFragment goes last here.
        fragment.setInlineProperties(zcComponent, zcHtmlTag, fragmentHeightTofill, isFromZML, printHelper, parentPageFragment);
        return fragment;
    }
}
