/*
 * Shows the signed-in patient's profile on a settings screen and sends taps to other screens. When
 * the view is inflated, initViews binds the views, asks for the profile if a network is available,
 * and makes this fragment the click listener. The reply comes back to onResponse, which keeps the
 * profile, saves it to the session and fills the views through showProfile. Later, openEditProfile
 * turns the kept profile into JSON and passes it to the edit screen.
 */
package com.evrania.telehealth.patient.profile.edit

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evrania.telehealth.R
import com.evrania.telehealth.api.TelehealthApi
import com.evrania.telehealth.base.BaseFragment
import com.evrania.telehealth.base.FragmentNavigator
import com.evrania.telehealth.network.ApiResponse
import com.evrania.telehealth.network.ResponseListener
import com.evrania.telehealth.prefs.SessionPrefs
import com.evrania.telehealth.patient.config.PatientConfig
import com.evrania.telehealth.patient.access.adapter.MedicalInfoFragment
import com.evrania.telehealth.patient.activity.dashboard.DOCDashboardActivity
import com.evrania.telehealth.patient.member.add.ViewMembersFragment
import com.evrania.telehealth.patient.model.PatientProfile
import com.evrania.telehealth.util.DialogUtils
import com.evrania.telehealth.util.NetworkUtils
import com.google.gson.Gson
import de.hdodenhof.circleimageview.CircleImageView

class SettingsFragment : BaseFragment(), View.OnClickListener, ResponseListener {
    private var userPictureView: CircleImageView? = null
    private var userNameView: TextView? = null
    private var addressLine1View: TextView? = null
    private var addressLine2View: TextView? = null
    private var cityView: TextView? = null
    private var emailView: TextView? = null
    private var phoneView: TextView? = null
    /**
     * Set only by a successful users reply in onResponse and null until then; openEditProfile
     * serializes whatever it holds at the time of the tap.
     */
    private var profile: PatientProfile? = null

    lateinit private var mMedicalInfo: TextView
    lateinit private var mChangeEmail: TextView
    lateinit private var mChangePassword: TextView
    lateinit private var mFamilyMembers: TextView
    lateinit private var mProfileEdit: TextView

    /**
     * Assigned the host activity in initViews; later code casts it to Activity and to
     * DOCDashboardActivity, so those calls need that host.
     */
    private var context: Context? = null
    private var navigator: FragmentNavigator? = null

