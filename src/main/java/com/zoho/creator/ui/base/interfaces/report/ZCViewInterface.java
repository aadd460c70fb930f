/*
 * Declares what a report screen supplies to code that drives it: record position, a string-keyed
 * bitmap cache, map setup, open-URL handling, report-action and bulk-action state, offline and
 * online switching, and print support. Callers reach the hosting Fragment and the ZCReport through
 * it, and pass extra values to setStateAndStartAsyncTask through the nested
 * ViewInterfaceMethodParam holder.
 */
package com.zoho.creator.ui.base.interfaces.report;

import android.graphics.Bitmap;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCOpenUrl;
import com.zoho.creator.framework.model.components.report.ZCAction;
import com.zoho.creator.framework.model.components.report.ZCReport;
import com.zoho.creator.ui.base.OpenUrlValueHolder;

import java.util.List;

public interface ZCViewInterface
{
	void setRecordPosition(int mCurrentRecPosition);
	
	void addBitmapToMemoryCache(String key, Bitmap bitmap);
	
	Bitmap getBitmapFromMemCache(String key);
	
	/**
	 * The int code selects the state, and param bundles the record position, custom action id,
	 * link name and record id into one argument.
	 */
	void setStateAndStartAsyncTask(int code,ViewInterfaceMethodParam param);
	
    void setMapListeners();

    void loadMap();
    
    Fragment getFragment();
    
    ZCComponent getZCComponent();
    
    void setValuesForOpenUrl(OpenUrlValueHolder oVal,boolean isExternalLink);
    
    void setEnableStateForReportActions(boolean isEnable);
   
    
    ZCReport getZCView();
    void changeZCViewDownloadDetails();
    
    boolean isTableViewFragment();
    
    boolean isFooterLayoutExists();
    
    void onExecuteReportAction();
    void onPreExecuteReportActions();
    void showOfflineView();
    
    boolean isInlineViewFlow();
    
    public View getViewToBeFrontForPrint();
    
    public String getTypeConstantForIntent();


	boolean isOpenedAsPopup();
	boolean isListReportFragment();

	boolean handleDisplayRecordSummary(int noOfRecordsBefore,
			int recordsLoadedInCurrentStep, int actualRecordCount);
	void toggleShowingOfflineAndOnlineView(ZCReport zcReport,ZCAction zcAction);
	
	void updateRecordCountForBulkAction(boolean isSelected);
	
	/**
	 * bulkActionRecId is a boxed Long, so callers can pass null for it.
	 */
	public void setBulkActionMode(boolean isBulkActionMode, ZCAction bulkAction, Long bulkActionRecId, String bulkActionRecLinkName, String bulkActionRecPrivateLink);
	public void handleScriptRefresh(List<ZCOpenUrl> listOfOpenUrl);
    /**
     * A new instance has recordPosition 0, customActionId 0, customActionLinkName null and
     * recordId -1.
     */
    class ViewInterfaceMethodParam
    {
        public int recordPosition;
        public long customActionId;
        public String customActionLinkName;
        /**
         * Starts at -1 rather than the zero default, so a recordId that was never assigned can be
         * detected by checking for -1.
         */
        public long recordId=-1;
    }
    
}
