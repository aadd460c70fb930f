package com.zoho.creator.onpremise

import com.zoho.creator.ui.base.ZCBaseActivity

/**
 * The screen of one application (extra "ZCAPPLICATION"): its components.
 */
class ApplicationDashBoardActivity : ZCBaseActivity()
