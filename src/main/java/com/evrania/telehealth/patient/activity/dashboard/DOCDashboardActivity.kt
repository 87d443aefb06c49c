/*
 * Runs the patient dashboard: a navigation drawer holding a user header and a menu list, beside a
 * fragment area driven by a FragmentNavigator. onCreate inflates the layout, binds the views,
 * creates the menu adapter and then fills the shared menu list, wires the header clicks and opens
 * the appointments screen. A menu tap goes from the adapter to onMenuItemClick, which moves the
 * selection flag and passes the position to handleMenuSelection for routing. Logout is sent
 * through TelehealthApi, and its reply comes back through onResponse, which clears the session and
 * returns to login on success.
 */
package com.evrania.telehealth.patient.activity.dashboard

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evrania.telehealth.R
import com.evrania.telehealth.api.TelehealthApi
import com.evrania.telehealth.base.BaseActivity
import com.evrania.telehealth.base.FragmentNavigator
import com.evrania.telehealth.network.ApiResponse
import com.evrania.telehealth.network.ResponseListener
import com.evrania.telehealth.prefs.SessionPrefs
import com.evrania.telehealth.patient.config.PatientConfig
import com.evrania.telehealth.patient.activity.DOCLoginActivity
import com.evrania.telehealth.patient.appointment.book.DashboardFragment
import com.evrania.telehealth.patient.history.fragment.HistoryFragment
import com.evrania.telehealth.patient.profile.edit.SettingsFragment
import com.evrania.telehealth.util.DialogUtils
import com.evrania.telehealth.util.NetworkUtils

