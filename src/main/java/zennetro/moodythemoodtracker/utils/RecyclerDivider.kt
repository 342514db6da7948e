/*
 * Draws a thin rounded bar in the accent color under each attached RecyclerView row except the
 * last, inset 16 dp from both sides.
 */
package zennetro.moodythemoodtracker.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import zennetro.moodythemoodtracker.R

class RecyclerDivider(val context: Context?) : RecyclerView.ItemDecoration() {

    /**
     * Uses dark gray when no context is given.
     */
    private val paint: Paint = Paint().apply {
        color = context?.let { ContextCompat.getColor(it, R.color.colorAccent) }
            ?: Color.DKGRAY
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    /**
     * This rect is reused for every bar on every draw pass, so nothing is allocated per row.
     */
    private val rect = RectF()

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val margin = 16.px
        val radius = 8.px
        val left = parent.left + margin
        val right = parent.right - margin
        // The loop stops one short of childCount, so no bar is drawn under the last attached
        // child. With zero or one child, it draws nothing.
        for (i in 0 until parent.childCount - 1) {
            val item = parent.getChildAt(i)
            // Each bar runs from the child's bottom edge 1 dp downward, with 8 dp corners.
            val top = item.bottom
            val bottom = item.bottom + 1.px
            rect.set(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
            c.drawRoundRect(rect, radius.toFloat(), radius.toFloat(), paint)
        }
    }
}
