/*
 * Tracks which of two screens is showing and asks the view to switch only when the selection
 * changes. init sets up bottom navigation, then shows the current month and year unless the latest
 * screen was last selected, so calling init again keeps the choice. Tapping the tab that is
 * already shown does nothing. A null view turns every view call into a no-op, but the tag is still
 * updated.
 */
package zennetro.moodythemoodtracker.fragments.main

import zennetro.moodythemoodtracker.fragments.latest.LatestFragment
import zennetro.moodythemoodtracker.fragments.month.MonthFragment
import zennetro.moodythemoodtracker.utils.calendar.CalendarHelper

class MainPresenter(private val view: MainFragmentView?) {

    val monthFragmentTag = MonthFragment::class.java.simpleName
    val latestFragmentTag = LatestFragment::class.java.simpleName

    /**
     * Blank until init or the first click; a blank tag makes init show the month view.
     */
    private var currentFragmentTag = ""

    fun init() {
        view?.initBottomNavigation()
        when {
            currentFragmentTag.isBlank() || currentFragmentTag == monthFragmentTag -> {
                view?.showMonthFragment(CalendarHelper.getActualMonth(), CalendarHelper.getActualYear())
                currentFragmentTag = monthFragmentTag
            }

            else -> {
                view?.showLatestFragment()
            }
        }
    }

    fun onMonthClick() {
        if (currentFragmentTag == monthFragmentTag) return
        view?.showMonthFragment(CalendarHelper.getActualMonth(), CalendarHelper.getActualYear())
        currentFragmentTag = monthFragmentTag
    }

    fun onLatestClick() {
        if (currentFragmentTag == latestFragmentTag) return
        view?.showLatestFragment()
        currentFragmentTag = latestFragmentTag
    }
}
