/*
 * Launches whatever activity the manifest marks as launcher. It checks that the screen shows the
 * current month's formatted name, the year, a weekday short name, the days 1 and 28, and the
 * Calendar and Latest labels. It also checks that the intro activity was started on top and that
 * the "rate" preferences counted one launch. Finally it switches the bottom navigation to Latest
 * and expects the latest recycler to be visible and shown.
 */
package zennetro.moodythemoodtracker

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import zennetro.moodythemoodtracker.activity.IntroActivity
import zennetro.moodythemoodtracker.utils.calendar.CalendarHelper
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Starts the app as a phone does: the manifest's Application, then its launcher activity, on a fresh
 * app data folder. Prints the screen's texts, writes target/start-screen.png and names any activity
 * started on top (README: "Start the app").
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartAppTest {

    @Test
    fun startsOnTheCurrentMonthAndShowsTheIntroOnTop() {
        val app = RuntimeEnvironment.getApplication()
        // The launcher is looked up through the package manager rather than named, so the test
        // follows whatever the manifest declares.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        settle()

        val texts = shownTexts(activity.window.decorView)
        println("Screen texts: " + texts.joinToString(" | "))
        val root = activity.window.decorView
        // This needs the decor view laid out by setup and settle, because createBitmap rejects a
        // zero width or height.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        FileOutputStream(File("target", "start-screen.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Gives the first intent this activity started, or null if it started none.
        val onTop = shadowOf(activity).nextStartedActivity?.component?.className
        println("Started on top: $onTop")

        val now = Calendar.getInstance()
        assertTrue(CalendarHelper.monthFormatDate(now[Calendar.YEAR], now[Calendar.MONTH]) in texts)
        assertTrue(now[Calendar.YEAR].toString() in texts)
        // Setting DAY_OF_WEEK moves the date within the current week, so the formatted text
        // depends only on the default locale, for example "Mon".
        val monday = Calendar.getInstance().apply { set(Calendar.DAY_OF_WEEK, Calendar.MONDAY) }
        assertTrue(SimpleDateFormat("EEE", Locale.getDefault()).format(monday.time) in texts)
        // Every month has a 28th, so this check holds in any month.
        assertTrue(texts.containsAll(listOf("1", "28", "Calendar", "Latest")))
        assertEquals(IntroActivity::class.java.name, onTop)
        // 0 is the default for a missing key, so this proves the start itself recorded exactly one
        // launch.
        assertEquals(1, app.getSharedPreferences("rate", 0).getInt("launchCount", 0))

        activity.findViewById<BottomNavigationView>(R.id.mainBottomNavigation).selectedItemId = R.id.mainMenuLatest
        settle()
        assertEquals(View.VISIBLE, activity.findViewById<RecyclerView>(R.id.latestRecycler).visibility)
        assertTrue(activity.findViewById<View>(R.id.latestRecycler).isShown)
    }
}
