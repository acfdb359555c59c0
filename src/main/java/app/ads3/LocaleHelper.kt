/*
 * Gathers small helpers: a language code taken from the device locale, a day count and a 24-hour
 * check against the last SVG update time stored in SPConfig, and opening a URL in an external
 * viewer.
 */
package app.ads3

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.ixtafen.color.crystal.zaldelia.config.SPConfig
import com.safedk.android.utils.Logger
import java.util.Locale

object LocaleHelper {
    // 获取当前语言代码（不带国家代码）
    fun getLanguageCode(context: Context): String {

        // Before API 24 there is only the single deprecated locale; from API 24 on, the first
        // entry of the locale list is the primary one.
        val locale: Locale= if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            context.resources.configuration.locale
        } else {
            context.resources.configuration.locales[0]
        }

        var localeStr = locale.language
        // Chinese in mainland China and any Cantonese ("yue") map to "cn", and other Chinese maps
        // to "zh": zh-CN gives "cn", zh-TW gives "zh" and en-US gives "en".
        localeStr = if (localeStr == Locale.CHINESE.language || "yue" == localeStr) {
            if (locale.country.equals(Locale.CHINA.country, ignoreCase = true) || "yue" == localeStr) {
                "cn"
            } else {
                "zh"
            }
        } else {
            localeStr
        }
        return localeStr
    }


    /**
     * Removes every "_copy" in the code; for example, "fr_copy" gives "fr".
     */
    fun stripCopySuffix(code: String): String {
        return if (code.contains("_copy")) {
            code.replace("_copy", "")
        } else {
            code
        }
    }

    // 获取上次更新后间隔多少天（1-6天）
    val daysSinceLastSvgUpdate: Int get() {
        var lastUpdateTime = SPConfig.GET_LAST_UP_SVG_TIME.value<Long>()
        if (lastUpdateTime != 0L) {
            val currentTimeMillis = System.currentTimeMillis()
            val millisDiff = currentTimeMillis - lastUpdateTime!!
            // Counts whole days, truncated, then clamps them to 1..6: 50 hours gives 2, 10 days
            // gives 6, and under a day or a time in the future gives 1. A stored 0 skips this and
            // gives 1.
            val daysDiff = (millisDiff / (1000 * 60 * 60 * 24)).toInt()
            return if (daysDiff <= 6) {
                if (daysDiff < 1) 1 else daysDiff
            } else {
                6
            }
        }
        return 1
    }

    fun shouldUpdateSvg(): Boolean {
        val lastUpdateTime = SPConfig.GET_LAST_UP_SVG_TIME.value<Long>()
        val currentTimeMillis = System.currentTimeMillis()
        // True once more than 24 hours have passed; a stored 0 also makes this true.
        return (currentTimeMillis - lastUpdateTime!!) > 86400000L
    }

    fun openUrl(context: Context, url: String): Boolean {
        return try {
            val intent: Intent= Intent(Intent.ACTION_VIEW).apply {
                var correctedUrl = url
                if (!correctedUrl.startsWith("http")) {
                    correctedUrl = "https://${correctedUrl}"
                }
                data = Uri.parse(correctedUrl)
            }
            startActivityWithLog(context,intent)
            true
        } catch (e: Exception) {
            false
        }
    }

    fun startActivityWithLog(context: Context, intent: Intent?) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
        if (intent == null) {
            return
        }
        context.startActivity(intent)
    }

}
