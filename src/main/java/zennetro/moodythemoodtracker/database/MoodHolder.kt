/*
 * Stores one recorded mood as a row of the moods table, dated by separate day, month and year
 * fields rather than a timestamp. The companion factories build unsaved rows with a null id, so
 * Room assigns the key on insert. Being Serializable lets instances be written out as a whole.
 */
package zennetro.moodythemoodtracker.database

import androidx.room.Entity
import androidx.room.PrimaryKey

import zennetro.moodythemoodtracker.utils.EmotionsHelper
import zennetro.moodythemoodtracker.utils.calendar.CalendarHelper

import java.io.Serializable

@Entity(tableName = "moods")
data class MoodHolder(
    var emotion: Int,
    var day: Int,
    var month: Int,
    var year: Int,
    var note: String? = null,
    var isMainInDay: Boolean = true,
    @PrimaryKey(autoGenerate = true)
    var id: Int? = null
) : Serializable {

    companion object {

        /**
         * Stamps the mood with today's day, month and year from CalendarHelper, and isMainInDay
         * keeps its default of true.
         */
        fun createNewMood(emotion: Int, note: String? = null): MoodHolder {
            return MoodHolder(
                emotion,
                CalendarHelper.getActualDay(),
                CalendarHelper.getActualMonth(),
                CalendarHelper.getActualYear(),
                note
            )
        }

        fun createNewMoodInDay(emotion: Int, day: Int, month: Int, year: Int, note: String? = null): MoodHolder {
            return MoodHolder(emotion, day, month, year, note)
        }

        /**
         * Placeholder with the happy emotion, today's date and an empty note rather than a null
         * one.
         */
        fun createEmpty(): MoodHolder {
            return MoodHolder(
                EmotionsHelper.emotionHappyInt,
                CalendarHelper.getActualDay(),
                CalendarHelper.getActualMonth(),
                CalendarHelper.getActualYear(),
                ""
            )
        }
    }
}
