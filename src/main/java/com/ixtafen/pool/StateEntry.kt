/*
 * Wraps the state of one key and delegates every value read and write to a KeyMapping handler. The
 * handler is bound at construction and can be swapped through setHandler. The entry also keeps
 * version, type, a dirty flag and a bit set of flags. Some of those flags make setDirty ignore
 * changes in one direction.
 */
package com.ixtafen.pool

import app.collections.CacheInfo
import app.collections.UniqueItemSet
import mapping.KeyMapping

class StateEntry(private val key: Any?,
                 proxyHandler: KeyMapping) {

    var version: Int = 0
    var type: Int = 0
    var isDirty: Boolean = false
        private set
    private var flags = 0

    private var handler: KeyMapping = proxyHandler

    init {
        handler.bind(this)
        // A new entry starts dirty once its handler is bound.
        isDirty = true
    }

    fun getBooleanValue(): Boolean? {
        return handler.getBooleanValue()
    }

    fun getIntValue(): Int? {
        return handler.getIntValue()
    }

    fun getExtra(): UniqueItemSet? {
        return null
    }

    fun getLongValue(): Long? {
        return handler.getLongValue()
    }

    fun getMeta(): CacheInfo? {
        return null
    }

    fun getStringValue(): String? {
        return handler.getStringValue()
    }

    /**
     * 更新条目的值。该设置存在优先级，此处使用优先级 400。
     */
    fun setValue(value: Any?) {
        handler.setValue(value, 400)
        handler.tryNotify()
    }

    /**
     * Unlike setValue, which always uses priority 400 and notifies, the caller picks the priority
     * and whether to notify. TStatePool seeds new entries at priority 100 without notifying.
     */
    fun setValueAndFlush(value: Any?, priority: Int, flush: Boolean) {
        handler.setValue(value, priority)
        if (flush) handler.tryNotify()
    }

    fun getValue(): Any? {
        return handler.getValue()
    }

    fun load() {
        handler.reset()
    }

    fun flush(bio: Boolean = false) {
        // commit and the re-read run only when tryNotify returns false and bio is true.
        if (!handler.tryNotify()) {
            if (bio) {
                handler.commit()
                getValue()
            }
        }
    }

    fun addFlag(flag: Int) {
        flags = flags or flag
    }

    fun setDirty(dirty: Boolean) {
        // 标记位 8 时忽略置脏，标记位 4 时忽略清除
        if (dirty && hasFlag(8) ||
            !dirty && hasFlag(4))
            return

        isDirty = dirty
    }

    /**
     * 设置新的代理，并添加标记位 1。
     */
    fun setHandler(proxy: KeyMapping) {
        // The new proxy unbinds the old handler before taking its place and binding this entry.
        proxy.unbind(handler)
        handler = proxy
        proxy.bind(this)
        addFlag(1)
    }

    /**
     * 是否包含全部指定标记位。
     */
    fun hasFlag(flag: Int): Boolean {
        // Every given bit must be set. Flags 0b1010 give true for 0b0010 and false for 0b0011.
        return flags and flag == flag
    }

    /**
     * 是否不包含任何指定标记位。
     */
    fun lacksFlag(flag: Int): Boolean {
        return flag and flags == 0
    }

    companion object
}
