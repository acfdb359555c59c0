/*
 * Vibration helpers built on the application's Vibrator: hasVibrator reports whether the device
 * can vibrate, and vibrate runs a 100 ms buzz when the IS_OPEN_VIBRATE setting is on.
 */
package app.ads3

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.core.content.ContextCompat
import com.ixtafen.color.crystal.zaldelia.MainApplication
import com.ixtafen.color.crystal.zaldelia.config.SPConfig

object VibrationUtils {

    fun hasVibrator(): Boolean {
        if (ContextCompat.checkSelfPermission(
                MainApplication.getInstance(), Manifest.permission.VIBRATE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val vibrator = MainApplication.getInstance()
                .getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            return vibrator.hasVibrator()
        }
        // When the VIBRATE permission is not granted, the vibrator is not queried and true is
        // returned.
        return true
    }

    fun vibrate() {
        if (!SPConfig.IS_OPEN_VIBRATE.value<Boolean>()) {
            return
        }
        // Without the VIBRATE permission granted, the call does nothing.
        if (ContextCompat.checkSelfPermission(
                MainApplication.getInstance(), Manifest.permission.VIBRATE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val vibrator = MainApplication.getInstance()
                .getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            if (!vibrator.hasVibrator()) {
                return
            }
            // VibrationEffect exists only from API 26 (O), so older versions use the millisecond
            // overload; on newer versions, a one-shot effect that throws falls back to the same
            // 100 ms call.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                vibrator.vibrate(100L)
            } else {
                val effect: VibrationEffect =
                    VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE)
                try {
                    vibrator.vibrate(effect)
                } catch (e: Exception) {
                    vibrator.vibrate(100L)
                }
            }
        }
    }
}
