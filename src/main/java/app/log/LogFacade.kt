/*
 * Holds an optional LogHelper that all logging goes through, so log forwards a message and its
 * arguments to info and does nothing while no helper is set. platformNames turns a bit-flag key
 * into a label naming each platform whose flag is set, cached by key.
 */
package app.log

import com.ixtafen.debugger.util.LogHelper
import com.ixtafen.event.EwEventSDK

/**
 * 封装一下跟Log相关的方法
 */
object LogFacade {
    /**
     * 只要不为空，则log日志打印就应该执行
     */
    var logHelper: LogHelper? = null

    /**
     * 代表平台名称的缓存
     */
    private val platformCache = HashMap<Int, String>(8)

    /**
     * logHelper带有info输出时返回自身，否则返回null
     */
    fun takeIfInfoEnabled(): LogFacade? = if (logHelper?.i != null) this else null

    /**
     * 按平台标志位拼出平台名称，并按标志位缓存
     */
    fun platformNames(emKey: Int): String {
        // Built once per distinct key, so later calls return the cached string even if the
        // platform flag values change.
        return platformCache.getOrPut(emKey) {
            StringBuilder("平台:[").run {
                if (EwEventSDK.firebasePlatform.value and emKey != 0) append("firebase,")
                if (EwEventSDK.umengPlatform.value and emKey != 0) append("友盟,")
                if (EwEventSDK.yifanPlatform.value and emKey != 0) append("一帆")
                toString()
            }
        }
    }

    /**
     * 使用该方法，只需要:log("msg", ob1, ob2)
     *
     * 没有logHelper时不打印任何log
     */
    fun log(msg: String,vararg outs: Any?) {
        logHelper?.apply {
            info(msg, *outs)
        }
    }
}
