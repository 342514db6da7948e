package zennetro.moodythemoodtracker.fragments.month

import android.app.Activity
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import zennetro.moodythemoodtracker.R
import zennetro.moodythemoodtracker.backup.BackupActivity
import zennetro.moodythemoodtracker.dao
import zennetro.moodythemoodtracker.findShownText
import zennetro.moodythemoodtracker.mood
import zennetro.moodythemoodtracker.settle
import zennetro.moodythemoodtracker.shownTexts
import zennetro.moodythemoodtracker.startMain
import zennetro.moodythemoodtracker.utils.EmotionsHelper
import zennetro.moodythemoodtracker.utils.calendar.CalendarHelper
import zennetro.moodythemoodtracker.utils.calendar.CalendarModel
import zennetro.moodythemoodtracker.waitFor
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** The month calendar, its settings dialog and a mood for a past day from its cell. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MonthCalendarTest {

    private val now = Calendar.getInstance()
    private val month = now[Calendar.MONTH]
    private val year = now[Calendar.YEAR]

    @Test
    fun monthGridIconsShakeSwipesAndPicker() {
        mood(EmotionsHelper.emotionSadInt, 2, month, year, main = false)
        mood(EmotionsHelper.emotionLoveInt, 2, month, year, main = true)
        val activity = startMain()
        waitFor("the mood icon") { grid(activity).any { it.startsWith("icon") } }
        assertEquals(expectedGrid(month, year, false, mapOf(2 to R.drawable.emotion_love)), grid(activity))
        assertEquals(listOf(SimpleDateFormat("MMMM", Locale.US).format(now.time), "$year"), title(activity))
        assertTrue(activity.shown(R.id.emotionFab))
        assertTrue(activity.shown(R.id.monthSettings))

        Thread.sleep(600) // ShakeHelper ignores shakes within 500 ms of its creation
        shake(activity)
        assertEquals(expectedGrid(month, year, false), grid(activity))

        activity.click(R.id.monthItemMonth)
        val dialog = ShadowDialog.getLatestDialog()
        turn(dialog.findViewById(R.id.selectMonthPicker), 0)
        turn(dialog.findViewById(R.id.selectYearPicker), year - 1)
        dialog.findViewById<Button>(R.id.selectButtonSet).performClick()
        settle()
        assertEquals(listOf("January", "${year - 1}"), title(activity))
        assertEquals(expectedGrid(0, year - 1, false), grid(activity))
        assertFalse(activity.shown(R.id.emotionFab))
        assertFalse(activity.shown(R.id.monthSettings))

        swipe(activity, 300f)
        assertEquals(listOf("December", "${year - 2}"), title(activity))
        assertEquals(expectedGrid(11, year - 2, false), grid(activity))
        swipe(activity, -300f)
        assertEquals(listOf("January", "${year - 1}"), title(activity))
    }

    @Test
    fun settingsMondayStartIsKeptAndBackupOpens() {
        val activity = startMain()
        activity.click(R.id.monthSettings)
        val switch = ShadowDialog.getLatestDialog().findViewById<SwitchCompat>(R.id.sStartFromMonday)
        assertFalse(switch.isChecked)
        switch.performClick()
        settle()
        assertEquals(expectedGrid(month, year, true), grid(activity))
        ShadowDialog.getLatestDialog().dismiss()

        activity.click(R.id.monthSettings)
        val again = ShadowDialog.getLatestDialog()
        assertTrue(again.findViewById<SwitchCompat>(R.id.sStartFromMonday).isChecked)
        again.findViewById<View>(R.id.sBackupButton).performClick()
        assertEquals(BackupActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun pastDayCellAddsAMoodOnThatDayAndFutureCellDoesNothing() {
        mood(EmotionsHelper.emotionLoveInt, 2, month, year)
        val activity = startMain()
        waitFor("the mood icon") { grid(activity).any { it.startsWith("icon") } }
        swipe(activity, 300f) // the previous month: every day lies behind
        val past = Calendar.getInstance().apply { add(Calendar.MONTH, -1); set(Calendar.DAY_OF_MONTH, 5) }
        dayCell(activity, 5).performClick()
        settle()
        assertNotNull(activity.window.decorView.findShownText("What emotion you feel that day?"))
        activity.click(R.id.popupCoolEmotion)
        settle()
        assertEquals(SimpleDateFormat("dd MMMM", Locale.US).format(past.time), activity.text(R.id.addDatePicker))
        activity.click(R.id.addDoneButton)
        waitFor("the saved mood") { dao().getMoodsForDayMonthYearSync(5, past[Calendar.MONTH], past[Calendar.YEAR]).singleOrNull() }
        settle(1000)
        assertEquals(expectedGrid(past[Calendar.MONTH], past[Calendar.YEAR], false, mapOf(5 to R.drawable.emotion_cool)),
            grid(activity))

        swipe(activity, -300f)
        assertTrue(activity.shown(R.id.emotionFab)) // back on the current month
        swipe(activity, -300f) // the next month: every day lies ahead
        dayCell(activity, 1).performClick()
        settle()
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
        assertTrue(activity.shown(R.id.monthItemRecycler))
    }

    @Test
    fun getDataForLaysHeadersBlanksAndDays() {
        fun blanks(m: Int, y: Int, monday: Boolean) =
            CalendarHelper.getDataFor(m, y, monday).count { it.dayName == null && it.dayNumber == null }
        // January 2025 starts on a Wednesday
        assertEquals(weekdays(Calendar.SUNDAY).map { CalendarModel(it, null) } + List(3) { CalendarModel(null, null) } +
                (1..31).map { CalendarModel(null, it) }, CalendarHelper.getDataFor(0, 2025, false))
        assertEquals(weekdays(Calendar.MONDAY), CalendarHelper.getDataFor(0, 2025, true).take(7).map { it.dayName })
        assertEquals(2, blanks(0, 2025, true))
        // September 2024 starts on a Sunday
        assertEquals(0, blanks(8, 2024, false))
        assertEquals(6, blanks(8, 2024, true))
        val names = (0..11).map { m -> SimpleDateFormat("MMMM", Locale.US).format(Calendar.getInstance().apply { clear(); set(2025, m, 1) }.time) }
        assertEquals(names, (0..11).map { CalendarHelper.monthFormatDate(2025, it) })
    }

    @Test
    fun presenterStepsAcrossAYearEnd() {
        val presenter = MonthPresenter(null)
        presenter.init(0, 2025)
        val prev = presenter.getPrevMonth()
        assertEquals(listOf(11, 2024), prev)
        presenter.init(prev[0], prev[1])
        assertEquals(listOf(0, 2025), presenter.getNextMonth())
    }

    private fun weekdays(first: Int) = (0 until 7).map { i ->
        SimpleDateFormat("EEE", Locale.getDefault())
            .format(Calendar.getInstance().apply { set(Calendar.DAY_OF_WEEK, (first - 1 + i) % 7 + 1) }.time)
    }

    private fun expectedGrid(m: Int, y: Int, monday: Boolean, icons: Map<Int, Int> = emptyMap()): List<String> {
        val c = Calendar.getInstance().apply { clear(); set(y, m, 1) }
        val first = if (monday) Calendar.MONDAY else Calendar.SUNDAY
        return weekdays(first) + List((c[Calendar.DAY_OF_WEEK] - first + 7) % 7) { "" } +
                (1..c.getActualMaximum(Calendar.DAY_OF_MONTH)).map { d -> icons[d]?.let { "icon $it" } ?: "$d" }
    }

    /** Each cell of the month grid: its text, or "icon <drawable id>". */
    private fun grid(activity: Activity): List<String> {
        val rv = activity.findViewById<RecyclerView>(R.id.monthItemRecycler)
        return (0 until rv.adapter!!.itemCount).map { p ->
            val cell = rv.findViewHolderForAdapterPosition(p)!!.itemView
            cell.findViewById<ImageView>(R.id.mainRvItemDayImage)?.let { "icon " + shadowOf(it.drawable).createdFromResId }
                ?: shownTexts(cell).single()
        }
    }

    private fun title(activity: Activity) = listOf(activity.text(R.id.monthItemMonth), activity.text(R.id.monthItemYear))
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.shown(id: Int) = findViewById<View>(id).isShown
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    private fun dayCell(activity: Activity, day: Int): View {
        val rv = activity.findViewById<RecyclerView>(R.id.monthItemRecycler)
        return (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.findShownText("$day") != null }
    }

    private fun shake(activity: Activity) {
        val sensors = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
            .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(floatArrayOf(0f, 0f, 30f)).build())
        settle()
    }

    /** Turns the picker as its wheel does (Robolectric keeps the listener in its shadow). */
    private fun turn(picker: NumberPicker, value: Int) {
        val old = picker.value
        picker.value = value
        shadowOf(picker).onValueChangeListener.onValueChange(picker, old, value)
    }

    /** A horizontal fling across the month screen, below the grid. */
    private fun swipe(activity: Activity, dx: Float) {
        val root = activity.findViewById<View>(R.id.monthItemRecycler).parent.parent as View
        val x = root.width / 2f - dx / 2
        val y = root.height - 10f
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).forEachIndexed { i, action ->
            val event = MotionEvent.obtain(t, t + i * 20L, action, x + i * dx / 2, y, 0)
            root.dispatchTouchEvent(event)
            event.recycle()
        }
        settle()
    }
}
