/*
 * Interface for a source that exposes its keys as a raw Set.
 */
package app.collect;

import java.util.Set;

public interface KeySetProvider {
    Set getKeys();
}
