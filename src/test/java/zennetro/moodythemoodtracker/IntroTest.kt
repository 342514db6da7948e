/*
 * Robolectric tests of the first-launch intro. The main activity, started as if the intro was not
 * seen, must start IntroActivity, which is then built from that intent. The intro can be finished
 * either with Next on all four slides followed by Done, or with Skip on the first slide. Either
 * way it must finish and record the launch, so that a later start opens no intro.
 */
package zennetro.moodythemoodtracker

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import zennetro.moodythemoodtracker.activity.IntroActivity
import zennetro.moodythemoodtracker.utils.SharedHelper

@RunWith(RobolectricTestRunner::class)
class IntroTest {

    /** The intro MainActivity starts on a first launch. */
    private fun openIntro(): Activity {
        // nextStartedActivity is the intent that the main activity asked to start.
        val intent = shadowOf(startMain(introSeen = false)).nextStartedActivity
        assertEquals(IntroActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(IntroActivity::class.java, intent).setup().get().also { settle() }
    }

    private fun assertIntroNotStartedAgain() {
        // Checks two things: the stored flag no longer reports a first launch, and starting main
        // again starts no activity.
        assertFalse(SharedHelper(RuntimeEnvironment.getApplication()).isFirstLaunch())
        assertNull(shadowOf(startMain(introSeen = false)).nextStartedActivity)
    }

    @Test
    fun fourSlidesThenDoneRecordsTheFirstLaunch() {
        val intro = openIntro()
        val root = intro.window.decorView
        for (title in listOf(R.string.intro_1_title, R.string.intro_2_title, R.string.intro_3_title, R.string.intro_4_title)) {
            assertTrue(intro.getString(title) in shownTexts(root))
            // The safe call means that on a slide showing no Next, nothing is clicked.
            root.findShownText("Next")?.performClick()
            settle()
        }
        root.findShownText("Done")!!.performClick()
        assertTrue(intro.isFinishing)
        assertIntroNotStartedAgain()
    }

    @Test
    fun skipOnTheFirstSlideAlsoRecordsIt() {
        val intro = openIntro()
        intro.window.decorView.findShownText("Skip")!!.performClick()
        assertTrue(intro.isFinishing)
        assertIntroNotStartedAgain()
    }
}
