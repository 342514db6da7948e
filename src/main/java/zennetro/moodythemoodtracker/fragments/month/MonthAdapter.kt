/*
 * Fills a calendar grid with weekday headers, plain dates, and dates showing that day's recorded
 * emotion. datesData from CalendarHelper lays out the grid for the stored month and year, and data
 * holds mood entries matched to cells by day number. setMonthAndYear and refreshDatesData rebuild
 * the grid, swapData replaces the entries, and onShake toggles emotion cells back to plain dates;
 * each redraws the whole list. Taps are reported through the two callbacks.
 */
package zennetro.moodythemoodtracker.fragments.month

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import zennetro.moodythemoodtracker.R
import zennetro.moodythemoodtracker.database.MoodHolder
import zennetro.moodythemoodtracker.utils.EmotionsHelper
import zennetro.moodythemoodtracker.utils.calendar.CalendarHelper
import zennetro.moodythemoodtracker.utils.calendar.CalendarModel
import java.util.Calendar

class MonthAdapter : RecyclerView.Adapter<ViewHolder>() {

    /**
     * View type ids shared by getItemViewType and onCreateViewHolder; any type other than emotion
     * or day-name inflates a plain date cell.
     */
    private val typeDate = 1
    private val typeEmotion = 2
    private val typeDayName = 3
    private val data = mutableListOf<MoodHolder>()
    /**
     * Current month and year until setMonthAndYear runs; datesData stays empty until then, so the
     * grid has no cells.
     */
    private var month = CalendarHelper.getActualMonth()
    private var year = CalendarHelper.getActualYear()
    /**
     * Captured once when the adapter is built and never reset, so SimpleHolder's notion of today
     * is the moment of creation.
     */
    private val innerCalendar = Calendar.getInstance()

    private var datesData: List<CalendarModel> = emptyList()

    /**
     * When true, emotion cells draw as plain dates; onShake flips it and swapData clears it.
     */
    private var isShake = false

    var onEmotionClicked: ((day: Int) -> Unit)? = null
    /**
     * Receives the tapped view plus the day, month and year of a date no later than today.
     */
    var onAddClicked: ((itemView: View, day: Int, month: Int, year: Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder: ViewHolder
        if (viewType == typeEmotion) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.month_recycler_item_emotion, parent, false)
            holder = EmoteHolder(view)
        } else if (viewType == typeDayName) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.month_recycler_item_day_name, parent, false)
            holder = DayNameHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.month_recycler_item_day, parent, false)
            holder = SimpleHolder(view)
        }
        return holder
    }

    override fun getItemCount(): Int {
        return datesData.size
    }

    /**
     * Emotion takes precedence: a cell whose dayNumber matches any entry's day shows the emotion
     * unless shaken. Otherwise a non-null dayName makes a header, and every other cell is a date.
     */
    override fun getItemViewType(position: Int): Int {
        return if (data.any { it.day == datesData[position].dayNumber } && !isShake) {
            typeEmotion
        } else {
            if (datesData[position].dayName != null) {
                typeDayName
            } else {
                typeDate
            }
        }
    }

    fun setMonthAndYear(month: Int, year: Int, startFromMonday: Boolean) {
        this.month = month
        this.year = year
        datesData = CalendarHelper.getDataFor(month, year, startFromMonday)
        notifyDataSetChanged()
    }

    /**
     * Rebuilds the grid for the stored month and year, e.g. when only the week's starting day
     * changes.
     */
    fun refreshDatesData(startFromMonday: Boolean) {
        datesData = CalendarHelper.getDataFor(month, year, startFromMonday)
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun swapData(newList: List<MoodHolder>) {
        if (newList == data) return
        data.clear()
        data.addAll(newList)
        isShake = false
        notifyDataSetChanged()
    }

    fun onShake() {
        isShake = !isShake
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        if (holder is SimpleHolder) {
            holder.bind(position)
        } else if (holder is EmoteHolder) {
            holder.bind(position)
        } else if (holder is DayNameHolder) {
            holder.bind(position)
        }
    }

    private fun checkIsDataSame(oldList: List<MoodHolder>, newList: List<MoodHolder>): List<Int> {
        val list = mutableListOf<Int>()
        newList.forEachIndexed { _, moodHolder ->
            if (!oldList.contains(moodHolder)) {
                list.add(moodHolder.day - 1)
            }
        }
        oldList.forEachIndexed { _, moodHolder ->
            if (!newList.contains(moodHolder)) {
                list.add(moodHolder.day - 1)
            }
        }
        return list
    }

    inner class EmoteHolder(view: View) : ViewHolder(view) {
        fun bind(position: Int) {
            // data[0] exists because this holder is only bound where getItemViewType found a
            // matching entry. If day 5 has two entries and the second has isMainInDay, the second
            // one's emotion is drawn; if neither is flagged, the first one's is.
            val data = data.filter { it.day == datesData[position].dayNumber }
            val item = if (data.size > 1) {
                data.find { it.isMainInDay } ?: data[0]
            } else {
                data[0]
            }
            val dayImage = itemView.findViewById<ImageView>(R.id.mainRvItemDayImage)
            dayImage.setImageResource(EmotionsHelper.getEmotionResByInt(item.emotion))
            itemView.setOnClickListener {
                onEmotionClicked?.invoke(datesData[position].dayNumber ?: 1)
            }
        }

    }

    inner class SimpleHolder(view: View) : ViewHolder(view) {
        fun bind(position: Int) {
            // month is compared directly with Calendar.MONTH, so both must use the same numbering.
            // On the 10th of the shown month, cells 1 to 10 get a listener and cells 11 onward do
            // not.
            val dataCell = datesData[position]
            val dayName = itemView.findViewById<TextView>(R.id.mainRvItemDayText)
            dayName.text = dataCell.dayNumber?.toString() ?: ""
            // Only days up to today can get a new entry
            if (dataCell.dayNumber != null && (year < innerCalendar.get(Calendar.YEAR)
                        || year == innerCalendar.get(Calendar.YEAR) && (month < innerCalendar.get(Calendar.MONTH)
                        || month == innerCalendar.get(Calendar.MONTH) && dataCell.dayNumber!! <= innerCalendar.get(
                    Calendar.DAY_OF_MONTH
                )))
            ) {
                itemView.setOnClickListener {
                    onAddClicked?.invoke(it, dataCell.dayNumber, month, year)
                }
                itemView.setBackgroundResource(R.drawable.bg_ripple)
            } else {
                // Holders are recycled, so a cell that was clickable before must have its listener
                // and ripple cleared here.
                itemView.setOnClickListener(null)
                itemView.background = null
            }
        }
    }

    inner class DayNameHolder(view: View) : ViewHolder(view) {
        fun bind(position: Int) {
            val dataCell = datesData[position]
            val dayName = itemView.findViewById<TextView>(R.id.mainRvItemDayName)
            dayName.text = dataCell.dayName ?: ""
        }
    }

    /**
     * Rows are matched by id. Contents count as equal when emotion, isMainInDay and day agree;
     * other fields are not compared.
     */
    class AdapterDiffCallback(
        private val oldList: List<MoodHolder>, private val newList: List<MoodHolder>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldList.size

        override fun getNewListSize(): Int = newList.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val item1 = oldList[oldItemPosition]
            val item2 = newList[newItemPosition]
            return item1.id == item2.id
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val item1 = oldList[oldItemPosition]
            val item2 = newList[newItemPosition]
            return item1.emotion == item2.emotion && item1.isMainInDay == item2.isMainInDay && item1.day == item2.day

        }
    }
}
