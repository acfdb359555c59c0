package listener

import android.view.View

/** Handles a click of a policy dialog; true lets the dialog close. */
interface ClickInterceptor {
    fun onClick(view: View?): Boolean
}
