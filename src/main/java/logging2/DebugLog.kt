/*
 * Forwards messages to an optional LogHelper; ifEnabled returns this object only while the
 * helper's i is non-null.
 */
package logging2

import com.ixtafen.debugger.util.LogHelper

object DebugLog {
    var helper: LogHelper? = null

    fun ifEnabled(): DebugLog? = if (helper?.i != null) this else null

    fun log(msg: String, vararg outs: Any) {
        helper?.info(msg, *outs)
    }
}
