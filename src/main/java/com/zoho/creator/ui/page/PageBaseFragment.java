package com.zoho.creator.ui.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.InlineFragment;
import com.zoho.creator.ui.base.ZCAsyncTask;
import com.zoho.creator.ui.base.ZCTaskInvoker;

import java.util.List;

/**
 * A page (dummyZCComponent): the components the server lists for it, one under the other, each in an inline
 * SectionFetchFragment. Its plainest working form; the page's own layout is not drawn.
 */
public class PageBaseFragment extends InlineFragment implements ZCTaskInvoker {
    private View fragmentView;
    private ZCAsyncTask zcAsyncTask;
    private List<ZCComponent> components;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.page_fragment_layout, container, false);
        zcAsyncTask = new ZCAsyncTask(this);
        zcAsyncTask.execute();
        return fragmentView;
    }

    @Override
    public void doInBackground() throws ZCException {
        components = ZOHOCreator.INSTANCE.getPageComponents(dummyZCComponent.getAppOwner(), dummyZCComponent.getAppLinkName(), dummyZCComponent.getComponentLinkName());
    }

    @Override
    public void onPostExecute() {
        LinearLayout componentsLayout = fragmentView.findViewById(R.id.page_components_layout);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (ZCComponent component : components) {
            FrameLayout inlineCompView = new FrameLayout(getActivity());
            inlineCompView.setId(View.generateViewId());
            componentsLayout.addView(inlineCompView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            SectionFetchFragment fragment = new SectionFetchFragment();
            fragment.setInlineProperties(component, null, 0, isFromZML, getPrintHelper(), this);
            transaction.add(inlineCompView.getId(), fragment);
        }
        transaction.commitAllowingStateLoss();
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
