/*
 * Callbacks that MonthPresenter uses to set up and refresh the month screen and its controls.
 */
package zennetro.moodythemoodtracker.fragments.month

interface MonthView {
    fun initRecyclerView()
    fun initMonthName(name: String)
    fun initYear(year: String)
    fun showCalendar(month: Int, year: Int)
    fun initMonthChange(month: Int, year: Int)
    fun initShake()
    fun initSwipe()
    fun hideViews()
    fun initAndRevealViews()
}
