/*
 * Builds a settings dialog from settings_view with a switch for the start-from-Monday preference,
 * stored through SharedHelper, and a button that opens BackupActivity. Each switch change saves
 * the value and then runs the caller's callback so its list can redraw.
 */
package zennetro.moodythemoodtracker.fragments.month

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import zennetro.moodythemoodtracker.R
import zennetro.moodythemoodtracker.backup.BackupActivity
import zennetro.moodythemoodtracker.utils.SharedHelper

class SettingsDialog(context: Context, private val updateRecyclerCallback: (() -> Unit)) {
    private val builder = AlertDialog.Builder(context)

    private fun getView(context: Context): View = View.inflate(context, R.layout.settings_view, null).apply {
        val sStartFromMonday = findViewById<SwitchCompat>(R.id.sStartFromMonday)
        // The switch is seeded before the listener is attached, so setting the stored value does
        // not write it back or trigger the callback.
        sStartFromMonday.isChecked = SharedHelper.isStartFromMonday(context)
        sStartFromMonday.setOnCheckedChangeListener { _, isChecked ->
            SharedHelper.setStartFromMonday(context, isChecked)
            updateRecyclerCallback()
        }
        findViewById<TextView>(R.id.sBackupButton).setOnClickListener {
            context.startActivity(Intent(context, BackupActivity::class.java))
        }
    }

    fun show() {
        // A fresh view is inflated on each show, so the switch always reflects the currently
        // stored preference.
        builder.setView(getView(builder.context))
        builder.create().show()
    }

}
