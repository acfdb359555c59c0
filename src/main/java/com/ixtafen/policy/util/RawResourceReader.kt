package com.ixtafen.policy.util

import android.content.Context
import android.content.res.Resources

object RawResourceReader {
    /** The raw resource as UTF-8 text, or null when the resource is missing. */
    fun readRawResource(context: Context, resId: Int): String? {
        return try {
            context.resources.openRawResource(resId).bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (e: Resources.NotFoundException) {
            null
        }
    }
}
