/*
 * Reads Android system properties through reflection on the hidden SystemProperties class, turning
 * any failure into null or a default value.
 */
package app.config

object SystemProps {
    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        var v = defaultValue
        try {
            val value: String? = getSystemProperty(key)
            if (value != null) {
                // Only "true" in any letter case gives true; any other present value, such as "1",
                // gives false rather than the default.
                v = value.toBoolean()
            }
        } catch (e: Exception) {
            // falls back to defaultValue
        }
        return v
    }
    
    fun getSystemProperty(key: String): String? {
        var line: String? = null
        try {
            val clazz = Class.forName("android.os.SystemProperties")
            val getter = clazz.getMethod("get", *arrayOf<Class<*>>(String::class.java))
            getter?.setAccessible(true)
            val prop: Any? = getter?.invoke(null, *arrayOf(key))
            if (prop != null) line = prop.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        return line
    }
}
