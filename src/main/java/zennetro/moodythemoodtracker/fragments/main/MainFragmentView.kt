/*
 * Contract the presenter uses to set up navigation and swap screens.
 */
package zennetro.moodythemoodtracker.fragments.main

interface MainFragmentView {
    fun initBottomNavigation()

    fun showLatestFragment()
    fun showMonthFragment(month: Int, year: Int)
}
