// Stand-in for the app's client framework (com.zoho.creator.framework), which no registry serves: the cache
// files of the app server's answers (application list, each application's section list), kept so that
// the app can show them offline.
package com.zoho.creator.framework.utils

import java.io.File

object ZCFileUtil {

    fun isSectionListMetaFileExists(appOwner: String, appLinkName: String) = getSectionListFile(appOwner, appLinkName).exists()

    internal fun getApplicationListFile() = File(getCacheDir(), "application_list.json")

    internal fun getSectionListFile(appOwner: String, appLinkName: String) = File(getCacheDir(), "section_list_${appOwner}_$appLinkName.json")

    private fun getCacheDir() = File(ZOHOCreator.getContext().filesDir, "creator_cache").apply { mkdirs() }
}
