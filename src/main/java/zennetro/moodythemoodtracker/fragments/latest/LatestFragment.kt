/*
 * Builds the list screen of saved moods: a RecyclerView with dividers, backed by LatestAdapter and
 * fed by observing the moods query for the life of the fragment's view. Tapping a row opens it for
 * editing, and a long press shows a popup that offers delete or edit. Two header buttons open the
 * charts and a filter dialog. The dialog's choices clear the filter, filter by a chosen day, or
 * filter by a chosen month, and the adapter applies each one.
 */
package zennetro.moodythemoodtracker.fragments.latest

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.DatePicker
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import zennetro.moodythemoodtracker.R
import zennetro.moodythemoodtracker.database.Database
import zennetro.moodythemoodtracker.dialogs.monthpicker.MonthPickerDialog
import zennetro.moodythemoodtracker.modules.LongClickPopup
import zennetro.moodythemoodtracker.utils.RecyclerDivider
import zennetro.moodythemoodtracker.utils.calendar.CalendarHelper
import zennetro.moodythemoodtracker.utils.toMainActivity

class LatestFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.latest_fragment_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.latestRecycler).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.latestRecycler).addItemDecoration(RecyclerDivider(context))
        val adapter = LatestAdapter()
        requireView().findViewById<RecyclerView>(R.id.latestRecycler).adapter = adapter
        adapter.onLongClicked = { v,  model ->
            LongClickPopup(v.context, v)
                    .setOnDeleteListener {
                        // The adapter is not changed here; the row disappears only if the observed
                        // query below sends a new list.
                        Database.getMoodsDao()?.deleteMood(model)
                    }
                    .setOnEditListener {
                        activity?.toMainActivity?.openEditFragment(model)
                    }
                    .show()
        }
        adapter.onClick = {
            activity?.toMainActivity?.openEditFragment(it)
        }

        // Observing with viewLifecycleOwner stops updates once the view is destroyed. Each new
        // list replaces the adapter data and drops any active filter.
        Database.getMoodsDao()?.getAllMoods()?.observe(viewLifecycleOwner, { adapter.addData(it) })

        view.findViewById<ImageButton>(R.id.latestChartsButton).setOnClickListener {
            activity?.toMainActivity?.openChartsFragment()
        }

        view.findViewById<ImageButton>(R.id.latestFilterButton).setOnClickListener {
            AlertDialog.Builder(it.context).apply {
                // which is the index into latest_filter_items, so the order of that array must
                // match these branches: 0 clears, 1 picks a day, 2 picks a month.
                setItems(R.array.latest_filter_items) { _, which ->
                    when (which) {
                        0 -> { adapter.clearFilter() }

                        1 -> {
                            // DatePicker reports the month zero-based, with January as 0. It is
                            // passed to filterByDay unchanged and compared directly with the
                            // stored month.
                            val listener = DatePickerDialog.OnDateSetListener { _ : DatePicker, year : Int, month : Int, dayOfMonth : Int ->
                                adapter.filterByDay(dayOfMonth, month, year)
                            }
                            DatePickerDialog(requireContext(), android.R.style.Theme_Material_Dialog, listener,
                                CalendarHelper.getActualYear(), CalendarHelper.getActualMonth(), CalendarHelper.getActualDay()).show()
                        }

                        2 -> {
                            MonthPickerDialog(context)
                                    .setCallback { month, year ->
                                        adapter.filterByMonth(month, year)
                                    }
                                    .show()
                            }
                        }
                    }
                create().show()
            }
        }
    }


}
