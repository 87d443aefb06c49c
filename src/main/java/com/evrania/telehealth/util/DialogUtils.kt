package com.evrania.telehealth.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.support.design.widget.Snackbar
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import com.evrania.telehealth.R

/** Message, progress and choice dialogs, snackbars, the keyboard and the empty state. */
object DialogUtils {

    /** The progress dialog on screen, if any. */
    private var progressDialog: Dialog? = null

    /** The last choice or custom dialog, closed by dismissDialog. */
    private var dialog: Dialog? = null

    /** Run by the positive button of showDialog. */
    interface DialogCallback {
        fun onConfirm()
    }

    /**
     * Shows a message; a null title hides it and a null positiveText keeps "OK". The negative
     * button is there only when the dialog is cancelable.
     */
    fun showDialog(context: Context, title: String?, message: String, positiveText: String?,
                   callback: DialogCallback?, cancelable: Boolean) {
        val messageDialog = buildDialog(context, R.layout.dialog_message, cancelable)
        setTitle(messageDialog, title)
        messageDialog.findViewById<TextView>(R.id.dialog_message)!!.text = message
        val positive = messageDialog.findViewById<TextView>(R.id.dialog_action_positive)!!
        if (positiveText != null) positive.text = positiveText
        positive.setOnClickListener {
            messageDialog.dismiss()
            callback?.onConfirm()
        }
        val negative = messageDialog.findViewById<TextView>(R.id.dialog_action_negative)!!
        negative.visibility = if (cancelable) View.VISIBLE else View.GONE
        negative.setOnClickListener { messageDialog.dismiss() }
        messageDialog.show()
    }

    fun showSnackbar(context: Context, view: View, message: String) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show()
    }

    fun hideKeyboard(activity: Activity, view: View) {
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Shows a spinner that stays until hideProgress. */
    fun showProgress(context: Context) {
        hideProgress()
        progressDialog = buildDialog(context, R.layout.dialog_progress, false)
        progressDialog!!.show()
    }

    fun hideProgress() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    /** Lists the items; the listener gets the tapped one and closes the list with dismissDialog. */
    fun showSingleChoiceDialog(context: Context, title: String?, items: Array<String>,
                               listener: ChoiceAdapter.ItemSelectListener, cancelable: Boolean) {
        val choiceDialog = buildDialog(context, R.layout.dialog_choice, cancelable)
        setTitle(choiceDialog, title)
        val recycler = choiceDialog.findViewById<RecyclerView>(R.id.dialog_recycler)!!
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = ChoiceAdapter(context, items, listener)
        dialog = choiceDialog
        choiceDialog.show()
    }

    fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }

    /** Shows the layout in a dialog that dismissDialog closes. */
    fun showCustomDialog(context: Context, layoutRes: Int, cancelable: Boolean): Dialog? {
        val customDialog = buildDialog(context, layoutRes, cancelable)
        dialog = customDialog
        customDialog.show()
        return customDialog
    }

    /** Shows or hides rootView's included layout_nodata, setting the icon and message if given. */
    fun showEmptyState(rootView: View, show: Boolean, iconRes: Int? = null, message: String? = null) {
        rootView.findViewById<View>(R.id.layout_nodata_layout)!!.visibility =
            if (show) View.VISIBLE else View.GONE
        if (iconRes != null) {
            rootView.findViewById<ImageView>(R.id.layout_nodata_image)!!.setImageResource(iconRes)
        }
        if (message != null) {
            rootView.findViewById<TextView>(R.id.layout_nodata_message)!!.text = message
        }
    }

    fun styleSwipeRefresh(context: Context, swipeRefreshLayout: SwipeRefreshLayout) {
        swipeRefreshLayout.setColorSchemeColors(NetworkUtils.getColor(context, R.color.app_blue_light))
    }

    private fun buildDialog(context: Context, layoutRes: Int, cancelable: Boolean): Dialog {
        val newDialog = Dialog(context)
        newDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        newDialog.setContentView(layoutRes)
        newDialog.setCancelable(cancelable)
        return newDialog
    }

    private fun setTitle(titledDialog: Dialog, title: String?) {
        val titleView = titledDialog.findViewById<TextView>(R.id.dialog_title)!!
        if (title == null) titleView.visibility = View.GONE else titleView.text = title
    }
}
