/*
 * Row shape for the per-day emotion query, mapped by column name.
 */
package zennetro.moodythemoodtracker.database

data class DayEmotionPair(var emotion: Int, var day: Int)
