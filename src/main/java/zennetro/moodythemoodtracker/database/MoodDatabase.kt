/*
 * Declares the Room database at schema version 1, with the moods table and its DAO.
 */
package zennetro.moodythemoodtracker.database

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(version = 1, entities = [MoodHolder::class], exportSchema = false)
abstract class MoodDatabase : RoomDatabase() {
    abstract fun moodDao(): MoodsDao
}
