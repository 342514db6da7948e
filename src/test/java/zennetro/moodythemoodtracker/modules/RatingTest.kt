package zennetro.moodythemoodtracker.modules

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import zennetro.moodythemoodtracker.R
import zennetro.moodythemoodtracker.application.AppClass
import zennetro.moodythemoodtracker.startMain

/** Each start counts a launch; from the fourth on the review flow is asked for (no Play Store here). */
@RunWith(RobolectricTestRunner::class)
class RatingTest {

    @Test
    fun launchesAreCountedAndALaterStartStillShowsTheMonth() {
        val app = RuntimeEnvironment.getApplication() as AppClass
        val prefs = app.getSharedPreferences("rate", 0)
        assertEquals(1, prefs.getInt("launchCount", 0))
        app.onCreate() // the second start
        assertEquals(2, prefs.getInt("launchCount", 0))
        app.onCreate()
        app.onCreate() // the fourth start requests the review flow
        assertEquals(4, prefs.getInt("launchCount", 0))

        val activity = startMain()
        assertTrue(activity.findViewById<View>(R.id.monthItemMonth).isShown)
        assertFalse(AppClass.playRateHelper.canShowRating())
    }
}
