/*
 * Host screen whose bottom navigation swaps one child fragment between the month view and the
 * latest list. Item taps go to MainPresenter. showMonthFragment and showLatestFragment, as
 * MainFragmentView methods, replace the content of the single container with the chosen fragment
 * under the tag the presenter provides.
 */
package zennetro.moodythemoodtracker.fragments.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.android.material.bottomnavigation.BottomNavigationView

import zennetro.moodythemoodtracker.R
import zennetro.moodythemoodtracker.fragments.latest.LatestFragment
import zennetro.moodythemoodtracker.fragments.month.MonthFragment

class MainFragment : Fragment(), MainFragmentView {

    private val presenter = MainPresenter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.main_fragment_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.init()
    }

    /**
     * The navigation view does not save its state (saveEnabled is off in the layout), so after a
     * re-creation it starts on the month entry, as presenter.init does.
     */
    override fun initBottomNavigation() {
        // Returning true marks the tapped item as selected; ids other than the two entries are
        // ignored.
        view?.findViewById<BottomNavigationView>(R.id.mainBottomNavigation)?.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.mainMenuMonth -> presenter.onMonthClick()
                R.id.mainMenuLatest -> presenter.onLatestClick()
            }
            true
        }
    }

    override fun showLatestFragment() {
        // childFragmentManager keeps the swapped screens inside this fragment, and replace removes
        // whichever child was shown before.
        childFragmentManager.beginTransaction()
            .replace(R.id.mainFragmentContainer, LatestFragment(), presenter.latestFragmentTag)
            .commit()
    }

    override fun showMonthFragment(month: Int, year: Int) {
        childFragmentManager.beginTransaction()
            .replace(R.id.mainFragmentContainer, MonthFragment.getInstance(month, year), presenter.monthFragmentTag)
            .commit()
    }
}
