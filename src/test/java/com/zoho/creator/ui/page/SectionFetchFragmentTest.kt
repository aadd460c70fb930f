/*
 * Robolectric tests that open ApplicationDashBoardActivity for the app "inventory" served by an
 * AppServer, pick components from its list, and check what each SectionFetchFragment shows.
 * openApp stores the server URL, marks the app started, and loads the application and its section
 * list into the framework's static state before building the activity with the application as an
 * extra. Fragments and records arrive from background work, so waitFor alternates between
 * advancing the main looper and sleeping until a value appears. The tests cover standalone forms,
 * reports and pages, pages embedding components inline through V2 component details, unknown
 * component types, the reload layout after a failed fetch, and inline height after rotation.
 */
package com.zoho.creator.ui.page

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zoho.creator.framework.utils.ZCFileUtil
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.onpremise.ApplicationDashBoardActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.form.FormFragment
import com.zoho.creator.ui.report.ReportFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.AppServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SectionFetchFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = AppServer(File("stubs/standin/appserver-data.json")).start(0)
    private lateinit var controller: ActivityController<ApplicationDashBoardActivity>

    @Before
    fun openApp() {
        // The URL must be stored before the application and section lists below are fetched from
        // it.
        setServerUrl(server.url)
        // as the start and then the dashboard do when an app is opened
        ZCBaseUtil.setAppStarted(true)
        // first throws if the server lists no application with the link name "inventory".
        val application = ZOHOCreator.getApplicationList(false).first { it.appLinkName == "inventory" }
        ZOHOCreator.currentApplication = application
        ZOHOCreator.setCurrentSectionList(ZOHOCreator.getSectionList(application, false))
        // The activity receives the application through the "ZCAPPLICATION" extra, and setup runs
        // it through create, start and resume.
        controller = Robolectric.buildActivity(ApplicationDashBoardActivity::class.java,
            Intent(app, ApplicationDashBoardActivity::class.java).putExtra("ZCAPPLICATION", application)).setup()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /**
     * commit is synchronous, so the next fetch already uses the new URL.
     */
    private fun setServerUrl(url: String) = app.getSharedPreferences("CreatorOnPremise", 0).edit().putString("Creator_URL", url).commit()

    // Runs the main looper while the background work goes on, until the condition holds.
    private fun <T> waitFor(value: () -> T?): T {
        // Each of up to 500 rounds advances the looper clock by 10 ms, checks the value and sleeps
        // 10 ms of real time. Because repeat is inline, return it leaves waitFor itself with the
        // first non-null value.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            value()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /**
     * This waits until the parent has exactly count child fragments, so a half-filled page does
     * not pass.
     */
    private fun childOf(parent: Fragment, count: Int = 1) = waitFor { parent.childFragmentManager.fragments.takeIf { it.size == count } }

    // Chooses the component on the app screen, as a user does; gives the SectionFetchFragment shown for it.
    private fun choose(name: String): SectionFetchFragment {
        val listView = controller.get().findViewById<ListView>(com.zoho.creator.onpremise.R.id.components_listview)
        // The position is that of the item equal to the name, and first throws if the list lacks
        // that name.
        listView.performItemClick(null, (0 until listView.count).first { listView.getItemAtPosition(it) == name }, 0)
        shadowOf(Looper.getMainLooper()).idle()
        // The chosen component is shown in component_container, and the cast fails if that holds
        // anything other than a SectionFetchFragment.
        return controller.get().supportFragmentManager.findFragmentById(com.zoho.creator.onpremise.R.id.component_container) as SectionFetchFragment
    }

    /**
     * This waits for the list's adapter to be set, then reads every item. The tests compare these
     * items to strings such as "Bolt, 40".
     */
    private fun records(report: Fragment) = waitFor { report.requireView().findViewById<ListView>(R.id.report_records_listview).adapter }
        .let { adapter -> (0 until adapter.count).map { adapter.getItem(it) } }

    private fun View.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    // standalone, through the section list
    @Test
    fun choosingFormReportAndPageShowsTheirFragments() {
        val form = childOf(choose("Add Item"))[0] as FormFragment
        // A form chosen from the section list has no parent page.
        assertNull(form.parentPageFragment)
        controller.get().onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // The fragment is gone after back, so the list is searched from the window's decor view.
        assertTrue(controller.get().window.decorView.shows(com.zoho.creator.onpremise.R.id.components_listview))
        assertEquals(listOf("Bolt, 40", "Washer, 120"), records(childOf(choose("All Items"))[0] as ReportFragment))
        val page = choose("Dashboard")
        assertTrue(childOf(page)[0] is PageBaseFragment)
        assertFalse(page.requireView().shows(R.id.dummyViewForMatchParent))
    }

    // through the V2 component details, which the server asks for with its application list
    @Test
    fun pageEmbedsItsComponentsInline() {
        server.data.put("v2API", true)
        // Fetching the application list again lets the client see the v2API flag that the server
        // now returns.
        ZOHOCreator.getApplicationList(false)
        // the section list, which is cached when fetched, is not asked for
        val sectionListFile = ZCFileUtil.getSectionListFile("jane", "inventory").apply { delete() }
        val page = childOf(choose("Dashboard"))[0] as PageBaseFragment
        val inline = childOf(page, 2).map { it as SectionFetchFragment }
        inline.forEach {
            assertSame(page, it.parentPageFragment)
            assertTrue(it.requireView().shows(R.id.dummyViewForMatchParent))
        }
        // Both inline components point to the page and not to the SectionFetchFragment that hosts
        // them.
        assertSame(page, (childOf(inline[0])[0] as FormFragment).parentPageFragment)
        val report = childOf(inline[1])[0] as ReportFragment
        assertSame(page, report.parentPageFragment)
        assertEquals(listOf("Bolt, 40", "Washer, 120"), records(report))
        assertFalse(sectionListFile.exists())
    }

    @Test
    fun componentOfNoSuchTypeShowsNotAllowedWithItsName() {
        // "Stock Chart" is listed as a component whose type the fragment does not show.
        val error = choose("Stock Chart").requireView().findViewById<TextView>(R.id.error_textview)
        assertEquals("You are not allowed to access Stock Chart. Contact the owner of the application for access.",
            waitFor { error.text.toString().takeIf { error.visibility == View.VISIBLE } })
    }

    @Test
    fun serverErrorShowsReloadLayoutAndRetryReloads() {
        // This starts a second server and stops it at once, so the stored URL points at a port
        // that refuses connections.
        setServerUrl(AppServer(File("stubs/standin/appserver-data.json")).start(0).also { it.stop() }.url)
        val fragment = choose("All Items")
        val reload = fragment.requireView().findViewById<View>(R.id.networkerrorlayout)
        waitFor { reload.takeIf { it.visibility == View.VISIBLE } }
        assertTrue(reload.findViewById<TextView>(R.id.networkerror_message).text.isNotEmpty())
        setServerUrl(server.url)
        reload.findViewById<View>(R.id.networkerror_retry).performClick()
        assertTrue(childOf(fragment)[0] is ReportFragment)
        assertEquals(View.GONE, reload.visibility)
    }

    @Test
    fun inlineHeightFollowsRotation() {
        val page = childOf(choose("Dashboard"))[0] as PageBaseFragment
        val inline = childOf(page, 2)[1].requireView()
        val display = controller.get().windowManager.defaultDisplay
        // In portrait, the inline view is 60% of the screen height, so for example a 1000 px tall
        // display gives 600.
        assertEquals((app.resources.displayMetrics.heightPixels * 0.6).toInt(), inline.layoutParams.height)
        // setQualifiers("+land") only changes the resources, and configurationChange then delivers
        // the new configuration to the activity.
        RuntimeEnvironment.setQualifiers("+land")
        controller.configurationChange()
        // This waits until the inline height equals the display width as reported after the
        // rotation.
        waitFor { display.width.takeIf { it == inline.layoutParams.height } }
    }
}
