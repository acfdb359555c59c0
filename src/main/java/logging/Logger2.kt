/*
 * Forwards error messages to an optional LogHelper and drops them while it is null.
 */
package logging

import com.ixtafen.debugger.util.LogHelper

object Logger2 {
    var logHelper: LogHelper? = null

    fun logError(message: String, vararg args: Any) {
        logHelper?.error(message, *args)
    }
}
