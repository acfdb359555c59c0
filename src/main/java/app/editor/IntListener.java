/*
 * Single-method callback that takes one int position.
 */
package app.editor;

@SuppressWarnings("unused")
public interface IntListener {
    void onSkipPositionFragment(int position);
}
