package com.alremex.common.utils

import android.app.DatePickerDialog
import androidx.fragment.app.FragmentActivity
import java.util.Calendar

/**
 * Asks for a date with the platform date picker and hands the chosen day to the listener.
 */
class DateChooser(private val activity: FragmentActivity, private val listener: DateChosenListener) {

    fun interface DateChosenListener {
        fun dateChosen(date: Calendar)
    }

    /**
     * Opens the picker on initial (today if null); no day before min (if given) can be picked.
     */
    fun showDatePicker(min: Calendar?, initial: Calendar?) {
        val start = initial ?: Calendar.getInstance()
        val dialog = DatePickerDialog(activity, { _, year, month, day ->
            val chosen = Calendar.getInstance()
            chosen.clear()
            chosen.set(year, month, day)
            listener.dateChosen(chosen)
        }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH))
        if (min != null) {
            dialog.datePicker.minDate = min.timeInMillis
        }
        dialog.show()
    }
}
