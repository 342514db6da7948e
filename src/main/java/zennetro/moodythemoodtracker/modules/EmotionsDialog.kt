/*
 * Shows an alert dialog of emotion images and reports the one tapped. show inflates a fresh view
 * for every dialog. In that view, one shared click listener maps the tapped view's id to an
 * EmotionsHelper value, passes it to the callback given at construction, and then dismisses the
 * dialog. The builder is created once and reused by every show call.
 */
package zennetro.moodythemoodtracker.modules

import android.content.Context
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog

import zennetro.moodythemoodtracker.R
import zennetro.moodythemoodtracker.utils.EmotionsHelper

/**
 * onEmotionCallback receives one EmotionsHelper value per tap and is invoked once for each dialog
 * that is dismissed by a tap.
 */
class EmotionsDialog(context: Context, private val onEmotionCallback: (Int) -> Unit) {

    private val builder = AlertDialog.Builder(context)
    /**
     * Null until the first show, then replaced on every later show.
     */
    private var alertDialog: AlertDialog? = null

    private fun getView(context: Context): View {
        val dialogView = View.inflate(context, R.layout.dialog_emotions_view, null)

        val emotionClickListener = object : View.OnClickListener {
            override fun onClick(view: View) {

                // Every id the listener is attached to below has a branch here. An id without one
                // falls back to emotionHappy rather than being ignored.
                val newEmotion = when (view.id) {
                    R.id.popupNormalEmotion -> EmotionsHelper.emotionTypically
                    R.id.popupAngryEmotion -> EmotionsHelper.emotionAngry
                    R.id.popupDepressionEmotion -> EmotionsHelper.emotionBad
                    R.id.popupHappyEmotion -> EmotionsHelper.emotionHappy
                    R.id.popupLoveEmotion -> EmotionsHelper.emotionLove
                    R.id.popupMehEmotion -> EmotionsHelper.emotionMeh
                    R.id.popupSadEmotion -> EmotionsHelper.emotionSad
                    R.id.popupRedEmotion -> EmotionsHelper.emotionRed
                    R.id.popupCoolEmotion -> EmotionsHelper.emotionCool
                    R.id.popupTongueEmotion -> EmotionsHelper.emotionTongue
                    else -> EmotionsHelper.emotionHappy
                }

                // The callback runs before dismiss, so it is called while the dialog is still
                // showing. dismiss targets alertDialog, which is the dialog from the most recent
                // show.
                onEmotionCallback(newEmotion)
                alertDialog?.dismiss()
            }
        }

        // All ten images share the one listener. A new image needs both a registration here and a
        // branch in the when above, or its tap either does nothing or reports emotionHappy.
        dialogView.findViewById<ImageView>(R.id.popupNormalEmotion).setOnClickListener(
            emotionClickListener
        )
        dialogView.findViewById<ImageView>(R.id.popupAngryEmotion).setOnClickListener(
            emotionClickListener
        )
        dialogView.findViewById<ImageView>(R.id.popupDepressionEmotion)
            .setOnClickListener(emotionClickListener)
        dialogView.findViewById<ImageView>(R.id.popupHappyEmotion).setOnClickListener(
            emotionClickListener
        )
        dialogView.findViewById<ImageView>(R.id.popupMehEmotion).setOnClickListener(
            emotionClickListener
        )
        dialogView.findViewById<ImageView>(R.id.popupSadEmotion).setOnClickListener(
            emotionClickListener
        )
        dialogView.findViewById<ImageView>(R.id.popupRedEmotion).setOnClickListener(
            emotionClickListener
        )
        dialogView.findViewById<ImageView>(R.id.popupLoveEmotion).setOnClickListener(
            emotionClickListener
        )
        dialogView.findViewById<ImageView>(R.id.popupCoolEmotion).setOnClickListener(
            emotionClickListener
        )
        dialogView.findViewById<ImageView>(R.id.popupTongueEmotion).setOnClickListener(
            emotionClickListener
        )

        return dialogView
    }

    fun show() {
        // Each call builds a new AlertDialog, with a new view since the last dialog keeps its own,
        // and keeps only the latest one for dismissing. Inflating with the builder's context gives
        // the view the same theme as the dialog.
        alertDialog = builder.setView(getView(builder.context)).create()
        alertDialog?.show()
    }
}
