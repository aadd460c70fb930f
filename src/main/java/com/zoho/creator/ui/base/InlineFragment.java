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

    /**
     * Hands in the component to show and where: a fragment embedded in a page (parentPageFragment) is
     * inline; without one it stands alone.
     */
    public void setInlineProperties(ZCComponent dummyZCComponent, String zcHtmlTag, int fragmentHeightTofill, boolean isFromZML, Object printHelper, Fragment parentPageFragment) {
        this.dummyZCComponent = dummyZCComponent;
        this.zcHtmlTag = zcHtmlTag;
        this.fragmentHeightTofill = fragmentHeightTofill;
        this.isFromZML = isFromZML;
        this.printHelper = printHelper;
        this.parentPageFragment = parentPageFragment;
        isInlineView = parentPageFragment != null;
    }

    public void setShowLoader(boolean showLoader) {
        this.showLoader = showLoader;
    }

    public Fragment getParentPageFragment() {
        return parentPageFragment;
    }

    public Object getPrintHelper() {
        return printHelper;
    }

    /**
     * Inline, the view loads in the height it is to fill in its page: fragmentHeightTofill when the page
     * gives one, else 60% of the display's height.
     */
    public void showInlineLoading(View fragmentView) {
        fragmentView.getLayoutParams().height = fragmentHeightTofill > 0 ? fragmentHeightTofill
            : (int) (fragmentView.getResources().getDisplayMetrics().heightPixels * 0.6);
    }

    public void setShowCrouton(boolean showCrouton) {
    }

    public boolean getShowCrouton() {
        return false;
    }
}
