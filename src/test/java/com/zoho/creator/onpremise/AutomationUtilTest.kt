/*
 * Robolectric tests for the dialog that sets the on-premise server and the automation settings.
 * They open it through the tap-counting listener or directly, fill its fields and press a button.
 * Each test shares one activity, a local AppServer serving JSON data, the "Login" preferences, and
 * a callback that records every call as text in calls.
 */
package com.zoho.creator.onpremise

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.zoho.creator.framework.utils.ZOHOCreator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.AppServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AutomationUtilTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * Port 0 lets the system pick a free port, and server.url carries it.
     */
    private val server = AppServer(File("stubs/standin/appserver-data.json")).start(0)
    private val calls = mutableListOf<String>()
    /**
     * Each callback appends a line, so tests can check both the order and the settings map passed.
     */
    private val callback = object : AutomationUtil.Callback {
        override fun onConfiguredSuccessfully(settingsMap: HashMap<String, String>) {
            calls.add("configured $settingsMap")
        }

        override fun onCancel() {
            calls.add("cancel")
        }
    }
    private val login = activity.getSharedPreferences("Login", 0)

    @After
    fun stopServer() = server.stop()

    // Fills the dialog as a user would and presses the button.
    private fun answerDialog(automation: Boolean, domainUrl: String = "", button: Int = AlertDialog.BUTTON_POSITIVE): AlertDialog {
        AutomationUtil.showSwitcherDialogForOnPremise(activity, callback)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<CheckBox>(R.id.checkBoxAutomation)!!.isChecked = automation
        dialog.findViewById<EditText>(R.id.editTextDomainUrl)!!.setText(domainUrl)
        dialog.findViewById<EditText>(R.id.editTextAutomationUrl)!!.setText("http://automation/run")
        dialog.findViewById<EditText>(R.id.editTextAutomationParam)!!.setText("tester")
        dialog.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    @Test
    fun tenthTapOpensTheDialog() {
        val listener = AutomationUtil.getDomainSwitchViewClickListener(activity, callback)
        // Nine taps show nothing and the tenth opens the dialog, so the listener keeps its count
        // across clicks.
        repeat(9) { listener.onClick(View(activity)) }
        assertNull(ShadowDialog.getLatestDialog())
        listener.onClick(View(activity))
        assertEquals(true, ShadowDialog.getLatestDialog()?.isShowing)
    }

    @Test
    fun checkedSubmitStoresTheServerTheAppThenTalksTo() {
        answerDialog(true, " myhost/ ")
        assertEquals("https://myhost", ZOHOCreator.getServerURL())

        answerDialog(true, server.url + "/")
        assertEquals(server.url, ZOHOCreator.getServerURL())
        // The user named in the server's data shows the app fetched it from the new URL.
        assertEquals("jane", ZOHOCreator.getZohoUser(true)!!.loginName)
        assertEquals(true, login.getBoolean("Is_Automation", false))
        assertEquals("http://automation/run", login.getString("Automation_URL", null))
        assertEquals("tester", login.getString("Automation_UserName", null))
        // Two checked submits, two callbacks, each with a map holding only Is_Automation.
        assertEquals(listOf("configured {Is_Automation=true}", "configured {Is_Automation=true}"), calls)
    }

    @Test
    fun uncheckedSubmitClearsAutomationAndCancels() {
        answerDialog(true, server.url)
        // The unchecked submit removes all three automation keys but keeps the server set by the
        // first submit.
        val dialog = answerDialog(false)
        assertFalse(login.contains("Is_Automation") || login.contains("Automation_URL") || login.contains("Automation_UserName"))
        assertEquals(server.url, ZOHOCreator.getServerURL())
        assertEquals("cancel", calls.last())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun cancelCancels() {
        // The negative button writes no preference and only reports cancel.
        val dialog = answerDialog(true, "otherhost", AlertDialog.BUTTON_NEGATIVE)
        assertEquals(listOf("cancel"), calls)
        assertFalse(dialog.isShowing || login.contains("Is_Automation"))
    }
}
