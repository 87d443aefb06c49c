/*
 * Shows the patient's past appointments in a list and lets them open details or start a new
 * booking. onCreateView inflates the layout and calls initViews, which binds the views, builds the
 * adapter over historyList, and sends the first history request. The reply arrives in onResponse,
 * which stops the progress indicators and then does one of three things: refills historyList and
 * notifies the adapter, shows the empty state, or shows the server's message. Tapping a row builds
 * a detail dialog from the same list, and the create button adds the booking fragment. onResponse
 * reads rootView and adapter, so both must be set before any request is sent.
 */
package com.evrania.telehealth.patient.history.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evrania.telehealth.R
import com.evrania.telehealth.api.TelehealthApi
import com.evrania.telehealth.base.BaseFragment
import com.evrania.telehealth.base.FragmentNavigator
import com.evrania.telehealth.network.ApiResponse
import com.evrania.telehealth.network.ResponseListener
import com.evrania.telehealth.patient.config.PatientConfig
import com.evrania.telehealth.patient.activity.dashboard.DOCDashboardActivity
import com.evrania.telehealth.patient.appointment.book.BookAppointmentFragment
import com.evrania.telehealth.patient.history.HistoryAdapter
import com.evrania.telehealth.patient.model.Appointment
import com.evrania.telehealth.util.DialogUtils
import com.evrania.telehealth.util.NetworkUtils
import de.hdodenhof.circleimageview.CircleImageView

/**
 * @name HistoryFragment
 * @desc displays user's appointment histories
 *
 */

