/*
 * Lets the patient edit a profile that arrives as JSON in the "user_info" argument, then sends the
 * edited form to the server. initViews binds every view and sets context before loadProfile fills
 * the form, so it must run before any click handler. The date dialog, time-zone dialog and image
 * picker write back into the form views or imagePath, and submitForm reads them at send time. The
 * fragment passes itself as the listener to TelehealthApi.updateProfile, so the reply lands in
 * onResponse, which hides the progress dialog and shows the server's message.
 */
package com.evrania.telehealth.patient.profile.edit

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.evrania.telehealth.R
import com.evrania.telehealth.api.TelehealthApi
import com.evrania.telehealth.base.BaseFragment
import com.evrania.telehealth.base.FragmentNavigator
import com.evrania.telehealth.network.ApiResponse
import com.evrania.telehealth.network.ResponseListener
import com.evrania.telehealth.patient.activity.dashboard.DOCDashboardActivity
import com.evrania.telehealth.patient.config.PatientConfig
import com.evrania.telehealth.patient.model.PatientProfile
import com.evrania.telehealth.util.ChoiceAdapter
import com.evrania.telehealth.util.DateFormatter
import com.evrania.telehealth.util.DialogUtils
import com.evrania.telehealth.util.NetworkUtils
import com.evrania.telehealth.util.PermissionHelper
import com.fxn.pix.Pix
import com.google.gson.Gson
import de.hdodenhof.circleimageview.CircleImageView

/**
 * @name ProfileEditFragment
 * @desc edits the profile passed in as "user_info" and sends it to the server
 *
 */

class ProfileEditFragment : BaseFragment(), View.OnClickListener, ResponseListener {

    companion object {
        private val TAG = ProfileEditFragment::class.java.simpleName

        /**
         * Gives other screens the tag to register this fragment under; SettingsFragment passes it
         * to addFragment.
         */
        fun getTag(): String {
            return TAG
        }
    }

    /**
     * Taken from the host activity in initViews; the later casts to Activity and
     * DOCDashboardActivity rely on that host.
     */
    private lateinit var context: Context
    private lateinit var fragmentNavigator: FragmentNavigator

    private lateinit var cancelView: TextView
    private lateinit var pictureView: CircleImageView
    private lateinit var pictureEditView: TextView
    private lateinit var firstNameInput: EditText
    private lateinit var lastNameInput: EditText
    private lateinit var dobView: TextView
    private lateinit var sexInput: EditText
    private lateinit var occupationInput: EditText
    private lateinit var mobileInput: EditText
    private lateinit var address1Input: EditText
    private lateinit var address2Input: EditText
    private lateinit var cityInput: EditText
    private lateinit var stateInput: EditText
    private lateinit var zipInput: EditText
    private lateinit var timeZoneView: TextView
    private lateinit var updateButton: TextView

