/*
 * Maps keys to StateEntry objects in a concurrent map, building each entry on first lookup. The
 * handler comes from the registered factories or, when none yields one, from the overridable
 * createHandler. A sync lookup runs load and then flush on the entry before returning it. getValue
 * uses a sync lookup; setValue does not.
 */
package com.ixtafen.pool

import app.collections.ObserverDispatcher
import mapping.KeyMapping
import java.util.concurrent.ConcurrentHashMap

/**
 * 键值状态池，管理多个状态处理器实例，支持状态注册、查询、创建和同步操作。
 *
 * 核心功能：
 * 1. 通过[registerFactory]注册键值处理器的创建方法。
 * 2. 使用[getState]获取状态，如果不存在则自动创建。
 * 3. 使用[getValue]和[setValue]进行键值读写操作。
 */
open class TStatePool {

    private var factoryRegistry: ObserverDispatcher? = null

    private val states = ConcurrentHashMap<Any, StateEntry>()

    /**
     * 注册键值处理器的创建方法。
     *
     * @param creator 根据键名创建处理器的方法。
     */
    fun registerFactory(creator: (Any) -> KeyMapping?) {
        // The dispatcher is created on the first registration; later calls add to the same
        // dispatcher.
        factoryRegistry = (factoryRegistry ?: ObserverDispatcher()).apply {
            registerObserver(creator)
        }
    }

    /**
     * 通过键值获取对应的状态条目。
     *
     * @param key 对应处理器处理的键名。
     * @param sync 是否需要同步操作，默认为false。
     * @return 对应的状态条目[StateEntry]。
     */
    fun getState(key: Any, sync: Boolean = false): StateEntry {
        return obtainState(key, null, sync)
    }

    /**
     * 通过键值获取对应的值。
     *
     * @param key 对应处理器处理的键名。
     * @return 对应键的值，可能为null。
     */
    fun getValue(key: Any): Any? {
        return getState(key, true).getValue()
    }

    /**
     * 通过键值设置对应的值。
     *
     * @param key 对应处理器处理的键名。
     * @param value 要设置的值。
     */
    fun setValue(key: Any, value: Any?) {
        getState(key).setValue(value)
    }

    protected fun obtainState(key: Any,
                              value: Any?,
                              sync: Boolean): StateEntry {
        var entry = states[key]
        if (entry == null) {
            // A null result from the factories, or having no factories, falls back to
            // createHandler.
            val handler = factoryRegistry?.dispatchToObservers(key) ?: createHandler(key)
            entry = StateEntry(key, handler)
            // The initial value is written only to an entry built here, so it never overwrites an
            // existing entry.
            if (value != null) {
                // 不能执行 flush
                entry.setValueAndFlush(value, 100, false)
            }
            // When two threads build the same key at once, putIfAbsent keeps the first stored
            // entry and every caller gets that one.
            entry = states.putIfAbsent(key, entry) ?: entry
        }
        // Runs on every sync call, whether the entry is new or existing.
        if (sync) {
            entry.load()
            entry.flush()
        }
        return entry
    }

    /**
     * 获取或创建指定key对应的状态，缺省时调用[createHandler]决定实现，并执行同步。
     *
     * @param key 对应处理器处理的键名。
     * @param defValue 新建条目时写入的初始值。
     * @return 对应的状态条目[StateEntry]。
     */
    protected fun getOrCreateState(key: Any, defValue: Any?): StateEntry {
        return obtainState(key, defValue, true)
    }

    /**
     * Handler used for keys no factory claims; subclasses override it to supply key-specific
     * handlers.
     */
    protected open fun createHandler(key: Any): KeyMapping {
        return KeyMapping()
    }
}
