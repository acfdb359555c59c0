/*
 * Animator listener with empty callbacks, so subclasses override only the events they need.
 */
package app.ui.listener

import android.animation.Animator

abstract class EmptyAnimatorListener : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {}

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}

}
