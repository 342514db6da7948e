/*
 * Robolectric tests that seed moods, then drive the month grid, the day list, the edit screen and
 * the latest list through clicks, and read the DAO back to check what was stored. openDay and
 * openLatest navigate to a screen and wait for an expected number of rows. tapListItem clicks an
 * entry in whichever popup list is on top, and shows compares an image against a drawable
 * resource.
 */
package zennetro.moodythemoodtracker

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.view.WindowManagerGlobal
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import zennetro.moodythemoodtracker.activity.MainActivity
import zennetro.moodythemoodtracker.modules.EmotionsDialog
import zennetro.moodythemoodtracker.utils.SharedHelper
import zennetro.moodythemoodtracker.utils.calendar.CalendarHelper
import zennetro.moodythemoodtracker.utils.calendar.CalendarHelper.dayMonthFormatDate

// The day screen, editing a mood and the latest list, which share these helpers.

private val month = CalendarHelper.getActualMonth()
/**
 * The current month and year, read once when this file's top-level values are initialized; seeded
 * moods that must appear on the opening grid use them.
 */
private val year = CalendarHelper.getActualYear()

/** Icon cell of the only day with moods on the month grid, or null. */
private fun gridIcon(a: Activity): ImageView? = a.findViewById<RecyclerView>(R.id.monthItemRecycler)
    .let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).findViewById<ImageView>(R.id.mainRvItemDayImage) } }

/**
 * Drawables loaded from the same resource share one ConstantState, so equal states mean the image
 * shows that resource.
 */
private fun ImageView.shows(res: Int) = drawable.constantState == context.getDrawable(res)!!.constantState

/** Taps the item with this text in the shown popup menu or dialog list. */
private fun tapListItem(text: String) {
    settle()
    // Windows are searched newest first, so the topmost popup wins. From the matching text, the
    // search climbs parents to the row, the view that is a direct child of a ListView.
    // firstNotNullOf throws if no window has the text.
    val row = WindowManagerGlobal.getInstance().windowViews.reversed().firstNotNullOf { w ->
        w.findShownText(text)?.let { t -> generateSequence(t as View) { it.parent as? View }.firstOrNull { it.parent is ListView } }
    }
    val list = row.parent as ListView
    val pos = list.getPositionForView(row)
    // performItemClick goes through the list's item-click listener with the row's position and id,
    // as a real tap on the row would.
    list.performItemClick(row, pos, list.adapter.getItemId(pos))
    settle()
}

/**
 * Returns the text of one view id in every attached row, trimmed and in row order.
 */
private fun texts(list: RecyclerView, id: Int) =
    (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString().trim() }

/**
 * Typed findViewById shortcut; the type comes from the call site.
 */
private fun <T : View> Activity.v(id: Int): T = findViewById(id)

/**
 * Taps the cell that holds the grid icon and waits for the day list; every caller seeds exactly
 * two moods on that day.
 */
private fun openDay(a: Activity): RecyclerView {
    (waitFor("grid icon") { gridIcon(a) }.parent as View).performClick()
    settle()
    val list = a.v<RecyclerView>(R.id.dayRecyclerView)
    waitFor("day rows") { list.childCount == 2 }
    return list
}

private fun openLatest(a: Activity, rows: Int): RecyclerView {
    a.v<View>(R.id.mainMenuLatest).performClick()
    settle()
    val list = a.v<RecyclerView>(R.id.latestRecycler)
    // rows is the expected number of attached rows, which must match the number of seeded moods.
    waitFor("latest rows") { list.childCount == rows }
    return list
}

private fun pickEmotion(a: Activity, id: Int) {
    // Opens the emotion dialog from the edit image and taps one emotion in it.
    a.v<View>(R.id.editImage).performClick()
    ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
}

