// Stand-in for the maker's SDK start-up hook (outside code that can't be had here): the SDK is
// started at application start and again when the main screen opens; here both calls do nothing.
package startup

import android.app.Activity

object Bootstrap {
    fun start() {
    }

    fun start(activity: Activity) {
    }
}
