/*
 * Turns horizontal flings on a view into left and right swipe callbacks by passing the view's
 * touch events to a GestureDetector.
 */
package zennetro.moodythemoodtracker.utils

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

class SwipeHelper(context: Context?) : View.OnTouchListener {

    private var gestureDetector: GestureDetector? = null
    private val swipeThreshold = 100
    private val swipeVelocityThreshold = 100

    var onSwipeRight: (() -> Unit)? = null
    var onSwipeLeft: (() -> Unit)? = null

    init {
        gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(
                e1: MotionEvent?,
                e2: MotionEvent?,
                velocityX: Float,
                velocityY: Float
            ): Boolean {

                val x1 = e1?.x
                val x2 = e2?.x

                if (x1 == null || x2 == null) return false

                val difX = x2 - x1

                when {
                    // Right needs a move of over 100 px to the right and a horizontal velocity
                    // over 100; left applies the same limits to absolute values, so a short or
                    // slow move fires neither.
                    difX > 0 && difX > swipeThreshold && velocityX > swipeVelocityThreshold -> {
                        onSwipeRight?.invoke()
                    }
                    difX < 0 && abs(difX) > swipeThreshold && abs(velocityX) > swipeVelocityThreshold -> {
                        onSwipeLeft?.invoke()
                    }
                }

                return true

            }

            // Returning true claims the gesture, so the view keeps sending later events to the
            // detector and onFling can be called.
            override fun onDown(e: MotionEvent?): Boolean {
                return true
            }

        })
    }

    override fun onTouch(v: View?, event: MotionEvent?) = gestureDetector?.onTouchEvent(event) ?: true

}
