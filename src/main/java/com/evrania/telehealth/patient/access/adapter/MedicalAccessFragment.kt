/*
 * Shows the patient which providers can see their medical records and lets them revoke a grant.
 * onCreateView calls initViews, which builds the RecyclerView and then starts the first load; a
 * pull-to-refresh reloads later. Every API result comes back through onResponse, which tells a
 * list load from a revoke by comparing requestId with the hashCode of the endpoint path.
 * accessList is shared with the adapter and changed in place. selectedPosition carries the tapped
 * row from the confirm dialog to the revoke response.
 */
package com.evrania.telehealth.patient.access.adapter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.evrania.telehealth.patient.model.Provider
import com.evrania.telehealth.patient.model.RecordAccess
import com.evrania.telehealth.util.DialogUtils
import com.evrania.telehealth.util.NetworkUtils

/**
 * Acts as the API ResponseListener, the adapter's row-cancel callback and the click listener for
 * the cancel button, so all three flows end in methods of this class.
 */
class MedicalAccessFragment : BaseFragment() , ResponseListener , AccessListAdapter.AccessCallback , View.OnClickListener {

    private var rootView       : View?                         = null
    private var context        : Context?                      = null
    private var navigator      : FragmentNavigator?            = null
    private var swipeRefresh   : SwipeRefreshLayout?           = null
    private var noDataLayout   : LinearLayout?                 = null
    private var cancelButton   : TextView?                     = null
    private var recyclerView   : RecyclerView?                 = null
    private var adapter        : AccessListAdapter?            = null
    /**
     * The adapter holds this same instance, so it is cleared and refilled, never reassigned.
     */
    private var accessList     : ArrayList<RecordAccess>      = arrayListOf()
    /**
     * Providers from the last list response, kept only to copy their names and pictures onto
     * accessList.
     */
    private var accessItems    : ArrayList<Provider>           = arrayListOf()
    /**
     * Stays -1 until a revoke is confirmed; onConfirm sets it and the revoke branch of onResponse
     * reads it.
     */
    private var selectedPosition : Int                         = -1

    companion object {

        private val TAG = MedicalAccessFragment::class.java.simpleName

        fun getTag() = TAG

    }

    /***************************************************************************************************************/
    /*****************Lifecycle**********************Lifecycle********************************************************/
    /***************************************************************************************************************/

