// Stand-in for the app's client framework (com.zoho.creator.framework): the toolbar colours of the screen
// shown. Layout type 0 is the dashboard (a light toolbar), 1 an application's screens (a toolbar in the
// app's theme colour).
package com.zoho.creator.framework.model

object ZCTheme {
    private var layoutType = 0

    fun setLayoutType(layoutType: Int) {
        this.layoutType = layoutType
    }

    fun isDashBoardTheme() = layoutType == 0

    fun getTitleTextColor() = if (isDashBoardTheme()) "#333333" else "#FFFFFF"

    fun getMenuIconColor() = if (isDashBoardTheme()) "#555555" else "#FFFFFF"
}
