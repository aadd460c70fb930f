/*
 * Shows a dialog for pointing the app at an on-premise server with automation settings. A click
 * listener counts taps on a view and opens the dialog built by showSwitcherDialogForOnPremise on
 * every tenth tap. On submit with the checkbox ticked, the entered domain is normalized. That
 * domain, the automation URL and the automation parameter are then stored in two SharedPreferences
 * files, and the Callback receives a map flagged for automation. Otherwise the automation
 * preferences are cleared and onCancel is called.
 */
package com.zoho.creator.onpremise

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.zoho.creator.framework.utils.ZOHOCreator

object AutomationUtil {
    // Opens the on-premise switcher dialog after every tenth tap
    fun getDomainSwitchViewClickListener(activity: AppCompatActivity, callback: Callback): View.OnClickListener {
        return object : View.OnClickListener {
            /**
             * The counter lives inside each returned listener, so separate listeners count
             * independently and the count is only reset on reaching ten.
             */
            var count = 0
            override fun onClick(v: View?) {
                count++
                if (count == 10) {
                    // Resetting before opening means taps 10 and 20 open the dialog, while tap 11
                    // does not.
                    count = 0
                    showSwitcherDialogForOnPremise(activity, callback)
                }
            }
        }
    }

    fun showSwitcherDialogForOnPremise(activity: AppCompatActivity, callback: Callback) {
        val builder = AlertDialog.Builder(activity)
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.layout_alert_startup_onpremise, null)
        builder.setView(view)
        // Back presses and outside taps do not close the dialog, so one of the two buttons always
        // settles the outcome.
        builder.setCancelable(false)

        val automationCheck = view.findViewById<CheckBox>(R.id.checkBoxAutomation)
        val automationLayout = view.findViewById<LinearLayout>(R.id.creatorAutomationLayout)
        val edtDomainUrl = automationLayout.findViewById<EditText>(R.id.editTextDomainUrl)
        val edtAutomationUrl = automationLayout.findViewById<EditText>(R.id.editTextAutomationUrl)
        val edtAutomationParam = automationLayout.findViewById<EditText>(R.id.editTextAutomationParam)

        // The automation fields are shown only while the box is ticked; their visibility before
        // the first toggle comes from the layout.
        automationCheck.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                automationLayout.visibility = View.VISIBLE
            } else {
                automationLayout.visibility = View.GONE
            }
        }

        val positiveText = activity.resources.getString(R.string.ui_label_submit)
        val cancelText = activity.resources.getString(R.string.ui_label_cancel)

        builder.setPositiveButton(positiveText, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                val settingsMap = hashMapOf<String, String>()

                if (automationCheck.isChecked()) {
                    val automationUrl = edtAutomationUrl.getText().toString()
                    val automationParam = edtAutomationParam.getText().toString()

                    // Only the domain is trimmed, and the URL and parameter are stored as typed.
                    // Without a known scheme, "host.example" becomes ZOHOCreator.getPrefix() +
                    // "://host.example".
                    var domainUrl = edtDomainUrl.getText().trim().toString()
                    if (!domainUrl.startsWith("http://") && !domainUrl.startsWith("https://") && !domainUrl.startsWith("zohocreator_local:")) {
                        domainUrl = ZOHOCreator.getPrefix() + "://" + domainUrl
                    }
                    if (domainUrl.endsWith("/")) {
                        domainUrl = domainUrl.substring(0, domainUrl.length - 1)
                    }
                    // The automation flag, URL and parameter go to the "Login" file, while the
                    // server URL goes to "CreatorOnPremise", each written asynchronously by
                    // apply().
                    val sharedPreferences = activity.getSharedPreferences("Login", Context.MODE_PRIVATE)
                    val automationEditor = sharedPreferences.edit()
                    automationEditor.putBoolean("Is_Automation", true)
                    automationEditor.putString("Automation_URL", automationUrl)
                    automationEditor.putString("Automation_UserName", automationParam)
                    automationEditor.apply()

                    val prefs = activity.getSharedPreferences("CreatorOnPremise", Context.MODE_PRIVATE)
                    val editor = prefs.edit()
                    editor.putString("Creator_URL", domainUrl)
                    editor.apply()
                    // The map carries only the automation flag, not the URLs, so receivers must
                    // read those from the preferences.
                    settingsMap.put("Is_Automation", "true")
                    callback.onConfiguredSuccessfully(settingsMap)
                } else {
                    // Submitting with the box unchecked clears the automation settings and is
                    // reported to the caller as a cancel.
                    MobileUtilNew.clearAutomationPreference(activity)
                    callback.onCancel()
                }
                dialog.dismiss()
            }
        })

        builder.setNegativeButton(cancelText, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                // Cancel dismisses before notifying, whereas submit notifies before dismissing.
                dialog.dismiss()
                callback.onCancel()
            }
        })

        builder.show()
    }

    interface Callback {
        fun onConfiguredSuccessfully(settingsMap: HashMap<String, String>)
        fun onCancel()
    }
}
