/*
 * Keeps one Room database for the whole process and forwards a few queries to its DAO. init must
 * run before any other call; until then db is null and every getter returns null instead of
 * throwing. Main-thread queries are allowed, so the Sync variant blocks its caller.
 */
package zennetro.moodythemoodtracker.database

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.room.Room

import zennetro.moodythemoodtracker.utils.calendar.CalendarHelper

object Database {

    private var db: MoodDatabase? = null

    fun init(appContext: Context) {
        db = Room.databaseBuilder(
            appContext.applicationContext,
            MoodDatabase::class.java,
            "MoodyDatabase"
        ).allowMainThreadQueries().build()
    }

    fun database(): MoodDatabase? = db

    fun getMoodsDao(): MoodsDao? = database()?.moodDao()

    /**
     * Only months of the current year are returned.
     */
    fun getMonthsWithMoods(): LiveData<List<Int>>? = getMoodsDao()?.getMonthsWithMoods(CalendarHelper.getActualYear())

    fun getMoodsByDayMonthYear(day: Int, month: Int, year: Int): LiveData<List<MoodHolder>>? {
        return getMoodsDao()?.getMoodsForDayMonthYear(day, month, year)
    }

    fun getMoodsByDayMonthYearSync(day: Int, month: Int, year: Int): List<MoodHolder>? {
        return getMoodsDao()?.getMoodsForDayMonthYearSync(day, month, year)
    }
}
