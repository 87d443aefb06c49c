package com.evrania.telehealth.base

import android.support.v7.app.AppCompatActivity
import android.widget.TextView

/** Base of the app's activities. */
open class BaseActivity : AppCompatActivity() {

    /** The view's text trimmed, or "" when there is no view. */
    fun getFieldText(view: TextView?): String {
        return view?.text?.toString()?.trim() ?: ""
    }
}
