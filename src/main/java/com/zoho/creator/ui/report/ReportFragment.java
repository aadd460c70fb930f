package com.zoho.creator.ui.report;

import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.AsyncInlineFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A report (dummyZCComponent): its records fetched from the server, one row each with the record's values.
 * Its plainest working form; the report's own layouts are not drawn.
 */
public class ReportFragment extends AsyncInlineFragment {
    private List<Map<String, String>> records;

    @Override
    protected int getLayoutId() {
        return R.layout.report_fragment_layout;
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
}
