/*
 * Screen listing the mood entries of one date, which it reads from its arguments. It wires a
 * RecyclerView to a DayAdapter and observes the Database query for that date, passing each emitted
 * list to the adapter. A long press on an entry opens a popup to delete it or to open it for
 * editing in the main activity. The header shows the formatted date, and the back button uses the
 * activity's back handling.
 */
package zennetro.moodythemoodtracker.fragments.day

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import zennetro.moodythemoodtracker.R
import zennetro.moodythemoodtracker.database.Database
import zennetro.moodythemoodtracker.database.MoodHolder
import zennetro.moodythemoodtracker.fragments.BaseFragment
import zennetro.moodythemoodtracker.modules.LongClickPopup
import zennetro.moodythemoodtracker.utils.RecyclerDivider
import zennetro.moodythemoodtracker.utils.calendar.CalendarHelper
import zennetro.moodythemoodtracker.utils.toMainActivity

/**
 * Create only through getInstance, so that day, month and year arguments are always set. The
 * constructor stays public for the framework, which recreates the fragment with its arguments.
 */
class DayFragment : BaseFragment() {

    companion object {
        private const val argsDay = "argsDay"
        private const val argsMonth = "argsMonth"
        private const val argsYear = "argsYear"
        fun getInstance(day: Int, month: Int, year: Int): DayFragment {
            return DayFragment().apply {
                arguments = Bundle().apply {
                    putInt(argsDay, day)
                    putInt(argsMonth, month)
                    putInt(argsYear, year)
                }
            }
        }
    }

    /**
     * The !! throws if there are no arguments at all, as with a bare constructor call; a present
     * bundle missing a key gives 0 from getInt instead.
     */
    private fun getDay() = arguments?.getInt(argsDay)!!
    private fun getMonth() = arguments?.getInt(argsMonth)!!
    private fun getYear() = arguments?.getInt(argsYear)!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.day_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //List and divider
        with(view.findViewById<RecyclerView>(R.id.dayRecyclerView)) {
            layoutManager = LinearLayoutManager(this@DayFragment.context)
            addItemDecoration(RecyclerDivider(this@DayFragment.context))
        }
        //Adapter
        val adapter = DayAdapter()
        view.findViewById<RecyclerView>(R.id.dayRecyclerView).adapter = adapter
        //Observe and load items from db
        Database.getMoodsByDayMonthYear(getDay(), getMonth(), getYear())
            ?.observe(viewLifecycleOwner, Observer {
            adapter.swapData(it)
        })
        // Each long press builds a new popup anchored on the pressed row; a null view does
        // nothing.
        adapter.onLongClickListener = { v: View?, model: MoodHolder ->
            v?.let {
                LongClickPopup(v.context, v).apply {
                    setOnDeleteListener {
                        // The list is not edited here; it changes only when the observed query
                        // emits again.
                        Database.getMoodsDao()?.deleteMood(model)
                    }
                    setOnEditListener {
                        // Does nothing if the fragment is detached or toMainActivity yields null.
                        activity?.toMainActivity?.openEditFragment(model)
                    }
                }.show()
            }
        }
        //Set date text
        with(view.findViewById<TextView>(R.id.dayTitle)) {
            // Arguments go year, month, day, the reverse of getInstance's order.
            text = CalendarHelper.dayMonthFormatDate(getYear(),
                getMonth(), getDay())
        }
        //On back button click
        view.findViewById<ImageButton>(R.id.dayButtonBack).setOnClickListener {
            activity?.onBackPressed()
        }
    }
}
