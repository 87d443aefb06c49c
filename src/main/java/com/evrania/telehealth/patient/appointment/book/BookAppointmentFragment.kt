/*
 * Runs the appointment booking form. Once the view exists, it wires the picker and button clicks
 * and asks the server for providers. The provider dialog shows providerList through a fresh
 * AppointmentPatientAdapter with a search filter, and picking a row sets selectedProvider. The
 * date, time and length pickers write their text into views and set duration. submitForm checks
 * the required values, copies the form into an AppointmentSummary and sends it to
 * TelehealthApi.bookAppointment. Both replies come back to onResponse, which tells them apart by
 * requestId: the providers reply refills the shared list, and a successful booking closes the
 * screen once its message is confirmed.
 */
package com.evrania.telehealth.patient.appointment.book

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.evrania.telehealth.R
import com.evrania.telehealth.api.TelehealthApi
import com.evrania.telehealth.base.BaseFragment
import com.evrania.telehealth.base.FragmentNavigator
import com.evrania.telehealth.network.ApiResponse
import com.evrania.telehealth.network.ResponseListener
import com.evrania.telehealth.patient.activity.dashboard.DOCDashboardActivity
import com.evrania.telehealth.patient.appointment.adapter.AppointmentPatientAdapter
import com.evrania.telehealth.patient.config.PatientConfig
import com.evrania.telehealth.patient.model.AppointmentSummary
import com.evrania.telehealth.patient.model.Provider
import com.evrania.telehealth.util.ChoiceAdapter
import com.evrania.telehealth.util.DateFormatter
import com.evrania.telehealth.util.DialogUtils
import com.evrania.telehealth.util.NetworkUtils
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Calendar
import java.util.Locale

/**
 * @name BookAppointmentFragment
 * @desc the booking form: provider, date, time, symptoms, length and record access
 *
 */

