package zennetro.moodythemoodtracker.backup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import zennetro.moodythemoodtracker.R
import zennetro.moodythemoodtracker.database.Database
import zennetro.moodythemoodtracker.database.MoodHolder
import java.io.ByteArrayInputStream
import java.io.InputStreamReader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object SDBackupHelper {

    /**
     * Handles onActivityResult from backup/restore screens.
     * Initializes backup to SD, if it was a request from backup screen.
     * Initializes restore for database, if it was a request from the restore screen.
     * @param context Android ContextWrapper.
     * @param requestCode code, which comes from StartActivityForResult.
     * @param data data, which comes from StartActivityForResult.
     * @param scope CoroutineScope in order to launch a new coroutine job.
     */
    fun initBackupToSD(
        context: Context,
        requestCode: Int,
        data: Intent,
        scope: CoroutineScope,
        callback: (backupResult: BackupResult) -> Unit
    ) {
        // Codes must match the ones passed by startOpenDocumentFolder (797) and
        // startPickContentIntent (771); any other code is ignored. A result without a uri throws
        // here.
        when (requestCode) {
            797 -> {
                backupToExternalStorage(context, data.data!!, scope, callback)
            }
            771 -> {
                restoreDatabase(context, data.data!!, scope, callback)
            }
        }
    }

    /**
     * Launches a coroutine job in order to backup database.
     */
    private fun backupToExternalStorage(
        context: Context,
        folderUri: Uri,
        scope: CoroutineScope,
        callback: (backupResult: BackupResult) -> Unit
    ) = scope.launch(Dispatchers.Default) {
        // When moodsDao is null, the list is null and Gson writes the literal "null", which a
        // later restore cannot read as a list.
        val moodList = Database.getMoodsDao()?.getAllMoodsSync()
        val json = Gson().toJson(moodList)

        // Obtain the DocumentFile object for the selected folder
        val folder = DocumentFile.fromTreeUri(context, folderUri)
        // Write access to the tree is checked before any file is created in it.
        if (folder == null || !folder.canWrite()) {

            runOnMain { callback(BackupResult.Error(context.getString(R.string.backup_error_manage_folder))) }
            return@launch
        }

        // Create a new file with the desired name in the selected folder
        val backupFile = folder.createFile("application/json", "database.json")
        if (backupFile == null || !backupFile.canWrite()) {

            runOnMain { callback(BackupResult.Error("Unable to create file in folder")) }
            return@launch
        }

        // Get the OutputStream for the backup file and write the JSON data to it
        try {
            // A null stream falls into the run block; return@launch there skips the success
            // callback.
            context.contentResolver.openOutputStream(backupFile.uri)?.use { os ->
                val inputStream = ByteArrayInputStream(json.toByteArray(Charsets.UTF_8))
                inputStream.use { input ->
                    input.copyTo(os)
                }
                os.flush()
            } ?: run {
                runOnMain { callback(BackupResult.Error("Unable to create file in folder")) }
                return@launch
            }
            runOnMain { callback(BackupResult.SuccessBackup(context.getString(R.string.backup_success_external_storage))) }
        } catch (e: Exception) {
            e.printStackTrace()

            runOnMain { callback(BackupResult.Error("Unable to write database data")) }
        }
    }

    /**
     * Starts an intent for user to pick a JSON backup file.
     */
    fun startPickContentIntent(activity: Activity) {
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "application/json"
            putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("application/json"))
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            addCategory(Intent.CATEGORY_OPENABLE)
        }
        activity.startActivityForResult(intent, 771)
    }

    /**
     * Starts an intent for user to pick folder.
     */
    fun startOpenDocumentFolder(activity: Activity) {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).apply {
            // Asks the picker to list device storage roots as well.
            putExtra("android.content.extra.SHOW_ADVANCED", true)
        }
        activity.startActivityForResult(intent, 797)
    }

    /**
     * Launches a coroutine job in order to restore database.
     */
    private fun restoreDatabase(
        context: Context,
        uri: Uri,
        scope: CoroutineScope,
        callback: (backupResult: BackupResult) -> Unit
    ) = scope.launch(Dispatchers.Default) {
        try {
            // Throwing here, rather than returning, sends a null stream through the same error
            // callback as a read failure.
            val inputStream = context.contentResolver.openInputStream(uri)
                ?: throw Exception("Unable to read JSON file")

            val json = inputStream.use {
                InputStreamReader(it, Charsets.UTF_8).readText()
            }

            val listType = object : TypeToken<List<MoodHolder>>() {}.type
            // Empty input makes Gson return null, which fails the non-null List type; that
            // exception, like malformed JSON, ends in the error callback.
            val moods: List<MoodHolder> = Gson().fromJson(json, listType)

            // Moods are inserted one at a time, so those inserted before a failure stay in the
            // database.
            for (mood in moods) {
                Database.getMoodsDao()?.insertNewMood(mood)
            }

            runOnMain { callback(BackupResult.SuccessRestore(context.getString(R.string.backup_restore_success_external_storage))) }
        } catch (e: Exception) {
            e.printStackTrace()

            runOnMain { callback(BackupResult.Error(context.getString(R.string.backup_error_db_copy))) }
        }
    }

    /**
     * The jobs run on Dispatchers.Default, so every callback is switched to the main thread before
     * it runs.
     */
    private suspend fun runOnMain(function: () -> Unit) {
        withContext(Dispatchers.Main) {
            function()
        }
    }
}
