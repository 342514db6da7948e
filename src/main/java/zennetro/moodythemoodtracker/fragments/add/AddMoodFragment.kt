/*
 * Records one new mood entry. It shows the chosen emotion image and its background colour, a date
 * title, a rich-text note with formatting buttons and an optional "set as main" checkbox, then
 * writes the entry to the database. The fragment hands itself to AddPresenter as its AddView and
 * calls presenter.init(). The init* overrides are the AddView methods, and saving reads day,
 * month, year and setAsMain back from the presenter. Arguments built by getInstance carry the
 * emotion drawable, optional reveal-animation settings and an optional target date. Leaving plays
 * a circular hide animation when reveal settings exist and otherwise pops the back stack, and
 * saving ends in either a preloaded interstitial or a direct notification to the main activity.
 */
package zennetro.moodythemoodtracker.fragments.add

import android.animation.Animator
import android.app.DatePickerDialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.Observer
import androidx.transition.TransitionManager

import com.github.dhaval2404.colorpicker.ColorPickerDialog
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import zennetro.moodythemoodtracker.R
import zennetro.moodythemoodtracker.database.Database
import zennetro.moodythemoodtracker.database.MoodHolder
import zennetro.moodythemoodtracker.modules.RevealAnimationSettings
import zennetro.moodythemoodtracker.modules.richedittext.NoteEditText
import zennetro.moodythemoodtracker.utils.EmotionsHelper
import zennetro.moodythemoodtracker.utils.calendar.CalendarHelper
import zennetro.moodythemoodtracker.utils.hideSoftInput
import zennetro.moodythemoodtracker.utils.toMainActivity

import java.util.Calendar

import kotlin.math.sqrt

