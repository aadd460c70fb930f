/*
 * Shows the signed-in user's applications in a grid and runs the work around it: pull-to-refresh,
 * a one-time background refresh, search and filter controls built into the host's toolbar, gallery
 * installs, launcher shortcuts and first-launch dialogs. Data flows through a DashboardViewModel
 * shared with the host activity. The fragment asks it to fetch the app list or an app's section
 * list, then observes its LiveData to fill the grid or open the chosen application. Every load
 * reports through one callback, which disables the menu, the title and pull-to-refresh while the
 * load runs and restores them when it ends. Companion fields hold state that outlives each
 * instance: the refresh thread, the loading text thread, the running flag and the current
 * fragment.
 */
package com.zoho.creator.onpremise

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.database.SQLException
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Parcelable
import android.provider.Settings
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCGalleryApplication
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZCFileUtil
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.onpremise.viewmodel.DashboardViewModel
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.CustomSupportToolbar
import com.zoho.creator.ui.base.FontIconDrawable
import com.zoho.creator.ui.base.SearchUIClientHelperImpl
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCommonCoroutineCallbackHandling
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.common.observerEvent
import com.zoho.creator.ui.base.interfaces.SearchUICallback
import com.zoho.creator.ui.base.interfaces.SearchUIClientHelper
import com.zoho.creator.ui.report.base.FileDownloadService

import java.util.Locale

import org.askerov.dynamicgrid.DynamicGridView

/**
 * The host must be a ZCBaseActivity, because onCreate casts it to one. Several dialogs and the
 * bottom bar act only when the host is the dashboard activity. The host must also supply the
 * toolbar with id activityToolBar, which onCreateView reads.
 */
class CreatorDashboardFragment : ZCFragment() {

    /**
     * onResume reads this through canShowAppUpdateAlert. It is set true when a load with action 4
     * ends or fails, and after the first-load dialogs. It is set false while an action-4 load
     * runs.
     */
    private var showAppUpdateAlert = false
    /**
     * Maps filter ids 1 to 4 to their labels and is filled in onCreate. The popup and the toolbar
     * title look ids up here, so any id outside 1 to 4 gives null.
     */
    private val zcApplicationFiltersHashMap = HashMap<Int, String>()
    /**
     * Bitmap cache keyed by string. It is created once and handed to the adapter when the adapter
     * is first built, so later list updates that reuse that adapter keep the same cache.
     */
    private val iconsMap = HashMap<String, Bitmap>()

    /**
     * Scale-up animation from the last tapped tile. It is built on item click and used when the
     * section-list observer starts the application screen. It is null until the first tap, and
     * then a plain start is used.
     */
    private var activityOptionsCompat: ActivityOptionsCompat? = null

    private lateinit var noAppsTextView: ZCCustomTextView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private var customToolbar: Toolbar? = null
    /**
     * The pull-to-refresh state to restore once a load ends. The scroll listener keeps it in step
     * with the grid position, disableActions saves the current state into it, and enableActions
     * restores from it.
     */
    private var isSwipeRefreshLayoutEnabledBeforeAsyncTask = true
    private var customToolbarTitleLayout: RelativeLayout? = null
    internal var actionBarTitleTextView: ZCCustomTextView? = null
    internal var searchLayoutInToolbar: FrameLayout? = null
    internal var searchEditText: EditText? = null
    private lateinit var gridView: TouchyGridView
    /**
     * False while the toolbar search is open; onPrepareOptionsMenu then hides every menu item.
     */
    var isMenuShouldShown = true
    /**
     * Cleared by disableActions while a load runs. onPrepareOptionsMenu applies it to each item
     * and, recursively, to each item's custom action view.
     */
    private var isMenuItemEnabled = true
    private var welcomeLayout: RelativeLayout? = null
    private var offlineEntriesCountLayout: RelativeLayout? = null
    private var offlineEntriesCountTextView: ZCCustomTextView? = null
    private var zohoCreatorDashBoardAdapter: ZohoCreatorDashBoardAdapter? = null
    /**
     * Read from the DISABLE_PULL_TO_REFRESH argument. When true, pull-to-refresh stays off
     * whatever the scroll position.
     */
    private var disablePullToRefresh = false
    /**
     * Becomes true only when onCreateOptionsMenu finds the user may add apps. It gates the
     * create-app item's visibility.
     */
    private var isUserHaveInstallGalleryAppPermission = false
    private var fragmentView: View? = null
    /**
     * Read from the LOAD_APPS_FROM_CACHE argument. It makes the first list fetch use the cache
     * instead of the network and skips the don't-keep-activities check. enableActions resets it to
     * false after any load ends.
     */
    private var isLoadAppsListFromCache = false

    /**
     * The host activity, set in onCreate. Most methods dereference it with !!, so none of them may
     * run before onCreate.
     */
    internal var mActivity: ZCBaseActivity? = null

    lateinit var viewModel: DashboardViewModel

