/*
 * Exercises the backup screen's device entries end to end. The month screen's settings dialog
 * opens BackupActivity, a tap on an entry starts a document picker, and the test answers that
 * picker with a uri and reads the status text. Backup writes through FolderProvider, which serves
 * a folder under filesDir, while the created document's output stream is registered on the shadow
 * ContentResolver. The JSON is read back with Gson and compared with the DAO. Restore reads a JSON
 * file from filesDir and is checked against the DAO, the month grid icons and the Latest list, and
 * a malformed file must leave the table unchanged.
 */
package zennetro.moodythemoodtracker.backup

import android.app.Activity
import android.content.Intent
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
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
import zennetro.moodythemoodtracker.shownTexts
import zennetro.moodythemoodtracker.startMain
import zennetro.moodythemoodtracker.utils.calendar.CalendarHelper
import zennetro.moodythemoodtracker.waitFor
import java.io.File
import java.io.FileOutputStream

/**
 * A folder under the app's files behind a content provider that answers what DocumentFile asks of a
 * picked tree (type and flags, create a document). Not a DocumentsProvider: Robolectric's
 * ContentResolver calls the query form that DocumentsProvider refuses.
 */
private class FolderProvider : ContentProvider() {
    /**
     * A document id is a path under filesDir, for example "picked" for the tree or
     * "picked/database.json" for the created file.
     */
    private fun file(uri: Uri) = File(context!!.filesDir, DocumentsContract.getDocumentId(uri))
    override fun onCreate() = true
    /**
     * Every query returns one row. RowBuilder.add by column name skips columns that are not in the
     * projection, so any projection the caller asks for works.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor {
        val dir = file(uri).isDirectory
        return MatrixCursor(projection).apply {
            // A directory reports that it supports creating children; anything else is reported as
            // a writable JSON file.
            newRow().add(Document.COLUMN_MIME_TYPE, if (dir) Document.MIME_TYPE_DIR else "application/json")
                .add(Document.COLUMN_FLAGS, if (dir) Document.FLAG_DIR_SUPPORTS_CREATE else Document.FLAG_SUPPORTS_WRITE)
        }
    }
    /**
     * Every call is treated as creating a document and the method is not checked. The new id is
     * the parent's id, "/" and the display name, for example "picked" + "/" + "database.json". An
     * empty file is made at that path, and the returned uri points to it under the same tree.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
        val parent = extras!!.getParcelable<Uri>(DocumentsContract.EXTRA_URI)!!
        val id = DocumentsContract.getDocumentId(parent) + "/" + extras.getString(Document.COLUMN_DISPLAY_NAME)
        File(context!!.filesDir, id).createNewFile()
        return Bundle().apply { putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(parent, id)) }
    }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class DeviceBackupTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Kept after openBackup so the restore tests can inspect the month screen behind the backup
     * screen.
     */
    private lateinit var main: MainActivity

