package com.evrania.telehealth.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import com.evrania.telehealth.R

/** Shows screens in the activity's frame_container, with the support fragment back stack. */
class FragmentNavigator(private val activity: FragmentActivity) {

    /** Shows the fragment as the root screen, off the back stack. */
    fun replaceFragment(fragment: Fragment, tag: String, args: Bundle?) {
        fragment.arguments = args
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.frame_container, fragment, tag)
            .commit()
    }

    /** Shows the fragment on top; the screen below is rebuilt when it comes back. */
    fun addFragment(fragment: Fragment, tag: String, args: Bundle?) {
        fragment.arguments = args
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.frame_container, fragment, tag)
            .addToBackStack(tag)
            .commit()
    }

    /** Pops every screen above the root. */
    fun clearBackStack() {
        activity.supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    /** Leaves the top screen, or finishes the activity when only the root is left. */
    fun goBack() {
        val manager = activity.supportFragmentManager
        if (manager.backStackEntryCount == 0) {
            activity.finish()
            return
        }
        (manager.findFragmentById(R.id.frame_container) as? BaseFragment)?.onBackPressed()
        manager.popBackStack()
    }
}
