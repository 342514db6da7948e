/*
 * Shows one month as a seven-column grid of moods and acts as the MonthView that MonthPresenter
 * drives. onViewCreated passes the month and year from the arguments to presenter.init, which
 * fills the header, grid, listeners and gesture handlers. Later changes from the picker dialog or
 * from swipes go back through the presenter, which calls these view methods again. Mood rows come
 * from a LiveData query for each month, observed on the view lifecycle, and shake listening is
 * paused and resumed with the fragment.
 */
package zennetro.moodythemoodtracker.fragments.month

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Fade
import androidx.transition.TransitionManager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import zennetro.moodythemoodtracker.R
import zennetro.moodythemoodtracker.activity.MainActivity
import zennetro.moodythemoodtracker.application.AppClass
import zennetro.moodythemoodtracker.database.Database
import zennetro.moodythemoodtracker.database.MoodHolder
import zennetro.moodythemoodtracker.dialogs.monthpicker.MonthPickerDialog
import zennetro.moodythemoodtracker.utils.SharedHelper
import zennetro.moodythemoodtracker.utils.ShakeHelper
import zennetro.moodythemoodtracker.utils.SwipeHelper
import zennetro.moodythemoodtracker.utils.calendar.CalendarHelper
import zennetro.moodythemoodtracker.utils.logData
import zennetro.moodythemoodtracker.utils.toMainActivity
import java.util.Calendar

class MonthFragment : Fragment(), MonthView {

    private val adapter = MonthAdapter()
    /**
     * Both helpers need a context, so they are built in onCreate and stay null until then.
     */
    private var shakeHelper: ShakeHelper? = null
    private var swipeGestureDetector: SwipeHelper? = null
    /**
     * Holds the query now being observed, so showCalendar can detach it before it switches months.
     */
    private var monthMoods: LiveData<List<MoodHolder>>? = null

    /**
     * Bundle.getInt returns 0 for a missing key, so the fallback to the current month or year
     * applies only when the fragment has no arguments bundle.
     */
    val month get() = arguments?.getInt(ARG_MONTH) ?: CalendarHelper.getActualMonth()
    val year get() = arguments?.getInt(ARG_YEAR) ?: CalendarHelper.getActualYear()

    private val presenter = MonthPresenter(this)

