package zennetro.moodythemoodtracker.modules

import android.view.ContextThemeWrapper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import zennetro.moodythemoodtracker.R
import zennetro.moodythemoodtracker.utils.EmotionsHelper

/** The emotion faces: one per stored id, and the button's icons placed from its size. */
@RunWith(RobolectricTestRunner::class)
class EmotionFacesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun everyEmotionIdGetsItsOwnFace() {
        assertEquals((0..9).map { app.getDrawable(EmotionsHelper.getEmotionResByInt(it))!!.constantState },
            (0..9).map { EmotionsHelper.getDrawableByEmotion(app, it).constantState })
    }

    @Test
    fun theIconAboveTheButtonIsCentredOnIt() {
        val view = EmotionsButtonView(ContextThemeWrapper(app, R.style.AppTheme))
        val (fab, top) = view.getChildAt(0) to view.getChildAt(3)
        assertEquals(fab.layoutParams.width / 2f, top.x + top.layoutParams.width / 2f, 0f)
    }
}
