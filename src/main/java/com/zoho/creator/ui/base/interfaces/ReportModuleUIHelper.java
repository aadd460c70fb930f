package com.zoho.creator.ui.base.interfaces;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zoho.creator.framework.model.components.ZCComponent;

/**
 * What the reports module gives other modules: a report fragment to embed.
 */
public interface ReportModuleUIHelper {
    Fragment getFragmentForEmbedView(ZCComponent zcComponent, String zcHtmlTag, int fragmentHeightTofill, Fragment parentPageFragment, boolean isFromZML, Object printHelper, Bundle arguments);
}
