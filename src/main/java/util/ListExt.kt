package util

/** Runs [action] on each element in order and stops at the first one for which it returns true. */
fun <T> List<T>.forEachUntil(action: (T) -> Boolean) {
    for (item in this) {
        if (action(item)) return
    }
}