class DOCDashboardActivity : BaseActivity(),
    View.OnClickListener,
    ResponseListener,
    DashboardMenuAdapter.OnMenuClickListener
{
    private lateinit var mContext: Context
    private var menuRecycler: RecyclerView? = null
    // Handed to the adapter in setupMenuList; buildMenu fills it and onMenuItemClick rewrites its
    // selection flags, each followed by notifyDataSetChanged.
    private val menuItems = ArrayList<DashboardMenuItem>()
    private var menuAdapter: DashboardMenuAdapter? = null
    private var headerMenuImage: ImageView? = null
    private var userImage: ImageView? = null
    private var userName: TextView? = null
    private var drawerLayout: DrawerLayout? = null
    private var navigator: FragmentNavigator? = null
    private var headerTitle: TextView? = null
    private var headerView: LinearLayout? = null

    // Closes the drawer before the network check, so the drawer shuts even when offline. The index
    // is compared with the session's menu ids; an index matching none of them changes nothing
    // else. Appointments replaces the current fragment, while history and settings are added, each
    // after the back stack is cleared.
    private fun handleMenuSelection(index: Int) {
        if (drawerLayout!!.isDrawerOpen(Gravity.START))
            drawerLayout!!.closeDrawer(Gravity.START)

        if(!NetworkUtils.isNetworkAvailable(mContext))
        {
            DialogUtils.showDialog(mContext, null, getString(R.string.no_internet), null, null, false)
            return
        }

        if (index == PatientConfig.CurrentSession.appointmentsMenuId()) {
            navigator!!.clearBackStack()
            navigator!!.replaceFragment(DashboardFragment(), DashboardFragment.fragmentTag(), null)
        } else if (index == PatientConfig.CurrentSession.historyMenuId()) {
            navigator!!.clearBackStack()
            navigator!!.addFragment(HistoryFragment(), HistoryFragment.tag, null)
        } else if (index == PatientConfig.CurrentSession.settingsMenuId()) {
            navigator!!.clearBackStack()
            navigator!!.addFragment(SettingsFragment(), SettingsFragment.getTag(), null)
        } else if (index == PatientConfig.CurrentSession.logoutMenuId()) {
           if(NetworkUtils.isNetworkAvailable(mContext))
           {
               // The drawer layout serves as the view whose window the keyboard is hidden from.
               DialogUtils.hideKeyboard(mContext as Activity, drawerLayout!!)
               DialogUtils.showProgress(mContext)

               // The progress dialog stays up until onResponse receives the logout response.
               TelehealthApi.logout(mContext)
           }
            else
           {
               DialogUtils.showDialog(mContext, null, getString(R.string.no_internet), null, null, false)
           }
        }
    }

    private fun loadUserProfile() {
        try {
            // Any exception while reading the stored user is printed, and the header keeps
            // whatever it showed before.
            val user = SessionPrefs.instance.getUser(mContext)
            if (user.patientInfo != null) {
                // With %s, a null first or last name is printed as the text "null".
                userName!!.text = String.format(
                    "%s %s",
                    user.patientInfo!!.firstName, user.patientInfo!!.lastName
                )
                // A null or empty picture shows the placeholder.
                val profileImage = user.patientInfo!!.profilePicture ?: ""
                if (profileImage.isNotEmpty())
                    NetworkUtils.loadImage(profileImage, userImage!!)
                else
                    userImage!!.setImageResource(R.drawable.ic_user_placeholder)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    // Items are appended without clearing menuItems first, so calling this a second time would
    // duplicate every entry.
    private fun buildMenu() {
        val menuIcons = mContext.resources.obtainTypedArray(R.array.menu_icon)
        val aMenuTitles = mContext.resources.getStringArray(R.array.menu_items)

        try {
            // The loop runs over the icon count. If the titles array is shorter, the out-of-range
            // exception is caught and the items added so far are kept.
            val length = menuIcons.length()
            for (i in 0 until length) {
                val item = DashboardMenuItem()
                item.icon = menuIcons.getDrawable(i)
                item.title = aMenuTitles[i]
                // The first entry starts selected, whatever appointmentsMenuId returns.
                item.isSelected = i == 0
                menuItems.add(item)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // Runs after the try/catch, so the typed array is recycled even when the loop fails.
        menuIcons.recycle()

        // menuAdapter must already exist; initViews calls setupMenuList before buildMenu, and
        // reversing that order would throw here.
        menuAdapter!!.notifyDataSetChanged()
    }

    private fun setupMenuList() {
        val layoutManager = LinearLayoutManager(mContext)
        menuRecycler!!.layoutManager = layoutManager
        menuRecycler!!.setHasFixedSize(true)

        menuAdapter = DashboardMenuAdapter(mContext, menuItems, this)
        menuRecycler!!.adapter = menuAdapter
    }

    // The progress dialog is hidden for every response before the request is checked.
    override fun onResponse(response: ApiResponse?) {
        try {
            DialogUtils.hideProgress()

            if (response != null) {
                val requestId = response.requestId ?: return
                // Requests are matched by the hash code of the logout path; any other request id
                // is ignored.
                if (requestId == TelehealthApi.Endpoints.logoutPath.hashCode()) {
                    if (response.isSuccess) {
                        SessionPrefs.instance.clearAll(mContext)
                        startActivity(Intent(this, DOCLoginActivity::class.java))
                        // finish removes the dashboard, so Back from the login screen cannot
                        // return to the cleared session.
                        finish()
                    } else {
                        // A failed logout with a null message throws at the !!, and the catch
                        // below prints the exception.
                        DialogUtils.showDialog(mContext, null, response.message!!, null, null, false)
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    // Requires initViews to have run, since headerTitle is bound there.
    fun setHeaderTitle(aTitle: String) {
        headerTitle!!.text = aTitle
    }

    // For example, position 2 leaves only item 2 selected and clears the flags on all the others
    // before routing.
    override fun onMenuItemClick(position: Int) {
        for (i in menuItems.indices) {
            menuItems[i].isSelected = (i == position)
        }

        menuAdapter!!.notifyDataSetChanged()
        handleMenuSelection(position)
    }

    fun initViews(){
        menuRecycler = findViewById(R.id.activity_menu_recycler)
        navigator = FragmentNavigator(this)
        drawerLayout = findViewById(R.id.drawer_layout)
        headerMenuImage = findViewById(R.id.app_header_menu)
        headerTitle = findViewById(R.id.app_header_title)
        headerView = findViewById(R.id.app_header_view)
        userImage = findViewById(R.id.activity_user_image)
        userName = findViewById(R.id.activity_user_name)

        // Only onDrawerOpened reacts: it hides the keyboard and refreshes the user header
        drawerLayout!!.addDrawerListener(object: DrawerLayout.DrawerListener{
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

            }

            override fun onDrawerClosed(drawerView: View) {

            }

            override fun onDrawerStateChanged(newState: Int) {

            }


            override fun onDrawerOpened(view: View) {
                DialogUtils.hideKeyboard(mContext as Activity, view)
                loadUserProfile()
            }
        })

        setupMenuList()
        buildMenu()
    }

    fun setClickListeners(){
        headerMenuImage!!.setOnClickListener(this)
        userImage!!.setOnClickListener(this)
    }

    // Opens the start drawer when it is closed and closes it otherwise.
    fun toggleDrawer() {
        if (!drawerLayout!!.isDrawerOpen(Gravity.START))
            drawerLayout!!.openDrawer(Gravity.START)
        else
            drawerLayout!!.closeDrawer(Gravity.START)
    }

    // Back handling is left entirely to the navigator; super is not called.
    override fun onBackPressed() {
        navigator!!.goBack()
    }

    override fun onClick(view: View?) {
        val id = view!!.id
        // The header menu icon only opens the drawer and never closes it.
        if (id == R.id.app_header_menu) {
            if (!drawerLayout!!.isDrawerOpen(Gravity.START))
                drawerLayout!!.openDrawer(Gravity.START)
        } else if (id == R.id.activity_user_image) {
            toggleDrawer()
            navigator!!.clearBackStack()
            navigator!!.addFragment(SettingsFragment(), SettingsFragment.getTag(), null)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_docdashboard)
        // Every helper reads the lateinit mContext, so it must be assigned before initViews and
        // handleMenuSelection run.
        mContext = this

        initViews()
        setClickListeners()
        // If the device is offline at launch, the no-internet dialog appears and no fragment is
        // loaded.
        handleMenuSelection(PatientConfig.CurrentSession.appointmentsMenuId())
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume shows profile changes made while the activity was in the
        // background.
        loadUserProfile()
    }
}
