/*
 * Shows a full-screen grid of emotion icons that opens with a circular reveal and closes with the
 * reverse animation. getInstance packs the reveal origin and an optional day into the arguments,
 * and every later step reads them from there. Tapping an icon maps it to an EmotionsHelper value
 * and hands it, with reveal coordinates taken from the tapped icon, to the main activity's add
 * screen. Closing shrinks the reveal, asks the main activity to show its pick fragment as the
 * shrink starts, and pops this fragment from the back stack when it ends.
 */
package zennetro.moodythemoodtracker.fragments.pick

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import zennetro.moodythemoodtracker.R
import zennetro.moodythemoodtracker.modules.RevealAnimationSettings
import zennetro.moodythemoodtracker.utils.EmotionsHelper
import zennetro.moodythemoodtracker.utils.toMainActivity
import kotlin.math.sqrt

class EmotionPickFragment : Fragment() {

    /**
     * Null x or millis are stored as null entries, which Bundle.getInt and getLong read back as 0,
     * so 0 serves as the "not given" value for both.
     */
    companion object {
        private const val argsX = "argsX"
        private const val argsY = "argsY"
        private const val argMillis = "argMillis"
        fun getInstance(y: Int, x: Int? = null, createForMillis: Long? = null) = EmotionPickFragment().apply {
            arguments = bundleOf(argsY to y, argsX to x, argMillis to createForMillis)
        }
    }

    /**
     * Null only when the fragment has no arguments, since y is always stored.
     */
    private val startRevealY get() = arguments?.getInt(argsY)
    /**
     * Shared by the open and close animations and their background colour fades.
     */
    private val revealDuration = 500L //ms

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.emotion_window, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startCircularReveal(view)

        // A non-zero millis means the picker was opened for a specific day, so the title asks
        // about that day instead.
        if (arguments?.getLong(argMillis, 0) != 0L) {
            val pickTitle = view.findViewById<TextView>(R.id.pickEmotionsTitle)
            pickTitle.text = "What emotion you feel that day?"
        }

