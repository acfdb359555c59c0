/*
 * Runs an optional callback when an animation ends; the loading dialog starts its countdown this
 * way.
 */
package loading

import android.view.animation.Animation
import app.animation.AnimationCallbacks

class EnterAnimationListener(
    private val callback: (() -> Unit)?
) : AnimationCallbacks {
    override fun onAnimationEnd(animation: Animation?) {
        super.onAnimationEnd(animation)
        callback?.invoke()
    }
}
