/*
 * Keeps the month (0–11) and year being shown and pushes them to a MonthView. init and
 * setNewMonthAndYear update the header text and the calendar, and they show the FAB and settings
 * only for the current month. getPrevMonth and getNextMonth work out the neighbouring month for
 * swipes, and the fragment then passes that to init.
 */
package zennetro.moodythemoodtracker.fragments.month

import zennetro.moodythemoodtracker.utils.calendar.CalendarHelper

class MonthPresenter(private val view: MonthView?) {

    var month: Int = CalendarHelper.getActualMonth()
        private set
    var year: Int = CalendarHelper.getActualYear()
        private set

    private fun setMonthAndYear(month: Int, year: Int) {
        this.month = month
        this.year = year
    }

    /**
     * If either argument is null, the stored month and year are only re-rendered, and the controls
     * keep their current visibility.
     */
    fun init(initMonth: Int? = null, initYear: Int? = null) {

        if (initMonth != null && initYear != null) {
            setMonthAndYear(initMonth, initYear)

            if (initMonth == CalendarHelper.getActualMonth() && initYear == CalendarHelper.getActualYear()) {
                view?.initAndRevealViews()
            } else view?.hideViews()
        }

        view?.initMonthName(CalendarHelper.monthFormatDate(year, month))
        view?.initRecyclerView()
        view?.showCalendar(month, year)
        view?.initYear(year.toString())
        view?.initMonthChange(month, year)
        view?.initShake()
        view?.initSwipe()
    }

    fun setNewMonthAndYear(newMonth: Int, newYear: Int) {
        setMonthAndYear(newMonth, newYear)
        view?.showCalendar(newMonth, newYear)
        view?.initMonthName(CalendarHelper.monthFormatDate(newYear, newMonth))
        view?.initYear(newYear.toString())

        if (newMonth == CalendarHelper.getActualMonth() && newYear == CalendarHelper.getActualYear()) {
            view?.initAndRevealViews()
        } else view?.hideViews()
    }

    /**
     * Steps the stored month back before wrapping. For month 0 the stored month becomes -1 and the
     * result is [11, year - 1].
     */
    fun getPrevMonth(): List<Int> {
        month -= 1
        var current = month
        var cYear = year

        // Only the returned pair wraps into the previous year; init() stores it
        if (month < 0) {
            current = 11
            cYear -= 1
        }

        return listOf(current, cYear)
    }

    /**
     * For month 11 the stored month becomes 12 and the result is [0, year + 1], which init then
     * stores.
     */
    fun getNextMonth(): List<Int> {
        this.month += 1
        var current = month
        var cYear = year

        if (month > 11) {
            cYear = year + 1
            current = 0
        }

        return listOf(current, cYear)
    }
}
