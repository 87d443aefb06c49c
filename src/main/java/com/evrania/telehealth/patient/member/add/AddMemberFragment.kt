/*
 * Shows a form for adding a family member or, when the fragment has arguments, editing one passed
 * in as JSON. initViews binds the views, fills the fields from the arguments, sets the title and
 * button text, and asks for camera and storage permissions; every click then goes through onClick.
 * A picked photo arrives in onActivityResult and its path is kept in imagePath for submitForm.
 * submitForm checks the fields in order and sends an add or update request with this fragment as
 * listener. onResponse shows the server message and, on success, goes back once the dialog is
 * confirmed.
 */
package com.evrania.telehealth.patient.member.add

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
import com.evrania.telehealth.patient.config.PatientConfig
import com.evrania.telehealth.patient.activity.dashboard.DOCDashboardActivity
import com.evrania.telehealth.patient.model.FamilyMember
import com.evrania.telehealth.util.DateFormatter
import com.evrania.telehealth.util.DialogUtils
import com.evrania.telehealth.util.NetworkUtils
import com.evrania.telehealth.util.PermissionHelper
import com.fxn.pix.Pix
import com.google.gson.Gson
import de.hdodenhof.circleimageview.CircleImageView

class AddMemberFragment: BaseFragment(), View.OnClickListener, ResponseListener {

    companion object {
        private val logTag = AddMemberFragment::class.java.simpleName

        fun getLogTag(): String {
            return logTag
        }
    }

