/*
 * Backs up the mood list to the app's hidden Drive data folder as one JSON file, and restores it
 * from there. Both entry points launch a coroutine in the caller's scope and build a Drive client
 * from the last signed-in Google account. They run the requests on the IO dispatcher and report
 * through callbacks switched to the main thread. A recoverable auth failure is handed back as a
 * consent Intent rather than an error, for the caller to launch. Backup removes every other file
 * in the folder, while restore reads the most recently modified JSON file and inserts each mood
 * into the database.
 */
package zennetro.moodythemoodtracker.backup

import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.http.InputStreamContent
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import zennetro.moodythemoodtracker.R
import zennetro.moodythemoodtracker.database.Database
import zennetro.moodythemoodtracker.database.MoodHolder
import java.io.ByteArrayInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Handles Google Drive backup and restore operations.
 * Drive requests run off the main thread; UI callbacks on Dispatchers.Main.
 */
object GDBackupHelper {
    /**
     * Drive's name for the per-app hidden folder, used both as the parent on upload and as the
     * space to list.
     */
    private const val APP_SPACE = "appDataFolder"

    fun backupToGoogleDrive(
        context: Context,
        scope: CoroutineScope,
        onNeedConsent: (Intent) -> Unit,
        resultCallback: (BackupResult) -> Unit
    ): Job = scope.launch(Dispatchers.Default) {
        // Without a signed-in account there is no Drive client, so the error is sent and the
        // coroutine ends before any data is read.
        val drive = getDriveService(context) ?: run {
            runOnMain { resultCallback(BackupResult.Error(context.getString(R.string.backup_error_account_retrieve))) }
            return@launch
        }
        // Reads all moods synchronously, which is why this runs off the main thread; a null DAO or
        // a null list ends the backup with the database error.
        val moodList = Database.getMoodsDao()?.getAllMoodsSync() ?: run {
            runOnMain { resultCallback(BackupResult.Error(context.getString(R.string.backup_error_database_file))) }
            return@launch
        }
        val json = Gson().toJson(moodList)
        val fileMetadata = File().apply {
            name = "database.json"
            mimeType = "application/json"
            parents = listOf(APP_SPACE)
        }
        // The upload comes before the deletions, so if it fails the older backups stay in place;
        // if a deletion fails after a good upload, the new file stays but the copy error is still
        // reported.
        try {
            val backupFile = withContext(Dispatchers.IO) {
                drive.files().create(
                    fileMetadata,
                    InputStreamContent("application/json", ByteArrayInputStream(json.toByteArray()))
                ).execute()
            }

            // Remove the other files in the app folder, older backups included
            withContext(Dispatchers.IO) {
                   // Only the file just uploaded is kept.
                   val files = drive.files().list()
                       .setSpaces(APP_SPACE)
                       .execute().files
                for (file in files) {
                    if (file.id != backupFile.id) drive.files().delete(file.id).execute()
                }
               }
            runOnMain { resultCallback(BackupResult.SuccessBackup(context.getString(R.string.backup_success_googledrive))) }

        } catch (e: UserRecoverableAuthIOException) {
            // Consent is needed before a token can be issued; only the Intent is passed on, and
            // resultCallback is not called in this case.
            e.printStackTrace()
            runOnMain { onNeedConsent(e.intent) }
        } catch (e: Exception) {
            e.printStackTrace()
            runOnMain { resultCallback(BackupResult.Error(context.getString(R.string.backup_error_copy_to_gd))) }
        }
    }

    fun restoreFromGoogleDrive(
        context: Context,
        scope: CoroutineScope,
        onNeedConsent: (Intent) -> Unit,
        callback: (BackupResult) -> Unit
    ): Job = scope.launch(Dispatchers.Default) {
        val drive = getDriveService(context) ?: run {
            runOnMain { callback(BackupResult.Error(context.getString(R.string.backup_error_account_retrieve))) }
            return@launch
        }

        // Set when listing fails and the error or consent request has been sent instead.
        var listingFailed = false
        // Yields the newest file or null; listingFailed separates a null from a caught failure,
        // which has already notified the caller, from a null due to an empty folder, which gets
        // the not-found error below.
        val dbFile = withContext(Dispatchers.IO) {
            try {
                // Takes the newest JSON file.
                drive.files().list()
                    .setSpaces(APP_SPACE)
                    .setQ("mimeType='application/json'")
                    .setOrderBy("modifiedTime desc")
                    .execute()
                    .files
                    .firstOrNull()
            } catch (e: UserRecoverableAuthIOException) {
                e.printStackTrace()
                runOnMain { onNeedConsent(e.intent) }
                listingFailed = true
                null
            } catch (e: Exception) {
                e.printStackTrace()
                runOnMain { callback(BackupResult.Error(context.getString(R.string.backup_error_files_retrieve))) }
                listingFailed = true
                null
            }
        } ?: run {
            if (!listingFailed) runOnMain { callback(BackupResult.Error(context.getString(R.string.backup_error_not_found))) }
            return@launch
        }

        // Download and parsing share one try, so a network, read or JSON failure all end as the
        // database copy error.
        val result = withContext(Dispatchers.Default) {
            try {
                drive.files().get(dbFile.id).executeMediaAsInputStream().use { input ->
                    val json = input.reader().readText()
                    // The TypeToken keeps the List<MoodHolder> element type, which a plain List
                    // class would lose to erasure, so Gson builds MoodHolder objects.
                    val typeObject = object : TypeToken<List<MoodHolder>>() {}.type
                    val moods = Gson().fromJson<List<MoodHolder>>(json, typeObject)
                    // Moods are inserted one by one into the existing database, which is not
                    // cleared first.
                    moods.forEach { Database.getMoodsDao()?.insertNewMood(it) }
                    BackupResult.SuccessRestore(context.getString(R.string.backup_restore_success_googledrive))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                BackupResult.Error(context.getString(R.string.backup_error_db_copy))
            }
        }
        runOnMain { callback(result) }
    }

    /**
     * Switches to the main dispatcher only for the block, then resumes on the caller's dispatcher.
     */
    private suspend fun runOnMain(block: () -> Unit) = withContext(Dispatchers.Main) { block() }
    private fun getDriveService(context: Context): Drive? {
        val account = GoogleSignIn.getLastSignedInAccount(context) ?: return null
        // The drive.appdata scope limits access to the app's own hidden folder; the token is
        // fetched when a request executes, which is where UserRecoverableAuthIOException comes
        // from.
        val credential = GoogleAccountCredential.usingOAuth2(
            context,
            setOf("https://www.googleapis.com/auth/drive.appdata")
        ).apply {
            selectedAccount = account.account
        }
        return Drive.Builder(
            AndroidHttp.newCompatibleTransport(),
            GsonFactory(),
            credential
        ).setApplicationName(context.getString(R.string.app_name))
            // Drive's root URL, Google's unless the "drive" preferences name another server.
            .setRootUrl(context.getSharedPreferences("drive", Context.MODE_PRIVATE).getString("rootUrl", Drive.DEFAULT_ROOT_URL))
            .build()
    }
}
