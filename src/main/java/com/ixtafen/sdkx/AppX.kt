/*
 * Application whose getResources returns a ResourcesX, built lazily from baseContext on first use.
 */
package com.ixtafen.sdkx

import android.app.Application
import android.content.res.Resources

@InternalApi
open class AppX : Application() {

  private val resourcesX by lazy { ResourcesX(baseContext) }

  override fun getResources(): Resources = resourcesX
}
