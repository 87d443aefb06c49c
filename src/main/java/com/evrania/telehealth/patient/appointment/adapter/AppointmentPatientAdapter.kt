/*
 * Shows a list of Provider entries in a RecyclerView, with a name filter and a click callback to
 * the hosting BookAppointmentFragment. The constructor stores one list as both the full source and
 * the shown list. getFilter builds a narrowed list off the main thread, then swaps it in as the
 * shown list and redraws every row. Row count, binding and click positions all read the shown
 * list, so a clicked position indexes the filtered entries.
 */
package com.evrania.telehealth.patient.appointment.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import android.widget.TextView
import com.evrania.telehealth.R
import com.evrania.telehealth.patient.appointment.book.BookAppointmentFragment
import com.evrania.telehealth.patient.model.Provider
import com.evrania.telehealth.util.NetworkUtils
import de.hdodenhof.circleimageview.CircleImageView

class AppointmentPatientAdapter(context: Context,
                                aPatients: ArrayList<Provider>,
                                aCallback: BookAppointmentFragment) : RecyclerView.Adapter<AppointmentPatientAdapter.PatientViewHolder>(), Filterable {

    /**
     * Backs getItemCount and onBindViewHolder; publishResults replaces it, while allPatients keeps
     * the full list for every new query.
     */
    var visiblePatients: ArrayList<Provider>? = null
    private var allPatients: ArrayList<Provider>? = null
    private var context: Context? = null
    private var callback: PatientClickListener? = null

    init {
        // The lists are set before the cast, so if the fragment does not implement
        // PatientClickListener they stay set, the exception is only printed and callback stays
        // null.
        try {
            this.context = context
            visiblePatients = aPatients
            allPatients = aPatients
            // The hosting fragment is expected to implement the click listener
            this.callback = aCallback as PatientClickListener
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return visiblePatients!!.size
    }

    override fun onBindViewHolder(holder: PatientViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val patient = visiblePatients!![position]
        holder.nameView.text = String.format("%s %s",
                patient.firstName,
                patient.lastName)
        // profilePicture must be non-null; an empty value falls back to the bundled placeholder
        // image.
        if (patient.profilePicture!!.isNotEmpty()){
            NetworkUtils.loadImage(patient.profilePicture!!, holder.profileImage)
        } else {
            holder.profileImage.setImageResource(R.drawable.ic_user_placeholder)
        }
        // Verified entries get a light blue row background and all others light gray.
        if (patient.verified){
            holder.layout.setBackgroundResource(R.color.app_blue_light)
        } else {
            holder.layout.setBackgroundResource(R.color.app_gray_light)
        }
        // The listener captures the position at bind time, so it passes the index into
        // visiblePatients as it was when the row was bound.
        holder.layout.setOnClickListener {
            callback!!.onPatientClick(position)
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                // This runs on a worker thread, so it fills a new list and leaves the shown one to
                // publishResults on the main thread.
                val charString = charSequence!!.toString().toLowerCase()
                val filterResults = FilterResults()
                // An empty query hands back the original full list itself, which restores the
                // unfiltered view.
                if (charString.isEmpty()) {
                    filterResults.values = allPatients
                } else {
                    val filteredPatients = ArrayList<Provider>()
                    // Match the query against the lower-cased full name
                    for (provider in allPatients!!) {
                        val fullNameString = String.format("%s %s",
                                provider.firstName,
                                provider.lastName)
                        // Substring match on the lower-cased name, e.g. query "An" becomes "an"
                        // and keeps "Joan Smith" as "joan smith".
                        if (fullNameString.toLowerCase().contains(charString)) {
                            filteredPatients.add(provider)
                        }
                    }
                    filterResults.values = filteredPatients
                }
                return filterResults
            }
            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                // Only the reference is swapped, so allPatients is never changed by filtering.
                visiblePatients = filterResults!!.values as ArrayList<Provider>?
                notifyDataSetChanged();
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PatientViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val viewHolder = LayoutInflater.from(parent.context)
                .inflate(R.layout.inflate_dialog_appointment_patient, parent, false);
        return PatientViewHolder(viewHolder);
    }

    open class PatientViewHolder(view: View) : RecyclerView.ViewHolder(view){
        /**
         * All three ids must exist in the inflated row layout, or the non-null assertions throw.
         */
        val layout: LinearLayout = view.findViewById<LinearLayout>(R.id.infalte_dialog_main_layout)!!
        val nameView: TextView = view.findViewById<TextView>(R.id.infalte_dialog_patient_name)!!
        val profileImage: CircleImageView = view.findViewById<CircleImageView>(R.id.infalte_dialog_patient_image)!!
    }

    /**
     * The position refers to the currently shown, possibly filtered, list.
     */
    interface PatientClickListener {
        fun onPatientClick(patientPosition: Int)
    }

}
