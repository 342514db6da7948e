package zennetro.moodythemoodtracker.backup

/**
 * Outcome of a backup or restore; message is shown to the user as it is.
 */
sealed class BackupResult(val message: String) {
    class Error(msg: String) : BackupResult(msg)
    class SuccessBackup(msg: String) : BackupResult(msg)
    class SuccessRestore(msg: String) : BackupResult(msg)
}
