package guard

import android.app.Activity

object ActivityGuard {
    /** True when the activity can no longer show a result: it is finishing or destroyed. */
    @JvmStatic
    fun isUnusable(activity: Activity): Boolean = activity.isFinishing || activity.isDestroyed
}
