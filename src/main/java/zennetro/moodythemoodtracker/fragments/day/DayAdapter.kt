/*
 * Shows one day's mood entries in a RecyclerView list, each row an emotion icon beside the entry's
 * note rendered from HTML. New lists come in through swapData, and ListAdapter diffs them against
 * the current list off the main thread before updating rows. A long press on a row passes the
 * pressed view and its MoodHolder to onLongClickListener, which the owning screen assigns.
 */
package zennetro.moodythemoodtracker.fragments.day

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import zennetro.moodythemoodtracker.R
import zennetro.moodythemoodtracker.database.MoodHolder
import zennetro.moodythemoodtracker.utils.EmotionsHelper

class DayAdapter : ListAdapter<MoodHolder, DayAdapter.DayVH>(MoodHolderDC()) {

    /**
     * Set by the owner; while it is null, long presses are still consumed but do nothing.
     */
    var onLongClickListener: ((view: View?, model: MoodHolder) -> Unit)? = null

    inner class DayVH(itemView: View) : RecyclerView.ViewHolder(itemView),
                                        View.OnLongClickListener{
        init {
            itemView.setOnLongClickListener(this)
        }

        override fun onLongClick(v: View): Boolean {
            onLongClickListener?.invoke(v, getItem(adapterPosition))
            // Returning true consumes the long press so no ordinary click follows it.
            return true
        }

        fun bind(item: MoodHolder) {
            itemView.findViewById<ImageView>(R.id.dayItemImage)
                    .setImageResource(EmotionsHelper
                            .getEmotionResByInt(item.emotion))
            with(itemView.findViewById<TextView>(R.id.dayItemText)){
                text = Html.fromHtml(item.note)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayVH {
        return DayVH(LayoutInflater.from(parent.context)
                .inflate(R.layout.day_item, parent, false))
    }

    override fun onBindViewHolder(holder: DayVH, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    private class MoodHolderDC: DiffUtil.ItemCallback<MoodHolder>() {
        override fun areItemsTheSame(oldItem: MoodHolder, newItem: MoodHolder): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: MoodHolder, newItem: MoodHolder): Boolean {
            // Only the note is compared, so for two items judged the same, a change in emotion
            // alone does not rebind the row.
            return oldItem.note == newItem.note
        }

    }

    fun swapData(data: List<MoodHolder>){
       // The copy gives ListAdapter a fresh list instance; submitting the same instance again is
       // ignored, so later in-place edits to data would not show.
       submitList(data.toMutableList())
    }


}
