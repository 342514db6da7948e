/*
 * Application subclass that, at process start, opens the database, creates the shared rating
 * helper exposed through the companion object, and records one launch on it.
 */
package zennetro.moodythemoodtracker.application

import android.app.Application

import zennetro.moodythemoodtracker.database.Database
import zennetro.moodythemoodtracker.modules.NewRateHelper

class AppClass : Application() {

    companion object {
        lateinit var playRateHelper: NewRateHelper
            private set
    }

    override fun onCreate() {
        super.onCreate()
        Database.init(this)
        playRateHelper = NewRateHelper(this)
        // Each process start counts as one launch.
        playRateHelper.increaseCount()
    }
}
