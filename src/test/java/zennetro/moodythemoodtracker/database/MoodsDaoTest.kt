/*
 * Checks the Room DAO directly. Rows are seeded with mood() and read both synchronously and
 * through LiveData. The first test covers the ordering and filtering of each query and the rule
 * that inserting an existing id replaces that row. The second keeps two observers live across an
 * insert, a replace and a delete and waits for each change to reach them.
 */
package zennetro.moodythemoodtracker.database

import androidx.lifecycle.LiveData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import zennetro.moodythemoodtracker.dao
import zennetro.moodythemoodtracker.mood
import zennetro.moodythemoodtracker.waitFor

/** The Room DAO the screens rest on, as the Application opens it. */
@RunWith(RobolectricTestRunner::class)
class MoodsDaoTest {

    /**
     * Observes forever and runs the looper until the first value arrives. A separate seen flag is
     * needed because getMoodById delivers null for a missing row, and that null must still end the
     * wait.
     */
    private fun <T> LiveData<T>.await(): T? {
        var value: T? = null
        var seen = false
        observeForever { value = it; seen = true }
        waitFor("live data") { seen }
        return value
    }

    @Test
    fun insertReplaceDeleteAndQueriesFilterAndOrderAsTheirSql() {
        mood(1, 5, 3, 2024, "a", main = false)
        mood(2, 5, 3, 2024, "b", main = true)
        mood(3, 5, 3, 2024, "c", main = false)
        mood(4, 9, 3, 2024, "d")
        mood(5, 1, 0, 2025, "e")
        mood(6, 5, 3, 2023, "f")
        val all = dao().getAllMoodsSync()
        // Six inserts give six distinct ids.
        assertEquals(6, all.mapNotNull { it.id }.toSet().size)
        // Newest first: year, month, day descending.
        assertEquals(listOf("e", "d"), all.take(2).map { it.note })
        assertEquals("f", all.last().note)

        // The day list: main first, then newest id first; other days, months, years left out.
        assertEquals(listOf("b", "c", "a"), dao().getMoodsForDayMonthYearSync(5, 3, 2024).map { it.note })
        // The month query puts day 9 first, then day 5 in that day's order of main first and newer
        // id next.
        assertEquals(listOf("d", "b", "c", "a"), dao().getMoodsForMonth(3, 2024).await()!!.map { it.note })
        // One pair per day, carrying the main mood's emotion: day 5 gives 2 ("b") and day 9 gives
        // 4.
        assertEquals(listOf(DayEmotionPair(2, 5), DayEmotionPair(4, 9)),
            dao().getEmotionsInMonth(3, 2024).await()!!.sortedBy { it.day })
        // Months are listed newest first: month 0 of 2025, then month 3 of 2024, then month 3 of
        // 2023.
        assertEquals(listOf(MonthYearPair(0, 2025), MonthYearPair(3, 2024), MonthYearPair(3, 2023)),
            dao().getAllMonthsWithData().await())

        // Insert of an existing id replaces that row; delete removes it.
        val a = all.first { it.note == "a" }
        // copy keeps the id, so the insert replaces the row and the count stays at 6.
        dao().insertNewMood(a.copy(note = "a2", isMainInDay = true))
        assertEquals(6, dao().getAllMoodsSync().size)
        assertEquals(a.copy(note = "a2", isMainInDay = true), dao().getMoodById(a.id!!).await())
        dao().deleteMood(a)
        assertEquals(5, dao().getAllMoodsSync().size)
        assertNull(dao().getMoodById(a.id!!).await())
    }

    @Test
    fun observersSeeEachChange() {
        val allLive = dao().getAllMoods()
        val dayLive = dao().getMoodsForDayMonthYear(5, 3, 2024)
        var all: List<MoodHolder>? = null
        var day: List<MoodHolder>? = null
        allLive.observeForever { all = it }
        dayLive.observeForever { day = it }
        // Both observers must first deliver empty lists, so each later wait can only be met by the
        // change that follows it.
        waitFor("empty lists") { all?.isEmpty() == true && day?.isEmpty() == true }

        mood(1, 5, 3, 2024, "x")
        waitFor("insert seen") { all?.size == 1 && day?.map { it.note } == listOf("x") }
        val x = dao().getAllMoodsSync().single()
        // Same id, new note: both lists must show only "y", not "x" and "y".
        dao().insertNewMood(x.copy(note = "y"))
        waitFor("replace seen") { all?.map { it.note } == listOf("y") && day?.map { it.note } == listOf("y") }
        dao().deleteMood(x)
        waitFor("delete seen") { all?.isEmpty() == true && day?.isEmpty() == true }
    }
}
