/*
 * Builds a frame holding a floating action button and image views placed around it, all created
 * once during construction. Each placement is a fixed offset computed from the three pixel sizes
 * on the fields. Each image takes an ordinal of the private enum as its view id, so the ids start
 * at 0.
 */
package zennetro.moodythemoodtracker.modules

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.google.android.material.floatingactionbutton.FloatingActionButton

import zennetro.moodythemoodtracker.R
import zennetro.moodythemoodtracker.utils.px

//кнопка с расположенными вокруг неё иконками эмоций
class EmotionsButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defaultStyleAttr: Int = 0
) : FrameLayout(context, attrs, defaultStyleAttr) {

    /**
     * Sizes in pixels through px; every offset in fillView is derived from these three values.
     */
    private val margin = 8.px
    private val imageSize = 50.px
    private val fabSize = 60.px
    private var isHidden = true

    init {
        fillView()
    }

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
    }

    private fun fillView() {
        val fab =
            FloatingActionButton(context).apply {
                layoutParams = FrameLayout.LayoutParams(fabSize, fabSize)
            }

        val happyImage = ImageView(context).apply {
            id = EmotionIds.HAPPY.ordinal
            layoutParams = FrameLayout.LayoutParams(imageSize, imageSize)
            setImageResource(R.drawable.emotion_happy)
            scaleType = ImageView.ScaleType.FIT_XY
            // Centers the image on the button, then shifts it one image width plus the margin
            // further left: before px scaling that is 30 - 25 + 50 + 8 = 63.
            x = - (fabSize / 2 - imageSize / 2 + imageSize + margin).toFloat()
            // fab.x and fab.y are read before any layout has run, when they are still zero, so
            // these offsets are measured from the frame's top-left corner.
            translationY = fab.y + fabSize / 2
            setBackgroundColor(Color.RED)
        }

        val loveImage = ImageView(context).apply {
            id = EmotionIds.TYPICALLY.ordinal
            layoutParams = FrameLayout.LayoutParams(imageSize, imageSize)
            x = fab.x + imageSize + margin
            y = fab.y + fabSize / 2
        }

        val angryImage = ImageView(context).apply {
            id = EmotionIds.SAD.ordinal
            layoutParams = FrameLayout.LayoutParams(imageSize, imageSize)
            // Centers this image horizontally over the button and raises it by the margin plus
            // half the size difference between button and image.
            x = fab.x + (fabSize / 2 - imageSize / 2)
            y = fab.y - margin - (fabSize / 2 - imageSize / 2)

        }

        with(this@EmotionsButtonView) {
            // Children draw in the order they are added, so the images are drawn over the button.
            addView(fab)
            addView(happyImage)
            addView(loveImage)
            addView(angryImage)
        }

        this.invalidate()
    }

    private fun animateAppear() {

    }

    private fun animateDisappear() {

    }

    private enum class EmotionIds {
        HAPPY, TYPICALLY, SAD, ANGRY, DEPRESSION
    }

}