    companion object {

        private const val ARG_MONTH = "ARG_MONTH"
        private const val ARG_YEAR = "ARG_YEAR"

        // Month and year go into the arguments rather than fields, so they are restored when the
        // framework recreates the fragment.
        fun getInstance(month: Int, year: Int): MonthFragment {

            val fragment = MonthFragment()
            val bundle = Bundle()

            bundle.putInt(ARG_MONTH, month)
            bundle.putInt(ARG_YEAR, year)
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        shakeHelper = ShakeHelper(context)
        swipeGestureDetector = SwipeHelper(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.month_fragment_view, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both values are non-null here, so init stores them and decides whether the FAB and
        // settings icon are shown.
        presenter.init(month, year)

        AppClass.playRateHelper.showRatingIfCan(requireActivity()) {}
    }

    override fun initRecyclerView() {

        // Seven columns, one for each weekday.
        val manager = GridLayoutManager(requireContext(), 7)
        view?.findViewById<RecyclerView>(R.id.monthItemRecycler)?.layoutManager = manager
        view?.findViewById<RecyclerView>(R.id.monthItemRecycler)?.adapter = adapter

        // Uses the presenter's month and year rather than the arguments, so a tap after a swipe
        // opens the day in the month now shown.
        adapter.onEmotionClicked = { day ->
            (activity as? MainActivity)?.openDayFragment(
                day,
                presenter.month,
                presenter.year
            )
        }

        // Finds the tapped cell's position in the window. For a cell at (100, 400) that is 80 px
        // square, yOffset is 400 - 20 = 380 and xCenter is 100 + 40 = 140.
        adapter.onAddClicked = { view, selectedDay, selectedMonth, selectedYear ->

            val coords = intArrayOf(0,0)
            view.getLocationInWindow(coords)

            activity?.toMainActivity?.let { mainActivity ->

                val yOffset = coords[1] - view.height / 4
                val xCenter = coords[0] + view.width / 2

                // Starts from the current moment and replaces day, month and year, so the time of
                // day stays that of the tap.
                val createForMillis = Calendar.getInstance().apply {
                    set(Calendar.DAY_OF_MONTH, selectedDay)
                    set(Calendar.MONTH, selectedMonth)
                    set(Calendar.YEAR, selectedYear)
                }.timeInMillis

                mainActivity.openPickEmotionFragment(yOffset, xCenter, createForMillis)
            }
        }
    }

    override fun initMonthName(name: String) {
        view?.findViewById<TextView>(R.id.monthItemMonth)?.text = name
    }

    override fun initYear(year: String) {
        view?.findViewById<TextView>(R.id.monthItemYear)?.text = year
    }

    override fun showCalendar(month: Int, year: Int) {
        // The week-start preference is read again on each call, so a changed setting takes effect
        // the next time a month is shown.
        adapter.setMonthAndYear(month, year, SharedHelper.isStartFromMonday(requireContext()))
        // The observer is bound to the view lifecycle and is dropped with the view. If moodsDao is
        // null, no mood data is shown. The month shown before stops being observed.
        monthMoods?.removeObservers(viewLifecycleOwner)
        monthMoods = Database.getMoodsDao()?.getMoodsForMonth(month, year)
        monthMoods?.observe(viewLifecycleOwner) {
            logData("New data in Month Fragment")
            adapter.swapData(it)
        }
    }

    override fun initMonthChange(month: Int, year: Int) {
        // The listener reads presenter.month and presenter.year when clicked, not the parameters,
        // so the picker opens on the month being shown.
        view?.findViewById<TextView>(R.id.monthItemMonth)?.setOnClickListener {
            MonthPickerDialog(it.context, presenter.month, presenter.year)
                .setCallback { newMonth, newYear ->
                    presenter.setNewMonthAndYear(newMonth, newYear)
                }.show()
        }
    }

    override fun onResume() {
        super.onResume()
        shakeHelper?.onResume()
    }

    override fun onPause() {
        super.onPause()
        shakeHelper?.onPause()
    }

    override fun initShake() {
        // A shake is passed to the adapter's own onShake handling.
        shakeHelper?.addShakeListener { adapter.onShake() }
    }

    override fun initSwipe() {
        view?.setOnTouchListener(swipeGestureDetector)
        // A right swipe moves to the previous month and a left swipe to the next. Each runs the
        // full presenter.init, which redraws the header and grid and shows or hides the controls
        // for the new month.
        swipeGestureDetector?.onSwipeRight = {
            presenter.getPrevMonth().also {
                presenter.init(it[0], it[1])
            }
            (view as? ViewGroup)?.let {
                // The fade is started on the fragment's root view only when that view is a
                // ViewGroup.
                TransitionManager.beginDelayedTransition(it, Fade(Fade.IN))
            }
        }

        swipeGestureDetector?.onSwipeLeft = {
            presenter.getNextMonth().also {
                presenter.init(it[0], it[1])
            }
            (view as? ViewGroup)?.let {
                TransitionManager.beginDelayedTransition(it, Fade(Fade.IN))
            }
        }
    }

    /**
     * Called for any month other than the current one, so new moods can only be added from the
     * current month's screen.
     */
    override fun hideViews() {
        view?.findViewById<FloatingActionButton>(R.id.emotionFab)?.isVisible = false
        view?.findViewById<ImageView>(R.id.monthSettings)?.isVisible = false
    }

    override fun initAndRevealViews() {
        view?.findViewById<FloatingActionButton>(R.id.emotionFab)?.isVisible = true
        view?.findViewById<FloatingActionButton>(R.id.emotionFab)?.setOnClickListener {
            // Only the FAB's y position in the window is passed on, unlike the grid's add action,
            // which also sends an x centre and a time.
            val location = IntArray(2) { 0 }
            it.getLocationInWindow(location)
            activity?.toMainActivity?.openPickEmotionFragment(location[1])
        }

        view?.findViewById<ImageView>(R.id.monthSettings)?.setOnClickListener {
            // When the dialog's callback runs, the week-start setting is read again and the
            // adapter rebuilds its date layout.
            SettingsDialog(it.context) {
                adapter.refreshDatesData(SharedHelper.isStartFromMonday(it.context))
            }.show()
        }
    }
}