    /** a newly picked picture's file path; "" keeps the current picture */
    private var imagePath: String = ""
    /**
     * Filled in initViews and read again by the picture-edit click, so both places use the same
     * list.
     */
    private var permissions: Array<String> = arrayOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_profile_edit, container, false)
        initViews(view)

        return view
    }

    /**
     * Views must all be bound before loadProfile writes into them, and context must be set before
     * permissions are requested.
     */
    fun initViews(view: View): Boolean {
        context = activity!!
        fragmentNavigator = FragmentNavigator(activity!!)

        cancelView = view.findViewById(R.id.fragment_profile_cancel)
        pictureView = view.findViewById(R.id.fragment_profile_picture)
        pictureEditView = view.findViewById(R.id.fragment_profile_picture_edit)
        firstNameInput = view.findViewById(R.id.fragment_profile_first_name)
        lastNameInput = view.findViewById(R.id.fragment_profile_last_name)
        dobView = view.findViewById(R.id.fragment_profile_dob)
        sexInput = view.findViewById(R.id.fragment_profile_sex)
        occupationInput = view.findViewById(R.id.fragment_profile_occupation)
        mobileInput = view.findViewById(R.id.fragment_profile_mobile)
        address1Input = view.findViewById(R.id.fragment_profile_address1)
        address2Input = view.findViewById(R.id.fragment_profile_address2)
        cityInput = view.findViewById(R.id.fragment_profile_city)
        stateInput = view.findViewById(R.id.fragment_profile_state)
        zipInput = view.findViewById(R.id.fragment_profile_zip)
        timeZoneView = view.findViewById(R.id.fragment_profile_time_zone)
        updateButton = view.findViewById(R.id.fragment_profile_update)

        // Runs on every view creation, so a recreated view is refilled from the argument and any
        // unsent edits are lost.
        loadProfile()

        cancelView.setOnClickListener(this)
        pictureEditView.setOnClickListener(this)
        dobView.setOnClickListener(this)
        timeZoneView.setOnClickListener(this)
        updateButton.setOnClickListener(this)

        // Checked again before the picker opens.
        permissions = arrayOf(
                PatientConfig.cameraPermission,
                PatientConfig.storagePermission,
                PatientConfig.mediaPermission)
        // Permissions are requested only here; the picture-edit click only checks them and never
        // asks again.
        PermissionHelper().requestPermissions(context, permissions)

        return true
    }

    /** fill the form from the "user_info" argument; missing values show as ""
     *
     */
    private fun loadProfile() {
        // Malformed JSON throws inside fromJson and is only printed, leaving every field at its
        // layout default.
        try {
            // Gson returns null for a missing argument and for the text "null", which
            // SettingsFragment sends before its first fetch succeeds; every field below then falls
            // back to "".
            val profile = Gson().fromJson(arguments?.getString("user_info"), PatientProfile::class.java)
            val info = profile?.patientInfo
            val address = profile?.patientAddress

            // A null or empty picture URL shows the placeholder instead of loading anything.
            val picture = info?.profilePicture ?: ""
            if (picture.isNotEmpty()) {
                NetworkUtils.loadImage(picture, pictureView)
            }
            else {
                pictureView.setImageResource(R.drawable.ic_user_placeholder)
            }

            firstNameInput.setText(info?.firstName ?: "")
            lastNameInput.setText(info?.lastName ?: "")
            // Kept in apiDateFormat, which is what is sent back.
            dobView.text = info?.birthday ?: ""
            sexInput.setText(info?.sex ?: "")
            occupationInput.setText(info?.occupation ?: "")
            mobileInput.setText(info?.phone ?: "")
            timeZoneView.text = info?.timeZone ?: ""
            address1Input.setText(address?.streetOne ?: "")
            address2Input.setText(address?.streetTwo ?: "")
            cityInput.setText(address?.city ?: "")
            stateInput.setText(address?.state ?: "")
            zipInput.setText(address?.zip ?: "")
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(view: View?) {
        // Routes each tap by view id; ids not listed are ignored.
        when (view!!.id) {
            R.id.fragment_profile_cancel -> closeFragment()
            R.id.fragment_profile_update -> submitForm()
            R.id.fragment_profile_dob -> showDatePicker()
            R.id.fragment_profile_time_zone -> showTimeZoneDialog()
            R.id.fragment_profile_picture_edit -> {
                // Without the permissions the tap does nothing.
                if (PermissionHelper().hasPermissions(context, permissions)) {
                    // Request code 100 must match the check in onActivityResult.
                    Pix.start(this@ProfileEditFragment, 100, 1)
                }
            }
        }
    }

    /** only today and earlier can be picked; the text is kept in apiDateFormat
     *
     */
    private fun showDatePicker() {
        val listener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            // Months are zero-based in the picker.
            val date = String.format("%s-%s-%s", year, month + 1, dayOfMonth)
            dobView.text = DateFormatter.formatDate(
                    date,
                    PatientConfig.pickerFormat,
                    PatientConfig.apiDateFormat)
        }

        DialogUtils.hideKeyboard(context as Activity, dobView)
        // An empty date opens the picker on today; otherwise the stored text is parsed with
        // apiDateFormat, and text that fails to parse also opens on today.
        val dob = getTextValue(dobView)
        if (dob.isEmpty()) {
            // False sets the picker's maximum date to now, so future dates cannot be chosen.
            DateFormatter.showDatePicker(context, listener, false)
        }
        else {
            DateFormatter.showDatePicker(context, dob, listener, false)
        }
    }

    private fun showTimeZoneDialog() {
        val listener = object : ChoiceAdapter.ItemSelectListener {
            override fun onItemSelected(position: Int, text: String) {
                // The dialog is dismissed before the chosen name is written, so one tap both picks
                // and closes.
                DialogUtils.dismissDialog()
                timeZoneView.text = text
            }
        }

        DialogUtils.hideKeyboard(context as Activity, timeZoneView)
        // Options come from the time_zone string array; the chosen entry's text is stored as is,
        // not its position.
        DialogUtils.showSingleChoiceDialog(
                context,
                getString(R.string.time_zone_caps),
                resources.getStringArray(R.array.time_zone),
                listener,
                true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the first path is kept; a cancelled pick leaves the earlier picture.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == 100)) {
            // The path is stored for submitForm and shown at once, before anything is uploaded.
            imagePath = data!!.getStringArrayListExtra(Pix.IMAGE_RESULTS)!![0]
            NetworkUtils.loadImage(imagePath, pictureView)
        }
    }

    /**
     * Checked in the order first name, last name, phone; only the first miss is shown.
     */
    private fun submitForm() {
        // when stops at its first true branch, so with every required field empty only the
        // first-name message appears.
        val message = when {
            getTextValue(firstNameInput).isEmpty() -> getString(R.string.plz_enter_first_name)
            getTextValue(lastNameInput).isEmpty() -> getString(R.string.plz_enter_last_name)
            getTextValue(mobileInput).isEmpty() -> getString(R.string.plz_enter_phone)
            else -> null
        }

        if (message != null) {
            DialogUtils.showSnackbar(context, updateButton, message)
            return
        }

        // Validation runs first, so missing fields are reported even when offline.
        if (NetworkUtils.isNetworkAvailable(context)) {
            // Every field is non-null, as updateProfile requires.
            val profile = PatientProfile()
            profile.firstName = getTextValue(firstNameInput)
            profile.lastName = getTextValue(lastNameInput)
            profile.birthday = getTextValue(dobView)
            profile.sex = getTextValue(sexInput)
            profile.occupation = getTextValue(occupationInput)
            profile.phone = getTextValue(mobileInput)
            profile.streetOne = getTextValue(address1Input)
            profile.streetTwo = getTextValue(address2Input)
            profile.city = getTextValue(cityInput)
            profile.state = getTextValue(stateInput)
            profile.zip = getTextValue(zipInput)
            profile.timeZone = getTextValue(timeZoneView)
            profile.profilePicture = imagePath

            DialogUtils.hideKeyboard(context as Activity, updateButton)
            // Shown before the request; onResponse hides it as its first step, whatever the reply.
            DialogUtils.showProgress(context)
            // Fields are read as they are at this tap; later edits need another submit.
            TelehealthApi.updateProfile(context, profile, this)
        }
        else {
            DialogUtils.showDialog(context, null, getString(R.string.no_internet), null, null, false)
        }
    }

    override fun onResponse(response: ApiResponse?) {
        try {
            // Hidden before the null check, so the dialog closes even when no response arrives.
            DialogUtils.hideProgress()
            if (response != null) {
                // Only a requestId equal to this path string's hash is handled; any other reply is
                // dropped after the progress dialog closes.
                if (response.requestId == "api/v1/patients/users".hashCode()) {
                    if (response.isSuccess) {
                        // Settings fetches the profile again when it is rebuilt.
                        val callback = object : DialogUtils.DialogCallback {
                            override fun onConfirm() {
                                // Leaves the screen only when the success dialog is confirmed.
                                fragmentNavigator.goBack()
                            }
                        }
                        DialogUtils.showDialog(context, null, response.message!!, null, callback, false)
                    }
                    else {
                        // No callback is passed on failure, so the form stays open with the user's
                        // edits for another try.
                        DialogUtils.showDialog(context, null, response.message!!, null, null, false)
                    }
                }
            }
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun closeFragment() {
        // Cancel hides the keyboard and leaves without sending; imagePath and field edits are
        // discarded with the fragment.
        DialogUtils.hideKeyboard(context as Activity, cancelView)
        fragmentNavigator.goBack()
    }

    /**
     * Restores the dashboard header title; true reports the back press handled.
     */
    override fun onBackPressed(): Boolean {
        (context as DOCDashboardActivity).setHeaderTitle(PatientConfig.header)
        return true
    }
}
