package com.zoho.creator.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * An inline fragment whose view (getLayoutId, which includes layout_loading_and_reload) loads its content
 * through a ZCAsyncTask as soon as it is made; the task is cancelled when the fragment goes.
 */
public abstract class AsyncInlineFragment extends InlineFragment implements ZCTaskInvoker {
    protected View fragmentView;
    private ZCAsyncTask zcAsyncTask;

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(getLayoutId(), container, false);
        zcAsyncTask = new ZCAsyncTask(this);
        zcAsyncTask.execute();
        return fragmentView;
    }

    @Override
    public int getProgressBarId() {
        return R.id.relativelayout_progressbar;
    }

    @Override
    public int getReloadPageId() {
        return R.id.networkerrorlayout;
    }

    @Override
    public View getFragmentView() {
        return fragmentView;
    }

    @Override
    public void reloadComponent() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (zcAsyncTask != null) {
            zcAsyncTask.cancelAsyncTask();
        }
    }
}
