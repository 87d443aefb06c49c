package com.evrania.telehealth.patient.member.add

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
import com.evrania.telehealth.patient.model.FamilyMember
import com.evrania.telehealth.util.DialogUtils
import com.evrania.telehealth.util.NetworkUtils
import com.google.gson.Gson

/*
*
* This class is used to get family members list from
* patient user's account.
* Steps:
* As soon as this class opens, feed rest api to get the family members list, update the
* member recycler list view.
* */
class ViewMembersFragment : BaseFragment(), View.OnClickListener,
                                            ResponseListener,
                                            MemberListAdapter.MemberCallback {

    private var context: Context? = null
    private var navigator: FragmentNavigator? = null
    private var cancelView: TextView? = null
    private var addMemberView: TextView? = null
    private var noDataLayout: LinearLayout? = null
    private var recyclerView: RecyclerView? = null
    private var memberAdapter: MemberListAdapter? = null
    private var swipeRefresh: SwipeRefreshLayout? = null

    // Stays -1 until a delete is confirmed; onConfirm sets it just before deleteMember so the
    // delete response knows which row to drop.
    private var selectedPosition = -1
    // This same list instance is handed to the adapter, so updates clear and refill it in place
    // rather than replacing it.
    private var members = ArrayList<FamilyMember>()

    companion object {
        val logTag: String = ViewMembersFragment::class.java.simpleName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_view_member, container, false)
        initViews(view)
        return view
    }

    //When view is created, the execution starts here
    fun  initViews(view: View): Boolean {

        context = activity
        // Requires the fragment to be attached; activity!! throws otherwise.
        navigator = FragmentNavigator(activity!!)
        cancelView = view.findViewById(R.id.fragment_view_member_cancel)
        addMemberView = view.findViewById(R.id.fragment_view_add_member)
        noDataLayout = view.findViewById(R.id.fragment_view_no_data_layout)
        recyclerView = view.findViewById(R.id.fragment_view_member_recycler)
        swipeRefresh = view.findViewById(R.id.fragment_view_member_swiperef)

        /*
        * Recycler view member will updated as necessary [within api callback].
        * */
        //Initialize the recycler view list
        setupRecyclerView()
        //Feed api to get the members list and then in the callback [onResponse] update the list
        fetchMembers(true)

        //Set click listeners
        setClickListeners()

        /*
        * Style the app primary color for the swipe down to refresh progress.
        * */
        DialogUtils.styleSwipeRefresh(context!!, swipeRefresh!!)
        swipeRefresh!!.setOnRefreshListener(object: SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                /*
                * Feed the api for getting and then update the recycler view in the callback
                * [onResponse].
                * */
                fetchMembers(false)
            }
        })
        return true
    }

    //Set listeners
    fun setClickListeners(): Boolean {
        cancelView!!.setOnClickListener(this)
        addMemberView!!.setOnClickListener(this)
        return true
    }

    /*
    * Fetch members list [get] by feeding rest api.
    * After fetching, the computed reponse will be handled in the callback [onResponse].
    * */
    private fun fetchMembers(showProgress: Boolean) {
        if (NetworkUtils.isNetworkAvailable(context!!)) {
            DialogUtils.hideKeyboard((context as Activity?)!!, addMemberView!!)
            // The first load shows the modal progress; pull-to-refresh passes false because
            // SwipeRefreshLayout already shows its own spinner.
            if (showProgress) {
                DialogUtils.showProgress(context!!)
            }
            TelehealthApi.getFamilyMembers(context!!, this)
        } else {
            val message: String = getString(R.string.no_internet)
            DialogUtils.showDialog(context!!, null, message,
                          null, null, false)
            // No request is sent here, so onResponse never runs; the swipe spinner has to be
            // stopped here or it keeps spinning.
            swipeRefresh!!.isRefreshing = false
        }
    }

    //Close the current fragment ane redirect back to the previous one
    fun closeFragment() {

        DialogUtils.hideKeyboard((context as Activity?)!!, cancelView!!)
        navigator!!.goBack()
    }

    // Restores the dashboard header to the session's title when leaving this screen.
    override fun onBackPressed(): Boolean {
        (context as DOCDashboardActivity).setHeaderTitle(PatientConfig.header)
        return true
    }

    override fun onClick(view: View?) {
        when(view!!.id) {
            R.id.fragment_view_member_cancel -> closeFragment()
            R.id.fragment_view_add_member -> openMemberForm(null)
        }
    }

    private fun setupRecyclerView() {
        val layoutManager: LinearLayoutManager = LinearLayoutManager(context)
        recyclerView!!.layoutManager = layoutManager
        recyclerView!!.setHasFixedSize(true)
        memberAdapter = MemberListAdapter(context!!, members, this)
        recyclerView!!.adapter = memberAdapter
    }

    //Toggle the list and no data layout visibility
    private fun toggleEmptyState(isNotEmpty: Boolean) {
        if (isNotEmpty) {
            noDataLayout!!.visibility = View.GONE
            recyclerView!!.visibility = View.VISIBLE
        } else {
            noDataLayout!!.visibility = View.VISIBLE
            recyclerView!!.visibility = View.GONE
        }
    }

    override fun onEdit(position: Int) {
        val bundle: Bundle = Bundle()
        val gson: Gson = Gson()
        // Editing passes the member as JSON under "member_details", while adding passes a null
        // bundle, which is how AddMemberFragment tells the two apart.
        bundle.putString("member_details", gson.toJson(members[position]))
        openMemberForm(bundle)
    }

    private fun openMemberForm(bundle:Bundle?) {
        /*
        * A same fragmnet [AddMemberView] will be used for editing purpose.
        * But the difference is while opening an edit fragment it is necessary to pass member object
        * through the bundle which can be handle in the AddMemberFragment.
        * */
        navigator!!.addFragment(AddMemberFragment(), AddMemberFragment.getLogTag(), bundle)
    }

    override fun onDelete(position: Int, memberId: Int) {

        DialogUtils.showDialog(context!!, getString(R.string.family_members),
                         "Do you want to delete this member?",
                        "Yes, Delete", object : DialogUtils.DialogCallback {
            // The position is stored only once the user confirms, so a cancelled dialog leaves
            // selectedPosition untouched.
            override fun onConfirm() {
                selectedPosition = position
                deleteMember(memberId)
            }
        }, true)
    }

    private fun deleteMember(memberId: Int) {

        //Progress request
        if (NetworkUtils.isNetworkAvailable(context!!)) {
            DialogUtils.showProgress(context!!)
            TelehealthApi.deleteFamilyMember(context!!, memberId, this)
        } else {
            val message: String = getString(R.string.no_internet)
            DialogUtils.showDialog(context!!, null, message,
                null, null, false)
        }
    }

    /*
    * This method is common for both get and delete request
    * */
    override fun onResponse(response: ApiResponse?) {

        // Any exception here, such as a failed cast or a null message, is printed and swallowed,
        // so the screen stays as it was.
        try {
            // Both the progress dialog and the swipe indicator are cleared on every response,
            // success or failure, before the request code is checked.
            DialogUtils.hideProgress()
            swipeRefresh!!.isRefreshing = false

            if (response != null) {
                // Fetch and delete share this listener, so the request code picks the branch: the
                // hash of "family_members" for the list, the hash of the members path for a
                // delete.
                when(response.requestId) {

                    "family_members".hashCode() -> {
                        if (response.isSuccess) {
                            val model: FamilyMember = response as FamilyMember
                            // The empty layout follows the response's list size, shown when zero
                            // members come back.
                            toggleEmptyState(model.members!!.isNotEmpty())
                            if (model.members!!.isNotEmpty()) {
                                members.clear()
                                members.addAll(model.members!!)
                                memberAdapter!!.notifyDataSetChanged()
                            }
                        } else {
                            DialogUtils.showDialog(context!!, null, response.message!!,
                                                null, null, false)
                        }
                    }

                    TelehealthApi.Endpoints.familyMembersPath.hashCode() -> {
                        // The deleted row is removed locally at selectedPosition instead of
                        // refetching, so that index must still point at the same member as when
                        // the delete was confirmed.
                        if (response.isSuccess) {
                            //Remove the deleted member from the list manually
                            members.removeAt(selectedPosition)
                            memberAdapter!!.notifyDataSetChanged()

                            toggleEmptyState(members.isNotEmpty())
                            DialogUtils.showDialog(context!!, null, response.message!!,
                                null, null, false)
                        } else {
                            DialogUtils.showDialog(context!!, null, response.message!!,
                                null, null, false)
                        }
                    }
                }
            }

        }catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
