/*
 * Looks up string resources by name at runtime in the package that owns sdkX_videoId, and returns
 * an empty string when no such resource exists.
 */
package com.ixtafen.ads

import android.content.Context
import android.content.res.Resources

/**
 * 从 res/strings.xml 中直接获取约定的参数
 */
class ResourceStrings(context: Context) {
    private val resources = context.resources
    private val packageName = resources.getResourcePackageName(com.ixtafen.color.crystal.zaldelia.R.string.sdkX_videoId)
    fun getString(name: String): String {
        val id = resources.getIdentifier(name, "string", packageName)
        return if (id == 0) "" else resources.getString(id)
    }
}
