// Stand-in for the MagicIndicator library (outside code, not on Maven Central).
package net.lucode.hackware.magicindicator.abs;

/**
 * A page indicator drawn inside a MagicIndicator; it is told which page is selected.
 */
public interface IPagerNavigator {
    void onPageSelected(int position);
}
