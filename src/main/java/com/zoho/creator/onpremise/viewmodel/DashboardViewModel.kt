/*
 * Holds the dashboard's state in LiveData and runs every load through runAsync. runAsync posts
 * LOADING at once, runs the work on Dispatchers.IO inside a MainScope, and back on the main thread
 * applies the result before posting SUCCESS, or on a ZCException calls the onError hook before
 * posting ERROR. Every application list goes through setApplicationList, which stores the full
 * list, recomputes the offered filters and calls showApplications. Filter, search and offline
 * changes only re-run showApplications on the stored list, so dashboardAppList is always the
 * filtered view of allApplicationList.
 */
package com.zoho.creator.onpremise.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCGalleryApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.onpremise.R
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.common.Event
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.common.ResourceStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The user, the application list as the dashboard shows it (filter, search, offline) and the work started from
 * the dashboard. Each piece of work reports LOADING, then SUCCESS or ERROR with its AsyncProperties in asyncState
 * (SplashScreen.initViewModel shows them).
 */
class DashboardViewModel : ViewModel() {
    val zohoUser = MutableLiveData<ZOHOUser?>()
    val dashboardAppList = MutableLiveData<List<ZCApplication>>()
    val zcApplicationFilters = MutableLiveData<List<Int>>()
    val isActionsAreDisabled = MutableLiveData<Boolean>()
    val sectionListLoaded = MutableLiveData<Event<ZCApplication?>>()
    val toastMessage = MutableLiveData<Event<String>>()
    val installAppLiveData = MutableLiveData<Event<Resource<ZCApplication>>>()
    val asyncState = MutableLiveData<Event<Resource<AsyncProperties>>>()

    var isInitialAppListRefreshed = false
    var isInitialLoadingDone = false
    var isOfflineSectionListLoaded = false
    /**
     * Filter ids follow isInFilter, and the default 1 matches every application.
     */
    var currentAppsFilterId = 1
    var currentSectionList: List<ZCSection>? = null
    /**
     * Only setApplicationList replaces the full list; searches and filters never shrink it.
     */
    var allApplicationList: List<ZCApplication> = emptyList()
        private set
    var searchString: String? = null
        private set
    private var isOfflineMode = false
    private val scope = MainScope()

    fun fetchZohoUser(properties: AsyncProperties) = runAsync(properties, { ZOHOCreator.getZohoUser(true) }) { zohoUser.value = it }

    /**
     * The cache is asked for only when the list file exists; otherwise the flag is false and this
     * acts as a network load.
     */
    fun fetchApplicationListFromCacheIfAvailable(properties: AsyncProperties) =
        runAsync(properties, { ZOHOCreator.getApplicationList(ZOHOCreator.isApplicationListFileExists) }) { setApplicationList(it) }

    fun fetchApplicationListFromNetwork(properties: AsyncProperties) =
        runAsync(properties, { ZOHOCreator.getApplicationList(false) }) { setApplicationList(it) }

    fun fetchSectionList(application: ZCApplication, fromCache: Boolean, properties: AsyncProperties) =
        runAsync(properties, { ZOHOCreator.getSectionList(application, fromCache) }) {
            currentSectionList = it
            // Records whether the current sections came from the cache or from the network.
            isOfflineSectionListLoaded = fromCache
            // Set after currentSectionList, so observers of the event read the new sections.
            sectionListLoaded.value = Event(application)
        }

    fun installGalleryApp(galleryApplication: ZCGalleryApplication, properties: AsyncProperties) =
        runAsync(properties, { ZOHOCreator.installGalleryApplication(galleryApplication) },
            { installAppLiveData.value = Event(Resource(ResourceStatus.ERROR, zcException = it)) }) {
            // The installed application is appended to the full list, which also recomputes the
            // offered filters.
            setApplicationList(allApplicationList + it)
            installAppLiveData.value = Event(Resource(ResourceStatus.SUCCESS, it))
            // The toast is posted after the list update; the error path posts installAppLiveData
            // with ERROR before asyncState reports ERROR.
            toastMessage.value = Event(ZOHOCreator.getContext().getString(R.string.creatordashboard_message_appinstalled, it.appName))
        }

    fun isAppListEmpty() = allApplicationList.isEmpty()

    fun performSearch(searchString: String) {
        this.searchString = searchString
        showApplications()
    }

    fun setFilter(filterId: Int) {
        currentAppsFilterId = filterId
        showApplications()
    }

    /** Offline, only the applications that work offline are shown. */
    fun toggleOnlineAndOfflineAppListIfRequired(isOffline: Boolean) {
        // Nothing happens when the mode is unchanged. Before any list exists, only the mode is
        // stored, and it is applied when setApplicationList later calls showApplications.
        if (isOffline != isOfflineMode) {
            isOfflineMode = isOffline
            if (dashboardAppList.value != null) {
                showApplications()
            }
        }
    }

    /** The filters offered are those that some application of the list matches. */
    fun setApplicationList(applications: List<ZCApplication>) {
        allApplicationList = applications
        // A filter is offered only if at least one application matches it; for example, a list
        // whose applications are all owned by me gives [1, 2]. An empty list gives [], yet the
        // current filter id is still reset to 1.
        val filters = (1..4).filter { filterId -> applications.any { isInFilter(it, filterId) } }
        // If the current filter is no longer offered, it falls back to 1 so the shown list is not
        // left empty by a stale filter.
        if (currentAppsFilterId !in filters) {
            currentAppsFilterId = 1
        }
        zcApplicationFilters.value = filters
        showApplications()
    }

    // 1 all, 2 owned by me, 3 shared with me, 4 shared with my groups
    private fun isInFilter(application: ZCApplication, filterId: Int) = when (filterId) {
        2 -> application.isOwnedByMe
        // Filter 3 covers applications that are not owned by me and not shared through a group, so
        // filters 2, 3 and 4 never overlap.
        3 -> !application.isOwnedByMe && application.sharedGroupName == null
        4 -> application.sharedGroupName != null
        else -> true
    }

    private fun showApplications() {
        // Search is a case-insensitive substring match, and a null or empty search matches every
        // name; "sales" matches "My Sales App".
        val search = searchString.orEmpty().lowercase()
        dashboardAppList.value = allApplicationList.filter {
            // All three conditions must hold: the current filter, offline support when offline
            // mode is on, and the search text; an application with no name matches only an empty
            // search.
            isInFilter(it, currentAppsFilterId) && (!isOfflineMode || it.isOfflineSupported) && it.appName.orEmpty().lowercase().contains(search)
        }
    }

    /**
     * onError defaults to doing nothing, so most callers learn of failures only through
     * asyncState.
     */
    private fun <T> runAsync(properties: AsyncProperties, work: () -> T, onError: (ZCException) -> Unit = {}, onResult: (T) -> Unit) {
        asyncState.value = Event(Resource(ResourceStatus.LOADING, properties))
        scope.launch {
            try {
                // onResult runs on the main thread after withContext returns, so it can set
                // LiveData values directly.
                onResult(withContext(Dispatchers.IO) { work() })
                asyncState.value = Event(Resource(ResourceStatus.SUCCESS, properties))
            } catch (e: ZCException) {
                onError(e)
                asyncState.value = Event(Resource(ResourceStatus.ERROR, properties, e))
            }
        }
    }

    override fun onCleared() {
        // Cancelling the scope stops running work, so no result or state is posted after the view
        // model is cleared.
        scope.cancel()
    }
}
