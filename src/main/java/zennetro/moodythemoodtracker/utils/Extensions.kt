/*
 * Small extensions for views, fragments and contexts: dp-to-pixel conversion, a nullable cast to
 * MainActivity, keyboard hiding, toasts, and 300 ms fade-in animations.
 */
package zennetro.moodythemoodtracker.utils

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.fragment.app.Fragment
import zennetro.moodythemoodtracker.activity.MainActivity

/**
 * Multiplies by the system display density and truncates. At a density of 2.75, 1.px is 2, not 3.
 */
val Int.px: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * Returns null instead of throwing when the activity is not a MainActivity.
 */
val Activity.toMainActivity: MainActivity?
    get() = this as? MainActivity

/**
 * Does nothing when the fragment has no context.
 */
fun Fragment.hideSoftInput() {
    (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
        view?.rootView?.windowToken,
        0
    )
}

fun View.animateAppear() {
    ObjectAnimator.ofFloat(this, View.ALPHA, 0f, 1f).setDuration(300).start()
}

/**
 * Installs a fully transparent ColorDrawable as the background, then animates its alpha from 0 to
 * 255 over 300 ms. With a null receiver, the animator still runs but changes a drawable that
 * nothing displays.
 */
fun View?.animateDrawableAppear(colorInt: Int) {
    val colorDrawable = ColorDrawable(colorInt)
    colorDrawable.alpha = 0
    this?.clearAnimation()
    this?.background = colorDrawable
    val animator = ValueAnimator.ofInt(0, 255)
    animator.addUpdateListener { animation ->
        colorDrawable.alpha = animation.animatedValue as Int
    }
    animator.duration = 300
    animator.start()
}

fun Context.toast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

fun logData(msg: String) {
}
