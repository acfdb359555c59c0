/*
 * Runs an optional callback when an animation ends; the loading dialog finishes closing this way.
 */
package loading

import android.view.animation.Animation
import app.animation.AnimationCallbacks

class ExitAnimationListener(
    private val callback: (() -> Unit)?
) : AnimationCallbacks {
    override fun onAnimationEnd(animation: Animation?) {
        super.onAnimationEnd(animation)
        callback?.invoke()
    }
}
