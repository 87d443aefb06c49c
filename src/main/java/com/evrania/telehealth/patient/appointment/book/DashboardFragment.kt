/*
 * Shows the patient's upcoming appointments, reloads them on pull to refresh, cancels one after
 * the user confirms, and opens the booking screen. onCreateView inflates the layout and calls
 * initViews, which binds the adapter to the shared appointmentList before the first request goes
 * out. The fetch and the cancel requests both report to onResponse, which tells them apart by
 * comparing requestId with the hash of each endpoint path. A confirmed cancel stores its row in
 * cancelPosition, and a successful cancel response removes that row locally instead of refetching.
 */
package com.evrania.telehealth.patient.appointment.book

import android.content.Context
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.evrania.telehealth.R
import com.evrania.telehealth.api.TelehealthApi
import com.evrania.telehealth.base.BaseFragment
import com.evrania.telehealth.base.FragmentNavigator
import com.evrania.telehealth.network.ApiResponse
import com.evrania.telehealth.network.ResponseListener
import com.evrania.telehealth.patient.appointment.adapter.UpcomingAppointmentAdapter
import com.evrania.telehealth.patient.config.PatientConfig
import com.evrania.telehealth.patient.model.AppointmentSummary
import com.evrania.telehealth.util.DialogUtils
import com.evrania.telehealth.util.NetworkUtils

/**
 * @name DashboardFragment
 * @desc the start screen of the dashboard: upcoming appointments, cancel, create appointment
 *
 */

class DashboardFragment : BaseFragment(),
        View.OnClickListener,
        ResponseListener,
        UpcomingAppointmentAdapter.OnAppointmentActionListener {

    private lateinit var context: Context
    private lateinit var fragmentNavigator: FragmentNavigator

    private lateinit var rootView: View
    private lateinit var createAppointmentLayout: LinearLayout
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: UpcomingAppointmentAdapter

    /**
     * Shared with the adapter, so it is only changed in place.
     */
    private val appointmentList = ArrayList<AppointmentSummary>()

    /** row of the appointment being cancelled */
    private var cancelPosition = -1

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false)

        initViews(rootView)

        return rootView
    }

    /** initialize views
     *
     */
    fun initViews(view: View): Boolean {
        // Both lines need the fragment to be attached to an activity, since activity!! throws
        // otherwise.
        context = activity!!
        fragmentNavigator = FragmentNavigator(activity!!)

        createAppointmentLayout = view.findViewById(R.id.fragment_create_appointment)
        recyclerView = view.findViewById(R.id.fragment_dashboard_up_appointments_recycler)
        swipeRefreshLayout = view.findViewById(R.id.fragment_dashboard_swipe)

        // The adapter exists before the first answer arrives.
        setupRecycler()
        // The first load shows the modal progress dialog; pull to refresh passes false because
        // SwipeRefreshLayout shows its own spinner.
        loadAppointments(true)

        createAppointmentLayout.setOnClickListener(this)

        DialogUtils.styleSwipeRefresh(context, swipeRefreshLayout)
        swipeRefreshLayout.setOnRefreshListener { loadAppointments(false) }
        return true
    }

    private fun setupRecycler() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.setHasFixedSize(true)

        adapter = UpcomingAppointmentAdapter(context, appointmentList, this)
        recyclerView.adapter = adapter
    }

    /** request server for upcoming appointments; a pull to refresh shows no progress dialog
     *
     */
    private fun loadAppointments(showProgress: Boolean) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            if (showProgress) {
                DialogUtils.showProgress(context)
            }
            TelehealthApi.getUpcomingAppointments(context, this)
        }
        else {
            swipeRefreshLayout.isRefreshing = false
            DialogUtils.showDialog(context, null, getString(R.string.no_internet), null, null, false)
        }
    }

    private fun updateEmptyState() {
        // Runs after every successful fetch or cancel, so the empty message follows the list's
        // current size.
        if (appointmentList.isEmpty()) {
            DialogUtils.showEmptyState(rootView, true, R.drawable.ic_dashboard, "No Upcoming Appointments!")
        }
        else {
            DialogUtils.showEmptyState(rootView, false)
        }
    }

    /** ask, then request the server to cancel the appointment
     *
     */
    override fun onAppointmentCancel(position: Int, id: Int) {
        val callback = object : DialogUtils.DialogCallback {
            override fun onConfirm() {
                // The network check happens only after the user confirms, and a declined dialog
                // leaves cancelPosition unchanged.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    cancelPosition = position
                    DialogUtils.showProgress(context)
                    TelehealthApi.cancelAppointment(context, id, this@DashboardFragment)
                }
                else {
                    DialogUtils.showDialog(context, null, getString(R.string.no_internet), null, null, false)
                }
            }
        }

        DialogUtils.showDialog(
                context,
                "Cancel Appointment",
                "Do you want to cancel this appointment?",
                "Yes, Cancel",
                callback,
                true)
    }

    /** handle api response
     *
     */
    override fun onResponse(response: ApiResponse?) {
        try {
            // Both indicators are cleared on every response, success or failure, before the
            // request is identified.
            DialogUtils.hideProgress()
            swipeRefreshLayout.isRefreshing = false

            if (response != null) {
                val requestId = response.requestId

                // A response whose requestId matches neither path hash falls through both branches
                // and only clears the indicators.
                if (requestId == TelehealthApi.Endpoints.upcomingAppointmentsPath.hashCode()) {
                    if (response.isSuccess) {
                        // A response of another type fails this cast; the catch below prints the
                        // error and leaves the list as it was.
                        val appointments = (response as AppointmentSummary).upcomingAppointments

                        // Refilled in place, since the adapter holds this same list.
                        appointmentList.clear()
                        // A null upcomingAppointments leaves the list cleared, so updateEmptyState
                        // shows the empty message.
                        if (appointments != null) {
                            appointmentList.addAll(appointments)
                        }
                        adapter.notifyDataSetChanged()
                        updateEmptyState()
                    }
                    else {
                        DialogUtils.showDialog(context, null, response.message!!, null, null, false)
                    }
                }
                else if (requestId == TelehealthApi.Endpoints.cancelPath.hashCode()) {
                    if (response.isSuccess) {
                        // Rows capture their position when bound, so all rows are rebound.
                        appointmentList.removeAt(cancelPosition)
                        adapter.notifyDataSetChanged()
                        DialogUtils.showDialog(context, null, response.message!!, null, null, false)
                        updateEmptyState()
                    }
                    else {
                        DialogUtils.showDialog(context, null, response.message!!, null, null, false)
                    }
                }
            }
        }
        catch (e: Exception) {
            // Any exception here, such as a failed cast or a null message, is printed and
            // swallowed, and no dialog is shown for it.
            e.printStackTrace()
        }
    }

    /** open the booking screen
     *
     */
    override fun onClick(view: View?) {
        // Only the create-appointment layout is registered with this listener, so other ids do
        // nothing.
        when (view!!.id) {
            R.id.fragment_create_appointment -> {
                val bundle = Bundle()
                // The booking screen receives the dashboard title under the "header" key.
                bundle.putString("header", PatientConfig.header)

                fragmentNavigator.addFragment(
                        BookAppointmentFragment(),
                        BookAppointmentFragment.tag,
                        bundle)
            }
        }
    }

    companion object {
        private val TAG = DashboardFragment::class.java.simpleName

        /**
         * Returns the simple class name, "DashboardFragment".
         */
        fun fragmentTag(): String {
            return TAG
        }
    }
}