    /** From the app's start: the month screen's settings, then its backup entry. */
    private fun openBackup(): BackupActivity {
        main = startMain()
        main.findViewById<View>(R.id.monthSettings).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sBackupButton).performClick()
        // The settings entry must have started BackupActivity, and that same intent builds it, so
        // any extras it carries reach the activity.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(BackupActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(BackupActivity::class.java, intent).setup().get()
    }

    /** Taps a backup entry, answers the picker it starts with uri and returns the status shown. */
    private fun pick(backup: BackupActivity, entry: Int, action: String, uri: Uri): String {
        backup.findViewById<View>(entry).performClick()
        // Takes the pending picker request, checks its action, and delivers RESULT_OK with the uri
        // as data, as a real picker would.
        val request = shadowOf(backup).nextStartedActivityForResult
        assertEquals(action, request.intent.action)
        shadowOf(backup).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        val status = backup.findViewById<TextView>(R.id.backupStatus)
        // ifEmpty turns an empty status into null, so waitFor keeps looping until the activity
        // writes a status.
        return waitFor("status") { status.text.toString().ifEmpty { null } }
    }

    @Test
    fun backupToAPickedFolderWritesEveryMoodAsJson() {
        mood(1, 3, 4, 2024, "a <b>note</b>")
        mood(2, 5, 4, 2024, "second", main = false)
        // This authority must match the one in the tree uri below, or the resolver finds no
        // provider.
        Robolectric.setupContentProvider(FolderProvider::class.java, "tbak.folder")
        // The folder must exist so that query reports the tree as a directory that supports
        // creation.
        File(app.filesDir, "picked").mkdirs()
        val tree = DocumentsContract.buildTreeDocumentUri("tbak.folder", "picked")
        // This is the path where call creates the document, and the registered supplier writes the
        // backup into the same file.
        val saved = File(app.filesDir, "picked/database.json")
        // The created document's stream (a ParcelFileDescriptor would need java.io opened to Robolectric).
        shadowOf(app.contentResolver).registerOutputStreamSupplier(
            DocumentsContract.buildDocumentUriUsingTree(tree, "picked/database.json")) { FileOutputStream(saved) }

        val status = pick(openBackup(), R.id.backupToDevice, Intent.ACTION_OPEN_DOCUMENT_TREE, tree)

        assertEquals(app.getString(R.string.backup_success_external_storage), status)
        val moods: List<MoodHolder> = Gson().fromJson(saved.readText(), object : TypeToken<List<MoodHolder>>() {}.type)
        // Compared with a synchronous DAO read, so the order and every field, ids included, must
        // match.
        assertEquals(dao().getAllMoodsSync(), moods)
    }

    @Test
    fun restoreFromAPickedFileShowsItsMoodsOnTheMonthGridAndLatestList() {
        val (month, year) = CalendarHelper.getActualMonth() to CalendarHelper.getActualYear()
        val moods = listOf(MoodHolder(1, 3, month, year, "one", true, 7), MoodHolder(2, 4, month, year, "two", true, 9))
        val file = File(app.filesDir, "in.json").apply { writeText(Gson().toJson(moods)) }

        val status = pick(openBackup(), R.id.backupRestoreFromDevice, Intent.ACTION_GET_CONTENT, Uri.fromFile(file))

        assertEquals(app.getString(R.string.backup_restore_success_external_storage), status)
        // getAllMoodsSync puts the newest day first, so day 4 ("two") comes before day 3 ("one"),
        // the reverse of the file's order.
        assertEquals(moods.reversed(), dao().getAllMoodsSync())
        val grid = main.findViewById<RecyclerView>(R.id.monthItemRecycler)
        // Counts the grid cells that hold a day image; exactly 2 means the two restored days got
        // icons.
        waitFor("two icons") { (0 until grid.childCount).count { grid.getChildAt(it).findViewById<View>(R.id.mainRvItemDayImage) != null } == 2 }
        main.findViewById<BottomNavigationView>(R.id.mainBottomNavigation).selectedItemId = R.id.mainMenuLatest
        waitFor("latest list") { shownTexts(main.findViewById(R.id.latestRecycler)).containsAll(listOf("one", "two")) }
    }

    @Test
    fun restoreOfAFileThatIsNotAListOfMoodsShowsTheErrorAndChangesNothing() {
        mood(1, 2, 3, 2024, "kept")
        val before = dao().getAllMoodsSync()
        // A single JSON object where a list is expected.
        val file = File(app.filesDir, "bad.json").apply { writeText("""{"emotion": 1, "day": 2}""") }

        val status = pick(openBackup(), R.id.backupRestoreFromDevice, Intent.ACTION_GET_CONTENT, Uri.fromFile(file))

        assertEquals(app.getString(R.string.backup_error_db_copy), status)
        // The earlier row is still there, unchanged.
        assertEquals(before, dao().getAllMoodsSync())
    }
}
