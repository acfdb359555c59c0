/*
 * Overrides addSuppressed to call Throwable.addSuppressed directly when the Android SDK level is
 * 19 or higher, and otherwise falls back to the PlatformSupport implementation.
 */
package app.throwable

import platform.PlatformSupport

/**
 * 为Throwable注入一些方法
 */
internal abstract class ThrowableSupport: PlatformSupport() {

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        // Throwable.addSuppressed 从 API 19 起可用
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception)
        }else{
            super.addSuppressed(cause, exception)
        }
    }

    private fun isSdkAtLeast(sdkVersion: Int): Boolean {
        // When the SDK level cannot be read, as off Android, the check passes.
        return SdkIntHolder.sdkInt?.let { it >= sdkVersion } ?: true
    }

    private object SdkIntHolder {
        val sdkInt: Int? = try {
            Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int
        } catch (_: Throwable) {
            null
        }?.takeIf { it > 0 }
    }
}
