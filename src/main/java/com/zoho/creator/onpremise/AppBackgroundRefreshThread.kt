package com.zoho.creator.onpremise

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.utils.ZOHOCreator

/**
 * Fetches the dashboard's application list from the server again while the list shown came from the cache,
 * with the dashboard's refresh bar showing meanwhile. An interrupted refresh leaves the list as it is.
 */
class AppBackgroundRefreshThread : Thread() {
    @Volatile
    var isAppBackgroundRefreshThreadRunning = false
        private set

    override fun start() {
        isAppBackgroundRefreshThreadRunning = true
        super.start()
    }

    override fun run() {
        try {
            val fragment = CreatorDashboardFragment.fragmentInstance ?: return
            val activity = fragment.activity ?: return
            activity.runOnUiThread { fragment.showLoadingBar() }
            val applications = try {
                ZOHOCreator.getApplicationList(false)
            } catch (e: ZCException) {
                null
            }
            val isRefreshed = applications != null && !isInterrupted
            activity.runOnUiThread {
                fragment.viewModel.isInitialAppListRefreshed = true
                if (isRefreshed) {
                    fragment.viewModel.setApplicationList(applications!!)
                } else {
                    fragment.dismissLoadingBar()
                }
            }
        } finally {
            isAppBackgroundRefreshThreadRunning = false
        }
    }
}
