package com.zoho.creator.ui.base.interfaces;

/**
 * The screen that searches for what is typed in the toolbar's search UI.
 */
public interface SearchUICallback {
    void performSearchOperation(String searchString);
}
