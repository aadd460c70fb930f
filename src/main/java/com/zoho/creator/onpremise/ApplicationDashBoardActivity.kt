package com.zoho.creator.onpremise

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.page.SectionFetchFragment

/**
 * The screen of one application (extra "ZCAPPLICATION"): the components of the section list the dashboard
 * made ZOHOCreator's current one. Choosing one makes it the current component and shows it in a
 * SectionFetchFragment; back returns to the list.
 */
class ApplicationDashBoardActivity : ZCBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (ZCBaseUtil.startAppFromSplashIfAppKilled(this)) {
            return
        }
        setContentView(R.layout.activity_application_dashboard)
        title = intent.getParcelableExtra<ZCApplication>("ZCAPPLICATION")?.appName
        val components = ZOHOCreator.getCurrentSectionList().orEmpty().flatMap { it.components }
        val listView = findViewById<ListView>(R.id.components_listview)
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, components.map { it.componentName })
        listView.setOnItemClickListener { _, _, position, _ ->
            ZOHOCreator.currentComponent = components[position]
            supportFragmentManager.beginTransaction().replace(R.id.component_container, SectionFetchFragment()).addToBackStack(null).commit()
        }
        supportFragmentManager.addOnBackStackChangedListener {
            listView.visibility = if (supportFragmentManager.backStackEntryCount == 0) View.VISIBLE else View.GONE
        }
    }
}