class AddMoodFragment : Fragment(),
    AddView {

    /**
     * A getter, so the Bundle is read again on every access. It is null when getInstance got no
     * settings, and that null is what chooses a plain back-stack pop over the hide animation.
     */
    private val animSettings get() = arguments?.getParcelable<RevealAnimationSettings>(argsAnimationSettings)
    /**
     * The !! throws if arguments are read before getInstance has set them. A missing key falls
     * back to emotion_happy.
     */
    private val moodImage get() = arguments!!.getInt(argsEmotionImage, R.drawable.emotion_happy)

    /**
     * Stays null until loadInterstitial's load callback succeeds. showInterstitial branches on it.
     */
    var interstitialAd: InterstitialAd? = null

    /**
     * Built when the fragment is constructed, with this fragment as its view.
     */
    val presenter = AddPresenter(this)

    companion object {
        private const val argsEmotionImage = "argsEmotionImage"
        private const val argsAnimationSettings = "argsAnimationSettings"
        private const val argMillis = "argMillis"

        // The millis key is written only for a non-null createForMillis. A missing key reads back
        // as 0 in onViewCreated, which means no preset date.
        fun getInstance(
            @DrawableRes moodImage: Int,
            animSettings: RevealAnimationSettings? = null,
            createForMillis: Long? = null
        ): AddMoodFragment {
            val fragment = AddMoodFragment()

            val bundle = Bundle()
            bundle.putInt(argsEmotionImage, moodImage)
            bundle.putParcelable(argsAnimationSettings, animSettings)
            createForMillis?.let {
                bundle.putLong(argMillis, it)
            }
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.add_fragment_view, container, false)
    }

    /**
     * The ad load starts first so it has the whole editing session to finish. The back callback is
     * bound to viewLifecycleOwner, so it goes away with the view. setNewDate runs after
     * presenter.init(), so a passed date is applied last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadInterstitial()

        // The callback is created enabled, so every back press is intercepted and answered with a
        // dialog. Its positive button exits without saving and its negative button saves.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, object: OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                val dialog = AlertDialog.Builder(view.context).apply {
                    setMessage(getString(R.string.exit_wo_saving_message))
                    setPositiveButton(R.string.exit) { _, _ ->
                        if (animSettings != null) {
                            initCircularHideAnimation()
                        } else {
                            activity?.supportFragmentManager?.popBackStack()
                        }
                    }
                    setNegativeButton(R.string.save) { _, _ ->
                        saveMood()
                    }
                }.create()
                dialog.show()
            }
        })

        animSettings?.let {
            initCircularRevealAnimation(view, it)
        }

        presenter.init()
        arguments?.let {
            // 0 doubles as the "absent" marker, so a real timestamp of exactly 0 is ignored.
            val millis = it.getLong(argMillis, 0)
            if (millis != 0L) {
                // The millis are split in the device's default time zone. Calendar.MONTH is
                // zero-based, like the month DatePickerDialog passes in initTitleOnClick, so
                // setNewDate gets the same convention from both callers.
                val cal = Calendar.getInstance().apply { timeInMillis = millis }
                presenter.setNewDate(
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH)
                )
            }
        }
    }

    /**
     * Focuses the note editor, shows the formatting toolbar and asks for the soft keyboard. Each
     * button looks the editor up again at click time instead of holding a reference.
     */
    override fun initMoodText() {
        view?.findViewById<NoteEditText>(R.id.addEditText)?.requestFocus()
        view?.findViewById<LinearLayout>(R.id.addBottomContainer)?.isVisible = true

        (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.showSoftInput(
            view?.findViewById<NoteEditText>(R.id.addEditText), 0
        )

        view?.findViewById<ImageView>(R.id.addBold)?.setOnClickListener {
            view?.findViewById<NoteEditText>(R.id.addEditText)?.bold()
        }

        view?.findViewById<ImageView>(R.id.addItalic)?.setOnClickListener {
            view?.findViewById<NoteEditText>(R.id.addEditText)?.italic()
        }

        view?.findViewById<ImageView>(R.id.addUnderline)?.setOnClickListener {
            view?.findViewById<NoteEditText>(R.id.addEditText)?.underline()
        }

        view?.findViewById<ImageView>(R.id.addTextColor)?.setOnClickListener {
            // The colour picker opens only when changeTextColor() returns false. If the editor is
            // missing, the call yields null rather than false, so nothing opens. The picked colour
            // is applied through spanTextColor.
            if (view?.findViewById<NoteEditText>(R.id.addEditText)?.changeTextColor() == false) {
                ColorPickerDialog
                    .Builder(it.context)
                    .setColorListener { color, _ ->
                        view?.findViewById<NoteEditText>(R.id.addEditText)?.spanTextColor(color)
                    }
                    .show()
            }
        }

        view?.findViewById<ImageView>(R.id.addBackgroundColor)?.setOnClickListener {
            // Mirrors the text-colour button, using changeBackgroundColor and spanBackgroundColor.
            if (view?.findViewById<NoteEditText>(R.id.addEditText)?.changeBackgroundColor() == false) {
                ColorPickerDialog
                    .Builder(it.context)
                    .setColorListener { color, _ ->
                        view?.findViewById<NoteEditText>(R.id.addEditText)?.spanBackgroundColor(color)
                    }
                    .show()
            }
        }
    }

    /**
     * The background colour is derived from the same drawable resource, so the image and the
     * background always correspond.
     */
    override fun initEmotionImage() {
        view?.findViewById<ImageView>(R.id.addImageTop)?.setImageResource(moodImage)
        view?.findViewById<RelativeLayout>(R.id.addContainer)?.background =
            ColorDrawable(EmotionsHelper.getEmotionBgColorByRes(context, moodImage))
    }

    override fun initTitle(text: String) {
        view?.findViewById<TextView>(R.id.addDatePicker)?.text = text
    }

    /**
     * The dialog opens on CalendarHelper's getActual* values, not on the date the presenter
     * currently holds. The picked year, zero-based month and day go to presenter.setNewDate.
     */
    override fun initTitleOnClick() {
        view?.findViewById<TextView>(R.id.addDatePicker)?.setOnClickListener {
            DatePickerDialog(
                requireContext(),
                android.R.style.Theme_Material_Dialog,
                { _, year, month, dayOfMonth ->
                    presenter.setNewDate(year, month, dayOfMonth)
                },
                CalendarHelper.getActualYear(),
                CalendarHelper.getActualMonth(),
                CalendarHelper.getActualDay()
            ).show()
        }
    }

    override fun initButtons() {
        // Uses the same exit choice as the dialog's Exit button, but without asking for
        // confirmation.
        view?.findViewById<ImageButton>(R.id.addBackButton)?.setOnClickListener {
            if (animSettings != null && view != null) {
                initCircularHideAnimation()
            } else {
                activity?.supportFragmentManager?.popBackStack()
            }
        }

        view?.findViewById<ImageButton>(R.id.addDoneButton)?.setOnClickListener {
            saveMood()
        }
    }

    private fun saveMood() {
        // Drops the input method's composing state before the note is converted with toHtml.
        view?.findViewById<NoteEditText>(R.id.addEditText)?.clearComposingText()

        val newMood = MoodHolder.createNewMoodInDay(
            emotion = EmotionsHelper.getEmotionNumberByResource(moodImage),
            day = presenter.day,
            month = presenter.month,
            year = presenter.year,
            note = view?.findViewById<NoteEditText>(R.id.addEditText)?.toHtml()
        )

        // This flag comes from the presenter, which the checkbox listener in initIsMain updates.
        newMood.isMainInDay = presenter.setAsMain

        hideSoftInput()

        // The writes run on an unjoined plain thread while showInterstitial is called straight
        // away. The main activity can therefore be notified before the inserts have finished.
        Thread {
            // only one mood per day may be the main one
            if (newMood.isMainInDay) {
                // When the new mood is main, each mood already stored for that day is written back
                // through insertNewMood with the flag cleared, before the new mood is inserted.
                Database.getMoodsByDayMonthYearSync(
                    presenter.day, presenter.month, presenter.year
                )?.forEach {
                    it.isMainInDay = false
                    Database.getMoodsDao()?.insertNewMood(it)
                }
            }
            Database.getMoodsDao()?.insertNewMood(newMood)
        }.start()

        showInterstitial()
    }

    /**
     * The observer is tied to the fragment's own lifecycle (this), not the view's. On each change
     * it shows the checkbox when the day already has moods, and hides it only if it is currently
     * visible.
     */
    override fun initIsMain(day: Int, month: Int, year: Int) {

        Database.getMoodsByDayMonthYear(day, month, year)?.observe(this, object :
            Observer<List<MoodHolder>> {
            override fun onChanged(list: List<MoodHolder>) {
                if (list.isNotEmpty()) {
                    view?.findViewById<CheckBox>(R.id.addSetAsMainCheckbox)?.visibility = View.VISIBLE
                    view?.let {
                        TransitionManager.beginDelayedTransition(it as ViewGroup)
                    }
                } else if (view?.findViewById<CheckBox>(R.id.addSetAsMainCheckbox)?.visibility == View.VISIBLE) {
                    view?.findViewById<CheckBox>(R.id.addSetAsMainCheckbox)?.visibility = View.GONE
                    view?.let {
                        TransitionManager.beginDelayedTransition(it as ViewGroup)
                    }
                }
            }}
        )

        // Checkbox changes only update the presenter; saveMood reads the value back as setAsMain.
        view?.findViewById<CheckBox>(R.id.addSetAsMainCheckbox)?.setOnCheckedChangeListener { _, isChecked ->
            presenter.setIsMain(isChecked)
        }
    }

    /**
     * Shared by the reveal and the hide animation so both take the same time.
     */
    private val revealDuration = 400L

    private fun initCircularRevealAnimation(
        rootLayout: View,
        revealSettings: RevealAnimationSettings
    ) {
        // The reveal waits for the first layout pass, because the root has no size before it. The
        // listener removes itself, so the animation runs once.
        rootLayout.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                v?.removeOnLayoutChangeListener(this)

                val centerX = revealSettings.centerX
                val centerY = revealSettings.centerY
                val width = revealSettings.width
                val height = revealSettings.height

                // The radius is the diagonal, which covers the whole rectangle from any centre
                // inside it. For 1080 by 1920, sqrt(1166400 + 3686400) = sqrt(4852800) ≈ 2202.9.
                val finalRadius = sqrt((width.toFloat() * width + height * height).toDouble()).toFloat()

                val anim: Animator = ViewAnimationUtils.createCircularReveal(
                    rootLayout,
                    centerX,
                    centerY,
                    0f,
                    finalRadius
                )
                anim.duration = revealDuration
                anim.start()
            }
        })
    }

    /**
     * Runs the reveal in reverse, from the diagonal radius down to 0. Without settings or a view
     * it just pops the back stack.
     */
    fun initCircularHideAnimation() {
        if (animSettings != null && view != null) {
            // The !! is needed because animSettings is a getter, so the null check above does not
            // smart-cast it.
            val centerX = animSettings!!.centerX
            val centerY = animSettings!!.centerY
            val width = animSettings!!.width
            val height = animSettings!!.height

            val finalRadius = sqrt((width.toFloat() * width + height * height).toDouble()).toFloat()
            val anim: Animator = ViewAnimationUtils.createCircularReveal(
                view,
                centerX,
                centerY,
                finalRadius,
                0f
            )
            anim.duration = revealDuration
            anim.interpolator = FastOutSlowInInterpolator()
            anim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // The pick screen is shown as soon as the shrink starts.
                    activity?.toMainActivity?.showPickFragmentEmo()
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Alpha is set to 0 so the fully clipped view stays hidden until the pop
                    // removes it.
                    view?.alpha = 0f
                    activity?.supportFragmentManager?.popBackStack()
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            anim.start()
        } else {
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    /**
     * Loads asynchronously and stores the ad only on success. A failed load leaves interstitialAd
     * null, so showInterstitial notifies the activity directly.
     */
    private fun loadInterstitial() {
        InterstitialAd.load(
            requireContext(),
            "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
            AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    super.onAdLoaded(ad)
                    interstitialAd = ad

                    // Closing the ad, or an ad that fails to show, leads to onNewEmotionSaved, the
                    // same call showInterstitial makes when no ad is loaded. Every path ends in
                    // that call.
                    interstitialAd?.fullScreenContentCallback = object: FullScreenContentCallback(){
                        override fun onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent()
                            activity?.toMainActivity?.onNewEmotionSaved()
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            super.onAdFailedToShowFullScreenContent(adError)
                            activity?.toMainActivity?.onNewEmotionSaved()
                        }
                    }
                }
            })
    }

    private fun showInterstitial() {
        // requireActivity in the other branch throws if the fragment is no longer attached when a
        // save happens.
        if (interstitialAd == null) {
            activity?.toMainActivity?.onNewEmotionSaved()
        } else {
            interstitialAd?.show(requireActivity())
        }
    }
}
