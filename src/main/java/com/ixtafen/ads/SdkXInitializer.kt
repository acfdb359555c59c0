/*
 * Runs at app startup through AndroidX App Startup. create injects AdManager and AdsSdkComponent
 * into the sdkx module, then initializes AdsSdkComponent with the application. It declares no
 * dependencies on other initializers.
 */
package com.ixtafen.ads

import android.app.Application
import android.content.Context
import androidx.startup.Initializer
import com.ixtafen.sdkx.InternalApi
import com.ixtafen.sdkx.injectAdsComponent
import com.ixtafen.sdkx.injectSdkXComponent

@InternalApi
internal class SdkXInitializer : Initializer<SdkXInitializer> {

  private fun init(context: Context) {
    injectAdsComponent(AdManager)
    injectSdkXComponent(AdsSdkComponent)
    // Initialization runs after both injections, in this order.
    AdsSdkComponent.init(context.applicationContext as Application)
  }

  override fun create(context: Context): SdkXInitializer {
    init(context)
    // Returns a new instance rather than this one; App Startup keeps the returned value.
    return SdkXInitializer()
  }

  override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
