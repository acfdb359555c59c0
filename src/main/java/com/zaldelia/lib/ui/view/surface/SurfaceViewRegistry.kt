/*
 * Holds one process-wide map from view keys to BaseSurfaceView instances, and sends their draws to
 * a single lazily created DelayedExecutor. register and unregister lock the map. redraw and
 * runThenRedraw check the key under the lock and then submit a task. That task looks the view up
 * again when it runs, so a view unregistered in the meantime is skipped. drawFrame runs on
 * executor threads without the map lock held.
 */
package com.zaldelia.lib.ui.view.surface

class SurfaceViewRegistry() {
    private val views: java.util.HashMap<String, BaseSurfaceView> = java.util.HashMap<String, BaseSurfaceView>()
    private val schedulerLazy: Lazy<DelayedExecutor> = lazy {
        // The static pool size is set before the executor is built, so its pools allow two
        // threads.
        DelayedExecutor.setMaxPoolSize(2)
        DelayedExecutor()
    }
    private fun getScheduler(): DelayedExecutor {
        return schedulerLazy.value
    }
    fun register(key: String, baseSurfaceView: BaseSurfaceView): Boolean {
        synchronized(views) {
            if (views.containsKey(key).not()) {
                // An existing entry is never replaced, and a duplicate key returns false.
                views.put(key, baseSurfaceView)
                return true
            } else {
                return false
            }
        }
    }
    fun unregister(key: String) {
        synchronized(views) {
            views.remove(key)
        }
    }
    private fun redrawView(registry: SurfaceViewRegistry, baseSurfaceViewKey: String) {
        val view = synchronized(registry.views) { registry.views[baseSurfaceViewKey] }
        view?.apply {
            drawFrame()
        }
    }
    fun redraw(baseSurfaceViewKey: String) {
        if (synchronized(views) { views.containsKey(baseSurfaceViewKey) }) {
            getScheduler().execute(Runnable { redrawView(this@SurfaceViewRegistry, baseSurfaceViewKey) })
        }
    }
    private fun runAndRedraw(runnable: Runnable, registry: SurfaceViewRegistry, baseSurfaceViewKey: String) {
        // The runnable runs on the executor thread first; if it throws, the redraw is skipped.
        runnable.run()
        registry.redrawView(registry, baseSurfaceViewKey)
    }
    fun runThenRedraw(baseSurfaceViewKey: String, runnable: Runnable) {
        if (synchronized(views) { views.containsKey(baseSurfaceViewKey) }) {
            getScheduler().execute(Runnable { runAndRedraw(runnable, this@SurfaceViewRegistry, baseSurfaceViewKey) })
        }
    }

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so all threads share one instance.
         */
        private val instanceLazy: Lazy<SurfaceViewRegistry> = lazy { SurfaceViewRegistry() }
        fun getInstance(): SurfaceViewRegistry {
            return instanceLazy.value
        }
    }
}