class HistoryFragment : BaseFragment(),
        View.OnClickListener,
        ResponseListener,
        HistoryAdapter.OnHistoryItemListener {

    /**
     * Holds the host activity. loadHistory casts it to Activity and onBackPressed casts it to
     * DOCDashboardActivity.
     */
    private lateinit var context: Context
    private lateinit var fragmentNavigator: FragmentNavigator

    private lateinit var rootView: View
    private lateinit var createAppointmentLayout: LinearLayout
    private lateinit var countText: TextView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: HistoryAdapter

    /**
     * onResponse clears and refills this list in place, then notifies the adapter that
     * setupRecycler built over it. Row clicks index into the same list.
     */
    private val historyList = ArrayList<Appointment>()

    /** initialize views
     *
     */
    fun initViews(view: View): Boolean {
        // activity!! throws if the fragment is not attached. It is attached here because initViews
        // runs from onCreateView.
        context = activity!!
        fragmentNavigator = FragmentNavigator(activity!!)

        createAppointmentLayout = view.findViewById(R.id.fragment_create_appointment)
        countText = view.findViewById(R.id.fragment_history_count)
        recyclerView = view.findViewById(R.id.fragment_history_recycler)
        swipeRefreshLayout = view.findViewById(R.id.fragment_history_swipe)

        // Runs before loadHistory so the adapter is set before onResponse can call
        // notifyDataSetChanged on it.
        setupRecycler()
        // Passing true shows a blocking progress dialog on the first load. The refresh listener
        // below passes false, because the swipe indicator already shows progress.
        loadHistory(true)

        setupCreateButton()

        DialogUtils.styleSwipeRefresh(context, swipeRefreshLayout)
        swipeRefreshLayout.setOnRefreshListener { loadHistory(false) }
        return true
    }

    /** listener for create appointment button
     *
     */
    fun setupCreateButton(): Boolean {
        createAppointmentLayout.setOnClickListener(this)
        return true
    }

    /** request server for appointment histories
     *
     */
    private fun loadHistory(showDialog: Boolean) {
        // With no network, no request is sent. The refresh indicator is cleared so it does not
        // keep spinning, and a no-internet dialog is shown.
        if (NetworkUtils.isNetworkAvailable(context)) {
            DialogUtils.hideKeyboard(this.context as Activity, createAppointmentLayout)

            if (showDialog) {
                DialogUtils.showProgress(context)
            }

            // The fragment passes itself as the ResponseListener, so the result comes back through
            // onResponse.
            TelehealthApi
                    .getAppointmentHistory(context, this)
        }
        else {
            swipeRefreshLayout.isRefreshing = false
            DialogUtils.showDialog(context, null, getString(R.string.no_internet), null, null, false)
        }
    }

    private fun setupRecycler() {
        val layoutManager = LinearLayoutManager(context)

        this.recyclerView.layoutManager = layoutManager
        this.recyclerView.setHasFixedSize(true)

        adapter = HistoryAdapter(context, historyList, this)
        this.recyclerView.adapter = adapter
    }

    /** handle api response
     *
     */
    override fun onResponse(response: ApiResponse?) {
        try {
            // Both indicators are cleared first, for every response. This includes null responses
            // and replies to other requests.
            DialogUtils.hideProgress()
            swipeRefreshLayout.isRefreshing = false

            if (response != null) {
                // The history request is identified by comparing requestId with the hash code of
                // the history endpoint path.
                val requestCode = response.requestId

                // only responses of the history request are handled here
                if (requestCode == TelehealthApi.Endpoints.historyPath.hashCode()) {
                    if (response.isSuccess) {
                        // If the response is not an Appointment, or its history is null, the cast
                        // or !! throws. The catch below then only logs the error, and the list
                        // stays as it was.
                        val history = (response as Appointment).appointmentHistory!!

                        if (!history.isEmpty()) {
                            DialogUtils.showEmptyState(rootView, false)

                            // For example, three entries produce "3 Total".
                            countText.text = String.format("%s Total", history.size)

                            historyList.clear()
                            historyList.addAll(history)

                            adapter.notifyDataSetChanged()
                        }
                        else {
                            // On an empty result, historyList and countText keep their earlier
                            // contents; only the empty state is switched on.
                            DialogUtils.showEmptyState(rootView, true, R.drawable.ic_history, "No History Found!")
                        }
                    }
                    else {
                        // A null message makes !! throw, and the catch only logs it, so no dialog
                        // appears.
                        DialogUtils.showDialog(context, null, response.message!!, null, null, false)
                    }
                }
            }
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** show appointment details after clicking an item
     *
     */
    override fun onHistoryItemClick(position: Int) {
        try {
            // An out-of-range position throws here, and the catch means no dialog is shown.
            val history = historyList[position]

            val dialog = DialogUtils.showCustomDialog(context, R.layout.dialog_session_info, false)!!

            val providerImage = dialog.findViewById<CircleImageView>(R.id.dialog_session_provider_image)
            val reasonLayout = dialog.findViewById<LinearLayout>(R.id.dialog_session_reason_layout)
            val symptomsLayout = dialog.findViewById<LinearLayout>(R.id.dialog_session_symptoms_layout)

            // When the patient created the appointment, symptoms are shown. Otherwise the reason
            // for the appointment is shown.
            if (history.patientId == history.createdBy) {
                reasonLayout.visibility = View.GONE
                symptomsLayout.visibility = View.VISIBLE
            }
            else {
                reasonLayout.visibility = View.VISIBLE
                symptomsLayout.visibility = View.GONE
            }

            // A null picture is treated like an empty one, so the placeholder image is used.
            val profilePicture = history.providerProfilePicture ?: ""

            if (profilePicture.isNotEmpty()) {
                NetworkUtils.loadImage(profilePicture, providerImage)
            }
            else {
                providerImage.setImageResource(R.drawable.ic_user_placeholder)
            }

            dialog.findViewById<TextView>(R.id.dialog_session_provider_name).text = history.providerName
            dialog.findViewById<TextView>(R.id.dialog_session_provider_desc).text = history.providerTitle
            dialog.findViewById<TextView>(R.id.dialog_session_date).text = history.startsAtDate
            dialog.findViewById<TextView>(R.id.dialog_session_time).text = history.startsAtTime
            dialog.findViewById<TextView>(R.id.dialog_session_reason).text = valueOrNone(history.reasonForAppointment)
            dialog.findViewById<TextView>(R.id.dialog_session_symptoms).text = valueOrNone(history.symptoms)
            dialog.findViewById<TextView>(R.id.dialog_session_fever).text = valueOrNone(history.fever)
            dialog.findViewById<TextView>(R.id.dialog_session_nausea).text = valueOrNone(history.nausea)
            dialog.findViewById<TextView>(R.id.dialog_session_length).text = history.duration
            dialog.findViewById<TextView>(R.id.dialog_session_comment).text = valueOrNone(history.comments)
            dialog.findViewById<TextView>(R.id.dialog_session_desc).text = valueOrNone(history.description)

            dialog
                    .findViewById<ImageView>(R.id.dialog_session_close)
                    .setOnClickListener(SessionCloseListener)
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The cast throws if the fragment is hosted by any other activity. Before returning true, this
     * resets the dashboard header to PatientConfig.header.
     */
    override fun onBackPressed(): Boolean {
        (context as DOCDashboardActivity).setHeaderTitle(PatientConfig.header)
        return true
    }

    /**
     * Null or "" becomes "None", while any other text is returned unchanged. For example,
     * "Headache" stays "Headache", and a single space is kept, because only emptiness is checked.
     */
    private fun valueOrNone(data: String?) = if (data == null || data.isEmpty()) "None" else data

    /**
     * A singleton object with no reference to the fragment. The close icon dismisses whatever
     * dialog DialogUtils.dismissDialog acts on.
     */
    private object SessionCloseListener : View.OnClickListener {
        override fun onClick(v: View?) {
            DialogUtils.dismissDialog()
        }
    }

    /** assign variables
     *
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // rootView is assigned before initViews so that onResponse can pass it to
        // DialogUtils.showEmptyState.
        rootView = inflater.inflate(R.layout.fragment_history, container, false)

        initViews(rootView)

        return rootView
    }

    /** create appointment if button is clicked
     *
     */
    override fun onClick(view: View?) {
        // A null view makes !! throw. Only the create-appointment layout is handled, and any other
        // id is ignored.
        when (view!!.id) {
            R.id.fragment_create_appointment -> {
                val bundle = Bundle()
                // The booking screen receives the same PatientConfig.header that onBackPressed
                // sets on the dashboard.
                bundle.putString("header", PatientConfig.header)

                // Adds the booking fragment under its own tag, with the header bundle as its
                // arguments.
                fragmentNavigator.addFragment(
                        BookAppointmentFragment(),
                        BookAppointmentFragment.tag,
                        bundle)
            }
        }
    }

    companion object {
        /**
         * Resolves to the simple class name, "HistoryFragment". It is exposed through the tag
         * property below.
         */
        private val TAG = HistoryFragment::class.java.simpleName

        val tag: String
            get() = TAG
    }
}
