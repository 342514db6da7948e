/*
 * Wraps a popup menu inflated from a menu resource whose edit and delete items invoke callbacks
 * set through chainable setters. The callbacks are read at click time, so they can be set before
 * or after the menu is shown.
 */
package zennetro.moodythemoodtracker.modules

import android.content.Context
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.PopupMenu

import zennetro.moodythemoodtracker.R

//открывающийся при долгом клике попап
class LongClickPopup(context: Context, anchor: View) : PopupMenu(context, anchor) {

    private var onEditClick: (() -> Unit)? = null
    private var onDeleteClick: (() -> Unit)? = null

    init {
        inflate(R.menu.long_popup_menu)
        setOnMenuItemClickListener(object : OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.longPopupDelete -> onDeleteClick?.invoke()
                    R.id.longPopupEdit -> onEditClick?.invoke()
                    else -> {}
                }
                // Reports every item as handled, including unknown ones. A tap on an item whose
                // callback was never set does nothing.
                return true
            }
        })
    }

    /**
     * apply returns this popup, so both setters can be chained before show.
     */
    fun setOnDeleteListener(onDeleteListener: () -> Unit) = apply {
        this.onDeleteClick = onDeleteListener
    }

    fun setOnEditListener(onEditListener: () -> Unit) = apply {
        this.onEditClick = onEditListener
    }

}
