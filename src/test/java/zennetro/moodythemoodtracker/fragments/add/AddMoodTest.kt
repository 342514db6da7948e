/*
 * Adds moods through the month screen's emotion button and the add screen. A sad mood is seeded on
 * the target day, so the main-mood checkbox comes into play. The first test picks love, checks the
 * image and background colour, moves the date to 10 March 2025 and saves with Done. The new mood
 * must become main, the seeded one must lose that flag, and the add screen must leave the back
 * stack. The second test leaves through back and Exit without saving. It then opens the add screen
 * again, unchecks the checkbox and saves through the back dialog, so the seeded mood stays main.
 */
package zennetro.moodythemoodtracker.fragments.add

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import zennetro.moodythemoodtracker.R
import zennetro.moodythemoodtracker.activity.MainActivity
import zennetro.moodythemoodtracker.dao
import zennetro.moodythemoodtracker.mood
import zennetro.moodythemoodtracker.settle
import zennetro.moodythemoodtracker.startMain
import zennetro.moodythemoodtracker.utils.EmotionsHelper
import zennetro.moodythemoodtracker.waitFor
import java.time.Duration
import java.util.Calendar

/** Adding a mood from the month screen's button. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AddMoodTest {

    @Test
    fun fabPickAndDoneSavesAMainMoodOnThePickedDate() {
        // Month 2 is zero-based, so this seeds 10 March 2025, the date the picker selects below.
        mood(EmotionsHelper.emotionSadInt, 10, 2, 2025)
        val activity = startMain()
        activity.click(R.id.emotionFab)
        settle()
        assertTrue(activity.shown(R.id.pickEmotionsTitle))
        activity.click(R.id.popupLoveEmotion)
        settle()

        val image = activity.findViewById<ImageView>(R.id.addImageTop)
        assertEquals(R.drawable.emotion_love, shadowOf(image.drawable).createdFromResId)
        assertEquals(ContextCompat.getColor(activity, R.color.bgColorLove),
            (activity.findViewById<View>(R.id.addContainer).background as ColorDrawable).color)
        assertEquals("Today", activity.text(R.id.addDatePicker))
        val checkbox = activity.findViewById<CheckBox>(R.id.addSetAsMainCheckbox)
        // Hidden while the date is still today; it shows once the seeded day is picked.
        assertFalse(checkbox.isShown)

        activity.click(R.id.addDatePicker)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // updateDate takes a zero-based month, so 2 gives the "10 March" label checked below.
        picker.updateDate(2025, 2, 10)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals("10 March", activity.text(R.id.addDatePicker))
        waitFor("the main checkbox") { checkbox.isShown }
        // On a day that already has a mood, the checkbox starts checked, so saving makes the new
        // mood main.
        assertTrue(checkbox.isChecked)
        activity.findViewById<EditText>(R.id.addEditText).setText("Long walk")
        activity.click(R.id.addDoneButton)

        // takeIf returns null until both rows exist, which keeps waitFor looping.
        val day = waitFor("both moods") { dao().getMoodsForDayMonthYearSync(10, 2, 2025).takeIf { it.size == 2 } }
        // The day query puts the main mood first, so love (main) comes before the demoted sad
        // mood.
        assertEquals(listOf(EmotionsHelper.emotionLoveInt to true, EmotionsHelper.emotionSadInt to false),
            day.map { it.emotion to it.isMainInDay })
        assertTrue(day[0].note!!.contains("Long walk"))
        waitFor("the month screen") { activity.shown(R.id.monthItemRecycler) }
        // An empty back stack shows the add screen was popped rather than left underneath.
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun backAsksAndExitLeavesWhileSaveStoresTodayUnchecked() {
        val now = Calendar.getInstance()
        val (d, m, y) = listOf(now[Calendar.DAY_OF_MONTH], now[Calendar.MONTH], now[Calendar.YEAR])
        mood(EmotionsHelper.emotionSadInt, d, m, y)
        val activity = startMain()
        activity.click(R.id.emotionFab)
        settle()
        activity.click(R.id.popupHappyEmotion)
        settle()

        back(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick() // Exit
        // Moves the looper clock two seconds ahead so delayed work after Exit can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        settle()
        assertTrue(activity.shown(R.id.pickEmotionsTitle))
        // Exit saved nothing; only the seeded mood is stored.
        assertEquals(1, dao().getAllMoodsSync().size)

        activity.click(R.id.popupHappyEmotion)
        settle()
        val checkbox = activity.findViewById<CheckBox>(R.id.addSetAsMainCheckbox)
        waitFor("the main checkbox") { checkbox.isShown }
        // Toggles the checkbox from its checked start, as the stored false for happy shows.
        checkbox.performClick()
        back(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick() // Save
        // Unlike the first test, the main mood here is the seeded sad one.
        val day = waitFor("both moods") { dao().getMoodsForDayMonthYearSync(d, m, y).takeIf { it.size == 2 } }
        assertEquals(listOf(EmotionsHelper.emotionSadInt to true, EmotionsHelper.emotionHappyInt to false),
            day.map { it.emotion to it.isMainInDay })
        waitFor("the month screen") { activity.shown(R.id.monthItemRecycler) }
    }

    @Suppress("DEPRECATION")
    private fun back(activity: MainActivity): AlertDialog {
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.exit_wo_saving_message),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        return dialog
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.shown(id: Int) = findViewById<View>(id).isShown
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
}
