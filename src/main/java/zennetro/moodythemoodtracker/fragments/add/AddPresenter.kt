package zennetro.moodythemoodtracker.fragments.add

import zennetro.moodythemoodtracker.utils.calendar.CalendarHelper

/**
 * The view is nullable; each call through it is skipped when it is null.
 */
class AddPresenter(val view: AddView?) {

    var moodText = ""
        private set

    /**
     * The date starts as today; setNewDate always replaces all three fields together.
     */
    var year = CalendarHelper.getActualYear()
    var month = CalendarHelper.getActualMonth()
    var day = CalendarHelper.getActualDay()
    var setAsMain = true

    /*
    *   call this function for initialize all AddView components;
    * */

    fun init() {
        // "Today" holds only until setNewDate swaps in the formatted date.
        view?.initTitle("Today")
        view?.initMoodText()
        view?.initTitleOnClick()
        view?.initButtons()
        view?.initIsMain(day, month, year)
        view?.initEmotionImage()
    }

    /*
    *   function save mood text;
    * */

    fun saveMoodText(text: String) {
        moodText = text
    }

    /*
    *   function set new date;
    * */

    fun setNewDate(year: Int, month: Int, day: Int) {
        this.year = year
        this.month = month
        this.day = day
        view?.initTitle(CalendarHelper.dayMonthFormatDate(year, month, day))
        view?.initIsMain(day, month, year)
    }

    /*
    *   function set is this day as main;
    * */

    fun setIsMain(status: Boolean) {
        setAsMain = status
    }
}
