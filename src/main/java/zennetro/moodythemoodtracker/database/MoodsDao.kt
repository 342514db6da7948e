/*
 * Room queries over the moods table. The LiveData methods re-emit when the table changes, while
 * the Sync methods return plain lists and run on the calling thread. Day and month listings put
 * the main mood first, then the highest id.
 */
package zennetro.moodythemoodtracker.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface MoodsDao {

    /**
     * REPLACE turns an insert whose id already exists into an overwrite of that row; a null id
     * inserts a new row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertNewMood(mood: MoodHolder)

    @Query("SELECT * FROM moods ORDER BY year DESC, month DESC, day DESC")
    fun getAllMoods(): LiveData<List<MoodHolder>>

    /**
     * Matches only the row whose id equals startFrom, so the list holds at most one mood.
     */
    @Query("SELECT * FROM moods WHERE id = :startFrom ORDER BY year DESC, month DESC, day DESC")
    fun getAllMoods(startFrom: Int): LiveData<List<MoodHolder>>

    @Query("SELECT * FROM moods ORDER BY year DESC, month DESC, day DESC")
    fun getAllMoodsSync(): List<MoodHolder>

    @Delete
    fun deleteMood(mood: MoodHolder)

    @Query("SELECT * FROM moods WHERE day = :day AND month = :month AND year = :year ORDER BY isMainInDay DESC, id DESC")
    fun getMoodsForDayMonthYear(day: Int, month: Int, year: Int): LiveData<List<MoodHolder>>

    @Query("SELECT * FROM moods WHERE day = :day AND month = :month AND year = :year ORDER BY isMainInDay DESC, id DESC")
    fun getMoodsForDayMonthYearSync(day: Int, month: Int, year: Int): List<MoodHolder>

    @Query("SELECT * FROM moods WHERE month = :month AND year = :year ORDER BY isMainInDay DESC, id DESC")
    fun getMoodsForMonth(month: Int, year: Int): LiveData<List<MoodHolder>>

    /**
     * Grouping yields each month once: moods twice in March and once in May give two entries. No
     * order is requested.
     */
    @Query("SELECT month FROM moods WHERE year = :year GROUP BY month")
    fun getMonthsWithMoods(year: Int): LiveData<List<Int>>

    /**
     * Only moods flagged as main contribute, giving one pair per such row.
     */
    @Query("SELECT emotion, day FROM moods WHERE isMainInDay = 1 AND month = :month AND year = :year")
    fun getEmotionsInMonth(month: Int, year: Int): LiveData<List<DayEmotionPair>>

    /**
     * Newest year first, with months ascending within each year.
     */
    @Query("SELECT month, year FROM moods GROUP BY month, year ORDER BY year DESC, month ASC")
    fun getAllMonthsWithData(): LiveData<List<MonthYearPair>>

    @Query("SELECT * FROM moods WHERE id = :id")
    fun getMoodById(id: Int): LiveData<MoodHolder>
}
