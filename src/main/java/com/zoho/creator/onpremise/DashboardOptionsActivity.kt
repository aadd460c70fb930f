/*
 * Shows one of three list screens, chosen from the starting intent, and for the two pickable lists
 * hands the chosen item back to the caller with RESULT_OK before finishing. onCreate checks the
 * filter flag before LOAD_SCREEN, so a filter request wins even when LOAD_SCREEN is 103, and any
 * other LOAD_SCREEN value, absent included, falls through to the offline entries. The gallery list
 * is fetched on a plain background thread and applied through runOnUiThread, while the filter and
 * offline lists are built synchronously.
 */
package com.zoho.creator.onpremise

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil

/**
 * The dashboard's option screens, each a list: the application filters (LOAD_APPLICATION_FILTER_SCREEN; the one
 * chosen is returned as Selected_Option), the gallery (LOAD_SCREEN 103; the application chosen is returned as
 * TO_INSTALL_APP) and the entries waiting in the offline record database (LOAD_SCREEN 101).
 */
class DashboardOptionsActivity : ZCBaseActivity() {

    private lateinit var listView: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listView = ListView(this)
        setContentView(listView)
        when {
            intent.getBooleanExtra("LOAD_APPLICATION_FILTER_SCREEN", false) -> showFilters()
            intent.getIntExtra("LOAD_SCREEN", 0) == 103 -> showGalleryApplications()
            else -> showOfflineEntries()
        }
    }

    private fun showFilters() {
        setTitle(R.string.creatordashboard_label_filter)
        val filterLabels = mapOf(1 to R.string.creatordashboard_label_allmyapplications, 2 to R.string.creatordashboard_label_ownedbyme,
            3 to R.string.creatordashboard_label_sharedwithme, 4 to R.string.creatordashboard_label_sharedwithmygroupes)
        val filters = intent.getIntegerArrayListExtra("Available_Filters").orEmpty()
        listView.choiceMode = ListView.CHOICE_MODE_SINGLE
        // Each id in Available_Filters must be one of the keys 1 to 4 of filterLabels, since
        // getValue throws NoSuchElementException for any other id.
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, filters.map { getString(filterLabels.getValue(it)) })
        // Rows follow the order of Available_Filters, so the checked row is the index of
        // Selected_Option (default 1) in that list; for example, filters [1, 3] with
        // Selected_Option 3 check row 1.
        listView.setItemChecked(filters.indexOf(intent.getIntExtra("Selected_Option", 1)), true)
        // The filter id at the tapped row is returned, not the row position.
        listView.setOnItemClickListener { _, _, position, _ -> finishWith(Intent().putExtra("Selected_Option", filters[position])) }
    }

    private fun showGalleryApplications() {
        setTitle(R.string.creatordashboard_label_createapp)
        Thread {
            try {
                // The network call runs off the main thread, and the click handler captures this
                // same list, so a tapped position indexes the application the adapter shows.
                val galleryApplications = ZOHOCreator.getGalleryApplications()
                runOnUiThread {
                    listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, galleryApplications.map { it.appName })
                    listView.setOnItemClickListener { _, _, position, _ ->
                        finishWith(Intent().putExtra("TO_INSTALL_APP", galleryApplications[position]))
                    }
                }
            } catch (e: ZCException) {
                // Only ZCException is caught here, and its message is shown as an alert on the UI
                // thread; the list then stays empty.
                runOnUiThread { ZCBaseUtil.showAlertDialog(this, e.message, "") }
            }
        }.start()
    }

    private fun showOfflineEntries() {
        setTitle(R.string.applicationlist_label_offlineentries)
        // The record database helper must exist because of the !!. A status of 1 is labelled
        // Failed and any other status Offline, giving rows such as "formName: Failed".
        val entries = ZOHOCreator.getRecordDBHelper()!!.pendingEntries.map { (formLinkName, status) ->
            "$formLinkName: " + getString(if (status == 1) R.string.ui_label_failed else R.string.ui_label_offline)
        }
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, entries)
    }

    /**
     * Puts the result intent with its extra on the caller's side, then closes this screen.
     */
    private fun finishWith(result: Intent) {
        setResult(Activity.RESULT_OK, result)
        finish()
    }
}
