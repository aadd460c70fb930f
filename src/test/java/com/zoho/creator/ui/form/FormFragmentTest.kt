/*
 * Robolectric tests that embed the FormFragment for the form "Add Item" in a ZCBaseActivity and
 * run it against an AppServer loaded from a JSON file. Before the fragment is requested, the
 * server's URL is written to the shared preference the client reads. Loading, submitting and
 * uploading run off the main thread, so waitFor polls while idling the main looper. Helpers find
 * subform entries by child index and fields by their link-name tag, and they tap, type, submit and
 * read alerts through view ids. The tests check mandatory-field errors in subform entries, the
 * collapsed entry summary and the stored record, the server's message for a missing form, and the
 * queue that compresses picked videos one at a time.
 */
package com.zoho.creator.ui.form

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseDelegate
import com.zoho.creator.ui.base.interfaces.FormModuleUIHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.AppServer
import java.io.ByteArrayInputStream
import java.io.File
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.time.Duration
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class FormFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * start(0) binds a free port. JUnit creates a new instance for each test, so each test gets
     * its own server.
     */
    private val server = AppServer(File("stubs/standin/appserver-data.json")).start(0)
    private val activity = Robolectric.buildActivity(ZCBaseActivity::class.java).setup().get()
    private lateinit var form: FormFragment

    // The form "Add Item" as the app gets it: through the forms module's helper that the app registers.
    @Before
    fun showForm() {
        // commit writes the preference synchronously, so it is in place before the fragment starts
        // its fetch.
        app.getSharedPreferences("CreatorOnPremise", 0).edit().putString("Creator_URL", server.url).commit()
        val component = ZCComponent("jane", "inventory", ZCComponentType.FORM, "Add Item", "add_item")
        // The form is obtained through the module helper that the app registers, and the cast
        // fails if that helper returns another fragment type.
        form = ZCBaseDelegate.getHelper(FormModuleUIHelper::class.java).getFormFragmentToEmbedZCForm(component, null, null, null, false) as FormFragment
        // commitNow attaches the fragment at once, so its view exists before waitFor begins
        // polling.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, form).commitNow()
        waitFor { form.loadedForm != null }
    }

    @After
    fun stopServer() = server.stop()

    private fun waitFor(done: () -> Boolean) {
        // This gives up to 250 rounds of a 20 ms sleep plus a looper idle, which is roughly 5 s.
        // After the condition holds, the remaining rounds only check it again.
        repeat(250) {
            if (!done()) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        assertTrue(done())
    }

    /**
     * Subform entries are the children of containerSubformEntries in display order, so index 1 is
     * the second entry.
     */
    private fun entry(index: Int) = form.containerSubformEntries.getChildAt(index)

    private fun tapEntry(index: Int) {
        entry(index).findViewById<View>(R.id.recordsValueLayout).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /**
     * Each field layout is tagged with its field link name, such as "Item_Name".
     */
    private fun field(name: String) = form.fieldsLinearLayout.findViewWithTag<ZCFieldlLayoutAndroid>(name)

    private fun submit() = form.fragmentView.findViewById<View>(R.id.submitButton).performClick()

    // The message the alert shows, null while it is hidden.
    private fun alert(field: String, alertId: Int) = field(field).findViewById<View>(alertId)
        .takeIf { it.visibility == View.VISIBLE }?.findViewById<TextView>(R.id.mandatoryAlertTextView)?.text?.toString()

    /**
     * Composite fields such as Contact and Address use a separate EditText id for each part, so
     * the id selects the part.
     */
    private fun type(field: String, editTextId: Int, text: String) = field(field).findViewById<EditText>(editTextId).setText(text)

    @Test
    fun submitMarksTheEntryWithEmptyMandatoryFieldsAndExpandingShowsThenClearsTheirErrors() {
        submit()
        assertEquals("Item Name cannot be empty", alert("Item_Name", R.id.mandatoryAlertView))
        // After the failed submit, only the second entry is flagged, and it is still collapsed.
        assertFalse(form.baseSubFormField.getSubFormEntry(0).isRecordError)
        assertTrue(form.baseSubFormField.getSubFormEntry(1).isRecordError)
        val entryContainer = entry(1).findViewById<View>(R.id.subformEntryContainer)
        // getDrawable returns a new instance on each call, so the check compares constantState,
        // which is shared by drawables loaded from the same resource.
        assertEquals(app.getDrawable(R.drawable.subform_entry_error_bg)!!.constantState, entryContainer.background.constantState)

        tapEntry(1)
        assertEquals(View.VISIBLE, entry(1).findViewById<View>(R.id.subFormFieldsLinearLayout).visibility)
        assertEquals(app.getDrawable(R.drawable.subform_entry_bg)!!.constantState, entryContainer.background.constantState)
        assertEquals("Last Name cannot be empty", alert("Contact", R.id.mandatoryAlertViewLastName))
        // The first-name part of Contact has no alert, while its last-name part does.
        assertNull(alert("Contact", R.id.mandatoryAlertViewFirstName))
        assertEquals("City / District cannot be empty", alert("Address", R.id.mandatoryAlertViewCity))
        assertEquals("Phone cannot be empty", alert("Phone", R.id.mandatoryAlertView))
        assertEquals("Supplier Code cannot be empty", alert("Supplier_Code", R.id.mandatoryAlertView))
        // Once the entry is expanded, its values no longer carry the error flag, even though the
        // alerts stay visible.
        assertTrue(form.baseSubFormField.getSubFormEntry(1).values.none { it.isErrorOccured })

        tapEntry(1)
        tapEntry(1)
        assertNull(alert("Contact", R.id.mandatoryAlertViewLastName))
        assertNull(alert("Supplier_Code", R.id.mandatoryAlertView))
        // The submit stopped at validation, so the server holds no records under the
        // "owner/app/form" key.
        assertFalse(server.data.getJSONObject("records").has("jane/inventory/add_item"))
    }

    @Test
    fun collapsingShowsTheEntrySummaryAndAFilledFormIsSentToTheServer() {
        type("Item_Name", R.id.fieldValueEditText, "Bolt")
        tapEntry(1)
        type("Contact", R.id.fieldValueEditTextLastName, "Shah")
        type("Address", R.id.fieldValueEditTextCity, "Bengaluru")
        type("Phone", R.id.fieldValueEditTextPhoneNumber, "99000")
        type("Supplier_Code", R.id.fieldValueEditText, "S-02")
        tapEntry(1)
        assertEquals(View.GONE, entry(1).findViewById<View>(R.id.subFormFieldsLinearLayout).visibility)
        // The summary joins each field's display value with ", ". Parts not typed here, such as
        // the first name and the rest of the address, come from values the entry already held.
        assertEquals("Vikram Shah, 12 Lake Road Bengaluru Karnataka 560001 India, +91 99000, S-02",
            entry(1).findViewById<TextView>(R.id.recordValuesTextView).text.toString())

        submit()
        // The toast appears only after the server has answered, so the record can be read after
        // this line.
        waitFor { ShadowToast.getTextOfLatestToast() == "Record added" }
        val record = server.data.getJSONObject("records").getJSONArray("jane/inventory/add_item").getJSONObject(0)
        assertEquals("Bolt", record.getString("Item_Name"))
        // Suppliers index 1 is the second subform entry. Contact is stored as an object with a
        // last_name key.
        assertEquals("Shah", record.getJSONArray("Suppliers").getJSONObject(1).getJSONObject("Contact").getString("last_name"))
    }

    @Test
    fun aFormTheServerLacksShowsTheServersMessage() {
        val missing = ZCComponent("jane", "inventory", ZCComponentType.FORM, "Old Form", "old_form")
        // This uses FormModuleUIHelperImpl directly, and replace removes the form that was added
        // in showForm.
        activity.supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, FormModuleUIHelperImpl().getFormFragmentToEmbedZCForm(missing, null, null, null, false)).commitNow()
        waitFor { ShadowToast.getTextOfLatestToast() == "No such form: old_form" }
    }

    @Test
    fun pickedVideosCompressOneAfterTheOtherThenShowTheirPlayIconAndUpload() {
        val videoFields = listOf("Product_Video", "Unboxing_Video")
        // the first video's source is read until the test closes it
        val firstVideo = PipedOutputStream()
        for ((index, name) in videoFields.withIndex()) {
            val video = Uri.parse("content://media/external/video/media/$index")
            // registerInputStream makes contentResolver.openInputStream for this URI return the
            // given stream.
            shadowOf(app.contentResolver).registerInputStream(video, if (index == 0) PipedInputStream(firstVideo) else ByteArrayInputStream("video 1".toByteArray()))
            field(name).findViewById<View>(R.id.previewImageView).performClick()
            val pick = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
            // receiveResult delivers the picked URI back through the activity, just as the
            // picker's result would arrive.
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(video))
        }
        // the second waits until the first is done
        assertTrue(FormFragment.videoQueue.let { it.size == 2 && it[0].isCompressionRunning && !it[1].isCompressionRunning })
        // use writes the bytes and then closes the pipe. This ends the first read, lets its
        // compression finish and lets the queued video start.
        firstVideo.use { it.write("video 0".toByteArray()) }

        // Each field's record value is set only after its upload returns a key.
        waitFor { videoFields.all { field(it).recordValue.value != null } }
        for ((index, name) in videoFields.withIndex()) {
            assertEquals(View.VISIBLE, field(name).findViewById<View>(R.id.playIconImageView).visibility)
            assertEquals(View.GONE, field(name).findViewById<View>(R.id.progressBarImageViewAfterImageUpload).visibility)
            val recordValue = field(name).recordValue
            assertTrue(recordValue.isFileSelected && recordValue.fileName!!.endsWith(".mp4"))
            // The server stores each file as Base64 under the record value, and decoding it gives
            // back the bytes registered for that video's URI.
            assertEquals("video $index", String(Base64.getDecoder().decode(server.data.getJSONObject("files").getString(recordValue.value!!))))
        }
        assertTrue(FormFragment.videoQueue.isEmpty() && !form.isVideoCompressionRunning)

        // Once a video is uploaded, clicking the preview opens a player intent instead of the
        // picker.
        field(videoFields[0]).findViewById<View>(R.id.previewImageView).performClick()
        val play = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, play.action)
        assertEquals("video/*", play.type)
    }
}
