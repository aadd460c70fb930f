package com.zoho.creator.ui.base.interfaces;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zoho.creator.framework.model.components.ZCComponent;

/**
 * What the forms module gives other modules: a form fragment to embed.
 */
public interface FormModuleUIHelper {
    Fragment getFormFragmentToEmbedZCForm(ZCComponent zcComponent, String zcHtmlTag, Bundle arguments, Fragment parentPageFragment, boolean isFromZML);
}
