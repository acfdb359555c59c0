/*
 * Callbacks for a view's open, change, update and close events.
 */
package app.callback;

import cache.CacheEntry;

public interface ViewCallback {

    void onOpen(CacheEntry cache);

    void onChange(CacheEntry cache);

    void onUpdate();

    void onClose();

}
