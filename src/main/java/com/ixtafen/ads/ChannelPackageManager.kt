/*
 * Wraps a PackageManager so every ApplicationInfo it returns carries an APP_STORE meta-data entry
 * holding the channel from AdsSdkComponent.
 */
package com.ixtafen.ads

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle

internal class ChannelPackageManager(packageManager: PackageManager)
  : PackageManagerWrapper(packageManager) {

  override fun getApplicationInfo(packageName: String, flags: Int): ApplicationInfo {
    val appInfo = super.getApplicationInfo(packageName, flags)
    // Creates the bundle first when the app declares no meta-data.
    if (appInfo.metaData == null) {
      appInfo.metaData = Bundle()
    }
    // Replaces any APP_STORE value declared in the manifest.
    appInfo.metaData.putString("APP_STORE", AdsSdkComponent.getChannel())
    return appInfo
  }
}
