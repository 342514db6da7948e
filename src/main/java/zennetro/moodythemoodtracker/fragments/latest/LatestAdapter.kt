/*
 * Shows mood records as rows with a formatted date, an emotion image and the note rendered as
 * HTML, and reports taps and long presses through optional callbacks. addData replaces both the
 * shown list and a full copy of it. The filter methods rebuild the shown list from that full copy.
 * Each change calls notifyDataSetChanged, so every visible row is bound again.
 */
package zennetro.moodythemoodtracker.fragments.latest

import android.animation.ObjectAnimator
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import zennetro.moodythemoodtracker.R
import zennetro.moodythemoodtracker.database.MoodHolder
import zennetro.moodythemoodtracker.utils.EmotionsHelper
import zennetro.moodythemoodtracker.utils.calendar.CalendarHelper

class LatestAdapter : RecyclerView.Adapter<LatestAdapter.ViewHolder>() {

    private var data: List<MoodHolder> = emptyList()
    /**
     * Holds the unfiltered list from the last addData, and every filter starts from it. Filtering
     * by day after filtering by month therefore does not narrow the list further, and a new list
     * from addData drops any active filter.
     */
    private var cachedData: List<MoodHolder> = emptyList()

    var onLongClicked: ((view: View, item: MoodHolder) -> Unit)? = null
    var onClick: ((item: MoodHolder) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.latest_fragment_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.count()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position)
    }

    fun addData(newList: List<MoodHolder>) {
        data = newList
        cachedData = newList
        notifyDataSetChanged()
    }

    fun clearFilter() {
        data = cachedData
        notifyDataSetChanged()
    }

    fun filterByDay(day: Int, month: Int, year: Int) {
        data = cachedData.filter { it.day == day && it.month == month && it.year == year }
        notifyDataSetChanged()
    }

    fun filterByMonth(month: Int, year: Int) {
        data = cachedData.filter { it.month == month && it.year == year }
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {

            // Each bind fades the row from transparent to opaque over 300 ms. Rows fade in again
            // whenever notifyDataSetChanged rebinds them or they are recycled into view.
            ObjectAnimator.ofFloat(itemView, View.ALPHA, 0F, 1F).setDuration(300).start()

            val holder = data[position]
            val title = itemView.findViewById<TextView>(R.id.latestItemTitle)
            title.text = CalendarHelper.dayMonthFormatDate(holder.year, holder.month, holder.day)

            val image = itemView.findViewById<ImageView>(R.id.latestItemImage)
            image.setImageResource(EmotionsHelper.getEmotionResByInt(holder.emotion))

            val desc = itemView.findViewById<TextView>(R.id.latestItemDescription)
            var text: CharSequence?
            try {
                text = Html.fromHtml(holder.note)
            } catch (e: Exception) {
                e.printStackTrace()
                text = holder.note
            }
            desc.text = text

            itemView.setOnLongClickListener {
                onLongClicked?.invoke(it, holder)
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return@setOnLongClickListener true
            }

            itemView.setOnClickListener {
                onClick?.invoke(holder)
            }
        }
    }

}
