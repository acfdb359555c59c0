package app.util

import androidx.fragment.app.FragmentManager

/**
 * A generic utility class for handling common Fragment operations
 */
public object FragmentClearer {
    /**
     * Removes all fragments currently held by the fragment manager
     * @param manager Fragment manager to handle operations
     */
    public fun removeAllFragments(manager: FragmentManager) {
        // Skips starting a transaction when no fragment is attached.
        if (manager.fragments.size > 0) {
            val transaction = manager.beginTransaction()

            for (fragment in manager.fragments) {
                transaction.remove(fragment)
            }

            // Removals take effect before this method returns.
            transaction.commitNow()
        }
    }
}