class BookAppointmentFragment : BaseFragment(),
        View.OnClickListener,
        ResponseListener,
        AppointmentPatientAdapter.PatientClickListener {

    /**
     * This is the host activity, set in initViews. Reading it before onCreateView throws
     * UninitializedPropertyAccessException, and it is cast to Activity and DOCDashboardActivity
     * further down.
     */
    private lateinit var context: Context
    private lateinit var fragmentNavigator: FragmentNavigator

    /**
     * Every view below is bound once in initViews, which onCreateView calls before returning the
     * view, so the views are set before any click can arrive.
     */
    private lateinit var cancelView: TextView
    private lateinit var providerView: View
    private lateinit var providerImage: CircleImageView
    private lateinit var providerNameView: TextView
    private lateinit var dateView: TextView
    private lateinit var timeView: TextView
    private lateinit var symptomsInput: EditText
    private lateinit var feverCheck: CheckBox
    private lateinit var nauseaCheck: CheckBox
    private lateinit var commentInput: EditText
    private lateinit var lengthView: TextView
    private lateinit var accessCheck: CheckBox
    private lateinit var bookButton: TextView

    /** providers from the server; the dialog's adapter holds this same list */
    private val providerList = ArrayList<Provider>()
    /**
     * This is null until the provider dialog first opens, and each new dialog replaces it.
     * onResponse tolerates null with ?., but onPatientClick forces it with !!.
     */
    private var providerAdapter: AppointmentPatientAdapter? = null
    /**
     * This is the search field of the most recent provider dialog, kept so the keyboard it raised
     * can be hidden when a row is picked.
     */
    private var searchInput: EditText? = null
    /**
     * This stays null until a row is picked in the dialog, and submitForm rejects the form while
     * it is null.
     */
    private var selectedProvider: Provider? = null

    /** minutes of the chosen length, null until chosen */
    private var duration: Int? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_book_appointment, container, false)

        initViews(view)

        return view
    }

    /** initialize views
     *
     */
    fun initViews(view: View): Boolean {
        // activity!! throws when the fragment is not attached, so this only works from
        // onCreateView or later.
        context = activity!!
        fragmentNavigator = FragmentNavigator(activity!!)

        cancelView = view.findViewById(R.id.fragment_appointment_cancel)
        providerView = view.findViewById(R.id.fragment_appointment_provider)
        providerImage = view.findViewById(R.id.fragment_appointment_provider_image)
        providerNameView = view.findViewById(R.id.fragment_appointment_provider_name)
        dateView = view.findViewById(R.id.fragment_appointment_date)
        timeView = view.findViewById(R.id.fragment_appointment_time)
        symptomsInput = view.findViewById(R.id.fragment_appointment_symptoms)
        feverCheck = view.findViewById(R.id.fragment_appointment_fever)
        nauseaCheck = view.findViewById(R.id.fragment_appointment_nausea)
        commentInput = view.findViewById(R.id.fragment_appointment_comment)
        lengthView = view.findViewById(R.id.fragment_appointment_length)
        accessCheck = view.findViewById(R.id.fragment_appointment_access)
        bookButton = view.findViewById(R.id.fragment_appointment_book)

        // Only the cancel, provider, date, time, length and book views get click listeners. The
        // symptom and comment fields and the check boxes are read only when the form is submitted.
        cancelView.setOnClickListener(this)
        providerView.setOnClickListener(this)
        dateView.setOnClickListener(this)
        timeView.setOnClickListener(this)
        lengthView.setOnClickListener(this)
        bookButton.setOnClickListener(this)

        // Providers are requested each time the view is created, so the dialog can open before the
        // reply arrives and show an empty list until then.
        loadProviders()
        return true
    }

    /** request server for the providers
     *
     */
    private fun loadProviders() {
        // When offline, no request is sent and providerList keeps whatever it held, so the
        // provider dialog may open with no rows.
        if (NetworkUtils.isNetworkAvailable(context)) {
            DialogUtils.showProgress(context)
            TelehealthApi.getProviders(context, this)
        }
        else {
            DialogUtils.showDialog(context, null, getString(R.string.no_internet), null, null, false)
        }
    }

    override fun onClick(view: View?) {
        // Clicks are dispatched by view id, and ids not listed below do nothing. A null view
        // throws here.
        when (view!!.id) {
            R.id.fragment_appointment_cancel -> closeFragment()
            R.id.fragment_appointment_provider -> showProviderDialog()
            R.id.fragment_appointment_date -> showDatePicker()
            R.id.fragment_appointment_time -> showTimePicker()
            R.id.fragment_appointment_length -> showLengthDialog()
            R.id.fragment_appointment_book -> submitForm()
        }
    }

    /** list the providers in a dialog with a search filter
     *
     */
    private fun showProviderDialog() {
        DialogUtils.hideKeyboard(context as Activity, providerView)
        // The returned dialog is forced non-null with !!, so a null result throws before any of
        // its views are looked up.
        val dialog = DialogUtils.showCustomDialog(context, R.layout.dialog_appointment_provider, true)!!

        val search = dialog.findViewById<EditText>(R.id.dialog_appointment_search)
        searchInput = search
        val recycler = dialog.findViewById<RecyclerView>(R.id.dialog_appointment_recycler)

        // A new adapter per dialog, so it starts unfiltered like the empty search field.
        val adapter = AppointmentPatientAdapter(context, providerList, this)
        // The adapter is stored so that onResponse can refresh it and onPatientClick can read its
        // filtered rows.
        providerAdapter = adapter
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = adapter

        // One Filter for the dialog, so each search replaces the pending one instead of racing it.
        val filter = adapter.filter
        // Only afterTextChanged acts, and it filters on the field's whole current text. For
        // example, typing "a" and then "an" runs two filters, "a" and then "an".
        search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                filter.filter(s.toString())
            }
        })
    }

    /** the position is one in the adapter's current (filtered) list
     *
     */
    override fun onPatientClick(patientPosition: Int) {
        // The index points into visiblePatients, not providerList. For example, if a search leaves
        // two matches, position 1 is the second match, wherever it sits in the full list.
        val provider = providerAdapter!!.visiblePatients!![patientPosition]
        selectedProvider = provider

        // The keyboard belongs to the dialog's search field, so it is hidden before closing.
        DialogUtils.hideKeyboard(context as Activity, searchInput!!)
        // The keyboard is hidden above before the dialog is dismissed, while searchInput still
        // belongs to a showing dialog.
        DialogUtils.dismissDialog()

        // The name is shown as "first last". String.format prints "null" for a missing part.
        providerNameView.text = String.format("%s %s", provider.firstName, provider.lastName)
        val picture = provider.profilePicture
        // A null or empty picture falls back to the placeholder, so an earlier provider's image
        // does not stay after a new pick.
        if (picture != null && picture.isNotEmpty()) {
            NetworkUtils.loadImage(picture, providerImage)
        }
        else {
            providerImage.setImageResource(R.drawable.ic_user_placeholder)
        }
    }

    /** only today and later can be picked; the text is kept in apiDateFormat
     *
     */
    private fun showDatePicker() {
        // The picked date is built without zero padding. For example, month 0 and day 7 give
        // "year-1-7", which is parsed with pickerFormat and rewritten in apiDateFormat.
        val listener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            // Months are zero-based in the picker.
            val date = String.format("%s-%s-%s", year, month + 1, dayOfMonth)
            dateView.text = DateFormatter.formatDate(
                    date,
                    PatientConfig.pickerFormat,
                    PatientConfig.apiDateFormat)
        }

        DialogUtils.hideKeyboard(context as Activity, dateView)
        DateFormatter.showDatePicker(context, listener, true)
    }

    /** the text is kept as HH:mm
     *
     */
    private fun showTimePicker() {
        // The picker opens at the current hour and minute.
        val calendar = Calendar.getInstance()
        // Locale.US with %02d keeps ASCII digits and two places each, so hour 9 and minute 5
        // become "09:05".
        val listener = TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
            timeView.text = String.format(Locale.US, "%02d:%02d", hourOfDay, minute)
        }

        DialogUtils.hideKeyboard(context as Activity, timeView)
        // The final true argument opens the picker in 24-hour mode, which matches the HH:mm text.
        TimePickerDialog(
                context,
                listener,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                true).show()
    }

    /** the duration is the number of minutes at the start of the chosen text
     *
     */
    private fun showLengthDialog() {
        // Each entry of this array must start with a whole number followed by a space, because the
        // listener parses that first word as minutes.
        val lengths = resources.getStringArray(R.array.appointment_length)
        val listener = object : ChoiceAdapter.ItemSelectListener {
            override fun onItemSelected(position: Int, text: String) {
                DialogUtils.dismissDialog()
                lengthView.text = text
                // The text is trimmed and split on single spaces. For example, "45 minutes" gives
                // "45", so duration becomes 45. A first word that is not a number throws
                // NumberFormatException here.
                duration = text.trim().split(" ")[0].toInt()
            }
        }

        DialogUtils.hideKeyboard(context as Activity, lengthView)
        DialogUtils.showSingleChoiceDialog(
                context,
                getString(R.string.appointment_length_caps),
                lengths,
                listener,
                true)
    }

    /**
     * Checked in the order provider, date, time, symptoms, length; only the first miss is shown.
     */
    private fun submitForm() {
        // The first true branch wins, and null means every required value is present. The comment
        // field and the three check boxes are optional.
        val message = when {
            selectedProvider == null -> getString(R.string.plz_select_provider)
            getTextValue(dateView).isEmpty() -> getString(R.string.plz_select_date)
            getTextValue(timeView).isEmpty() -> getString(R.string.plz_select_time)
            getTextValue(symptomsInput).isEmpty() -> getString(R.string.plz_enter_symptoms)
            duration == null -> getString(R.string.plz_select_length)
            else -> null
        }

        if (message != null) {
            // The snackbar is anchored to the book button, and nothing is sent until the missing
            // value is supplied.
            DialogUtils.showSnackbar(context, bookButton, message)
            return
        }

        if (NetworkUtils.isNetworkAvailable(context)) {
            // The fields go where TelehealthApi.bookAppointment reads them.
            val details = AppointmentSummary()
            // The date goes in providerDescription, the time in providerSpecialty and the symptoms
            // in providerCity. Fever and nausea go in providerAddress and providerPhone as "Yes"
            // or "No", the comment (which may be empty) in providerEmail, and the record-access
            // check in active.
            details.providerId = selectedProvider!!.id
            details.providerDescription = getTextValue(dateView)
            details.providerSpecialty = getTextValue(timeView)
            details.providerCity = getTextValue(symptomsInput)
            details.providerAddress = if (feverCheck.isChecked) "Yes" else "No"
            details.providerPhone = if (nauseaCheck.isChecked) "Yes" else "No"
            details.providerEmail = getTextValue(commentInput)
            // duration cannot be null here, because the check above returned early while it was
            // unset.
            details.duration = duration
            details.active = accessCheck.isChecked

            // The progress dialog appears only after validation and the network check pass, and
            // onResponse hides it first thing.
            DialogUtils.hideKeyboard(context as Activity, bookButton)
            DialogUtils.showProgress(context)
            TelehealthApi.bookAppointment(context, details, this)
        }
        else {
            DialogUtils.showDialog(context, null, getString(R.string.no_internet), null, null, false)
        }
    }

    /** handle api response
     *
     */
    override fun onResponse(response: ApiResponse?) {
        // Any exception, such as a failed cast or a null message forced with !!, is only printed,
        // and the screen stays as it was.
        try {
            DialogUtils.hideProgress()

            if (response != null) {
                // Replies are routed by comparing requestId with the hash code of the endpoint
                // path that made them. A reply matching neither path does nothing after the
                // progress dialog closes.
                val requestId = response.requestId

                if (requestId == TelehealthApi.Endpoints.providersPath.hashCode()) {
                    if (response.isSuccess) {
                        // Changed in place, since a dialog's adapter may hold this list.
                        providerList.clear()
                        // The reply is cast to Provider, and its linkedProviders become the whole
                        // list, so an empty array leaves the dialog with no rows.
                        providerList.addAll((response as Provider).linkedProviders)
                        // If no dialog has opened yet, the list is simply filled, and the next
                        // dialog's new adapter shows it.
                        providerAdapter?.notifyDataSetChanged()
                    }
                    else {
                        DialogUtils.showDialog(context, null, response.message!!, null, null, false)
                    }
                }
                else if (requestId == TelehealthApi.Endpoints.appointmentsPath.hashCode()) {
                    // Bookings are sent to appointmentsPath, so this branch handles the result of
                    // submitForm.
                    if (response.isSuccess) {
                        val callback = object : DialogUtils.DialogCallback {
                            override fun onConfirm() {
                                // The screen closes only after the success message is confirmed.
                                // On failure the form stays filled so it can be sent again.
                                fragmentNavigator.goBack()
                            }
                        }
                        DialogUtils.showDialog(context, null, response.message!!, null, callback, false)
                    }
                    else {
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
        // The keyboard is hidden before leaving, so it does not stay open over the screen
        // underneath.
        DialogUtils.hideKeyboard(context as Activity, cancelView)
        fragmentNavigator.goBack()
    }

    /**
     * Restores the header title the opening screen passed in; true reports the back press handled.
     */
    override fun onBackPressed(): Boolean {
        // If there are no arguments or no "header" key, the title falls back to
        // PatientConfig.header. The cast below throws under any host other than
        // DOCDashboardActivity.
        val header = arguments?.getString("header") ?: PatientConfig.header
        (context as DOCDashboardActivity).setHeaderTitle(header)
        return true
    }

    companion object {
        private val TAG = BookAppointmentFragment::class.java.simpleName

        /**
         * This exposes the simple class name, "BookAppointmentFragment", through a getter on the
         * companion, separate from each instance's own Fragment tag.
         */
        val tag: String
            get() = TAG
    }
}
