/*
 * Fragment base that fades each subclass in when it enters and out when it exits.
 */
package zennetro.moodythemoodtracker.fragments

import androidx.fragment.app.Fragment
import androidx.transition.Fade

/*
*   BaseFragment with some little values;
* */

open class BaseFragment : Fragment() {
    init {
        this.enterTransition = Fade(Fade.IN)
        this.exitTransition = Fade(Fade.OUT)
    }
}
