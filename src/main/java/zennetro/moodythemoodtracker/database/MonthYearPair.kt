/*
 * Row shape for the distinct month and year query results.
 */
package zennetro.moodythemoodtracker.database

data class MonthYearPair(var month: Int, var year: Int)
