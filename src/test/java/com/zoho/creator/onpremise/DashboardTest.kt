/*
 * Robolectric tests of the on-premise app from launch through the dashboard: the splash screen,
 * app list loading and refresh, filters, search, opening apps, shortcuts, gallery installs, the
 * offline-entries banner, first-load dialogs, TLS consent and orientation. Each test gets a local
 * AppServer built from a JSON data file, and its URL is written as Creator_URL before anything
 * starts. Every activity is built through start, so tearDown can close all of them. waitUntil
 * polls the main looper until background loads post their results. Several helpers read the grid
 * adapter, toolbar menu and shown dialogs.
 */
package com.zoho.creator.onpremise

import android.app.Activity
import android.app.AlarmManager
import android.content.Intent
import android.content.pm.ShortcutManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCGalleryApplication
import com.zoho.creator.framework.network.CustomSocketFactory
import com.zoho.creator.framework.network.SSLConsentActivity
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.onpremise.viewmodel.DashboardViewModel
import com.zoho.creator.ui.base.CustomSupportToolbar
import com.zoho.creator.ui.base.interfaces.SearchUICallback
import com.zoho.creator.ui.report.base.FileDownloadService
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import standin.AppServer
import java.io.File
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A var because noAppsVersusNoAppsFound swaps in a second server mid-test.
     */
    private var server = AppServer(File("stubs/standin/appserver-data.json")).start(0)
    private val controllers = mutableListOf<ActivityController<out Activity>>()
    private val serverPrefs = app.getSharedPreferences("CreatorOnPremise", 0)

    /**
     * Runs per test instance, before any activity starts, so the app finds the server URL on its
     * first read.
     */
    init {
        serverPrefs.edit().putString("Creator_URL", server.url).commit()
        // The flag is static and would stay set from an earlier test, hiding the next dashboard's
        // custom message.
        ZohoCreatorDashBoardActivity.isCustomMessageShownToUser = false
    }

    @After
    fun tearDown() {
        // runCatching lets one activity that is already finished or destroyed fail on its own
        // while the rest are still torn down.
        controllers.forEach { runCatching { it.pause().stop().destroy() } }
        server.stop()
    }

    private fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { controllers.add(it) }.setup().get()

    private fun dashboard(fromCache: Boolean = false): ZohoCreatorDashBoardActivity {
        val intent = Intent(app, ZohoCreatorDashBoardActivity::class.java).putExtra("LOAD_APPS_FROM_CACHE", fromCache)
        // Waits only for the app list to be non-null. An empty list still counts as loaded.
        return start(ZohoCreatorDashBoardActivity::class.java, intent).also { waitUntil { fragment(it).viewModel.dashboardAppList.value != null } }
    }

    private fun fragment(activity: Activity) =
        (activity as ZohoCreatorDashBoardActivity).supportFragmentManager.findFragmentById(R.id.dashboardFragmentContainer) as CreatorDashboardFragment

    private fun grid(activity: Activity) = activity.findViewById<GridView>(R.id.gridView1)

    private fun appNames(activity: Activity): List<String?> {
        val adapter = grid(activity).adapter as ZohoCreatorDashBoardAdapter? ?: return emptyList()
        // A hidden grid gives an empty list, so the empty-state cases read as no apps even if the
        // adapter still holds entries.
        return if (grid(activity).isShown) (0 until adapter.count).map { adapter.getItem(it).appName } else emptyList()
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun menuItem(activity: Activity, id: Int) = activity.findViewById<Toolbar>(R.id.activityToolBar).menu.findItem(id)

    /**
     * A dialog with no message view yields the string "null", since a null text's toString gives
     * that.
     */
    private fun dialogs() = ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.findViewById<TextView>(android.R.id.message)?.text.toString() }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Assumes the option screens put a ListView as the content root's first child; the cast fails
     * otherwise.
     */
    private fun list(activity: Activity) = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView

    private fun rows(list: ListView) = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }

    /**
     * A null active network makes the app see no connection.
     */
    private fun goOffline() = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

    /**
     * 200 rounds of idling and 20 ms sleeps allow about 4 seconds for background work, then the
     * test fails.
     */
    private fun waitUntil(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not met")
    }

    @Test
    fun c0_launcherStartOpensTheDashboardWithTheServersUser() {
        val splash = start(SplashScreen::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName))
        waitUntil { splash.isFinishing }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("jane", intent.getParcelableExtra<ZOHOUser>("ZOHOUSER")!!.loginName)
        // The splash marks the start, and the dashboard clears that mark once it has read it.
        assertTrue(MobileUtil.isFromSplash())
        val dashboard = start(ZohoCreatorDashBoardActivity::class.java, intent)
        waitUntil { appNames(dashboard).isNotEmpty() }
        assertEquals(listOf("Inventory", "Leave Tracker", "Field Visits"), appNames(dashboard))
        assertEquals("All my applications", text(dashboard, R.id.actionBarTitle))
        assertFalse(MobileUtil.isFromSplash())
    }

    @Test
    fun c0_withoutServerTheSwitcherSetsOneAndTheStartGoesOn() {
        serverPrefs.edit().clear().commit()
        val splash = start(SplashScreen::class.java)
        // The negative button leaves no server configured, so the splash shows its error layout
        // instead of going on.
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitUntil { splash.findViewById<View>(R.id.networkerrorlayout).isShown }
        assertEquals("No server is configured", text(splash, R.id.networkerrorlayout))
        // Ten clicks reach the switcher's tap counter, which reopens the dialog on the tenth.
        repeat(10) { splash.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).performClick() }
        latestDialog().findViewById<CheckBox>(R.id.checkBoxAutomation)!!.isChecked = true
        latestDialog().findViewById<EditText>(R.id.editTextDomainUrl)!!.setText(server.url)
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { splash.isFinishing }
        assertEquals(ZohoCreatorDashBoardActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun c2_cachedListIsRefreshedInTheBackgroundAndByPullToRefresh() {
        dashboard()
        ZOHOCreator.installGalleryApplication(ZCGalleryApplication("Task Manager", "task-manager"))
        // The first dashboard() loaded online and left a cache behind, so this one starts from
        // that cache.
        val dashboard = dashboard(fromCache = true)
        // the cache holds 3 applications: the fourth comes from the refresh
        waitUntil { appNames(dashboard).size == 4 && !dashboard.findViewById<View>(R.id.appRefreshLoader).isShown }
        ZOHOCreator.installGalleryApplication(ZCGalleryApplication("Event Planner", "event-planner"))
        val swipe = dashboard.findViewById<SwipeRefreshLayout>(R.id.creatorDashboard_SwipeRefreshLayout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // 5 = 3 seeded apps + the 2 installed since.
        waitUntil { appNames(dashboard).size == 5 && !swipe.isRefreshing }
    }

    @Test
    fun noAppsVersusNoAppsFound() {
        val dashboard = dashboard()
        // A search with no match shows "No apps found". A server with no applications instead
        // shows "No apps yet".
        fragment(dashboard).viewModel.performSearch("payroll")
        assertEquals("No apps found", text(dashboard, R.id.creator_Dashboard_No_Apps_TextView))
        server.stop()
        // A temp data file with no applications, served by a new server whose URL replaces the old
        // one before a fresh dashboard loads.
        server = AppServer(File.createTempFile("apps", ".json").apply { writeText("""{"user": {}, "applications": [], "sections": {}}""") }).start(0)
        serverPrefs.edit().putString("Creator_URL", server.url).commit()
        assertEquals("No apps yet", text(dashboard(), R.id.creator_Dashboard_No_Apps_TextView))
    }

    @Test
    fun c3_searchFromTheToolbarAndBackClosesIt() {
        val dashboard = dashboard()
        menuItem(dashboard, R.id.action_search_app_menu_item).actionView!!.performClick()
        val search = dashboard.findViewById<EditText>(R.id.custom_Search_Layout_Search_EditText)
        assertTrue(search.isShown)
        search.setText("leave")
        assertEquals(listOf("Leave Tracker"), appNames(dashboard))
        // The first back only closes search and restores all 3 apps. The second finishes the
        // activity.
        dashboard.onBackPressed()
        assertFalse(search.isShown || dashboard.isFinishing)
        assertEquals(3, appNames(dashboard).size)
        dashboard.onBackPressed()
        assertTrue(dashboard.isFinishing)
    }

    @Test
    fun c4_filterScreenChoiceFiltersTheAppsAndNamesTheToolbar() {
        val dashboard = dashboard()
        dashboard.findViewById<View>(R.id.customToolbarTitleLayout).performClick()
        val request = shadowOf(dashboard).nextStartedActivityForResult.intent
        // Filter ids 1 to 4 are all offered, since the seeded apps cover every kind.
        assertEquals(listOf(1, 2, 3, 4), request.getIntegerArrayListExtra("Available_Filters"))
        val filterScreen = start(DashboardOptionsActivity::class.java, request)
        assertEquals(listOf("All my applications", "Owned by me", "Shared with me", "Shared with my groups"), rows(list(filterScreen)))
        // Position 2 is "Shared with me". The choice returns through the result intent, and the
        // toolbar then shows filter 3's label.
        list(filterScreen).performItemClick(null, 2, 2)
        shadowOf(dashboard).receiveResult(request, Activity.RESULT_OK, shadowOf(filterScreen).resultIntent)
        assertEquals("Apps shared with me", text(dashboard, R.id.actionBarTitle))
        assertEquals(listOf("Leave Tracker"), appNames(dashboard))
    }

    @Test
    fun filterLabelsAndTheFiltersTheListAllows() {
        val fragment = fragment(dashboard())
        // Id 9 is not a listed filter and gets the same label as 1.
        assertEquals(listOf("All my applications", "Apps owned by me", "Apps shared with me", "Group apps", "All my applications"),
            listOf(1, 2, 3, 4, 9).map { fragment.getTextToShownOnToolbarForFilter(it) })
        val viewModel = DashboardViewModel()
        viewModel.setFilter(4)
        viewModel.setApplicationList(listOf(ZCApplication("jane", "Inventory", "inventory", true, null), ZCApplication("raj", "Visits", "visits", false, "Sales")))
        // With the group app present the filters are 1, 2 and 4. Without it, 4 goes and the
        // current filter falls back from 4 to 1.
        assertEquals(listOf(1, 2, 4), viewModel.zcApplicationFilters.value)
        viewModel.setApplicationList(listOf(ZCApplication("jane", "Inventory", "inventory", true, null)))
        assertEquals(listOf(1, 2) to 1, viewModel.zcApplicationFilters.value to viewModel.currentAppsFilterId)
    }

    @Test
    fun c5_openingAnAppLoadsItsSectionsOnlineOrFromTheCache() {
        // Keyed owner/linkname, so opening inventory switches the activity's locale to fr_CA.
        app.getSharedPreferences("AppLanguage", 0).edit().putString("jane/inventory", "fr_CA").commit()
        val dashboard = dashboard()
        // Waits for a started activity or the no-network dialog, then returns the next started
        // intent, which is null when only the dialog appeared.
        val open = { position: Int ->
            grid(dashboard).performItemClick(grid(dashboard).getChildAt(position), position, 0)
            waitUntil { shadowOf(app).peekNextStartedActivity() != null || "No network connection" in dialogs() }
            shadowOf(app).nextStartedActivity
        }
        val online = open(0)
        assertEquals(ApplicationDashBoardActivity::class.java.name, online.component!!.className)
        assertEquals("inventory", online.getParcelableExtra<ZCApplication>("ZCAPPLICATION")!!.appLinkName)
        assertFalse(online.getBooleanExtra("IS_SECTION_LIST_LOADED_IN_OFFLINE_MODE", true))
        assertEquals(listOf("Stock", "Overview"), ZOHOCreator.getCurrentSectionList()!!.map { it.sectionName })
        assertEquals(Locale("fr", "CA"), dashboard.resources.configuration.locales[0])
        Locale.setDefault(Locale.US) // the JVM's default outlives the test
        goOffline()
        // Offline, the app opened online before comes from cached sections and is flagged. The
        // second app was never opened, so only the dialog appears.
        assertTrue(open(0).getBooleanExtra("IS_SECTION_LIST_LOADED_IN_OFFLINE_MODE", false))
        assertEquals(null, open(1))
    }

    @Test
    fun c6_longPressPinsAShortcutThatOpensTheApp() {
        val grid = grid(dashboard())
        // Position 1 is Leave Tracker, which becomes the single pinned shortcut.
        grid.onItemLongClickListener.onItemLongClick(grid, grid.getChildAt(1), 1, 1)
        val shortcut = app.getSystemService(ShortcutManager::class.java).pinnedShortcuts.single()
        assertEquals("Leave Tracker", shortcut.shortLabel)
        // The shortcut's intent goes through the splash, then the dashboard, which opens the app
        // itself.
        val splash = start(SplashScreen::class.java, shortcut.intent)
        waitUntil { splash.isFinishing }
        start(ZohoCreatorDashBoardActivity::class.java, shadowOf(app).nextStartedActivity)
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(ApplicationDashBoardActivity::class.java.name, opened.component!!.className)
        assertEquals("leave-tracker", opened.getParcelableExtra<ZCApplication>("ZCAPPLICATION")!!.appLinkName)
    }

    @Test
    fun c7_createAppInstallsTheChosenGalleryAppAndAlertsOnError() {
        val dashboard = dashboard()
        assertTrue(menuItem(dashboard, R.id.action_create_app_menu_item).isVisible)
        menuItem(dashboard, R.id.action_create_app_menu_item).actionView!!.performClick()
        val request = shadowOf(dashboard).nextStartedActivityForResult.intent
        val gallery = start(DashboardOptionsActivity::class.java, request)
        waitUntil { list(gallery).adapter != null }
        // The gallery lists the two apps not yet installed.
        assertEquals(listOf("Task Manager", "Event Planner"), rows(list(gallery)))
        list(gallery).performItemClick(null, 0, 0)
        shadowOf(dashboard).receiveResult(request, Activity.RESULT_OK, shadowOf(gallery).resultIntent)
        waitUntil { appNames(dashboard).size == 4 }
        assertEquals("Task Manager", appNames(dashboard)[3])
        // Sending the same result again with request code 2000 tries a second install of Task
        // Manager and brings up the already-installed alert.
        fragment(dashboard).onActivityResult(2000, Activity.RESULT_OK, shadowOf(gallery).resultIntent)
        waitUntil { "The application is already installed" in dialogs() }
    }

    @Test
    fun c8_c10_pendingEntriesBannerFollowsTheNetworkAndOpensTheEntries() {
        // Two STATUS 1 rows and one STATUS 0 row. Online the banner counts the two as failed;
        // offline it counts the one as an offline entry.
        ZOHOCreator.getRecordDBHelper()!!.writableDatabase
            .execSQL("INSERT INTO offline_action (FORM_LINK_NAME, STATUS) VALUES (?, 1), (?, 1), (?, 0)", arrayOf("add_item", "add_item", "apply_leave"))
        val dashboard = dashboard()
        assertEquals("2 failed entries", text(dashboard, R.id.creatorDashboard_OfflineEntriesCountLayout_TextView))
        goOffline()
        // After goOffline the dashboard is told of the change by this broadcast, sent by hand.
        dashboard.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("1 offline entry", text(dashboard, R.id.creatorDashboard_OfflineEntriesCountLayout_TextView))
        // Offline the grid narrows to one app.
        assertEquals(listOf("Inventory"), appNames(dashboard))
        dashboard.findViewById<View>(R.id.creatorDashboard_OfflineEntriesCountLayout).performClick()
        val entries = start(DashboardOptionsActivity::class.java, shadowOf(dashboard).nextStartedActivity)
        // The entries screen lists all three rows with both statuses, whatever the network.
        assertEquals(listOf("add_item: Failed", "add_item: Failed", "apply_leave: Offline"), rows(list(entries)))
    }

    @Test
    fun c9_firstLoadSteps() {
        // Each preference seeds one first-load step: the TLS report, a pending update message, and
        // consent plus a crash in the last session. The view_details row gives one paused
        // download.
        app.getSharedPreferences("Login", 0).edit().putBoolean("IS_LOWER_SSL_VERSION_REPORTED", true).commit()
        app.getSharedPreferences("AppUpdate", 0).edit().putString("PENDING_UPDATE_MESSAGE", "Version 2 is out").commit()
        app.getSharedPreferences("JAnalytics", 0).edit().putBoolean("ANALYTICS_CONSENT", true).putBoolean("LAST_SESSION_CRASHED", true).commit()
        ZOHOCreator.getRecordDBHelper()!!.writableDatabase.execSQL("INSERT INTO view_details VALUES (?, ?, ?)", arrayOf("t1", "All Items", "2"))
        MobileUtil.setIsFromSplash(true)
        val dashboard = dashboard()
        val tlsMessage = "OnPremise reaches its server over an old TLS version. Ask the server's administrator to move to TLS 1.2."
        assertTrue(dialogs().containsAll(listOf("The app stopped unexpectedly last time. Sorry for the trouble.", "Version 2 is out", tlsMessage)))
        // paused downloads resume only when the user says so
        assertEquals("Downloading the files of All Items was paused. Resume it?", dialogs().last())
        // One paused view before the answer. Accepting starts FileDownloadService and empties the
        // list.
        assertEquals(1, ZOHOCreator.getRecordDBHelper()!!.fileDownloadPausedViewTableNamesInfo.size)
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(FileDownloadService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertTrue(ZOHOCreator.getRecordDBHelper()!!.fileDownloadPausedViewTableNamesInfo.isEmpty())
        (ShadowDialog.getShownDialogs().first { it.findViewById<TextView>(android.R.id.message)?.text == tlsMessage } as AlertDialog)
            .getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).nextStartedActivity.action)
        // The other first-load steps leave marks: the don't-keep-activities value is saved, one
        // alarm is scheduled and the offline form schedule flag is set.
        assertTrue(app.getSharedPreferences("Login", 0).contains("DONT_KEEP_ACTIVITIES_PROPERTY_VALUE"))
        assertEquals(1, shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.size)
        assertTrue(dashboard.getSharedPreferences("OFFLINE_FORM_ACCESS_SCHEDULE", 0).getBoolean("IS_OFFLINE_FORM_ACCESS_SCHEDULE_STARTED", false))
    }

    @Test
    fun analyticsConsentIsAskedOnce() {
        dashboard()
        assertTrue(dialogs().contains(app.getString(R.string.analytics_message_consent)))
        // Accepting stores the consent, so the second dashboard does not ask again.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        dashboard()
        assertFalse(dialogs().contains(app.getString(R.string.analytics_message_consent)))
    }

    @Test
    fun announcementIsShownOncePerId() {
        repeat(2) {
            // Both rounds write the same id 7, so the second round finds it already shown.
            app.getSharedPreferences("ANNOUNCEMENT_SHARED_PREFERENCE_ID", 0).edit().putLong("announcementRecId", 7)
                .putString("message", "Maintenance tonight").putBoolean("showToAll", true).commit()
            MobileUtil.setIsFromSplash(true)
            dashboard()
        }
        assertEquals(1, dialogs().count { it == "Maintenance tonight" })
    }

    @Test
    fun notificationQueueSkipsTheAnnouncementMarkerAndReadsRateUs() {
        val queue = app.getSharedPreferences("NotifiationPref", 0)
        // Entry 0 is the announcement marker and is skipped. Entry 1 shows now, leaving the count
        // at 1 and the start index at 2. The next dashboard shows entry 2 without its rate-us
        // prefix and empties the queue.
        queue.edit().putInt("NoOfNotificationPending", 3).putString("0", "###zc_announcement###").putString("1", "New forms are ready")
            .putString("2", "###zc_rateus###Enjoying it?").commit()
        dashboard()
        assertTrue("New forms are ready" in dialogs())
        assertEquals(1 to 2, queue.getInt("NoOfNotificationPending", 0) to queue.getInt("StartIndexOfNotificationMsg", 0))
        // Reset so the second dashboard may show a message again.
        ZohoCreatorDashBoardActivity.isCustomMessageShownToUser = false
        dashboard()
        assertTrue("Enjoying it?" in dialogs())
        assertTrue(queue.all.isEmpty())
    }

    @Test
    fun c9_untrustedServerAsksForConsentAndCancelClosesTheDashboard() {
        val untrusted = MockWebServer()
        val certificate = HeldCertificate.Builder().addSubjectAlternativeName("localhost").build()
        // A certificate generated here for localhost, which the app does not trust, so its TLS
        // check fails.
        untrusted.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
        untrusted.start()
        serverPrefs.edit().putString("Creator_URL", "https://localhost:${untrusted.port}").commit()
        val splash = start(SplashScreen::class.java)
        waitUntil { splash.isFinishing }
        val dashboard = start(ZohoCreatorDashBoardActivity::class.java, shadowOf(app).nextStartedActivity)
        waitUntil { shadowOf(dashboard).peekNextStartedActivityForResult() != null }
        val request = shadowOf(dashboard).nextStartedActivityForResult.intent
        // The consent request names the domain that failed the check.
        assertEquals(ZOHOCreator.ACTION_SSL_CONSENT to "localhost", request.action to request.getStringExtra("DOMAIN"))
        val consent = start(SSLConsentActivity::class.java, request)
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(consent).resultCode)
        // Request code 2004 with RESULT_CANCELED closes the dashboard.
        fragment(dashboard).onActivityResult(2004, Activity.RESULT_CANCELED, null)
        assertTrue(dashboard.isFinishing)
        // The set is static, so clearing it keeps localhost from counting as failed in later
        // tests.
        CustomSocketFactory.domainsFailedSSLCheck.clear()
        untrusted.shutdown()
    }

    @Test
    fun c10_columnsFollowTheOrientationAndTheFilterPopupTicksTheCurrentFilter() {
        val dashboard = dashboard()
        assertEquals(3, grid(dashboard).numColumns)
        // "+land" switches to landscape, and configurationChange applies it to the dashboard, the
        // last activity built.
        RuntimeEnvironment.setQualifiers("+land")
        controllers.last().configurationChange(Configuration(app.resources.configuration))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(5, grid(dashboard).numColumns)
        // Filters 1 and 3 with 3 current: row 1 is filter 3 and ticked, row 0 is not.
        val popup = fragment(dashboard).getPopUpWindowForFilters(dashboard.findViewById(R.id.customToolbarTitleLayout), listOf(1, 3), 3)
        val list = popup.contentView as ListView
        val row = list.adapter.getView(1, null, list)
        assertEquals("Shared with me", (row.findViewById<TextView>(R.id.dashboard_App_Filter_Popup_FilterName_TextView)).text)
        assertTrue(row.findViewById<View>(R.id.dashboard_App_Filter_Popup_Selection_ImageView).visibility == View.VISIBLE)
        assertEquals(View.GONE, list.adapter.getView(0, null, list).findViewById<View>(R.id.dashboard_App_Filter_Popup_Selection_ImageView).visibility)
    }

    @Test
    fun c10_toolbarSearchForOtherScreensAndHidingTheKeyboard() {
        val dashboard = dashboard()
        val searches = mutableListOf<String>()
        val callback = SearchUICallback { searches.add(it) }
        val toolbar = dashboard.layoutInflater.inflate(R.layout.activity_zoho_creator_dashboard, null).findViewById<CustomSupportToolbar>(R.id.activityToolBar)
        val helper = CreatorDashboardFragment.configureAndGetSearchLayoutInToolbar(dashboard, fragment(dashboard), toolbar, callback)
        // A second call on the same toolbar returns the helper already set up.
        assertSame(helper, CreatorDashboardFragment.configureAndGetSearchLayoutInToolbar(dashboard, fragment(dashboard), toolbar, callback))
        toolbar.findViewById<EditText>(R.id.custom_Search_Layout_Search_EditText).setText("vis")
        toolbar.findViewById<EditText>(R.id.custom_Search_Layout_Search_EditText).setText("visits")
        // After 300 ms of delayed work only "visits" has been searched, so the first text started
        // no search of its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(listOf("visits"), searches)

        menuItem(dashboard, R.id.action_search_app_menu_item).actionView!!.performClick()
        val search = dashboard.findViewById<EditText>(R.id.custom_Search_Layout_Search_EditText)
        val keyboard = shadowOf(app.getSystemService(InputMethodManager::class.java))
        // Opening search focuses the field and shows the keyboard.
        assertTrue(search.hasFocus() && keyboard.isSoftInputVisible)
        CreatorDashboardFragment.hideKeyboardAndClearFocus(dashboard, search)
        assertFalse(keyboard.isSoftInputVisible)
    }
}
