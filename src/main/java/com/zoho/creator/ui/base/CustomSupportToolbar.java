package com.zoho.creator.ui.base;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

import com.zoho.creator.ui.base.interfaces.SearchUIClientHelper;

/**
 * The app's toolbar. It keeps the search UI configured in it, so that the screens sharing the toolbar reuse it.
 */
public class CustomSupportToolbar extends Toolbar {
    private SearchUIClientHelper searchUIClientHelper;

    public CustomSupportToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchUIClientHelper getSearchUIClientHelper() {
        return searchUIClientHelper;
    }

    public void setSearchUIClientHelper(SearchUIClientHelper searchUIClientHelper) {
        this.searchUIClientHelper = searchUIClientHelper;
    }
}
