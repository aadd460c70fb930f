/*
 * Backs the dashboard grid as a BaseAdapter over an application list that set replaces; set itself
 * does not call notifyDataSetChanged. getView reuses convertView and fills in the name and an icon
 * bitmap looked up in iconsMap under "owner/linkName", drawing and storing one only on a miss. A
 * map passed in from outside therefore keeps each icon drawn once for as long as the map is kept.
 * screenWidth and noOfColumns are read from the activity at construction and are replaced only
 * together, through setScreenWidthValue.
 */
package com.zoho.creator.onpremise

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.ui.base.FontIconDrawable
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil

/**
 * The dashboard's tiles: each application's icon and name, in 3 columns (5 in landscape) across the screen's
 * width. The icons drawn are kept in iconsMap.
 */
class ZohoCreatorDashBoardAdapter(private val activity: ZCBaseActivity?, private var applications: List<ZCApplication>,
                                  private val iconsMap: HashMap<String, Bitmap>) : BaseAdapter() {

    /**
     * Both initial values dereference activity with !!, so the adapter needs a non-null activity
     * when it is constructed.
     */
    @Suppress("DEPRECATION")
    var screenWidth = activity!!.windowManager.defaultDisplay.width
        private set
    var noOfColumns = if (activity!!.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 5 else 3
        private set

    fun set(applications: List<ZCApplication>) {
        this.applications = applications
    }

    fun setScreenWidthValue(screenWidth: Int, noOfColumns: Int) {
        this.screenWidth = screenWidth
        this.noOfColumns = noOfColumns
    }

    override fun getCount() = applications.size

    override fun getItem(position: Int) = applications[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.dashboard_app_tile, parent, false)
        val application = applications[position]
        view.findViewById<TextView>(R.id.dashboard_App_Name).text = application.appName
        view.findViewById<ImageView>(R.id.dashboard_App_Icon)
            .setImageBitmap(iconsMap.getOrPut("${application.appOwner}/${application.appLinkName}") { drawIcon(application) })
        return view
    }

    // The icon's glyph (a text icon's string for type 1; without an icon, the name's first letter) in white on
    // the application's theme colour.
    private fun drawIcon(application: ZCApplication): Bitmap {
        // Each icon is a square 48 dp bitmap filled with the application's theme colour before the
        // glyph is drawn on it.
        val size = ZCBaseUtil.dp2px(48, activity)
        val icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        icon.eraseColor(ZCBaseUtil.getThemeColor(application.themeColorFromResponse, activity))
        val resources = activity!!.resources
        // For icon type 1, hyphens become underscores to form a string resource name, so
        // "icon-star" is looked up as "icon_star"; appIconText must then be non-null. Other types
        // skip the lookup.
        val stringId = if (application.appIconType == 1) resources.getIdentifier(application.appIconText!!.replace("-", "_"), "string", activity.packageName) else 0
        // When no resource matches, the raw appIconText is used, and when that is null too, the
        // first letter of the name.
        val glyph = if (stringId != 0) resources.getString(stringId) else application.appIconText ?: application.appName?.take(1)
        // The glyph is drawn with the icon font at size 24 in white, stretched to the full bitmap
        // bounds set next.
        val drawable = FontIconDrawable(activity, FontIconDrawable.ICON_FONT, glyph, 24, Color.WHITE)
        drawable.setBounds(0, 0, size, size)
        drawable.draw(Canvas(icon))
        return icon
    }
}
