/*
 * Shared helpers for the Robolectric tests. They run the main looper until a condition holds or a
 * fixed time passes, start MainActivity, seed and read moods through the DAO, and search the shown
 * part of a view tree for text.
 */
package zennetro.moodythemoodtracker

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import zennetro.moodythemoodtracker.activity.MainActivity
import zennetro.moodythemoodtracker.database.Database
import zennetro.moodythemoodtracker.database.MoodHolder

/** Runs the main looper, letting background work (Room, backups) post its results, until check holds. */
fun <T : Any> waitFor(what: String = "condition", timeoutMs: Long = 10000, check: () -> T?): T {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        val result = check()
        // A check may return a Boolean, and false counts as not yet met, so a check like { seen }
        // loops until it is true and then returns true.
        if (result != null && result != false) return result
        // fail throws an AssertionError, which ends the loop.
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        Thread.sleep(20)
    }
}

/**
 * Unlike waitFor, this runs the looper for the whole period with no condition, so posted and
 * background results have time to land.
 */
fun settle(ms: Long = 300) {
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** MainActivity as the launcher starts it, with the intro already seen unless asked otherwise. */
fun startMain(introSeen: Boolean = true): MainActivity {
    if (introSeen) zennetro.moodythemoodtracker.utils.SharedHelper(org.robolectric.RuntimeEnvironment.getApplication()).launchedFirstTime()
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    settle()
    return activity
}

fun dao() = Database.getMoodsDao()!!

fun mood(emotion: Int, day: Int, month: Int, year: Int, note: String = "", main: Boolean = true) =
    MoodHolder(emotion, day, month, year, note, main).also { dao().insertNewMood(it) }

/** Texts of the shown TextViews under root, in layout order. */
fun shownTexts(root: View): List<String> = when {
    // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
    // skipped whole.
    !root.isShown -> emptyList()
    root is TextView -> listOf(root.text.toString())
    root is ViewGroup -> (0 until root.childCount).flatMap { shownTexts(root.getChildAt(it)) }
    else -> emptyList()
}

/**
 * Returns the first match in depth-first order; hidden views and their children are never matched.
 */
fun View.findShownText(text: String): TextView? = when {
    !isShown -> null
    this is TextView && this.text.toString() == text -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findShownText(text) }
    else -> null
}
