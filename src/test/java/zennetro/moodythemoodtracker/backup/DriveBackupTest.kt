/*
 * Checks Google Drive backup and restore from BackupActivity against a LocalDriveServer started
 * for each test. The server's root URL is stored in the "drive" preferences under "rootUrl", and
 * the tests rely on the app sending its Drive requests there. Adding a "com.google" account to the
 * shadow AccountManager signs the app in. Files are seeded through the Drive client, as another
 * device would, and the server's file list is read directly. Each press clears the status first
 * and waits for new text, so several presses on one screen each see their own result.
 */
package zennetro.moodythemoodtracker.backup

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.api.client.http.ByteArrayContent
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import drivestandin.LocalDriveServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import zennetro.moodythemoodtracker.R
import zennetro.moodythemoodtracker.activity.MainActivity
import zennetro.moodythemoodtracker.dao
import zennetro.moodythemoodtracker.database.MoodHolder
import zennetro.moodythemoodtracker.mood
import zennetro.moodythemoodtracker.settle
import zennetro.moodythemoodtracker.startMain
import zennetro.moodythemoodtracker.utils.calendar.CalendarHelper
import zennetro.moodythemoodtracker.waitFor

@RunWith(RobolectricTestRunner::class)
class DriveBackupTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = LocalDriveServer()
    private lateinit var main: MainActivity
    private lateinit var root: String

    @Before
    fun startDrive() {
        root = server.start()
        // commit writes synchronously, so the URL is in place before any activity starts.
        app.getSharedPreferences("drive", Context.MODE_PRIVATE).edit().putString("rootUrl", root).commit()
    }

    @After
    fun stopDrive() = server.stop()

    private fun signIn() = shadowOf(AccountManager.get(app)).addAccount(Account("me@example.com", "com.google"))

    /** Puts a file in the app folder as another device would have. */
    private fun upload(name: String, text: String) {
        // The initializer sets a bearer authorization header on every request, and setRootUrl
        // sends the request to the local server; the file is created with appDataFolder as its
        // parent.
        Drive.Builder(NetHttpTransport(), GsonFactory()) { it.headers.authorization = "Bearer x" }.setRootUrl(root).build()
            .files().create(File().setName(name).setMimeType("application/json").setParents(listOf("appDataFolder")),
                ByteArrayContent("application/json", text.toByteArray())).execute()
    }

    /** From the app's start: the month screen's settings, then its backup entry. */
    private fun openBackup(): BackupActivity {
        main = startMain()
        main.findViewById<View>(R.id.monthSettings).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sBackupButton).performClick()
        return Robolectric.buildActivity(BackupActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    private fun press(backup: BackupActivity, entry: Int): String {
        // Cleared first so that the status of an earlier press cannot end the wait at once.
        val status = backup.findViewById<TextView>(R.id.backupStatus).apply { text = "" }
        backup.findViewById<View>(entry).performClick()
        return waitFor("status") { status.text.toString().ifEmpty { null } }
    }

    @Test
    fun backupLeavesOnlyDatabaseJsonWithTheMoodsInTheAppFolder() {
        signIn()
        mood(1, 3, 4, 2024, "first")
        // A stale file in the app folder; the final check proves backup leaves only database.json.
        upload("old.json", "[]")
        val backup = openBackup()

        assertEquals(app.getString(R.string.backup_success_googledrive), press(backup, R.id.backupToDrive))
        mood(2, 5, 4, 2024, "second")
        // A second backup after another mood must still leave a single file, now holding both
        // moods.
        assertEquals(app.getString(R.string.backup_success_googledrive), press(backup, R.id.backupToDrive))

        assertEquals(listOf("database.json"), server.files.map { it.name })
        val saved: List<MoodHolder> = Gson().fromJson(String(server.files[0].content), object : TypeToken<List<MoodHolder>>() {}.type)
        assertEquals(dao().getAllMoodsSync(), saved)
    }

    @Test
    fun restoreIntoAnAppWithNoMoodsShowsThemOnTheMonthGrid() {
        signIn()
        val (month, year) = CalendarHelper.getActualMonth() to CalendarHelper.getActualYear()
        val moods = listOf(MoodHolder(3, 2, month, year, "x", true, 4), MoodHolder(5, 1, month, year, "y", true, 2))
        // Two files share the name database.json; the restored rows must match the second upload's
        // two moods, not the first's single mood.
        upload("database.json", Gson().toJson(moods.take(1)))
        upload("database.json", Gson().toJson(moods))
        val backup = openBackup()

        assertEquals(app.getString(R.string.backup_restore_success_googledrive), press(backup, R.id.backupRestoreFromDrive))

        // The DAO lists newest first, so day 2 ("x") comes before day 1 ("y"), which matches the
        // order of the uploaded list.
        assertEquals(moods, dao().getAllMoodsSync())
        val grid = main.findViewById<RecyclerView>(R.id.monthItemRecycler)
        waitFor("two icons") { (0 until grid.childCount).count { grid.getChildAt(it).findViewById<View>(R.id.mainRvItemDayImage) != null } == 2 }
    }

    @Test
    fun withoutAnAccountOrABackupTheErrorsShow() {
        val backup = openBackup()
        // No account has been added yet, so backup shows the account error.
        assertEquals(app.getString(R.string.backup_error_account_retrieve), press(backup, R.id.backupToDrive))
        signIn()
        // With an account but an empty app folder, restore shows not found and adds no rows.
        assertEquals(app.getString(R.string.backup_error_not_found), press(backup, R.id.backupRestoreFromDrive))
        assertEquals(0, dao().getAllMoodsSync().size)

        // A listing that fails shows its own error, and no "not found" after it.
        val closed = LocalDriveServer().run { start().also { stop() } }
        app.getSharedPreferences("drive", Context.MODE_PRIVATE).edit().putString("rootUrl", closed).commit()
        assertEquals(app.getString(R.string.backup_error_files_retrieve), press(backup, R.id.backupRestoreFromDrive))
        // Lets any later work run, then reads the status again to catch a message that would
        // overwrite the listing error.
        settle()
        assertEquals(app.getString(R.string.backup_error_files_retrieve), backup.findViewById<TextView>(R.id.backupStatus).text.toString())
    }
}
