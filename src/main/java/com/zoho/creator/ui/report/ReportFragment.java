package com.zoho.creator.ui.report;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.InlineFragment;
import com.zoho.creator.ui.base.ZCAsyncTask;
import com.zoho.creator.ui.base.ZCTaskInvoker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A report (dummyZCComponent): its records fetched from the server, one row each with the record's values.
 * Its plainest working form; the report's own layouts are not drawn.
 */
public class ReportFragment extends InlineFragment implements ZCTaskInvoker {
    private View fragmentView;
    private ZCAsyncTask zcAsyncTask;
    private List<Map<String, String>> records;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.report_fragment_layout, container, false);
        zcAsyncTask = new ZCAsyncTask(this);
        zcAsyncTask.execute();
        return fragmentView;
    }

    @Override
    public void doInBackground() throws ZCException {
        records = ZOHOCreator.INSTANCE.getReportRecords(dummyZCComponent.getAppOwner(), dummyZCComponent.getAppLinkName(), dummyZCComponent.getComponentLinkName());
    }

    @Override
    public void onPostExecute() {
        List<String> rows = new ArrayList<>();
        for (Map<String, String> record : records) {
            rows.add(TextUtils.join(", ", record.values()));
        }
        ListView listView = fragmentView.findViewById(R.id.report_records_listview);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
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
