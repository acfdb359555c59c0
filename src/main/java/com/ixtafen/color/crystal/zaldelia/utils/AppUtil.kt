/*
 * Provides app helpers: the language code taken from the device locale, upload pacing based on the
 * last SVG upload time in SPConfig, removal of "_copy" from SVG codes, and opening external links.
 * getNeedUpSvgCount and isNeedUpSvg both read GET_LAST_UP_SVG_TIME and measure elapsed time from
 * it; the `!!` makes them throw if that value is null.
 */
package com.ixtafen.color.crystal.zaldelia.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.ixtafen.color.crystal.zaldelia.config.SPConfig

object AppUtil {

    /**
     * 获取当前设置的语言
     */
    fun getMyStandardLanguage(context: Context): String {
        // Before Android N the single configuration.locale is used; from N on, the first entry of
        // the locale list is used.
        val local = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            context.resources.configuration.locale
        } else {
            context.resources.configuration.locales[0]
        }
        var language = local.language
        if (language == "zh" || language == "yue") {
            // zh with country CN, and any yue, become "cn". Other zh locales such as zh-TW become
            // "zh". All other languages pass through unchanged.
            language = if (local.country.equals("CN", true) || language == "yue") "cn" else "zh"
        }
        return language
    }

    /**
     * 获取需要上传的SVG实际数量
     */
    fun getNeedUpSvgCount(): Int {
        val lastUpTime = SPConfig.GET_LAST_UP_SVG_TIME.value
        if (lastUpTime == 0L) {
            return 1
        }
        val currentTime = System.currentTimeMillis()
        // Counts whole elapsed days, truncated: 3.9 days gives 3. The result is then clamped to
        // the range 1..6.
        val day: Int = ((currentTime - lastUpTime!!) / (1000 * 60 * 60 * 24)).toInt()
        if (day < 1) {
            return 1
        }
        return if (day > 6) 6 else day
    }

    /**
     * 获取真实 svg_code. 去除拼接上去的 _copy
     */
    fun getRealSvgCode(svgCode: String): String {
        return if (svgCode.endsWith("_copy")) {
            // replace removes every "_copy" in the string, not only the suffix, so "a_copy_copy"
            // becomes "a".
            svgCode.replace("_copy", "")
        } else svgCode
    }


    fun isNeedUpSvg(): Boolean {
        val lastUpTime = SPConfig.GET_LAST_UP_SVG_TIME.value
        val currentTime = System.currentTimeMillis()
        // True once more than 24 hours have passed; a zero timestamp always qualifies.
        if (currentTime - lastUpTime!! > 1000 * 60 * 60 * 24) {
            return true
        }
        return false
    }


    /**
     * 跳转到第三方链接
     * @param context 上下文
     * @param link 第三方链接
     * @return Boolean  成功/失败
     */
    fun jumpLink(context: Context, link: String): Boolean {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            val url = if (link.startsWith("http")) link else "https://$link"
            intent.data = Uri.parse(url)
            context.startActivity(intent)
            return true
        } catch (e: Exception) {
        }
        return false
    }

}
