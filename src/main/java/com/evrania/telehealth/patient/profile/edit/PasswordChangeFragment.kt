/*
 * Checks the current, new and repeated password entries and sends the current and new values to
 * the telehealth API to change the account password. onCreateView passes the layout to initViews,
 * which fills the nullable view fields and wires both buttons to onClick; unlike the email screen,
 * nothing is fetched on open. An update tap runs validatePasswordInput, which shows a snackbar,
 * shows an offline dialog, or opens a progress dialog and starts the request. The result reaches
 * onResponse, which shows the server's message and closes the screen once the user confirms a
 * success.
 */
package com.evrania.telehealth.patient.profile.edit

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.evrania.telehealth.R
import com.evrania.telehealth.api.TelehealthApi
import com.evrania.telehealth.api.TelehealthApi.Endpoints
import com.evrania.telehealth.base.BaseFragment
import com.evrania.telehealth.base.FragmentNavigator
import com.evrania.telehealth.network.ApiResponse
import com.evrania.telehealth.network.ResponseListener
import com.evrania.telehealth.patient.activity.dashboard.DOCDashboardActivity
import com.evrania.telehealth.patient.config.PatientConfig.CurrentSession
import com.evrania.telehealth.util.DialogUtils
import com.evrania.telehealth.util.DialogUtils.DialogCallback
import com.evrania.telehealth.util.NetworkUtils

class PasswordChangeFragment : BaseFragment(), View.OnClickListener, ResponseListener {

    /**
     * Taken from the host activity in initViews; every dialog, snackbar and network check reads
     * it.
     */
    private var context: Context? = null
    private var cancelButton: TextView? = null
    private var updateButton: TextView? = null
    private var currentPasswordField: EditText? = null
    private var newPasswordField: EditText? = null
    private var repeatPasswordField: EditText? = null
    private var navigator: FragmentNavigator? = null

    companion object Companion {
        val TAG: String = PasswordChangeFragment::class.java.simpleName
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, bundle: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_change_password, parent, false)
        initViews(view)
        return view
    }

    /**
     * Progress is hidden before anything else, so it closes even for unmatched or null responses.
     * Only a request id equal to the hash code of the change-password path is handled. A failure
     * shows the message and returns early, while a success shows it with a callback. Exceptions
     * are caught and only printed.
     */
    override fun onResponse(apiResponse: ApiResponse?) {
        try {
            DialogUtils.hideProgress()
            if (apiResponse != null) {
                val requestId = apiResponse.requestId
                if (requestId == Endpoints.changePasswordPath.hashCode()) {
                    if (!apiResponse.isSuccess) {
                        DialogUtils.showDialog(context!!, null, apiResponse.message!!, null, null, false)
                        return
                    }
                    DialogUtils.showDialog(context!!, null, apiResponse.message!!, null, object : DialogCallback {
                        // Confirming the success dialog calls onCancel, leaving the screen.
                        override fun onConfirm() {
                            onCancel()
                        }
                    }, false)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Restores the dashboard header; the cast requires the host to be DOCDashboardActivity.
     */
    override fun onBackPressed(): Boolean {
        (context as DOCDashboardActivity).setHeaderTitle(CurrentSession.header)
        return true
    }

    fun setClickListeners(): Boolean {
        cancelButton!!.setOnClickListener(this)
        updateButton!!.setOnClickListener(this)
        return true
    }

    /**
     * The keyboard is hidden, anchored on the cancel button, before the navigator pops this
     * screen.
     */
    fun onCancel() {
        DialogUtils.hideKeyboard((context as Activity?)!!, cancelButton!!)
        navigator!!.goBack()
    }

    fun initViews(view: View): Boolean {
        context = activity
        navigator = FragmentNavigator(activity!!)
        cancelButton = view.findViewById(R.id.fragment_password_cancel)
        updateButton = view.findViewById(R.id.fragment_password_update)
        currentPasswordField = view.findViewById(R.id.fragment_current_password)
        newPasswordField = view.findViewById(R.id.fragment_new_password)
        repeatPasswordField = view.findViewById(R.id.fragment_repeat_password)
        setClickListeners()
        return true
    }

    /**
     * Checks stop at the first failure, in field order. Each failing branch focuses that field and
     * sets message for the snackbar at the end, and only the submit and offline paths return
     * early.
     */
    private fun validatePasswordInput() {
        val message: String
        when {
            getTextValue(currentPasswordField).isEmpty() -> {
                currentPasswordField!!.requestFocus()
                message = getString(R.string.plz_enter_password)
            }
            // Length counts characters, so "abc1234" (7) fails here while "abcd1234" (8) passes.
            getTextValue(currentPasswordField).length < 8 -> {
                currentPasswordField!!.requestFocus()
                message = getString(R.string.plz_valid_password)
            }
            getTextValue(newPasswordField).isEmpty() -> {
                newPasswordField!!.requestFocus()
                message = getString(R.string.plz_enter_password)
            }
            getTextValue(newPasswordField).length < 8 -> {
                newPasswordField!!.requestFocus()
                message = getString(R.string.plz_valid_password)
            }
            getTextValue(repeatPasswordField).isEmpty() -> {
                repeatPasswordField!!.requestFocus()
                message = getString(R.string.plz_enter_password)
            }
            else -> {
                // A mismatch falls through to the snackbar like the other failures; only equal
                // values reach the network call.
                if (getTextValue(newPasswordField) != getTextValue(repeatPasswordField)) {
                    newPasswordField!!.requestFocus()
                    message = getString(R.string.plz_mismatch_password)
                } else {
                    if (NetworkUtils.isNetworkAvailable(context!!)) {
                        DialogUtils.hideKeyboard((context as Activity?)!!, updateButton!!)
                        DialogUtils.showProgress(context!!)
                        // Both the current and the new password are sent; the progress dialog
                        // opened just above is closed in onResponse.
                        TelehealthApi.changePassword(context!!, getTextValue(currentPasswordField), getTextValue(newPasswordField), this)
                    } else {
                        DialogUtils.showDialog(context!!, null, getString(R.string.no_internet), null, null, false)
                    }
                    return
                }
            }
        }
        DialogUtils.showSnackbar(context!!, updateButton!!, message)
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.fragment_password_cancel -> onCancel()
            R.id.fragment_password_update -> validatePasswordInput()
        }
    }
}
