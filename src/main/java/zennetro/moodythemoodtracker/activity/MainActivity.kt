/*
 * Hosts every screen as a fragment in mainActivityContainer and moves between them by tag.
 * MainFragment is put in with replace, and only on a fresh start. Every other screen is added on
 * top of the visible one, which is hidden rather than removed, and pushed onto the back stack
 * under its own tag. Because the entry name equals the fragment tag, back stack entries can be
 * turned back into fragments with findFragmentByTag. The mood-entry flow spans several calls:
 * openPickEmotionFragment, then openAddFragment or openAddFragmentReveal, which hides the pick
 * screen, then onNewEmotionSaved, which unwinds both.
 */
package zennetro.moodythemoodtracker.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import zennetro.moodythemoodtracker.R
import zennetro.moodythemoodtracker.database.MoodHolder
import zennetro.moodythemoodtracker.fragments.add.AddMoodFragment
import zennetro.moodythemoodtracker.fragments.charts.ChartsFragment
import zennetro.moodythemoodtracker.fragments.day.DayFragment
import zennetro.moodythemoodtracker.fragments.edit.EditMoodFragment
import zennetro.moodythemoodtracker.fragments.main.MainFragment
import zennetro.moodythemoodtracker.fragments.pick.EmotionPickFragment
import zennetro.moodythemoodtracker.modules.RevealAnimationSettings
import zennetro.moodythemoodtracker.utils.SharedHelper
import zennetro.moodythemoodtracker.utils.logData

class MainActivity : AppCompatActivity() {
    /**
     * Each tag is used both as the fragment tag and as the back stack entry name; openEditFragment
     * and onBackPressed depend on the two matching.
     */
    private val mainFragmentTag = "mainFragment"
    private val addFragmentTag = "addFragmentTag"
    private val editFragmentTag = "editFragmentTag"
    private val dayFragmentTag = "dayFragmentTag"
    private val chartsFragmentTag = "chartsFragmentTag"
    private val pickFragmentTag = "pickFragmentTag"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // After recreation the fragment manager restores the existing fragments, so MainFragment
        // is replaced in only when there is no saved state.
        if (savedInstanceState == null) {
            openMainFragment()

        }

