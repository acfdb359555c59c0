/*
 * Looks up the app's display name from its application label resource.
 */
package app.ads3

import android.content.Context

object AppNameProvider {

    fun getAppName(context: Context): String {
        val resId = context.applicationInfo.labelRes
        return context.resources.getString(resId)
    }

}
