/*
 * Process-wide pool keyed by strings. getBoolean and getLong create an entry on first use with the
 * default as its initial value, sync it, and return the default when the handler yields null.
 * createHandler sends three known keys to dedicated handlers and every other key to the base
 * KeyMapping.
 */
package com.ixtafen.pool

import android.app.Application
import app.boot.BootTracker
import java.lang.ref.WeakReference
import mapping.KeyMapping
import mapping.SessionTimeHandler
import mapping.UseDaysHandler
import mapping.UseTimeHandler
import prefs.AppPrefs

object AppStatePool : TStatePool() {

    /**
     * A weak reference, so getApplication returns null when none is held or the Application has
     * been collected.
     */
    private var applicationRef: WeakReference<Application>? = null

    private val boolPool = TStatePool()

    private val longPool = TStatePool()

    @JvmStatic
    fun getApplication(): Application? {
        return applicationRef?.get()
    }

    /**
     * 获取布尔型数据。
     *
     * @param key 对应的键名。
     * @param defValue 默认值，默认为false。
     * @return 转换后的布尔值。
     */
    @JvmStatic
    fun getBoolean(key: String, defValue: Boolean = false): Boolean {
        return getOrCreateState(key, defValue).getBooleanValue() ?: defValue
    }

    @JvmStatic
    fun getLong(key: String, defValue: Long = 0): Long {
        return getOrCreateState(key, defValue).getLongValue() ?: defValue
    }

    protected override fun createHandler(key: Any): KeyMapping {
        return createKeyHandler(key as String)
    }

    /**
     * 根据键名获取对应的处理器实例，未匹配的键交由父类创建。
     *
     * @param key 对应的键名。
     * @return 处理该键名的[KeyMapping]。
     */
    protected fun createKeyHandler(key: String): KeyMapping {
        when (key) {
            "sessionTime" -> {
                return SessionTimeHandler
            }
            "useDays"     -> {
                // 使用天数 = 今天 - 首次使用日期 + 1，未记录首次日期时为null
                return UseDaysHandler {
                    // Without an Application the current day cannot be read, so the day count is
                    // null.
                    val app = getApplication()
                        ?: return@UseDaysHandler null
                    val today = BootTracker.getCurrentDay(app)
                    // Example: first_date 100 and today 104 give 5 days. A stored 0 counts as "not
                    // recorded".
                    val firstDate = AppPrefs.getInt("first_date")
                        .takeIf { it != 0 }?: return@UseDaysHandler null
                    today - firstDate + 1
                }
            }
            "useTime"     -> {
                return UseTimeHandler
            }
            else          -> {}
        }
        return super.createHandler(key)
    }
}
