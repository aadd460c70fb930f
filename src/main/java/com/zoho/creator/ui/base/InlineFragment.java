package com.zoho.creator.ui.base;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.zoho.creator.framework.model.components.ZCComponent;

/**
 * A fragment that shows one component, on its own or embedded (inline) in a page.
 */
public abstract class InlineFragment extends ZCFragment {
    protected boolean isInlineView;
    protected ZCComponent dummyZCComponent;
    protected String zcHtmlTag;
    protected int fragmentHeightTofill;
    protected boolean isFromZML;
    protected boolean showLoader = true;
    private Fragment parentPageFragment;
    private Object printHelper;

    public void setShowLoader(boolean showLoader) {
        this.showLoader = showLoader;
    }

    public Fragment getParentPageFragment() {
        return parentPageFragment;
    }

    public Object getPrintHelper() {
        return printHelper;
    }

    public void showInlineLoading(View fragmentView) {
    }

    public void setShowCrouton(boolean showCrouton) {
    }

    public boolean getShowCrouton() {
        return false;
    }
}