    /**
     * Splits the app's language code into a language and a region, logs when no region is given,
     * and switches the app language before the application screen opens. Example: "fr_FR" gives
     * language "fr" and region "FR". A bare "fr" gives language "fr", takes "en" from Locale.US as
     * the region, and sends analytics event 8010 with the bare code. Search operator labels are
     * rebuilt afterwards so they follow the new language.
     */
    private fun doWorkForTranslationAfterFetchingSectionList(app: ZCApplication) {
        val appDefaultLang = Locale.US.language
        var userLang: String = MobileUtil.getLanguageCode(app, appDefaultLang, mActivity)
        val lang = userLang.split("_")
        userLang = lang[0]
        val location = if (lang.size >= 2) lang[1] else appDefaultLang
        if (lang.size < 2) {
            val map = HashMap<String, String>(3)
            map["Error Occurred Place"] = "Translation"
            map["LangType"] = userLang
            map["DefaultAppLang"] = Locale.US.language
            ZOHOCreator.addJAnalyticsEvent(8010, map)
        }
        MobileUtil.addTranslationEvent(mActivity, location, userLang, app.appLinkName, app.appOwner)
        MobileUtil.changeLang(location, mActivity, app)
        ZCBaseUtil.recreateSearchOperatorMap(mActivity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the fragment's options menu callbacks are never invoked.
        setHasOptionsMenu(true)
        mActivity = activity as ZCBaseActivity
        // The view model is scoped to the activity, so the app list, the filters and the
        // first-load flags survive view rebuilds and are shared with the host.
        viewModel = ViewModelProviders.of(mActivity!!).get(DashboardViewModel::class.java)
        zcApplicationFiltersHashMap[1] = getString(R.string.creatordashboard_label_allmyapplications)
        zcApplicationFiltersHashMap[2] = getString(R.string.creatordashboard_label_ownedbyme)
        zcApplicationFiltersHashMap[3] = getString(R.string.creatordashboard_label_sharedwithme)
        zcApplicationFiltersHashMap[4] = getString(R.string.creatordashboard_label_sharedwithmygroupes)
        // The user comes from the launching intent's user extra when present, otherwise from the
        // framework's stored user. A failure there is only logged and leaves the user null; the
        // create-app item then stays hidden through its permission flag.
        var intent = mActivity!!.intent

        var extras = intent.extras
        if (extras != null) {
            if (extras.containsKey("ZOHOUSER")) {
                viewModel.zohoUser.value = extras.get("ZOHOUSER") as ZOHOUser
            }
        }
        // An isAppListFetched extra overrides the view model flag. A true value stops the list
        // observer from starting a background refresh.
        viewModel.isInitialAppListRefreshed = intent.getBooleanExtra("isAppListFetched", viewModel.isInitialAppListRefreshed)
        if (viewModel.zohoUser.value == null) {
            try {
                viewModel.zohoUser.value = ZOHOCreator.getZohoUser(false)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        fragmentInstance = this
        arguments?.let {
            isLoadAppsListFromCache = it.getBoolean("LOAD_APPS_FROM_CACHE")
            disablePullToRefresh = it.getBoolean("DISABLE_PULL_TO_REFRESH")
        }
        // A background refresh counts as running only when this start did not come from splash or
        // login and a refresh thread left by an earlier instance is still alive. The thread and
        // the flag are companion fields, so they outlive the fragment.
        val refreshThread = appBackgroundRefreshThread
        isBackgroundAppRefreshRunning = !(MobileUtil.isFromSplash() || MobileUtil.isFromLogin()) &&
                (refreshThread != null && refreshThread.isAppBackgroundRefreshThreadRunning)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater.inflate(R.layout.fragment_zoho_creator_dashboard, container, false)
        // The toolbar belongs to the host activity. Its title and search parts are built now, so
        // the menu and the observers can reach them.
        customToolbar = mActivity!!.findViewById(R.id.activityToolBar)
        constructLayoutForToolbar(customToolbar)
        swipeRefreshLayout = fragmentView!!.findViewById(R.id.creatorDashboard_SwipeRefreshLayout)
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(mActivity!!, R.color.default_creator_theme_color))
        // A pull first interrupts any background refresh thread and hides its loader, so the two
        // refreshes do not run together. It then fetches the list from the network.
        swipeRefreshLayout.setOnRefreshListener {
            if (appBackgroundRefreshThread != null && appBackgroundRefreshThread!!.isAppBackgroundRefreshThreadRunning) {
                appBackgroundRefreshThread!!.interrupt()
                stopAppRefresh()
            }
            pullToRefreshAction()
        }
        noAppsTextView = fragmentView!!.findViewById(R.id.creator_Dashboard_No_Apps_TextView)
        noAppsTextView.alpha = 1f
        welcomeLayout = fragmentView!!.findViewById(R.id.creatorDashBoard_Welcome_Layout)
        offlineEntriesCountLayout = fragmentView!!.findViewById(R.id.creatorDashboard_OfflineEntriesCountLayout)
        offlineEntriesCountTextView = fragmentView!!.findViewById(R.id.creatorDashboard_OfflineEntriesCountLayout_TextView)
        // Tapping the pending-entries banner opens the options screen with POSITION 2, LOAD_SCREEN
        // 101 and the current user.
        offlineEntriesCountLayout!!.setOnClickListener {
            val intent = Intent(mActivity, DashboardOptionsActivity::class.java)
            intent.putExtra("POSITION", 2)
            val bundle = Bundle()
            bundle.putParcelable("ZOHOUSER", viewModel.zohoUser.value)
            intent.putExtras(bundle)
            intent.putExtra("LOAD_SCREEN", 101)
            startActivity(intent)
        }
        this.gridView = fragmentView!!.findViewById(R.id.gridView1)
        // Pull-to-refresh may start only when the grid is scrolled to the very top. Example: with
        // the first item visible and its top at 0, refresh is enabled; with its top at -40, or
        // with any later first position, it is disabled. While the spinner runs, the layout itself
        // is left alone and only the remembered state changes, so enableActions can restore the
        // right state afterwards.
        gridView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
            }

            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                if (firstVisibleItem == 0) {
                    val top = if (view.childCount == 0) 0 else view.getChildAt(0).top
                    if (swipeRefreshLayout.isRefreshing) {
                        isSwipeRefreshLayoutEnabledBeforeAsyncTask = top >= 0
                    } else {
                        swipeRefreshLayout.isEnabled = top >= 0 && !disablePullToRefresh
                        isSwipeRefreshLayoutEnabledBeforeAsyncTask = swipeRefreshLayout.isEnabled
                    }
                } else {
                    if (swipeRefreshLayout.isRefreshing) {
                        isSwipeRefreshLayoutEnabledBeforeAsyncTask = false
                    } else {
                        swipeRefreshLayout.isEnabled = false
                        isSwipeRefreshLayoutEnabledBeforeAsyncTask = swipeRefreshLayout.isEnabled
                    }
                }
            }
        })
        // Observers are registered before initViews and before the first fetch, so the first load
        // already has listeners for its results and callbacks.
        registerObservers()
        initViews()
        if (disablePullToRefresh) {
            swipeRefreshLayout.isEnabled = false
        }

        // When the device check is required and the rooted-device dialog is shown, the fetch is
        // handed to the dialog helper as a lambda and the view is returned at once. This skips the
        // normal fetch and the certificate consent check below.
        if (MobileUtil.checkDeviceRootedIfRequired(mActivity)
                && MobileUtil.showAlertDialogForRootedDevice(mActivity) {
                    val properties = asyncProperties(viewModel) { }
                    if (isLoadAppsListFromCache) {
                        viewModel.fetchApplicationListFromCacheIfAvailable(properties)
                    } else {
                        viewModel.fetchApplicationListFromNetwork(properties)
                    }
                }) {
            return fragmentView
        }

        retainInstanceDuringLoadIfRequired()
        // If the server domain's certificate needs consent, the consent screen starts with request
        // code 2004 and the transition animation is suppressed. Cancelling there closes the
        // activity in onActivityResult.
        if (ZOHOCreator.showConsentForInvalidSSLCertificateForDomain(mActivity!!, this, ZCBaseUtil.getCreatorServerDomainWithPrefix(), 2004)) {
            mActivity!!.overridePendingTransition(0, 0)
        }

        return fragmentView
    }

    /**
     * Fetches only when the view model holds no list yet, so a rebuilt view reuses the list
     * already loaded. The source is the cache or the network, following isLoadAppsListFromCache.
     */
    private fun retainInstanceDuringLoadIfRequired() {
        val properties = asyncProperties(viewModel) { }
        if (viewModel.dashboardAppList.value == null) {
            if (isLoadAppsListFromCache) {
                viewModel.fetchApplicationListFromCacheIfAvailable(properties)
            } else {
                viewModel.fetchApplicationListFromNetwork(properties)
            }
        }
    }

    /**
     * Widens the shared async progress dialog for the gallery-install load (action 2): minimum
     * height 130 dp, width 270 dp and a 5 dp gap above the text. At density 2 that is 260 px high
     * and 540 px wide. It returns quietly when the dialog, its views or the context is missing.
     * Any other failure is sent to analytics as event 12006 instead of being thrown.
     */
    private fun showProgressBarForInstallingGalleryApplication() {
        try {
            val progressBarAlert = ZCBaseUtil.getAsyncTaskProgressBar() ?: return
            val layoutActionLoader: RelativeLayout? = progressBarAlert.findViewById(R.id.relLayoutActionLoader)
            val loadingTextViewProgressBar: ZCCustomTextView? = progressBarAlert.findViewById(R.id.textViewLoadingProgressBar)
            val context = context ?: return

            if (layoutActionLoader == null || loadingTextViewProgressBar == null) {
                return
            }

            layoutActionLoader.minimumHeight = (130 * context.resources.displayMetrics.density).toInt()
            val progressBarActionLoaderLayoutParams = layoutActionLoader.layoutParams as ViewGroup.MarginLayoutParams
            progressBarActionLoaderLayoutParams.width = (270  * context.resources.displayMetrics.density).toInt()
            layoutActionLoader.layoutParams = progressBarActionLoaderLayoutParams
            val layoutTextParams = loadingTextViewProgressBar.layoutParams as ViewGroup.MarginLayoutParams
            layoutTextParams.topMargin = (5.0 * context.resources.displayMetrics.density).toInt()
            val progressBarWindow = progressBarAlert.window ?: throw NullPointerException()
            val layoutParams = progressBarWindow.attributes
            layoutParams.width = (270 * context.resources.displayMetrics.density).toInt()
            progressBarWindow.attributes = layoutParams
        } catch (e: Throwable) {
            e.printStackTrace()
            val analyticsData = HashMap<String, String>(3)
            analyticsData["Error Occurred Place"] = "Gallery app install loader"
            analyticsData["Error Message"] = e.message ?: ""
            analyticsData["Module"] = "Dashboard"
            ZOHOCreator.addJAnalyticsEvent(12006, analyticsData)
        }

    }

    private fun initViews() {

        // The drag listener only logs; the new positions are not stored.
        gridView.setOnDragListener(object : DynamicGridView.OnDragListener {
            override fun onDragStarted(position: Int) {
                Log.d("1", "drag started at position " + position + " -- " + gridView.getChildAt(position))
            }

            override fun onDragPositionsChanged(oldPosition: Int, newPosition: Int) {
                Log.d("2", String.format("drag item position changed from %d to %d", oldPosition, newPosition))
            }

        })

        // Tapping a tile opens that app's section list. It is fetched online when a network
        // exists, or from the offline cache when the app supports offline use and its section list
        // meta file exists; otherwise a no-network alert is shown. The result arrives through the
        // sectionListLoaded observer, which starts the application screen.
        gridView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
                // If search had focus, the keyboard is hidden, and the bottom bar that was hidden
                // for search is shown again after a 300 ms delay.
                if (searchEditText != null && searchEditText!!.hasFocus()) {
                    val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(searchEditText?.windowToken, 0)
                    val bottomBarLayout = mActivity!!.findViewById<LinearLayout>(R.id.activity_Dashboard_Bottom_Bar_Layout)
                    Handler().postDelayed({ bottomBarLayout?.visibility = View.VISIBLE }, 300)
                }
                val app: ZCApplication = zohoCreatorDashBoardAdapter!!.getItem(position)
                // A tile whose app has an installation task id does nothing when tapped.
                if (app.installationTaskId != null) {
                    return
                }
                val appLinkName: String = app.appLinkName!!
                val appOwner: String = app.appOwner!!
                // The app is set as the framework's current application before the fetch starts.
                ZOHOCreator.currentApplication = app
                activityOptionsCompat = ActivityOptionsCompat.makeScaleUpAnimation(view, view.width / 2, view.height / 2, 0, 0)
                val properties = asyncProperties(viewModel) { }
                // A language the user picked earlier for this app, read from shared preferences,
                // is registered with the framework for this app before the fetch.
                val lang = MobileUtil.getUserSelectedLanguageFromSharedPreferences(mActivity, app)
                if (lang != null) {
                    ZOHOCreator.setSelectedLanguageForApplication(appLinkName, appOwner, lang)
                }
                if (ZCBaseUtil.isNetworkAvailable(mActivity)) {
                    viewModel.fetchSectionList(app, false, properties)
                } else if (ZCFileUtil.isSectionListMetaFileExists(appOwner, appLinkName) && app.isOfflineSupported) {
                    viewModel.fetchSectionList(app, true, properties)
                } else {
                    val message = resources.getString(R.string.commonerror_nonetwork)
                    ZCBaseUtil.showAlertDialog(mActivity, message, "")
                }
            }
        }

        // A long press pins a launcher shortcut when the launcher supports pin requests. The press
        // is consumed in every case, so no click follows.
        gridView.onItemLongClickListener = object : AdapterView.OnItemLongClickListener {
            override fun onItemLongClick(adapterView: AdapterView<*>, view: View, position: Int, id: Long): Boolean {
                val zcApplication = zohoCreatorDashBoardAdapter!!.getItem(position)
                val isPinRequestSupported = ShortcutManagerCompat.isRequestPinShortcutSupported(mActivity!!)

                if (!isPinRequestSupported) {
                    return true
                }

                // The icon is a square 72 dp wide, filled with the app's theme colour, with its
                // font icon drawn on top in white. At density 3 that is 216 by 216 pixels.
                val iconResolution = (72 * mActivity!!.resources.displayMetrics.density).toInt()
                val iconBitmap = Bitmap.createBitmap(iconResolution, iconResolution, Bitmap.Config.ARGB_4444)
                iconBitmap.eraseColor(ZCBaseUtil.getThemeColor(zcApplication.themeColorFromResponse, mActivity))

                val iconCanvas = Canvas(iconBitmap)
                val fontType = "zc-app-brand-icons.ttf"
                var appIconText = zcApplication.appIconText
                var fontSize = 12
                // Hyphens become underscores because resource names cannot contain hyphens. If a
                // matching string resource exists, its text is drawn at size 22; otherwise the raw
                // icon text is drawn at size 12.
                if (zcApplication.appIconType == 1) { // might be a text icon, so to check it, find string resource id
                    val rawString = appIconText!!.replace("-", "_")
                    val stringId = mActivity!!.resources.getIdentifier(rawString, "string", mActivity!!.packageName)

                    // check if the resource id is valid or not
                    if (stringId != 0) { // it is surely a text icon so load it from resources
                        try {
                            appIconText = mActivity!!.resources.getString(stringId)
                            fontSize = 22
                        } catch (ex: Exception) { // if any exception come, just show error as text icon not found
                            Log.e("Dashboard screen", "App icon resource not found")
                        }
                    }
                }

                val fontIconDrawable = FontIconDrawable(mActivity, fontType, appIconText, fontSize, Color.WHITE)
                fontIconDrawable.setBounds(0, 0, iconResolution, iconResolution)
                fontIconDrawable.draw(iconCanvas)

                // The pin request goes through the shortcut helper, with the grid passed as the
                // view argument.
                AppShortcutsUtil.pinApplicationToLauncher(mActivity, zcApplication, iconBitmap, adapterView)
                return true
            }
        }
    }

    /**
     * One callback serves every load started with asyncProperties. It toggles the screen's actions
     * by load state and sets the app-update alert flag by action id. Action 1 loads leave actions
     * enabled. Action 2 shows the widened install loader. Action 3 failing before the first load
     * shows the pending update alert. Action 4 moves the update alert flag.
     */
    private fun registerObservers() {
        val callback = object : ZCCommonCoroutineCallbackHandling {
            // An error also stops the spinner and re-enables actions, just as success does.
            override fun onError(asyncProperties: AsyncProperties, exception: ZCException) {
                enableActions()
                swipeRefreshLayout.isRefreshing = false
                if (asyncProperties.actionID == 4) {
                    showAppUpdateAlert = true
                }
                if (!viewModel.isInitialLoadingDone && asyncProperties.actionID == 3) {
                    showAppUpdateAlert = true
                    showPendingAppUpdateAlertIfAny()
                }
            }

            // Loads with any action id other than 1 disable the menu, the title and
            // pull-to-refresh until onSuccess or onError runs.
            override fun onLoading(asyncProperties: AsyncProperties) {
                if (asyncProperties.actionID != 1) {
                    disableActions()
                }
                if (asyncProperties.actionID == 2) {
                    showProgressBarForInstallingGalleryApplication()
                }

                if (asyncProperties.actionID == 4) {
                    showAppUpdateAlert = false
                }
            }

            override fun onSuccess(asyncProperties: AsyncProperties) {
                enableActions()
                swipeRefreshLayout.isRefreshing = false
                if (asyncProperties.actionID == 4) {
                    showAppUpdateAlert = true
                }
            }
        }
        SplashScreen.initViewModel(mActivity!!, viewModel, fragmentView!!, callback)
        // Each new list refreshes the grid. While isInitialAppListRefreshed is false, a background
        // refresh thread is started; if one is already running, the loader is only dismissed. The
        // first-load work then runs once through doFirstLoadCasesOnly.
        viewModel.dashboardAppList.observe(viewLifecycleOwner, Observer {
            setAdapterForZohoBoxApps(it)
            if (!viewModel.isInitialAppListRefreshed) {
                if (appBackgroundRefreshThread != null && appBackgroundRefreshThread!!.isAppBackgroundRefreshThreadRunning) {
                    dismissLoadingBar()
                } else {
                    refreshAppList()
                }
            }
            // Once the initial refresh is done, a list that arrives while a background refresh is
            // flagged as running hides the loader, and dismissLoadingBar clears that flag.
            if (viewModel.isInitialAppListRefreshed && isBackgroundAppRefreshRunning) {
                dismissLoadingBar()
            }
            doFirstLoadCasesOnly()
        })
        // Fires once per section-list load. It applies the app's language, hands the section list
        // to the framework, and opens the application screen with the user, the app and whether
        // the list came from offline storage.
        viewModel.sectionListLoaded.observerEvent(viewLifecycleOwner) { application: ZCApplication? ->
            application ?: return@observerEvent
            doWorkForTranslationAfterFetchingSectionList(application)
            ZOHOCreator.setCurrentSectionList(viewModel.currentSectionList)
            val intent = Intent(mActivity, ApplicationDashBoardActivity::class.java)
            ZCTheme.setLayoutType(1)
            val bundle = Bundle()
            bundle.putParcelable("ZOHOUSER", viewModel.zohoUser.value)
            intent.putExtra("ISCACHED", true)
            intent.putExtra("ISFROMDASHBOARD", true)
            intent.putExtra("ZCAPPLICATION", application)
            intent.putExtra("IS_SECTION_LIST_LOADED_IN_OFFLINE_MODE", viewModel.isOfflineSectionListLoaded)
            intent.putExtras(bundle)
            activityOptionsCompat?.also {
                startActivity(intent, it.toBundle())
            } ?: startActivity(intent)
        }
        viewModel.toastMessage.observerEvent(viewLifecycleOwner) {
            Toast.makeText(mActivity, it, Toast.LENGTH_SHORT).show()
        }
        // The title gets a dropdown icon and becomes clickable only when at least one filter is
        // available. With none, the icon is removed and taps are ignored. Updates are skipped
        // while the fragment is hidden.
        viewModel.zcApplicationFilters.observe(viewLifecycleOwner, Observer {
            if (isHidden) {
                return@Observer
            }
            if (it.isNotEmpty()) {
                val menuTitleColor = if (ZCTheme.getTitleTextColor().startsWith("#"))
                    Color.parseColor(ZCTheme.getTitleTextColor()) else ZCBaseUtil.getThemeColor(1, mActivity)
                val fontIconDrawable = FontIconDrawable(mActivity, resources.getString(R.string.icon_dropdown), 6, menuTitleColor)
                fontIconDrawable.setPadding(0, ZCBaseUtil.dp2px(5, mActivity), 0, 0)
                actionBarTitleTextView?.setCompoundDrawablesWithIntrinsicBounds(null, null, fontIconDrawable, null)
                customToolbarTitleLayout?.isClickable = true
            } else {
                actionBarTitleTextView?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                customToolbarTitleLayout?.isClickable = false
            }
            if (it.isNotEmpty()) {
                actionBarTitleTextView?.text = getTextToShownOnToolbarForFilter(viewModel.currentAppsFilterId)
            }
        })
        // A failed install shows the exception's message, or a generic error text when there is
        // none.
        viewModel.installAppLiveData.observerEvent(viewLifecycleOwner) {
            if (it.status == ResourceStatus.ERROR) {
                ZCBaseUtil.showAlertDialog(mActivity, it.zcException?.message
                        ?: mActivity!!.resources.getString(R.string.commonerror_erroroccured), "")
            }
        }
        // With no saved application list file, the flag is set here, so the list observer will not
        // start a background refresh. LiveData delivers to these observers only after the view
        // lifecycle starts, so the observer already sees the flag set.
        if (!ZOHOCreator.isApplicationListFileExists) {
            viewModel.isInitialAppListRefreshed = true
        }
    }

    /**
     * Sends an analytics event when the system's don't-keep-activities setting changes, and only
     * on starts that load from the network. For the change test the saved value defaults to -2, so
     * the first run always stores the current value; for the "was it on" test it defaults to -1.
     * Example: a first run with setting 0 stores 0 and sends nothing. Switching to 1 logs "Dont
     * Keep Activities: 1". Switching back to 0 logs again, with 0, because the saved value 1 was
     * positive.
     */
    private fun addEventForDontKeepActivitiesIfRequired() {
        /*
         * Add event to JAnalytics if dont keep activities setting has value.
         */

        if (!isLoadAppsListFromCache) {
            val loginPrefs = mActivity!!.getSharedPreferences("Login", Context.MODE_PRIVATE)
            // The Global setting name is used from API 17 and the System name before that; either
            // read gives -1 when the setting is absent.
            val dontKeepActivitiesPropertyValue = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Settings.System.getInt(mActivity!!.contentResolver, Settings.Global.ALWAYS_FINISH_ACTIVITIES, -1)
            } else {
                Settings.System.getInt(mActivity!!.contentResolver, Settings.System.ALWAYS_FINISH_ACTIVITIES, -1)
            }

            val savedDontKeepActivitiesPropertyValue = loginPrefs.getInt("DONT_KEEP_ACTIVITIES_PROPERTY_VALUE", -2)
            if (savedDontKeepActivitiesPropertyValue != dontKeepActivitiesPropertyValue) {
                if (dontKeepActivitiesPropertyValue > 0 || loginPrefs.getInt("DONT_KEEP_ACTIVITIES_PROPERTY_VALUE", -1) > 0) {
                    MobileUtil.addJAnalyticsNonFatalException(String.format(Locale.US, "Dont Keep Activities: %d", dontKeepActivitiesPropertyValue), null)
                }
                loginPrefs.edit().putInt("DONT_KEEP_ACTIVITIES_PROPERTY_VALUE", dontKeepActivitiesPropertyValue).apply()
            }
        }
    }

    /**
     * Runs once per view model: isInitialLoadingDone is checked at the top and set at the end.
     * After a splash or login start it clears both origin flags, shows any pending announcement,
     * and schedules the offline form access job if that was not done before. Then come, in this
     * order: the analytics check, notification messages, the consent dialog or, when consent is
     * not shown, the last-crash dialog and update alert, the TLS notice, the download-resume
     * dialog and the offline entry banner.
     */
    private fun doFirstLoadCasesOnly() {
        if (viewModel.isInitialLoadingDone) {
            return
        }

        // Clearing both flags means later instances in the same process no longer count as just
        // after splash or login. This also lets onCreate report a refresh thread that is still
        // running.
        if (MobileUtil.isFromSplash() || MobileUtil.isFromLogin()) {
            MobileUtil.setIsFromLogin(false)
            MobileUtil.setIsFromSplash(false)
            showAnnouncementDialogIfRequired()
            val offlineFormAccessPrefs = mActivity!!.getSharedPreferences("OFFLINE_FORM_ACCESS_SCHEDULE", Context.MODE_PRIVATE)
            val isOfflineAccessScheduleStarted = offlineFormAccessPrefs.getBoolean("IS_OFFLINE_FORM_ACCESS_SCHEDULE_STARTED", false)
            // The flag saved in the schedule's own preference file makes sure the schedule is
            // created only once.
            if (!isOfflineAccessScheduleStarted) {
                // schedule interval of 14 days, in seconds
                MobileUtil.createOfflineFormAccessSchedule(mActivity!!.applicationContext, true, 1209600, "OFFLINE_FORM_ACCESS_SCHEDULE")
                val editor = offlineFormAccessPrefs.edit()
                editor.putBoolean("IS_OFFLINE_FORM_ACCESS_SCHEDULE_STARTED", true)
                editor.apply()
            }
        }
        addEventForDontKeepActivitiesIfRequired()
        showNotificationDialogIfRequired()
        // When the consent dialog is shown, the crash dialog and the update alert are skipped on
        // this first load, and showAppUpdateAlert stays as it was until a load callback sets it.
        val isShown = CreatorJAnalyticsUtil.setUserInstanceAndShowConsentDialog(mActivity!!, viewModel.zohoUser.value, null)
        if (!isShown) {
            CreatorJAnalyticsUtil.showLastSessionCrashedDialog(mActivity!!)
            showAppUpdateAlert = true
            showPendingAppUpdateAlertIfAny()
        }
        showAlertDialogForTLSVersionIfRequired()
        showDialogForSaveOfflineResumeIfRequired(mActivity)
        showLayoutForOfflineOrFailedEntriesIfEntryExists()
        viewModel.isInitialLoadingDone = true
    }

    /**
     * Hides the soft keyboard using the focused view's window token, or the fragment root's token
     * when nothing has focus. It clears that focus, then shows the host's bottom bar again.
     */
    internal fun clearFocus() {
        if (mActivity != null) {
            if (mActivity!!.currentFocus != null) {
                val imm = mActivity!!.application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(mActivity!!.currentFocus!!.windowToken, 0)
                mActivity!!.currentFocus!!.clearFocus()
            } else if (fragmentView != null && fragmentView!!.rootView != null) {
                val imm = mActivity!!.application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(fragmentView!!.rootView.windowToken, 0)
            }
        }
        if (mActivity is ZohoCreatorDashBoardActivity) {
            (mActivity as ZohoCreatorDashBoardActivity).toggleBottomBarVisibility(true)
        }
    }

    /**
     * Builds the dashboard's parts on the host's toolbar: a filter title with a dropdown icon that
     * opens the filter screen (request 2003), and a search bar inflated into the toolbar frame.
     * Only a CustomSupportToolbar gets them; for any other toolbar the title and search fields
     * stay null. Colours come from the theme when they are "#" hex strings, otherwise from
     * ZCBaseUtil.getThemeColor(1, ...).
     */
    fun constructLayoutForToolbar(toolbar: Toolbar?) {
        if (toolbar != null && toolbar is CustomSupportToolbar) {
            val dip = resources.displayMetrics.density
            customToolbarTitleLayout = toolbar.findViewById(R.id.customToolbarTitleLayout)
            actionBarTitleTextView = toolbar.findViewById(R.id.actionBarTitle)
            actionBarTitleTextView!!.text = getTextToShownOnToolbarForFilter(viewModel.currentAppsFilterId)
            toolbar.findViewById<ZCCustomTextView>(R.id.dropdown)?.visibility = View.GONE

            val menuTitleColor = if (ZCTheme.getTitleTextColor().startsWith("#"))
                Color.parseColor(ZCTheme.getTitleTextColor()) else ZCBaseUtil.getThemeColor(1, mActivity)
            actionBarTitleTextView!!.setPadding(0, 0, (5 * dip).toInt(), 0)
            val fontIconDrawable = FontIconDrawable(mActivity, resources.getString(R.string.icon_dropdown), 6, menuTitleColor)
            fontIconDrawable.setPadding(0, (5 * dip).toInt(), 0, 0)
            actionBarTitleTextView!!.setCompoundDrawablesWithIntrinsicBounds(null, null, fontIconDrawable, null)
            actionBarTitleTextView!!.compoundDrawablePadding = (7 * dip).toInt()
            val filterLayoutOnClickListener = View.OnClickListener {
                val intentToLoadFilter = Intent(mActivity, DashboardOptionsActivity::class.java)
                intentToLoadFilter.putExtra("LOAD_APPLICATION_FILTER_SCREEN", true)
                intentToLoadFilter.putExtra("Selected_Option", viewModel.currentAppsFilterId)
                // With no filters loaded yet, an empty list is sent, so the filter screen still
                // opens.
                val zcAppFilters = viewModel.zcApplicationFilters.value ?: emptyList<Int>()
                intentToLoadFilter.putIntegerArrayListExtra("Available_Filters", ArrayList(zcAppFilters))
                startActivityForResult(intentToLoadFilter, 2003)
            }
            customToolbarTitleLayout!!.setOnClickListener(filterLayoutOnClickListener)

            val imageIconColor = if (ZCTheme.getMenuIconColor().startsWith("#"))
                Color.parseColor(ZCTheme.getMenuIconColor()) else ZCBaseUtil.getThemeColor(1, mActivity)
            val searchBGColor = ContextCompat.getColor(mActivity!!, R.color.dashboard_search_bg_color)
            val searchHintColor = ContextCompat.getColor(mActivity!!, R.color.dashboard_search_hint_color)
            searchLayoutInToolbar = toolbar.findViewById(R.id.customToolbar_FrameLayout)
            val customSearchLayout = mActivity!!.layoutInflater.inflate(R.layout.custom_search_layout_in_toolbar, searchLayoutInToolbar, false)
            val searchLayoutParent: RelativeLayout = customSearchLayout.findViewById(R.id.custom_Search_Layout_Parent)
            searchEditText = customSearchLayout.findViewById(R.id.custom_Search_Layout_Search_EditText)
            val backImageView: ZCCustomTextView = customSearchLayout.findViewById(R.id.custom_Search_Layout_Back_ImageView)
            val closeImageView: ZCCustomTextView = customSearchLayout.findViewById(R.id.custom_Search_Layout_Close_ImageView)
            backImageView.setTextColor(imageIconColor)
            closeImageView.setTextColor(imageIconColor)
            searchEditText!!.setTextColor(imageIconColor)
            searchEditText!!.setHintTextColor(searchHintColor)
            searchEditText!!.hint = getString(R.string.sectionlist_toolbarsearch_message_searchby)
            ViewCompat.setBackgroundTintMode(searchLayoutParent, PorterDuff.Mode.SRC_OVER)
            ViewCompat.setBackgroundTintList(searchLayoutParent, ColorStateList.valueOf(ContextCompat.getColor(mActivity!!, R.color.dashboard_search_bg_tint_color)))
            searchLayoutParent.setBackgroundColor(searchBGColor)

            searchEditText!!.imeOptions = EditorInfo.IME_ACTION_SEARCH
            // Back clears the query, hides the bar and the keyboard, and brings back the bottom
            // bar and the menu items. Clearing the text also fires the watcher, which passes the
            // empty string to performSearch.
            backImageView.setOnClickListener {
                searchEditText!!.setText("")
                searchLayoutInToolbar!!.visibility = View.GONE
                clearFocus()
                isMenuShouldShown = true
                mActivity!!.invalidateOptionsMenu()
            }
            closeImageView.setOnClickListener { searchEditText!!.setText("") }
            // Every keystroke runs a search through the view model. The clear button shows only
            // while there is text.
            searchEditText!!.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                    val searchString = charSequence.toString()
                    if (searchString.isEmpty()) {
                        closeImageView.visibility = View.GONE
                    } else {
                        closeImageView.visibility = View.VISIBLE
                    }
                    viewModel.performSearch(searchString)
                }

                override fun afterTextChanged(editable: Editable) {}
            })
            // Returning false lets the editor's default handling of the action go on after the
            // keyboard is hidden.
            searchEditText!!.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboardAndClearFocus(mActivity!!, searchEditText)
                }
                false
            }
            searchLayoutInToolbar!!.addView(customSearchLayout)
            // Reopens the bar with the query kept in the view model, for example after the view
            // was rebuilt. Setting that text fires the watcher, which searches again.
            retainSearch(viewModel.searchString)
        }
    }

    /**
     * For a non-empty list the grid is shown, and an existing adapter is reused so only its data
     * changes. For an empty list, when the view model still has apps but none are in this list, a
     * no-apps-found message shows. When the user has no apps at all, a no-apps message shows and
     * the title loses its dropdown and click. The column count comes from the adapter only on
     * first creation; later it comes from onResume and onConfigurationChanged.
     */
    private fun setAdapterForZohoBoxApps(apps: List<ZCApplication>) {
        if (apps.isNotEmpty()) {
            noAppsTextView.visibility = View.GONE
            welcomeLayout!!.visibility = View.GONE
            gridView.visibility = View.VISIBLE
            if (zohoCreatorDashBoardAdapter != null) {
                zohoCreatorDashBoardAdapter!!.set(apps)
                zohoCreatorDashBoardAdapter!!.notifyDataSetChanged()
            } else {
                zohoCreatorDashBoardAdapter = ZohoCreatorDashBoardAdapter(mActivity, apps, iconsMap)
                gridView.numColumns = zohoCreatorDashBoardAdapter!!.noOfColumns
                gridView.adapter = zohoCreatorDashBoardAdapter
            }
        } else {
            if (!viewModel.isAppListEmpty()) {
                noAppsTextView.text = resources.getString(R.string.creatordashboard_message_noappsfound)
                noAppsTextView.visibility = View.VISIBLE
            } else {
                noAppsTextView.text = getString(R.string.creatordashboard_message_noapps)
                noAppsTextView.visibility = View.VISIBLE
                actionBarTitleTextView!!.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                customToolbarTitleLayout!!.isClickable = false
            }
            gridView.visibility = View.GONE
        }
    }

    /**
     * The search and create-app items use font-icon text views, 38 dp wide, as their action views.
     * The create-app view gets 5 dp of right padding, with 0.5 added to round to the nearest
     * pixel. Tapping it opens the options screen with LOAD_SCREEN 103 and request code 2000; that
     * result may carry a gallery app to install.
     */
    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.add_and_search_menu, menu)
        val density = resources.displayMetrics.density
        val menuItem = menu.findItem(R.id.action_create_app_menu_item)
        val searchMenu = menu.findItem(R.id.action_search_app_menu_item)
        val filterMenu = menu.findItem(R.id.action_application_filter_item)
        val menuIconColor = if (ZCTheme.getMenuIconColor().startsWith("#"))
            Color.parseColor(ZCTheme.getMenuIconColor()) else ZCBaseUtil.getThemeColor(1, mActivity)
        val fontIconDrawable = FontIconDrawable(mActivity, getString(R.string.icon_filter), 16, menuIconColor)
        filterMenu.icon = fontIconDrawable

        val searchIcon = getString(R.string.icon_search)
        var actionButtonTextView = getTextViewForFontIconInMenu(searchIcon)
        var buttonSize = (38 * density).toInt()
        var tvParams = ActionBar.LayoutParams(buttonSize, ViewGroup.LayoutParams.MATCH_PARENT)
        actionButtonTextView.gravity = Gravity.CENTER
        actionButtonTextView.layoutParams = tvParams
        searchMenu.actionView = actionButtonTextView
        actionButtonTextView.setOnClickListener { onClickForSearchMenuItem() }

        val createAppIcon = getString(R.string.icon_add_dashboard)
        actionButtonTextView = getTextViewForFontIconInMenu(createAppIcon)
        tvParams = ActionBar.LayoutParams(buttonSize, ViewGroup.LayoutParams.MATCH_PARENT)
        actionButtonTextView.gravity = Gravity.CENTER
        actionButtonTextView.setPadding(0, 0, (5 * density + 0.5).toInt(), 0)
        actionButtonTextView.layoutParams = tvParams
        menuItem.actionView = actionButtonTextView
        actionButtonTextView.setOnClickListener {
            val intent = Intent(mActivity, DashboardOptionsActivity::class.java)
            intent.putExtra("ZOHOUSER", viewModel.zohoUser.value as Parcelable?)
            intent.putExtra("LOAD_SCREEN", 103)
            startActivityForResult(intent, 2000)
        }
        // The create-app item stays only for a non-work-app user who has gallery install
        // permission and a non-empty login name without "@"; every other case removes it. With no
        // user at all the item stays in the menu, but the permission flag remains false, so
        // onPrepareOptionsMenu hides it.
        val zohoUser = viewModel.zohoUser.value
        if (zohoUser != null) {
            if (MobileUtil.isWorkApp() || !zohoUser.isUserHaveInstallGalleryAppPermission) {
                menu.removeItem(R.id.action_create_app_menu_item)
            } else {
                val loginName = zohoUser.loginName
                if (!loginName.isNullOrEmpty()) {
                    if (loginName.contains("@")) {
                        menu.removeItem(R.id.action_create_app_menu_item)
                    } else {
                        isUserHaveInstallGalleryAppPermission = true
                    }
                } else {
                    menu.removeItem(R.id.action_create_app_menu_item)
                }
            }
        }
        super.onCreateOptionsMenu(menu, menuInflater)
    }

    /**
     * Builds a centred 16 sp font-icon text view for a menu action. It takes the menu icon colour
     * when that is a "#" hex string, otherwise the theme colour.
     */
    private fun getTextViewForFontIconInMenu(unicodeValue: String): ZCCustomTextView {
        val resultTextView = ZCCustomTextView(mActivity, null)
        resultTextView.isFontIcon = true
        resultTextView.gravity = Gravity.CENTER
        resultTextView.text = unicodeValue
        resultTextView.setTextColor(if (ZCTheme.getMenuIconColor().startsWith("#")) Color.parseColor(ZCTheme.getMenuIconColor()) else ZCBaseUtil.getThemeColor(1, mActivity))
        resultTextView.textSize = 16f
        return resultTextView
    }

    /**
     * Builds and shows a filter dropdown under the anchor, listing the labels for the given ids in
     * order with a tick on the current one. Example: ids [1, 3] with current id 3 list the
     * all-applications and shared-with-me labels, with the tick at position 1. A current id that
     * is not in the list leaves position at -1, so no row gets a tick.
     */
    internal fun getPopUpWindowForFilters(layoutAnchor: RelativeLayout, filterIds: List<Int>, currentFilter: Int): PopupWindow {
        val wm = mActivity!!.windowManager
        val display = wm.defaultDisplay
        val width = display.width
        val height = display.height
        val menuInflater = mActivity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout = menuInflater.inflate(R.layout.spinnerlayout, null)
        val listView: ListView = layout.findViewById(R.id.spinnerlistView)
        val filtersInStringForm = ArrayList<String?>()
        var position = -1
        val numOfFilters = filterIds.size
        for (i in 0 until numOfFilters) {
            val filter = filterIds[i]
            if (currentFilter == filter) {
                position = i
            }
            filtersInStringForm.add(zcApplicationFiltersHashMap[filter])
        }
        val adapter = ApplicationFilterPopupArrayAdapter(mActivity!!, filtersInStringForm, position)
        listView.adapter = adapter
        // Being focusable with a background drawable, the popup closes on a touch outside it.
        val pw = PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        pw.isFocusable = true
        pw.setBackgroundDrawable(resources.getDrawable(R.drawable.dashboard_app_filter_popup_bg))
        pw.showAsDropDown(layoutAnchor, 0, 0)
        pw.setWindowLayoutMode(width, height)
        return pw
    }

    /**
     * Opens the search bar with an empty query and the keyboard up, and hides every menu item and
     * the bottom bar. It does nothing when the toolbar has no search layout.
     */
    private fun onClickForSearchMenuItem() {
        val layoutInToolbar = searchLayoutInToolbar
        if (layoutInToolbar != null) {
            layoutInToolbar.visibility = View.VISIBLE
            val searchEditTextInToolbar: EditText = layoutInToolbar.findViewById(R.id.custom_Search_Layout_Search_EditText)
            searchEditTextInToolbar.setText("")
            searchEditTextInToolbar.requestFocus()
            val imm = mActivity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(searchEditTextInToolbar, InputMethodManager.SHOW_IMPLICIT)
            isMenuShouldShown = false
            mActivity!!.invalidateOptionsMenu()
            if (mActivity is ZohoCreatorDashBoardActivity) {
                (mActivity as ZohoCreatorDashBoardActivity).toggleBottomBarVisibility(false)
            }
        }
    }

    /**
     * A null or empty query is skipped, so a fresh view starts with the bar closed.
     */
    private fun retainSearch(searchString: String?) {
        if (searchString == null || searchString.isEmpty()) {
            return
        }

        val layoutInToolbar = searchLayoutInToolbar
        if (layoutInToolbar != null) {
            layoutInToolbar.visibility = View.VISIBLE
            val searchEditTextInToolbar: EditText = layoutInToolbar.findViewById(R.id.custom_Search_Layout_Search_EditText)
            searchEditTextInToolbar.setText(searchString)
            isMenuShouldShown = false
            mActivity!!.invalidateOptionsMenu()
        }
    }

    /**
     * onPrepareOptionsMenu always hides the filter item, so the title's click listener is the
     * usual way to reach the filter screen. Both paths use request code 2003.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_search_app_menu_item -> {
                onClickForSearchMenuItem()
                true
            }
            R.id.action_application_filter_item -> {
                val intentToLoadFilter = Intent(mActivity!!, DashboardOptionsActivity::class.java)
                intentToLoadFilter.putExtra("LOAD_APPLICATION_FILTER_SCREEN", true)
                intentToLoadFilter.putExtra("Selected_Option", viewModel.currentAppsFilterId)
                val zcAppFilters = viewModel.zcApplicationFilters.value
                intentToLoadFilter.putIntegerArrayListExtra("Available_Filters", ArrayList(zcAppFilters!!))
                startActivityForResult(intentToLoadFilter, 2003)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Runs each time the menu is invalidated. Search mode hides all items, the create-app item
     * also needs the permission flag, and the filter item is always hidden. Every item and its
     * action view tree follow isMenuItemEnabled, because a custom action view handles its own
     * clicks.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val itemCount = menu.size()
        for (i in 0 until itemCount) {
            val menuItem = menu.getItem(i)
            if (menuItem.itemId == R.id.action_create_app_menu_item) {
                menuItem.isVisible = isUserHaveInstallGalleryAppPermission && isMenuShouldShown
            } else {
                menuItem.isVisible = isMenuShouldShown
            }
            if (menuItem.itemId == R.id.action_application_filter_item) {
                menuItem.isVisible = false
            }
            if (menuItem.actionView != null) {
                setEnabledPropertyForView(menuItem.actionView, isMenuItemEnabled)
            }
            menuItem.isEnabled = isMenuItemEnabled
        }
    }

    /**
     * Restores the screen after a load ends. Pull-to-refresh is reset only when no background
     * refresh is running, so that refresh keeps it off. It comes back on only when the arguments
     * allow it and it was enabled before the load.
     */
    private fun enableActions() {
        if (!isBackgroundAppRefreshRunning) {
            swipeRefreshLayout.isRefreshing = false
            swipeRefreshLayout.isEnabled = !disablePullToRefresh && isSwipeRefreshLayoutEnabledBeforeAsyncTask
        }
        isMenuItemEnabled = true
        mActivity!!.invalidateOptionsMenu()
        isLoadAppsListFromCache = false
        customToolbarTitleLayout?.isEnabled = true
        viewModel.isActionsAreDisabled.value = false
    }

    /**
     * Saves the current pull-to-refresh state before turning it off, and leaves it untouched while
     * its spinner is running. Menu items and the filter title are disabled, and the view model is
     * told that actions are off.
     */
    private fun disableActions() {
        isSwipeRefreshLayoutEnabledBeforeAsyncTask = swipeRefreshLayout.isEnabled
        if (!swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isEnabled = false
        }
        isMenuItemEnabled = false
        mActivity!!.invalidateOptionsMenu()
        customToolbarTitleLayout?.isEnabled = false
        viewModel.isActionsAreDisabled.value = true
    }

    /**
     * Examples: 1 gives the all-applications label and 4 the group-apps label. 2 gives the apps
     * label, a space and the owned-by-me label in lower case. An unknown id such as 9 falls back
     * to the all-applications label.
     */
    internal fun getTextToShownOnToolbarForFilter(selectedOption: Int): String {
        when {
            selectedOption == 1 -> return zcApplicationFiltersHashMap[selectedOption]!!
            selectedOption == 4 -> return getString(R.string.creatordashboard_label_groupapps)
            else -> {
                val ownerName = zcApplicationFiltersHashMap[selectedOption]
                return if (ownerName != null) {
                    getString(R.string.creatordashboard_label_apps) + " " + ownerName.toLowerCase()
                } else {
                    getString(R.string.creatordashboard_label_allmyapplications)
                }
            }
        }
    }

    /**
     * Handles three request codes. 2000 returns a gallery app to install, which loads as action 2
     * with the install loader and an error alert. 2003 returns the chosen filter, defaulting to 1,
     * which retitles the toolbar and refilters the list. 2004 is the certificate consent;
     * cancelling it closes the activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2000) {
            if (resultCode == Activity.RESULT_OK) {
                val installApplication = data?.getParcelableExtra<ZCGalleryApplication>("TO_INSTALL_APP")
                if (installApplication != null) {
                    val properties = asyncProperties(viewModel) {
                        progressbarId = R.id.relativelayout_progressbar
                        networkErrorId = R.id.networkerrorlayout
                        loaderType = 999
                        loaderText = mActivity!!.resources.getString(R.string.creatordashboard_galleryinstall_message_settingupapplication)
                        showCrouton = true
                        showAlertDialogForErrorOccurredCase = true
                        actionID = 2
                    }
                    viewModel.installGalleryApp(installApplication, properties)
                }
            }
        } else if (requestCode == 2003) {
            if (resultCode == Activity.RESULT_OK) {
                val currentFilter = data?.getIntExtra("Selected_Option", 1) ?: 1
                val toolbarTitle = getTextToShownOnToolbarForFilter(currentFilter)
                actionBarTitleTextView!!.text = toolbarTitle
                viewModel.setFilter(currentFilter)
            }
        } else if (requestCode == 2004) {
            if (resultCode == Activity.RESULT_CANCELED) {
                finish()
            }
        }
    }

    /**
     * Slides the refresh loader in and starts a thread with the updating message, stored in the
     * companion field loadingTextViewThread. An animation failure is only logged, and the loader
     * is still shown.
     */
    fun showLoadingBar() {
        val enableRefreshLoadingBar = fragmentView!!.findViewById<LinearLayout>(R.id.appRefreshLoader)
        try {
            enableRefreshLoadingBar.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_up))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        enableRefreshLoadingBar.visibility = View.VISIBLE
        val message: String = mActivity!!.resources.getString(R.string.ui_label_updating)
        loadingTextViewThread = LoadingTextViewThread(message)
        loadingTextViewThread!!.start()
    }

    /**
     * May be called from any thread, since the update is posted to the UI thread. The fragment's
     * view must still exist when the post runs.
     */
    fun setTextToLoading(text: String?) {
        mActivity?.runOnUiThread {
            val loadingTextView: ZCCustomTextView = fragmentView!!.findViewById(R.id.loadingTextView)
            loadingTextView.text = text
        }
    }

    /**
     * Clears the shared running flag first, so a later enableActions can restore pull-to-refresh.
     * It then stops the text thread and slides the loader out if it is visible.
     */
    fun dismissLoadingBar() {
        isBackgroundAppRefreshRunning = false
        loadingTextViewThread?.stopThread()
        val enableRefreshLoadingBar = fragmentView!!.findViewById<LinearLayout>(R.id.appRefreshLoader)
        if (enableRefreshLoadingBar.visibility == View.VISIBLE) {
            try {
                enableRefreshLoadingBar.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_down))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            enableRefreshLoadingBar.visibility = View.GONE
        }
    }

    /**
     * Shows the loader without animation while a background refresh is still flagged as running.
     */
    fun checkAndShowAppRefreshLoader() {
        if (isBackgroundAppRefreshRunning) {
            val enableRefreshLoadingBar = fragmentView!!.findViewById<LinearLayout>(R.id.appRefreshLoader)
            enableRefreshLoadingBar.visibility = View.VISIBLE
        }
    }

    fun hideAppRefreshLoader() {
        val enableRefreshLoadingBar = fragmentView?.findViewById<LinearLayout>(R.id.appRefreshLoader)
        enableRefreshLoadingBar?.visibility = View.GONE
    }

    /**
     * Starts a network fetch with the spinner already showing; the load callback stops the spinner
     * on success or error.
     */
    private fun pullToRefreshAction() {
        swipeRefreshLayout.isRefreshing = true
        val properties = asyncProperties(viewModel) { }
        viewModel.fetchApplicationListFromNetwork(properties)
    }

    /**
     * Marks a background refresh as running and starts a new thread stored in the companion.
     * Pull-to-refresh stays off until dismissLoadingBar clears the flag and a later enableActions
     * runs.
     */
    private fun refreshAppList() {
        isBackgroundAppRefreshRunning = true
        swipeRefreshLayout.isEnabled = false
        appBackgroundRefreshThread = AppBackgroundRefreshThread()
        appBackgroundRefreshThread!!.start()
    }

    private fun stopAppRefresh() {
        if (appBackgroundRefreshThread != null) {
            appBackgroundRefreshThread!!.interrupt()
        }
        dismissLoadingBar()
    }

    /**
     * Shows a banner with the count of entries not yet sent: failed entries when a network is
     * available, unsynced offline entries otherwise. Example: online with 3 failures shows "3 "
     * plus the failed-entries label on the failed colour; offline with 1 shows the
     * one-offline-entry text. A zero count hides the banner, and a database error returns leaving
     * the banner as it was. Nothing happens without the record database, the banner views or the
     * offline_action table.
     */
    fun showLayoutForOfflineOrFailedEntriesIfEntryExists() {
        val recordDBHelper = ZOHOCreator.getRecordDBHelper() ?: return
        if (offlineEntriesCountLayout != null &&
                offlineEntriesCountTextView != null &&
                recordDBHelper.isTableAvailable("offline_action")) {
            val isNetworkAvailable = ZCBaseUtil.isNetworkAvailable(mActivity)
            var pendingEntries = 0
            try {
                pendingEntries = if (isNetworkAvailable) {
                    recordDBHelper.allFailedEntriesCount
                } else {
                    recordDBHelper.offlineUnsyncedEntriesCount
                }
            } catch (e: SQLException) {
                e.printStackTrace()
                return
            }
            // The app list is switched to match the connection whenever entries are pending or the
            // banner was showing. So it is also switched once more when the last pending entry
            // clears.
            if (offlineEntriesCountLayout!!.visibility == View.VISIBLE || pendingEntries > 0) {
                viewModel.toggleOnlineAndOfflineAppListIfRequired(!isNetworkAvailable)
            }
            if (pendingEntries > 0 && isAdded) {
                offlineEntriesCountLayout!!.visibility = View.VISIBLE
                if (isNetworkAvailable) {
                    if (pendingEntries == 1) {
                        offlineEntriesCountTextView!!.text = getString(R.string.one_failed_entry)
                    } else {
                        offlineEntriesCountTextView!!.text = "$pendingEntries ${getString(R.string.ui_label_failedentries)}"
                    }
                    offlineEntriesCountLayout!!.setBackgroundColor(ContextCompat.getColor(mActivity!!, R.color.dashboard_failed_entries_layout_bg_color))
                } else {
                    if (pendingEntries == 1) {
                        offlineEntriesCountTextView!!.text = getString(R.string.one_offline_entry)
                    } else {
                        offlineEntriesCountTextView!!.text = "$pendingEntries ${getString(R.string.applicationlist_label_offlineentries)}"
                    }
                    offlineEntriesCountLayout!!.setBackgroundColor(ContextCompat.getColor(mActivity!!, R.color.dashboard_offline_entries_layout_bg_color))
                }
            } else {
                offlineEntriesCountLayout!!.visibility = View.GONE
            }
        }
    }

    /**
     * Empties the search frame on the shared toolbar.
     */
    fun clearAllViews() {
        searchLayoutInToolbar?.removeAllViews()
    }

    /**
     * Returns the inflated root, or null before onCreateView.
     */
    override fun getFragmentView(): View? {
        return fragmentView
    }

    /**
     * Back first closes an open search through its back button's listener; otherwise it finishes
     * the activity. The press is always consumed.
     */
    override fun interceptBackPressed(): Boolean {
        if (searchLayoutInToolbar != null && searchLayoutInToolbar!!.visibility == View.VISIBLE) {
            val backImageView: ZCCustomTextView = searchLayoutInToolbar!!.findViewById(R.id.custom_Search_Layout_Back_ImageView)
            backImageView.callOnClick()
        } else {
            finish()
        }
        return true
    }

    /**
     * Marks the app as no longer started before finishing the host.
     */
    private fun finish() {
        ZCBaseUtil.setAppStarted(false)
        mActivity!!.finish()
    }

    /**
     * On return it shows a pending update alert if allowed, and reapplies the system configuration
     * when the app's differs. When the display width changed, it resets the grid to 5 columns in
     * landscape or 3 in portrait. It then refreshes the offline banner and matches the app list to
     * the connection.
     */
    override fun onResume() {
        super.onResume()
        if (canShowAppUpdateAlert()) {
            showPendingAppUpdateAlertIfAny()
        }
        if (ZCBaseUtil.isAppConfigurationDifferentFromSystem(mActivity)) {
            onConfigurationChanged(Resources.getSystem().configuration)
        }
        // The grid is found through the activity, so it is null when this view is not attached;
        // the column and banner updates are then skipped.
        val gridView = mActivity!!.findViewById<TouchyGridView>(R.id.gridView1)
        if (gridView != null && zohoCreatorDashBoardAdapter != null) {
            val wm = mActivity!!.windowManager
            val display = wm.defaultDisplay
            if (display.width != zohoCreatorDashBoardAdapter!!.screenWidth) {
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    zohoCreatorDashBoardAdapter!!.setScreenWidthValue(display.width, 5)
                    gridView.numColumns = 5
                } else {
                    zohoCreatorDashBoardAdapter!!.setScreenWidthValue(display.width, 3)
                    gridView.numColumns = 3
                }
            }
        }
        if (gridView != null) {
            showLayoutForOfflineOrFailedEntriesIfEntryExists()
        }
        viewModel.toggleOnlineAndOfflineAppListIfRequired(!ZCBaseUtil.isNetworkAvailable(mActivity))
    }

    /**
     * Recomputes the column count from the new orientation (5 in landscape, 3 otherwise) and gives
     * the adapter the current display width.
     */
    override fun onConfigurationChanged(config: Configuration) {
        super.onConfigurationChanged(config)
        val display = mActivity!!.windowManager.defaultDisplay
        val gridView: TouchyGridView? = mActivity!!.findViewById(R.id.gridView1)
        if (gridView != null && zohoCreatorDashBoardAdapter != null) {
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                zohoCreatorDashBoardAdapter!!.setScreenWidthValue(display.width, 5)
                gridView.numColumns = 5
            } else {
                zohoCreatorDashBoardAdapter!!.setScreenWidthValue(display.width, 3)
                gridView.numColumns = 3
            }
        }
    }

    /**
     * The toolbar belongs to the activity and outlives this view. So the fragment closes its
     * search, detaches the title listener, removes its search views and strips the dropdown before
     * its view goes. The focus clearing is posted, so it runs after the current teardown.
     */
    override fun onDestroyView() {
        if (searchLayoutInToolbar != null && searchLayoutInToolbar!!.visibility == View.VISIBLE) {
            searchLayoutInToolbar!!.visibility = View.GONE
            Handler().post { clearFocus() }
            isMenuShouldShown = true
            mActivity?.invalidateOptionsMenu()
        }
        if (customToolbar != null) {
            customToolbarTitleLayout?.setOnClickListener(null)
            searchLayoutInToolbar?.removeAllViews()
            actionBarTitleTextView?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            actionBarTitleTextView?.maxWidth = Integer.MAX_VALUE
        }
        super.onDestroyView()
    }

    /**
     * The shared refresh thread is interrupted before super and cleared after it, and
     * fragmentInstance is reset, so later instances never see this one or its thread.
     */
    override fun onDestroy() {
        if (appBackgroundRefreshThread != null) {
            appBackgroundRefreshThread!!.interrupt()
        }
        super.onDestroy()
        appBackgroundRefreshThread = null
        fragmentInstance = null
    }

    /**
     * Shows a notice only while IS_LOWER_SSL_VERSION_REPORTED is set in the Login preferences. The
     * positive button opens a help page in a custom tab and dismisses; the negative button only
     * dismisses. The flag is not cleared here, so the notice shows on every first load while the
     * flag stays set.
     */
    private fun showAlertDialogForTLSVersionIfRequired() {
        val loginPreferences = mActivity!!.getSharedPreferences("Login", Context.MODE_PRIVATE)
        val showAlertDialog = loginPreferences.getBoolean("IS_LOWER_SSL_VERSION_REPORTED", false)
        if (showAlertDialog) {
            val alertMessage = mActivity!!.resources.getString(R.string.creatordashboard_message_lowertlsversion, mActivity!!.resources.getString(R.string.ui_label_appname))
            val alertDialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(mActivity!!, "", alertMessage, mActivity!!.resources.getString(R.string.ui_label_knowmore))
            ZCBaseUtil.getAlertDialogButton(alertDialog, DialogInterface.BUTTON_NEGATIVE).text = mActivity!!.resources.getString(R.string.ui_label_close)
            val positiveButton = ZCBaseUtil.getAlertDialogButton(alertDialog, DialogInterface.BUTTON_POSITIVE)
            positiveButton.setOnClickListener {
                val helpURL = "https://help.example/portal/community/topic/tls-v1-2-upgrade"
                ZCBaseUtil.loadURLInChromeTab(mActivity, this@CreatorDashboardFragment, helpURL, null, false, -1)
                alertDialog.dismiss()
            }
            val negativeButton = ZCBaseUtil.getAlertDialogButton(alertDialog, DialogInterface.BUTTON_NEGATIVE)
            negativeButton.setOnClickListener { alertDialog.dismiss() }
        }
    }

    /**
     * Shows a stored announcement at most once. Its record id, -1 when there is none, is compared
     * with the last id shown; it is then saved as shown and the stored announcement is wiped
     * before any dialog appears. It shows only when the user has an app with category 1 and either
     * the showToAll or the show flag is set. With button text it gets a link button; otherwise it
     * shows as a plain alert. Any exception is logged and ignored.
     */
    private fun showAnnouncementDialogIfRequired() {
        try {
            val announcementPreferences = mActivity!!.getSharedPreferences("ANNOUNCEMENT_SHARED_PREFERENCE_ID", Context.MODE_PRIVATE)
            val announcementRecordId = announcementPreferences.getLong("announcementRecId", -1)
            //if no announcement
            if (announcementRecordId == -1L) {
                return
            }
            val appRecordPreferences = mActivity!!.getSharedPreferences("AppRecord", Context.MODE_PRIVATE)
            val lastReportId = appRecordPreferences.getLong("recordId", -1L)
            val versionName = MobileUtil.getPackageInfo(mActivity).versionName

            //check if the announcement is a new one
            if (announcementRecordId == lastReportId) {
                return
            }
            val ZOHOEditor = appRecordPreferences.edit()
            ZOHOEditor.putLong("recordId", announcementRecordId)
            // commit writes at once, so the shown id is stored before the dialog is built.
            ZOHOEditor.commit()

            val tempMessage = announcementPreferences.getString("message", "")
            val tempButtonText = announcementPreferences.getString("button_Text", "")
            val tempShowToAll = announcementPreferences.getBoolean("showToAll", false)
            val tempShowToSpecific = announcementPreferences.getBoolean("show", false)
            val tempButtonLink = announcementPreferences.getString("button_Link", "")

            val announcementEditor = announcementPreferences.edit()
            announcementEditor.putLong("announcementRecId", -1L)
            announcementEditor.putString("message", "")
            announcementEditor.putString("button_Text", "")
            announcementEditor.putBoolean("showToAll", false)
            announcementEditor.putBoolean("show", false)
            announcementEditor.putString("button_Link", "")
            announcementEditor.apply()
            val appCategoryList = viewModel.allApplicationList
            val isCustomDesignApps = appCategoryList.any { it.appCategory == 1 }
            if (isCustomDesignApps) {
                if (tempShowToAll || tempShowToSpecific) {
                    if (!tempButtonText.isNullOrEmpty()) {
                        val twoButtonDialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(mActivity, "", Html.fromHtml(tempMessage).toString(), Html.fromHtml(tempButtonText).toString())
                        val neutralButton = ZCBaseUtil.getAlertDialogButton(twoButtonDialog, DialogInterface.BUTTON_NEGATIVE)
                        if (neutralButton is Button) {
                            neutralButton.text = getString(R.string.ui_label_close)
                        }
                        val negativeButton = ZCBaseUtil.getAlertDialogButton(twoButtonDialog, DialogInterface.BUTTON_POSITIVE)
                        negativeButton.setOnClickListener {
                            if (!tempButtonLink.isNullOrEmpty()) {
                                // The link is HTML-decoded twice, so text escaped twice still
                                // becomes a plain URL. For example, "&amp;amp;" turns into "&amp;"
                                // and then into "&". The dialog stays open when the link is empty.
                                val buttonLink = Html.fromHtml(Html.fromHtml(tempButtonLink).toString()).toString()
                                val openActionDialogIntent = Intent(Intent.ACTION_VIEW, Uri.parse(buttonLink))
                                startActivity(Intent.createChooser(openActionDialogIntent, mActivity!!.resources.getString(R.string.generalinfo_choosermessage_completeactionusing)))
                                twoButtonDialog.dismiss()
                            }
                        }
                    } else {
                        val alertDialog = ZCBaseUtil.showAlertDialog(mActivity, tempMessage, "")
                        val neutralButton = ZCBaseUtil.getAlertDialogButton(alertDialog, DialogInterface.BUTTON_NEUTRAL)
                        if (neutralButton is Button) {
                            neutralButton.text = getString(R.string.ui_label_close)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Shows the next queued notification message. Messages sit in NotifiationPref under string
     * keys counting up from StartIndexOfNotificationMsg, and NoOfNotificationPending holds how
     * many remain. A launch marked EXTERNAL_NOTIFICATION shows the host's own dialog instead.
     * Nothing runs once isCustomMessageShownToUser is set.
     */
    private fun showNotificationDialogIfRequired() {
        if (mActivity!!.intent.getBooleanExtra("EXTERNAL_NOTIFICATION", false)) {
            if (mActivity is ZohoCreatorDashBoardActivity) {
                (mActivity as ZohoCreatorDashBoardActivity).showAlertDialogForMessageFromNotification()
                return
            }
        }

        if (ZohoCreatorDashBoardActivity.isCustomMessageShownToUser) {
            return
        }

        val prefs = mActivity!!.getSharedPreferences("NotifiationPref", Context.MODE_PRIVATE)
        var noOfNotificationPending = prefs.getInt("NoOfNotificationPending", 0)
        if (noOfNotificationPending > 0) {
            var startIndex = prefs.getInt("StartIndexOfNotificationMsg", 0)
            var rateUsMessage = ""
            var firstMessageToShownToUser: String? = prefs.getString(startIndex.toString(), null)

            /*
             * Announcement-shared-preference is checked and if any entry is found then that is skipped*/
            if (firstMessageToShownToUser != null) {
                // An announcement marker is skipped by advancing the queue. Example: 3 pending
                // from index 5, with the marker at "5", become 2 pending from 6, and the message
                // at "6" is used unless it is another marker. With only one pending, the message
                // becomes null and the queue is cleared below.
                if (firstMessageToShownToUser == "###zc_announcement###") {
                    mActivity!!.getSharedPreferences("ANNOUNCEMENT_SHARED_PREFERENCE_ID", Context.MODE_PRIVATE)
                    if (noOfNotificationPending > 1) {
                        val editor = prefs.edit()
                        val pendingCount = noOfNotificationPending - 1
                        editor.putInt("NoOfNotificationPending", pendingCount)
                        val nextIndex = startIndex + 1
                        editor.putInt("StartIndexOfNotificationMsg", nextIndex)
                        editor.apply()
                        val tempString = prefs.getString(nextIndex.toString(), null)
                        if (tempString == null || tempString != "###zc_announcement###") {
                            firstMessageToShownToUser = prefs.getString(nextIndex.toString(), null)
                            noOfNotificationPending = pendingCount
                            startIndex = nextIndex
                        }
                    } else {
                        firstMessageToShownToUser = null
                    }
                }
            }

            // A rate-us entry starts with the 15-character prefix, and the rest is its message. So
            // "###zc_rateus###Thanks" yields "Thanks", and the bare prefix yields an empty
            // message.
            if (firstMessageToShownToUser != null && firstMessageToShownToUser.startsWith("###zc_rateus###")) {
                if (firstMessageToShownToUser.length > 15) {
                    rateUsMessage = firstMessageToShownToUser.substring(15)
                }
                (mActivity as ZohoCreatorDashBoardActivity).setRateUsMessage(rateUsMessage)
            } else {
                (mActivity as ZohoCreatorDashBoardActivity).setCustomMessageToShownToUserFromNotification(firstMessageToShownToUser)
            }
            // After showing, the queue moves forward by one, or is cleared when this was the last
            // message.
            ZohoCreatorDashBoardActivity.isCustomMessageShownToUser = (mActivity as ZohoCreatorDashBoardActivity).showAlertDialogForMessageFromNotification()
            val editor = prefs.edit()
            if (noOfNotificationPending > 1) {
                editor.putInt("NoOfNotificationPending", noOfNotificationPending - 1)
                editor.putInt("StartIndexOfNotificationMsg", startIndex + 1)
            } else {
                editor.clear()
            }
            editor.apply()
        }
    }

    /**
     * Re-checks the offline banner each time the base class reports a connectivity mode change.
     */
    override fun onToggleOfflineAndOnlineMode(isDisconnectFound: Boolean, isAutoSync: Boolean) {
        super.onToggleOfflineAndOnlineMode(isDisconnectFound, isAutoSync)
        showLayoutForOfflineOrFailedEntriesIfEntryExists()
    }

    /**
     * Only the dashboard activity as host shows the alert; any other host ignores the call.
     */
    private fun showPendingAppUpdateAlertIfAny() {
        val currentActivity = mActivity
        if (currentActivity is ZohoCreatorDashBoardActivity) {
            currentActivity.showPendingAppUpdateAlertIfAny()
        }
    }

    override fun reloadComponent() {
    }

    /**
     * Read by onResume to decide whether to show a pending update alert.
     */
    internal fun canShowAppUpdateAlert(): Boolean {
        return showAppUpdateAlert
    }

    /**
     * Row adapter for the filter popup. It passes resource 0 to the superclass because getView
     * inflates its own row layout, reuses recycled rows, and shows the tick only at
     * selectedPosition.
     */
    private class ApplicationFilterPopupArrayAdapter(context: Context, filterStrings: List<String?>, selectedPosition: Int) : ArrayAdapter<String?>(context, 0, filterStrings) {
        private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        private val texts: List<String?> = filterStrings
        var selectedPosition: Int = selectedPosition

        override fun getView(position: Int, convertedView: View?, parent: ViewGroup): View {
            var view = convertedView
            if (view == null) {
                view = inflater.inflate(R.layout.layout_for_dashboard_app_filter_popup, null, false)
            }
            val appFilterName: ZCCustomTextView = view!!.findViewById(R.id.dashboard_App_Filter_Popup_FilterName_TextView)
            val selectionSymbol: ZCCustomTextView = view.findViewById(R.id.dashboard_App_Filter_Popup_Selection_ImageView)
            appFilterName.text = texts[position]

            if (position == selectedPosition) {
                selectionSymbol.setTextColor(ContextCompat.getColor(context, R.color.dashboard_filter_tick_color))
                selectionSymbol.visibility = View.VISIBLE
            } else {
                selectionSymbol.visibility = View.GONE
            }

            return view
        }
    }

    companion object {
        /**
         * Companion fields are shared by every instance and outlive any single fragment.
         */
        var isBackgroundAppRefreshRunning = false
        var loadingTextViewThread: LoadingTextViewThread? = null
            private set
        /**
         * Set in onCreate and cleared in onDestroy.
         */
        var fragmentInstance: CreatorDashboardFragment? = null
            private set
        private var appBackgroundRefreshThread: AppBackgroundRefreshThread? = null

        /**
         * Applies the enabled state to the view and, for a ViewGroup, to every descendant.
         */
        private fun setEnabledPropertyForView(view: View?, enabled: Boolean) {
            if (view != null) {
                if (view is ViewGroup) {
                    view.isEnabled = enabled
                    val childrenCount = view.childCount
                    for (i in 0 until childrenCount) {
                        setEnabledPropertyForView(view.getChildAt(i), enabled)
                    }
                } else {
                    view.isEnabled = enabled
                }
            }
        }

        /**
         * Nothing runs when the host is not the dashboard activity, when its download dialog is
         * already up, or when the download service is running. A resume on the dialog starts the
         * download service and sets FILES_DOWNLOAD_STATUS to "1"
         * for every paused table. In the type preference, 0 means images and files, 1 images only,
         * and 2 files only; a missing value keeps the files wording.
         */
        fun showDialogForSaveOfflineResumeIfRequired(activity: ZCBaseActivity?) {
            if (activity !is ZohoCreatorDashBoardActivity) {
                return
            }
            if (activity.isFileDownloadDialogShown) {
                return
            }
            if (MobileUtil.isMyServiceRunning(FileDownloadService::class.java, activity)) {
                return
            }
            var messagePart2 = ""
            val recordDBHelper = ZOHOCreator.getRecordDBHelper()!!
            // Each entry is a map holding keys such as TABLE_NAME and VIEW_DISP_NAME for one
            // report whose file download is paused.
            val formIDTableNames = recordDBHelper.fileDownloadPausedViewTableNamesInfo
            if (formIDTableNames != null && formIDTableNames.isNotEmpty()) {
                if (formIDTableNames.size > 1) {
                    // Several reports are named in one message, joined by ", ", giving for example
                    // "Orders, Tasks".
                    val viewNames = StringBuilder()
                    for (tableNameHashMap in formIDTableNames) {
                        if (viewNames.isNotEmpty()) {
                            viewNames.append(", ")
                        }
                        viewNames.append(tableNameHashMap["VIEW_DISP_NAME"])
                    }
                    messagePart2 = activity.resources.getString(R.string.offline_report_files_download_resume_message_multiplereport, viewNames.toString())
                } else {
                    val viewName = formIDTableNames[0]["VIEW_DISP_NAME"]
                    messagePart2 = activity.resources.getString(R.string.offline_report_files_download_resume_message_forfiles, viewName)
                    val fileTypeToBeDownloaded = activity.getSharedPreferences("FileDownloadService", Context.MODE_PRIVATE).getInt("F_TYPES_" + formIDTableNames[0]["TABLE_NAME"], -1)
                    if (fileTypeToBeDownloaded != -1) {
                        if (fileTypeToBeDownloaded == 0) {
                            messagePart2 = activity.resources.getString(R.string.offline_report_files_download_resume_message_forimagesandfiles, viewName)
                        } else if (fileTypeToBeDownloaded == 1) {
                            messagePart2 = activity.resources.getString(R.string.offline_report_files_download_resume_message_forimages, viewName)
                        } else if (fileTypeToBeDownloaded == 2) {
                            messagePart2 = activity.resources.getString(R.string.offline_report_files_download_resume_message_forfiles, viewName)
                        }
                    }
                }

                // The flag is set before the dialog shows, so any later call returns early while
                // the dialog is up.
                activity.isFileDownloadDialogShown = true
                val resumeDialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(activity, "", messagePart2, activity.resources.getString(R.string.ui_label_resume))
                ZCBaseUtil.getAlertDialogButton(resumeDialog, DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                    for (tableNameHashMap in formIDTableNames) {
                        recordDBHelper.updateValuesInOfflineViewsDetailTable("view_details", "1", "FILES_DOWNLOAD_STATUS", tableNameHashMap["TABLE_NAME"]!!)
                    }
                    activity.startService(Intent(activity, FileDownloadService::class.java))
                    resumeDialog.dismiss()
                }
            }
        }

        /**
         * This method is used to hide the softkeyboard and clear the focus from the editext
         *
         * @param mActivity -> used to get the currentfocus and application service
         * @param view      -> used to get the windowtoken of the view, if the currentfocus is null
         * @param clear     -> if true clear the focus from view else dont clear the focus
         */
        fun hideKeyboardAndClearFocus(mActivity: AppCompatActivity, view: View?, clear: Boolean = true) {
            val imm = mActivity.application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The focused view's token is preferred, and the given view is used only when nothing
            // has focus. Focus is cleared only when a token was found.
            val windowToken: IBinder?
            if (mActivity.currentFocus != null) {
                windowToken = mActivity.currentFocus!!.windowToken
            } else {
                windowToken = view?.windowToken
            }
            if (windowToken != null) {
                imm.hideSoftInputFromWindow(windowToken, 0)
                if (clear) {
                    mActivity.currentFocus?.clearFocus()
                }
            }
        }

        /**
         * Configures the search UI layout inside the toolbar and returns the configured search component.
         * If the search component is already created, the active holding objects such as activity and fragment are changed instead.
         *
         * @param mActivity -> active holding activity object
         * @param fragment  -> active holding fragment object
         * @return -> configured SearchUI component
         */
        fun configureAndGetSearchLayoutInToolbar(mActivity: AppCompatActivity, fragment: ZCFragment, customToolbar: CustomSupportToolbar, searchUICallback: SearchUICallback): SearchUIClientHelper {
            //if the searchUIClientHelper is already created, then change the active activity and fragment in the component
            if (customToolbar.searchUIClientHelper != null) {
                customToolbar.searchUIClientHelper.changeCurrentHoldingObject(mActivity, fragment, searchUICallback)
                return customToolbar.searchUIClientHelper
            }
            val menuIconColor: Int = if (ZCTheme.getMenuIconColor().startsWith("#"))
                Color.parseColor(ZCTheme.getMenuIconColor()) else ZCBaseUtil.getThemeColor(mActivity)
            //background and hint colors for the search layout
            val searchBGColor: Int
            val searchHintColor: Int
            // The dashboard theme uses fixed search colours. Other themes fill the bar with the
            // theme colour, use the regular search hint colour and set a custom cursor drawable.
            if (ZCTheme.isDashBoardTheme()) {
                searchBGColor = ContextCompat.getColor(mActivity, R.color.dashboard_search_bg_color)
                searchHintColor = ContextCompat.getColor(mActivity, R.color.dashboard_search_hint_color)
            } else {
                searchBGColor = ZCBaseUtil.getThemeColor(mActivity)
                searchHintColor = ContextCompat.getColor(mActivity, R.color.search_hint_color)
            }
            val searchLayoutInToolbar: FrameLayout = customToolbar.findViewById(R.id.customToolbar_FrameLayout)
            val customSearchLayout = mActivity.layoutInflater.inflate(R.layout.custom_search_layout_in_toolbar, searchLayoutInToolbar, false)

            val searchUIClientHelperImpl = SearchUIClientHelperImpl(mActivity, fragment, customToolbar, searchLayoutInToolbar, customSearchLayout, searchUICallback)
            // The helper is stored on the toolbar before the views are wired. A later call for the
            // same toolbar then takes the early return and only changes the holding objects.
            customToolbar.searchUIClientHelper  = searchUIClientHelperImpl
            val searchLayoutParent: RelativeLayout = customSearchLayout.findViewById(R.id.custom_Search_Layout_Parent)
            val searchEditText: EditText = customSearchLayout.findViewById(R.id.custom_Search_Layout_Search_EditText)
            val backImageView: ZCCustomTextView = customSearchLayout.findViewById(R.id.custom_Search_Layout_Back_ImageView)
            val closeImageView: ZCCustomTextView = customSearchLayout.findViewById(R.id.custom_Search_Layout_Close_ImageView)
            backImageView.setTextColor(menuIconColor)
            closeImageView.setTextColor(menuIconColor)
            searchEditText.setTextColor(menuIconColor)
            searchEditText.setHintTextColor(searchHintColor)
            searchEditText.hint = mActivity.getString(R.string.sectionlist_toolbarsearch_message_searchby)

            if (!ZCTheme.isDashBoardTheme()) {
                ZCBaseUtil.setEditTextCursorDrawable(searchEditText, R.drawable.cursor_drawable_while)
            }
            ViewCompat.setBackgroundTintMode(searchLayoutParent, PorterDuff.Mode.SRC_OVER)
            ViewCompat.setBackgroundTintList(searchLayoutParent, ColorStateList.valueOf(ContextCompat.getColor(mActivity, R.color.dashboard_search_bg_tint_color)))
            searchLayoutParent.setBackgroundColor(searchBGColor)

            searchEditText.imeOptions = EditorInfo.IME_ACTION_SEARCH
            backImageView.setOnClickListener {
                searchEditText.setText("")
                hideKeyboardAndClearFocus(mActivity, searchEditText)
                searchLayoutInToolbar.visibility = View.GONE
            }
            closeImageView.setOnClickListener { searchEditText.setText("") }
            searchEditText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                    val searchString = charSequence.toString()
                    if (searchString.isEmpty()) {
                        closeImageView.visibility = View.GONE
                    } else {
                        closeImageView.visibility = View.VISIBLE
                    }
                    searchUIClientHelperImpl.pauseAllTasksAndPerformSearchOperation(searchString, true)
                }

                override fun afterTextChanged(editable: Editable) {}
            })
            // A hardware Enter key-down is treated like the search action, so both hide the
            // keyboard. Returning false keeps the default handling.
            searchEditText.setOnEditorActionListener { _, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER &&
                                event.action == KeyEvent.ACTION_DOWN)) {
                    hideKeyboardAndClearFocus(mActivity, searchEditText)
                }
                false
            }
            searchLayoutInToolbar.addView(customSearchLayout)
            return searchUIClientHelperImpl
        }

        /**
         * Same font-icon view as the instance method, for callers without this fragment: centred,
         * 16 sp, and coloured from the menu icon colour when that is a "#" hex string.
         */
        fun getTextViewForFontIconInMenu(mActivity: AppCompatActivity, unicodeValue: String): ZCCustomTextView {
            val resultTextView = ZCCustomTextView(mActivity, null)
            resultTextView.isFontIcon = true
            resultTextView.gravity = Gravity.CENTER
            resultTextView.text = unicodeValue
            resultTextView.setTextColor(if (ZCTheme.getMenuIconColor().startsWith("#")) Color.parseColor(ZCTheme.getMenuIconColor()) else ZCBaseUtil.getThemeColor(1, mActivity))
            resultTextView.textSize = 16f
            return resultTextView
        }
    }
}
