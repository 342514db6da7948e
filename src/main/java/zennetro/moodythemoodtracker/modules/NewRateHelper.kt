/*
 * Counts launches in private preferences and, once the stored count passes two, asks the Play
 * review API for a ReviewInfo. showRatingIfCan launches the review flow with that ReviewInfo or
 * else calls back at once. reviewInfo is held only in memory, so increaseCount must run and its
 * asynchronous request succeed before anything can be shown.
 */
package zennetro.moodythemoodtracker.modules

import android.app.Activity
import android.content.Context

import androidx.core.content.edit

import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory

import zennetro.moodythemoodtracker.utils.logData

class NewRateHelper(context: Context) {

    private val prefs = context.getSharedPreferences("rate", Context.MODE_PRIVATE)
    private val reviewManager = ReviewManagerFactory.create(context)

    private val keyLaunchCount = "launchCount"
    private val maxLaunchCount = 2
    private var reviewInfo: ReviewInfo? = null

    fun increaseCount() {
        val curCount = prefs.getInt(keyLaunchCount, 0)
        prefs.edit {
            putInt(keyLaunchCount, curCount + 1)
        }

        // Compares the value read before the increment. Stored counts 0, 1 and 2 skip the request.
        // At curCount 3 it starts, and every later call repeats it.
        if (curCount > maxLaunchCount) {
            val request = reviewManager.requestReviewFlow()
            request.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    reviewInfo = task.result
                }
            }
        }
    }

    fun showRatingIfCan(activity: Activity, onDoneCallback: () -> Unit) {
        if (reviewInfo != null) {
            logData("trying to show review")
            val flow = reviewManager.launchReviewFlow(activity, reviewInfo!!)
            // onDoneCallback runs on completion whether or not a review appeared. reviewInfo is
            // kept, so later calls launch the flow again.
            flow.addOnCompleteListener { onDoneCallback() }
        } else {
            onDoneCallback()
        }
    }

    fun canShowRating(): Boolean {
        return reviewInfo != null
    }
}
