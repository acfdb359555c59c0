/*
 * Activity whose getResources returns a ResourcesX, built once from baseContext on first call.
 */
package com.ixtafen.sdkx

import android.app.Activity
import android.content.res.Resources

@InternalApi
open class ActivityX : Activity() {

  private val resourcesX by lazy { ResourcesX(baseContext) }

  override fun getResources(): Resources = resourcesX

}
