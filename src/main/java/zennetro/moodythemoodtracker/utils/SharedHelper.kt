/*
 * Stores two boolean flags in one private preferences file. Whether the app has launched before is
 * read and written through an instance; whether weeks start on Monday is read and written through
 * static calls that take a Context.
 */
package zennetro.moodythemoodtracker.utils

import android.content.Context
import android.content.SharedPreferences

class SharedHelper(context: Context?) {

    private var sharedPrefs: SharedPreferences? = context?.getSharedPreferences(sharedName, Context.MODE_PRIVATE)
    private val sharedFirstLaunch = "firstLaunch"

    fun isFirstLaunch(): Boolean {
        // Reports true when the flag was never written or when no Context was given.
        return sharedPrefs?.getBoolean(sharedFirstLaunch, true) ?: true
    }

    fun launchedFirstTime() {
        sharedPrefs?.edit()?.putBoolean(sharedFirstLaunch, false)?.apply()
    }

    companion object {

        private const val sharedName = "moodu_prefs"
        private const val startFromMondayName = "startFromMonday"

        private fun getSharedPrefs(context: Context): SharedPreferences =
            context.getSharedPreferences(
                sharedName,
                Context.MODE_PRIVATE
            )

        fun isStartFromMonday(context: Context) =
            getSharedPrefs(context).getBoolean(
                startFromMondayName, false
            )

        fun setStartFromMonday(context: Context, status: Boolean) =
            getSharedPrefs(context).edit().putBoolean(startFromMondayName, status).apply()

    }

}
