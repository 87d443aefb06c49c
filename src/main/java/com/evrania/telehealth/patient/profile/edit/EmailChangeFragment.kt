/*
 * Shows the address currently on file, then collects a new email address twice, checks it and
 * sends it to the telehealth API. onCreateView hands the inflated layout to initViews, which fills
 * every nullable field, wires both buttons to onClick and starts the profile fetch. All other
 * methods dereference those fields with !!, so initViews must have run first. A tap on update goes
 * through validateInput, which either shows a snackbar or calls submitEmailChange(true). Both
 * network results come back to onResponse, which tells them apart by request id.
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
import com.evrania.telehealth.patient.model.PatientProfile
import com.evrania.telehealth.patient.config.PatientConfig.CurrentSession
import com.evrania.telehealth.util.DialogUtils
import com.evrania.telehealth.util.DialogUtils.DialogCallback
import com.evrania.telehealth.util.EmailValidator
import com.evrania.telehealth.util.NetworkUtils

/**
 * Screen for changing the account email. On open it loads the profile to show the current address,
 * then checks and submits the new one. Both requests report back to onResponse.
 */
class EmailChangeFragment : BaseFragment(), View.OnClickListener, ResponseListener {

    /**
     * Set from the host activity in initViews and used for every dialog, snackbar and network
     * check.
     */
    private var context: Context? = null
    private var cancelButton: TextView? = null
    private var updateButton: TextView? = null
    private var oldEmailView: TextView? = null
    private var newEmailField: EditText? = null
    private var repeatEmailField: EditText? = null
    private var navigator: FragmentNavigator? = null

    companion object Companion {
        val TAG: String = EmailChangeFragment::class.java.simpleName
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, bundle: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_change_email, parent, false)
        initViews(view)
        return view
    }

    /**
     * Closes the progress dialog first, whatever the outcome, then picks a branch by request id.
     * The hash code of the change-email path marks the submit, the current session id marks the
     * profile fetch, and any other id is ignored. Any exception, including one from a null message
     * or a failed cast, is caught and only printed.
     */
    override fun onResponse(apiResponse: ApiResponse?) {
        try {
            DialogUtils.hideProgress()
            if (apiResponse != null) {
                val requestId = apiResponse.requestId
                if (requestId == Endpoints.changeEmailPath.hashCode()) {
                    if (apiResponse.isSuccess) {
                        // Confirming the success dialog calls onCancel, so a completed change
                        // leaves the screen.
                        DialogUtils.showDialog(context!!, null, apiResponse.message!!, null, object : DialogCallback {
                            override fun onConfirm() {
                                onCancel()
                            }
                        }, false)
                    } else {
                        DialogUtils.showDialog(context!!, null, apiResponse.message!!, null, null, false)
                    }
                } else if (apiResponse.requestId == CurrentSession.getId()) {
                    if (apiResponse.isSuccess) {
                        // A successful profile response is cast to PatientProfile to read the
                        // stored address.
                        oldEmailView!!.text = (apiResponse as PatientProfile).userMail
                    } else {
                        DialogUtils.showDialog(context!!, null, apiResponse.message!!, null, null, false)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Restores the dashboard header title; the cast throws unless the host is
     * DOCDashboardActivity.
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
     * Hides the keyboard before popping this screen through the navigator.
     */
    fun onCancel() {
        DialogUtils.hideKeyboard((context as Activity?)!!, cancelButton!!)
        navigator!!.goBack()
    }

    /**
     * Must run before any other member, since they all rely on the fields assigned here; it always
     * returns true.
     */
    fun initViews(view: View): Boolean {
        context = activity
        navigator = FragmentNavigator(activity!!)
        cancelButton = view.findViewById(R.id.fragment_email_cancel)
        updateButton = view.findViewById(R.id.fragment_email_update)
        oldEmailView = view.findViewById(R.id.fragment_email_old)
        newEmailField = view.findViewById(R.id.fragment_email_new)
        repeatEmailField = view.findViewById(R.id.fragment_email_repeat)
        setClickListeners()
        // Loads the current profile so the old address can be shown
        submitEmailChange(false)
        return true
    }

    /**
     * true sends the new address, false only fetches the profile. The progress dialog opened here
     * is dismissed in onResponse. When offline, no progress is shown and only a message
     * appears.
     */
    private fun submitEmailChange(isChangeMail: Boolean) {
        if (NetworkUtils.isNetworkAvailable(context!!)) {
            DialogUtils.hideKeyboard((context as Activity?)!!, updateButton!!)
            DialogUtils.showProgress(context!!)
            if (isChangeMail) {
                TelehealthApi.changeEmail(context!!, getTextValue(newEmailField), this)
            } else {
                TelehealthApi.getUserProfile(context!!, this)
            }
        } else {
            DialogUtils.showDialog(context!!, null, getString(R.string.no_internet), null, null, false)
        }
    }

    private fun validateInput() {
        val message: String
        when {
            getTextValue(newEmailField).isEmpty() -> {
                newEmailField!!.requestFocus()
                message = getString(R.string.plz_enter_email)
            }
            !EmailValidator.isValid(getTextValue(newEmailField)) -> {
                newEmailField!!.requestFocus()
                message = getString(R.string.plz_valid_email)
            }
            getTextValue(repeatEmailField).isEmpty() -> {
                repeatEmailField!!.requestFocus()
                message = getString(R.string.plz_enter_email)
            }
            else -> {
                if (getTextValue(repeatEmailField) != getTextValue(newEmailField)) {
                    DialogUtils.showSnackbar(context!!, updateButton!!, getString(R.string.plz_mismatch_email))
                } else {
                    submitEmailChange(true)
                }
                return
            }
        }
        DialogUtils.showSnackbar(context!!, updateButton!!, message)
    }

    /**
     * The view is asserted non-null, and ids other than the two buttons are ignored.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.fragment_email_cancel -> onCancel()
            R.id.fragment_email_update -> validateInput()
        }
    }
}
