/*
 * Builds month data for a calendar grid and formats dates, each call starting from a fresh
 * Calendar at the local current time and then adjusting it. getDataFor returns a flat list that
 * lines up in rows of seven. It holds seven weekday names first, then blank cells up to the
 * month's first weekday, then one cell per day number. Months are zero-based, as in
 * java.util.Calendar.
 */
package zennetro.moodythemoodtracker.utils.calendar

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object CalendarHelper {

    private val dayMonthFormatter = SimpleDateFormat("dd MMMM", Locale.US)
    private val fullMonthFormat = SimpleDateFormat("MMMM", Locale.US)

    fun getDayAmountInMonth(month: Int, year: Int): Int {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.MONTH, month)
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        // Setting the day to 1 keeps a current date such as the 31st from rolling a shorter month
        // forward before the maximum is read.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    fun getDataFor(month: Int, year: Int, startFromMonday: Boolean): List<CalendarModel> {

        val models = mutableListOf<CalendarModel>()
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.MONTH, month)
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        val tempCalendar = Calendar.getInstance()
        tempCalendar.set(Calendar.MONTH, month)
        tempCalendar.set(Calendar.YEAR, year)
        // Short weekday names follow the device locale, unlike the US-locale month formatters.
        val format = SimpleDateFormat("EEE", Locale.getDefault())

        val maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)

        for (i in 1..maxDays) {
            models.add(CalendarModel(null, i))
        }

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Subtracting 1, and 1 more for
        // Monday-first weeks, gives the number of blank cells. For example, a month starting on
        // Wednesday (4) gets 3 blanks, or 2 when weeks start on Monday.
        var firstMonthDay = calendar[Calendar.DAY_OF_WEEK]
        if (startFromMonday) firstMonthDay -= 1
        firstMonthDay -= 1
        // Wrap around so a month starting on Sunday gets a full row of blanks when weeks start on Monday
        val prefixAmount = (firstMonthDay + 7) % 7
        if (prefixAmount > 0) {
            tempCalendar.set(Calendar.MONTH, tempCalendar.get(Calendar.MONTH) - 1)
            val prevMaxDays = tempCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
            for (i in 1..prefixAmount) {
                tempCalendar.set(Calendar.DAY_OF_MONTH, prevMaxDays - i)
                models.add(0, CalendarModel(null, null))
            }
        }

        // Weekday values in display order; they are inserted reversed at index 0, so the names end
        // up first and in this order.
        val weekIterators = if (!startFromMonday) arrayOf(1, 2, 3, 4, 5, 6, 7) else arrayOf(2, 3, 4, 5, 6, 7, 1)

        weekIterators.reversed().forEach {
            calendar[Calendar.DAY_OF_WEEK] = it
            models.add(0, CalendarModel(format.format(calendar.timeInMillis), null))
        }

        return models

    }

    fun getDaysInCurrentMonth(): Int {
        val calendar = Calendar.getInstance()
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    fun getActualDay(): Int {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
    }

    fun getActualMonth(): Int {
        return Calendar.getInstance().get(Calendar.MONTH)
    }

    fun getActualYear(): Int {
        return Calendar.getInstance().get(Calendar.YEAR)
    }

    fun dayMonthFormatDate(year: Int, month: Int, day: Int): String {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month)
        calendar.set(Calendar.DAY_OF_MONTH, day)
        return dayMonthFormatter.format(Date(calendar.timeInMillis))
    }

    fun monthFormatDate(year: Int, month: Int): String {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month)
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        return fullMonthFormat.format(Date(calendar.timeInMillis))
    }

}
