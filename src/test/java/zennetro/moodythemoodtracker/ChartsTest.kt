/*
 * Robolectric tests of the charts screen, reached from the latest tab. Seeded moods are checked
 * against the pie's slice values and colours, the visible count rows, and the container
 * background. The first test then narrows the pie to one month through the month selector opened
 * from the title. With no moods, the pie holds a single grey slice and no count row is visible.
 */
package zennetro.moodythemoodtracker

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.github.mikephil.charting.charts.PieChart
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import zennetro.moodythemoodtracker.utils.EmotionsHelper
import zennetro.moodythemoodtracker.utils.calendar.CalendarHelper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ChartsTest {
    /**
     * Ids of the per-emotion count rows; counts reports the visible ones in this order.
     */
    private val rows = listOf(R.id.chartEHC, R.id.chartENC, R.id.chartESC, R.id.chartEAC, R.id.chartEBC,
        R.id.chartEMC, R.id.chartERC, R.id.chartELC, R.id.chartECC, R.id.chartETC)

    /**
     * Starts the main screen, switches to the latest tab and opens the charts from its button.
     */
    private fun openCharts(): Activity = startMain().also {
        it.findViewById<View>(R.id.mainMenuLatest).performClick()
        settle()
        it.findViewById<View>(R.id.latestChartsButton).performClick()
        settle()
    }

    /** (value, colour) of each slice, once the chart has data. */
    private fun slices(a: Activity) = waitFor("pie data") { a.findViewById<PieChart>(R.id.chartPie).data }
        .dataSet.let { s -> s.entries.mapIndexed { i, e -> e.value to s.colors[i] } }

    /** Texts of the shown count rows. */
    private fun counts(a: Activity) = rows.filter { a.findViewById<View>(it).isShown }
        .map { a.resources.getResourceEntryName(it) to a.findViewById<TextView>(it).text.toString() }

    @Test
    fun pieOfAllMoodsThenOfTheMonthPickedFromTheTitle() {
        val (month, year) = CalendarHelper.getActualMonth() to CalendarHelper.getActualYear()
        // Seeds two moods of emotion 0 and one of emotion 2 in this month, plus two of emotion 7
        // in month 0 of 2023, so the all-moods pie has slice values 2, 1 and 2.
        repeat(2) { mood(0, 1, month, year) }
        mood(2, 2, month, year)
        repeat(2) { mood(7, 5, 0, 2023) }
        val a = openCharts()
        val colour = { e: Int -> EmotionsHelper.getEmotionColorByInt(a, e) }
        waitFor("three slices") { slices(a).size == 3 }
        // Slices come in emotion order 0, 2, 7, each with the colour EmotionsHelper gives its
        // emotion.
        assertEquals(listOf(2f to colour(0), 1f to colour(2), 2f to colour(7)), slices(a))
        // Only the three rows whose emotions have moods are visible, listed in the order of rows.
        assertEquals(listOf("chartEHC" to "2", "chartESC" to "1", "chartELC" to "2"), counts(a))
        // Happy and love tie: the background takes the one first in the pie's order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(EmotionsHelper.getEmotionBgColorByInt(a, 0), (a.findViewById<View>(R.id.chartContainer).background as ColorDrawable).color)

        // Tapping the title opens a month selector dialog.
        a.findViewById<View>(R.id.chartTitle).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.selectButtonSet).performClick() // opens on this month
        // With this month picked, the 2023 moods drop out, leaving slice values 2 and 1.
        waitFor("month pie") { slices(a).size == 2 }
        assertEquals(listOf(2f to colour(0), 1f to colour(2)), slices(a))
        assertEquals(listOf("chartEHC" to "2", "chartESC" to "1"), counts(a))
        assertEquals(CalendarHelper.monthFormatDate(year, month), a.findViewById<TextView>(R.id.chartTitle).text.toString())
    }

    @Test
    fun noMoodGivesOneGreySliceAndNoCountRows() {
        val a = openCharts()
        // With no moods, the pie still has one slice, of value 1, in grey.
        assertEquals(listOf(1f to Color.GRAY), slices(a))
        assertEquals(emptyList<Any>(), counts(a))
    }
}