    /**
     * Set only in loadMemberDetails; it decides the texts in updateTitles and which request
     * submitForm sends.
     */
    private var isEditMode: Boolean = false
    /**
     * Filled from the member_details argument in edit mode; submitForm reads its id when updating.
     */
    private var memberDetails: FamilyMember? = null
    /**
     * Holds the hosting activity, assigned in initViews; it is later cast to Activity and to
     * DOCDashboardActivity, so those casts need that host.
     */
    private lateinit var context: Context
    private lateinit var navigator: FragmentNavigator
    private lateinit var titleView: TextView
    private lateinit var cancelView: TextView
    private lateinit var submitView: TextView
    private lateinit var profileImage: CircleImageView
    private lateinit var chooseImageView: TextView
    private lateinit var nameInput: EditText
    private lateinit var relationInput: EditText
    private lateinit var dobView: TextView
    /**
     * Path of the picked photo from onActivityResult. It stays empty unless a picture is chosen on
     * this screen, and that value is what submitForm puts in profilePicture, in edit mode too.
     */
    private var imagePath: String = ""
    /**
     * Empty until initViews fills it, so the choose-picture check uses the three session
     * permissions.
     */
    private var permissions: Array<String> = arrayOf()
    override fun onBackPressed(): Boolean {
        // Restores the dashboard header title when leaving; the cast throws if the host is another
        // activity.
        val activity = context as DOCDashboardActivity
        activity.setHeaderTitle(PatientConfig.header)
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_add_member, container, false)
        // The views must be bound here before anything else touches the lateinit fields.
        initViews(view)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(view: View?) {
        // A null view throws here; the ids match the four views wired in setClickListeners.
        when(view!!.id) {
            R.id.fragment_add_member -> submitForm()
            R.id.fragment_add_member_cancel -> closeFragment()
            R.id.fragment_add_member_dob -> {
                val activity = context as Activity
                // Only the picker's own fields are read; picker.month is zero-based, so a month
                // index of 0 becomes 1 in the text.
                val listener = DatePickerDialog.OnDateSetListener { picker, _, _, _ ->
                    val date: String = String.format(
                        "%s-%s-%s",
                        picker.year,
                        picker.month + 1,
                        picker.dayOfMonth
                    )
                    // The shown text is what submitForm later sends unchanged as the birthday.
                    dobView.text = DateFormatter.formatDate(
                        date,
                        PatientConfig.CurrentSession.apiDateFormat,
                        PatientConfig.CurrentSession.apiDateFormat
                    )
                }

                DialogUtils.hideKeyboard(activity, dobView)
                // With no birthday yet the picker opens without a preset date.
                if (dobView.text.isEmpty()) {
                    DateFormatter.showDatePicker(context, listener, false)
                } else {
                    // The stored apiDateFormat value is what the picker reads, so it opens on the
                    // current birthday.
                    DateFormatter.showDatePicker(
                        context,
                        DateFormatter.formatDate(
                            dobView.text.toString(),
                            PatientConfig.CurrentSession.apiDateFormat,
                            PatientConfig.CurrentSession.apiDateFormat
                        ),
                        listener,
                        false
                    )
                }
            }
            R.id.fragment_add_member_choose -> {
                // Nothing happens when a permission is missing; the picker opens only when
                // hasPermissions passes. The request code 100 must match the check in
                // onActivityResult.
                if (PermissionHelper().hasPermissions(context, permissions)) {
                    Pix.start(this@AddMemberFragment, 100, 1)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes or a cancelled pick are ignored, keeping the earlier imagePath.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == 100)) {
            // Only the first returned path is used; a null intent or result list throws here, as
            // nothing catches it.
            imagePath = data!!.getStringArrayListExtra(Pix.IMAGE_RESULTS)!![0]
            NetworkUtils.loadImage(imagePath, profileImage)
        }
    }

    override fun onResponse(response: ApiResponse?) {
        try {
            // The progress shown by submitForm is hidden first, whatever the outcome.
            DialogUtils.hideProgress()
            if (response != null) {
                // Responses are matched by the hash code of the request's endpoint
                if (response.requestId == "family_members".hashCode()) {
                    // On success the dialog's confirm closes the form; on failure the dialog only
                    // reports the message and the form stays open for changes.
                    if (response.isSuccess) {
                        object : DialogUtils.DialogCallback {
                            override fun onConfirm() {
                                closeFragment()
                            }
                        }.also { callback ->
                            DialogUtils.showDialog(
                                context,
                                null,
                                response.message!!,
                                null,
                                callback,
                                false
                            )
                        }
                    } else {
                        DialogUtils.showDialog(context, null, response.message!!, null, null, false)
                    }
                } else if (response.requestId == "api/v1/patients/family_members/%s/update_family".hashCode()) {
                    if (response.isSuccess) {
                        object : DialogUtils.DialogCallback {
                            override fun onConfirm() {
                                closeFragment()
                            }
                        }.also { callback ->
                            DialogUtils.showDialog(
                                context,
                                null,
                                response.message!!,
                                null,
                                callback,
                                false
                            )
                        }
                    } else {
                        DialogUtils.showDialog(context, null, response.message!!, null, null, false)
                    }
                }
            }
        } catch (ex: Exception) {
            // A null message throws on the !! calls and lands here, so no dialog appears and the
            // form stays open.
            ex.printStackTrace()
        }
    }

    fun initViews(view: View): Boolean {
        // Throws if the fragment is not attached to an activity.
        context = activity!!
        navigator = FragmentNavigator(activity!!)
        titleView = view.findViewById(R.id.fragment_add_member_title)
        cancelView = view.findViewById(R.id.fragment_add_member_cancel)
        submitView = view.findViewById(R.id.fragment_add_member)
        profileImage = view.findViewById(R.id.fragment_profile_picture)
        chooseImageView = view.findViewById(R.id.fragment_add_member_choose)
        nameInput = view.findViewById(R.id.fragment_add_member_name)
        relationInput = view.findViewById(R.id.fragment_add_member_relationship)
        dobView = view.findViewById(R.id.fragment_add_member_dob)
        // Must run before updateTitles, since it sets isEditMode.
        loadMemberDetails()
        updateTitles()
        setClickListeners()

        permissions = arrayOf(
            PatientConfig.CurrentSession.cameraPermission,
            PatientConfig.CurrentSession.storagePermission,
            PatientConfig.CurrentSession.mediaPermission
        )
        // Permissions are requested each time the view is created; the result is not read here but
        // checked again on each choose-picture click.
        PermissionHelper().requestPermissions(context, permissions)

        return true
    }

    fun setClickListeners(): Boolean {
        cancelView.setOnClickListener(this@AddMemberFragment)
        submitView.setOnClickListener(this@AddMemberFragment)
        dobView.setOnClickListener(this@AddMemberFragment)
        chooseImageView.setOnClickListener(this@AddMemberFragment)
        return true
    }

    fun loadMemberDetails(): Boolean {
        try {
            // Any arguments bundle counts as edit mode, even one without member_details.
            isEditMode = arguments != null
            if (isEditMode) {
                memberDetails = Gson().fromJson(arguments!!.getString("member_details"), FamilyMember::class.java)
                // A null member throws here. The catch below then leaves the name, relationship
                // and birthday fields unfilled. A null or empty picture shows the placeholder.
                if (!memberDetails!!.profilePicture.isNullOrEmpty()) {
                    NetworkUtils.loadImage(memberDetails!!.profilePicture!!, profileImage)
                } else {
                    profileImage.setImageResource(R.drawable.ic_user_placeholder)
                }
                nameInput.setText(memberDetails!!.name)
                relationInput.setText(memberDetails!!.relationship)
                dobView.text = memberDetails!!.birthday
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return true
    }

    private fun updateTitles() {
        if (isEditMode) {
            titleView.text = getString(R.string.update_family_member_caps)
            submitView.text = getString(R.string.update_caps)
        } else {
            titleView.text = getString(R.string.add_family_member_caps)
            submitView.text = getString(R.string.add_caps)
        }
    }

    private fun submitForm() {
        var msg = ""
        // Stays titleView only if no field is empty, and in that case the method returns before
        // the snackbar.
        var viewObj: View = titleView
        // Fields are checked in order name, relationship, birthday, and the first empty one
        // decides the message; with name and birthday both empty only the name message shows, and
        // only the name field takes focus.
        if (getTextValue(nameInput).isEmpty()) {
            nameInput.requestFocus()
            viewObj = nameInput
            msg = getString(R.string.plz_enter_member_name)
        } else {
            if (getTextValue(relationInput).isEmpty()) {
                viewObj = relationInput
                msg = getString(R.string.plz_enter_member_relation)
            } else {
                if (getTextValue(dobView).isEmpty()) {
                    viewObj = dobView
                    msg = getString(R.string.plz_select_member_dob)
                } else {
                    // Without a connection nothing is sent and a dialog says so.
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        val member = FamilyMember()
                        member.profilePicture = imagePath
                        member.name = getTextValue(nameInput)
                        member.relationship = getTextValue(relationInput)
                        member.birthday = getTextValue(dobView)
                        DialogUtils.hideKeyboard(context as Activity, dobView)
                        DialogUtils.showProgress(context)
                        if (isEditMode) {
                            // The update keeps the id of the member being edited; the add path
                            // leaves id at FamilyMember's default.
                            member.id = memberDetails!!.id
                            TelehealthApi.ApiRequests.updateFamilyMember(context, member, this)
                        } else {
                            TelehealthApi.ApiRequests.addFamilyMember(context, member, this)
                        }
                    } else {
                        DialogUtils.showDialog(context, null, getString(R.string.no_internet), null, null, false)
                    }
                    // Skips the snackbar, which is only for validation messages.
                    return
                }
            }
        }

        DialogUtils.showSnackbar(context, viewObj, msg)
    }

    fun closeFragment() {
        // cancelView is only the anchor for hiding the keyboard; this runs from the cancel button
        // and from a confirmed success dialog.
        DialogUtils.hideKeyboard(context as Activity, cancelView)
        navigator.goBack()
    }
}
