/*
 * Provides overridable platform hooks: one attaches a suppressed exception through a
 * Throwable.addSuppressed found by reflection, and one returns a default Random backed by
 * java.util.Random.
 */
package platform

import kotlin.random.Random
import kotlin.random.asKotlinRandom

internal abstract class PlatformSupport {
  open fun addSuppressed(thisRef: Throwable, exception: Throwable) {
    with(ReflectionCache) {
      // If no matching method was found, this does nothing.
      addSuppressedMethod?.invoke(thisRef, exception)
    }
  }

  // Throwable's suppression methods, looked up once by reflection.
  private object ReflectionCache {
    /**
     * Matched by name and a single Throwable parameter, and looked up only once, when the object
     * is first used.
     */
    val addSuppressedMethod =
      Throwable::class.java.methods.find {
        it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java
      }
    val getSuppressedMethod =
      Throwable::class.java.methods.find { it.name == "getSuppressed" }
  }

  /**
   * Each call returns a new generator.
   */
  open fun defaultRandom(): Random = java.util.Random().asKotlinRandom()
}