        //Show intro if first time
        if (SharedHelper(this).isFirstLaunch()) {
            // This check runs on every onCreate, including recreation, not only when
            // savedInstanceState is null.
            startActivity(Intent(this, IntroActivity::class.java))
        }
    }

    private fun openMainFragment() {
        supportFragmentManager.beginTransaction().replace(R.id.mainActivityContainer, MainFragment(), mainFragmentTag).commit()
    }

    /**
     * Hides only the pick fragment. MainFragment is expected to be hidden already, because
     * openPickEmotionFragment hid it when the pick screen opened.
     */
    fun openAddFragmentReveal(pickedEmotion: Int, revealSettings: RevealAnimationSettings, createForMillis: Long? = null) {
        val ft = supportFragmentManager.beginTransaction()

        ft.add(R.id.mainActivityContainer, AddMoodFragment.getInstance(pickedEmotion, revealSettings, createForMillis), addFragmentTag)
        val pickFragment = supportFragmentManager.findFragmentByTag(pickFragmentTag)

        pickFragment?.run { ft.hide(this) }

        ft.setCustomAnimations(0, 0)
        ft.addToBackStack(addFragmentTag)
        ft.commit()
    }

    //No reveal animation to be performed
    fun openAddFragment(pickedEmotion: Int) {
        val ft = supportFragmentManager.beginTransaction()

        ft.setCustomAnimations(0, 0)

        //Hide the pick fragment if it is there
        val pickFragment = supportFragmentManager.findFragmentByTag(pickFragmentTag)

        pickFragment?.run { ft.hide(this) }

        // Without revealSettings, AddMoodFragment gets only the emotion, so no reveal animation
        // runs.
        ft.add(R.id.mainActivityContainer, AddMoodFragment.getInstance(pickedEmotion), addFragmentTag)
        ft.addToBackStack(addFragmentTag)
        ft.commit()
    }


    //Starts edition fragment and hides previous visible fragment
    fun openEditFragment(moodModel: MoodHolder) {
        val ft = supportFragmentManager.beginTransaction()

        // Hides whichever screen is on top. For example, if the top entry is named dayFragmentTag,
        // DayFragment is hidden. With an empty back stack, MainFragment is the visible screen, so
        // it is hidden instead.
        if (supportFragmentManager.backStackEntryCount > 0) {
            val backStackEntry = supportFragmentManager.getBackStackEntryAt(supportFragmentManager.backStackEntryCount - 1)
            val fragment = supportFragmentManager.findFragmentByTag(backStackEntry.name)

            // Logs a message when the top entry's name matches no fragment tag; the edit screen is
            // still added.
            fragment?.run { ft.hide(this) } ?: run { logData("BACK IS NULL") }

        } else {
            val fragment = supportFragmentManager.findFragmentByTag(mainFragmentTag)
            fragment?.run { ft.hide(this) }
        }

        ft.setCustomAnimations(0, 0)
        ft.add(R.id.mainActivityContainer, EditMoodFragment.getInstance(moodModel), editFragmentTag)
        ft.addToBackStack(editFragmentTag)
        ft.commit()

    }

    /**
     * Only MainFragment is hidden, so this method assumes it is opened from the main screen.
     */
    fun openDayFragment(day: Int, month: Int, year: Int) {
        val ft = supportFragmentManager.beginTransaction()
        ft.add(R.id.mainActivityContainer, DayFragment.getInstance(day, month, year), dayFragmentTag)
        val fragment = supportFragmentManager.findFragmentByTag(mainFragmentTag)
        fragment?.run { ft.hide(this) }
        ft.setCustomAnimations(0, 0)
        ft.addToBackStack(dayFragmentTag)
        ft.commit()
    }


    fun openChartsFragment() {
        val ft = supportFragmentManager.beginTransaction()
        ft.add(R.id.mainActivityContainer, ChartsFragment(), chartsFragmentTag)
        val fragment = supportFragmentManager.findFragmentByTag(mainFragmentTag)
        fragment?.run { ft.hide(this) }
        ft.setCustomAnimations(0, 0)
        ft.addToBackStack(chartsFragmentTag)
        ft.commit()
    }


    /**
     * revealY is required; revealX and createForMillis are optional and are forwarded to
     * EmotionPickFragment unchanged.
     */
    fun openPickEmotionFragment(revealY: Int, revealX: Int? = null, createForMillis: Long? = null) {
        val ft = supportFragmentManager.beginTransaction()
        ft.add(R.id.mainActivityContainer, EmotionPickFragment.getInstance(revealY, revealX, createForMillis), pickFragmentTag)

        val fragment = supportFragmentManager.findFragmentByTag(mainFragmentTag)
        fragment?.run { ft.hide(this) }

        ft.setCustomAnimations(0, 0)
        ft.addToBackStack(pickFragmentTag)
        ft.commit()
    }

    /**
     * Unwinds the pick/add flow. Starting from a back stack of [pick, add],
     * popBackStack(pickFragmentTag, 0) pops only the entries above pick, leaving [pick]. Then the
     * final popBackStack() pops the pick entry, leaving an empty stack with MainFragment shown.
     */
    fun onNewEmotionSaved() {
        val ft = supportFragmentManager.beginTransaction()
        val pickFragment = supportFragmentManager.findFragmentByTag(pickFragmentTag)
        pickFragment?.run {
            ft.remove(this)
            // Flag 0 means the pop is not inclusive: the pick entry itself stays until the
            // popBackStack call at the end of this method.
            supportFragmentManager.popBackStack(pickFragmentTag, 0)
        }
        supportFragmentManager.findFragmentByTag(mainFragmentTag)?.run { ft.show(this) }
        ft.commit()
        supportFragmentManager.popBackStack()
    }

    /**
     * Makes MainFragment visible again without touching the back stack.
     */
    fun showMainFragmentPick() {
        supportFragmentManager.findFragmentByTag(mainFragmentTag)?.run {
            supportFragmentManager.beginTransaction().show(this).commit()
        }
    }

    /**
     * Makes the pick fragment visible again without touching the back stack.
     */
    fun showPickFragmentEmo() {
        supportFragmentManager.findFragmentByTag(pickFragmentTag)?.run {
            supportFragmentManager.beginTransaction().show(this).commit()
        }
    }

    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            val fragmentToPop = supportFragmentManager.getBackStackEntryAt(supportFragmentManager.backStackEntryCount - 1)

            // Only a pick entry on top gets special handling; any other entry is popped by the
            // default behaviour.
            if (fragmentToPop.name == pickFragmentTag) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // MainFragment is shown first so it is visible beneath the pick screen while
                    // the circular hide plays. Returning skips super.onBackPressed, so the pick
                    // entry is not popped here.
                    showMainFragmentPick()

                    val fragmentPick = supportFragmentManager.findFragmentByTag(pickFragmentTag) as? EmotionPickFragment
                    fragmentPick?.startCircularHide()
                    logData("popedBackstack > 0")
                    return
                }
                // Below Lollipop the pick entry is popped directly, with no hide animation.
                super.onBackPressed()
                return

            }
        }

        super.onBackPressed()
    }
}
