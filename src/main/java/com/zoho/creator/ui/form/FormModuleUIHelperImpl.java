package com.zoho.creator.ui.form;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.ui.base.interfaces.FormModuleUIHelper;

/**
 * The forms module's helper that the app registers: the form fragment of a component.
 */
public class FormModuleUIHelperImpl implements FormModuleUIHelper {
    @Override
    public Fragment getFormFragmentToEmbedZCForm(ZCComponent zcComponent, String zcHtmlTag, Bundle arguments, Fragment parentPageFragment, boolean isFromZML) {
        return FormFragment.newInstance(zcComponent, zcHtmlTag, arguments, parentPageFragment, isFromZML);
    }
}
