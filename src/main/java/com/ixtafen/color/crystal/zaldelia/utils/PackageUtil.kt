/*
 * Gets the app's display name by reading the label resource id from the application info and
 * resolving that id through the app's resources.
 */
package com.ixtafen.color.crystal.zaldelia.utils

import android.content.Context

/**
 * 跟包名有关的类
 */
object PackageUtil {


    /**
     * 获取应用名
     *
     * @return 当前应用的名称
     */
    fun getAppName(context: Context): String {
        val labelRes = context.applicationInfo.labelRes
        return context.resources.getString(labelRes)
    }
}
