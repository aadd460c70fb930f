package com.zoho.creator.ui.base

import android.view.View
import androidx.fragment.app.Fragment

/**
 * The base of the app's fragments: the host activity hands back presses and online/offline changes to it.
 */
abstract class ZCFragment : Fragment() {

    abstract fun getFragmentView(): View?

    /** Returns true when the fragment handled the back press itself. */
    open fun interceptBackPressed() = false

    open fun onToggleOfflineAndOnlineMode(isDisconnectFound: Boolean, isAutoSync: Boolean) {
    }

    abstract fun reloadComponent()
}
