package com.zoho.creator.ui.base

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.zoho.creator.ui.base.interfaces.SearchUICallback
import com.zoho.creator.ui.base.interfaces.SearchUIClientHelper

/**
 * The search UI that a toolbar keeps: the text typed there is searched for by the screen showing it now.
 */
@Suppress("UNUSED_PARAMETER")
class SearchUIClientHelperImpl(activity: AppCompatActivity, private var fragment: ZCFragment, toolbar: CustomSupportToolbar,
                               searchLayoutInToolbar: FrameLayout, searchLayout: View, private var searchUICallback: SearchUICallback) : SearchUIClientHelper {

    private val handler = Handler(Looper.getMainLooper())
    private var pendingSearch: Runnable? = null

    override fun changeCurrentHoldingObject(activity: AppCompatActivity, fragment: ZCFragment, searchUICallback: SearchUICallback) {
        this.fragment = fragment
        this.searchUICallback = searchUICallback
    }

    /**
     * A search still waiting is dropped. While typing goes on (withDelay) the search waits 300 ms, so that only
     * the text typed last is searched for.
     */
    fun pauseAllTasksAndPerformSearchOperation(searchString: String, withDelay: Boolean) {
        pendingSearch?.let { handler.removeCallbacks(it) }
        val search = Runnable {
            if (fragment.isAdded) {
                searchUICallback.performSearchOperation(searchString)
            }
        }
        pendingSearch = search
        if (withDelay) {
            handler.postDelayed(search, 300)
        } else {
            search.run()
        }
    }
}