@RunWith(RobolectricTestRunner::class)
class DayScreenTest {
    @Test
    fun dayCellListsMainFirstWithHtmlNotesAndDeleteRemovesEverywhere() {
        // Day 1 holds a main mood with a bold HTML note and a plain, non-main one.
        mood(0, 1, month, year, "<b>x</b>", main = true)
        mood(2, 1, month, year, "plain", main = false)
        val a = startMain()
        // The grid cell shows emotion 0, which belongs to the main mood.
        assertTrue(waitFor("grid icon") { gridIcon(a) }.shows(R.drawable.emotion_happy))
        val list = openDay(a)
        assertEquals(dayMonthFormatDate(year, month, 1), a.v<TextView>(R.id.dayTitle).text.toString())
        // The main mood comes first, and the HTML tags are rendered rather than shown as text.
        assertEquals(listOf("x", "plain"), texts(list, R.id.dayItemText))
        val note = list.getChildAt(0).findViewById<TextView>(R.id.dayItemText).text as Spanned
        // The b tag becomes a bold StyleSpan over the first character.
        assertEquals(Typeface.BOLD, note.getSpans(0, 1, StyleSpan::class.java).single().style)

        list.getChildAt(0).performLongClick()
        tapListItem("Delete")
        // Deleting from the long-click menu removes the row from the list that is already open.
        waitFor("row deleted") { texts(list, R.id.dayItemText) == listOf("plain") }

        a.v<View>(R.id.dayButtonBack).performClick()
        settle()
        assertTrue(a.v<View>(R.id.monthItemRecycler).isShown)
        // After going back, the grid cell switches to the remaining mood's icon.
        waitFor("grid shows the remaining mood") { gridIcon(a)?.shows(R.drawable.emotion_sad) }
    }

    @Test
    fun dayScreenComesBackWhenTheActivityIsRecreated() {
        mood(0, 1, month, year, "a")
        mood(2, 1, month, year, "b", main = false)
        SharedHelper(RuntimeEnvironment.getApplication()).launchedFirstTime() // the intro was seen
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        openDay(controller.get())
        // recreate destroys and rebuilds the activity, and the day screen must come back with its
        // rows in the same order.
        controller.recreate()
        val list = controller.get().v<RecyclerView>(R.id.dayRecyclerView)
        waitFor("day rows") { texts(list, R.id.dayItemText) == listOf("a", "b") }
    }
}

@RunWith(RobolectricTestRunner::class)
class EditMoodTest {
    @Test
    fun editFromTheDayScreenChangesEmotionNoteAndMainInItsOwnRow() {
        mood(0, 1, month, year, "a", main = true)
        mood(2, 1, month, year, "b", main = false)
        val a = startMain()
        val list = openDay(a)
        // Long-clicks the second row, which is the non-main mood b.
        list.getChildAt(1).performLongClick()
        tapListItem("Edit")
        val main = a.v<CheckBox>(R.id.editSetAsMainCheckbox)
        waitFor("main checkbox") { main.isShown }
        // The box is visible because the day holds another mood, and it is unchecked because b is
        // not main.
        assertFalse(main.isChecked)
        main.performClick()
        pickEmotion(a, R.id.popupLoveEmotion)
        a.v<EditText>(R.id.editEditText).setText("new")
        // Saving makes b main, with emotion 7 and note new, so a must lose its flag.
        a.v<View>(R.id.editDoneButton).performClick()

        waitFor("day list updated") { texts(list, R.id.dayItemText) == listOf("new", "a") }
        // Sorted by id, the first seeded mood keeps emotion 0 but is no longer main, the edited
        // one has emotion 7 and is main, and there are still two rows.
        assertEquals(listOf(0 to false, 7 to true), dao().getAllMoodsSync().sortedBy { it.id }.map { it.emotion to it.isMainInDay })
        a.v<View>(R.id.dayButtonBack).performClick()
        waitFor("grid shows the edited mood") { gridIcon(a)?.shows(R.drawable.emotion_love) }
        // The latest list also shows two rows, one of them with the new note.
        assertTrue("new" in texts(openLatest(a, 2), R.id.latestItemDescription))
    }

