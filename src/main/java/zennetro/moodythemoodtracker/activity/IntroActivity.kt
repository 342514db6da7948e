/*
 * Builds a four-slide onboarding carousel on the AppIntro library and closes itself when the user
 * skips or finishes. Each slide is a SliderPage with its own title, image and description strings
 * but the same accent background colour, and each is wrapped in an AppIntroFragment and added in
 * order. Skipping and finishing both call SharedHelper.launchedFirstTime before finish().
 * MainActivity starts this activity whenever SharedHelper(this).isFirstLaunch() returns true.
 */
package zennetro.moodythemoodtracker.activity

import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.github.paolorotolo.appintro.AppIntro
import com.github.paolorotolo.appintro.AppIntroFragment
import com.github.paolorotolo.appintro.model.SliderPage

import zennetro.moodythemoodtracker.R
import zennetro.moodythemoodtracker.utils.SharedHelper

class IntroActivity : AppIntro() {

    /**
     * Created in onCreate; the exit callbacks use a safe call, so they only record the launch if
     * onCreate has already set it.
     */
    private var sharedHelper: SharedHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sharedHelper = SharedHelper(this)
        // Resolved once and shared by all four slides, so every page has the same background.
        val color = ContextCompat.getColor(this, R.color.colorAccent)
        var sliderPage1 = SliderPage()
        sliderPage1.title = getString(R.string.intro_1_title)
        sliderPage1.imageDrawable = R.mipmap.ic_launcher_round
        sliderPage1.description = getString(R.string.intro_1_desc)
        sliderPage1.bgColor = color

        // Slides appear in the order they are added, so this page is shown first.
        addSlide(AppIntroFragment.newInstance(sliderPage1))

        var sliderPage2 = SliderPage()
        sliderPage2.title = getString(R.string.intro_2_title)
        sliderPage2.imageDrawable = R.drawable.intro_1
        sliderPage2.description = getString(R.string.intro_2_desc)
        sliderPage2.bgColor = color

        addSlide(AppIntroFragment.newInstance(sliderPage2))

        var sliderPage3 = SliderPage()
        sliderPage3.title = getString(R.string.intro_3_title)
        sliderPage3.imageDrawable = R.drawable.intro_2
        sliderPage3.description = getString(R.string.intro_3_desc)
        sliderPage3.bgColor = color

        addSlide(AppIntroFragment.newInstance(sliderPage3))

        var sliderPage4 = SliderPage()
        sliderPage4.title = getString(R.string.intro_4_title)
        sliderPage4.imageDrawable = R.drawable.intro_3
        sliderPage4.description = getString(R.string.intro_4_desc)
        sliderPage4.bgColor = color

        addSlide(AppIntroFragment.newInstance(sliderPage4))
    }

    /**
     * Skipping has the same effect as finishing: the launch is recorded and the intro closes
     * either way.
     */
    override fun onSkipPressed(currentFragment: Fragment?) {
        super.onSkipPressed(currentFragment)
        sharedHelper?.launchedFirstTime()
        finish()
    }

    override fun onDonePressed(currentFragment: Fragment?) {
        super.onDonePressed(currentFragment)
        sharedHelper?.launchedFirstTime()
        finish()
    }

}
