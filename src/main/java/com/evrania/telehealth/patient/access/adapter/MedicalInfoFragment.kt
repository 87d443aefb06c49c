/*
 * Shows a patient's medical info form with conditions, blood pressure and allergies, loads it as
 * soon as the view is created and sends edits back to the server. initViews binds the views and
 * listeners, then starts the fetch at once. onResponse tells the fetch reply from the update reply
 * by the hash of their endpoint paths: it fills the form from the first record entry, or closes
 * the screen once a successful update is confirmed. Blood pressure is picked from a choice dialog,
 * and the selection comes back through onItemSelected. The context and all views are nullable
 * fields set in initViews and used with !!, so every handler assumes initViews has already run.
 */
package com.evrania.telehealth.patient.access.adapter

import com.evrania.telehealth.R
import com.evrania.telehealth.api.TelehealthApi
import com.evrania.telehealth.patient.activity.dashboard.DOCDashboardActivity
import com.evrania.telehealth.patient.config.PatientConfig
import com.evrania.telehealth.patient.model.MedicalRecord
import com.evrania.telehealth.util.DialogUtils

/*
 * Medical Info
 * */
class MedicalInfoFragment : com.evrania.telehealth.base.BaseFragment(), android.view.View.OnClickListener, com.evrania.telehealth.network.ResponseListener,
    com.evrania.telehealth.util.ChoiceAdapter.ItemSelectListener {

    /**
     * Set to the host activity in initViews and later cast to Activity and to
     * DOCDashboardActivity, so the host must be that dashboard.
     */
    private var context: android.content.Context? = null
    private var navigator: com.evrania.telehealth.base.FragmentNavigator? = null
    private var cancelButton: android.widget.TextView? = null
    private var accessButton: android.widget.TextView? = null
    private var updateButton: android.widget.TextView? = null
    private var conditionsField: android.widget.EditText? = null
    private var allergiesField: android.widget.EditText? = null
    /**
     * A TextView rather than an EditText, so its value only ever comes from the choice dialog or
     * the fetched record.
     */
    private var bloodPressureView: android.widget.TextView? = null

    companion object {
        val TAG: String = MedicalInfoFragment::class.java.simpleName
    }

    override fun onCreateView(inflater: android.view.LayoutInflater, container: android.view.ViewGroup?, savedInstanceState: android.os.Bundle?): android.view.View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_medical_info, container, false)
        // Binding runs before the view is returned, so the network fetch already starts during
        // onCreateView.
        initViews(view)
        return view
    }

    /**
     * The order matters: the views must be found before setListeners dereferences them, and the
     * fetch runs last, once everything it touches is bound.
     */
    fun initViews(view: android.view.View): Boolean {
        context = activity
        // activity!! throws if the fragment is not attached.
        navigator = com.evrania.telehealth.base.FragmentNavigator(activity!!)
        cancelButton = view.findViewById(R.id.fragment_info_cancel)
        updateButton = view.findViewById(R.id.fragment_info_update)
        conditionsField = view.findViewById(R.id.fragment_info_conditions)
        bloodPressureView = view.findViewById(R.id.fragment_info_blood)
        allergiesField = view.findViewById(R.id.fragment_info_allergies)
        accessButton = view.findViewById(R.id.fragment_info_access)
        setListeners()
        checkNetworkAndSelect()
        return true
    }

    fun setListeners(): Boolean {
        cancelButton!!.setOnClickListener(this)
        updateButton!!.setOnClickListener(this)
        bloodPressureView!!.setOnClickListener(this)
        accessButton!!.setOnClickListener(this)
        return true
    }

    /**
     * With no network only the no_internet dialog appears and the form stays empty, with no retry
     * from here.
     */
    private fun checkNetworkAndSelect() {
        if (com.evrania.telehealth.util.NetworkUtils.isNetworkAvailable(context!!)) {
            DialogUtils.hideKeyboard((context as android.app.Activity?)!!, bloodPressureView!!)
            DialogUtils.showProgress(context!!)
            TelehealthApi.ApiRequests.getMedicalRecords(context!!, this)
        } else DialogUtils.showDialog(context!!, null, getString(R.string.no_internet), null, null, false)
    }

    /**
     * Checks the three fields in screen order and stops at the first empty one, so only one
     * snackbar shows; with conditions and allergies both empty, only the conditions prompt
     * appears. Blood pressure gets no focus because it is filled from a dialog.
     */
    private fun submitMedicalInfo() {
        if (getTextValue(conditionsField).isEmpty()) {
            conditionsField!!.requestFocus()
            DialogUtils.showSnackbar(context!!, updateButton!!, getString(R.string.plz_enter_conditions))
            return
        }

        if (getTextValue(bloodPressureView).isEmpty()) {
            DialogUtils.showSnackbar(context!!, updateButton!!, getString(R.string.plz_choose_blood_pressure))
            return
        }

        if (getTextValue(allergiesField).isEmpty()) {
            allergiesField!!.requestFocus()
            DialogUtils.showSnackbar(context!!, updateButton!!, getString(R.string.plz_enter_allergies))
            return
        }

        if (com.evrania.telehealth.util.NetworkUtils.isNetworkAvailable(context!!)) {
            DialogUtils.hideKeyboard((context as android.app.Activity?)!!, bloodPressureView!!)
            DialogUtils.showProgress(context!!)
            // The new record's recordType, recordDate and recordStatus carry the conditions, blood
            // pressure and allergies text, in that order.
            val medicalRecord: com.evrania.telehealth.patient.model.MedicalRecord = com.evrania.telehealth.patient.model.MedicalRecord()
            medicalRecord.recordType = getTextValue(conditionsField)
            medicalRecord.recordDate = getTextValue(bloodPressureView)
            medicalRecord.recordStatus = getTextValue(allergiesField)
            TelehealthApi.ApiRequests.updateMedicalRecords(context!!, medicalRecord, this)
        } else DialogUtils.showDialog(context!!, null, getString(R.string.no_internet), null, null, false)
    }

    /**
     * Also runs after the user confirms the success dialog of an update.
     */
    fun cancelAndClose() {
        DialogUtils.hideKeyboard((context as android.app.Activity?)!!, cancelButton!!)
        navigator!!.goBack()
    }

    /**
     * Only resets the dashboard header title, and the cast throws if the host is any other
     * activity class.
     */
    override fun onBackPressed(): Boolean {
        (context as DOCDashboardActivity).setHeaderTitle(PatientConfig.header)
        return true
    }

    override fun onClick(view: android.view.View?) {
        // view!! throws on a null view, and a view that matches no branch is ignored.
        when (view!!) {

            // Cancel Button
            cancelButton -> cancelAndClose()

            // Show blood pressure options
            bloodPressureView -> {
                // Options come from R.array.bloodPressure, and the chosen text is written back by
                // onItemSelected.
                val array = context!!.resources.getStringArray(R.array.bloodPressure)
                DialogUtils.showSingleChoiceDialog(context!!, null, array, this@MedicalInfoFragment, true)
            }

            // Update Button
            updateButton -> submitMedicalInfo()

            // Open medical access screen
            accessButton -> navigator!!.addFragment(MedicalAccessFragment(), MedicalAccessFragment.getTag(), null)
        }
    }

    /**
     * position is unused; the view shows the chosen text itself.
     */
    override fun onItemSelected(position: Int, text: String) {
        DialogUtils.dismissDialog()
        bloodPressureView!!.text = text
    }

    /**
     * The progress indicator is hidden first for either reply. Any exception inside, such as a
     * failed cast or a null hit by !!, is only printed, and the form is left as it was.
     */
    override fun onResponse(response: com.evrania.telehealth.network.ApiResponse?) {
        try {
            DialogUtils.hideProgress()
            if (response != null) {
                when {

                    // Get Medical Records Request
                    response.requestId == TelehealthApi.Endpoints.medicalRecordsPath.hashCode() -> {
                        // Replies are matched by comparing requestId with the hashCode of each
                        // endpoint path string.
                        if (response.isSuccess()) {
                            val medicalRecord: MedicalRecord = response as MedicalRecord
                            val medicalInfo = medicalRecord.getEntries()
                            // Only the first entry is shown. An empty list leaves the fields
                            // unchanged, and a null list throws and is caught below.
                            if (medicalInfo!!.isNotEmpty()) fillMedicalInfo(medicalInfo[0]) // Show data
                        } else DialogUtils.showDialog(context!!, null, response.getMessage()!!, null, null, false)
                    }

                    // Update Medical Records Request
                    response.requestId == TelehealthApi.Endpoints.updateMedicalRecordPath.hashCode() -> {
                        if (response.isSuccess()) {
                            // On success the server message is shown, and once it is confirmed the
                            // fragment goes back through cancelAndClose.
                            DialogUtils.showDialog(context!!, null, response.getMessage()!!, null, object : DialogUtils.DialogCallback {
                                override fun onConfirm() {
                                    cancelAndClose()
                                }
                            }, false)
                        } else DialogUtils.showDialog(context!!, null, response.getMessage()!!, null, null, false)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each field falls back to the literal "None" when its section is missing, so a "None" in
     * conditions or allergies then passes the non-empty checks in submitMedicalInfo.
     */
    private fun fillMedicalInfo(medicalRecord: com.evrania.telehealth.patient.model.MedicalRecord) {
        conditionsField!!.setText(if (medicalRecord.getPreExistingConditions() != null) medicalRecord.getPreExistingConditions()!!.getRecordValue() else "None")
        bloodPressureView!!.setText(if (medicalRecord.getBloodPressure() != null) medicalRecord.getBloodPressure()!!.getRecordValue() else "None")
        allergiesField!!.setText(if (medicalRecord.getAllergies() != null) medicalRecord.getAllergies()!!.getRecordValue() else "None")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
