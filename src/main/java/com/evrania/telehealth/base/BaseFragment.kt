package com.evrania.telehealth.base

import android.support.v4.app.Fragment
import android.widget.TextView
import com.evrania.telehealth.patient.activity.dashboard.DOCDashboardActivity
import com.evrania.telehealth.patient.config.PatientConfig

/** Base of the app's screens; FragmentNavigator calls onBackPressed when one is left. */
open class BaseFragment : Fragment() {

    /** Puts the dashboard header title back; true reports the back press as handled. */
    open fun onBackPressed(): Boolean {
        (activity as? DOCDashboardActivity)?.setHeaderTitle(PatientConfig.header)
        return true
    }

    /** The view's text trimmed, or "" when there is no view. */
    fun getTextValue(view: TextView?): String {
        return view?.text?.toString()?.trim() ?: ""
    }
}
