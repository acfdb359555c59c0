package net.lucode.hackware.magicindicator.abs;

/**
 * A page indicator drawn inside a MagicIndicator; it is told which page is selected.
 */
public interface IPagerNavigator {
    void onPageSelected(int position);
}
