/*
 * Creates a thread that runs block, applying the optional settings before it starts.
 */
package app.thread

fun startThread(
    start: Boolean = true,
    daemon: Boolean = false,
    loader: ClassLoader? = null,
    name: String? = null,
    priority: Int = -1,
    block: () -> Unit
): Thread {
    val obj = object : Thread() {
        override fun run() {
            block.invoke()
        }
    }
    if (daemon) {
        obj.isDaemon = true
    }
    // The default of -1, or any value below 1, keeps the inherited priority.
    if (priority > 0) {
        obj.priority = priority
    }
    if (name != null) {
        obj.name = name
    }
    loader?.let { obj.contextClassLoader = it }
    if (start) {
        obj.start()
    }
    return obj
}
