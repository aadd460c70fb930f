package com.zoho.creator.ui.base.interfaces;

import androidx.appcompat.app.AppCompatActivity;

import com.zoho.creator.ui.base.ZCFragment;

/**
 * The search UI in a screen's toolbar; the screen showing it now hands itself on.
 */
public interface SearchUIClientHelper {
    void changeCurrentHoldingObject(AppCompatActivity activity, ZCFragment fragment, SearchUICallback searchUICallback);
}
