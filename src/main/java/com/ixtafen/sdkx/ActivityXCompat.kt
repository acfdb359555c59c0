/*
 * AppCompatActivity version of ActivityX. The lazy delegate waits to read baseContext, which is
 * not yet set while fields initialize.
 */
package com.ixtafen.sdkx

import android.content.res.Resources

import androidx.appcompat.app.AppCompatActivity

@InternalApi
open class ActivityXCompat : AppCompatActivity() {

    private val resourcesX by lazy { ResourcesX(baseContext) }

    override fun getResources(): Resources = resourcesX

}