    override fun onCreateView(inflater : LayoutInflater , container : ViewGroup? , savedInstanceState : Bundle?) : View ?{
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_medical_access, container, false)
        initViews(rootView!!)
        return rootView
    }

    /***************************************************************************************************************/
    /*****************Callback**********************Callback**********************************************************/
    /***************************************************************************************************************/

    override fun onCancel(position : Int , accessId : Int) {
        // Nothing happens unless the user confirms; dismissing the dialog leaves selectedPosition
        // at its earlier value.
        DialogUtils.showDialog(context!!, "Medical Access", "Do you want to remove this access?", "Yes, Remove", object : DialogUtils.DialogCallback {

            override fun onConfirm() {
                // Set before the request goes out, because the revoke branch of onResponse removes
                // the row at this index.
                selectedPosition = position
                deleteMedicalAccess(accessId)
            }

        }, true)
    }

    override fun onResponse(response : ApiResponse?) {
        try {
            // The progress dialog and the refresh spinner are stopped first, for success and
            // failure alike.
            DialogUtils.hideProgress()
            swipeRefresh!!.isRefreshing = false
            if (response != null) {
                if (response.requestId == TelehealthApi.Endpoints.viewMedicalRecordPath.hashCode()) {
                    if (response.isSuccess) {
                        // Only the first element of the response's accessList is read. A null or
                        // empty list throws here, and the catch below absorbs it.
                        val item = (response as RecordAccess).accessList!![0]
                        // Both lists are replaced by the response's, so an empty array empties
                        // the screen.
                        accessList.clear()
                        accessList.addAll(item.medicalRecords!!)
                        accessItems.clear()
                        accessItems.addAll(item.providerInfo!!)
                        // Copy the provider details onto every access record granted to that provider
                        if (!accessList.isNullOrEmpty() && !accessItems.isNullOrEmpty()) {
                            // Every provider is compared with every record on id ==
                            // recordAccessGivenTo. With 2 providers and 3 records that makes 6
                            // comparisons; a provider matched by two records fills both, and a
                            // record with no matching provider keeps its own name fields.
                            for (provider in accessItems.indices) {
                                for (records in accessList.indices) {
                                    if (accessItems[provider].id == accessList[records].recordAccessGivenTo) {
                                        accessList[records].firstName      = accessItems[provider].firstName
                                        accessList[records].lastName       = accessItems[provider].lastName
                                        accessList[records].title          = accessItems[provider].title
                                        accessList[records].profilePicture = accessItems[provider].profilePicture
                                    }
                                }
                            }
                        }
                        adapter!!.notifyDataSetChanged()
                    } else {
                        DialogUtils.showDialog(context!!, null, response.message!!, null, null, false)
                    }
                } else if (response.requestId == TelehealthApi.Endpoints.cancelMedicalRecordPath.hashCode()) {
                    if (response.isSuccess) {
                        // The row is dropped locally instead of reloading the whole list, then the
                        // server's message is shown.
                        accessList.removeAt(selectedPosition)
                        adapter!!.notifyDataSetChanged()
                        DialogUtils.showDialog(context!!, null, response.message!!, null, null, false)
                    } else {
                        DialogUtils.showDialog(context!!, null, response.message!!, null, null, false)
                    }
                }
                // Runs for any non-null response, including ones that match neither endpoint. It
                // passes true when rows remain, which hides the empty state.
                updateEmptyState(!accessList.isNullOrEmpty())
            }
        } catch (ex : Exception) {
            ex.printStackTrace()
        }
    }

    /***************************************************************************************************************/
    /*****************Logic**********************Logic**************************************************************/
    /***************************************************************************************************************/

    private fun loadMedicalAccess(progress : Boolean) {
        // When offline, no request is made; the message is shown and the swipe spinner is stopped
        // so it does not keep spinning.
        if (NetworkUtils.isNetworkAvailable(context!!)) {
            DialogUtils.hideKeyboard((context as Activity?)!! , cancelButton!!)
            // The first load passes true. A pull-to-refresh passes false because the swipe spinner
            // already shows progress.
            if (progress) {
                DialogUtils.showProgress(context!!)
            }
            TelehealthApi.getMedicalRecord(context!! , this)
        } else {
            DialogUtils.showDialog(context!!, null, getString(R.string.no_internet), null, null, false)
            swipeRefresh!!.isRefreshing = false
        }
    }

    private fun setupRecyclerView() {
        val linearLayoutManager   = LinearLayoutManager(context)
        recyclerView!!.layoutManager = linearLayoutManager
        recyclerView!!.setHasFixedSize(true)
        // The adapter gets the same accessList instance, which this class only ever changes in
        // place. Clearing it, adding to it and calling notifyDataSetChanged() is enough to update the rows.
        adapter = AccessListAdapter(context!! , accessList , this)
        recyclerView!!.adapter       = adapter
    }

    /**
     * Despite its name, the flag means "has rows": true hides the empty view, false shows it with
     * the dashboard icon and text.
     */
    private fun updateEmptyState(animate : Boolean) {
        if (animate) {
            DialogUtils.showEmptyState(rootView!!, false)
        } else {
            DialogUtils.showEmptyState(rootView!!, true, R.drawable.ic_dashboard, "No Medical Access Found!")
        }
    }

    /**
     * Unlike loadMedicalAccess, this always shows the progress dialog and has no spinner to stop
     * when offline.
     */
    private fun deleteMedicalAccess(recordAccessId : Int) {
            if (NetworkUtils.isNetworkAvailable(context!!)) {
                DialogUtils.showProgress(context!!)
                TelehealthApi.cancelMedicalRecordAccess(context!!, recordAccessId, this)
            } else {
                DialogUtils.showDialog(context!!, null, getString(R.string.no_internet), null, null, false)
            }
    }

    /***************************************************************************************************************/
    /*****************Views**********************Views*************************************************************/
    /***************************************************************************************************************/

    fun initViews(view : View) : Boolean {
        // The host activity serves as the context and is later cast to Activity and
        // DOCDashboardActivity.
        context               = activity
        navigator             = FragmentNavigator(activity!!)
        cancelButton          = view.findViewById(R.id.fragment_medical_access_cancel)
        noDataLayout          = view.findViewById(R.id.fragment_view_no_data_layout)
        recyclerView          = view.findViewById(R.id.fragment_medical_access_recycler)
        swipeRefresh          = view.findViewById(R.id.fragment_medical_access_swiperef)
        // The adapter must exist before loading starts, because onResponse calls
        // adapter!!.notifyDataSetChanged().
        setupRecyclerView()
        loadMedicalAccess(true)
        initCancelButton()
        DialogUtils.styleSwipeRefresh(context!!, swipeRefresh!!)
        // Pull-to-refresh repeats the load without the progress dialog.
        swipeRefresh!!.setOnRefreshListener { loadMedicalAccess(false) }
        return true
    }

    /**
     * Always returns true; the result carries no status.
     */
    fun initCancelButton() : Boolean {
        cancelButton!!.setOnClickListener(this)
        return true
    }

    /***************************************************************************************************************/
    /*****************Click**********************Click**************************************************************/
    /***************************************************************************************************************/

    fun onCancelClicked() {
        // The keyboard is hidden before navigating back so it does not stay open over the previous
        // screen.
        DialogUtils.hideKeyboard((context as Activity?)!! , cancelButton!!)
        navigator!!.goBack()
    }

    /**
     * Puts the dashboard header back to PatientConfig.header when leaving this screen.
     */
    override fun onBackPressed() : Boolean {
        (context as DOCDashboardActivity).setHeaderTitle(PatientConfig.header)
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(view : View?) {
        // view!! throws on a null view. Only cancelButton is handled, so clicks from other views
        // do nothing.
        when (view!!) {

            cancelButton -> {
                onCancelClicked()
            }

        }
    }

}
