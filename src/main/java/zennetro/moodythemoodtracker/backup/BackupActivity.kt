/*
 * Screen for backup and restore, either to device storage or to Google Drive. Device actions start
 * a system picker through SDBackupHelper and finish in onActivityResult, which passes the returned
 * request code and intent to initBackupToSD. Drive actions go to GDBackupHelper, which may first
 * ask for a consent screen. Each Drive action launches that screen under its own request code, so
 * the matching action can be retried afterwards. Both helpers report their outcome through
 * showResult.
 */
package zennetro.moodythemoodtracker.backup

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

import zennetro.moodythemoodtracker.R
import zennetro.moodythemoodtracker.utils.toast

/**
 * Backup and restore through device storage (SDBackupHelper) or Google Drive (GDBackupHelper).
 * The jobs run in this activity's scope and stop when it is destroyed.
 */
class BackupActivity : AppCompatActivity(), CoroutineScope by MainScope() {

    /**
     * Request codes of the Drive consent screens; after consent the same action runs again.
     * 797 and 771 are taken by SDBackupHelper.
     */
    private val driveBackupConsentCode = 901
    private val driveRestoreConsentCode = 902

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.backup_activity_view)

        findViewById<Button>(R.id.backupBackButton).setOnClickListener { finish() }

        findViewById<TextView>(R.id.backupToDevice).setOnClickListener {
            SDBackupHelper.startOpenDocumentFolder(this)
        }
        findViewById<TextView>(R.id.backupRestoreFromDevice).setOnClickListener {
            SDBackupHelper.startPickContentIntent(this)
        }
        findViewById<TextView>(R.id.backupToDrive).setOnClickListener { backupToDrive() }
        findViewById<TextView>(R.id.backupRestoreFromDrive).setOnClickListener { restoreFromDrive() }
    }

    /**
     * Passes a consent callback that launches the intent under driveBackupConsentCode; a RESULT_OK
     * for that code brings control back to this method.
     */
    private fun backupToDrive() {
        GDBackupHelper.backupToGoogleDrive(this, this,
            onNeedConsent = { startActivityForResult(it, driveBackupConsentCode) },
            resultCallback = ::showResult)
    }

    private fun restoreFromDrive() {
        GDBackupHelper.restoreFromGoogleDrive(this, this,
            onNeedConsent = { startActivityForResult(it, driveRestoreConsentCode) },
            callback = ::showResult)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or a refused consent stops here, with no retry and no message.
        if (resultCode != RESULT_OK) return
        // Any code other than the two Drive codes is taken as one of SDBackupHelper's picker
        // requests; a result that carries no intent is ignored.
        when (requestCode) {
            driveBackupConsentCode -> backupToDrive()
            driveRestoreConsentCode -> restoreFromDrive()
            else -> data?.let { SDBackupHelper.initBackupToSD(this, requestCode, it, this, ::showResult) }
        }
    }

    /**
     * Shows the message in the status line, where it stays, and also as a toast.
     */
    private fun showResult(result: BackupResult) {
        findViewById<TextView>(R.id.backupStatus).text = result.message
        toast(result.message)
    }

    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }
}
