package com.evrania.telehealth.util

import android.app.DatePickerDialog
import android.content.Context
import com.evrania.telehealth.patient.config.PatientConfig
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Date text conversion and the date picker. */
object DateFormatter {

    /** The date rewritten from one pattern to another; text that does not parse comes back as is. */
    fun formatDate(date: String, fromPattern: String, toPattern: String): String {
        val parsed = SimpleDateFormat(fromPattern, Locale.US).parse(date, ParsePosition(0)) ?: return date
        return SimpleDateFormat(toPattern, Locale.US).format(parsed)
    }

    /** Opens on today; flag true allows only today and later, false only today and earlier. */
    fun showDatePicker(context: Context, listener: DatePickerDialog.OnDateSetListener, flag: Boolean) {
        showPicker(context, Calendar.getInstance(), listener, flag)
    }

    /** Opens on the given date (PatientConfig.apiDateFormat). */
    fun showDatePicker(context: Context, date: String, listener: DatePickerDialog.OnDateSetListener, flag: Boolean) {
        val calendar = Calendar.getInstance()
        SimpleDateFormat(PatientConfig.apiDateFormat, Locale.US).parse(date, ParsePosition(0))?.let {
            calendar.time = it
        }
        showPicker(context, calendar, listener, flag)
    }

    private fun showPicker(context: Context, calendar: Calendar,
                           listener: DatePickerDialog.OnDateSetListener, flag: Boolean) {
        val dialog = DatePickerDialog(
            context,
            listener,
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        if (flag) {
            dialog.datePicker.minDate = System.currentTimeMillis()
        } else {
            dialog.datePicker.maxDate = System.currentTimeMillis()
        }
        dialog.show()
    }
}