        val listener = View.OnClickListener { emotionView: View ->
            run {
                // Any id not in this list falls back to the happy emotion.
                val emotion = when (emotionView.id) {
                    R.id.popupAngryEmotion -> EmotionsHelper.emotionAngry
                    R.id.popupDepressionEmotion -> EmotionsHelper.emotionBad
                    R.id.popupHappyEmotion -> EmotionsHelper.emotionHappy
                    R.id.popupLoveEmotion -> EmotionsHelper.emotionLove
                    R.id.popupCoolEmotion -> EmotionsHelper.emotionCool
                    R.id.popupMehEmotion -> EmotionsHelper.emotionMeh
                    R.id.popupNormalEmotion -> EmotionsHelper.emotionTypically
                    R.id.popupRedEmotion -> EmotionsHelper.emotionRed
                    R.id.popupSadEmotion -> EmotionsHelper.emotionSad
                    R.id.popupTongueEmotion -> EmotionsHelper.emotionTongue
                    else -> EmotionsHelper.emotionHappy
                }
                // The reveal for the next screen starts from the icon's horizontal centre and top
                // edge in window coordinates, e.g. an icon at x 300 and 120 wide gives 360.
                val position = IntArray(2)
                emotionView.getLocationInWindow(position)
                val x = position[0]
                val y = position[1]
                // The stored y is reused as the next screen's origin, falling back to half this
                // view's width; the stored millis (0 when absent) is forwarded so the entry goes
                // to the chosen day.
                activity?.toMainActivity?.openAddFragmentReveal(
                    emotion,
                    RevealAnimationSettings(
                        x + emotionView.width / 2,
                        y,
                        view.width,
                        startRevealY ?: view.width / 2
                    ),
                    arguments?.getLong(argMillis)
                )
            }
        }
        // The ten icons share one listener, which tells them apart by view id.
        view.findViewById<ImageView>(R.id.popupNormalEmotion).setOnClickListener(listener)
        view.findViewById<ImageView>(R.id.popupAngryEmotion).setOnClickListener(listener)
        view.findViewById<ImageView>(R.id.popupDepressionEmotion).setOnClickListener(listener)
        view.findViewById<ImageView>(R.id.popupHappyEmotion).setOnClickListener(listener)
        view.findViewById<ImageView>(R.id.popupMehEmotion).setOnClickListener(listener)
        view.findViewById<ImageView>(R.id.popupSadEmotion).setOnClickListener(listener)
        view.findViewById<ImageView>(R.id.popupRedEmotion).setOnClickListener(listener)
        view.findViewById<ImageView>(R.id.popupLoveEmotion).setOnClickListener(listener)
        view.findViewById<ImageView>(R.id.popupCoolEmotion).setOnClickListener(listener)
        view.findViewById<ImageView>(R.id.popupTongueEmotion).setOnClickListener(listener)
        view.findViewById<FloatingActionButton>(R.id.pickFab).setOnClickListener { startCircularHide() }
    }

    private fun startCircularReveal(view: View) {
        // The reveal needs the view's final size, so before the first layout it waits for a layout
        // pass instead of animating at zero size.
        if (!ViewCompat.isLaidOut(view) || view.isLayoutRequested) {
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int,
                    oldRight: Int, oldBottom: Int
                ) {
                    // Removing the listener first makes the reveal run once, not on every later
                    // layout.
                    view.removeOnLayoutChangeListener(this)
                    // The radius is the view's diagonal so the circle covers every corner from any
                    // origin, e.g. 1080 by 1920 gives about 2203.
                    val finalRadius = sqrt((view.width * view.width + view.height * view.height).toFloat())

                    val circularReveal = ViewAnimationUtils.createCircularReveal(
                        view,
                        if (arguments?.getInt(argsX)?.let { it == 0 }!!) view.width / 2 else arguments?.getInt(argsX)!!,
                        startRevealY ?: view.height,
                        0F,
                        finalRadius
                    ).setDuration(revealDuration)

                    // The background fades from accent to primary while the circle grows, both
                    // over revealDuration.
                    val backgroundAnimator = ObjectAnimator
                        .ofArgb(
                            view,
                            "backgroundColor",
                            ContextCompat.getColor(view.context, R.color.colorAccent),
                            ContextCompat.getColor(view.context, R.color.colorPrimary)
                        )
                        .setDuration(revealDuration)

                    AnimatorSet().apply {
                        playTogether(circularReveal, backgroundAnimator)
                        start()
                    }

                }
            })
        } else {
            // Same animation as the delayed branch, run at once because layout is already done.
            val finalRadius = sqrt((view.width * view.width + view.height * view.height).toFloat())

            val circularReveal = ViewAnimationUtils.createCircularReveal(
                view,
                if (arguments?.getInt(argsX)?.let { it == 0 }!!) view.width / 2 else arguments?.getInt(argsX)!!,
                startRevealY ?: view.height,
                0F,
                finalRadius
            ).setDuration(revealDuration)

            val backgroundAnimator = ObjectAnimator
                .ofArgb(
                    view,
                    "backgroundColor",
                    ContextCompat.getColor(view.context, R.color.colorAccent),
                    ContextCompat.getColor(view.context, R.color.colorPrimary)
                )
                .setDuration(revealDuration)

            AnimatorSet().apply {
                playTogether(circularReveal, backgroundAnimator)
                start()
            }
        }
    }

    /**
     * Also wired to the FAB; it runs the open animation in reverse from the view's horizontal
     * centre, ignoring the stored x.
     */
    fun startCircularHide(){
        val v = view
        // Without a view or arguments there is nothing to animate, so the fragment is popped
        // straight away.
        if (v == null || startRevealY == null) {
            activity?.supportFragmentManager?.popBackStack()
            return
        }
        val finalRadius = sqrt((v.width * v.width + v.height * v.height).toFloat())

        // The radius runs from the diagonal down to 0, the reverse of the opening reveal.
        val animEnd = ViewAnimationUtils.createCircularReveal(
            v,
            v.width / 2,
            startRevealY ?: v.height,
            finalRadius,
            0F
        )
        animEnd.duration = revealDuration
        animEnd.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                // Alpha 0 keeps the view hidden after the shrinking clip ends, until the
                // back-stack pop removes it.
                v.alpha = 0f
                activity?.supportFragmentManager?.popBackStack()
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
                // The main pick screen is shown as the shrink begins, so it is ready under the
                // closing circle.
                activity?.toMainActivity?.showMainFragmentPick()
            }
        })
        // Colours run primary to accent, mirroring the opening fade.
        val backgroundAnimator = ObjectAnimator
            .ofArgb(
                v,
                "backgroundColor",
                ContextCompat.getColor(v.context, R.color.colorPrimary),
                ContextCompat.getColor(v.context, R.color.colorAccent)
            )
            .setDuration(revealDuration)

        AnimatorSet().apply {
            playTogether(animEnd, backgroundAnimator)
            start()
        }
    }

}
