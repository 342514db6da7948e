/*
 * Holds an emotion number and a count, both mutable, as one value.
 */
package zennetro.moodythemoodtracker.modules

data class ChartPair(var emotionInt: Int, var emotionCount: Int)
