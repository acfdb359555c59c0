package layout;

import android.view.View;

import androidx.core.widget.NestedScrollView;

/**
 * Base of the feedback page's sub-layouts: holds the scroll view they live in and finds their
 * views inside it.
 */
public class IgniteServiceManager {
    public final NestedScrollView root;
    /** The part that is shown and hidden when the page switches steps. */
    public final View content;
    public final NestedScrollView scrollView;

    public IgniteServiceManager(NestedScrollView root) {
        this.root = root;
        this.content = root;
        this.scrollView = root;
    }

    public View findView(int id) {
        return root.findViewById(id);
    }
}
