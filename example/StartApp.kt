/*
 * Starts the app's splash screen under Robolectric against a local AppServer loaded from a JSON
 * file, then follows it to the dashboard and prints the texts each screen shows. The server URL is
 * written to the app's preferences first, since the app reads it from there. waitUntil drives the
 * main looper between checks, because the screens load data asynchronously and Robolectric only
 * runs queued main-thread work when idled.
 */
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.TextView
import com.zoho.creator.onpremise.R
import com.zoho.creator.onpremise.SplashScreen
import com.zoho.creator.onpremise.ZohoCreatorDashBoardActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.AppServer
import java.io.File

/**
 * Starts the app under Robolectric against the app server stand-in (sample data) and prints what its start and
 * dashboard screens show. Run it with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val server = AppServer(File("stubs/standin/appserver-data.json")).start(0)
        // the server address, as the on-premise switcher stores it
        app.getSharedPreferences("CreatorOnPremise", 0).edit().putString("Creator_URL", server.url).commit()

        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        show("Start screen", splash)
        waitUntil { splash.isFinishing }

        // The splash screen's started intent is replayed to build the dashboard.
        val dashboard = Robolectric.buildActivity(ZohoCreatorDashBoardActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val grid = dashboard.findViewById<GridView>(R.id.gridView1)
        // The grid's adapter is set only once the application list has loaded.
        waitUntil { grid.adapter != null }
        show("Dashboard", dashboard)
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { println("Dialog: " + texts(it.window!!.decorView)) }
        server.stop()
    }

    private fun show(screen: String, activity: Activity) = println("$screen: " + texts(activity.window.decorView))

    // the texts of the views on screen
    private fun texts(view: View): List<CharSequence> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun waitUntil(condition: () -> Boolean) {
        // Up to 200 tries 25 ms apart, about 5 s of sleeping, each after running the main looper's
        // pending work.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        throw AssertionError("The app did not get there")
    }
}
