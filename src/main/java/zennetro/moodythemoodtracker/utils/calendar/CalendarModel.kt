/*
 * One grid cell: a weekday header name, a day number, or neither for a blank.
 */
package zennetro.moodythemoodtracker.utils.calendar

data class CalendarModel(
    val dayName: String?,
    val dayNumber: Int?
)
