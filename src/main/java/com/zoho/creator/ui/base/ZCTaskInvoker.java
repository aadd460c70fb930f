package com.zoho.creator.ui.base;

import android.view.View;

import com.zoho.creator.framework.exception.ZCException;

/**
 * A fragment's work for a ZCAsyncTask: doInBackground runs off the main thread, onPostExecute on it. The
 * task shows the views with getProgressBarId and getReloadPageId in getFragmentView.
 */
public interface ZCTaskInvoker {
    void doInBackground() throws ZCException, CloneNotSupportedException;

    void onPostExecute();

    int getProgressBarId();

    int getReloadPageId();

    View getFragmentView();

    void reloadComponent();
}
