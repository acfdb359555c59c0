/*
 * Builds an Application whose base context is the real application, so context calls reach it,
 * while getPackageManager returns a ChannelPackageManager that adds the channel to the app's
 * meta-data. Lifecycle and memory callbacks, and every callback registration, are forwarded to the
 * real application. Listeners registered through this instance therefore attach to the real
 * application, and this instance's own lists stay empty.
 */
package com.ixtafen.ads

import android.annotation.SuppressLint
import android.app.Application
import android.content.ComponentCallbacks
import android.content.pm.PackageManager
import android.content.res.Configuration

// Stands in for the real application and forwards its callbacks to it.
@SuppressLint("MissingSuperCall")
internal class MetaInjectApplication(
  private val baseApplication: Application
) : Application() {
  init {
    // Attached in init so context methods work right after construction. Without a base context,
    // super.getPackageManager would have nothing to delegate to.
    attachBaseContext(baseApplication)
  }

  override fun getPackageManager(): PackageManager {
    // Each call builds a new wrapper over the real package manager.
    return ChannelPackageManager(super.getPackageManager())
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    baseApplication.onConfigurationChanged(newConfig)
  }

  override fun onCreate() {
    baseApplication.onCreate()
  }

  override fun onLowMemory() {
    baseApplication.onLowMemory()
  }

  override fun onTerminate() {
    baseApplication.onTerminate()
  }

  override fun onTrimMemory(level: Int) {
    baseApplication.onTrimMemory(level)
  }

  override fun registerActivityLifecycleCallbacks(callback: ActivityLifecycleCallbacks?) {
    // Sent to the real application so that its own dispatch delivers the callbacks.
    baseApplication.registerActivityLifecycleCallbacks(callback)
  }

  override fun registerComponentCallbacks(callback: ComponentCallbacks?) {
    baseApplication.registerComponentCallbacks(callback)
  }

  override fun registerOnProvideAssistDataListener(callback: OnProvideAssistDataListener?) {
    baseApplication.registerOnProvideAssistDataListener(callback)
  }

  override fun unregisterActivityLifecycleCallbacks(callback: ActivityLifecycleCallbacks?) {
    baseApplication.unregisterActivityLifecycleCallbacks(callback)
  }

  override fun unregisterComponentCallbacks(callback: ComponentCallbacks?) {
    baseApplication.unregisterComponentCallbacks(callback)
  }

  override fun unregisterOnProvideAssistDataListener(callback: OnProvideAssistDataListener?) {
    baseApplication.unregisterOnProvideAssistDataListener(callback)
  }
}