    @Test
    fun latestTapEditsAndBackWithoutSavingChangesNothing() {
        mood(0, 5, 2, 2023, "a")
        val a = startMain()
        val list = openLatest(a, 1)
        list.getChildAt(0).performClick()
        settle()
        a.v<EditText>(R.id.editEditText).setText("changed")
        pickEmotion(a, R.id.popupSadEmotion)
        // After Back without Done, the stored mood keeps emotion 0 and note a.
        a.v<View>(R.id.editBackButton).performClick()
        settle()
        assertEquals(0 to "a", dao().getAllMoodsSync().single().let { it.emotion to it.note })

        list.getChildAt(0).performClick()
        settle()
        // Reopening shows the stored emotion again, because the unsaved pick was made on a copy.
        assertTrue(a.v<ImageView>(R.id.editImage).shows(R.drawable.emotion_happy))
        a.v<EditText>(R.id.editEditText).setText("changed")
        a.v<View>(R.id.editDoneButton).performClick()
        waitFor("latest list updated") { texts(list, R.id.latestItemDescription) == listOf("changed") }
        // Saving replaced the row by id, so there is still only one mood.
        assertEquals(1, dao().getAllMoodsSync().size)
    }

    @Test
    fun emotionsDialogOpensAgainAfterAPick() {
        val picked = mutableListOf<Int>()
        // The same dialog instance is shown twice, and each pick reaches the callback.
        val dialog = EmotionsDialog(startMain()) { picked += it }
        repeat(2) {
            dialog.show()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.popupCoolEmotion).performClick()
        }
        assertEquals(listOf(R.drawable.emotion_cool, R.drawable.emotion_cool), picked)
    }
}

@RunWith(RobolectricTestRunner::class)
class LatestListTest {
    @Test
    fun latestListsNewestFirstFiltersAndOpensEditAndCharts() {
        // Seeds two moods in month 2 of 2023, on days 10 and 20, plus one mood in this month.
        mood(0, 10, 2, 2023, "march")
        mood(2, 20, 2, 2023, "<i>later</i>")
        mood(7, 1, month, year, "now")
        val a = startMain()
        val list = openLatest(a, 3)
        // Newest date first: this month's mood, then day 20, then day 10.
        assertEquals(listOf("now", "later", "march"), texts(list, R.id.latestItemDescription))
        assertEquals(listOf(dayMonthFormatDate(year, month, 1), dayMonthFormatDate(2023, 2, 20), dayMonthFormatDate(2023, 2, 10)),
            texts(list, R.id.latestItemTitle))
        assertTrue(list.getChildAt(0).findViewById<ImageView>(R.id.latestItemImage).shows(R.drawable.emotion_love))

        // Each filter starts from the whole list: by month after by day is not narrowed by the day.
        fun filter(item: String) = a.v<View>(R.id.latestFilterButton).performClick().also { tapListItem(item) }
        // By day opens a DatePickerDialog; updateDate takes a zero-based month, so 2 matches the
        // moods stored with month 2.
        filter("By day")
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            updateDate(2023, 2, 20)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        settle()
        assertEquals(listOf("later"), texts(list, R.id.latestItemDescription))
        filter("By month")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.selectButtonSet).performClick() // opens on this month
        settle()
        // Only the mood from the current month passes the filter.
        assertEquals(listOf("now"), texts(list, R.id.latestItemDescription))
        filter("All moods")
        // All moods restores the three rows.
        assertEquals(3, list.childCount)

        // Deletes the third row, march, from the long-click menu.
        list.getChildAt(2).performLongClick()
        tapListItem("Delete")
        waitFor("row deleted") { texts(list, R.id.latestItemDescription) == listOf("now", "later") }
        list.getChildAt(1).performLongClick()
        tapListItem("Edit")
        // Edit from the menu opens the editor on that row's note.
        assertEquals("later", a.v<EditText>(R.id.editEditText).text.toString().trim())
        a.onBackPressed()
        settle()
        // The charts button opens the screen that shows the pie.
        a.v<View>(R.id.latestChartsButton).performClick()
        settle()
        assertTrue(a.v<View>(R.id.chartPie).isShown)
    }
}
