/*
 * Lists the page's components and shows each one in its own full-width frame, stacked in the
 * page's vertical layout, each holding a SectionFetchFragment. doInBackground fills components and
 * onPostExecute reads it, so onPostExecute must run after doInBackground or components is still
 * null. All child fragments are added in one transaction.
 */
package com.zoho.creator.ui.page;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.AsyncInlineFragment;

import java.util.List;

/**
 * A page (dummyZCComponent): the components the server lists for it, one under the other, each in an inline
 * SectionFetchFragment. Its plainest working form; the page's own layout is not drawn.
 */
public class PageBaseFragment extends AsyncInlineFragment {
    private List<ZCComponent> components;

    @Override
    protected int getLayoutId() {
        return R.layout.page_fragment_layout;
    }

    @Override
    public void doInBackground() throws ZCException {
        components = ZOHOCreator.INSTANCE.getPageComponents(dummyZCComponent.getAppOwner(), dummyZCComponent.getAppLinkName(), dummyZCComponent.getComponentLinkName());
    }

    @Override
    public void onPostExecute() {
        LinearLayout componentsLayout = fragmentView.findViewById(R.id.page_components_layout);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // An empty list commits an empty transaction, so the page shows no sections.
        for (ZCComponent component : components) {
            FrameLayout inlineCompView = new FrameLayout(getActivity());
            // transaction.add finds its container by id, so each frame needs its own id or
            // sections would land in the wrong frame.
            inlineCompView.setId(View.generateViewId());
            componentsLayout.addView(inlineCompView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            SectionFetchFragment fragment = new SectionFetchFragment();
            fragment.setInlineProperties(component, null, 0, isFromZML, getPrintHelper(), this);
            transaction.add(inlineCompView.getId(), fragment);
        }
        // Unlike commit, this does not throw once the fragment's state is saved, but the additions
        // may then be lost when the state is restored.
        transaction.commitAllowingStateLoss();
    }
}
