/*
 * Wraps an AlertDialog with two number pickers for choosing a month and a year, then reports the
 * choice through a callback. The view is inflated once, while the builder property is initialized.
 * The pickers write into selectedMonth and selectedYear, and the Set button passes both to the
 * callback before dismissing. Callers chain setCallback and then show, and the buttons can dismiss
 * only after show has assigned alertDialog.
 */
package zennetro.moodythemoodtracker.dialogs.monthpicker

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.NumberPicker

import androidx.appcompat.app.AlertDialog

import zennetro.moodythemoodtracker.R
import zennetro.moodythemoodtracker.utils.calendar.CalendarHelper

import java.util.Calendar

@SuppressLint("InflateParams")
class MonthPickerDialog(
    context: Context,
    private val initialMonth: Int = Calendar.getInstance().get(Calendar.MONTH),
    private val initialYear: Int = Calendar.getInstance().get(Calendar.YEAR)
) {

    private val builder: AlertDialog.Builder = AlertDialog.Builder(context).apply {
        setView(getView(this.context))
    }

    private var alertDialog: AlertDialog? = null

    private var onSetClicked: ((Int, Int) -> Unit)? = null

    private var selectedMonth = initialMonth
    private var selectedYear = initialYear

    private fun getView(context: Context): View {
        return View.inflate(context, R.layout.select_month_dialog_view, null).apply {
            findViewById<NumberPicker>(R.id.selectMonthPicker).apply {
                minValue = 0
                // Indices 0 to 11 pick entries of the months string array, matching the zero-based
                // Calendar.MONTH default.
                maxValue = 11
                displayedValues = context.resources.getStringArray(R.array.months)
                value = initialMonth
                setOnValueChangedListener { _, _, newVal -> selectedMonth = newVal }
            }

            findViewById<NumberPicker>(R.id.selectYearPicker).apply {
                // Years run from 2019 up to the current year.
                minValue = 2019
                maxValue = CalendarHelper.getActualYear()
                value = initialYear
                setOnValueChangedListener { _, _, newVal -> selectedYear = newVal }
            }

            findViewById<Button>(R.id.selectButtonCancel).setOnClickListener {
                alertDialog?.dismiss()
            }

            findViewById<Button>(R.id.selectButtonSet).setOnClickListener {
                // The selected values change only through the picker listeners, so if nothing was
                // scrolled the initial month and year are reported.
                onSetClicked?.invoke(selectedMonth, selectedYear)
                alertDialog?.dismiss()
            }
        }
    }

    /**
     * Returns this so the call can be chained before show.
     */
    fun setCallback(callback: (Int, Int) -> Unit): MonthPickerDialog {
        onSetClicked = callback
        return this
    }

    fun show() {
        // Creating the dialog here gives the Cancel and Set handlers an alertDialog to dismiss.
        alertDialog = builder.create()
        alertDialog?.show()
    }
}