    companion object {
        private val TAG: String = SettingsFragment::class.java.simpleName
        fun getTag() = TAG
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_settings, container, false)
        initViews(view)
        return view
    }

    override fun onResponse(response: ApiResponse?) {
        try {
            DialogUtils.hideProgress()
            response ?: return
            // Replies are matched by using the hash code of the users path as the request id; any
            // other id is ignored, but the progress dialog was already hidden above.
            if (response.requestId == TelehealthApi.Endpoints.usersPath.hashCode()) {
                if (response.isSuccess) {
                    // The response object itself is cast to PatientProfile; if it is another
                    // subtype the ClassCastException is only logged by the catch below.
                    profile = response as PatientProfile
                    showProfile(profile!!)
                } else {
                    // A null message throws at the !! and ends up in the same catch, so no dialog
                    // is shown.
                    DialogUtils.showDialog(
                        context!!, null, response.message!!,
                        null, null, false
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun showProfile(profile: PatientProfile) {
        try {
            // The session save runs before any view is touched, so the profile is kept even when a
            // later null field aborts the view updates.
            SessionPrefs.instance.saveUser(context!!, profile)
            // A null patientInfo or address throws here; the catch leaves the remaining views as
            // they were.
            val patient = profile.patientInfo!!
            val picture = patient.profilePicture ?: ""
            // A null or empty picture path shows the placeholder instead of loading an image.
            if (picture.isNotEmpty()) NetworkUtils.loadImage(picture, userPictureView!!)
            else userPictureView!!.setImageResource(R.drawable.ic_user_placeholder)
            // A null name part is printed as the text "null", e.g. first "Ana" and last null gives
            // "Ana null".
            userNameView!!.text = String.format("%s %s", patient.firstName, patient.lastName)
            val address = profile.patientAddress!!
            addressLine1View!!.text = address.streetOne
            addressLine2View!!.text = address.streetTwo
            // With city "Austin", state "TX" and zip "78701" this shows "Austin, TX, 78701".
            cityView!!.text = String.format(
                "%s, %s, %s",
                address.city, address.state, address.zip
            )
            phoneView!!.text = patient.phone
            emailView!!.text = patient.email
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun fetchProfileOrShowError() {
        if (NetworkUtils.isNetworkAvailable(context!!)) {
            // userPictureView must already be bound here, which is why initViews calls this only
            // after all findViewById lookups.
            DialogUtils.hideKeyboard((context as Activity?)!!, userPictureView!!)
            DialogUtils.showProgress(context!!)
            // The result comes back through onResponse, since this fragment is passed as the
            // listener.
            TelehealthApi.getUsers(context!!, this)
        } else {
            // Offline, no request is sent, so the views keep their layout defaults.
            val message = getString(R.string.no_internet)
            DialogUtils.showDialog(context!!, null, message, null, null, false)
        }
    }

    fun setClickListeners(): Boolean {
        mMedicalInfo.setOnClickListener(this)
        mChangeEmail.setOnClickListener(this)
        mChangePassword.setOnClickListener(this)
        mFamilyMembers.setOnClickListener(this)
        mProfileEdit.setOnClickListener(this)
        userPictureView!!.setOnClickListener(this)
        return true
    }

    fun initViews(view: View): Boolean {
        context = activity
            navigator = FragmentNavigator(activity!!)

            mMedicalInfo = view.findViewById(R.id.fragment_profile_medic_info)
            mChangeEmail = view.findViewById(R.id.fragment_profile_change_email)
            mChangePassword = view.findViewById(R.id.fragment_profile_change_password)
            mFamilyMembers = view.findViewById(R.id.fragment_profile_family_members)
            mProfileEdit = view.findViewById(R.id.fragment_profile_edit)
            userPictureView = view.findViewById(R.id.fragment_setting_user_picture)
            userNameView = view.findViewById(R.id.fragment_setting_user_name)
            addressLine1View = view.findViewById(R.id.fragment_setting_user_address1)
            addressLine2View = view.findViewById(R.id.fragment_setting_user_address2)
            cityView = view.findViewById(R.id.fragment_setting_user_city)
            emailView = view.findViewById(R.id.fragment_setting_user_email)
            phoneView = view.findViewById(R.id.fragment_setting_user_phone)

            // Must follow the lookups above, because this call and the later showProfile
            // dereference the views with !!.
            fetchProfileOrShowError()
            // Listeners are attached even when the fetch was skipped, so the sub-screens stay
            // reachable offline.
            setClickListeners()

        return true
    }

    override fun onBackPressed(): Boolean {

        (context as DOCDashboardActivity).setHeaderTitle(PatientConfig.header)
        return true
    }

    override fun onClick(v: View?) {
        // Each branch compares v by equality with the views bound in initViews; a null v throws at
        // the !!.
        when (v!!) {
        //Click on picture or edit for open edit profile
            mProfileEdit, userPictureView ->{

                    // Both the edit label and the profile picture lead to the same edit screen.
                    openEditProfile()

            }
            mMedicalInfo -> navigator!!.addFragment(MedicalInfoFragment(), MedicalInfoFragment.TAG, null)
            mChangeEmail -> navigator!!.addFragment(EmailChangeFragment(), EmailChangeFragment.TAG, null)
            mChangePassword -> navigator!!.addFragment(PasswordChangeFragment(), PasswordChangeFragment.TAG, null)
            // This screen is registered under its logTag value rather than a TAG field.
            mFamilyMembers -> navigator!!.addFragment(ViewMembersFragment(), ViewMembersFragment.logTag, null)
            else -> return
        }
    }

    private fun openEditProfile() {

            val args = Bundle()

            // The profile goes over as a JSON string under "user_info"; before a successful load,
            // Gson writes the null profile as "null".
            args.putString("user_info", Gson().toJson(profile))
            navigator!!.addFragment(
                ProfileEditFragment(), ProfileEditFragment.getTag(),
                args
            )

    }


}
